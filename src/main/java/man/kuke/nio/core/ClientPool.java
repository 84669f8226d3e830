/*
 * Keeps the server's conversations in a copy-on-write list, so callers can iterate while other
 * threads add or remove entries without errors. Lookups by id skip conversations that went
 * offline.
 */
package man.kuke.nio.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 存放客户端对话的池，接收、读取、监视线程与调用者同时使用
 */
public class ClientPool {
    private final List<ServerConversation> clients = new CopyOnWriteArrayList<>();

    void addClient(ServerConversation client) {
        clients.add(client);
    }

    /**
     * 移去该 id 已离线的对话，同 id 新上线的对话保留
     */
    void removeClient(String id) {
        clients.removeIf(client -> !client.isOnline() && client.getId().equals(id));
    }

    /**
     * @return 该 id 在线的对话，没有则为 null
     */
    ServerConversation getClient(String id) {
        for (ServerConversation client : clients) {
            if (client.isOnline() && client.getId().equals(id)) {
                return client;
            }
        }
        return null;
    }

    List<ServerConversation> clientList() {
        return new ArrayList<>(clients);
    }

    List<ServerConversation> clientsExceptOne(String id) {
        List<ServerConversation> result = clientList();
        // Filters by id whether online or not, working on a copy so the pool is untouched.
        result.removeIf(client -> client.getId().equals(id));
        return result;
    }

    int getClientCount() {
        // Counts offline conversations too, until removeClient drops them.
        return clients.size();
    }

    void doSomething(IAction action) {
        for (ServerConversation client : clients) {
            action.doSomething(client);
        }
    }
}
