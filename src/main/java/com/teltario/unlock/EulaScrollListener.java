/*
 * Enables the agree checkbox once the EULA list has been scrolled far enough that its last item is
 * visible.
 */
package com.teltario.unlock;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.CheckBox;

class EulaScrollListener implements AbsListView.OnScrollListener {

	final EulaActivity activity;
	final CheckBox agreeCheck;

	EulaScrollListener(EulaActivity activity, CheckBox agreeCheck) {
		this.activity = activity;
		this.agreeCheck = agreeCheck;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// getLastVisiblePosition is zero-based, so with 20 items the checkbox enables when
		// position 19 shows; nothing here disables it again.
		if (view.getLastVisiblePosition() == totalItemCount - 1) {
			Log.d("UNL->EulaActivity", "agreeCheck.setEnabled(true);");
			agreeCheck.setEnabled(true);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
