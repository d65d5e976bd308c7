package com.fennevia.xms.threads;

import android.util.Log;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An AsyncFutureTaskRunnable is a task which starts a new Thread to execute
 * <code>Runnable</code>'s body, after handing its registered listeners to the
 * call back executor.
 */
public class AsyncFutureTaskRunnable extends AsyncFutureTask implements
		Runnable {
	private static final String DEBUG_TAG = "AsyncFutureTaskRunnable";

	private Thread mThread;

	private ThreadFactory mThreadFactory;

	/**
	 * <p>
	 * Creates an instance using default factory
	 * {@link Executors#defaultThreadFactory()}
	 * 
	 * @param callBackExecutor
	 */
	public AsyncFutureTaskRunnable(final Executor callBackExecutor) {
		this(callBackExecutor, Executors.defaultThreadFactory());
	}

	/**
	 * A null threadFactory is accepted here but fails with a NullPointerException only when run()
	 * is called.
	 */
	public AsyncFutureTaskRunnable(final Executor callBackExecutor, ThreadFactory threadFactory) {
		super(callBackExecutor);

		this.mThreadFactory = threadFactory;
	}

	@Override
	public void run() {

		Log.e("QueueExecutor", "Thread ID:" + Thread.currentThread().getId() + " execute Runnable:" + this);

		final List<AsyncFutureTask.Reg> listeners = getListeners();

		// With no listeners (null list), nothing goes to the callback executor and the thread
		// still starts.
		if (listeners != null) {

			for (AsyncFutureTask.Reg t : listeners) {
				// Listeners are dispatched before the body's thread is started, so they can run
				// concurrently with it and are not ordered after it.
				getCallBackExecutor().execute(t);
			}
		}

		// fire off a new Thread
		mThread = mThreadFactory.newThread(new Runnable() {

			@Override
			public void run() {
				Log.e("QueueExecutor", "new Thread ID:" + Thread.currentThread().getId() + " to execute Runnable");
				// The body runs on the factory's thread, not on the thread calling run().
				onRunnableStartRun();
			}
		});

		mThread.start();

		try {
			// run() returns only after await() returns or throws.
			await();
		} catch (InterruptedException e) {

			// The interruption is handed to the hook instead of being rethrown.
			onThreadInterrupted(e);
		}
	}

	protected void onRunnableStartRun() {
		Log.e(DEBUG_TAG, "Thread ID:" + Thread.currentThread().getId() + " call onRunnableStartRun");
	}

	/**
	 * Notify this task when {@link #run()} is interrupted.
	 * 
	 * @param e
	 */
	protected void onThreadInterrupted(final InterruptedException e) {
		Log.e(DEBUG_TAG, "Thread ID:" + Thread.currentThread().getId() + " call onThreadInterrupted");
	}
	
	@Override
	public void asyncCancel(final boolean interruptionDesired) {
		super.asyncCancel(interruptionDesired);
	}
}
