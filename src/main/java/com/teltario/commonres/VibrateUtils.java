/*
 * Reads the system haptic-feedback setting and plays a one-shot vibration that carries a custom
 * usage value in its audio attributes. Both helpers are static and share no state. The tab helper
 * checks the setting first and only then calls performTouchSenseFeedback.
 */
package com.teltario.commonres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class VibrateUtils {

    private static final String TAG = VibrateUtils.class.getSimpleName();

    // IDs for ROG touch sense feedback
    protected static final int HAPTIC_ID_AGAINST_THE_WALL = 10000;

    // Type for ROG touch sense
    protected static final int TOUCH_AUDIO_ATTRIBUTE = 9528;


    // ROG touch sense api
    protected static boolean isSettingVibrationEnabled(Context context) {
        // The setting is read with a default of 0, so a missing value counts as disabled, and only
        // the exact value 1 returns true.
        return (Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1);
    }

    @SuppressLint("MissingPermission")
    protected static void performTouchSenseFeedback(int hapticId, Context context) {
        // Exceptions from building the attributes, looking up the vibrator or vibrating are caught
        // and logged, not passed to the caller.
        try {
            // VibrationEffect exists only from API 26, so on older versions the call does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(VibrateUtils.TOUCH_AUDIO_ATTRIBUTE).build();
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The haptic ID is passed as the amplitude argument of a zero-length one-shot
                // effect, and the custom usage rides along in the attributes.
                vibrator.vibrate(VibrationEffect.createOneShot(0, hapticId), aa);
                Log.d(TAG, "performTouchSenseFeedback(), hapticId = " + hapticId);
            }
        } catch (Exception e) {
            Log.d(TAG, "performTouchSenseFeedback() error due to: " + e.getMessage());
        }
    }

}
