/*
 * Exit button handler for the EULA: removes managed dialog 0 from the activity, then finishes the
 * activity.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class EulaExitListener implements DialogInterface.OnClickListener {

	final EulaActivity activity;

	EulaExitListener(EulaActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(0);
		activity.finish();
	}

}
