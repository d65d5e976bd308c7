// Stand-in for Alibaba Security Guard's SecurityGuardManager: hands out the signing component.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;

public class SecurityGuardManager {

    private static SecurityGuardManager instance;
    private final Context context;

    private SecurityGuardManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz) {
        if (clazz == IJAQAVMPSignComponent.class) {
            return (T) new IJAQAVMPSignComponent.HmacSignComponent(context.getPackageName());
        }
        throw new IllegalArgumentException("No component " + clazz.getName());
    }
}
