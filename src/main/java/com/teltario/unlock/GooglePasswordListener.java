/*
 * OK handler for the Google password dialog: flags the activity for a Google check, copies the
 * text typed in the GooglePassword field, removes dialog 11 and starts the unlock thread.
 */
package com.teltario.unlock;

import android.content.DialogInterface;
import android.view.View;

class GooglePasswordListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;
	final View dialogView;

	GooglePasswordListener(UnlockActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.needGoogleCheck = true;
		activity.inputField = dialogView
				.findViewById(R.id.GooglePassword);
		activity.googlePassword = activity.inputField.getText().toString();
		activity.removeDialog(11);
		activity.startUnlockThread();
	}

}
