/*
 * Publisher side of the listener pattern: registers, unregisters and broadcasts text messages.
 */
package com.garlatro.util;

public interface ISpeaker {
    void addListener(IListener listener);
    void removeListener(IListener listener);
    void publishMessage(String message);

}
