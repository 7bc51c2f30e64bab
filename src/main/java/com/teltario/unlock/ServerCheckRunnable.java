/*
 * Background task that calls startUnlock on the owning button listener's activity, off the UI
 * thread.
 */
package com.teltario.unlock;

class ServerCheckRunnable implements Runnable {

	final UnlockButtonListener owner;

	ServerCheckRunnable(UnlockButtonListener owner) {
		this.owner = owner;
	}

	public void run() {
		owner.activity.startUnlock();
	}

}
