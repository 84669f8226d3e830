package man.kuke.nio.core;

/**
 * Command kinds exchanged between the server and its clients.
 */
public enum  ECammand {
    ONLINE_PASS,//客户上线成功
    OFFLINE,//离线
    FORCE_DOWN,//服务器强制下线
    OUT_OF_ROOM,//服务器拒绝在线
    WHO_ARE_YOU,//服务器询问 你是谁
    I_AM,//客户告诉服务器自己是谁
    TO_ONE,//点对点通信
    TO_OTHERS,//点对多点（广播）通信
    REQUEST,//请求命令
    RESPONSE,//回馈命令
    HELLO//问候
}
