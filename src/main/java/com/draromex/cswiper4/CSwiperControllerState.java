/*
 * Four phases a card-swiper controller can be in, from idle through decoding.
 */
package com.draromex.cswiper4;

public enum CSwiperControllerState {
	
	STATE_IDLE, 
	STATE_WAITING_FOR_DEVICE, 
	STATE_RECORDING, 
	STATE_DECODING;

}
