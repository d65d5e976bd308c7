// Stand-in for the Brilliance SDK's PeripheralCallback: the result of one request to the reader. onFail's bundle
// holds "message" and "code" (for the status listener: 0 not connected, 8 disconnected).
package com.brilliance.shoushua.jiaohang;

import android.os.Bundle;

public interface PeripheralCallback {

    void beforeSend();

    void onSuccess(Bundle data);

    void onFail(Bundle data);
}
