/*
 * Callbacks for device plug and unplug, timeouts, and coded errors.
 */
package com.draromex.protol.android;

public interface BLEF2FStateChangedListener {
	public void onDevicePlugged() ;
	public void onDeviceUnplugged() ;
	public void onTimeOut();
	public void onError(int errCode,String error);
}
