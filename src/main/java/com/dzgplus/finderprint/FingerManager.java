package com.dzgplus.finderprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * The fingerprint sensor, through Android's FingerprintManager: whether the device has one, and one
 * authentication at a time whose outcome comes back through {@link Callback}.
 */
public final class FingerManager {

    public interface Callback {
        void onSucceeded();

        void onFailed(String message);
    }

    private FingerManager() {
    }

    private static FingerprintManager manager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isHardwareDetected(Context context) {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected();
    }

    /**
     * Starts listening for a finger. Returns the signal that cancels the wait, or null (after
     * onFailed) when no fingerprint is enrolled.
     */
    public static CancellationSignal authenticate(Context context, final Callback callback) {
        FingerprintManager manager = manager(context);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            callback.onFailed("设备未录入指纹，请使用密码登录");
            return null;
        }
        CancellationSignal signal = new CancellationSignal();
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed("指纹验证失败，请重试");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onFailed(String.valueOf(errString));
            }
        }, null);
        return signal;
    }
}
