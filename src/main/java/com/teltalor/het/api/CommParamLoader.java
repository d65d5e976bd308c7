package com.teltalor.het.api;

import android.os.Build;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a channel's link parameters from a class-path resource (a java.util.Properties XML
 * file): the entry keyed by this phone's Build.MODEL, else the "default" entry. For "bluetooth"
 * an entry reads "rfCommMethod,sleepTime,needPair". Returns null when nothing fits.
 */
public class CommParamLoader<T> {

    private final String channel;

    public CommParamLoader(String channel) {
        this.channel = channel;
    }

    @SuppressWarnings("unchecked")
    public T LoadFromResource(String path) {
        Properties table = new Properties();
        try (InputStream in = CommParamLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                BluetoothLog.e("CommParamLoader", "no resource " + path);
                return null;
            }
            table.loadFromXML(in);
        } catch (Exception e) {
            BluetoothLog.e("CommParamLoader", "can't read " + path, e);
            return null;
        }
        String entry = table.getProperty(Build.MODEL, table.getProperty("default"));
        if (entry == null || !"bluetooth".equals(channel)) {
            return null;
        }
        String[] v = entry.split(",");
        return (T) new BluetoothCommParam(Short.parseShort(v[0].trim()), Short.parseShort(v[1].trim()),
                Short.parseShort(v[2].trim()));
    }
}
