/*
 * Turns Bluetooth discovery broadcasts into calls on the manager's search listener. A found device
 * is skipped if its address is already in the manager's device list, if its name or address is
 * null, if its address is empty or if its name has three characters or fewer. Any device that
 * remains goes to discoverOneDevice, and the end of discovery triggers discoverComplete. Neither
 * call is made while the manager has no listener set.
 */
package com.draromex.protol.android;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draromex.android.bluetooth.DeviceInfo;

class DiscoveryReceiver
	extends BroadcastReceiver
{

	DiscoveryReceiver( ITCommunicationManager manager )
	{
		this.manager = manager;
	}

	public void onReceive( Context context, Intent intent )
	{
		String s = intent.getAction();
		if( "android.bluetooth.device.action.FOUND".equals( s ) )
		{
			BluetoothDevice bluetoothdevice = (BluetoothDevice)intent.getParcelableExtra( "android.bluetooth.device.extra.DEVICE" );
			// The list holds address strings; searchDevices replaces it with a new empty list at
			// the start of each search.
			if( manager.bltDevicesList.indexOf(bluetoothdevice.getAddress())!=-1 )
			{
				return;
			}

			// The name is read for this log before the null check below, and string concatenation
			// prints a null name as "null".
			manager.logger.debug("找到一个蓝牙设备  " + bluetoothdevice.getName()+"--"+bluetoothdevice.getAddress());

			// Example: a device named "ABC" is dropped and one named "ABCD" with a non-empty
			// address goes on.
			if ( bluetoothdevice.getName()==null || bluetoothdevice.getAddress()==null || bluetoothdevice.getAddress().length()<=0 ||  bluetoothdevice.getName().length()<=3 ) return;
			if( bluetoothdevice.getName().length() > 3 )
			{
				DeviceInfo deviceinfo = new DeviceInfo();
				if( manager.dsl != null )
				{
					deviceinfo = new com.draromex.android.bluetooth.DeviceInfo( bluetoothdevice.getName(), bluetoothdevice.getAddress() );
					manager.dsl.discoverOneDevice( deviceinfo );

				}
			}
		} else if( "android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals( s ) )
		{

			manager.logger.debug("ACTION_DISCOVERY_FINISHED");
			if( manager.dsl != null )
			{
				manager.dsl.discoverComplete();
			}
		}
	}

	final ITCommunicationManager manager;
}
