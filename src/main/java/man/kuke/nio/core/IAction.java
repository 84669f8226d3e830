/*
 * Per-client callback that NIOServer hands to the client pool to read from or check conversations.
 */
package man.kuke.nio.core;

public interface IAction {
    void doSomething(ServerConversation client);
}
