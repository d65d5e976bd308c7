package com.teltalor.het.adapter;

import com.teltalor.het.api.BluetoothCommParam;
import com.teltalor.het.setting.AudioCommParam;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A channel's link parameters, as a calibration finds them; the Bluetooth ones can be saved to
 * and loaded from a file (java.util.Properties XML).
 */
public class CommParameter {

    public enum CommParamType {
        TYPE_BLUETOOTH, TYPE_AUDIOJACK
    }

    private CommParamType type;
    private BluetoothCommParam bluetoothCommParam;
    private AudioCommParam audioCommParam;

    public CommParameter() {
    }

    public CommParameter(BluetoothCommParam param) {
        this(param, CommParamType.TYPE_BLUETOOTH);
    }

    public CommParameter(Object param, CommParamType type) {
        this.type = type;
        if (type == CommParamType.TYPE_BLUETOOTH) {
            bluetoothCommParam = (BluetoothCommParam) param;
        } else {
            audioCommParam = (AudioCommParam) param;
        }
    }

    public BluetoothCommParam getBluetoothCommParam() {
        return bluetoothCommParam;
    }

    public AudioCommParam getAudioCommParam() {
        return audioCommParam;
    }

    public boolean save(String path) {
        if (bluetoothCommParam == null) {
            return false;
        }
        Properties p = new Properties();
        p.setProperty("rfCommMethod", String.valueOf(bluetoothCommParam.XCP_getRfCommMethod()));
        p.setProperty("sleepTime", String.valueOf(bluetoothCommParam.XCP_getSleepTime()));
        p.setProperty("needPair", String.valueOf(bluetoothCommParam.XCP_getNeedPair()));
        try (OutputStream out = new FileOutputStream(path)) {
            p.storeToXML(out, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean load(String path) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.loadFromXML(in);
            bluetoothCommParam = new BluetoothCommParam(Short.parseShort(p.getProperty("rfCommMethod")),
                    Short.parseShort(p.getProperty("sleepTime")), Short.parseShort(p.getProperty("needPair")));
            type = CommParamType.TYPE_BLUETOOTH;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
