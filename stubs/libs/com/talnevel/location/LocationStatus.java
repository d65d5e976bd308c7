// Stand-in for the absent location library (com.talnevel.location): where a fix came from.
package com.talnevel.location;

public enum LocationStatus {
    GPS, NETWORK
}
