/*
 * Dialog button handler that only finishes the EULA activity; it neither dismisses nor removes the
 * dialog itself.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class EulaFinishListener implements DialogInterface.OnClickListener {

	final EulaActivity activity;

	EulaFinishListener(EulaActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
