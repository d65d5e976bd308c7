/*
 * Turns Bluetooth broadcasts into callbacks on the owning BLECommandController's listeners:
 * discovered devices go to dsl.discoverOneDevice, discovery end to dsl.discoverComplete, and a
 * disconnect of the device whose address equals currentMac to both dsl.disConnected and
 * listener.onError. It reads and updates the controller's bltDevicesList, dsl, currentMac and
 * listener directly, so their values at broadcast time decide what is reported.
 */
package com.draromex.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draromex.android.bluetooth.DeviceInfo;

class BluetoothEventReceiver extends BroadcastReceiver {
	
	final BLECommandController controller;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)){
			controller.logger.debug("ACTION_FOUND");
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			controller.logger.debug("Rover device: " + device);
			if (controller.bltDevicesList == null)
				return;
			// bltDevicesList holds addresses, so each address is handled once per list; it is
			// added before the name check, so a device first seen with a null or short name is not
			// reported on later broadcasts either.
			if (controller.bltDevicesList.indexOf(device.getAddress()) == -1) {
				controller.logger.debug("找到一个蓝牙设备  " + device.getName() + "--" + device.getAddress());
				 controller.bltDevicesList.add(device.getAddress());// 当前搜到的设备加入列表
				// A name needs at least four characters; a three-letter name is recorded in the
				// list but never passed to discoverOneDevice.
				if (device.getName() != null
						&& device.getAddress() != null
						&& device.getAddress().length() > 0
						&& device.getName().length() > 3) {
					DeviceInfo deviceinfo = new DeviceInfo();
					if(controller.dsl !=null ){
						deviceinfo = new com.draromex.android.bluetooth.DeviceInfo(device.getName(),
								device.getAddress());
						controller.dsl.discoverOneDevice(deviceinfo);
					}
				
				}
			}
		}
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
			controller.logger.debug("ACTION_DISCOVERY_FINISHED");
			if(controller.dsl !=null)
			controller.dsl.discoverComplete();
		}
		else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
			controller.logger.debug("ACTION_ACL_DISCONNECTED");
			
			BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(controller.dsl!=null && controller.currentMac != null
					&& controller.currentMac.equals(disconnectedDevice.getAddress()))
				controller.dsl.disConnected();
			
			if(controller.listener != null){
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				controller.logger.debug("Rover 蓝牙设备  " + device.getName() + "--" + device.getAddress());
				controller.logger.debug("Rover currentMac: " + controller.currentMac);
				// 只有当前连接的设备断开时才通知错误
				if(controller.currentMac!= null && device.getAddress().equals(controller.currentMac)){
					controller.listener.onError(-200,"蓝牙连接断开");
				}
			}
		   
		}
	}

	BluetoothEventReceiver(BLECommandController controller) {
		this.controller = controller;
	}
}
