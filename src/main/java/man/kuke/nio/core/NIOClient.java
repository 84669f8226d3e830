/*
 * Connects to a server and starts its own thread, which reads messages until the connection ends
 * and turns each command into a call on IClientProcess, or on IActionProcess for responses. The
 * handshake is WHO_ARE_YOU answered with I_AM and this id, then ONLINE_PASS or OUT_OF_ROOM.
 * Outgoing calls share the Communication, whose write is synchronized, and need connectToServer to
 * have succeeded first.
 */
package man.kuke.nio.core;

import com.garlatro.dispatcher.action.abstractFactory.IActionProcess;

import java.io.IOException;
import java.net.Socket;

/**
 * 客户端：连接服务器，收到的消息交给 IClientProcess 和 IActionProcess 处理
 */
public class NIOClient implements Runnable {
    private final String id;
    private final IClientProcess clientProcess;
    private IActionProcess actionProcess;
    private String ip = INetConfigure.ip;
    private int port = INetConfigure.port;
    private Communication communication;
    /**
     * Volatile because close on a caller thread must stop the reading thread's loop.
     */
    private volatile boolean goon;

    public NIOClient(String id, IClientProcess clientProcess) {
        this.id = id;
        this.clientProcess = clientProcess;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setActionProcess(IActionProcess actionProcess) {
        this.actionProcess = actionProcess;
    }

    /**
     * @return 服务器没有应答时为 false
     */
    public boolean connectToServer() {
        try {
            communication = new Communication(new Socket(ip, port));
        } catch (IOException e) {
            return false;
        }
        goon = true;
        // goon is set before the thread starts, so its loop runs.
        new Thread(this).start();
        return true;
    }

    /**
     * 接收服务器的消息
     */
    @Override
    public void run() {
        while (goon) {
            try {
                dealMessage(communication.receive());
            } catch (IOException e) {
                if (goon) {//不是本端关闭，而是服务器异常掉线
                    close();
                    clientProcess.serverPeerDrop();
                }
            }
        }
    }

    private void dealMessage(NetMessage netMessage) throws IOException {
        switch (netMessage.command) {
            case WHO_ARE_YOU:
                communication.send(ECammand.I_AM, null, id);
                break;
            case ONLINE_PASS:
                clientProcess.afterConnectionToServer();
                break;
            case OUT_OF_ROOM:
                // Closing first sets goon false, so the IOException from the closed socket ends
                // run quietly instead of reporting a server drop.
                close();
                clientProcess.serverOutOfRoom();
                clientProcess.offLine();
                break;
            case FORCE_DOWN:
                close();
                clientProcess.serverForceDrop();
                clientProcess.afterOffLine();
                break;
            case TO_ONE:
                clientProcess.dealTalkToOne(netMessage.action, netMessage.message);
                break;
            case TO_OTHERS:
                clientProcess.dealTalkToOthers(netMessage.action, netMessage.message);
                break;
            case RESPONSE:
                try {
                    // actionProcess must be set before a response arrives; handler failures are
                    // printed and the loop goes on.
                    actionProcess.dealResponse(netMessage.action, netMessage.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default://HELLO 不需回应
                break;
        }
    }

    public void talkToOne(String targetId, String message) {
        // The target id travels in the action field; the server replaces it with the sender's id
        // before forwarding.
        send(ECammand.TO_ONE, targetId, message);
    }

    public void talkToOthers(String message) {
        send(ECammand.TO_OTHERS, null, message);
    }

    public void sendRequest(String action, String parameter) {
        send(ECammand.REQUEST, action, parameter);
    }

    /**
     * 经用户确认后下线
     */
    public void offline() {
        if (!clientProcess.confirmOffline()) {
            return;
        }
        // OFFLINE is sent before closing, so the server can tell a requested departure from a
        // drop.
        send(ECammand.OFFLINE, null, null);
        close();
        clientProcess.afterOffLine();
    }

    private void send(ECammand command, String action, String message) {
        try {
            // Send failures are ignored here; a dead connection is reported when run's receive
            // fails.
            communication.send(command, action, message);
        } catch (IOException e) {
        }
    }

    private void close() {
        goon = false;
        communication.close();
    }
}
