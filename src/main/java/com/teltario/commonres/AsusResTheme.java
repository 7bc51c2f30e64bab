/*
 * Static helpers that read theme values. isLightTheme treats every UI mode other than night-yes as
 * light; the three getters read one attribute from the given style through the context's theme and
 * return transparent or null when the attribute id is 0.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class AsusResTheme {

    @TargetApi(Build.VERSION_CODES.P)
    public static boolean isLightTheme(Context context) {
        // An undefined night mode also counts as light, since only night-yes returns false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAttributeColorRes(Context context, int themeId, int attrid) {
        int color = Color.TRANSPARENT;
        // An attribute id of 0 skips the lookup; a missing color also yields transparent.
        if (attrid != 0) {
            final TypedArray arrTypedArray = context.getTheme().obtainStyledAttributes(themeId,
                    new int[] { attrid });
            color = arrTypedArray.getColor(0, Color.TRANSPARENT);
            // The typed array is recycled only after the value is read from it.
            arrTypedArray.recycle();
        }
        return color;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getAttributeDrawableRes(Context context, int themeId, int attrid) {
        Drawable result = null;
        if (attrid != 0) {
            final TypedArray arrTypedArray = context.getTheme().obtainStyledAttributes(themeId,
                    new int[] { attrid });
            // Null is returned when the style has no drawable for this attribute.
            result = arrTypedArray.getDrawable(0);
            arrTypedArray.recycle();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ColorStateList getAttributeColorStateListRes(Context context, int themeId, int attrid) {
        ColorStateList colorStateList = null;
        if (attrid != 0) {
            final TypedArray arrTypedArray = context.getTheme().obtainStyledAttributes(themeId,
                    new int[] { attrid });
            colorStateList = arrTypedArray.getColorStateList(0);
            arrTypedArray.recycle();
        }
        return colorStateList;
    }
}
