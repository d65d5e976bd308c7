/*
 * Combines device-search callbacks with CommunicationListener's command-progress callbacks in one
 * type.
 */
package com.draromex.protol.android;

import com.draromex.android.bluetooth.DeviceSearchListener;

public interface CommunicationListenerForHaike
		extends DeviceSearchListener, CommunicationListener {

}
