// Stand-in for Alibaba Security Guard's IJAQAVMPSignComponent: signs request bodies (here an HMAC-SHA256 keyed by the package name, Base64 text).
package com.alibaba.wireless.security.jaq.avmp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public interface IJAQAVMPSignComponent {

    boolean initialize();

    byte[] avmpSign(int signType, byte[] input);

    final class HmacSignComponent implements IJAQAVMPSignComponent {
        private final byte[] key;
        private Mac mac;

        public HmacSignComponent(String keyText) {
            this.key = keyText.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean initialize() {
            try {
                mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public synchronized byte[] avmpSign(int signType, byte[] input) {
            if (mac == null && !initialize()) {
                throw new IllegalStateException("sign component not initialized");
            }
            byte[] digest = mac.doFinal(input);
            return Base64.encodeToString(digest, Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8);
        }
    }
}
