/*
 * Robolectric tests of ColorService: each one starts the service and reads the windows it added
 * through the shadow window manager, then checks the window's type, gravity, size, flags and
 * colour. clearSettings runs before every test, so each starts from empty settings. One test also
 * checks that MainActivity binds again after the service is destroyed. The last test checks
 * OverlayHelper.computeTint on its own.
 */
package com.ar.valmera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ar.valmera.activity.MainActivity;
import com.ar.valmera.overlay.OverlayHelper;
import com.ar.valmera.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSettings() {
        // commit() writes synchronously, and SettingsStore is initialised only after the clear, so
        // a value stored by an earlier test can't reach the next one.
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        SettingsStore.init(app);
    }

    /**
     * Views added through the application's window manager, as the Robolectric shadow records
     * them; the tests take the service's overlay as the first.
     */
    private List<View> windows() {
        Object windowManager = app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void theOverlayFadesInTheStoredTintOverEveryApp() {
        // Stored before create(), so the service can read it when it adds the overlay; the
        // expected tint below uses the same index.
        SettingsStore.getInstance().put("color_index", 3);
        ServiceController<ColorService> service = Robolectric.buildService(ColorService.class).create();
        // Runs main-looper tasks due within two seconds, so delayed steps such as a fade-in have
        // finished before the colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        View overlay = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        // Strength 61 with index 3 gives the expected colour, which both the static currentColor
        // and the window's ColorDrawable must hold.
        int tint = OverlayHelper.computeTint(61, 3, false);
        assertEquals(tint, ColorService.currentColor);
        assertEquals(tint, ((android.graphics.drawable.ColorDrawable) overlay.getBackground()).getColor());

        // A configuration change fits the window to the screen again
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(overlay, new WindowManager.LayoutParams(5, 5));
        // The window was shrunk to 5 by 5 just above, so MATCH_PARENT afterwards can only come
        // from onConfigurationChanged resetting the params, and the type must survive that reset.
        service.get().onConfigurationChanged(new Configuration());
        params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
    }

    @Test
    public void aLegacyOverlayMakerGetsAToastWindow() {
        // From Android N only this maker can need it, told by its EMUI version property
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI 4.1");
        // No looper idle follows, so the toast-type window must already be added during create().
        Robolectric.buildService(ColorService.class).create();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_TOAST, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void aDestroyedServiceRemovesItsWindowAndMainActivityBindsAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ColorService> service = Robolectric.buildService(ColorService.class).create();
        // Makes bindService for ColorService connect to this instance's binder, so MainActivity
        // binds to the same service the test later destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ColorService.class), service.get().onBind(new Intent()));
        View overlay = windows().get(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the activity's posted bind steps before its first connection is read.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection first = shadowOf(app).getBoundServiceConnections().get(0);

        service.destroy();
        // Lets what the destroy posts to the main thread, including the activity's new bind, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(windows().contains(overlay));
        // The new connection replaces the first one
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Together with the size of one, a different object means the first connection was dropped
        // rather than kept beside a new one.
        assertNotSame(first, shadowOf(app).getBoundServiceConnections().get(0));
    }

    @Test
    public void computeTintClampsTheStrengthAndBlendsEachChannel() {
        // Pins one exact result, so any change to how strength and index blend into the channels
        // makes this fail.
        assertEquals(Color.argb(97, 125, 125, 0), OverlayHelper.computeTint(61, 1, false));
        // 150 must give the same colour as 100, so strengths above 100 are clamped to 100.
        assertEquals(OverlayHelper.computeTint(100, 2, false), OverlayHelper.computeTint(150, 2, false));
        // -5 must match 0, so negative strengths are clamped to 0.
        assertEquals(OverlayHelper.computeTint(0, 4, false), OverlayHelper.computeTint(-5, 4, false));
        // At strength 0 the alpha is 0, yet index 4 still sets red and green to 50.
        assertEquals(Color.argb(0, 50, 50, 0), OverlayHelper.computeTint(0, 4, false));
    }
}
