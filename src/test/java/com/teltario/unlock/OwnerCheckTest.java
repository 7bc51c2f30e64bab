/*
 * Follows the unlock after the server reports the device locked (state 0). Here check() leads to
 * the owner check: a PIN prompt, a choice that also offers a Google account when one exists, or a
 * warning when no lock is set. A passing check writes the sign file, asks for one reboot and tells
 * the server, which then holds 30 for the IMEI. A wrong PIN or a server that refuses the login
 * leaves no sign file, no reboot and state 0. typePin fills in the PIN dialog on top and taps OK.
 */
package com.teltario.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.teltario.stub.Host;
import com.teltario.stub.Phone;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** After the server says locked: the owner check, the server notice, the unlock flag and reboot. */
public class OwnerCheckTest extends PhoneTest {

    /**
     * Asserts the prompt first, so a flow that took another turn fails here instead of at a later,
     * less clear check.
     */
    private void typePin(String pin) throws Exception {
        Dialog dialog = Host.topDialog();
        assertTrue(shows(dialog, string(R.string.pin_verify)));
        dialog.<EditText>findViewById(R.id.pinpassword).setText(pin);
        tap(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theRightPinUnlocks_flagWithTheServersCode_rebootAsked_serverAnswersUnlocked() throws Exception {
        Phone.setPin("2580");
        check();
        typePin("2580");

        // The sign file holds raw signature bytes, not the Base64 text the server sends: they must
        // verify as SHA256withRSA over CPU_ID with the server's public key.
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(server.signingKey());
        verify.update(CPU_ID.getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Files.readAllBytes(sign.toPath())));
        assertEquals(1, reboots());
        assertEquals(30, server.state(IMEI));

        // A second check now reaches state 30 on the server and ends in the unlocked toast.
        check();
        assertEquals(string(R.string.unlocked_dmserver), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGoogleAccountIsOfferedBesideThePin_thePinStillUnlocks() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("owner@example.com", "com.google"));
        Phone.setPin("2580");
        check();
        AlertDialog choice = (AlertDialog) Host.topDialog();
        assertTrue(shows(choice, string(R.string.verify_type)));
        // Choosing item 1 of the choice list leads to the PIN prompt, which typePin asserts before
        // typing.
        shadowOf(choice).clickOnItem(1);
        host.settle();
        typePin("2580");
        // 256 bytes is the size of a signature made with the server's 2048-bit RSA key, so a
        // written sign file of this length holds the code.
        assertEquals(256, sign.length());
        assertEquals(1, reboots());
    }

    @Test
    public void aModelNameWithASpaceIsSentEncodedAndUnlocks() throws Exception {
        // No PIN is set, so the tap below accepts the no-lock warning; the server reaching 30
        // shows the requests carrying the spaced model got through.
        ShadowSystemProperties.override("ro.product.vendor.model", "Zen Phone 2");
        check();
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(256, sign.length());
        assertEquals(30, server.state(IMEI));
    }

    @Test
    public void aWrongPinIsRefusedAndAskedAgain() throws Exception {
        Phone.setPin("2580");
        check();
        typePin("1111");
        // After a wrong PIN the same prompt is on top again, and no sign file, reboot or server
        // change follows.
        assertEquals(string(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(Host.topDialog(), string(R.string.pin_verify)));
        assertFalse(sign.exists());
        assertEquals(0, reboots());
        assertEquals(0, server.state(IMEI));
    }

    @Test
    public void withoutAPinTheWarningLeadsToTheUnlock() throws Exception {
        check();
        assertTrue(shows(Host.topDialog(), string(R.string.warning_no_lock)));
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(256, sign.length());
        assertEquals(1, reboots());
    }

    @Test
    public void aServerThatRefusesTheNoticeGivesTheFailDialog() throws Exception {
        // The server answers 403 at login for this IMEI, so it never records an unlock.
        server.refuse(IMEI);
        Phone.setPin("2580");
        check();
        typePin("2580");
        assertTrue(shows(Host.topDialog(), string(R.string.unlock_fail)));
        assertFalse(sign.exists());
        assertEquals(0, reboots());
        assertEquals(0, server.state(IMEI));
    }
}
