package com.draromex.protol.android;

/**
 * Whether a contactless card asked to go online or was decided offline.
 */
public enum TradeType {
	ONLINE_TRADE, OFFLINE_TRADE
}
