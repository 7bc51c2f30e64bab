/*
 * Dialog button handler that closes the clicked dialog and then finishes the owning
 * UnlockActivity, ending the screen.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	DialogDismissListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
