package com.talnevel.utilslib.exception;

/**
 * Unchecked exception thrown by RxCompress when decoding, encoding or Base64 conversion returns
 * null; the constructors just pass through to RuntimeException.
 */
public class ImageCompressException extends RuntimeException {

    public ImageCompressException() {
        super();
    }

    public ImageCompressException(String detailMessage) {
        super(detailMessage);
    }

    public ImageCompressException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ImageCompressException(Throwable throwable) {
        super(throwable);
    }
}
