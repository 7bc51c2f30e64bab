/*
 * OK handler for the PIN dialog: removes dialog 13, flags the activity for a PIN check, stores the
 * pinpassword field's text as pinCode and starts the unlock thread.
 */
package com.teltario.unlock;

import android.content.DialogInterface;
import android.view.View;

class PinEntryListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;
	final View dialogView;

	PinEntryListener(UnlockActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(13);
		activity.needPinCheck = true;
		activity.inputField = dialogView
				.findViewById(R.id.pinpassword);
		activity.pinCode = activity.inputField.getText().toString();
		activity.startUnlockThread();
	}

}
