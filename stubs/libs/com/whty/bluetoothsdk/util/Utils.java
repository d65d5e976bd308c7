// Stand-in for the WHTY Bluetooth SDK's Utils: hex text to bytes.
package com.whty.bluetoothsdk.util;

import standin.ReaderCrypto;

public class Utils {

    public static byte[] hexString2Bytes(String hex) {
        return ReaderCrypto.hex(hex);
    }
}
