/*
 * Runs the unlock app end to end under Robolectric from the command line and prints what the user
 * would see. main puts the arguments into a system property and starts a PhoneRunner whose only
 * test method is run(). run() resets the phone defaults, applies the leading setting arguments and
 * launches the app through Host. It then feeds each remaining argument to step() and prints the
 * screen, new dialogs and any toast after each step. The last line reports whether the app is
 * open, the reboot reasons asked for, the unlock flag file and the server's state for this device.
 */
package com.teltario.unlock.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;

import com.teltario.stub.DmServer;
import com.teltario.stub.Host;
import com.teltario.stub.Phone;
import com.teltario.stub.PhoneRunner;
import com.teltario.unlock.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs the unlock tool the way Android does, from the manifest's launcher activity, on
 * the phone, DM server and DM client stand-ins of stubs/host, carries out the user's steps given as
 * arguments and prints what each screen, dialog and toast shows, then the end result.
 *
 * Phone settings: model=NAME (Build.DEVICE), libs=a,b (vendor libraries; none when empty),
 * lockpin=PIN (the screen lock), offline, refuse (the server refuses this device's notice),
 * user=N (Android user; 0 is the owner). The server keeps its device states in
 * target/dm-server.properties between runs.
 * User steps: accept, decline (the terms), check (tick the box, tap the check button), pin=PIN
 * (type it, tap OK), ok, cancel (the dialog on top), back (the Back key, to the window on top).
 * A disabled control takes no tap.
 */
public class Start {

    private static final String IMEI = "490154203237518";

    public static void main(String[] args) throws Exception {
        // run() executes in the runner's sandbox, and a system property is visible there, unlike
        // static fields of this class.
        System.setProperty("start.steps", String.join(" ", args).trim());
        RunNotifier notifier = new RunNotifier();
        Result result = new Result();
        notifier.addListener(result.createListener());
        // Failures are printed with their stack trace; the Result listener counts them for the
        // exit code.
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failure.getException().printStackTrace();
            }
        });
        // Both the outer runner and the helper runner are limited to run(), the helper one looked
        // up on the sandboxed copy of this class.
        new PhoneRunner(Start.class) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return runMethod(Start.class);
            }

            @Override
            protected HelperTestRunner getHelperTestRunner(Class<?> sandboxed) throws InitializationError {
                return new HelperTestRunner(sandboxed) {
                    @Override
                    protected List<FrameworkMethod> computeTestMethods() {
                        return runMethod(sandboxed);
                    }
                };
            }
        }.run(notifier);
        // Exit code 0 only when run() finished without failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The one method the host runs: run() of the given (sandboxed) class. */
    private static List<FrameworkMethod> runMethod(Class<?> start) {
        try {
            // run must stay public and take no arguments, or this lookup throws.
            return List.of(new FrameworkMethod(start.getMethod("run")));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Host host = new Host();

    public void run() throws Exception {
        // Defaults for every run; a later libs= setting overrides the library list.
        System.setProperty("phone.libs", "unlock");
        System.setProperty("phone.key", "kb-7f3a9c");
        System.setProperty("phone.cpuid", "0123456789ABCDEF");
        System.setProperty("phone.sign", new File("target/unlock.sign").getAbsolutePath());
        // Deleted up front so the flag reported at the end can only come from this run.
        Files.deleteIfExists(new File("target/unlock.sign").toPath());
        Phone.setPin(null);
        DmServer server = new DmServer(new File("target/dm-server.properties"));
        Host.install(server, IMEI);
        // An empty property gives no steps, because splitting "" would yield one empty step.
        String[] steps = System.getProperty("start.steps").isEmpty() ? new String[0]
                : System.getProperty("start.steps").split("\\s+");
        int first = 0;
        // Settings are read only while they lead the list; for example, "offline refuse check"
        // applies two settings and then taps check.
        for (; first < steps.length && setting(steps[first], server); first++) {
            System.out.println(">> phone: " + steps[first]);
        }
        System.out.println(">> launch the app");
        host.launch();
        show();
        for (int i = first; i < steps.length; i++) {
            System.out.println(">> " + steps[i]);
            // Once the app is closing, later steps are only reported, not performed.
            if (host.current().isFinishing()) {
                System.out.println("   the app is closed");
                continue;
            }
            // Only check and back make sense without a dialog on top.
            if (!steps[i].equals("check") && !steps[i].equals("back") && Host.topDialog() == null) {
                System.out.println("   no dialog is showing");
                continue;
            }
            step(steps[i]);
            show();
        }
        File sign = new File(System.getProperty("phone.sign"));
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        System.out.println("== Result: " + (host.current().isFinishing() ? "app closed" : "app open on "
                + host.current().getClass().getSimpleName())
                + "; reboots asked: " + shadowOf(power).getRebootReasons()
                + "; unlock flag: " + (sign.exists() ? sign.length() + " bytes in " + sign : "not written")
                + "; server state of this device: " + server.state(IMEI));
        server.close();
    }

    private static boolean setting(String step, DmServer server) throws Exception {
        // Words without '=' get the whole step as value, which their branches ignore.
        String value = step.substring(step.indexOf('=') + 1);
        if (step.startsWith("model=")) {
            ShadowBuild.setDevice(value);
        } else if (step.startsWith("libs=")) {
            System.setProperty("phone.libs", value);
        } else if (step.startsWith("lockpin=")) {
            Phone.setPin(value);
        } else if (step.startsWith("user=")) {
            // The user number scales by 100000 and the app part is kept; for example user=10 with
            // a uid of 10057 gives 1010057.
            ShadowProcess.setUid(Integer.parseInt(value) * 100000 + Process.myUid() % 100000);
        } else if (step.equals("offline")) {
            ConnectivityManager cm = RuntimeEnvironment.getApplication()
                    .getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(null);
        } else if (step.equals("refuse")) {
            server.refuse(IMEI);
        } else {
            return false;
        }
        return true;
    }

    private void step(String step) throws Exception {
        Dialog top = Host.topDialog();
        if (step.equals("accept")) {
            // Scrolls to the last row first, since the agree box can stay disabled until the end
            // of the terms has been shown.
            AbsListView list = top.findViewById(R.id.list);
            list.setSelection(list.getCount() - 1);
            host.settle();
            System.out.println("   scrolled to the end of the terms");
            if (tap(top.findViewById(R.id.agree_btn))) {
                System.out.println("   ticked: " + top.<android.widget.TextView>findViewById(R.id.agree_btn).getText());
            }
            tap(((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE));
        } else if (step.equals("decline")) {
            tap(((AlertDialog) top).getButton(AlertDialog.BUTTON_NEGATIVE));
        } else if (step.equals("check")) {
            Activity activity = host.current();
            tap(activity.findViewById(R.id.checkbox_agree));
            tap(activity.findViewById(R.id.chkbtn));
        } else if (step.startsWith("pin=")) {
            top.<EditText>findViewById(R.id.pinpassword).setText(step.substring(4));
            tap(((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE));
        } else if (step.equals("ok") || step.equals("cancel")) {
            tap(((AlertDialog) top).getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                    : AlertDialog.BUTTON_NEGATIVE));
        } else if (step.equals("back")) {
            // Back goes to the top dialog if there is one, otherwise to the activity; both
            // key-down and key-up are sent, as a real key press does.
            Window.Callback window = top != null ? top : host.current();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        host.settle();
    }

    /** Taps a control as a finger does: a disabled one takes no tap. */
    private static boolean tap(View control) {
        // Every control passed in is a TextView subclass, so its label can be printed.
        if (!control.isEnabled()) {
            System.out.println("   " + ((android.widget.TextView) control).getText() + " is disabled: nothing happens");
            return false;
        }
        control.performClick();
        return true;
    }

    private void show() throws Exception {
        host.settle();
        Activity activity = host.current();
        StringBuilder out = new StringBuilder();
        out.append("== screen: ").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? " (closed)" : "").append('\n');
        if (!activity.isFinishing()) {
            Host.describe(activity.getWindow().getDecorView(), out);
        }
        // Lists dialogs opened since the last printout, including ones that closed again in the
        // meantime.
        for (Dialog dialog : host.newDialogs()) {
            out.append(dialog.isShowing() ? "== dialog:\n" : "== dialog (shown, then closed):\n");
            Host.describe(dialog.getWindow().getDecorView(), out);
        }
        String toast = host.newToast();
        if (toast != null) {
            out.append("== toast: ").append(toast).append('\n');
        }
        System.out.print(out);
    }
}
