/*
 * Owns a bare View, added as a window through OverlayHelper.addOverlay, and recolours it on
 * request. Clients bind, take the instance from ColorBinder and call applyFilter. The static
 * currentColor carries the last target between calls and across service instances.
 */
package com.ar.valmera.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.ar.valmera.overlay.OverlayHelper;
import com.ar.valmera.util.SettingsStore;

/**
 * Keeps the full-screen tint window while it runs. On destroy it removes the window and
 * broadcasts com.ar.valmera.colorservice.destroyed, so MainActivity can bind it again.
 */
public class ColorService extends Service {
    // The colour the overlay shows or is fading to
    public static int currentColor;
    private final IBinder binder = new ColorBinder();
    private WindowManager windowManager;
    private View overlayView;

    public class ColorBinder extends Binder {
        public ColorService getService() {
            return ColorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // addOverlay reads the stored tint, also when the system restarts the service on its own
        SettingsStore.init(this);
        overlayView = new View(this);
        windowManager = OverlayHelper.addOverlay(this, overlayView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Fades the overlay from the current colour to the tint for percent and colorIndex.
     */
    public void applyFilter(int percent, int colorIndex) {
        // The night flag is read on every call, so the same percent and index can give a different
        // tint at night.
        int color = OverlayHelper.computeTint(percent, colorIndex, OverlayHelper.isNightTime());
        // The fade starts from currentColor, which already holds the previous target. A call
        // during a running fade therefore starts from that target rather than from the colour on
        // screen.
        OverlayHelper.animateProperty(overlayView, "backgroundColor", currentColor, color, 500);
        currentColor = color;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OverlayHelper.updateOverlay(this, overlayView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(overlayView);
        sendBroadcast(new Intent("com.ar.valmera.colorservice.destroyed"));
    }
}
