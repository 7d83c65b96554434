/*
 * Launches the app through its launcher intent under Robolectric. It prints the launched class,
 * the mode tip and strength texts, and whether a dialog is showing, and asserts nothing.
 */
package com.ar.valmera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ar.valmera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as the launcher would, and prints what the main screen shows.
 * Not a test: run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent resolves the launcher activity declared for the package, so the printed name
        // shows which class is launched.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling runs work posted during startup, such as showing the permission dialog, before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog gives null when no dialog was made, hence the null check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Started " + launcher.getComponent().getClassName()
                + "; mode tip: '" + ((TextView) activity.findViewById(R.id.modetip_textview)).getText()
                + "'; strength: '" + ((TextView) activity.findViewById(R.id.percent_textView)).getText()
                + "'; overlay-permission prompt shown: " + (dialog != null && dialog.isShowing()));
    }
}
