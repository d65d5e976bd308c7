/*
 * Encodes bytes as Base64 in lines of 57 input bytes (76 characters), joined by newlines, with no
 * newline at the end.
 */
package com.talnevel.baselib.sun.misc;

import android.util.Base64;

/**
 * BASE64 编码：每 57 字节一行（76 个字符），行间以换行分隔，末行不带换行
 */
public class BASE64Encoder {
    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < data.length; start += BYTES_PER_LINE) {
            int length = Math.min(BYTES_PER_LINE, data.length - start);
            // Every chunk except the last is a multiple of 3 bytes, so padding never appears
            // mid-text. For example, 100 bytes give a 76-character line, a newline and then 60
            // characters.
            out.append(Base64.encodeToString(data, start, length, Base64.NO_WRAP));
            if (start + length < data.length) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
