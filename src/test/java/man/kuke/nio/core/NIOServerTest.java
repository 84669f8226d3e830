/*
 * Starts a real NIOServer on a local port for each test and joins clients whose callbacks append
 * text to a shared event list. Each test then polls that list to check handshakes, routing,
 * requests, departures and shutdown. Every test uses its own port, and stop forces remaining
 * clients down and retries shutDown so the next test starts clean. The list is static so SumView,
 * which ActionFactory creates by reflection, can record into it.
 */
package man.kuke.nio.core;

import com.garlatro.dispatcher.action.abstractFactory.IActionProcess;
import com.garlatro.dispatcher.factory.ActionFactory;
import com.garlatro.dispatcher.factory.anno.AActionClass;
import com.garlatro.dispatcher.factory.anno.AActionMethod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class NIOServerTest {
    static final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final NIOServer server = new NIOServer();
    /**
     * Read by Recorder.confirmOffline; false refuses going offline.
     */
    private volatile boolean confirm;

    NIOServerTest() {
        server.addListener(heard::add);
        server.setServerAction(new IServerAction() {
            @Override
            public void dealPeerDown(String id, String ip, int port) {
                events.add("peerDown " + ip);
            }

            @Override
            public void dealOffline(String id, String ip, int port) {
                events.add("offline " + id);
            }
        });
    }

    @AfterEach
    void stop() throws Exception {
        if (server.isStartUp()) {
            server.forceDown();
            // shutDown refuses while clients remain, so it is retried until it succeeds.
            await(() -> {
                server.shutDown();
                return !server.isStartUp();
            });
        }
        events.clear();
    }

    @Test
    void startsOnTheConfiguredPort(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("server.properties");
        Files.writeString(file, "port=18801\n");
        server.loadConfigure(file.toString());
        server.openServer();
        // The listener hears the startup notice.
        assertTrue(heard.contains("服务器启动成功！"));
        join("tom", 18801);
        await("tom pass");
        NIOServer second = new NIOServer();
        second.setPort(18801);
        second.openServer();
        // A second server on a port that is already bound does not start.
        assertFalse(second.isStartUp());
    }

    @Test
    void refusesAnIdAlreadyOnline() throws Exception {
        start(18802);
        join("tom", 18802);
        await("tom pass");
        join("tom", 18802);
        await("tom offLine");
        // The refused client hears outOfRoom immediately followed by offLine.
        assertEquals(events.indexOf("tom outOfRoom") + 1, events.indexOf("tom offLine"));
        NIOClient jerry = join("jerry", 18802);
        await("jerry pass");
        // Waits for the refused conversation to leave the pool, since the count includes offline
        // entries.
        await(() -> server.getClientPool().getClientCount() == 2);
        jerry.talkToOne("tom", "hi");
        // The message reaching tom shows that the first tom stayed online.
        await("tom one jerry hi");
    }

    @Test
    void talkToOneDropsAnUnknownTarget() throws Exception {
        start(18803);
        NIOClient tom = join("tom", 18803);
        join("jerry", 18803);
        await("jerry pass");
        // A message to an unknown id is dropped, and the next message still arrives.
        tom.talkToOne("nobody", "lost");
        tom.talkToOne("jerry", "hi");
        await("jerry one tom hi");
    }

    @Test
    void talkToOthersReachesAllButTheSender() throws Exception {
        start(18804);
        NIOClient tom = join("tom", 18804);
        join("jerry", 18804);
        join("spike", 18804);
        await("jerry pass");
        await("spike pass");
        tom.talkToOthers("hello");
        await("jerry others tom hello");
        await("spike others tom hello");
        // The sender does not receive its own broadcast.
        assertFalse(events.contains("tom others tom hello"));
    }

    @Test
    void requestIsAnsweredAndResponsesArePushed() throws Exception {
        start(18805);
        server.setActionProcess(new Recorder("server"));
        NIOClient tom = join("tom", 18805);
        join("jerry", 18805);
        await("jerry pass");
        tom.sendRequest("echo", "hi");
        // Recorder answers with action plus parameter, and the JSON encoding adds the quotes.
        await("tom response echo \"echo hi\"");
        // The unknown id gone is skipped; the other listed clients still get the pushed response.
        server.sendResponses(List.of("tom", "gone", "jerry"), "news", "\"n\"");
        await("tom response news \"n\"");
        await("jerry response news \"n\"");
    }

    @Test
    void offlineOnlyWhenConfirmed() throws Exception {
        start(18807);
        NIOClient tom = join("tom", 18807);
        await("tom pass");
        tom.offline();
        // With confirm false nothing was sent, so talking to itself still comes back through the
        // server.
        tom.talkToOne("tom", "still here");
        await("tom one tom still here");
        confirm = true;
        tom.offline();
        // offline tom comes from IServerAction.dealOffline on the server.
        await("offline tom");
        assertTrue(events.contains("tom afterOffLine"));
    }

    @Test
    void forceDownThenShutDown() throws Exception {
        start(18808);
        join("tom", 18808);
        await("tom pass");
        server.forceDown();
        await("tom afterOffLine");
        // forceDrop is followed directly by afterOffLine.
        assertEquals(events.indexOf("tom forceDrop") + 1, events.indexOf("tom afterOffLine"));
        server.shutDown();
        // The forced client may still be in the pool, so this first shutDown is refused.
        assertTrue(server.isStartUp());
        assertTrue(heard.contains("客户端尚未全部关闭！"));
        await(() -> {
            server.shutDown();
            return !server.isStartUp();
        });
        await(() -> heard.contains("接收端 关闭"));//接收线程退出后，端口才不再接受连接
        NIOClient late = new NIOClient("late", new Recorder("late"));
        late.setPort(18808);
        assertFalse(late.connectToServer());
    }

    @Test
    void peerDropIsSeenOnEachSide() throws Exception {
        start(18809);
        // A socket that closes without a handshake is reported as a peer down from 127.0.0.1.
        new Socket("127.0.0.1", 18809).close();
        await("peerDown 127.0.0.1");
        try (ServerSocket bare = new ServerSocket(18810)) {
            join("tom", 18810);
            // The bare server accepts and closes without any handshake, so the client's read fails
            // and it reports the server dropped.
            bare.accept().close();
            await("tom peerDrop");
        }
    }

    @Test
    void actionFactoryCallsTheMarkedMethods() throws Exception {
        start(18811);
        ActionFactory requests = new ActionFactory();
        requests.scanPackage("man.kuke.example.server");
        server.setActionProcess(requests);
        ActionFactory responses = new ActionFactory();
        // Scanning this package registers SumView for the sum response.
        responses.scanPackage("man.kuke.nio.core");
        NIOClient tom = join("tom", 18811);
        // Replaces the Recorder before any response is expected.
        tom.setActionProcess(responses);
        await("tom pass");
        // No method is registered for nothing, so the server publishes a failure naming it.
        tom.sendRequest("nothing", "{}");
        tom.sendRequest("sum", "{\"name\":\"tom\",\"numbers\":[1,2,3]}");
        // Calculator sums 1, 2 and 3 to 6, and the result travels back as JSON into SumView.
        await("sum tom 的和：6");
        assertTrue(heard.stream().anyMatch(message -> message.contains("nothing")));
    }

    @AActionClass
    public static class SumView {
        @AActionMethod("sum")
        public void sum(String result) {
            events.add("sum " + result);
        }
    }

    private void start(int port) {
        server.setPort(port);
        server.openServer();
    }

    private NIOClient join(String id, int port) {
        // The Recorder serves both as the client callbacks and as the response handler.
        Recorder recorder = new Recorder(id);
        NIOClient client = new NIOClient(id, recorder);
        client.setPort(port);
        client.setActionProcess(recorder);
        assertTrue(client.connectToServer());
        return client;
    }

    private static void await(String event) throws Exception {
        await(() -> events.contains(event));
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls every 50 ms for up to 15 s, then fails with timed out.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * 记录客户端被告知的事；作服务器的 IActionProcess 时回答 action + " " + parameter
     */
    private class Recorder implements IClientProcess, IActionProcess {
        /**
         * Prefix for every logged event, so tests can tell clients apart.
         */
        private final String id;

        Recorder(String id) {
            this.id = id;
        }

        private void log(String event) {
            events.add(id + " " + event);
        }

        @Override
        public Object dealRequst(String action, String parameter) {
            return action + " " + parameter;
        }

        @Override
        public void dealResponse(String action, String parameter) {
            log("response " + action + " " + parameter);
        }

        @Override
        public void offLine() {
            log("offLine");
        }

        @Override
        public void afterOffLine() {
            log("afterOffLine");
        }

        @Override
        public void dealTalkToOne(String type, String message) {
            log("one " + type + " " + message);
        }

        @Override
        public void dealTalkToOthers(String type, String message) {
            log("others " + type + " " + message);
        }

        @Override
        public void afterConnectionToServer() {
            log("pass");
        }

        @Override
        public void serverOutOfRoom() {
            log("outOfRoom");
        }

        @Override
        public void serverPeerDrop() {
            log("peerDrop");
        }

        @Override
        public boolean confirmOffline() {
            // Reads the test's confirm flag, which is why Recorder is an inner class.
            return confirm;
        }

        @Override
        public void serverForceDrop() {
            log("forceDrop");
        }
    }
}
