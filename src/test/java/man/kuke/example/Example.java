/*
 * Runs a server and two clients in one process to show each feature in turn. The server's
 * ActionFactory maps sum to Calculator through ICalculator, and each client's maps the sum
 * response to CalculatorView. The sleeps give handshakes and forwarding time to finish, since that
 * work runs on other threads.
 */
package man.kuke.example;

import com.garlatro.dispatcher.factory.ActionFactory;
import man.kuke.nio.core.IClientProcess;
import man.kuke.nio.core.NIOClient;
import man.kuke.nio.core.NIOServer;

/**
 * 一个服务器与两个客户端：点对点，广播，请求与回馈，下线，强制下线，关闭服务器
 */
public class Example {
    public static void main(String[] args) throws Exception {
        NIOServer server = new NIOServer();
        server.loadConfigure("src/test/resources/example.properties");
        server.addListener(message -> System.out.println("[服务器] " + message));
        ActionFactory actionFactory = new ActionFactory();
        actionFactory.scanPackage("man.kuke.example.server");
        server.setActionProcess(actionFactory);
        server.openServer();

        NIOClient tom = connect("tom");
        NIOClient jerry = connect("jerry");
        // Lets both handshakes finish, so the clients are known by their own ids before anyone
        // talks to them by id.
        Thread.sleep(500);
        tom.talkToOne("jerry", "你好，jerry");
        jerry.talkToOthers("大家好");
        // The server returns the sum 6 with the name as a JSON string, which the client's
        // CalculatorView prints.
        tom.sendRequest("sum", "{\"name\":\"tom\",\"numbers\":[1,2,3]}");
        Thread.sleep(500);
        // confirmOffline returns true, so this client leaves at once.
        tom.offline();
        server.forceDown();
        do {//监视器移去下线的客户端后才能关闭
            Thread.sleep(1000);
            // shutDown is retried because it does not stop the server while clients remain.
            server.shutDown();
        } while (server.isStartUp());
    }

    private static NIOClient connect(String id) throws Exception {
        NIOClient client = new NIOClient(id, new PrintClient(id));
        // Each client gets its own factory and CalculatorView instance.
        ActionFactory actionFactory = new ActionFactory();
        actionFactory.scanPackage("man.kuke.example.client");
        client.setActionProcess(actionFactory);
        System.out.println(id + " 连接服务器：" + client.connectToServer());
        return client;
    }

    /**
     * Prints each client callback, prefixed with the client id.
     */
    private static class PrintClient implements IClientProcess {
        private final String id;

        PrintClient(String id) {
            this.id = id;
        }

        private void print(String message) {
            System.out.println("[" + id + "] " + message);
        }

        @Override
        public void offLine() {
            print("不允许在线");
        }

        @Override
        public void afterOffLine() {
            print("已下线");
        }

        @Override
        public void dealTalkToOne(String type, String message) {
            print(type + " 对我说：" + message);
        }

        @Override
        public void dealTalkToOthers(String type, String message) {
            print(type + " 对大家说：" + message);
        }

        @Override
        public void afterConnectionToServer() {
            print("上线成功");
        }

        @Override
        public void serverOutOfRoom() {
            print("服务器拒绝在线");
        }

        @Override
        public void serverPeerDrop() {
            print("服务器异常掉线");
        }

        @Override
        public boolean confirmOffline() {
            return true;
        }

        @Override
        public void serverForceDrop() {
            print("被服务器强制下线");
        }
    }
}
