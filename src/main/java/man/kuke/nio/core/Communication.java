/*
 * Wraps one socket for either end. Each message is a NetMessage turned into JSON text and framed
 * by writeUTF's two-byte length, so the other end's readUTF gets exactly one message.
 */
package man.kuke.nio.core;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 服务器与客户端共用的通信通道
 * NetMessage 以 Gson JSON 经 writeUTF 写出，经 readUTF 读入
 */
class Communication {
    static final Gson gson = new Gson();
    private final Socket socket;
    private final DataInputStream dis;
    private final DataOutputStream dos;

    Communication(Socket socket) throws IOException {
        this.socket = socket;
        dis = new DataInputStream(socket.getInputStream());
        dos = new DataOutputStream(socket.getOutputStream());
    }

    static String toText(ECammand command, String action, String message) {
        return gson.toJson(new NetMessage(command, action, message));
    }

    void send(ECammand command, String action, String message) throws IOException {
        write(toText(command, action, message));
    }

    /**
     * 多个线程会同时写出，需同步
     */
    synchronized void write(String text) throws IOException {
        // writeUTF throws if the encoded text exceeds 65535 bytes.
        dos.writeUTF(text);
    }

    boolean hasMessage() throws IOException {
        // True once any byte is buffered, which may be only part of a message; receive then waits
        // for the rest.
        return dis.available() > 0;
    }

    /**
     * 阻塞式读取
     */
    NetMessage receive() throws IOException {
        return gson.fromJson(dis.readUTF(), NetMessage.class);
    }

    void close() {
        try {
            // Closing the socket makes a readUTF blocked on it throw, which ends the client's
            // reading loop.
            socket.close();
        } catch (IOException e) {
        }
    }
}
