package com.draromex.protol.android;

/**
 * Kind of the IC card records that queryIcRecord reads.
 */
public enum IcRecordAttribute {
	DIAN_ZHI_XIAN_JIN, TRADE_RECORD, QUAN_CUN_CORD
}
