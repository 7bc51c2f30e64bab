/*
 * Builds an action-bar title whose text alpha follows list scrolling, and decides whether the
 * big-title layout applies. The ViewGroup overload reads its first child's top and hands it to the
 * int overload. That overload picks an alpha from the scroll direction or from that offset, and
 * tintTitle wraps the text in a colored span. When no color is passed in, the color comes from the
 * activity theme's action-bar item color attribute. isSupportBigTitle stands apart and checks
 * device, orientation and multi-window state.
 */
package com.teltario.commonresx;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class AsusResxBigTitleUtils {

    /**
     * Get fading effect title
     */
    public static CharSequence getFadingEffectTitle(ViewGroup listView, int diffScroll,
                                                    AppCompatActivity activity, CharSequence mTitle) {
        // Passing 0 as the color makes tintTitle look the color up in the activity theme.
        return getFadingEffectTitle(listView, diffScroll, activity, mTitle, 0);
    }

    public static CharSequence getFadingEffectTitle(ViewGroup listView, int diffScroll,
                                                    AppCompatActivity activity, CharSequence mTitle,
                                                    int titleColorRes) {
        CharSequence res;
        // An empty list has no first child, so the title comes back unchanged and untinted.
        if (listView.getChildAt(0) != null) {
            res = getFadingEffectTitle(listView.getChildAt(0).getTop(),
                    diffScroll, activity, mTitle, titleColorRes);
        } else {
            res = mTitle;
        }
        return res;
    }

    public static CharSequence getFadingEffectTitle(int top, int diffScroll,
                                                    AppCompatActivity activity, CharSequence mTitle,
                                                    int titleColorRes) {
        CharSequence res;
        // The header height dimension is truncated to whole pixels. Fading starts at half of it,
        // and at its full value the title becomes fully opaque.
        int triggerHeight = (int )activity.getResources().getDimension(
                R.dimen.asusresx_cn_big_title_header_height);

        // Any scroll movement overrides the position: a negative diff gives alpha 0 and a positive
        // diff gives alpha 255. Only a zero diff falls through to the top offset.
        if (diffScroll < 0) {
            res = tintTitle(activity, mTitle, 0, titleColorRes);
        } else if (diffScroll > 0) {
            res = tintTitle(activity, mTitle, 255, titleColorRes);
        } else {
            if (top < - triggerHeight) {
                res = tintTitle(activity, mTitle, 255, titleColorRes);
            } else if (top < - triggerHeight / 2) {
                // Alpha grows in steps of 255 / (triggerHeight / 2) using integer division. With
                // triggerHeight 200 the step is 2, so top -150 gives (150 - 100) * 2 = 100 and top
                // -199 gives 198.
                res = tintTitle(activity, mTitle,
                        ((- top - triggerHeight / 2) * (255 / (triggerHeight / 2))), titleColorRes);
            } else {
                res = tintTitle(activity, mTitle, 0, titleColorRes);
            }
        }
        return res;
    }

    /**
     * Tint title color
     */
    private static CharSequence tintTitle(AppCompatActivity activity, CharSequence title, int alpha,
                                          int titleColorRes) {
        CharSequence res = title;

        if (title != null) {
            String titleStr = title.toString();
            if (!TextUtils.isEmpty(titleStr)) {
                // A nonzero titleColorRes is used directly as an ARGB color whose alpha is
                // replaced. A value of 0 means the color is read from the activity's theme
                // instead.
                int titleColor = titleColorRes;

                if (titleColor == 0) {
                    try {
                        ActivityInfo activityInfo = activity.getPackageManager()
                                .getActivityInfo(activity.getComponentName(), 0);
                        titleColor = AsusResxTheme.getAttributeColorRes(
                                activity, activityInfo.theme, R.attr.asusresxActionBarItemColor);
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the activity cannot be found, titleColor stays 0 and the title is
                        // left untinted.
                        e.printStackTrace();
                    }
                }

                if (titleColor != 0) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color
                            .argb(alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
                    SpannableStringBuilder ssb = new SpannableStringBuilder(titleStr);
                    // The span covers every character, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from
                    // growing when text is inserted at either end.
                    ssb.setSpan(colorSpan, 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    res = ssb;
                }
            }
        }
        return res;
    }

    /**
     * Only support 1. zen eight china version; 2. zen seven china version; 3. non-landscape;
     * 4. not in multi-window mode (N and later).
     */
    public static boolean isSupportBigTitle(AppCompatActivity activity) {

        boolean isZenEight = AsusResxUtils.isZenUIEight(activity);
        boolean isZenSeven = AsusResxUtils.isZenUISeven(activity);

        if ((isZenEight || isZenSeven) && AsusResxUtils.isCNDevice(activity) && !isLandScape(activity)){
            // isInMultiWindowMode exists only from API 24, so older versions skip that check and
            // count as supported.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                    !activity.isInMultiWindowMode();
        } else{
            return false;
        }
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts here, so portrait, square and undefined orientations are
     * all treated as not landscape.
     */
    private static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }
}
