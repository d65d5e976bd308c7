/*
 * Unchecked exception for a task execution that was interrupted; because it is a
 * RejectedExecutionException, any handler that catches rejected execution also catches it.
 */
package com.fennevia.xms.threads;

import java.util.concurrent.RejectedExecutionException;

/**
 * Indicates that the execution of a task was interrupted.
 */
public class ExecutionInterruptedException extends RejectedExecutionException {

	private static final long serialVersionUID = -8420751681898632287L;

	/**
	 * Leaves message and cause null through the implicit no-argument super constructor.
	 */
	public ExecutionInterruptedException() {
	}

	public ExecutionInterruptedException(String detailMessage) {
		super(detailMessage);
	}

	public ExecutionInterruptedException(Throwable throwable) {
		super(throwable);
	}

	public ExecutionInterruptedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
