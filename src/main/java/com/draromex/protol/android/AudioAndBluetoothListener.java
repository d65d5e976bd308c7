/*
 * One listener type for command-state and communication callbacks; methods with identical
 * signatures, such as onError, are implemented once.
 */
package com.draromex.protol.android;

public interface AudioAndBluetoothListener extends CommandStateChangedListener,CommunicationListener{

	
}
