/*
 * Runnable that calls checkAndUnlock on the activity, on whichever thread runs it.
 */
package com.teltario.unlock;

class UnlockStartRunnable implements Runnable {

	final UnlockActivity activity;

	UnlockStartRunnable(UnlockActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.checkAndUnlock();
	}

}
