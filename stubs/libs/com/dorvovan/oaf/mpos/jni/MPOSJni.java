// Stand-in for the SDK's native library (MPOSJni, the K100/K100S firmware's JNI side): no native code here; the
// K205 (firmware v98) never loads it.
package com.dorvovan.oaf.mpos.jni;

public class MPOSJni {

    private static MPOSJni instance;

    public static synchronized MPOSJni getInstance() {
        if (instance == null) {
            instance = new MPOSJni();
        }
        return instance;
    }
}
