/*
 * Cancel handler for the PIN dialog: removes managed dialog 13 and finishes UnlockActivity.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class PinExitListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	PinExitListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(13);
		activity.finish();
	}

}
