/*
 * Ties the agree button's enabled state to the agree checkbox: checking it enables the button and
 * unchecking disables it.
 */
package com.teltario.unlock;

import android.widget.Button;
import android.widget.CompoundButton;

class EulaAgreeCheckListener implements CompoundButton.OnCheckedChangeListener
{

	final EulaActivity activity;
	final Button agreeButton;


	/**
	 * Enablebutton is the button whose enabled state follows the checkbox.
	 */
	EulaAgreeCheckListener(EulaActivity activity, Button Enablebutton) {
		this.activity = activity;
		this.agreeButton = Enablebutton; 
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			agreeButton.setEnabled(true);
		} else {
			agreeButton.setEnabled(false);
		}
	}

}
