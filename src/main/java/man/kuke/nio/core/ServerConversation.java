/*
 * Represents one accepted client on the server. read polls for one message without blocking and
 * handles it: talk is forwarded through NIOServer, requests run on the server's tasks, and
 * departures are reported to its IServerAction. The id starts as ip:port and becomes the client's
 * own id once I_AM passes the duplicate check. close sets online false, after which lookups ignore
 * this conversation and ClientPool.removeClient may drop it.
 */
package man.kuke.nio.core;

import java.io.IOException;
import java.net.Socket;

/**
 * 服务器端与一个客户端的对话
 */
public class ServerConversation {
    private final Communication communication;
    private final NIOServer server;
    private final String ip;
    private final int port;
    private String id;
    /**
     * Volatile since one thread changes it and others read it.
     */
    private volatile boolean online = true;

    public ServerConversation(Socket socket, NIOServer server) throws IOException {
        communication = new Communication(socket);
        this.server = server;
        ip = socket.getInetAddress().getHostAddress();
        port = socket.getPort();
        id = ip + ":" + port;//客户报出身份前的临时 id
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    void whoAreYou() {
        send(ECammand.WHO_ARE_YOU, null, null);
    }

    /**
     * 没有消息到达时立即返回
     */
    void read() {
        try {
            if (online && communication.hasMessage()) {
                dealMessage(communication.receive());
            }
        } catch (IOException e) {
        }
    }

    private void dealMessage(NetMessage netMessage) {
        String action = netMessage.action;
        String message = netMessage.message;
        switch (netMessage.command) {
            case I_AM:
                // This conversation still carries its ip:port id, so a match is another online
                // conversation that already took the name; the newcomer is refused and the first
                // one stays.
                if (server.getClientPool().getClient(message) != null) {//该 id 已在线
                    send(ECammand.OUT_OF_ROOM, null, null);
                    close();
                } else {
                    id = message;
                    send(ECammand.ONLINE_PASS, null, null);
                }
                break;
            case TO_ONE://转发时 action 为发送者的 id
                // action holds the target id from the client; the forwarded text carries this
                // sender's id instead, so the receiver sees who spoke.
                server.talkToOne(action, Communication.toText(ECammand.TO_ONE, id, message));
                break;
            case TO_OTHERS:
                server.talkToOthers(id, Communication.toText(ECammand.TO_OTHERS, id, message));
                break;
            case REQUEST:
                // Runs on a server task so a slow handler does not hold up reading. The result is
                // JSON-encoded, so a String result arrives quoted, for example "echo hi".
                server.submitTask(() -> {
                    try {
                        Object result = server.getActionProcess().dealRequst(action, message);
                        sendResponse(action, Communication.gson.toJson(result));
                    } catch (Exception e) {
                        server.publishMessage("请求 " + action + " 处理失败：" + e.getMessage());
                    }
                });
                break;
            case OFFLINE:
                close();
                // close comes first, so the conversation already counts as offline when the server
                // is told.
                server.getServerAction().dealOffline(id, ip, port);
                break;
            default:
                break;
        }
    }

    /**
     * 发送问候，发送失败说明客户端已异常掉线
     */
    boolean checkConnection() {
        try {
            communication.send(ECammand.HELLO, null, null);
            return true;
        } catch (IOException e) {
            close();
            server.getServerAction().dealPeerDown(id, ip, port);
            return false;
        }
    }

    void forceDown() {
        // The message is written before the socket closes, so the client learns why it was
        // dropped.
        send(ECammand.FORCE_DOWN, null, null);
        close();
    }

    void sendResponse(String action, String parameter) {
        send(ECammand.RESPONSE, action, parameter);
    }

    void toOne(String message) {
        // The caller builds the text, so one serialized message can be written to many
        // conversations.
        write(message);
    }

    void talkToOthers(String message) {
        write(message);
    }

    private void send(ECammand command, String action, String message) {
        write(Communication.toText(command, action, message));
    }

    private void write(String text) {
        try {
            communication.write(text);
        } catch (IOException e) {
        }
    }

    private void close() {
        online = false;
        communication.close();
    }
}
