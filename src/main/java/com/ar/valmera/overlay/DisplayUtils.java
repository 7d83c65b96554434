/*
 * Measures the screen and navigation bar, and toggles the fullscreen-related flags of an
 * activity's window. The static methods take any Context. getNavigationBarHeight first asks
 * isNavBarVisible, which compares the display's usable size with the real size from
 * getRealDisplaySize, and only then reads the system navigation_bar_height dimension.
 * OverlayHelper reads hasSoftNavigationKeys and getScreenHeight to size its overlay window. The
 * instance methods act on the Activity given to the constructor. applyTranslucentSystemUi calls
 * setFullscreen, then setForceNotFullscreen, then adds the translucent status flag.
 */
package com.ar.valmera.overlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * The window owner for the instance methods; the static methods never read it.
     */
    private Activity activity;

    public DisplayUtils(Activity activity){
        this.activity = activity;
    }

    /**
     * A utility method to get the height of the android navigation bar
     * @param context The application context
     * @return The height of the navigation bar in pixels. Zero on failure.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getNavigationBarHeight(Context context) {
        // Before KitKat the height is reported as 0, even when a bar is present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        if (isNavBarVisible(context)) {
            // The id is looked up by name in the framework's resources. An id of 0 means the
            // dimension does not exist, which also makes the result 0.
            int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                // navbar found
                return Resources.getSystem().getDimensionPixelSize(id);
            }
        }
        return 0;
    }
    public static boolean hasSoftNavigationKeys(Context context) {
        // Below Honeycomb this returns false without checking the keys.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return false;

        try {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Soft keys are assumed only when the device has neither a permanent menu key nor a
            // hardware back key. Any exception during the checks counts as no soft keys.
            if (hasMenuKey || hasBackKey) {
                return false;
            } else {
                return true;
            }
        } catch(Exception ignore) {
            return false;
        }

    }

    /**
     * Gets the height of the current screen in pixels
     * @param context The application context
     * @return The height of the screen, in pixels
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.heightPixels;
    }

    /**
     * Fills metrics for the default display, which leave out system decorations such as the
     * navigation bar, so heightPixels is the usable height.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isNavBarVisible(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Point realSize = getRealDisplaySize(context);
        // Taking the longer side of each size keeps the comparison the same in either orientation.
        // For example, a real side of 1920 against a usable 1794 means 126 pixels go to a bar, so
        // this returns true.
        int usableHeight = Math.max(size.y, size.x);
        int realHeight = Math.max(realSize.y, realSize.x);
        return realHeight > usableHeight;
    }

    private static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // API 17 and later use getRealSize, and API 14 to 16 read the raw size through reflection.
        // If reflection fails, or on older versions, the usable size is used, which makes
        // isNavBarVisible return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                Method rawHeightMethod = Display.class.getMethod("getRawHeight");
                Method rawWidthMethod = Display.class.getMethod("getRawWidth");
                size.x = (Integer) rawWidthMethod.invoke(display);
                size.y = (Integer) rawHeightMethod.invoke(display);
            } catch (Exception e) {
                display.getSize(size);
            }
        } else {
            display.getSize(size);
        }

        return size;
    }

    public void applyTranslucentSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both flag setters also clear FLAG_LAYOUT_NO_LIMITS, so the window ends up with
            // fullscreen and force-not-fullscreen set and layout limits kept.
            setFullscreen(true);
            setForceNotFullscreen(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setForceNotFullscreen(boolean enabled) {
        // Read-modify-write of the window attributes: only this one flag bit changes before
        // setAttributes applies them again.
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if(enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        }
        activity.getWindow().setAttributes(attrs);
        // Cleared on every call, whether the flag is being enabled or disabled.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void setFullscreen(boolean enabled) {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if(enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        activity.getWindow().setAttributes(attrs);
        // Cleared on every call, as in setForceNotFullscreen.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
