package com.draromex.android.data;

/**
 * Stand-in for the itron audio modem's codec settings (obfuscated com.draromex.android.data.d of
 * the reader SDK, not in the tree): the two tone frequencies (b, c), the sample rate (d), the bit
 * rate (e/f) and the coding. The stand-in modem carries bytes, not sound, so it only keeps them.
 */
public class d {

    private int freq0;
    private int freq1;
    private int sampleRate;
    private final int channels;
    private int bitRate;
    private final CommandType type;

    public d(int freq0, int freq1, int sampleRate, int channels, int bitRate, CommandType type) {
        this.freq0 = freq0;
        this.freq1 = freq1;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        this.type = type;
    }

    public int b() {
        return freq0;
    }

    public void b(int freq0) {
        this.freq0 = freq0;
    }

    public int c() {
        return freq1;
    }

    public void c(int freq1) {
        this.freq1 = freq1;
    }

    public int d() {
        return sampleRate;
    }

    public void d(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void e(int bitRate) {
        this.bitRate = bitRate;
    }

    public int f() {
        return bitRate;
    }
}
