package com.draromex.android.b;

import java.io.IOException;

/**
 * Stand-in for the itron audio modem's timeout exception (obfuscated com.draromex.android.b.h):
 * nothing came from the reader within the read's time.
 */
public class h extends IOException {

    public h(String message) {
        super(message);
    }
}
