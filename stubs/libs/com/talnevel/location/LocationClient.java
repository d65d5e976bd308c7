// Stand-in for the absent location library (com.talnevel.location): where a fix came from, as LocationHelper's listeners name it.
package com.talnevel.location;

public enum LocationClient {
    GPS, NETWORK
}
