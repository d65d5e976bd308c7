package com.fennevia.xms.threads;

import java.util.concurrent.RejectedExecutionException;

/**
 * Indicates that a new {@link Thread} can't be spawned for a
 * {@link Runnable}
 */
public class ThreadCreationException extends RejectedExecutionException {

	private static final long serialVersionUID = 5666802385744283783L;

	public ThreadCreationException() {
		super();
	}

	public ThreadCreationException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * The message defaults to the cause's toString(), or null when the cause is null.
	 */
	public ThreadCreationException(Throwable throwable) {
		super(throwable);
	}

	public ThreadCreationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
