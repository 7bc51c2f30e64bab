/*
 * Handles the verify-type choice list: item 0 selects Google verification and requests dialog 11,
 * item 1 selects PIN and requests dialog 13, and dialog 14 is removed either way.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class UnlockChoiceListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	UnlockChoiceListener(UnlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.needGoogleCheck = true;
			activity.sendStatus(3, 11);
			break;
		case 1:
			activity.needPinCheck = true;
			activity.sendStatus(3, 13);
			break;
		}
		activity.removeDialog(14);
	}

}
