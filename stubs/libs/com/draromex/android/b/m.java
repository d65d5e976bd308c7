package com.draromex.android.b;

import com.draromex.android.data.d;
import com.draromex.android.db.PhoneParameter;

import java.io.IOException;

import standin.ItronReader;

/**
 * Stand-in for the itron audio modem's link (obfuscated com.draromex.android.b.m of the reader
 * SDK, not in the tree): the "socket" over the headset jack whose input (b) and output (k)
 * streams CommandControl uses. The stand-in carries the bytes themselves, not their sound: what
 * the output stream is given goes to the reader plugged in (standin.ItronReader, one for the
 * process, so it keeps the keys it was given), and the reader's replies come out of the input
 * stream, each with its length in front (2 bytes), as CommandControl reads them. Opening the
 * link fails (IOException) as the audio device would, never in the stand-in.
 */
public class m {

    private static final ItronReader READER = new ItronReader();

    private final d inParams;
    private final d outParams;
    private final PhoneParameter phone;
    private b in;
    private k out;

    public m(boolean f2f, d inParams, d outParams, PhoneParameter phone) throws IOException {
        this.inParams = inParams;
        this.outParams = outParams;
        this.phone = phone;
    }

    /** The input stream; soundEffect asks for the phone's audio effects on the recording. */
    public synchronized b a(Boolean soundEffect) {
        if (in == null) {
            in = new b(inParams);
        }
        return in;
    }

    /** The output stream, with a lead-in tone of headLength samples before each frame. */
    public synchronized k a(Boolean soundEffect, int headLength) {
        if (out == null) {
            out = new k(READER, a(soundEffect), outParams, headLength);
        }
        return out;
    }

    /** Closes the link: a read waiting on it ends with g. */
    public synchronized void a() {
        if (in != null) {
            in.c();
        }
    }
}
