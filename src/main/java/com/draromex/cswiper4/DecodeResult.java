package com.draromex.cswiper4;

/** 返回码*/
public enum DecodeResult {

	/**
	 * The numbers in these comments equal ordinal(); append new constants to keep them.
	 */
	DECODE_SUCCESS,  		/* 0 成功*/       

	DECODE_SWIPE_FAIL,  	/* 1 失败*/
	
	DECODE_CRC_ERROR, 	/* 2CRC校验错 */

	DECODE_COMM_ERROR,  	/* 3通信错误  */

	DECODE_UNKNOWN_ERROR,   /* 4未知错误  */

	DATA_ERROR,

	ENCRYPTION_FAILURE_ERROR

}
