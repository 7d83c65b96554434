/*
 * Runs MainActivity under Robolectric against the real "settings" preferences, ColorService and
 * shadowed system services. Each test starts from cleared preferences. Tests that need the overlay
 * grant the permission and register a created ColorService's binder, so the activity's bindService
 * reaches it. The checks cover the restored tint and strength, panel taps and the seek bar storing
 * and applying values, the menu, the back key, and how binding survives system broadcasts.
 */
package com.ar.valmera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ar.valmera.R;
import com.ar.valmera.overlay.OverlayHelper;
import com.ar.valmera.service.ColorService;
import com.ar.valmera.util.SettingsStore;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSettings() {
        // commit() writes synchronously, so the keys are gone before launch; init then rebuilds
        // the static instance over the cleared file.
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        SettingsStore.init(app);
    }

    // MainActivity as the launcher starts it
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Grants the overlay permission and lets binding reach a real ColorService, as the system would
    private ServiceController<ColorService> grantAndProvideService() {
        ShadowSettings.setCanDrawOverlays(true);
        // create() runs ColorService.onCreate, which adds the overlay window and calls
        // SettingsStore.init again. The new instance uses the same file, so values put afterwards
        // still reach the activity.
        ServiceController<ColorService> service = Robolectric.buildService(ColorService.class).create();
        // onBind(null) returns the service's ColorBinder, and every bindService for this component
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ColorService.class), service.get().onBind(null));
        return service;
    }

    // The overlay is the first window: the service adds it before the activity opens
    private int overlayColor() {
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        // The cast relies on the animation having set a plain colour background.
        return ((ColorDrawable) overlay.getBackground()).getColor();
    }

    private static int backgroundOf(View view) {
        // The resource id the background was made from tells the shadowed panel background from
        // the plain one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutPermissionTheDialogLeadsToTheOverlaySettings() {
        // Without the permission the activity shows the NiftyDialogBuilder prompt and leaves the
        // strength text empty.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NiftyDialogBuilder);
        assertTrue(dialog.isShowing());
        assertEquals("", text(activity, R.id.percent_textView));
        // latter_button only dismisses; goto_button further down also opens the settings.
        dialog.findViewById(R.id.latter_button).performClick();
        assertFalse(dialog.isShowing());

        // The menu's first entry brings the prompt back while the permission is missing
        activity.findViewById(R.id.more_imageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // While the permission is missing, menu item 0 shows the same dialog instance again.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.goto_button).performClick();

        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The intent is built by PermissionUtil.requestPermission from the app's package name.
        assertEquals("package:com.ar.valmera", settings.getDataString());
        // No ColorService start is requested without the permission.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withPermissionTheStoredTintAndStrengthComeBack() {
        grantAndProvideService();
        SettingsStore.getInstance().put("color_index", 3);
        SettingsStore.getInstance().put("filter_radio", 40);
        MainActivity activity = launch();

        // A stored index n shows mode_(n + 1): index 3 gives mode_4 here, while index 1 gives
        // mode_2 and index 2 gives mode_3 in the tests below.
        assertEquals(activity.getString(R.string.mode_4), text(activity, R.id.modetip_textview));
        assertEquals("40%", text(activity, R.id.percent_textView));
        // The selected panel, red for index 3, gets its _shadow background, and the others keep
        // the plain one.
        assertEquals(R.drawable.red_color_panel_bg_shadow, backgroundOf(activity.findViewById(R.id.redcolor_view)));
        assertEquals(R.drawable.yellow_color_panel_bg, backgroundOf(activity.findViewById(R.id.yellowcolor_view)));
        // With the permission the activity also starts ColorService, besides binding it.
        assertEquals(ColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withNothingStoredTintOneAtSixtyOnePercentIsShown() {
        grantAndProvideService();
        MainActivity activity = launch();

        // With nothing stored, the activity uses index 1 and 61 percent.
        assertEquals(activity.getString(R.string.mode_2), text(activity, R.id.modetip_textview));
        assertEquals("61%", text(activity, R.id.percent_textView));
        assertEquals(R.drawable.yellow_color_panel_bg_shadow, backgroundOf(activity.findViewById(R.id.yellowcolor_view)));
    }

    @Test
    public void tappingAPanelAppliesShowsAndStoresItsTint() {
        grantAndProvideService();
        SettingsStore.getInstance().put("color_index", 4);
        MainActivity activity = launch();

        activity.findViewById(R.id.greencolor_view).performClick();
        // Two seconds of idle time let the overlay's fade run to its end before its colour is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals(2, SettingsStore.getInstance().get("color_index", 1));
        assertEquals(activity.getString(R.string.mode_3), text(activity, R.id.modetip_textview));
        assertEquals(R.drawable.green_color_panel_bg_shadow, backgroundOf(activity.findViewById(R.id.greencolor_view)));
        assertEquals(R.drawable.black_color_panel_bg, backgroundOf(activity.findViewById(R.id.blackcolor_view)));
        // The expected tint uses the default strength 61, index 2 and the night flag false,
        // matching what ColorService passes while OverlayHelper.isNightTime() is false.
        assertEquals(OverlayHelper.computeTint(61, 2, false), overlayColor());
    }

    @Test
    public void movingTheBarShowsStoresAndAppliesTheStrength() {
        grantAndProvideService();
        SettingsStore.getInstance().put("color_index", 1);
        MainActivity activity = launch();

        ((IndicatorSeekBar) activity.findViewById(R.id.blue_filter_seekbar)).setProgress(30);
        // setProgress reaches the activity's listener, which shows, stores and applies the
        // strength; the idle then lets the fade finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals("30%", text(activity, R.id.percent_textView));
        // 61 is only the default passed to get; the result shows that 30 was stored.
        assertEquals(30, SettingsStore.getInstance().get("filter_radio", 61));
        assertEquals(OverlayHelper.computeTint(30, 1, false), overlayColor());
    }

    @Test
    public void withPermissionBothMenuEntriesMailTheDeviceDetails() {
        grantAndProvideService();
        MainActivity activity = launch();

        activity.findViewById(R.id.more_imageView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // With the permission held, item 0 mails like item 1 instead of prompting.
        assertEquals(2, menu.getMenu().size());
        for (int i = 0; i < 2; i++) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            Intent mail = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:feedback@mail.example", mail.getDataString());
            String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
            // The subject starts with the manufacturer, model, release and SDK level inside 【】.
            assertTrue(subject, subject.startsWith("【" + Build.MANUFACTURER + "," + Build.MODEL + ","
                    + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT + "】"));
        }
    }

    @Test
    public void backSendsTheTaskAwayWithThePushBottomAnimation() {
        grantAndProvideService();
        MainActivity activity = launch();

        // The activity must stay unfinished, yet have the push_bottom pair set as its pending
        // transition.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(R.anim.push_bottom_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void systemBroadcastsKeepOneBindingThatDestroyReleases() {
        grantAndProvideService();
        // Built without the launcher intent; the controller is kept for the later lifecycle calls.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A connectivity change and a power connection each reach the app. The binding count stays
        // at one, so neither adds a second connection.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Destroying the activity unbinds, leaving no connection.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
