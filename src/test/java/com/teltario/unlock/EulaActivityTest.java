/*
 * Drives the terms dialog EulaActivity shows at launch. OK stays off until the list has been
 * scrolled to its last row and the agree button pressed. OK then finishes the activity and leaves
 * UnlockActivity current, and Cancel finishes without starting any activity. A process running as
 * a user other than the owner gets only a notice naming the app. Each action is followed by
 * host.settle() so posted work has run before the checks.
 */
package com.teltario.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.stub.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class EulaActivityTest extends PhoneTest {

    @Test
    public void okStaysDisabledUntilTheTermsAreReadAndAgreed_thenOpensTheUnlockScreen() throws Exception {
        EulaActivity eula = (EulaActivity) host.launch();
        host.settle();
        AlertDialog dialog = (AlertDialog) Host.topDialog();
        ListView list = dialog.findViewById(R.id.list);
        // The first row of the terms list carries the warning text the test looks for.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("cannot be undone"));
        assertFalse(dialog.findViewById(R.id.agree_btn).isEnabled());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // Selecting the last row stands for reading to the end; it enables only the agree button,
        // and OK still waits for the agreement.
        list.setSelection(list.getCount() - 1);
        host.settle();
        assertTrue(dialog.findViewById(R.id.agree_btn).isEnabled());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        dialog.findViewById(R.id.agree_btn).performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(eula.isFinishing());
        assertTrue(host.current() instanceof UnlockActivity);
    }

    @Test
    public void cancelClosesWithoutTheUnlockScreen() throws Exception {
        EulaActivity eula = (EulaActivity) host.launch();
        host.settle();
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(eula.isFinishing());
        // No started activity is left queued, so Cancel did not open the unlock screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserWhoIsNotTheOwnerIsSentAway() throws Exception {
        // An Android uid is user id × 100000 + app id, so this keeps the app id and moves the
        // process to user 10 instead of the owner, user 0.
        ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
        EulaActivity eula = (EulaActivity) host.launch();
        host.settle();
        Dialog dialog = Host.topDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unlock_device_owner,
                string(R.string.app_name)), text(dialog, R.id.not_owner));
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(eula.isFinishing());
    }
}
