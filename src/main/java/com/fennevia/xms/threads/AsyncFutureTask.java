package com.fennevia.xms.threads;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * A task whose registered listeners are run on a call-back executor, and whose runner waits in
 * {@link #await()} until the task is cancelled.
 */
public class AsyncFutureTask {

	private final Executor mCallBackExecutor;

	private List<Reg> mListeners;

	private final CountDownLatch mDone = new CountDownLatch(1);

	public AsyncFutureTask(final Executor callBackExecutor) {
		this.mCallBackExecutor = callBackExecutor;
	}

	/**
	 * @return the registered listeners, or null when none was registered
	 */
	protected List<Reg> getListeners() {
		return mListeners;
	}

	protected Executor getCallBackExecutor() {
		return mCallBackExecutor;
	}

	protected void await() throws InterruptedException {
		mDone.await();
	}

	/**
	 * Ends the wait in {@link #await()}.
	 */
	public void asyncCancel(final boolean interruptionDesired) {
		mDone.countDown();
	}

	/**
	 * A listener registered with the task, run on the call-back executor.
	 */
	public static class Reg implements Runnable {
		private final Runnable mListener;

		public Reg(Runnable listener) {
			this.mListener = listener;
		}

		@Override
		public void run() {
			mListener.run();
		}
	}
}
