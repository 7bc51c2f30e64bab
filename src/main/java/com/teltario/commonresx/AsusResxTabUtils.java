/*
 * Builds and drives scrollable tab strips for a TabHost. Static factories inflate indicator views
 * whose title color, ripple and bar change with the selected state. updateTabIndicatorWidth sizes
 * those views and turns short touches on the scroll view into tab clicks, and onTabChanged centers
 * the current tab and slides its bar in. The sizing and animation code find the title and bar by
 * the ids that the factories' layout provides, so tabs built another way are only partly handled.
 * An instance holds just the TabHost and the reselect listener that its click handlers notify.
 */
package com.teltario.commonresx;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * This class is used to setup tab. It handles tab selection animation, scrolling and scrollable tab width.
 *
 * 1. For layouts that contains TabHost with HorizontalScrollView, call
 *    AsusResxTabUtils.updateTabIndicatorWidth() to set tab width and call
 *    AsusResxTabUtils.onTabChanged() to handle tab selection.
 *
 * 2. For the layout that does not contain TabHost & HorizontalScrollView,
 *    AsusResxTabUtils should only be used to set tab indicator and handle tab selection animation.
 */

public class AsusResxTabUtils {

    private static final String TAG = AsusResxTabUtils.class.getSimpleName();

    private static final int ANIMATION_TIME = 200; //ms
    /**
     * This is the fraction of the parent's width at which the bar starts away from its resting
     * place. A 1000 px wide parent gives a 400 px slide.
     */
    private static final float ANIMATION_AREA_PERCENTAGE = 0.4f;

    /**
     * Receives the index of a tab that was clicked while it was already current. Only the handlers
     * installed by setOnTabReselectedListener call it.
     */
    public interface OnTabReselectListener {
        void onTabReselected(int tabIndex);
    }

    private TabHost mTabHost;
    private OnTabReselectListener mOnTabReselectedListener;

    public AsusResxTabUtils(TabHost tabhost) {
        mTabHost = tabhost;
    }

    /**
     * Only children present at call time get an index tag and a click handler, so this runs after
     * all tabs are added. Each handler replaces any click listener already on its tab. A null
     * listener still lets clicks switch tabs, but nothing is reported.
     */
    public void setOnTabReselectedListener(OnTabReselectListener listener) {
        mOnTabReselectedListener = listener;

        try {
            TabWidget tabWidget = mTabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View tabView = tabWidget.getChildAt(i);
                // The tag holds the child index as a boxed Integer, and the click handler unboxes
                // it to pick the tab. Overwriting the tag with a non-Integer makes that cast fail.
                tabView.setTag(i);

                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remember the tab selected before this click
                        int previousTabId = mTabHost.getCurrentTab();

                        mTabHost.setCurrentTab((int) v.getTag());

                        if (mOnTabReselectedListener != null) {
                            // read the selection again after setCurrentTab
                            int currentTabId = mTabHost.getCurrentTab();

                            // Equal indices before and after setCurrentTab mean the clicked tab
                            // was already current. A click that switches tabs reports nothing.
                            if  (previousTabId == currentTabId) {
                                Log.d(TAG, "Tab reselected, index=" + currentTabId);
                                mOnTabReselectedListener.onTabReselected(currentTabId);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Failures are printed and ignored: tabs reached before the failure keep their
            // handlers, and later ones get none.
            e.printStackTrace();
        }
    }

    public static View getTabIndicatorView(Context context, String title) {
        int accentColor = Color.parseColor("#0dafed"); // fallback to asus blue color if something wrong

        // colorAccent is read from the theme only on API 21 and later, so older versions keep the
        // fallback color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                accentColor = typedValue.data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return getTabIndicatorView(context, title, accentColor);
    }

    /**
     * Create a tab indicator view containing ripple drawable and selection text color
     *
     * @param context
     * @param title title of the tab
     * @param accentColor this will be applied to ripple effect and tab indicator bar
     */
    public static View getTabIndicatorView(Context context, String title, int accentColor) {
        final int selected_idx = 0;
        final int non_selected_idx = 1;
        // Index 0 is the selected state set and index 1 the empty set. ColorStateList and
        // StateListDrawable use the first entry that matches, so the empty set must stay last as
        // the catch-all for unselected tabs.
        final int[][] states = new int[][] {
            { android.R.attr.state_selected },
            { }
        };

        // No parent is given, so the root's layout_ attributes from the XML are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.asusresx_tab_indicator, null);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // set ripple color
                final int rippleAlphaBase     = 0x40000000;            // 25% alpha
                final int rippleColorRgbBase  = 0x00FFFFFF;            // For filtering out alpha value from accentColor

                // The accent's RGB is kept and the alpha is forced. For example, accent 0xFF2196F3
                // gives a ripple color of 0x402196F3.
                int[] ripple_colors = { rippleAlphaBase | (rippleColorRgbBase & accentColor) };

                RelativeLayout tabIndicatorLayout = view.findViewById(R.id.asusresx_tab_indicator_layout);

                // Only the empty state set is passed in, so the ripple has the same color in every
                // state.
                ColorStateList ripple_color_list = new ColorStateList(
                        Arrays.copyOfRange(states, non_selected_idx, non_selected_idx + 1), ripple_colors);
                // The mask is only used to bound the ripple to the layout. Because the content
                // layer is null, the background is otherwise transparent.
                ColorDrawable mask = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mask = new ColorDrawable(context.getColor(android.R.color.white));
                } else {
                    // Context.getColor is missing before API 23, so the deprecated
                    // Resources.getColor is used instead.
                    mask = new ColorDrawable(context.getResources().getColor(android.R.color.white));
                }

                tabIndicatorLayout.setBackground(new RippleDrawable(ripple_color_list, null, mask));
            }

            // get default system text color
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{
                    android.R.attr.textColorPrimary });
            // If no color is found, the default -1 is used, which as an ARGB int is opaque white.
            // After recycle the array is handed back for reuse, so arr must not be read again.
            int primaryColor = arr.getColor(0, -1);
            arr.recycle();

            // set title color
            int text_colors[] = new int[] { accentColor, primaryColor };

            // The title colors follow the states order: selected tabs show the accent color and
            // all others the theme's primary text color.
            TextView titleView = view.findViewById(R.id.asusresx_tab_indicator_title);
            titleView.setTextColor(new ColorStateList(states, text_colors));
            titleView.setText(title);

            // set indicator bar color
            View weightView = view.findViewById(R.id.asusresx_tab_indicator_bar);
            StateListDrawable drawable = new StateListDrawable();

            drawable.addState(states[selected_idx], new ColorDrawable(accentColor));
            // A null drawable for the catch-all state leaves the bar empty while its tab is not
            // selected.
            drawable.addState(states[non_selected_idx], null);

            weightView.setBackground(drawable);
        } catch (Exception e) {
            // The inflate call sits outside the try, so callers still get the view when styling
            // fails, only partly styled.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds the standard indicator, then colors the underline by light. When the theme check
     * passes, it also swaps the unselected title color for the secondary text color.
     */
    public static View getTabIndicatorView(Context context, String title, int ripple_accentColor, boolean light) {

        View view = getTabIndicatorView(context, title, ripple_accentColor);
        View underlineView = view.findViewById(R.id.asusresx_tab_underline);

        // Below API 23 the underline keeps whatever color the layout gives it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(light){
                underlineView.setBackgroundColor(context.getColor(R.color.asusresx_tab_underline_color_light));
            }
            else{
                underlineView.setBackgroundColor(context.getColor(R.color.asusresx_tab_underline_color_dark));
            }
        }

        // The title ColorStateList is rebuilt with the same order, selected first, so only the
        // unselected color changes. Unlike the three-argument overload, this block has no try, so
        // an exception here reaches the caller.
        if (AsusResxUtils.shouldApplyRogTheme(context, light)) {
            final int[][] states = new int[][] {
                    { android.R.attr.state_selected },
                    { }
            };
            // get default system text color
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
            TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{
                    android.R.attr.textColorSecondary });
            int secondaryColor = arr.getColor(0, -1);
            arr.recycle();

            int[] text_colors = new int[]{ripple_accentColor, secondaryColor };

            TextView titleView = view.findViewById(R.id.asusresx_tab_indicator_title);
            titleView.setTextColor(new ColorStateList(states, text_colors));
        }

        return view;
    }

    /**
     * Update each tab's width
     * If the tabs do not fit the screen, each tab gets the width of its own title; if the remaining
     * scroll area is too small, the tabs are narrowed so that scrolling is no longer needed.
     */
    public static void updateTabIndicatorWidth(AppCompatActivity activity, HorizontalScrollView scrollView, TabHost tabHost) {
        try {
            final TabWidget tabWidget = tabHost.getTabWidget();

            // Set Tab View
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.setHorizontalFadingEdgeEnabled(true);
            scrollView.setFadingEdgeLength(activity.getResources().getDimensionPixelSize(R.dimen.asusresx_tab_fading_edge_length));

            // Measure-with-largest-child gives every tab the widest tab's width. This is the
            // layout kept when the strip fits the display.
            tabWidget.setMeasureWithLargestChildEnabled(true);
            tabWidget.setClipChildren(false);
            tabWidget.setDividerDrawable(null);

            // canScroll measures the whole strip, and that pass fills in the title measured widths
            // that the loops below read.
            if (canScroll(activity, scrollView)) {
                Log.d(TAG, "[updateTabIndicatorWidth] Update tabs to different width based on each tab's string width");
                // Turned off so that each tab keeps the width set in the loop instead of taking
                // the widest tab's width.
                tabWidget.setMeasureWithLargestChildEnabled(false);

				int minWidth = activity.getResources().getDimensionPixelSize(R.dimen.asusresx_tab_indicator_min_width);

				for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    // Each tab must be a RelativeLayout with LinearLayout params. Any other type
                    // throws ClassCastException, the outer catch absorbs it, and the rest of the
                    // setup, including the touch listener, is skipped.
                    RelativeLayout tabView = (RelativeLayout)tabWidget.getChildAt(i);
                    TextView tv = tabView.findViewById(R.id.asusresx_tab_indicator_title);
                    // update width
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                    // Each tab is as wide as its measured title, but never narrower than the
                    // min-width dimension.
                    params.width = Math.max(tv.getMeasuredWidth(), minWidth);
                    tabView.setLayoutParams(params);
                }

                // update padding if scroll area is too small
                int devided_area = getScrollLength(activity, scrollView);
                int horizontal_padding = activity.getResources().getDimensionPixelSize(R.dimen.asusresx_tab_indicator_horizontal_padding);

                // For example, 48 px padding and 5 tabs give a threshold of 48 * 5 / 4 = 60 px. An
                // overflow of 30 px triggers narrowing, while 0 or 60 px does not.
                if (devided_area > 0 && devided_area < horizontal_padding * tabWidget.getChildCount() / 4) {
                    Log.d(TAG, "[updateTabIndicatorWidth] Scroll area is too small, disable scroll");
                    for (int i = 0; i < tabWidget.getChildCount(); i++) {
                        RelativeLayout tabView = (RelativeLayout) tabWidget.getChildAt(i);
                        TextView tv = tabView.findViewById(R.id.asusresx_tab_indicator_title);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab gives up an equal integer share of the overflow plus one pixel,
                        // still clamped to the minimum width. With a 120 px title, a 30 px
                        // overflow and 5 tabs, the width becomes 120 - 6 - 1 = 113.
                        params.width = Math.max(tv.getMeasuredWidth() - devided_area / tabWidget.getChildCount() - 1, minWidth);
                        tabView.setLayoutParams(params);

                        // clear the title padding
                        tv.setPaddingRelative(0, 0, 0, 0);
                    }
                }
            }

            // handle onClick when small scroll occurs
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                // Touch state for one gesture. It is reset on ACTION_UP or ACTION_CANCEL, so the
                // first event after that sets the start point.
                float firstX;
                long firstTime;
                boolean isFirst = true;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first event of a gesture records the start x and time that ACTION_UP
                    // compares against.
                    if (isFirst) {
                        firstX = event.getX();
                        firstTime = event.getEventTime();
                    }
                    isFirst = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        float secondX = event.getX();
                        long secondTime = event.getEventTime();
                        float distance = secondX - firstX;
                        long duration = secondTime - firstTime;
                        // enable tab click event when the touch is shorter than the tap timeout and moved less than 10
                        if (duration < ViewConfiguration.getTapTimeout() && Math.abs(distance) < 10) {
                            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                                View tabView = tabWidget.getChildAt(i);
                                // Adding the scroll offset converts the touch x into the scrolled
                                // content's coordinates, where it is compared with each tab's left
                                // and right edges. A touch exactly on a shared border falls inside
                                // both ranges.
                                float tapX = firstX + v.getScrollX();
                                if (tapX >= tabView.getLeft() && tapX <= tabView.getRight()) {
                                    Log.d(TAG, "Selecting the tab " + i + " due to small scroll");
                                    // performClick runs the handler installed by
                                    // setOnTabReselectedListener, if there is one, so a short tap
                                    // can also report a reselection.
                                    tabView.performClick();
                                }
                            }
                        }
                        isFirst = true;
                    } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        isFirst = true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default onTabChanged() that always enable animation
     * See onTabChanged(TabHost tabHost, HorizontalScrollView tabScrollView, int lastTabIndex, boolean enableAnimation) for more details
     */
    public static void onTabChanged(TabHost tabHost, HorizontalScrollView tabScrollView, int lastTabIndex) {
        // Passes true, so the bar slides in whenever the tab index changed.
        onTabChanged(tabHost, tabScrollView, lastTabIndex, true);
    }

    /**
     * This function will scroll the current tab to the center of screen and display animation of tab selection
     *
     * @param tabHost
     * @param tabScrollView
     * @param lastTabIndex
     * @param enableAnimation set true to enable the selection animation, set false to disable it
     */
    public static void onTabChanged(TabHost tabHost, HorizontalScrollView tabScrollView, int lastTabIndex, boolean enableAnimation) {
        try {
            // scroll to center
            View tabView = tabHost.getCurrentTabView();
            if (tabView != null) {
                // Centers the tab in the scroll view: a tab at left 600 and width 200 in a 1000 px
                // view gives 600 - (1000 - 200) / 2 = 200, placing the tab from 400 to 600.
                int center_landed_left = tabView.getLeft() - (tabScrollView.getWidth() - tabView.getWidth()) / 2;
                // smoothScrollTo clamps the target to the scrollable range, so tabs near either
                // end stop at the edge instead of being centered.
                tabScrollView.smoothScrollTo(center_landed_left, 0);
            }

            // selection animation for tab
            if (enableAnimation) {
                final int tabIndex = tabHost.getCurrentTab();
                // Only RelativeLayout tab views get the bar animation; other tab views are just
                // scrolled. A missing bar id throws, and the catch absorbs it.
                if (tabView instanceof RelativeLayout) {
                    View indicator = tabView.findViewById(R.id.asusresx_tab_indicator_bar);

                    // A move to a lower index slides the bar in from the right, and a move to a
                    // higher index from the left. The same index gets no new animation.
                    if (tabIndex < lastTabIndex) {
                        indicator.setAnimation(inFromRightAnimation());
                    } else if (tabIndex > lastTabIndex) {
                        indicator.setAnimation(inFromLeftAnimation());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set vibration effect for tab reselection
     *
     * @param context
     */
    public static void setVibrationEffect(Context context) {
        // Feedback needs all three checks to pass. The ID 10000 equals HAPTIC_ID_AGAINST_THE_WALL,
        // and VibrateUtils logs any vibration failure itself.
        if (AsusResxUtils.isRogDevice(context) && !AsusResxUtils.isJedi(context) && VibrateUtils.isSettingVibrationEnabled(context)) {
            Log.d(TAG, "setVibrationEffect(), vibrate when tab changed");
            VibrateUtils.performTouchSenseFeedback(10000, context);
        }
    }

    /**
     * Animation
     */
    private static Animation inFromRightAnimation() {
        // The bar starts shifted right by ANIMATION_AREA_PERCENTAGE of its parent's width and ends
        // at its own position, with y unchanged.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, ANIMATION_AREA_PERCENTAGE,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        return setProperties(inFromRight);
    }

    private static Animation inFromLeftAnimation() {
        // Mirror of inFromRightAnimation: the bar starts shifted left by the same fraction of its
        // parent's width.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -ANIMATION_AREA_PERCENTAGE,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        return setProperties(inFromLeft);
    }

    /**
     * Shared by both slides: 200 ms with a decelerating curve, so the bar moves fastest at the
     * start and settles gently.
     */
    private static Animation setProperties(Animation anim) {
        anim.setDuration(ANIMATION_TIME);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Utils
     */
    private static boolean canScroll(AppCompatActivity activity, HorizontalScrollView scrollView) {
        boolean canScroll;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        scrollView.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        canScroll = scrollView.getMeasuredWidth() > displaymetrics.widthPixels;

        return canScroll;
    }

    /**
     * Returns the overflow in pixels. A 1500 px wide strip on a 1080 px display gives 420, and a
     * strip that fits gives 0 because of the Math.max clamp.
     */
    private static int getScrollLength(AppCompatActivity activity, HorizontalScrollView scrollView) {
        int scrollLength = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        scrollView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        scrollLength = Math.max(scrollView.getMeasuredWidth() - displayMetrics.widthPixels, 0);

        return scrollLength;
    }
}
