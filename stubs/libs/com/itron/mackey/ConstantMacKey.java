package com.itron.mackey;

/**
 * Stand-in for the itron reader SDK's ConstantMacKey (not served by any registry): the key of the
 * MAC that the driver puts on each frame it sends to a reader, by customer. This stand-in holds
 * no customer's key: every customer gets the same test key, which the stand-in readers in
 * stubs/libs/standin check the frames with.
 */
public final class ConstantMacKey {

    private static final String TEST_KEY = "0123456789ABCDEFFEDCBA9876543210";

    private ConstantMacKey() {
    }

    /** The frame MAC key (16 bytes as hex) for the customer of that ordinal. */
    public static String getMacKey(int customerOrdinal) {
        return TEST_KEY;
    }
}
