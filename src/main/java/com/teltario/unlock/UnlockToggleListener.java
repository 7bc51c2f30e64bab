/*
 * Enables the check button and draws its drawable fully opaque while the toggle is checked;
 * unchecking disables the button and dims the drawable.
 */
package com.teltario.unlock;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

class UnlockToggleListener implements CompoundButton.OnCheckedChangeListener {

	final UnlockActivity activity;

	UnlockToggleListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.checkButton.setEnabled(true);
			activity.checkDrawable.setAlpha(255);
		} else {
			activity.checkButton.setEnabled(false);
			// Alpha 60 of 255 leaves the drawable at about a quarter opacity as a disabled cue.
			activity.checkDrawable.setAlpha(60);
		}
	}

}
