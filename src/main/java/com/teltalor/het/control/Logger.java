package com.teltalor.het.control;

import android.util.Log;

import java.util.Arrays;

/**
 * The comm SDK's debug log, written to android.util.Log under the log's name while the level
 * is not -1.
 */
public class Logger implements ICommDebug {

    private static final Logger INSTANCE = new Logger();
    private volatile int level = 0;

    public static ICommDebug shareInstance() {
        return INSTANCE;
    }

    @Override
    public void setDebugLevel(int level) {
        this.level = level;
    }

    @Override
    public int getCurrentDebugLevel() {
        return level;
    }

    @Override
    public void writeLog(String fileName, String text) {
        if (level != -1) {
            Log.d(fileName, text);
        }
    }

    @Override
    public void writeLog(String fileName, byte[] data) {
        if (level != -1) {
            Log.d(fileName, Arrays.toString(data));
        }
    }
}
