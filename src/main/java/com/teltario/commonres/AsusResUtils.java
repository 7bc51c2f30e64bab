/*
 * Static helpers that restyle Android framework UI to match the library's themes: status and
 * navigation bar colors and light flags, preference list layouts, search views in action bars and
 * toolbars, bottom navigation ripples and content padding. Device traits such as the CN SKU or the
 * rog, Jedi and ZenUI variants come from package-manager system features. These are cached in
 * static string fields through hasSystemFeature, or read from SystemProperty on older releases.
 * Theme choice reads the "system_theme_type" system setting, which getAsusResThemeStyle and
 * shouldApplyRogTheme map to style resources. Several view-touching methods catch every exception
 * and print the stack trace, so a missing view leaves the UI unchanged instead of crashing.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import java.util.Arrays;
import java.util.Objects;

public class AsusResUtils {
    private static final String TAG = AsusResUtils.class.getSimpleName();
    /**
     * Lazily filled caches for the device checks below. An empty string means the feature has not
     * been queried yet. After the first query each field holds "true" or "false" and is reused for
     * as long as the class stays loaded, so a later feature change is not seen.
     */
    private static String isCN = "";
    private static String isJedi = "";
    private static String isRogDevice = "";
    private static String isZenUIEight = "";
    private static String isZenUIFourPFive = "";
    private static String isZenUISeven = "";

    public AsusResUtils() {
    }

    /**
     * Looks up the framework's "headers" view by resource name in the "android" package and clears
     * its background. If the activity has no such view, findViewById returns null and the
     * resulting NullPointerException is caught and printed, so the call does nothing.
     */
    public static void clearPreferenceActivityHeadersBg(Activity activity) {
        try {
            ViewGroup headerContainer =
                    activity.findViewById(activity.getResources().getIdentifier("headers", "id", "android"));

            headerContainer.setBackground(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setStatusBar(Activity activity) {
        // Light or dark is taken from AsusResTheme.isLightTheme for this activity rather than from
        // a caller argument.
        setStatusBar(activity, AsusResTheme.isLightTheme(activity));
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Activity activity, boolean isLightStyle) {
        setStatusBar(activity, isLightStyle);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBar(Activity activity, boolean isLightStyle) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();

            // Only the light-status-bar bit is compared with the wanted value, so the method
            // returns without touching the decor view when nothing would change. For example,
            // isLightStyle true with the bit already set returns early.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            int lightStatusBar = (isLightStyle) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == lightStatusBar)
                return;

            // Sets or clears just that one bit and keeps every other system UI flag. For example,
            // clearing it from a value that also carries fullscreen flags leaves those flags
            // intact.
            systemUiVisibility =
                    (isLightStyle) ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(systemUiVisibility);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(Activity activity) {
        // A colorResID of 0 means no override, so the navigation bar color comes from the activity
        // theme alone.
        setNavigationBar(activity, 0);
    }

    /**
     * The color of a nonzero colorResID is passed to setNavigationBarColor and replaces the color
     * from the activity theme. When both are zero, the window's current color is kept.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(Activity activity, int colorResID) {
        // The light navigation bar flag follows the current theme and does not depend on
        // colorResID.
        boolean isLightStyle = AsusResTheme.isLightTheme(activity);
        int navigationBarColor = 0;

        int activityTheme = 0;
        try {
            // Reads the theme declared for this activity in the manifest and resolves the
            // navigation bar attribute from it. If the component lookup fails, navigationBarColor
            // stays 0.
            activityTheme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
            navigationBarColor = AsusResTheme.getAttributeColorRes(activity, activityTheme, R.attr.asusresNavigationBarBgColor);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }

        Window window = activity.getWindow();
        // Drawing system bar backgrounds must be enabled and translucent navigation cleared,
        // otherwise setNavigationBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();

        int sytemUiVisibility = decorView.getSystemUiVisibility();

        sytemUiVisibility =
                isLightStyle ? sytemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : sytemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        // An explicit color resource wins over the theme color and replaces whatever the theme
        // lookup resolved.
        if (colorResID != 0) {
            navigationBarColor = activity.getColor(colorResID);
        }

        decorView.setSystemUiVisibility(sytemUiVisibility);
        // A color of 0 is treated as nothing resolved and is skipped, so fully transparent black
        // cannot be applied this way.
        if (navigationBarColor != 0) activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setNavigationBar(Activity activity, boolean isLightStyle) {
        setNavigationBar(activity, isLightStyle, 0);
    }

    /**
     * Here the caller supplies light or dark instead of the activity theme. On Android O and later
     * the fallback theme comes from the system_theme_type setting via getAsusResThemeStyle. On
     * Android N only the bar color is set.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void setNavigationBar(final Activity activity, boolean isLightStyle, int colorResID) {
        int navigationBarColor = 0;

        // The order is fixed: the explicit colorResID first, then the theme color, and only a
        // nonzero result is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (colorResID != 0) {
                navigationBarColor = activity.getColor(colorResID);
            }
            if (navigationBarColor == 0) {
                // Builds the style id from the system theme setting and the requested light flag.
                // For example, setting 3 with isLightStyle true yields
                // Theme_AsusRes_Cinnamon_Light.
                int activityTheme = getAsusResThemeStyle(activity, isLightStyle);
                navigationBarColor = AsusResTheme.getAttributeColorRes(activity, activityTheme, R.attr.asusresNavigationBarBgColor);
            }

            if (navigationBarColor != 0) {
                activity.getWindow().setNavigationBarColor(navigationBarColor);
            }
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = window.getDecorView();
            int sytemUiVisibility = decorView.getSystemUiVisibility();
            sytemUiVisibility =
                    isLightStyle ? sytemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : sytemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(sytemUiVisibility);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int NAVIGATION_BACKGROUND_COLOR_LIGHT = activity.getResources().getColor(R.color.asusres_navigation_bar_bg_color_light);
            int NAVIGATION_BACKGROUND_COLOR_OLD_LIGHT = activity.getResources().getColor(R.color.asusres_navigation_bar_bg_old_color_light);
            // The dark color uses the rog variant when shouldApplyRogTheme holds, which depends on
            // the device and the system setting, not on isLightStyle.
            int navigationBarBgColorDark = activity.getResources().getColor(shouldApplyRogTheme(activity, isLightStyle) ?
                    R.color.asusres_navigation_bar_bg_color_rog_dark : R.color.asusres_navigation_bar_bg_color_dark);

            // Only devices reporting the ZenUIFourPFive feature are recolored; on other N devices
            // this branch does nothing.
            if (isZenUIFourPFive(activity)) {
                // Light style picks the new or old light color according to the navigation bar
                // feature flag. Dark style uses the dark color chosen above.
                int navigationBarColorLightStyle = isLightStyle ?
                        (isSupportNewNavigationBarBgColor(activity) ?
                                NAVIGATION_BACKGROUND_COLOR_LIGHT :
                                NAVIGATION_BACKGROUND_COLOR_OLD_LIGHT) :
                        navigationBarBgColorDark;

                activity.getWindow().setNavigationBarColor(navigationBarColorLightStyle);
            }
        }
    }

    private static boolean isSupportNewNavigationBarBgColor(Context context) {
        // check if device is using new navigation bar color
        return context.getPackageManager()
                .hasSystemFeature("navigationbar_support_new_default_color");
    }

    /**
     * The ripple color is the theme's colorAccent, with a fixed fallback color when resolving
     * throws or the release is below Lollipop. The three-argument overload then applies alpha and
     * builds the drawable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setBottomNavigationViewRipple(Context context, View bottomNavigationItemView) {
        int rippleColor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TypedValue colorTypedValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorAccent, colorTypedValue, true);
                rippleColor = colorTypedValue.data;
            } catch (Exception ex) {
                ex.printStackTrace();
                rippleColor = Color.parseColor("#0dafed");
            }
        } else {
            rippleColor = Color.parseColor("#0dafed");
        }

        setBottomNavigationViewRipple(context, bottomNavigationItemView, rippleColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setBottomNavigationViewRipple(Context context, View bottomNavigationItemView, int rippleColor) {
        // Replaces the caller's alpha with 64 of 255, about 25% opacity, while keeping the RGB
        // part. For example, 0xFF123456 masks to 0x00123456 and becomes 0x40123456.
        int alpha = 64;
        rippleColor = rippleColor & 0x00ffffff;
        rippleColor = rippleColor | (alpha << 24);

        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        final int[] colors = new int[]{
                rippleColor,
                rippleColor,
        };
        // copyOfRange keeps only the empty state set and the first color. The list therefore holds
        // a single entry that matches every state, and the selected-state entry is not used.
        ColorStateList colorStateList = new ColorStateList(Arrays.copyOfRange(states, 1, 2), Arrays.copyOfRange(colors, 0, 1));

        Drawable drawable;
        // Context.getColor exists from Android M; older releases go through Resources for the same
        // white color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable = new ColorDrawable(context.getColor(android.R.color.white));
        } else {
            drawable = new ColorDrawable(context.getResources().getColor(android.R.color.white));
        }
        // The white ColorDrawable is the content layer and no mask is given, so the ripple is
        // drawn over a white background.
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, drawable);
        bottomNavigationItemView.setBackground(rippleDrawable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void updateLayout(View activityContentView) {
        try {
            // Top padding comes from a library dimension. setPaddingRelative then sets start, end
            // and bottom padding to 0, overwriting any existing values.
            int topPaddingOffset = activityContentView.getContext().getResources().getDimensionPixelOffset(R.dimen.asusres_activity_layout_padding_top);

            activityContentView.setPaddingRelative(0, topPaddingOffset, 0, 0);

            // Scrollbars are drawn outside the padding. Turning clipToPadding off on a ViewGroup
            // lets children scroll into the top padding instead of being clipped at it.
            activityContentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

            if (activityContentView instanceof ViewGroup) {
                ((ViewGroup) activityContentView).setClipToPadding(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setListVibrationEffect(Context context) {
        Log.d(TAG, "setListVibrationEffect(), vibrate when scrolling list to the top/bottom edge");

        // Vibrates only when all three checks pass: a rog device, not Jedi, and the vibration
        // setting enabled.
        if (isRogDevice(context) && !AsusResUtils.isJedi(context) &&
                VibrateUtils.isSettingVibrationEnabled(context)) {
            VibrateUtils.performTouchSenseFeedback(10000, context);
        }
    }

    /**
     * This deprecated variant applies updateLayout to the list without any preference-screen
     * handling.
     */
    @Deprecated
    public static void updateLayoutForPreferenceFragment(View contentView) {
        try {
            // Expects the standard android.R.id.list ListView; if it is absent, the
            // NullPointerException is caught and nothing further happens. Footer dividers are
            // turned off and the overscroll footer is made transparent.
            ListView list = contentView.findViewById(android.R.id.list);
            list.setFooterDividersEnabled(false);
            list.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            updateLayout(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void updateLayoutForPreferenceFragment(PreferenceFragment preferenceFragment, View contentView) {
        // Defaults isLightTheme to false, which on CN devices puts the first-place category layout
        // at index 0.
        updateLayoutForPreferenceFragment(preferenceFragment, contentView, false);
    }

    public static void updateLayoutForPreferenceFragment(
            PreferenceFragment preferenceFragment, View contentView, boolean isLightTheme) {
        try {
            ListView list = contentView.findViewById(android.R.id.list);
            list.setFooterDividersEnabled(false);
            list.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            PreferenceScreen preferenceScreen = preferenceFragment.getPreferenceScreen();
            if (preferenceScreen != null) {
                // CN devices get per-type layouts through updatePreferenceLayoutForCN. Other
                // devices only restyle a leading category and reserve icon space.
                if (AsusResUtils.isCNDevice(contentView.getContext())) {
                    updatePreferenceLayoutForCN(preferenceScreen, isLightTheme);
                } else {
                    // Only index 0 can match, so the first-place layout goes on the top-level
                    // first preference when it is a category. Nested categories do not get it.
                    for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                        if (preferenceScreen.getPreference(i) instanceof PreferenceCategory && i == 0)
                            preferenceScreen.getPreference(i).setLayoutResource(R.layout.asusres_preference_category_with_first_place_material);
                    }
                    preferenceiconSpaceReservedForWW(preferenceScreen);
                }

                // When the screen starts with a category, the method returns and updateLayout's
                // top padding and clipping changes are skipped. An empty or null screen still gets
                // them.
                if (preferenceScreen.getPreferenceCount() > 0
                        && preferenceScreen.getPreference(0) instanceof PreferenceCategory) return;
            }
            updateLayout(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void updateLayoutForPreferenceActivity(Activity activity) {
        updateLayoutForPreferenceActivity(activity, false);
    }

    /**
     * Same flow as the fragment overload, but the screen is read only when the activity is a
     * PreferenceActivity. Other activities just get the list tweaks and updateLayout.
     */
    public static void updateLayoutForPreferenceActivity(Activity activity, boolean isLightTheme) {
        try {
            ListView list = activity.findViewById(android.R.id.list);
            list.setFooterDividersEnabled(false);
            list.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            if (activity instanceof PreferenceActivity) {
                PreferenceScreen preferenceScreen = ((PreferenceActivity) activity).getPreferenceScreen();
                if (preferenceScreen != null) {
                    if (AsusResUtils.isCNDevice(activity)) {
                        updatePreferenceLayoutForCN(preferenceScreen, isLightTheme);
                    } else {
                        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                            if (preferenceScreen.getPreference(i) instanceof PreferenceCategory && i == 0)
                                preferenceScreen.getPreference(i).setLayoutResource(R.layout.asusres_preference_category_with_first_place_material);
                        }

                        preferenceiconSpaceReservedForWW(preferenceScreen);
                    }

                    if (preferenceScreen.getPreferenceCount() > 0
                            && preferenceScreen.getPreference(0) instanceof PreferenceCategory)
                        return;
                }
            }

            updateLayout(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recurses into PreferenceCategory children and reserves icon space on every other preference,
     * so leaf preferences line up whether or not they have icons. A nested PreferenceScreen is not
     * a category, so its own children are not visited.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void preferenceiconSpaceReservedForWW(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceCategory) {
                preferenceiconSpaceReservedForWW((PreferenceGroup) preferenceGroup.getPreference(i));
            } else {
                preferenceGroup.getPreference(i).setIconSpaceReserved(true);
            }
        }
    }


    // for preference layout of category
    private static void updatePreferenceLayoutForCN(PreferenceGroup preferenceGroup, boolean isLightTheme) {
        // Walks the group depth first: each category's children are updated before the category's
        // own layout is set.
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceCategory) {
                updatePreferenceLayoutForCN((PreferenceGroup) preferenceGroup.getPreference(i), isLightTheme);

                // At every nesting level, the first-place category layout goes to index 0 in dark
                // themes and to index 1 in light themes. For example, a light screen [Preference,
                // Category, Category] gives the first category the first-place layout and the
                // second the plain one.
                if ((!isLightTheme && i == 0) || (isLightTheme && i == 1)) {
                    preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusres_cn_preference_category_with_first_place_material);
                } else {
                    preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusres_cn_preference_category_material);
                }
            } else if (preferenceGroup.getPreference(i) instanceof MultiSelectListPreference
                    || preferenceGroup.getPreference(i) instanceof RingtonePreference
                    || preferenceGroup.getPreference(i) instanceof DialogPreference) {
                // Multi-select, ringtone and dialog preferences get the CN preference layout;
                // other non-category preferences keep theirs.
                preferenceGroup.getPreference(i).setLayoutResource(R.layout.asusres_cn_preference_material);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateSearchView(Context context, ViewGroup searchView) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            // The framework SearchView keeps its internal ids in the "android" package. Any other
            // ViewGroup is looked up by the same id names in the app's own package.
            String packageName;
            if (searchView instanceof SearchView) {
                packageName = "android";
            } else {
                packageName = context.getPackageName();
            }

            LinearLayout editArea =
                    searchView.findViewById(context.getResources().getIdentifier("search_edit_frame", "id", packageName));
            LinearLayout advanceArea =
                    searchView.findViewById(context.getResources().getIdentifier("search_plate", "id", packageName));
            LinearLayout voiceArea =
                    searchView.findViewById(context.getResources().getIdentifier("submit_area", "id", packageName));

            // The plate's background moves to the outer edit frame, and the plate and submit area
            // become transparent, so one background spans the whole field. If the plate has no
            // background, all three are left alone. If any of the three views is missing, the
            // exception is caught.
            Drawable backGround = advanceArea.getBackground();
            if (backGround != null) {
                editArea.setBackground(backGround);
                advanceArea.setBackgroundColor(Color.TRANSPARENT);
                voiceArea.setBackgroundColor(Color.TRANSPARENT);
            }

            // Margins are set to 0 only when the frame's layout params support margins;
            // requestLayout makes the new margins take effect.
            if (editArea.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams =
                        (ViewGroup.MarginLayoutParams) editArea.getLayoutParams();
                marginParams.setMarginStart(0);
                marginParams.setMarginEnd(0);
                editArea.requestLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This deprecated variant picks the background from four fixed drawables by rog or not and
     * light or dark. isLightStyle is a boxed Boolean that gets unboxed, so null throws
     * NullPointerException.
     */
    @Deprecated
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateActionBarSearchView(Activity activity, SearchView searchView, Boolean isLightStyle) {
        // for ROG theme
        if (shouldApplyRogTheme(activity, isLightStyle)) {
            if (isLightStyle) {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_rog_light));
            } else {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_rog_dark));
            }
        } else {
            if (isLightStyle) {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_light));
            } else {
                activity.getActionBar().setBackgroundDrawable(activity.getDrawable(R.drawable.asusres_textfield_search_material_dark));
            }
        }
        setupActionBarSearchView(activity, searchView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateActionBarSearchView(Activity activity, SearchView searchView) {
        // The background comes from the application's theme, not the activity's. requireNonNull
        // throws when the activity has no action bar, and this path has no catch.
        Drawable backGround =
                AsusResTheme.getAttributeDrawableRes(activity, activity.getApplicationInfo().theme, R.attr.asusresTextfieldSearchBackground);
        Objects.requireNonNull(activity.getActionBar()).setBackgroundDrawable(backGround);

        setupActionBarSearchView(activity, searchView);
    }

    /**
     * Must run once the action bar exists, because it finds the framework's action bar container
     * and action bar views by name. It pads the container horizontally, removes toolbar content
     * insets, expands the search view and shows only the custom view. Nothing here catches
     * exceptions, so a missing view throws to the caller.
     */
    private static void setupActionBarSearchView(Activity activity, SearchView searchView) {
        // modify appearance of action bar
        Window window = activity.getWindow();
        View actionBarContainer = window.getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        int paddingStart = activity.getResources().getDimensionPixelOffset(R.dimen.asusres_activity_layout_horizontal_padding);
        actionBarContainer.setPadding(paddingStart, 0, paddingStart, 0);

        // The framework action bar view is cast to Toolbar; zero content insets let the search
        // field reach the padded edges.
        Toolbar actionBar = window.getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android"));
        actionBar.setContentInsetsAbsolute(0, 0);

        // Keeps the field expanded instead of showing only the search icon.
        searchView.setIconifiedByDefault(false);
        activity.getActionBar().setDisplayShowTitleEnabled(false);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getActionBar().setDisplayShowCustomEnabled(true);

        // Because it receives a SearchView, updateSearchView looks up ids in the "android"
        // package.
        updateSearchView(activity, searchView);
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateToolbarSearchView(Toolbar toolbar, SearchView searchView, Boolean isLightStyle) {
        // for ROG theme
        if (shouldApplyRogTheme(toolbar.getContext(), isLightStyle)) {
            // Same four-way drawable choice as the deprecated action bar variant, applied to the
            // toolbar; isLightStyle must not be null.
            if (isLightStyle) {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_rog_light);
            } else {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_rog_dark);
            }
        } else {
            if (isLightStyle) {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_light);
            } else {
                toolbar.setBackgroundResource(R.drawable.asusres_textfield_search_material_dark);
            }
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        searchView.setIconifiedByDefault(false);

        updateSearchView(toolbar.getContext(), searchView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateToolbarSearchView(Activity activity, Toolbar toolbar, SearchView searchView) {
        Context context = toolbar.getContext();
        Drawable backGround = null;
        try {
            // Resolves the background from the activity's manifest theme using the toolbar's
            // context. If the lookup fails, backGround stays null and the toolbar's background is
            // cleared.
            backGround = AsusResTheme.getAttributeDrawableRes(
                    context, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme,
                    R.attr.asusresTextfieldSearchBackground);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        Objects.requireNonNull(toolbar).setBackground(backGround);

        toolbar.setContentInsetsAbsolute(0, 0);
        searchView.setIconifiedByDefault(false);

        updateSearchView(toolbar.getContext(), searchView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getBottomSheetDialogPeekHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Half the default display height in pixels, rounded down. For example, both 2340 and 2341
        // give 1170.
        return displayMetrics.heightPixels / 2;
    }

    /**
     * True on rog devices unless system_theme_type is 1. A missing setting reads as 0, so a rog
     * device with no setting gets the rog theme. isLightTheme does not affect the result.
     */
    public static boolean shouldApplyRogTheme(Context context, boolean isLightTheme) {
        return isRogDevice(context)
                && Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0) != 1;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static int getAsusResThemeStyle(Context context) {
        // Maps system_theme_type to a base style resource id. A value of 0, a missing setting or
        // any value outside 1 to 9 falls to the default, which is the rog style on rog devices.
        switch (Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0)) {
            case 1:
                return R.style.AsusResTheme;
            case 2:
                return R.style.AsusResRogTheme;
            case 3:
                return R.style.AsusResCinnamonTheme;
            case 4:
                return R.style.AsusResBlackTheme;
            case 5:
                return R.style.AsusResGreenTheme;
            case 6:
                return R.style.AsusResOceanTheme;
            case 7:
                return R.style.AsusResSpaceTheme;
            case 8:
                return R.style.AsusResOrchidTheme;
            case 9:
                return R.style.AsusResPurpleTheme;
            default:
                return isRogDevice(context) ? R.style.AsusResRogTheme : R.style.AsusResTheme;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAsusResThemeStyle(Context context, boolean isLightTheme) {
        // Same mapping as the one-argument overload, but each case picks the light or dark theme
        // variant. For example, 6 with isLightTheme false yields Theme_AsusRes_Ocean.
        switch (Settings.System.getInt(context.getContentResolver(), "system_theme_type", 0)) {
            case 1:
                return isLightTheme ? R.style.Theme_AsusRes_Light : R.style.Theme_AsusRes;
            case 2:
                return isLightTheme ? R.style.Theme_AsusRes_Rog_Light : R.style.Theme_AsusRes_Rog;
            case 3:
                return isLightTheme ? R.style.Theme_AsusRes_Cinnamon_Light : R.style.Theme_AsusRes_Cinnamon;
            case 4:
                return isLightTheme ? R.style.Theme_AsusRes_Black_Light : R.style.Theme_AsusRes_Black;
            case 5:
                return isLightTheme ? R.style.Theme_AsusRes_Green_Light : R.style.Theme_AsusRes_Green;
            case 6:
                return isLightTheme ? R.style.Theme_AsusRes_Ocean_Light : R.style.Theme_AsusRes_Ocean;
            case 7:
                return isLightTheme ? R.style.Theme_AsusRes_Space_Light : R.style.Theme_AsusRes_Space;
            case 8:
                return isLightTheme ? R.style.Theme_AsusRes_Orchid_Light : R.style.Theme_AsusRes_Orchid;
            case 9:
                return isLightTheme ? R.style.Theme_AsusRes_Purple_Light : R.style.Theme_AsusRes_Purple;
            default:
                return isRogDevice(context)
                        ? (isLightTheme ? R.style.Theme_AsusRes_Rog_Light : R.style.Theme_AsusRes_Rog)
                        : (isLightTheme ? R.style.Theme_AsusRes_Light : R.style.Theme_AsusRes);
        }
    }

    @Deprecated
    public static boolean isCNDevice() {
        // Compares the SKU property case-insensitively, so "cn" also matches. An empty SKU, which
        // is returned when the property cannot be read, gives false.
        return 0 == "CN".compareToIgnoreCase(SystemProperty.getSku());
    }

    public static boolean isCNDevice(Context context) {
        // From Android Q the CN check uses a cached system feature. Earlier releases read the SKU
        // property on every call without caching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isCN = hasSystemFeature(context, isCN, "asus.software.sku.CN");
            return Boolean.parseBoolean(isCN);
        } else {
            return 0 == "CN".compareToIgnoreCase(SystemProperty.getSku());
        }
    }

    static boolean isRogDevice(Context context) {
        isRogDevice = hasSystemFeature(context, isRogDevice, "asus.software.zenui.rog");
        return Boolean.parseBoolean(isRogDevice);
    }

    static boolean isJedi(Context context) {
        // Same split as isCNDevice: a cached feature from Q on, otherwise an exact comparison with
        // the product property on each call.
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

    /**
     * Queries PackageManager only while the cached value is empty, and returns the result as
     * "true" or "false". Callers store the result back into their field, which is what makes the
     * cache persist.
     */
    private static String hasSystemFeature(Context context, String property, String feature) {
        if (property.equals("")) {
            property = String.valueOf(context.getPackageManager().hasSystemFeature(feature));
        }
        return property;
    }

}
