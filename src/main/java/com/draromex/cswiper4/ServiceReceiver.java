/*
 * Receives two kinds of broadcast for one CSwiper. HEADSET_PLUG updates the swiper's devicestate
 * flag and tells its listener about plugging. The STOP_RECORDING action carries an integer state
 * code that picks one CSwiper callback, sometimes with the swiper also paused and reset.
 */
package com.draromex.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver
{

	final CSwiper cswiper;

	ServiceReceiver(CSwiper paramCSwiper)
	{
		this.cswiper = paramCSwiper;
	}

	public void onReceive(Context paramContext, Intent paramIntent)
	{
		if (paramIntent.getAction().equals("android.intent.action.HEADSET_PLUG"))
		{
			int state = paramIntent.getExtras().getInt("state");
			int microphone = paramIntent.getExtras().getInt("microphone");
			this.cswiper.logger.debug("----state:" + state + "microphone" + microphone);
			 // This extra debug line is written only while the swiper is recording.
			 if(cswiper.state == CSwiperControllerState.STATE_RECORDING){
				 cswiper.logger.debug("received ACTION_HEADSET_PLUG: " + (state == 0 ? "Unplugged" : "Plugged") + " " + (microphone == 1 ? "Present" : "NotPresent"));
			 }

			// State 0 clears devicestate and reports unplugged. State 1 sets devicestate even for
			// a headset without a microphone, but reports plugged only when a microphone is
			// present. Any other state changes nothing.
			if (state == 0)
			{
				cswiper.logger.debug("耳机拔出");
				this.cswiper.devicestate = false;
				this.cswiper.stateChangedListener.onDeviceUnplugged();
				return;
			}else if(state==1){
				this.cswiper.devicestate = true;
				if(microphone==1){
					this.cswiper.logger.debug("CSwiper.this: "+this.cswiper);
					this.cswiper.logger.debug("CSwiper.this.stateChangedListener: "+String.valueOf(this.cswiper.stateChangedListener));
					this.cswiper.stateChangedListener.onDevicePlugged();
				}else{
					cswiper.logger.debug("无麦克风的耳机插入");
				}
				
			}

		}
		// The two blocks are not chained with else, but an intent has one action, so at most one
		// of them runs.
		if (paramIntent.getAction().equals("com.draromex.cswiper4.STOP_RECORDING"))
		{
			int stateResult = paramIntent.getExtras().getInt("state");
			// Codes 2 to 11 map to callbacks; any other code, including a missing extra read as 0,
			// returns without action.
			switch (stateResult)
			{
			default:
				return;
			case 2:
				this.cswiper.onWaitingForDevice();
				return;
			case 3:
				this.cswiper.logger.debug("广播接收器,请刷卡");
				this.cswiper.onWaitingForCardSwipe();
				return;
			case 4:
				this.cswiper.onCardSwipeDetected();
				return;
			case 5:
				this.cswiper.onDecodingStart();
				return;
			case 6:
				// Interruption, timeout and error pause the swiper before the callback; error also
				// resets it, so onError runs after the reset.
				this.cswiper.pausesCSwiper(false);
				this.cswiper.onInterrupted();
				return;
			case 7:
				this.cswiper.pausesCSwiper(false);
				this.cswiper.onTimeout();
				return;
			case 8:
				this.cswiper.pausesCSwiper(false);
				this.cswiper.resetCSwiper();
				this.cswiper.onError(paramIntent.getExtras().getInt("errcode"), paramIntent.getExtras().getString("errormsg"));
				return;
			case 9:
				// A swipe failure (1) is only reported. CRC, communication and unknown errors (2
				// to 4) are reported first and then pause and reset the swiper, the reverse of the
				// order used for codes 6 to 8. Other errresult values do nothing.
				int err = paramIntent.getExtras().getInt("errresult");
				switch (err) {
				case 1:
					this.cswiper.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
					return;
				case 2:
					this.cswiper.onDecodeError(DecodeResult.DECODE_CRC_ERROR);
					this.cswiper.pausesCSwiper(false);
					this.cswiper.resetCSwiper();
					return;
				case 3:
					this.cswiper.onDecodeError(DecodeResult.DECODE_COMM_ERROR);
					this.cswiper.pausesCSwiper(false);
					this.cswiper.resetCSwiper();
					return;
				case 4:
					this.cswiper.onDecodeError(DecodeResult.DECODE_UNKNOWN_ERROR);
					this.cswiper.pausesCSwiper(false);
					this.cswiper.resetCSwiper();
					return;
				}
				return;
				
				
			case 10:
				this.cswiper.logger.debug("刷卡成功");
				// A magnetic result passes -1 and null arrays for the IC fields, while code 11
				// below passes cardType and the two byte arrays from the intent; a missing string
				// extra reaches the callback as null.
				this.cswiper.onDecodeCompleted(paramIntent.getExtras().getString("formatID"), paramIntent.getExtras().getString("ksn"),
						paramIntent.getExtras().getString("encTracks"), paramIntent.getExtras().getInt("track1Length"),paramIntent.getExtras().getInt("track2Length"),paramIntent.getExtras().getInt("track3Length"), 
						paramIntent.getExtras().getString("randomNumber"),paramIntent.getExtras().getString("maskedPAN"),
						paramIntent.getExtras().getString("pan"),paramIntent.getExtras().getString("expiryDate"),
						paramIntent.getExtras().getString("cardHolderName"), paramIntent.getExtras().getString("mac"), -1, null, null);
				return;
			case 11:
				this.cswiper.logger.debug("IC卡命令成功");
				this.cswiper.onDecodeCompleted(paramIntent.getExtras().getString("formatID"), paramIntent.getExtras().getString("ksn"),
						paramIntent.getExtras().getString("encTracks"), paramIntent.getExtras().getInt("track1Length"),paramIntent.getExtras().getInt("track2Length"),paramIntent.getExtras().getInt("track3Length"), 
						paramIntent.getExtras().getString("randomNumber"),paramIntent.getExtras().getString("maskedPAN"),
						paramIntent.getExtras().getString("pan"),paramIntent.getExtras().getString("expiryDate"),
						paramIntent.getExtras().getString("cardHolderName"), paramIntent.getExtras().getString("mac"), paramIntent.getExtras().getInt("cardType"), paramIntent.getExtras().getByteArray("cardSeriNo"), paramIntent.getExtras().getByteArray("ic55Data"));
				break;
			}

			return;
		}

	}

}
