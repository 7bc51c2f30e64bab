package com.teltario.commonresx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class VibrateUtils {
    /* Helpers used only to trigger haptic feedback */

    private static final String TAG = VibrateUtils.class.getSimpleName();

    /* Haptic Feedback (touch sense feedback) Utilities */
    protected static final int TOUCH_AUDIO_ATTRIBUTE = 9528;

    /**
     * Value used as the one-shot amplitude to select the wall-hit effect; it must match the id
     * passed in by AsusResxUtils.
     */
    protected static final int HAPTIC_ID_AGAINST_THE_WALL  = 10000;  // against_the_wall

    protected static boolean isSettingVibrationEnabled(Context context) {
        // Treats a missing setting as disabled; only an exact 1 counts as enabled.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }


    /**
     * Perform haptic feedback through a one-shot vibration tagged with the touch audio usage.
     *
     * @param hapticId haptic effect id, passed as the vibration amplitude
     * @param context
     */
    @SuppressLint("MissingPermission")
    protected static void performTouchSenseFeedback(int hapticId, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The custom usage value tags this vibration as touch feedback; it is set only on
                // API 26 and above, where VibrationEffect exists.
                AudioAttributes audioAttribute = new AudioAttributes.Builder()
                        .setUsage(TOUCH_AUDIO_ATTRIBUTE).build();

                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The duration is 0 and hapticId is passed where an amplitude is expected; the
                // platform accepts amplitudes only from 1 to 255 or the default value, so other
                // values throw, and the exception is caught and logged here.
                vibrator.vibrate(VibrationEffect.createOneShot(0, hapticId), audioAttribute);
                Log.d(TAG, "performTouchSenseFeedback(), hapticId = " + hapticId);

            }
        } catch (Exception e){
            Log.d(TAG, "performTouchSenseFeedback() error due to: " + e.getMessage());
        }
    }
}
