/*
 * Hooks for reacting to a client whose peer link dropped or who went offline, identified by id, ip
 * and port.
 */
package man.kuke.nio.core;

public interface IServerAction {
    void dealPeerDown(String id, String ip, int port);

    void dealOffline(String id, String ip, int port);
}
