/*
 * Unchecked exception for a task execution that timed out; handlers for RejectedExecutionException
 * also catch it, and each constructor only passes its message and cause to the parent.
 */
package com.fennevia.xms.threads;

import java.util.concurrent.RejectedExecutionException;

public class ExecutionTimedOutException extends RejectedExecutionException {

	private static final long serialVersionUID = 6577491781534695133L;

	public ExecutionTimedOutException() {
		super();
	}

	public ExecutionTimedOutException(String detailMessage) {
		super(detailMessage);
	}

	public ExecutionTimedOutException(Throwable throwable) {
		super(throwable);
	}

	public ExecutionTimedOutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
