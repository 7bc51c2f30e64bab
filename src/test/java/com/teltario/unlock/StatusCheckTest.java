/*
 * Covers what pressing check on the unlock screen leads to. A locked device (the server's default
 * 0) passes a progress dialog and reaches the no-lock warning, and state 30 gives the unlocked
 * toast with no dialog left. No active network or a closed server each give their own toast. A
 * PadFone without its vendor library is turned away as soon as the screen opens.
 */
package com.teltario.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.teltario.stub.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The unlock screen's check button, up to the DM server's answer. */
public class StatusCheckTest extends PhoneTest {

    @Test
    public void aLockedDeviceGoesOnToTheOwnerCheck_theWarningWithoutAPin() throws Exception {
        check();
        // The first dialog shown is the progress dialog of the check; the warning comes after it
        // and is the one on top.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof android.app.ProgressDialog);
        assertTrue(shows(Host.topDialog(), string(R.string.warning_no_lock)));
    }

    @Test
    public void aDeviceTheServerHasUnlockedIsToldSo() throws Exception {
        // Restarts the server with 30 already stored for this device.
        startServer(30);
        check();
        assertEquals(string(R.string.unlocked_dmserver), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Host.topDialog());
    }

    @Test
    public void withoutANetworkTheUserIsToldSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        check();
        assertEquals(string(R.string.network_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheUnspecificError() throws Exception {
        // With the server stopped nothing listens on its port, so the request fails and the
        // unspecific error is shown.
        server.close();
        check();
        assertEquals(string(R.string.unspecific_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModelWithoutItsVendorLibraryIsUnsupported() throws Exception {
        // As in DeviceRulesTest, PadFone with an empty library list gets no layer; the screen ends
        // at open without any check, and no sign file is written.
        ShadowBuild.setDevice("PadFone");
        System.setProperty("phone.libs", "");
        UnlockActivity activity = open();
        host.settle();
        assertEquals(string(R.string.unsupported_hw), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(sign.exists());
    }
}
