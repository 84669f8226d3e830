/*
 * Runs a blocking-socket chat server: openServer binds a ServerSocket, then starts three loops
 * that each run while goon is true. The acceptor (run) wraps each accepted Socket in a
 * ServerConversation, adds it to the shared ClientPool and asks it to identify itself. Reader
 * keeps asking pooled conversations to read, and Monitor drops offline or disconnected ones every
 * five seconds. Messages and responses are routed by client id through the pool, status text goes
 * to registered listeners, and close clears goon so the loops end.
 */
package man.kuke.nio.core;

import com.garlatro.dispatcher.action.abstractFactory.IActionProcess;
import com.garlatro.util.IListener;
import com.garlatro.util.ISpeaker;
import com.garlatro.util.PropertiesParse;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 步骤
 * 1 准备一个 存放客户端对话的池  ClientPool
 * （需要有 消除 ，查询等方法）
 * 2 准备 一个批量读取的方法
 * （检查所有客户端是否有未读取的消息，有则调用client对话的读取方法）
 * 3 客户端写出消息，根据id写出
 * （需要根据id在 ClientPool 中查找想要的 客户端）
 * 4 转发消息，（收到的消息 是 属于 广播，单点转发）
 * 5 服务器下线，关闭已连接客户端，关闭接收通道
 * 6 关闭线程池
 * 7 消息推送 给本地服务窗口
 */
public class NIOServer implements Runnable,ISpeaker {

    /**
     * Holds the listening port, which setPort and loadConfigure write and openServer reads.
     */
    private NetNode netNode;//保存 本机的基本信息
    private final ClientPool clientPool;//保存连接 客户端 的对话
    private IActionProcess actionProcess;
    /**
     * Null until openServer runs, so submitTask and shutDown need openServer called first.
     */
    private ExecutorService threadPool;//存放连接线程

    /**
     * Kept in the order listeners were added; addListener skips duplicates.
     */
    private final List<IListener> listeners = new ArrayList<>();//该服务为线程不安全服务，允许多个线程使用且操作生命周期不确定。
    private ServerSocket serverSocket;
    /**
     * Volatile so that the acceptor, Reader and Monitor threads see close clear it and leave their
     * loops.
     */
    private volatile boolean goon;
    private IServerAction serverAction;


    public NIOServer() {
        netNode = new NetNode();
        clientPool = new ClientPool();
        // A no-op handler by default, so serverAction is non-null unless a caller sets null.
        serverAction = new ServerActionAdpter();
    }

    public IServerAction getServerAction() {
        return serverAction;
    }

    public void setServerAction(IServerAction serverAction) {
        this.serverAction = serverAction;
    }

    public boolean isStartUp(){
        return goon;
    }

    public IActionProcess getActionProcess() {
        return actionProcess;
    }

    public void setActionProcess(IActionProcess actionProcess) {
        this.actionProcess = actionProcess;
    }

    ClientPool getClientPool() {
        return clientPool;
    }

    /**
     * Usable only while the socket is open, because close sets serverSocket to null.
     */
    public String getServerIp(){
        return serverSocket.getInetAddress().getHostAddress();
    }
    public void loadConfigure(String path)throws IOException{
        PropertiesParse pp=new PropertiesParse();
        pp.loadProperties(path);
        pp.value("ip");
        String port = pp.value("port");
        // Only the port is applied; parseInt throws NumberFormatException when the value is not a
        // decimal integer.
        setPort(Integer.parseInt(port));

    }

    public void setPort(int port){
        netNode.setPort(port);
    }
    /**
     * 打开服务器
     */
    public void openServer(){
        try{
            // A negative port falls back to the INetConfigure default, 8806.
            if(netNode.getPort()<0){
                netNode.setPort(INetConfigure.port);
            }
            //得到服务器通道
            serverSocket = new ServerSocket(netNode.getPort());
            // Must be set before the loop threads start, or each would see false and exit at once.
            goon = true;
            publishMessage("服务器启动成功！");
            /* -----------连接监视-----------*/
            new Thread(new Monitor()).start();
            publishMessage("连接监视器启动成功！");

            /* -----------开启客户端池！-----------*/
            publishMessage("开启客户端池！");
            // Created before the acceptor thread starts, so it exists by the time any conversation
            // is accepted.
            threadPool = Executors.newFixedThreadPool(10);

            /* -----------开启接收！-----------*/
            publishMessage("等待客户端连接......！");
            new Thread(this).start();
            /*---------------开启消息监听线程---------*/
            new Thread(new Reader()).start();
            publishMessage("消息监听开启");
        }catch (IOException e){
            // Only the ServerSocket constructor throws here, so a failed bind leaves goon false,
            // no threads running and nothing published.
            goon = false;
        }
    }

    void submitTask(Runnable task){
        threadPool.submit(task);
    }
    /**
     * 接收客户端通道
     * 阻塞式
     */
    @Override
    public void run() {
        while (goon) {
            try {
                // Blocks; when another thread calls close, the socket closes and accept throws,
                // which lets this loop end.
                Socket clientSocket = serverSocket.accept();
                ServerConversation serverConversation = new ServerConversation(clientSocket,this);
                clientPool.addClient(serverConversation);
                // Runs after pooling, so the conversation is already visible to Reader and Monitor
                // when the question goes out.
                serverConversation.whoAreYou();//向客户端发起问询
            } catch (IOException e) {
               // Any accept or conversation setup failure stops the whole listener, not only that
               // one client.
               close();
            }
        }
        // Reached once goon is false; the repeat call is harmless because close returns early when
        // serverSocket is null or closed.
        close();
        publishMessage("接收端 关闭");

    }

    /**
     * 关闭接收通道 意味关闭了服务器
     */
    private void close(){
        goon = false;
        if(serverSocket==null||serverSocket.isClosed()){//ServerSocket 的关闭， 不代表其下属消息通道的 关闭 需要额外处理，容易出现 端口占用异常
            return;
        }
        //关闭服务器通道
        try{
            serverSocket.close();
        }catch (IOException e){
        }finally {
            // Nulling the field makes later close calls return early.
            serverSocket=null;
        }
    }

    /**
     * 强制下线
     */
    public void forceDown(){
        // Only conversations still online are told to go down.
        List<ServerConversation> clientList = clientPool.clientList();
        for(ServerConversation serverConversation:clientList){
            if(serverConversation.isOnline()){
                serverConversation.forceDown();
            }
        }
    }

    public void sendResponse(String id,String action,String parameter){
        ServerConversation client = clientPool.getClient(id);
        if (client != null) {//目标不在线，回应丢弃
            client.sendResponse(action,parameter);
        }
    }
    public void sendResponses(List<String> clients,String action,String parameter){
        for(String client:clients){
            sendResponse(client,action,parameter);
        }
    }
    /**
     * 关闭大厅所有资源，如果强制关闭，会使客户端异常
     */
    public  void shutDown(){
        // Refuses while clients remain and the server is running; once goon is false it proceeds
        // even with clients still pooled.
        if(clientPool.getClientCount()>0&&goon){
            publishMessage("客户端尚未全部关闭！");
            return;
        }
        // shutdown lets queued tasks finish but accepts no new ones; close then stops the loops.
        threadPool.shutdown();
        publishMessage("线程池已关闭");
        close();
    }
    @Override
    public void addListener(IListener listener) {
        if(listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(IListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void publishMessage(String message) {
        // Listeners run on the publishing thread, which may be the caller, the acceptor, Reader or
        // Monitor.
        for(IListener listener:listeners){
            listener.processMessage(message);
        }
    }

    public void talkToOne(String targetId,String message){
        ServerConversation target = clientPool.getClient(targetId);
        if (target != null) {//目标不在线，消息丢弃
            target.toOne(message);
        }
    }

    public void talkToOthers(String sourceId, String message) {
        List<ServerConversation> clients = clientPool.clientsExceptOne(sourceId);
        for ( ServerConversation client:clients) {
            client.talkToOthers(message);
        }
    }


    private class Reader implements Runnable{

        /**
         * 循环读取每个 客户端的 消息
         */
        @Override
        public void run() {
            // Loops without pausing, asking the pool to read every client on each pass until goon
            // turns false.
            while (goon) {
                clientPool.doSomething(new IAction() {
                    @Override
                    public void doSomething(ServerConversation client) {
                        client.read();
                    }
                });
            }
            NIOServer.this.publishMessage("消息监听 关闭");
        }
    }
    private class Monitor implements Runnable {
        /**
         * Clients to drop are gathered during the walk and removed after it, keeping removal out
         * of the pool's doSomething callback.
         */
        List<ServerConversation>remove  =new LinkedList<>();
        @Override
        public void run() {
            while(goon){
                //记录离线用户
                clientPool.doSomething(new IAction() {
                    @Override
                    public void doSomething(ServerConversation client) {
                        if(!client.isOnline()){
                            remove.add(client);
                        }else if(!client.checkConnection()){
                            remove.add(client);
                        }
                    }
                });
                //离线用户从列表中移去
                for(ServerConversation client:remove){
                    clientPool.removeClient(client.getId());
                }
                // Cleared each round so clients already removed are not removed again on the next
                // pass.
                remove.clear();
                try {
                    // Because of this pause, Monitor may take up to five seconds to notice goon is
                    // false and stop.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the pause short; the loop goes on while goon holds.
                    e.printStackTrace();
                }
            }
            NIOServer.this.publishMessage("监视器 关闭");
        }
    }

}
