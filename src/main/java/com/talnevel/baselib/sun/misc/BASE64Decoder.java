/*
 * Decodes Base64 with Android's Base64.DEFAULT and turns its IllegalArgumentException into a
 * CEFormatException for callers.
 */
package com.talnevel.baselib.sun.misc;

import android.util.Base64;

import java.io.IOException;

/**
 * BASE64 解码：忽略空白与换行；不是合法 BASE64 时抛出 CEFormatException
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CEFormatException(e.getMessage());
        }
    }
}
