package com.draromex.android.b;

import com.draromex.android.data.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the itron audio modem's input stream (obfuscated com.draromex.android.b.b): the
 * bytes the reader sent, decoded. read waits up to the time set with a(int) and then throws h;
 * stopped meanwhile (c) it throws g. b() gives the stream's state, a() of it 2 after a decoding error
 * (the stand-in has none) and 0 otherwise.
 */
public class b {

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private d params;
    private int timeoutMs = 3000;
    private boolean paused;
    private int stops;
    private boolean recording;
    private String recordDir;
    private String recordFile;

    b(d params) {
        this.params = params;
    }

    public void a(d params) {
        this.params = params;
    }

    public void a(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Pauses or resumes the recording; what the reader sent is kept either way. */
    public void a(boolean pause) {
        this.paused = pause;
    }

    /** Where the recording would be saved as a .wav file. */
    public void a(String dir, String file) {
        this.recordDir = dir;
        this.recordFile = file;
    }

    public void b(boolean record) {
        this.recording = record;
    }

    public b b() {
        return this;
    }

    public int a() {
        return 0;
    }

    /** Stops the stream: a waiting read ends with g. */
    public synchronized void c() {
        stops++;
        notifyAll();
    }

    synchronized void push(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        notifyAll();
    }

    public synchronized int read(byte[] buf, int off, int len) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        int stopsAtStart = stops;
        while (pending.size() < len) {
            if (stops != stopsAtStart) {
                throw new g("stopped");
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new h("timeout");
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new g("interrupted");
            }
        }
        byte[] data = pending.toByteArray();
        System.arraycopy(data, 0, buf, off, len);
        pending.reset();
        pending.write(data, len, data.length - len);
        return len;
    }
}
