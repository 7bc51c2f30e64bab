/*
 * Runs the unlock flow from one screen, using worker threads for the slow calls and a UI-thread
 * Handler for every screen change. Ticking the agreement box enables the check button, and tapping
 * it starts a worker that checks for internet, asks the DM server for this device's status and, if
 * the device is locked, picks a verification route from whether a Google account and a PIN exist.
 * Workers never touch views: they post messages to mHandler, which opens or closes the progress
 * dialog and, 300 ms later, shows a dialog or toast. A dialog's OK starts doUnlock on a new
 * worker, which verifies, notifies the DM server, writes the unlock flag and asks for a reboot.
 */
package com.teltario.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.unlock.device.A400CG;
import com.teltario.unlock.device.A500CG;
import com.teltario.unlock.device.A66;
import com.teltario.unlock.device.Device;
import com.teltario.unlock.device.DeviceFactory;
import com.teltario.unlock.device.ZE500CL;
import com.teltario.unlock.device.byt;
import com.teltario.unlock.exception.IllegalDeviceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class UnlockActivity extends Activity {

    private static final String TAG = "UnLockActivity";

    // Handler message types, also used as dialog ids
    private static final int MSG_START_PROGRESS = 2;
    /**
     * Dialog ids and message types share one number space, so showDialog(id) and a Handler message
     * with the same number always refer to the same screen.
     */
    private static final int MSG_STOP_PROGRESS = 3;
    private static final int MSG_SHOW_MESSAGE = 4;
    private static final int MSG_SHOW_WARNING_VIEW = 7;
    /**
     * Equals ERR_NOTIFY_FAIL as well, but that code arrives as the arg1 of MSG_SHOW_MESSAGE, whose
     * handler then opens this dialog; the two uses never meet in one switch.
     */
    private static final int MSG_SHOW_UNLOCK_FAIL_VIEW = 9;
    private static final int MSG_GOOGLE_VERIFY_VIEW = 11;
    private static final int MSG_REBOOT = 12;
    private static final int MSG_PIN_VERIFY_VIEW = 13;
    private static final int MSG_SELECT_VERIFY_TYPE_VIEW = 14;

    // Codes shown to the user by MSG_SHOW_MESSAGE
    private static final int ERR_UNLOCK = 0;
    /**
     * handleMessage tells an ERR_ code from a dialog id in a MSG_STOP_PROGRESS arg1 by value
     * alone, so no code here may equal 7, 11, 12, 13 or 14.
     */
    private static final int ERR_NO_INTERNET = 5;
    private static final int ERR_UNSUPPORTED_HW = 6;
    private static final int ERR_LOGIN_FAIL = 8;
    private static final int ERR_NOTIFY_FAIL = 9;
    private static final int ERR_DMSERVER_GENERAL_ERROR = 10;

    // DM server unlock status
    private static final int RSP_UNLOCK = 0;
    /**
     * checkUnLockStatus treats every other status value as "locked" and goes on to verification.
     */
    private static final int RSP_HTTP_ERROR_UNKNOWN = 10;

    // Verify types returned by checkVerifyType()
    private static final int VERIFY_NO_GOOGLE_NO_PIN = 0;
    private static final int VERIFY_NO_GOOGLE_HAVE_PIN = 1;
    private static final int VERIFY_HAVE_GOOGLE_HAVE_PIN = 2;
    private static final int VERIFY_HAVE_GOOGLE_NO_PIN = 3;

    /**
     * The helpers, the placeholder progress dialog and mKeyBack must exist before setOrientation
     * runs: on an unsupported device it sends a stop message, and stopProgress then dismisses
     * mProgressDialog and resets mKeyBack.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "============= UnLockActivity  onCreate =======================");
        this.setContentView(R.layout.main);

        if (savedInstanceState != null) {
            Log.i(TAG, "============= UnLockActivity  savedInstanceState != null =======================");
            // These flags are read later by doUnlock, so a recreated activity keeps knowing which
            // credentials checkVerifyType found.
            mIsGoogleAccontExist = savedInstanceState.getBoolean("Google_exist");
            mIsPinCodeExist = savedInstanceState.getBoolean("PIN_exist");
        }
        mDMServerUnlock = new DMServerUnlock(this); // DM server Unlock wrapper
        mGoogleVerify = new GoogleVerify(this); // Google Account Verify
        mPinCodeVerify = new PinCodeVerify(this); // Pin Code Verify
        mNotifyDMServer = new NotifyDMServer(this); // Notify DM server status
        mUnlockRegManager = new UnlockRegManager(this);
        // An unshown placeholder, so stopProgress can call dismiss even before any startProgress
        // has replaced it with a visible dialog.
        mProgressDialog = new ProgressDialog(this, 0);
        mKeyBack = new KeyBack(); // for setting keyback button useless
        setOrientation();
        init();
    }

    /**
     * Returns true only when the device layer's own orientation was applied; callers rebuild the
     * layout only in that case.
     */
    private boolean setOrientation() {
        try {
            DeviceFactory.getDeviceLayer(this);

        } catch (IllegalDeviceException e) {
            // The unsupported-hardware code ends as a toast 300 ms later via stopProgress, while
            // finish closes the activity.
            sendHandlerEvent(MSG_STOP_PROGRESS, ERR_UNSUPPORTED_HW);
            this.finish();
            return false;
        }

        // A layer matching none of these types gets a fixed landscape screen, and false tells
        // onConfigurationChanged not to re-inflate.
        if (!(DeviceFactory.getDeviceLayer(this) instanceof A400CG)
                && !(DeviceFactory.getDeviceLayer(this) instanceof A500CG)
                && !(DeviceFactory.getDeviceLayer(this) instanceof A66)
                && !(DeviceFactory.getDeviceLayer(this) instanceof byt)
                && !(DeviceFactory.getDeviceLayer(this) instanceof ZE500CL)
                && !(DeviceFactory.getDeviceLayer(this) instanceof Device)) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return false;
        }

        // Decide Orientation according to Device Type
        this.setRequestedOrientation(DeviceFactory.getDeviceLayer(this).getOrientation());
        return true;
    }

    /**
     * After setContentView the old view references are stale, so init must run again to rebind the
     * button, checkbox and their listeners.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "============= UnLockActivity  onConfigurationChanged =======================");

        if (setOrientation()) {
            this.setContentView(R.layout.main);
            init();
        }
    }

    /**
     * Keys must match the ones onCreate reads back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "============= UnLockActivity  onSaveInstanceState =======================");
        outState.putBoolean("Google_exist", mIsGoogleAccontExist);
        outState.putBoolean("PIN_exist", mIsPinCodeExist);
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        Log.i(TAG, "============= UnLockActivity  onStart =======================");
        super.onStart();
    }

    protected void onResume() {
        Log.i(TAG, "============= UnLockActivity  onResume =======================");
        super.onResume();
    }

    /**
     * Clearing the flag makes a status check still running on its worker return before it would
     * open a verify dialog for this dead activity.
     */
    protected void onDestroy() {
        Log.i(TAG, "============= UnLockActivity  onDestroy =======================");
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mUnlockStatusProcessing = false;
        super.onDestroy();
    }

    /**
     * Binds the views of the current layout; the check button is usable only while the agreement
     * box is ticked, and its icon is dimmed to alpha 60 of 255 otherwise.
     */
    private void init() {

        // Check the button,do check the unlock status
        mChkButton = this.findViewById(R.id.chkbtn);
        mChkButton.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // Save os unlock time to unlock timestamp file
                recodeEndUserUnlockTime();
                // Set before the thread starts so the worker sees true unless onDestroy has
                // cleared it since.
                mUnlockStatusProcessing = true;
                // The status check talks to the network and waits on the server, so it runs off
                // the UI thread and reports back only through mHandler.
                new Thread(new Runnable() {
                    public void run() {
                        checkUnLockStatus();
                    }
                }).start();
            }
        });
        mAgreeCheck = findViewById(R.id.checkbox_agree);
        mAgreeCheck.setText(R.string.agree);
        // Index 0 of getCompoundDrawables is the left drawable; its alpha is changed together with
        // the enabled state.
        mChkBtnDraw = mChkButton.getCompoundDrawables()[0];

        // The listener below fires only on changes, so the button must first be matched to the
        // box's current state.
        if (!mAgreeCheck.isChecked()) {
            mChkButton.setEnabled(false);
            mChkBtnDraw.setAlpha(60);
        } else {
            mChkButton.setEnabled(true);
            mChkBtnDraw.setAlpha(255);
        }
        mAgreeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mChkButton.setEnabled(true);
                    mChkBtnDraw.setAlpha(255);
                } else {
                    mChkButton.setEnabled(false);
                    mChkBtnDraw.setAlpha(60);
                }
            }
        });

        mAlertContent = findViewById(R.id.alertContent);
        // Lets text longer than the view be scrolled inside it.
        mAlertContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * A stored time of -1 means none was recorded and gives an empty string; otherwise, for
     * example, a stored 0 gives "Last Unlock Device Time: " plus the Date text for the epoch and a
     * newline.
     */
    private String showLastUnlockTime() {
        long UnlockTime = mUnlockRegManager.getDoUnlockTime();
        if (UnlockTime == -1) {
            return "";
        } else {
            return "Last Unlock Device Time: " + new Date(UnlockTime).toString() + "\n";
        }
    }

    /**
     * Re-enables the check button that startProgress disabled, so the user can retry after a
     * message.
     */
    private void startShowMessage() {
        mChkButton.setEnabled(true);
    }

    /**
     * Replaces the placeholder with a visible progress dialog and locks both the check button and
     * the Back key until stopProgress runs.
     */
    private void startProgress() {
        mProgressDialog = ProgressDialog.show(UnlockActivity.this, "", getResources().getText(R.string.wait).toString());
        mChkButton.setEnabled(false);
        mKeyBack.setKeyBackStatus(false);
    }

    /**
     * Closes the progress dialog and frees Back at once, but delays the follow-up message by 300
     * ms so the next dialog or toast appears only after the progress dialog is gone; msgNumber is
     * -1 when msgWhat is a dialog id.
     */
    private void stopProgress(int msgWhat, int msgNumber) {
        Message msg = new Message();
        mProgressDialog.dismiss();
        mKeyBack.setKeyBackStatus(true);
        msg.what = msgWhat;
        msg.arg1 = msgNumber;
        mHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Safe to call from a worker thread: the message is handled on the thread that owns mHandler.
     */
    private void sendHandlerEvent(int msgWhat, int msgNumber) {
        Message msg = new Message();
        msg.what = msgWhat;
        msg.arg1 = msgNumber;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on a worker thread. For example, a server status of 0 ends in the "unlocked" toast, 10
     * in the general-error toast, and any other value moves on to checkVerifyType.
     */
    private void checkUnLockStatus() {
        // The progress dialog goes up before the slow calls so the user cannot tap again
        // meanwhile.
        sendHandlerEvent(MSG_START_PROGRESS, -1);

        try {
            DeviceFactory.getDeviceLayer(this);

        } catch (IllegalDeviceException e) {
            sendHandlerEvent(MSG_STOP_PROGRESS, ERR_UNSUPPORTED_HW);
            this.finish();
        }

        // Check phone has internet access or not
        if (!mDMServerUnlock.haveInternet()) {
            sendHandlerEvent(MSG_STOP_PROGRESS, ERR_NO_INTERNET);
            return;
        }

        switch (isDMServerUnlock()) {
            case RSP_UNLOCK:
                sendHandlerEvent(MSG_STOP_PROGRESS, ERR_UNLOCK);
                break;

            case RSP_HTTP_ERROR_UNKNOWN:
                sendHandlerEvent(MSG_STOP_PROGRESS, ERR_DMSERVER_GENERAL_ERROR);
                break;

            // Lock
            default:
                // The activity was destroyed while the server answered, so no dialog is opened.
                if (!mUnlockStatusProcessing) {
                    return;
                }
                // Example: a Google account and no PIN give 3, which becomes
                // MSG_GOOGLE_VERIFY_VIEW (11) and, 300 ms after the progress closes, the Google
                // password dialog.
                switch (checkVerifyType()) {
                    case VERIFY_NO_GOOGLE_NO_PIN:
                        sendHandlerEvent(MSG_STOP_PROGRESS, MSG_SHOW_WARNING_VIEW);
                        break;

                    case VERIFY_NO_GOOGLE_HAVE_PIN:
                        sendHandlerEvent(MSG_STOP_PROGRESS, MSG_PIN_VERIFY_VIEW);
                        break;

                    case VERIFY_HAVE_GOOGLE_HAVE_PIN:
                        sendHandlerEvent(MSG_STOP_PROGRESS, MSG_SELECT_VERIFY_TYPE_VIEW);
                        break;

                    case VERIFY_HAVE_GOOGLE_NO_PIN:
                        sendHandlerEvent(MSG_STOP_PROGRESS, MSG_GOOGLE_VERIFY_VIEW);
                        break;

                    default:
                        break;
                }
        }
    }

    /**
     * Clears both route flags first, so a choice from an earlier round does not leak into this
     * one; only the select dialog and the verify dialogs set them again. The existence flags found
     * here are what doUnlock later checks, and the fourth case is what remains when the three
     * above do not match.
     */
    private int checkVerifyType() {
        // Initial variable
        mUseGoogleAccontVerify = false;
        mUsePinVerify = false;
        mIsGoogleAccontExist = mGoogleVerify.getGoogleAccount() != null;
        mIsPinCodeExist = mPinCodeVerify.isPinCodeExist();

        if (!mIsGoogleAccontExist && !mIsPinCodeExist) {
            Log.i(TAG, "no Google account and pin code");
            return VERIFY_NO_GOOGLE_NO_PIN;
        } else if (!mIsGoogleAccontExist && mIsPinCodeExist) {
            Log.i(TAG, "no Google account and have pin code");
            return VERIFY_NO_GOOGLE_HAVE_PIN;
        } else if (mIsGoogleAccontExist && mIsPinCodeExist) {
            Log.i(TAG, "have Google account and have pin code");
            return VERIFY_HAVE_GOOGLE_HAVE_PIN;
        }

        Log.i(TAG, "have Google account and no pin code");
        return VERIFY_HAVE_GOOGLE_NO_PIN;
    }

    /**
     * Runs on the worker that startToUnlock creates. When neither credential exists, the user came
     * through the warning dialog and verification is skipped. A failed check sends two stop
     * messages in order: first the login-failure toast, then the same verify dialog again.
     */
    private void doUnlock() {
        sendHandlerEvent(MSG_START_PROGRESS, -1);

        if (mIsGoogleAccontExist || mIsPinCodeExist) {
            if (mUseGoogleAccontVerify) {
                if (!googleVerify()) {
                    sendHandlerEvent(MSG_STOP_PROGRESS, ERR_LOGIN_FAIL);
                    // Posted to the UI thread ahead of the stop message, so the cached dialog is
                    // dropped and showDialog builds a fresh one with an empty password field.
                    removeDialogOnUiThread(MSG_GOOGLE_VERIFY_VIEW);
                    sendHandlerEvent(MSG_STOP_PROGRESS, MSG_GOOGLE_VERIFY_VIEW);
                    return;
                }
            }

            if (mUsePinVerify) {
                if (!pinCodeVerify()) {
                    sendHandlerEvent(MSG_STOP_PROGRESS, ERR_LOGIN_FAIL);
                    removeDialogOnUiThread(MSG_PIN_VERIFY_VIEW);
                    sendHandlerEvent(MSG_STOP_PROGRESS, MSG_PIN_VERIFY_VIEW);
                    return;
                }
            }
        }

        // Notify DM Server, then write the unlock flag
        if (!notifyDMServer() || !writeUnlockFlag()) {
            sendHandlerEvent(MSG_STOP_PROGRESS, ERR_NOTIFY_FAIL);
            return;
        }

        // reboot
        sendHandlerEvent(MSG_STOP_PROGRESS, MSG_REBOOT);
    }

    /**
     * removeDialog belongs on the UI thread, so a worker hands it over through mHandler.
     */
    private void removeDialogOnUiThread(final int id) {
        mHandler.post(new Runnable() {
            public void run() {
                removeDialog(id);
            }
        });
    }

    /**
     * Each call starts a new thread; the dialogs that call it close themselves first, so a double
     * tap cannot reach it twice.
     */
    private void startToUnlock() {
        new Thread(new Runnable() {
            public void run() {
                doUnlock();
            }
        }).start();
    }

    private void selectGoogleOrPinVerifyDialog() {
        showDialog(MSG_SELECT_VERIFY_TYPE_VIEW);
    }

    private void googleVerifyDialog() {
        showDialog(MSG_GOOGLE_VERIFY_VIEW);
    }

    private void pinCodeVerifyDialog() {
        showDialog(MSG_PIN_VERIFY_VIEW);
    }

    private void WarningDialog() {
        showDialog(MSG_SHOW_WARNING_VIEW);
    }

    private void notifyFailDialog() {
        showDialog(MSG_SHOW_UNLOCK_FAIL_VIEW);
    }

    /**
     * Activity calls this the first time showDialog sees an id, and again only after removeDialog
     * drops it; that is why every button here removes its dialog. All dialogs are made
     * non-cancelable below, so only their own buttons or items close them.
     */
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(UnlockActivity.this);

        switch (id) {

            // Reached from ERR_NOTIFY_FAIL; OK only closes it and leaves the activity open.
            case MSG_SHOW_UNLOCK_FAIL_VIEW:
                final View unlockFailView = factory.inflate(R.layout.unlock_fail_view, null);
                dialog = new AlertDialog.Builder(UnlockActivity.this)
                        .setView(unlockFailView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(MSG_SHOW_UNLOCK_FAIL_VIEW);
                            }
                        })
                        .create();
                break;

            // Shown when neither a Google account nor a PIN exists: OK unlocks without any
            // verification, and Cancel closes the app.
            case MSG_SHOW_WARNING_VIEW:
                final View warningView = factory.inflate(R.layout.warning_view, null);
                dialog = new AlertDialog.Builder(UnlockActivity.this)
                        .setView(warningView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(MSG_SHOW_WARNING_VIEW);
                                startToUnlock();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(MSG_SHOW_WARNING_VIEW);
                                UnlockActivity.this.finish();
                            }
                        })
                        .create();
                break;

            case MSG_GOOGLE_VERIFY_VIEW:
                final View googleView = factory.inflate(R.layout.google_login_view, null);
                // Shows the account name found by checkVerifyType; only the password is typed in.
                TextView tv = googleView.findViewById(R.id.username);
                tv.setText(mGoogleVerify.getGoogleAccount().toCharArray(),
                        0, mGoogleVerify.getGoogleAccount().toCharArray().length);
                dialog = new AlertDialog.Builder(UnlockActivity.this)
                        .setTitle(R.string.google_verify)
                        .setView(googleView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The route flag and password go into fields before the worker
                                // starts, since doUnlock reads them from there.
                                mUseGoogleAccontVerify = true;
                                mEditText = googleView.findViewById(R.id.GooglePassword);
                                mGooglePassWord = mEditText.getText().toString();
                                removeDialog(MSG_GOOGLE_VERIFY_VIEW);
                                startToUnlock();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                UnlockActivity.this.finish();
                            }
                        })
                        .create();
                break;

            case MSG_SELECT_VERIFY_TYPE_VIEW:
                // The item order must match the which values 0 (Google) and 1 (PIN) handled below.
                CharSequence[] items = {
                        getResources().getText(R.string.google_account).toString(),
                        getResources().getText(R.string.pin_password).toString()
                };

                dialog = new AlertDialog.Builder(UnlockActivity.this)
                        .setTitle(R.string.verify_type)
                        .setSingleChoiceItems(items, -1,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                mUseGoogleAccontVerify = true;
                                                // Sent through MSG_STOP_PROGRESS so the chosen
                                                // dialog opens after the usual 300 ms; the progress
                                                // dialog it dismisses is already closed.
                                                sendHandlerEvent(MSG_STOP_PROGRESS, MSG_GOOGLE_VERIFY_VIEW);
                                                break;

                                            case 1:
                                                mUsePinVerify = true;
                                                sendHandlerEvent(MSG_STOP_PROGRESS, MSG_PIN_VERIFY_VIEW);
                                                break;

                                            default:
                                                break;
                                        }
                                        removeDialog(MSG_SELECT_VERIFY_TYPE_VIEW);
                                    }
                                }).create();
                break;

            case MSG_PIN_VERIFY_VIEW:
                final View pinView = factory.inflate(R.layout.pin_login_view, null);
                dialog = new AlertDialog.Builder(UnlockActivity.this)
                        .setTitle(R.string.pin_verify)
                        .setView(pinView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            // Removing first is fine: pinView is still held by this listener, so
                            // its text can be read after the dialog is gone.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(MSG_PIN_VERIFY_VIEW);
                                mUsePinVerify = true;
                                mEditText = pinView.findViewById(R.id.pinpassword);
                                mPinPassWord = mEditText.getText().toString();
                                startToUnlock();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(MSG_PIN_VERIFY_VIEW);
                                UnlockActivity.this.finish();
                            }
                        })
                        .create();
                break;

            default:
                break;
        }

        // Prohibit touch outside the dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Stores the current time and then writes the text showLastUnlockTime builds from it,
     * replacing any earlier file content; failures are only logged and the status check goes ahead
     * anyway.
     */
    private void recodeEndUserUnlockTime() {
        mUnlockRegManager.setDoUnlockTime(System.currentTimeMillis());
        //Write End User Unlock Time to unlock timestamp file: "Unlock_Time.txt"
        FileOutputStream fos = null;

        try {
            File unlockFile = new File("/sdcard/Unlock_Time.txt");
            fos = new FileOutputStream(unlockFile);
            fos.write(showLastUnlockTime().getBytes());
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Error Log Unlock Time @1");
        } catch (IOException e) {
            Log.w(TAG, "Error Log Unlock Time @2");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w(TAG, "Error Log Unlock Time @3");
                }
            }
        }
    }

    /**
     * Returns RSP_UNLOCK, RSP_HTTP_ERROR_UNKNOWN or any other value, which means locked.
     */
    private int isDMServerUnlock() {
        return mDMServerUnlock.getDMServerUnlockStatus();
    }

    /**
     * Uses the password the Google dialog stored; it must be set before the verify call.
     */
    private boolean googleVerify() {
        mGoogleVerify.setPassWord(mGooglePassWord);
        return mGoogleVerify.doGoogleVerify();
    }

    /**
     * Uses the PIN the PIN dialog stored in mPinPassWord.
     */
    private boolean pinCodeVerify() {
        mPinCodeVerify.setPassWord(mPinPassWord);
        return mPinCodeVerify.doPinCodeVerify();
    }

    /**
     * Its boolean decides whether the unlock flag is written at all.
     */
    private boolean notifyDMServer() {
        return mNotifyDMServer.startUnlockWait();
    }

    /**
     * Reached only through MSG_REBOOT, after the flag was written.
     */
    private void reboot() {
        DeviceFactory.getDeviceLayer().reboot();
    }

    /**
     * Valid only after notifyDMServer succeeded, since the unlock code comes from that exchange.
     */
    private boolean writeUnlockFlag() {
        return DeviceFactory.getDeviceLayer().writeSign(mNotifyDMServer.getUnlockCode());
    }

    /**
     * errorName is a string resource id; the toast sits centred, shifted 200 px down.
     */
    private void toastError(int errorName) {
        Toast toast = Toast.makeText(UnlockActivity.this,
                getResources().getText(errorName).toString(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 200);
        toast.show();
    }

    /**
     * Created with the activity on the UI thread, so it binds to that looper and runs worker
     * messages there in arrival order. MSG_STOP_PROGRESS is the switch point: a dialog id or
     * MSG_REBOOT in arg1 is re-sent as its own message type, and any other value becomes the code
     * of a MSG_SHOW_MESSAGE.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message pMsg) {
            super.handleMessage(pMsg);
            switch (pMsg.what) {
                case MSG_START_PROGRESS:
                    startProgress();
                    break;

                case MSG_STOP_PROGRESS:
                    // Example: arg1 13 gives stopProgress(13, -1) and then the PIN dialog; arg1 5
                    // gives stopProgress(4, 5) and then the network-failure toast.
                    switch (pMsg.arg1) {
                        case MSG_SHOW_WARNING_VIEW:
                        case MSG_GOOGLE_VERIFY_VIEW:
                        case MSG_REBOOT:
                        case MSG_PIN_VERIFY_VIEW:
                        case MSG_SELECT_VERIFY_TYPE_VIEW:
                            stopProgress(pMsg.arg1, -1);
                            break;

                        default:
                            stopProgress(MSG_SHOW_MESSAGE, pMsg.arg1);
                            break;
                    }
                    break;

                case MSG_SHOW_MESSAGE:
                    startShowMessage();
                    switch (pMsg.arg1) {
                        case ERR_UNLOCK:
                            toastError(R.string.unlocked_dmserver);
                            break;

                        case ERR_UNSUPPORTED_HW:
                            toastError(R.string.unsupported_hw);
                            break;

                        case ERR_DMSERVER_GENERAL_ERROR:
                            toastError(R.string.unspecific_error);
                            break;

                        case ERR_NO_INTERNET:
                            toastError(R.string.network_fail);
                            break;

                        case ERR_LOGIN_FAIL:
                            toastError(R.string.login_fail);
                            break;

                        // The code's value 9 is also the unlock-fail dialog's id, so it opens that
                        // dialog instead of a toast.
                        case ERR_NOTIFY_FAIL:
                            notifyFailDialog();
                            break;

                        default:
                            break;
                    }
                    break;

                case MSG_REBOOT:
                    reboot();
                    break;

                case MSG_SHOW_WARNING_VIEW:
                    WarningDialog();
                    break;

                case MSG_GOOGLE_VERIFY_VIEW:
                    googleVerifyDialog();
                    break;

                case MSG_PIN_VERIFY_VIEW:
                    pinCodeVerifyDialog();
                    break;

                case MSG_SELECT_VERIFY_TYPE_VIEW:
                    selectGoogleOrPinVerifyDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * While the progress dialog shows, Back returns false without calling super, so the activity
     * never starts handling the key and stays open; other keys and Back at other times go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mKeyBack.getKeyBackStatus()) {
                Log.i(TAG, "============= key back pressed!!!=======================");
                return super.onKeyDown(keyCode, event);
            }
            Log.i(TAG, "============= key back unuseful!!!=======================");
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private CheckBox mAgreeCheck;
    /**
     * Holds whichever password field was read last; each dialog reassigns it before reading.
     */
    private EditText mEditText;
    private KeyBack mKeyBack;
    private TextView mAlertContent;
    private Drawable mChkBtnDraw;
    private Button mChkButton;
    private GoogleVerify mGoogleVerify;
    private PinCodeVerify mPinCodeVerify;
    private DMServerUnlock mDMServerUnlock;
    private NotifyDMServer mNotifyDMServer;
    private ProgressDialog mProgressDialog;
    private UnlockRegManager mUnlockRegManager;
    /**
     * Written by the dialog listeners on the UI thread and read by the doUnlock worker.
     */
    private String mGooglePassWord ,mPinPassWord;
    /**
     * Set by the dialogs and the select list, cleared again by checkVerifyType at each status
     * check.
     */
    private boolean mUsePinVerify ,mUseGoogleAccontVerify;
    /**
     * The processing flag guards the status worker against a destroyed activity; the two existence
     * flags are saved across recreation.
     */
    private boolean mUnlockStatusProcessing ,mIsGoogleAccontExist = false ,mIsPinCodeExist = false;
}
