/*
 * Builds tab indicator views for a TabHost and keeps a horizontally scrolling tab strip in step
 * with the selected tab. getTabIndicatorView colors each indicator's title, selection bar and,
 * from Lollipop on, its ripple background from one color. updateTabIndicatorWidth then sizes those
 * indicators inside a HorizontalScrollView and turns quick, short touches on the strip into tab
 * clicks; it casts every tab to RelativeLayout and looks up its title, so the tabs must already be
 * added from these indicators. onTabChanged, given the previous index, centers the new tab and
 * slides its bar in. An instance is needed only for reselect notifications.
 */
package com.teltario.commonres;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Arrays;

public class AsusResTabUtils {
    private static final String TAG = "AsusResTabUtils";

    /**
     * Duration in milliseconds of the selection bar's slide-in animation.
     */
    private static final int ANIMATION_TIME = 200;
    /**
     * Fraction of the parent's width at which the bar starts its slide, on the left or right side.
     */
    private static final float ANIMATION_AREA_PERCENTAGE = 0.4f;

    /**
     * A callback interface that you can implement to be notified of tab reselection events.
     */
    public interface OnTabReselectListener {
        void onTabReselected(int index);
    }

    /**
     * Host whose tabs get the reselect click listeners and whose current tab is compared before
     * and after each click.
     */
    private TabHost mTabHost;
    private OnTabReselectListener mOnTabReselectedListener;

    public AsusResTabUtils(TabHost tabHost) {
        mTabHost = tabHost;
    }

    /**
     * Sets the listener notified when the user taps the tab that is already selected. A click listener
     * that selects the tab is attached to every tab; a null listener only disables the notification.
     */
    public void setOnTabReselectedListener(OnTabReselectListener listener) {
        // The field is read at click time, so a later call swaps the listener; each call also
        // replaces the click listeners of the tabs present now, while tabs added afterwards get
        // none.
        mOnTabReselectedListener = listener;

        try {
            final TabWidget tabWidget = mTabHost.getTabWidget();

            // Attach a click listener to every tab
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                final View tabView = tabWidget.getChildAt(i);
                // The position is stored as the tag so the click listener can select its own tab
                // without capturing the loop variable.
                tabView.setTag(Integer.valueOf(i));
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the index before selecting is what detects a reselect: if
                        // setCurrentTab leaves it unchanged, the tapped tab was already current.
                        final int oldTabIndex = mTabHost.getCurrentTab();
                        mTabHost.setCurrentTab((Integer) v.getTag());
                        if (null != mOnTabReselectedListener) {
                            final int tabIndex = mTabHost.getCurrentTab();
                            if (oldTabIndex == tabIndex) {
                                Log.d(TAG, "Tab reselected, index=" + tabIndex);
                                mOnTabReselectedListener.onTabReselected(tabIndex);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the theme's colorAccent as the indicator color, falling back to a fixed color before
     * Lollipop or when resolving throws.
     */
    public static View getTabIndicatorView(Context context, String label) {
        int colorAccentValue = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TypedValue colorAccent = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorAccent, colorAccent, true);
                colorAccentValue = colorAccent.data;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Use #0dafed as default color value
                colorAccentValue = Color.parseColor("#0dafed");
            }
        } else {
            // Use #0dafed as default color value
            colorAccentValue = Color.parseColor("#0dafed");
        }

        return getTabIndicatorView(context, label, colorAccentValue);
    }

    /**
     * Inflates the indicator layout and styles it with the given color; any failure is printed and
     * the partly styled view is still returned.
     */
    public static View getTabIndicatorView(Context context, String label, int color) {
        // Selected comes first because a state list uses its first matching entry and the empty
        // set matches every state, so it must be last.
        int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };

        View tabIndicatorView = LayoutInflater.from(context).inflate(R.layout.asusres_tab_indicator, null);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Ripple highlight uses the color at 25% alpha
                int[] colors = new int[1];
                // Keeps the RGB bits and forces alpha to 0x40; for example 0xFF112233 becomes
                // 0x40112233.
                colors[0] = (0xFFFFFF & color) | 0x40000000;

                RelativeLayout relativeLayout = tabIndicatorView.findViewById(R.id.asusres_tab_indicator_layout);
                // Only the empty state set is passed, so the ripple uses this one color in every
                // state.
                ColorStateList colorStateList = new ColorStateList(Arrays.copyOfRange(states, 1, 2), colors);

                ColorDrawable background = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    background = new ColorDrawable(context.getColor(android.R.color.white));
                } else {
                    background = new ColorDrawable(context.getResources().getColor(android.R.color.white));
                }

                relativeLayout.setBackground(new RippleDrawable(colorStateList, null, background));
            }

            int textColorPrimaryValue = Color.WHITE;
            TypedValue textColorPrimary = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColorPrimary, true);
            // The resolved attribute's data is passed as the style to read textColorPrimary from;
            // if no color is found, white is used.
            final TypedArray arrTypedArray = context.obtainStyledAttributes(textColorPrimary.data, new int[] {
                android.R.attr.textColorPrimary
            });
            textColorPrimaryValue = arrTypedArray.getColor(0, Color.WHITE);
            arrTypedArray.recycle();
            // Paired with the states above: selected titles take the indicator color, all others
            // the theme's primary text color.
            int[] colors = new int[] { color, textColorPrimaryValue };

            TextView tabTitle = tabIndicatorView.findViewById(R.id.asusres_tab_indicator_title);
            tabTitle.setTextColor(new ColorStateList(states, colors));
            tabTitle.setText(label);

            View tabBar = tabIndicatorView.findViewById(R.id.asusres_tab_indicator_bar);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(states[0], new ColorDrawable(color));
            // Unselected tabs get no bar drawable, so only the selected tab shows the colored bar.
            stateDrawable.addState(states[1], null);
            tabBar.setBackground(stateDrawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return tabIndicatorView;
    }

    /**
     * Builds the same indicator, then sets the underline color from one of two color resources
     * chosen by isRogTheme, and, when AsusResUtils.shouldApplyRogTheme returns true, swaps the
     * unselected title color for textColorSecondary.
     */
    public static View getTabIndicatorView(Context context, String label, int color, boolean isRogTheme) {
        View tabIndicatorView = getTabIndicatorView(context, label, color);

        // Set under line color
        View tabUnderLine = tabIndicatorView.findViewById(R.id.asusres_tab_underline);
        // Below M the underline keeps the color from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isRogTheme) {
                tabUnderLine.setBackgroundColor(context.getColor(R.color.asusres_tab_underline_color_light));
            } else {
                tabUnderLine.setBackgroundColor(context.getColor(R.color.asusres_tab_underline_color_dark));
            }
        }

        if (AsusResUtils.shouldApplyRogTheme(context, isRogTheme)) {
            int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };

            int textColorSecondaryValue = Color.WHITE;
            TypedValue textColorSecondary = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, textColorSecondary, true);
            final TypedArray arrTypedArray = context.obtainStyledAttributes(textColorSecondary.data,
                    new int[] {
                        android.R.attr.textColorSecondary
                    });
            textColorSecondaryValue = arrTypedArray.getColor(0, Color.WHITE);
            arrTypedArray.recycle();
            // Selected titles still use the given color; only the unselected color changes.
            int[] colors = new int[] { color, textColorSecondaryValue };

            TextView tabTitle = tabIndicatorView.findViewById(R.id.asusres_tab_indicator_title);
            tabTitle.setTextColor(new ColorStateList(states, colors));
        }

        return tabIndicatorView;
    }

    /**
     * Configures the scroll view and tab widget, then, when the tabs are wider than the screen,
     * gives each tab its own width instead of equal widths.
     */
    public static void updateTabIndicatorWidth(final Activity activity, final HorizontalScrollView tabScrollView, final TabHost tabHost) {
        try {
            final TabWidget tabWidget = tabHost.getTabWidget();

            // Set tab scroll view properties
            tabScrollView.setHorizontalScrollBarEnabled(false);
            tabScrollView.setFillViewport(true);
            tabScrollView.setHorizontalFadingEdgeEnabled(true);
            tabScrollView.setFadingEdgeLength(activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_fading_edge_length));

            // Set tab widget properties
            tabWidget.setMeasureWithLargestChildEnabled(true);
            tabWidget.setClipChildren(false);
            tabWidget.setDividerDrawable(null);

            // When tabs scroll view can scroll, update tabs to different width based on each tab's string width
            if (canScroll(activity, tabScrollView)) {
                Log.d(TAG, "[updateTabIndicatorWidth] Update tabs to different width based on each tab's string width");
                tabWidget.setMeasureWithLargestChildEnabled(false);
                final int minTabWidth = activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_indicator_min_width);
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    final RelativeLayout rlayout = (RelativeLayout) tabWidget.getChildAt(i);
                    final TextView tvTitle = rlayout.findViewById(R.id.asusres_tab_indicator_title);
                    final LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
                    // A tab never gets narrower than the minimum; for example a 60 px title with a
                    // 96 px minimum yields a 96 px tab.
                    lparams.width = Math.max(tvTitle.getMeasuredWidth(), minTabWidth);
                    rlayout.setLayoutParams(lparams);
                }

                // When scroll area is too small, shrink every tab and remove tab title padding so the tabs fit without scrolling
                final int scrollLength = getScrollLength(activity, tabScrollView);
                final int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.asusres_tab_indicator_horizontal_padding);
                // With 16 px padding and 4 tabs the limit is 16 * 4 / 4 = 16 px, so an overflow of
                // 1 to 15 px triggers shrinking while zero overflow does not.
                if (scrollLength > 0 && scrollLength < (paddingHorizontal * tabWidget.getChildCount() / 4)) {
                    Log.d(TAG, "[updateTabIndicatorWidth] Scroll area is too small, disable scroll");
                    for (int i = 0; i < tabWidget.getChildCount(); i++) {
                        final RelativeLayout rlayout = (RelativeLayout) tabWidget.getChildAt(i);
                        final TextView tvTitle = rlayout.findViewById(R.id.asusres_tab_indicator_title);
                        final LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
                        // Take an equal share of the scroll length plus 1 pixel off each tab
                        lparams.width = Math.max(tvTitle.getMeasuredWidth() - (scrollLength / tabWidget.getChildCount()) - 1, minTabWidth);
                        rlayout.setLayoutParams(lparams);
                        // Remove tab title padding
                        tvTitle.setPaddingRelative(0, 0, 0, 0);
                    }
                }
            }

            // Select the touched tab when a touch ends quickly after very little movement
            tabScrollView.setOnTouchListener(new View.OnTouchListener() {
                // Per-listener gesture state: isFirst marks that the next event starts a gesture,
                // and the first event's X and time are kept until UP or CANCEL resets it.
                boolean isFirst = true;
                float firstX;
                long firstTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isFirst) {
                        firstX = event.getX();
                        firstTime = event.getEventTime();
                    }
                    isFirst = false;

                    final int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP) {
                        float moveX = event.getX() - firstX;
                        long timeDiff = event.getEventTime() - firstTime;
                        // A tap counts only if it ends within the tap timeout and moved under
                        // 10 px; anything longer is left as a scroll.
                        if ((timeDiff < ViewConfiguration.getTapTimeout()) && (Math.abs(moveX) < 10.0)) {
                            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                                View tabChildView = tabWidget.getChildAt(i);
                                // The tap's start X, moved by the strip's scroll, is matched
                                // against each tab's left and right edges; the tabs whose bounds
                                // contain it receive a click.
                                float tapX = firstX + v.getScrollX();
                                if ((tapX >= tabChildView.getLeft()) && (tapX <= tabChildView.getRight())) {
                                    Log.d(TAG, "Selecting the tab " + i + " due to small scroll");
                                    tabChildView.performClick();
                                }
                            }
                        }
                        isFirst = true;
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        isFirst = true;
                    }
                    // Returning false lets the scroll view keep handling the touch, so scrolling
                    // still works alongside the tap detection.
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the four-argument form with the bar animation turned on.
     */
    public static void onTabChanged(TabHost tabHost, HorizontalScrollView tabScrollView, int oldTabIndex) {
        onTabChanged(tabHost, tabScrollView, oldTabIndex, true); // with animation
    }

    public static void onTabChanged(TabHost tabHost, HorizontalScrollView tabScrollView, int oldTabIndex, boolean animate) {
        try {
            final View tabView = tabHost.getCurrentTabView();

            // Scroll to the center of selected tab
            if (null != tabView) {
                // Example: a tab at left 500 px and 100 px wide in a 400 px view gives 500 - (400
                // - 100) / 2 = 350, which centers the tab.
                final int scrollX = tabView.getLeft()
                        - (tabScrollView.getWidth() - tabView.getWidth()) / 2;
                tabScrollView.smoothScrollTo(scrollX, 0); // use default smooth scroll duration
            }

            if (animate) {
                final int tabIndex = tabHost.getCurrentTab();
                // Only RelativeLayout indicators get the slide; when the index is unchanged
                // neither branch runs and no animation is set.
                if (tabView instanceof RelativeLayout) {
                    final View tabBar = tabView.findViewById(R.id.asusres_tab_indicator_bar);
                    if (tabIndex < oldTabIndex) {
                        tabBar.setAnimation(inFromRightAnimation());
                    } else if (tabIndex > oldTabIndex) {
                        tabBar.setAnimation(inFromLeftAnimation());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests touch feedback on tab change only when AsusResUtils.isRogDevice is true,
     * AsusResUtils.isJedi is false and VibrateUtils reports vibration enabled in settings.
     */
    public static void setVibrationEffect(Context cxt) {
        if (AsusResUtils.isRogDevice(cxt) && !AsusResUtils.isJedi(cxt)) {
            if (VibrateUtils.isSettingVibrationEnabled(cxt)) {
                Log.d(TAG, "setVibrationEffect(), vibrate when tab changed");
                VibrateUtils.performTouchSenseFeedback(10000, cxt);
            }
        }
    }

    /**
     * The bar starts 40% of the parent's width to the right and decelerates to its own position.
     */
    private static Animation inFromRightAnimation() {
        return setProperties(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, ANIMATION_AREA_PERCENTAGE, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f));
    }

    private static Animation inFromLeftAnimation() {
        return setProperties(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -ANIMATION_AREA_PERCENTAGE, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f));
    }

    private static Animation setProperties(Animation inAnimation) {
        inAnimation.setDuration(ANIMATION_TIME);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    /**
     * A plain pixel count used as a measure spec carries the UNSPECIFIED mode, so the scroll view
     * measures to its content width, which is then compared with the screen width.
     */
    private static boolean canScroll(final Activity activity, HorizontalScrollView tabScrollView) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        tabScrollView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final int screenWidth = displayMetrics.widthPixels;
        final int scrollViewWidth = tabScrollView.getMeasuredWidth();
        return (scrollViewWidth > screenWidth);
    }

    /**
     * Returns how far the content overflows the screen, for example 1200 - 1080 = 120 px, and 0
     * when it fits.
     */
    private static int getScrollLength(final Activity activity, HorizontalScrollView tabScrollView) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        tabScrollView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final int screenWidth = displayMetrics.widthPixels;
        final int scrollViewWidth = tabScrollView.getMeasuredWidth();
        return Math.max(scrollViewWidth - screenWidth, 0);
    }
}
