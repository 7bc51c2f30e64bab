/*
 * On the EULA dialog's accept button, starts UnlockActivity from the EULA activity and then
 * finishes the EULA activity, so Back does not return to it.
 */
package com.teltario.unlock;

import android.content.DialogInterface;
import android.content.Intent;

class EulaAcceptListener implements DialogInterface.OnClickListener {

	final EulaActivity activity;

	EulaAcceptListener(EulaActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(activity, UnlockActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
