/*
 * Reports headset plug broadcasts to the CSwiper's listener: a plugged headset with a microphone
 * calls onDevicePlugged, any other HEADSET_PLUG extras call onDeviceUnplugged, and other actions
 * are ignored.
 */
package com.draromex.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RouteChangeReceiver extends BroadcastReceiver
{
	final CSwiper cswiper;

	private RouteChangeReceiver(CSwiper paramCSwiper)
	{
		this.cswiper = paramCSwiper;
	}

	public void onReceive(Context paramContext, Intent paramIntent)
	{
		if (paramIntent.getAction().equals("android.intent.action.HEADSET_PLUG"))
		{
			int i = paramIntent.getExtras().getInt("state");
			int j = paramIntent.getExtras().getInt("microphone");
			// only a plugged headset with a microphone counts as the device
			if ((i == 1) && (j == 1))
			{
				this.cswiper.stateChangedListener.onDevicePlugged();
				return;
			}
			this.cswiper.stateChangedListener.onDeviceUnplugged();
			return;
		}
	}
}
