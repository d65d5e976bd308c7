package com.draromex.protol.android;

/**
 * Layout of the card answer: in PROTOCOL_32 the random value ends the track data.
 */
public enum ProtocolType {
	PROTOCOL_32
}
