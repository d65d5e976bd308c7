/*
 * Callbacks through which a swiper reports device, swipe, decode and error events;
 * RouteChangeReceiver and ServiceReceiver call the plug and unplug pair directly from headset
 * broadcasts.
 */
package com.draromex.cswiper4;

public interface CSwiperStateChangedListener
{
	public abstract void EmvOperationWaitiing();

	public abstract void onCardSwipeDetected();

	/**
	 * ServiceReceiver calls CSwiper.onDecodeCompleted with this argument order, passing rtCode -1
	 * with null cardSeriNo and ic55Data for a magnetic swipe, and cardType plus both byte arrays
	 * from the broadcast for an IC result.
	 */
	public abstract void onDecodeCompleted(String formatID, String paramString2,
			String paramString3, int paramInt1, int paramInt2,
			int paramInt3, String paramString6, String paramString7,
			String paramString8, String paramString9, String paramString10,String paramString11,int rtCode,byte[] cardSeriNo,byte[] ic55Data); 
	//IC返回结果

	public abstract void onDecodeError(DecodeResult decodeResult);

	public abstract void onDecodingStart();

	public abstract void onDevicePlugged();

	public abstract void onDeviceUnplugged();

	public abstract void onError(int errcode, String msg);

	public abstract void onICResponse(int retcode, byte[] ncapdu, byte[] valapdu); //ncapdu:PSAM解密后的APDU   valapdu：卡处理过的后的APDU 

	public abstract void onInterrupted();

	public abstract void onNoDeviceDetected();

	public abstract void onTimeout();

	public abstract void onWaitingForCardSwipe();

	public abstract void onWaitingForDevice();
}
