package com.teltario.unlock;

class ServerCheckRunnable implements Runnable {

	final UnlockButtonListener owner;

	ServerCheckRunnable(UnlockButtonListener activity) {
		this.owner = activity;
	}

	/**
	 * Runs on the background thread started by UnlockButtonListener.
	 */
	public void run() {
		owner.activity.startUnlock();
	}

}
