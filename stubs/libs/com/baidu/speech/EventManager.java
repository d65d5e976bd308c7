// Stand-in for Baidu speech's EventManager: takes commands (asr.start / asr.stop) and reports events to its listeners.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
