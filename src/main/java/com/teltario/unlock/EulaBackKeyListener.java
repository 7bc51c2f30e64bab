/*
 * Key listener for the EULA dialog: the Back key dismisses the dialog and finishes the EULA
 * activity.
 */
package com.teltario.unlock;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class EulaBackKeyListener implements DialogInterface.OnKeyListener
{
	
	final EulaActivity activity;
	
	EulaBackKeyListener(EulaActivity activity) {
		this.activity = activity;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	       
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // To dismiss the dialog
	        Log.i("UNL->EulaActivity", "============= EulaActivity key back pressed!!!=======================");
	        dialog.dismiss();
	        activity.finish();

	    }
	    // Returns true for every key, not only Back, so the dialog consumes all key events it
	    // receives.
	    return true;
	}
}
