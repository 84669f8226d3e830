/*
 * No-op IServerAction that NIOServer installs by default, so a subclass can override only the
 * hooks it needs.
 */
package man.kuke.nio.core;

public class ServerActionAdpter implements IServerAction {
    @Override
    public void dealPeerDown(String id, String ip, int port) {

    }

    @Override
    public void dealOffline(String id, String ip, int port) {

    }
}
