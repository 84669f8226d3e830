/*
 * Callback that receives each text message a speaker publishes.
 */
package com.garlatro.util;

public interface IListener {
    void processMessage(String message);
}
