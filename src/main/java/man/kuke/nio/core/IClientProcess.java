/*
 * Callbacks for a client side covering connection, one-to-one and broadcast messages, and the
 * offline, forced-drop and out-of-room outcomes; confirmOffline answers with a boolean.
 */
package man.kuke.nio.core;

public interface IClientProcess {
    /**
     * 服务器不允许继续 在线状态时 进行回调
     */
    void offLine();

    /**
     * 客户端下线回调，可是是 强制下线 和服务器正常下线
     */
    void afterOffLine();

    void dealTalkToOne(String type,String message);

    void dealTalkToOthers(String type,String message);

    void afterConnectionToServer();
    void serverOutOfRoom();
    void serverPeerDrop();

    boolean confirmOffline();

    void serverForceDrop();
}
