package com.draromex.android.b;

import java.io.IOException;

/**
 * Stand-in for the itron audio modem's "stopped by the user" exception (obfuscated
 * com.draromex.android.b.g): a read ended because the link was closed or stopped.
 */
public class g extends IOException {

    public g(String message) {
        super(message);
    }
}
