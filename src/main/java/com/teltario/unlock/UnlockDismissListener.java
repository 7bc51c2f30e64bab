/*
 * Button handler that removes managed dialog 9 from UnlockActivity without finishing the activity,
 * so the screen stays open.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class UnlockDismissListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	UnlockDismissListener(UnlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(9);
	}

}
