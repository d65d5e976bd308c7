package com.draromex.android.b;

import com.draromex.android.data.d;

import java.io.ByteArrayOutputStream;

import standin.ItronReader;

/**
 * Stand-in for the itron audio modem's output stream (obfuscated com.draromex.android.b.k): a
 * frame written and flushed goes to the reader, whose replies are put on the input stream with
 * their length in front.
 */
public class k {

    private final ItronReader reader;
    private final b in;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private d params;
    private int headLength;
    private boolean recording;
    private String recordDir;
    private String recordFile;

    k(ItronReader reader, b in, d params, int headLength) {
        this.reader = reader;
        this.in = in;
        this.params = params;
        this.headLength = headLength;
    }

    public void a(d params, int headLength) {
        this.params = params;
        this.headLength = headLength;
    }

    /** The lead-in tone's length, in samples. */
    public int a() {
        return headLength;
    }

    public void a(String dir, String file) {
        this.recordDir = dir;
        this.recordFile = file;
    }

    public void a(boolean record) {
        this.recording = record;
    }

    public void write(byte[] data) {
        frame.write(data, 0, data.length);
    }

    public void flush() {
        byte[] f = frame.toByteArray();
        frame.reset();
        if (f.length == 0) {
            return;
        }
        for (byte[] reply : reader.answer(f)) {
            byte[] r = new byte[reply.length + 2];
            r[0] = (byte) (reply.length >> 8);
            r[1] = (byte) reply.length;
            System.arraycopy(reply, 0, r, 2, reply.length);
            in.push(r);
        }
    }
}
