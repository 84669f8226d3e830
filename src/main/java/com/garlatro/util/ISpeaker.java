package com.garlatro.util;

public interface ISpeaker {
    void addListener(IListener reader);
    void removeListener(IListener reader);
    void publishMessage(String message);

}
