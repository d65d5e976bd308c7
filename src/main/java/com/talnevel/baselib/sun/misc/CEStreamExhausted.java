package com.talnevel.baselib.sun.misc;

import java.io.IOException;

/**
 * Thrown when an encoder cannot decode all of its input stream data.
 */

public
class CEStreamExhausted extends IOException {
}
