package com.teltalor.het.control;

/**
 * Debug log control of the comm SDK: level -1 is off.
 */
public interface ICommDebug {
    void setDebugLevel(int level);

    int getCurrentDebugLevel();

    void writeLog(String fileName, String text);

    void writeLog(String fileName, byte[] data);
}
