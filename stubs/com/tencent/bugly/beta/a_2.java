/*
 * Stand-in for the upgrade SDK. It reaches no upgrade server: an upgrade exists only once a caller
 * hands one to report, which then tells the app. The download of that upgrade is real (see a.c)
 * and goes to the app's cache folder.
 */
package com.tencent.bugly.beta;

import android.content.Context;

import com.tencent.bugly.beta.a.b;
import com.tencent.bugly.beta.a.c;

import java.io.File;

public final class a_2 {
    private static Context context;
    private static Runnable onUpgrade;
    private static UpgradeInfo upgrade;
    private static c task;
    private static b listener;

    // Forwards to the listener registered when the call happens, so d() silences a running task
    private static final b FORWARD = new b() {
        @Override
        public void a(c task) {
            if (listener != null) listener.a(task);
        }

        @Override
        public void b(c task) {
            if (listener != null) listener.b(task);
        }

        @Override
        public void a(c task, int errorCode, String errorMsg) {
            if (listener != null) listener.a(task, errorCode, errorMsg);
        }
    };

    private a_2() {
    }

    // onUpgrade runs each time an upgrade is reported
    public static void init(Context appContext, Runnable upgradeCallback) {
        context = appContext.getApplicationContext();
        onUpgrade = upgradeCallback;
    }

    public static void report(UpgradeInfo info) {
        upgrade = info;
        task = new c(info.fileUrl, new File(context.getCacheDir(), "upgrade.apk"));
        if (onUpgrade != null) onUpgrade.run();
    }

    public static UpgradeInfo c() {
        return upgrade;
    }

    public static c g() {
        return task;
    }

    public static c e() {
        task.start(FORWARD);
        return task;
    }

    public static void f() {
        task.cancel();
    }

    public static void a(b downloadListener) {
        listener = downloadListener;
    }

    public static void d() {
        listener = null;
    }
}
