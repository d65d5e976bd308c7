/*
 * Polls every 100 ms while res is null; since res is set only by the constructor, a null res loops
 * until the thread is interrupted.
 */
package com.draromex.protol.android;

final class TestThread implements Runnable {
	private byte[] res;
	final BLECommandController controller;

	public TestThread(BLECommandController controller, byte[] res) {
		this.controller = controller;
		this.res = res;
	}

	@Override
	public final void run() {
		while (res == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

}
