package com.talnevel.baselib.sun.misc;

import java.io.IOException;

/**
 * Thrown when an encoder cannot decode its input in a well-defined manner.
 */

public
class CEFormatException extends IOException {

    /**
     * Constructs a <code>CEFormatException</code> with a descriptive exception
     * text.
     *
     * @param s the exception text.
     */
    public CEFormatException(String s) {
        super(s);
    }
}
