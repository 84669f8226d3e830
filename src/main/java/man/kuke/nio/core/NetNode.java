/*
 * Holds a node's port, read and changed only through its accessors.
 */
package man.kuke.nio.core;

/**
 * 本机的基本信息
 */
public class NetNode {
    private int port = -1;//未设置时小于 0，启动时取默认端口

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
