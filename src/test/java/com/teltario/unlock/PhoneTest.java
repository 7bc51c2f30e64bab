/*
 * Base for the app's Robolectric tests, run by PhoneRunner. Before each test it sets the phone
 * properties (library list, key, CPU ID, sign path) to test values and the temporary folder,
 * clears the PIN and the cached device layer, and starts a new DmServer that has not seen the
 * device. After each test the server is stopped. Helpers open the unlock screen, press through it
 * and read the dialog on top, settling the host after each action.
 */
package com.teltario.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.teltario.stub.DmServer;
import com.teltario.stub.Host;
import com.teltario.stub.Phone;
import com.teltario.stub.PhoneRunner;
import com.teltario.unlock.device.DeviceFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A phone with the vendor library "unlock", a DM server and the DM client, as the start sets up. */
@RunWith(PhoneRunner.class)
public abstract class PhoneTest {

    /**
     * The same 15-digit value getImei yields for the 14-digit id in DeviceRulesTest; startServer
     * writes state and Host.install registers the server under this key.
     */
    static final String IMEI = "490154203237518";
    /**
     * Handed to the app as "phone.cpuid"; the server signs it as the unlock code, which is why the
     * sign file is verified against it.
     */
    static final String CPU_ID = "0123456789ABCDEF";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Host host = new Host();
    DmServer server;
    /**
     * A file in the temporary folder, handed to the app as "phone.sign"; tests read whether it
     * exists and how long it is to see whether the unlock flag was written.
     */
    File sign;

    @Before
    public void setUpPhone() throws Exception {
        sign = new File(folder.getRoot(), "unlock.sign");
        System.setProperty("phone.libs", "unlock");
        System.setProperty("phone.key", "kb-test");
        System.setProperty("phone.cpuid", CPU_ID);
        System.setProperty("phone.sign", sign.getPath());
        Phone.setPin(null);
        forgetDeviceLayer();
        // With no state file the server answers 0, locked, for every device.
        startServer(null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Restarts the DM server with the given state of this device (null: not seen). */
    void startServer(Integer state) throws Exception {
        // Only one server runs at a time, and the test's reference always points at the latest
        // one.
        if (server != null) {
            server.close();
        }
        File file = new File(folder.getRoot(), "dm-server.properties");
        // Removes a state left by an earlier call, so null really means unseen; with 30 the file
        // holds "490154203237518=30", which the new server loads.
        Files.deleteIfExists(file.toPath());
        if (state != null) {
            try (Writer out = new FileWriter(file)) {
                out.write(IMEI + "=" + state + "\n");
            }
        }
        server = new DmServer(file);
        Host.install(server, IMEI);
    }

    /** DeviceFactory keeps its layer for the process; each test is a phone of its own. */
    static void forgetDeviceLayer() throws Exception {
        // A renamed field makes getDeclaredField throw here, failing every test during setup
        // instead of letting layers leak between tests.
        Field layer = DeviceFactory.class.getDeclaredField("mDeviceLayer");
        layer.setAccessible(true);
        layer.set(null, null);
    }

    UnlockActivity open() {
        return (UnlockActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), UnlockActivity.class));
    }

    /** Opens the unlock screen, ticks the box and taps the check button. */
    UnlockActivity check() throws Exception {
        UnlockActivity activity = open();
        // Ticks the agree box and then presses check; the settle below lets the check run to the
        // next dialog or toast before returning.
        activity.findViewById(R.id.checkbox_agree).performClick();
        activity.findViewById(R.id.chkbtn).performClick();
        host.settle();
        return activity;
    }

    /**
     * Presses a button on the top dialog; a top dialog that is not an AlertDialog or no dialog at
     * all makes this throw.
     */
    void tap(int button) throws Exception {
        ((AlertDialog) Host.topDialog()).getButton(button).performClick();
        host.settle();
    }

    /** Whether the dialog shows the text. */
    static boolean shows(Dialog dialog, String text) {
        // A substring match over everything Host.describe collects from the window's views, so
        // part of a longer text also counts.
        StringBuilder out = new StringBuilder();
        Host.describe(dialog.getWindow().getDecorView(), out);
        return out.toString().contains(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts reboots asked of PowerManager since the test began.
     */
    static int reboots() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.PowerManager.class))
                .getTimesRebooted();
    }
}
