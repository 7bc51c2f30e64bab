/*
 * Static helpers that fit activities and views to a system-wide theme choice. They set the status
 * and navigation bar icon modes and colours, restyle preference lists and search views, add a
 * ripple to a bottom navigation view, and give haptic feedback when a preference list reaches an
 * edge. Choices come from the system setting system_theme_type, from theme attributes resolved
 * through AsusResxTheme, and from package manager feature flags. Feature answers are kept in
 * static string fields, so later calls reuse them. Several public methods catch and print every
 * exception instead of throwing, so a missing view or resource can leave the UI only partly
 * updated.
 */
package com.teltario.commonresx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.DialogPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Every member is static; the only mutable state is the feature cache in the fields below.
 */
public class AsusResxUtils {
    private static final String TAG = "AsusResxUtils";

    /**
     * Each of these fields backs one is... check further down and is shared by all callers in the
     * process. Once filled it is never cleared, so a feature change is not seen until the process
     * restarts.
     */
    private static String isCN = "";
    private static String isJedi = "";
    private static String isRogDevice = "";
    private static String isZenUIEight = "";
    private static String isZenUIFourPFive = "";
    private static String isZenUISeven = "";

    /**
     * Reads light or dark from AsusResxTheme, then delegates to the two-argument overload.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void setStatusBar(final Activity act) {
        boolean isLightTheme = AsusResxTheme.isLightTheme(act);
        setStatusBar(act, isLightTheme);
    }

    /**
     * Toggles only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status bar icons on a
     * light theme. Any exception is printed and swallowed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBar(final Activity act, boolean isLightTheme) {
        try {
            View view = act.getWindow().getDecorView();
            final int old = view.getSystemUiVisibility();
            // Compares the current bit with the wanted state and returns early when they already
            // match. Example: light theme with the bit already set gives equal sides, so
            // visibility is not rewritten.
            if ((old & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == (isLightTheme ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00)) {
                return;
            }

            // Only the light-status-bar bit is set or cleared; every other flag in old is kept.
            final int color = isLightTheme ? (old | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (old & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            view.setSystemUiVisibility(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setBottomNavigationViewRipple(Context context, View navigationView) {
        // Fallback colour, used only when the theme lookup throws; otherwise the resolved
        // colorAccent data replaces it.
        int color = Color.parseColor("#0dafed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                color = typedValue.data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The three-argument overload does the actual drawing work with the chosen colour.
        setBottomNavigationViewRipple(context, navigationView, color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setBottomNavigationViewRipple(Context context, View navigationView, int color) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{},
        };
        // Keeps the RGB part of color and forces alpha to 0x40, roughly a quarter of full opacity.
        // Example: 0xFF0DAFED becomes 0x400DAFED.
        int colorPressed = color & 0x00ffffff | 0x40000000;
        int[] colors = new int[]{
                colorPressed,
        };
        // copyOfRange(states, 1, 2) keeps only the empty state set, so the single entry in colors
        // applies in every state and the two arrays stay the same length.
        ColorStateList colorStateList = new ColorStateList(Arrays.copyOfRange(states, 1, 2), colors);
        // A white mask confines the ripple to the view's bounds. Context.getColor exists from API
        // 23, so older releases use the Resources method instead.
        Drawable mask = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new ColorDrawable(context.getColor(android.R.color.white))
                : new ColorDrawable(context.getResources().getColor(android.R.color.white));
        Drawable maskWrapper = mask;
        Drawable ripple = new RippleDrawable(colorStateList, null, maskWrapper);
        navigationView.setBackground(ripple);
    }

    /**
     * On API 26 and later, a colour of 0 means use the asusresxNavigationBarBgColor attribute of
     * the theme picked by getAsusResxThemeStyle; if that also yields 0, the current bar colour is
     * kept. On API 24 and 25 the colour argument is ignored and a fixed resource colour is
     * applied, but only when isZenUIFourPFive is true.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void setNavigationBar(final Activity act, boolean isLightTheme, int navigationBarBgColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (navigationBarBgColor == 0) {
                navigationBarBgColor = AsusResxTheme.getAttributeColorRes(act, AsusResxUtils.getAsusResxThemeStyle(act, isLightTheme), R.attr.asusresxNavigationBarBgColor);
            }
            if (navigationBarBgColor != 0) {
                act.getWindow().setNavigationBarColor(navigationBarBgColor);
            }
            // setNavigationBarColor takes effect only when the window draws system bar backgrounds
            // and the navigation bar is not translucent, so both flags are adjusted here.
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View view = act.getWindow().getDecorView();
            int old = view.getSystemUiVisibility();
            // Only the light-navigation-bar bit changes; the other system UI flags in old are
            // kept.
            final int color = isLightTheme ? (old | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    : (old & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            view.setSystemUiVisibility(color);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int lightNavBgColor = act.getResources().getColor(R.color.asusresx_navigation_bar_bg_color_light);
            int lightOldNavBgColor = act.getResources().getColor(R.color.asusresx_navigation_bar_bg_old_color_light);
            // The dark colour has a separate variant chosen when shouldApplyRogTheme returns true.
            int darkNavBgColor = act.getResources().getColor(shouldApplyRogTheme(act, isLightTheme) ? R.color.asusresx_navigation_bar_bg_color_rog_dark : R.color.asusresx_navigation_bar_bg_color_dark);
            if (AsusResxUtils.isZenUIFourPFive(act)) {
                // A light theme uses the new or the old light colour depending on a package
                // manager feature; a dark theme always uses darkNavBgColor.
                act.getWindow().setNavigationBarColor(isLightTheme ? (isSupportNewNavigationBarBgColor(act) ? lightNavBgColor : lightOldNavBgColor) : darkNavBgColor);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setNavigationBar(final Activity act, boolean isLightTheme) {
        // A colour of 0 makes the three-argument overload fall back to the theme attribute.
        setNavigationBar(act, isLightTheme, 0);
    }

    /**
     * Unlike the three-argument overload, this version has no API branch and reads the attribute
     * from this activity's manifest theme. A nonzero argument wins; an argument of 0 takes the
     * theme value; if that is also 0, or the lookup failed, the bar colour is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(final Activity act, int navigationBarBgColor) {
        final boolean isLightTheme = AsusResxTheme.isLightTheme(act);
        int finalNavigationBarBgColor = navigationBarBgColor;
        try {
            // getActivityInfo with flags 0 is enough to read info.theme, the theme resource
            // declared for this activity. NameNotFoundException leaves the passed colour in place.
            ActivityInfo info = act.getPackageManager().getActivityInfo(act.getComponentName(), 0);
            finalNavigationBarBgColor = AsusResxTheme.getAttributeColorRes(act, info.theme, R.attr.asusresxNavigationBarBgColor);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View view = act.getWindow().getDecorView();
        int old = view.getSystemUiVisibility();
        final int color = isLightTheme ? (old | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                : (old & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        if (navigationBarBgColor == 0) {
            navigationBarBgColor = finalNavigationBarBgColor;
        }

        view.setSystemUiVisibility(color);
        if (navigationBarBgColor != 0) {
            act.getWindow().setNavigationBarColor(navigationBarBgColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(final Activity act) {
        // Passing 0 selects the colour from the activity's manifest theme.
        setNavigationBar(act, 0);
    }

    private static boolean isSupportNewNavigationBarBgColor(Context context) {
        // Queried on every call, with no cache, unlike the is... checks below.
        return context.getPackageManager().hasSystemFeature("navigationbar_support_new_default_color");
    }

    /**
     * Sets the top padding to a library dimension and clears the other three paddings. Scroll bars
     * outside the padding and clipToPadding false let content scroll up through the padded area.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void updateLayout(View view) {
        try {
            Context context = view.getContext();
            int layoutPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.asusresx_activity_layout_padding_top);
            // setPaddingRelative replaces all four values, so any existing side or bottom padding
            // is lost.
            view.setPaddingRelative(0, layoutPaddingTop, 0, 0);
            view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an edge-vibration scroll listener to the fragment's recycler_view, then restyles the
     * preferences by isCNDevice, and finally applies updateLayout unless the first item is a
     * category. With a null preference screen only the listener and the padding are applied. If
     * the view has no recycler_view, list is null, the exception is caught, and nothing else
     * happens.
     */
    public static void updateLayoutForPreferenceFragmentCompat(PreferenceFragmentCompat fragment, View view, boolean isLightTheme) {
        try {
            final RecyclerView list = view.findViewById(R.id.recycler_view);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // RecyclerView also calls onScrolled with dy of 0 after a layout pass; only
                    // real vertical movement is handled.
                    if (dy != 0) {
                        // canScrollVertically(1) being false means the list is at the bottom, and
                        // -1 being false means it is at the top. Either edge triggers feedback.
                        if (!(recyclerView.canScrollVertically(1)) || !(recyclerView.canScrollVertically(-1))) {
                            setListVibrationEffect(list.getContext());
                        }
                    }
                }
            });

            PreferenceScreen preferenceScreen = fragment.getPreferenceScreen();
            if (preferenceScreen != null) {
                // The isCNDevice path restyles categories at every depth. The other path handles
                // layout and empty-title removal only for top-level categories, then reserves icon
                // space at every depth.
                if (isCNDevice(view.getContext())) {
                    updatePreferenceLayoutForCN(preferenceScreen, isLightTheme);
                } else {

                    // Removing a preference shifts later items down one index, so i steps back
                    // to check the item that moved into the removed one's place.
                    for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                        if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
                            // The first-place layout is set before the empty-title check. Example
                            // [category "", pref, category "A"]: index 0 gets the layout and is
                            // then removed, i becomes -1 and then 0, the pref is skipped, and
                            // category "A" keeps its default layout. The list now starts with a
                            // pref, so the padding step below runs.
                            if (i == 0) {
                                preferenceScreen.getPreference(i).setLayoutResource(R.layout.asusresx_preference_category_with_first_place_material);
                            }
                            if (TextUtils.isEmpty(preferenceScreen.getPreference(i).getTitle())) {
                                preferenceScreen.removePreference(preferenceScreen.getPreference(i));
                                i--;

                            }
                        }
                    }

                    preferenceiconSpaceReservedForWW(preferenceScreen);
                }

                // When the list starts with a category, the padding from updateLayout is skipped;
                // the category's own layout is expected to supply the top spacing.
                if (preferenceScreen.getPreferenceCount() > 0
                        && preferenceScreen.getPreference(0) instanceof PreferenceCategory) {
                    return;
                }
            }
            updateLayout(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateLayoutForPreferenceFragmentCompat(PreferenceFragmentCompat fragment, View view) {
        // Passing false only matters on the isCNDevice path, where it chooses which index gets the
        // first-place category layout.
        updateLayoutForPreferenceFragmentCompat(fragment, view, false);
    }

    /**
     * Categories are restyled recursively, children first. At each level the first-place layout
     * goes to index 0 for a dark theme and to index 1 for a light theme; every other category gets
     * the plain layout. MultiSelectListPreference and DialogPreference items get the alternate
     * item layout, and other types are left alone.
     */
    private static void updatePreferenceLayoutForCN(PreferenceGroup preferenceGroup, boolean isLightTheme) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceCategory) {
                // PreferenceCategory extends PreferenceGroup, so the cast holds for every item
                // that passes the instanceof test.
                updatePreferenceLayoutForCN((PreferenceGroup) preferenceGroup.getPreference(i), isLightTheme);
                if (((!isLightTheme) && (i == 0))
                        || (isLightTheme && (i == 1))) {
                    preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusresx_cn_preference_category_with_first_place_material);
                } else {
                    preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusresx_cn_preference_category_material);
                }
            } else if (preferenceGroup.getPreference(i) instanceof MultiSelectListPreference
                    || preferenceGroup.getPreference(i) instanceof DialogPreference) {
                preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusresx_cn_preference_material);
            }
        }
    }


    /**
     * Reserves icon space on every non-category preference at any depth, so titles line up whether
     * or not an icon is set. Categories are only descended into and are not changed themselves.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void preferenceiconSpaceReservedForWW(PreferenceGroup preferenceGroup) {
        for (int j = 0; j < preferenceGroup.getPreferenceCount(); j++) {
            if (preferenceGroup.getPreference(j) instanceof PreferenceCategory) {
                preferenceiconSpaceReservedForWW((PreferenceGroup) preferenceGroup.getPreference(j));
            } else {
                preferenceGroup.getPreference(j).setIconSpaceReserved(true);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateActionBarSearchView(AppCompatActivity act, SearchView searchView) {
        // The background comes from the application's theme, not the activity's. Nothing is caught
        // here, so the activity must have a support action bar and the action_bar_container and
        // action_bar views.
        act.getSupportActionBar().setBackgroundDrawable(AsusResxTheme.getAttributeDrawableRes(act, act.getApplicationInfo().theme, R.attr.asusresxTextfieldSearchBackground));
        setupActionBarSearchView(act, searchView);
    }

    private static void setupActionBarSearchView(AppCompatActivity act, SearchView searchView) {
        int maxHorizontalPadding = act.getResources().getDimensionPixelOffset(R.dimen.asusresx_activity_layout_horizontal_padding);
        // Applies the same horizontal padding on both sides of the container, with zero top and
        // bottom padding.
        act.findViewById(R.id.action_bar_container).setPadding(maxHorizontalPadding, 0, maxHorizontalPadding, 0);
        Toolbar toolbar = act.findViewById(R.id.action_bar);
        int minSize = 0;
        // Zero content insets let the search view start at the container's padding edge, not after
        // the toolbar's default inset.
        toolbar.setContentInsetsAbsolute(minSize, minSize);
        searchView.setIconifiedByDefault(false);
        // Title, home icon and up arrow are hidden and the custom view slot is enabled, so the bar
        // shows only its custom view.
        act.getSupportActionBar().setDisplayShowTitleEnabled(false);
        act.getSupportActionBar().setDisplayShowHomeEnabled(false);
        act.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        act.getSupportActionBar().setDisplayShowCustomEnabled(true);
        updateSearchView(act, searchView);
    }

    /**
     * The search background is resolved from the activity's manifest theme against the toolbar's
     * context. If the activity is not found, background stays null and the toolbar background is
     * cleared. Action bar display options are left untouched here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateToolbarSearchView(AppCompatActivity act, Toolbar toolbar, SearchView searchView) {
        Context context = toolbar.getContext();
        Drawable background = null;
        try {
            ActivityInfo info = act.getPackageManager().getActivityInfo(act.getComponentName(), 0);
            background = AsusResxTheme.getAttributeDrawableRes(context, info.theme, R.attr.asusresxTextfieldSearchBackground);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        toolbar.setBackground(background);
        int minSize = 0;
        toolbar.setContentInsetsAbsolute(minSize, minSize);
        searchView.setIconifiedByDefault(false);
        updateSearchView(toolbar.getContext(), searchView);
    }

    /**
     * An androidx SearchView has its internal frames looked up by id in the app's package; any
     * other ViewGroup is searched with the platform's "android" ids. If a lookup finds nothing,
     * the resulting exception is caught and the remaining steps are skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateSearchView(Context context, ViewGroup searchView) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            String packageName = searchView instanceof SearchView ? context.getPackageName() : "android";
            LinearLayout searchEditText = searchView.findViewById(context.getResources().getIdentifier("search_edit_frame", "id", packageName));
            LinearLayout searchPlate = searchView.findViewById(context.getResources().getIdentifier("search_plate", "id", packageName));
            LinearLayout submitArea = searchView.findViewById(context.getResources().getIdentifier("submit_area", "id", packageName));
            // The plate's background moves to the edit frame, and the plate and submit area become
            // transparent, so one background spans the edit frame. Without a plate background
            // nothing is moved.
            Drawable background = searchPlate.getBackground();
            if (background != null) {
                searchEditText.setBackground(background);
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                searchPlate.setBackgroundColor(colorDrawable.getColor());
                submitArea.setBackgroundColor(colorDrawable.getColor());
            }

            if (searchView instanceof SearchView) {
                if (searchEditText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchEditText.getLayoutParams();
                    int marginStart = 0;
                    int marginEnd = 0;
                    // Zeroes the left and right margins and keeps the existing top and bottom
                    // margins.
                    layoutParams.setMargins(marginStart, layoutParams.topMargin, marginEnd, layoutParams.bottomMargin);
                    searchEditText.requestLayout();
                }
            } else {
                if (searchEditText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchEditText.getLayoutParams();
                    int marginStart = 0;
                    // This branch clears the start and end margins instead of left and right.
                    layoutParams.setMarginStart(marginStart);
                    int marginEnd = 0;
                    layoutParams.setMarginEnd(marginEnd);
                    searchEditText.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getBottomSheetDialogPeekHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels / 2;
    }



    /**
     * Vibrates only when isRogDevice is true, isJedi is false, and the system haptic feedback
     * setting is 1; the debug line is logged on every call. The id is passed to VibrateUtils,
     * which uses it as the one-shot amplitude.
     */
    public static void setListVibrationEffect(Context context) {
        final int HAPTIC_ID_AGAINST_THE_WALL = 10000;
        Log.d(TAG, "setListVibrationEffect(), vibrate when scrolling list to the top/bottom edge");
        if (isRogDevice(context) && !isJedi(context)) {
            if (VibrateUtils.isSettingVibrationEnabled(context)) {
                VibrateUtils.performTouchSenseFeedback(HAPTIC_ID_AGAINST_THE_WALL, context);
            }
        }
    }


    /**
     * True when isRogDevice holds and system_theme_type is not 1, the default type in
     * getAsusResxThemeStyle. An unset setting reads as 0, so such a device with no setting gets
     * true.
     */
    public static boolean shouldApplyRogTheme(Context context, boolean isLightTheme) {
        int value = android.provider.Settings.System.getInt(context.getContentResolver(),
                "system_theme_type", 0);
        return isRogDevice(context) && (value != 1);
    }





    /**
     * Maps system_theme_type to a library style resource. Example: 5 gives AsusResxGreenTheme. A
     * value of 0, which is also returned when the setting is unset, or any unlisted value falls to
     * default, where isRogDevice picks between the two base styles.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int getAsusResxThemeStyle(Context context) {
        final int SYSTEM_THEME_TYPE_DEFAULT = 0x01;   // default
        final int SYSTEM_THEME_TYPE_GREEN = 0x05;   // green
        final int SYSTEM_THEME_TYPE_OCEAN = 0x06;   // ocean
        final int SYSTEM_THEME_TYPE_SPACE = 0x07;   // space
        final int SYSTEM_THEME_TYPE_BLACK = 0x04;   // space black
        final int SYSTEM_THEME_TYPE_ORCHID = 0x08;  // orchid
        final int SYSTEM_THEME_TYPE_CINNAMON = 0x03;  // cinnamon
        final int SYSTEM_THEME_TYPE_PURPLE = 0x09;  // purple

        final int SYSTEM_THEME_TYPE_ROG_DEFAULT = 0x02;   // ROG default

        // Settings.System.getInt returns the given default of 0 when the setting is absent or is
        // not an integer.
        int value = android.provider.Settings.System.getInt(context.getContentResolver(),
                "system_theme_type", 0);
        switch (value) {
            case SYSTEM_THEME_TYPE_DEFAULT:
                    return R.style.AsusResxTheme;

            case SYSTEM_THEME_TYPE_GREEN:
                return R.style.AsusResxGreenTheme;

            case SYSTEM_THEME_TYPE_OCEAN:
                return R.style.AsusResxOceanTheme;

            case SYSTEM_THEME_TYPE_SPACE:
                return R.style.AsusResxSpaceTheme;

            case SYSTEM_THEME_TYPE_BLACK:
                return R.style.AsusResxBlackTheme;

            case SYSTEM_THEME_TYPE_ORCHID:
                return R.style.AsusResxOrchidTheme;

            case SYSTEM_THEME_TYPE_CINNAMON:
                return R.style.AsusResxCinnamonTheme;

            case SYSTEM_THEME_TYPE_PURPLE:
                return R.style.AsusResxPurpleTheme;
            case(SYSTEM_THEME_TYPE_ROG_DEFAULT): // 2
                return R.style.AsusResxRogTheme;

            default: {
                if (AsusResxUtils.isRogDevice(context)) {
                    return R.style.AsusResxRogTheme;
                } else {
                    return R.style.AsusResxTheme;
                }
            }

        }
    }

    /**
     * Same mapping as the one-argument overload, but each case picks a Light or a dark theme
     * variant. Example: 6 with isLight true gives Theme_AsusResx_Ocean_Light. setNavigationBar
     * uses this result for its attribute lookup.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAsusResxThemeStyle(Context context, boolean isLight) {
        final int SYSTEM_THEME_TYPE_DEFAULT = 0x01;   // default
        final int SYSTEM_THEME_TYPE_GREEN = 0x05;   // green
        final int SYSTEM_THEME_TYPE_OCEAN = 0x06;   // ocean
        final int SYSTEM_THEME_TYPE_SPACE = 0x07;   // space
        final int SYSTEM_THEME_TYPE_BLACK = 0x04;   // space black
        final int SYSTEM_THEME_TYPE_ORCHID = 0x08;  // orchid
        final int SYSTEM_THEME_TYPE_CINNAMON = 0x03;  // cinnamon
        final int SYSTEM_THEME_TYPE_PURPLE = 0x09;  // purple

        final int SYSTEM_THEME_TYPE_ROG_DEFAULT = 0x02;   // ROG default

        int value = android.provider.Settings.System.getInt(context.getContentResolver(),
                "system_theme_type", 0);
        switch (value) {
            case SYSTEM_THEME_TYPE_DEFAULT:
                return isLight ? R.style.Theme_AsusResx_Light
                        : R.style.Theme_AsusResx;

            case SYSTEM_THEME_TYPE_GREEN:
                return isLight ? R.style.Theme_AsusResx_Green_Light
                        : R.style.Theme_AsusResx_Green;

            case SYSTEM_THEME_TYPE_OCEAN:
                return isLight ? R.style.Theme_AsusResx_Ocean_Light
                        : R.style.Theme_AsusResx_Ocean;

            case SYSTEM_THEME_TYPE_SPACE:
                return isLight ? R.style.Theme_AsusResx_Space_Light
                        : R.style.Theme_AsusResx_Space;

            case SYSTEM_THEME_TYPE_BLACK:
                return isLight ? R.style.Theme_AsusResx_Black_Light
                        : R.style.Theme_AsusResx_Black;

            case SYSTEM_THEME_TYPE_ORCHID:
                return isLight ? R.style.Theme_AsusResx_Orchid_Light
                        : R.style.Theme_AsusResx_Orchid;

            case SYSTEM_THEME_TYPE_CINNAMON:
                return isLight ? R.style.Theme_AsusResx_Cinnamon_Light
                        : R.style.Theme_AsusResx_Cinnamon;

            case SYSTEM_THEME_TYPE_PURPLE:
                return isLight ? R.style.Theme_AsusResx_Purple_Light
                        : R.style.Theme_AsusResx_Purple;

            case SYSTEM_THEME_TYPE_ROG_DEFAULT: // 2
                return isLight ? R.style.Theme_AsusResx_Rog_Light
                        : R.style.Theme_AsusResx_Rog;

            default: {
                if (isRogDevice(context)) {
                    return isLight ? R.style.Theme_AsusResx_Rog_Light : R.style.Theme_AsusResx_Rog;
                } else {
                    return isLight ? R.style.Theme_AsusResx_Light : R.style.Theme_AsusResx;
                }
            }

        }
    }

    public static boolean isCNDevice(Context context) {

        // From API 29 on, the answer is the cached feature flag. Below that, the SKU property is
        // read again on each call and compared case-insensitively, which starts a getprop process
        // each time on API 27 and 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isCN = hasSystemFeature(context, isCN, "asus.software.sku.CN");
            return Boolean.parseBoolean(isCN);
        } else {

            return "CN".compareToIgnoreCase(SystemProperty.getSku()) == 0;
        }
    }

    static boolean isRogDevice(Context context) {
        // Package-private; the feature answer is cached in isRogDevice after the first call.
        isRogDevice = hasSystemFeature(context, isRogDevice, "asus.software.zenui.rog");
        return Boolean.parseBoolean(isRogDevice);
    }

    static boolean isJedi(Context context) {
        // Like isCNDevice, only the API 29 and later path is cached. The older path compares the
        // product property case-sensitively through TextUtils.equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isJedi = hasSystemFeature(context, isJedi, "asus.software.project.ZS600KL");
            return Boolean.parseBoolean(isJedi);
        } else {
            return TextUtils.equals("ZS600KL", SystemProperty.getProduct());
        }
    }

    private static boolean isZenUIFourPFive(Context context) {
        isZenUIFourPFive = hasSystemFeature(context, isZenUIFourPFive, "asus.software.zenui.fourfive");
        return Boolean.parseBoolean(isZenUIFourPFive);
    }

    static boolean isZenUISeven(Context context) {
        isZenUISeven = hasSystemFeature(context, isZenUISeven, "asus.software.zenui.seven");
        return Boolean.parseBoolean(isZenUISeven);
    }

    static boolean isZenUIEight(Context context) {
        isZenUIEight = hasSystemFeature(context, isZenUIEight, "asus.software.zenui.eight");
        return Boolean.parseBoolean(isZenUIEight);
    }

    // Caches the feature lookup as "true"/"false"; an empty flag means not yet queried.
    private static String hasSystemFeature(Context context, String flag, String featureName) {
        if (flag.equals("")) {
            // String.valueOf gives "true" or "false", which Boolean.parseBoolean in the callers
            // turns back into the boolean, and callers store it back in their field.
            flag = String.valueOf(context.getPackageManager().hasSystemFeature(featureName));
        }
        return flag;
    }

}
