/*
 * Exit handler for dialog 7: removes it from UnlockActivity, then finishes the activity, closing
 * the unlock screen.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class UnlockExitListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	UnlockExitListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(7);
		activity.finish();
	}

}
