// Stand-in for the Brilliance SDK's PeripheralInterfaceFactory: the one PeripheralInterface of the app.
package com.brilliance.shoushua.jiaohang;

import android.content.Context;

public class PeripheralInterfaceFactory {

    private static PeripheralInterface instance;

    public static synchronized PeripheralInterface getInstance(Context context) {
        if (instance == null) {
            instance = new PeripheralInterface(context);
        }
        return instance;
    }
}
