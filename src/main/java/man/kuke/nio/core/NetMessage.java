/*
 * Plain message carrier that Gson writes and reads by field; action and message may be null.
 */
package man.kuke.nio.core;

/**
 * 服务器与客户端之间传送的消息：命令，动作，内容
 */
class NetMessage {
    ECammand command;
    String action;
    String message;

    NetMessage(ECammand command, String action, String message) {
        this.command = command;
        this.action = action;
        this.message = message;
    }
}
