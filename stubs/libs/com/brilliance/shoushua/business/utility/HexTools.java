// Stand-in for the Brilliance SDK's HexTools: hex text to bytes.
package com.brilliance.shoushua.business.utility;

import standin.ReaderCrypto;

public class HexTools {

    public static byte[] hexStringToBytes(String hex) {
        return ReaderCrypto.hex(hex);
    }
}
