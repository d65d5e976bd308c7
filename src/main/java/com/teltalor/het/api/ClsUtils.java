package com.teltalor.het.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * BluetoothDevice calls made by reflection on the device's class, so that methods hidden from
 * the SDK (or missing on older phones) are reached where the phone has them.
 */
public class ClsUtils {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method m = btClass.getMethod("createBond");
        return (Boolean) m.invoke(device);
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method m = btClass.getMethod("removeBond");
        return (Boolean) m.invoke(device);
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method m = btClass.getMethod("setPin", byte[].class);
        return (Boolean) m.invoke(device, (Object) pin.getBytes());
    }

    public static boolean setPasskey(Class<?> btClass, BluetoothDevice device, String passkey) throws Exception {
        Method m = btClass.getMethod("setPasskey", int.class);
        return (Boolean) m.invoke(device, Integer.parseInt(passkey));
    }

    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm)
            throws Exception {
        Method m = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) m.invoke(device, confirm);
    }

    public static boolean setRemoteOutOfBandData(Class<?> btClass, BluetoothDevice device, String data)
            throws Exception {
        Method m = btClass.getMethod("setRemoteOutOfBandData");
        return (Boolean) m.invoke(device);
    }

    public static BluetoothSocket createInsecureRfcommSocketToServiceRecord(Class<?> btClass, BluetoothDevice device,
            UUID uuid) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = btClass.getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
        return (BluetoothSocket) m.invoke(device, uuid);
    }

    public static BluetoothSocket createInsecureRfcommSocket(Class<?> btClass, BluetoothDevice device, int channel)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = btClass.getMethod("createInsecureRfcommSocket", int.class);
        return (BluetoothSocket) m.invoke(device, channel);
    }
}
