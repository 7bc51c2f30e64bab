/*
 * Turns status messages from the unlock work into UI actions on UnlockActivity, running them on
 * the thread that owns this handler.
 */
package com.teltario.unlock;

import android.os.Handler;
import android.os.Message;

class UnlockHandler extends Handler {

	final UnlockActivity activity;

	UnlockHandler(UnlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 2:
			activity.showWaitDialog();
			break;
		// what 4 ends an attempt: the check button is re-enabled first, then arg1 selects a toast
		// or the fail dialog.
		case 4:
			activity.enableCheckButton();
			switch (msg.arg1) {
			case 0:
				activity.showToast(R.string.unlocked_dmserver,
						0);
				break;
			case 5:
				activity.showToast(R.string.network_fail,
						0);
				break;
			case 6:
				activity.showToast(R.string.unsupported_hw,
						0);
				break;
			case 8:
				activity.showToast(R.string.login_fail,
						0);
				break;
			case 9:
				activity.showFailDialog();
				break;
			case 10:
				// Passes arg1, which is always 10 in this branch, as the toast's second argument.
				activity.showToast(R.string.unspecific_error,
						msg.arg1);
				break;
			// Any other code shows the generic error with lastError, then resets lastError to 0.
			default:
				activity.showToast(R.string.unspecific_error,
						activity.lastError);
				activity.lastError = 0;
				break;
			}
			break;
		// what 3 forwards dialog codes 7 and 11 to 14 unchanged with -1; any other arg1 is wrapped
		// as status 4, e.g. arg1 5 gives dismissAndPostDelayed(4, 5).
		case 3:
			switch (msg.arg1) {
			case 7:
			case 11:
			case 12:
			case 13:
			case 14:
				activity.dismissAndPostDelayed(msg.arg1, -1);
				break;
			default:
				activity.dismissAndPostDelayed(4, msg.arg1);
			}
			break;
		case 7:
			activity.showWarningDialog();
			break;
		case 11:
			activity.showGoogleLoginDialog();
			break;
		case 13:
			activity.showPinDialog();
			break;
		case 14:
			activity.showVerifyTypeDialog();
			break;
		case 12:
			activity.reboot();
			break;
		}
	}

}
