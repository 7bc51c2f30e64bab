/*
 * Stand-in for what Android itself does around the app under Robolectric: it starts the manifest's
 * launcher activity and every activity the app starts, lets the app's threads and the main looper
 * run until the screen settles, and reads what the screen, its dialogs and toasts show.
 */
package com.teltario.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.dm.c2dm.C2DMReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class Host {

    private Activity current;
    private final List<Dialog> seenDialogs = new ArrayList<>();
    private int seenToasts;

    /**
     * Sets up the phone around the app: the unlock tool's server setting points at the DM server
     * stand-in, the phone answers with the given IMEI, and the DM client stand-in is installed.
     */
    public static void install(DmServer server, String imei) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("unlock.debug.server", server.url());
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setDeviceId(imei);
        telephony.setDeviceId(0, imei);
        C2DMReceiver.install(app);
    }

    /** Starts the launcher activity that the manifest names, as tapping the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity current() {
        return current;
    }

    /**
     * Runs the main looper while the app's worker threads run, and starts any activity the app
     * asked for, until nothing is left to do.
     */
    public void settle() throws InterruptedException {
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 180_000; quiet < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
            }
            quiet = next == null && !workersAlive() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** Dialogs shown since the last call. */
    public List<Dialog> newDialogs() {
        List<Dialog> fresh = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!seenDialogs.contains(dialog)) {
                fresh.add(dialog);
                seenDialogs.add(dialog);
            }
        }
        return fresh;
    }

    /** The text of the latest toast, if one was shown since the last call; else null. */
    public String newToast() {
        int count = ShadowToast.shownToastCount();
        String text = count > seenToasts ? ShadowToast.getTextOfLatestToast() : null;
        seenToasts = count;
        return text;
    }

    /** The dialog on top: the last one shown that is still showing. */
    public static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The texts a person sees in a view, one line each, with the state of what can be tapped. */
    public static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("  EditText: \"").append(((EditText) view).getText()).append("\" (")
                    .append(((EditText) view).getHint()).append(")\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText().toString().trim().replace("\n", "\n    "));
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [checked]" : " [not checked]");
            }
            if (!view.isEnabled() && (view.isClickable() || view instanceof CompoundButton)) {
                out.append(" [disabled]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Starts an activity, as Android does for an intent that names it. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean workersAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }
}
