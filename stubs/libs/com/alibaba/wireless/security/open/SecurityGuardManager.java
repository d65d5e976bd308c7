// Stand-in for the Alibaba security guard SDK (not served): getInstance/getInterface, with an AVMP
// sign component that signs the input as a hex SHA-256 digest.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;

import java.security.MessageDigest;

public final class SecurityGuardManager {

    private static SecurityGuardManager instance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) instance = new SecurityGuardManager();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz) {
        // Only the AVMP sign component is served; any other interface class throws here, whereas
        // the real manager also hands out its other security components.
        if (clazz != IJAQAVMPSignComponent.class) throw new IllegalArgumentException(clazz.getName());
        return (T) new IJAQAVMPSignComponent() {
            @Override
            public boolean initialize() {
                return true;
            }

            @Override
            public byte[] avmpSign(int signType, byte[] input) {
                try {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(input)) sb.append(String.format("%02x", b));
                    return sb.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
