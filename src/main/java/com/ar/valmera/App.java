/*
 * Initialises the upgrade SDK with that callback when the application process starts, before any
 * activity runs.
 */
package com.ar.valmera;

import android.app.Application;
import android.content.Intent;

import com.ar.valmera.activity.UpgradeActivity;
import com.tencent.bugly.beta.Beta;

/**
 * Hands the upgrade SDK the callback that opens UpgradeActivity when an upgrade is reported.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Beta.init(this, new Runnable() {
            @Override
            public void run() {
                // The intent starts from the application context, outside any activity task, which
                // is why FLAG_ACTIVITY_NEW_TASK is added.
                startActivity(new Intent(App.this, UpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
