/*
 * Constant default host address and port 8806; NIOServer uses this port when its own port is
 * negative.
 */
package man.kuke.nio.core;

public interface INetConfigure {
    String ip = "127.0.0.1";
    int port = 8806;
}
