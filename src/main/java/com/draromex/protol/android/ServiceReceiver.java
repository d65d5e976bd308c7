/*
 * Turns headset plug broadcasts into the controller's DeviceDetectState and fires its plug and
 * unplug callbacks. isDevicePresent waits for this state before probing the terminal.
 */
package com.draromex.protol.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 class ServiceReceiver extends BroadcastReceiver {
	 ServiceReceiver(CommandController controller) {
		 this.controller=controller;
	}
	final CommandController controller;
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			int state = intent.getExtras().getInt("state");
			int microphone=intent.getExtras().getInt("microphone");
			controller.logger.error("----state:"+state+"microphone"+microphone);
			if (state == 0) {
				 controller.DeviceDetectState=CommandController.DEVICE_NODEVICE;
				 controller.logger.error("耳机拔出"+ controller.DeviceDetectState);
				 controller.listener.OnDeviceUnPlug();
				return ;
			} 
			if (state == 1) {
				// Only a plug that reports a microphone counts as a possible terminal; without
				// one, the state is DEVICE_NODEVICE, the same as after an unplug.
				if (microphone==1){
				 controller.DeviceDetectState=CommandController.WAITCONDETECT;
				 controller.logger.error("DeviceDetectState :"+ controller. DeviceDetectState);
				//检测命令状态
				 controller.listener.OnDevicePlug();
				return ;
				}
				else {
				 controller.DeviceDetectState=CommandController.DEVICE_NODEVICE;
				 controller.listener.OnDeviceUnPlug();
				 controller.logger.error("无麦克风的耳机插入"+ controller.DeviceDetectState);
				}
				
			}
		}

	}

}
