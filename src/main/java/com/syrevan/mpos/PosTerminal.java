/*
 * Lazily builds one shared terminal object by loading the implementation class named in className
 * through reflection and caching it in a static field. Callers then reach the terminal, card
 * reader, PIN pad, display and EMV modules, plus scanning, connection and timeout controls,
 * through the abstract methods.
 */
package com.syrevan.mpos;

import android.content.Context;

import com.syrevan.mpos.api.AutoCardReader;
import com.syrevan.mpos.api.Display;
import com.syrevan.mpos.api.EmvHandler;
import com.syrevan.mpos.api.PinPad;
import com.syrevan.mpos.api.Terminal;
import com.syrevan.mpos.listener.OnDeviceConnectListener;
import com.syrevan.mpos.listener.OnDeviceScannerListener;
import com.syrevan.mpos.utils.Event;

public abstract class PosTerminal {

    private static PosTerminal self = null;
    private static final String className = "com.syrevan.mpos.impl.POSTerminalImpl";

    /**
     * Returns null when the class is missing, cannot be instantiated, or is not a PosTerminal
     * subclass. Since self stays null in those cases, the next call tries the reflective load
     * again.
     */
    public static PosTerminal getInstance() {
        if (self == null) {
            try {
                Class classType = Class.forName(className);
                Object object = classType.newInstance();
                // The instanceof check keeps a loaded class of the wrong type from being cast.
                // Such a class is simply never cached.
                if (object instanceof PosTerminal) {
                    self = (PosTerminal) object;
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return self;
    }

    /**
     * Only drops the cached reference and does not call close. The next getInstance creates a
     * fresh object by reflection.
     */
    public static void resetPosterminal() {
        if (self != null) {
            self = null;
        }
    }

    public abstract void open(Event.ConnectType connectType, Context context);

    public abstract void close();

    public abstract Terminal getTerminal();

    public abstract AutoCardReader getAutoCardReader();

    public abstract PinPad getPinPad();

    public abstract Display getDisplay();

    public abstract EmvHandler getEmvHandler();

    public abstract void startScanner(int timeOut, OnDeviceScannerListener listener);

    public abstract void startConnect(String address, OnDeviceConnectListener listener);

    public abstract void disConnect();

    public abstract void stopScanner();

    public abstract boolean getConnectionStatus();

    public abstract void setConnTimeout(int time);

    public abstract void closeSdkLog(boolean isDebug);

}
