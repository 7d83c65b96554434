/*
 * Checks and requests the permission ColorService needs for its overlay window.
 */
package com.ar.valmera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay permission: granted at install before API 23, asked for in settings from then on.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system's overlay-permission screen for this package.
     */
    public static void requestPermission(Context context) {
        // The package: URI makes the settings screen open on this app's entry rather than on the
        // list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
