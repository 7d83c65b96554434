/*
 * Stand-in for the upgrade SDK. It reaches no upgrade server: an upgrade exists only once a caller
 * hands one to report, which then tells the app. The download of that upgrade is real (see
 * DownloadTask) and goes to the app's cache folder.
 */
package com.tencent.bugly.beta;

import android.content.Context;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;

public final class Beta {
    private static Context context;
    private static Runnable onUpgrade;
    private static UpgradeInfo upgrade;
    private static DownloadTask task;
    private static DownloadListener listener;

    // Forwards to the listener registered when the call happens, so unregisterDownloadListener()
    // silences a running task
    private static final DownloadListener FORWARD = new DownloadListener() {
        @Override
        public void onReceive(DownloadTask task) {
            if (listener != null) listener.onReceive(task);
        }

        @Override
        public void onCompleted(DownloadTask task) {
            if (listener != null) listener.onCompleted(task);
        }

        @Override
        public void onFailed(DownloadTask task, int errorCode, String errorMsg) {
            if (listener != null) listener.onFailed(task, errorCode, errorMsg);
        }
    };

    private Beta() {
    }

    // onUpgrade runs each time an upgrade is reported
    public static void init(Context appContext, Runnable upgradeCallback) {
        context = appContext.getApplicationContext();
        onUpgrade = upgradeCallback;
    }

    public static void report(UpgradeInfo info) {
        upgrade = info;
        task = new DownloadTask(info.apkUrl, new File(context.getCacheDir(), "upgrade.apk"));
        if (onUpgrade != null) onUpgrade.run();
    }

    public static UpgradeInfo getUpgradeInfo() {
        return upgrade;
    }

    public static DownloadTask getStrategyTask() {
        return task;
    }

    public static DownloadTask startDownload() {
        task.start(FORWARD);
        return task;
    }

    public static void cancelDownload() {
        task.cancel();
    }

    public static void registerDownloadListener(DownloadListener downloadListener) {
        listener = downloadListener;
    }

    public static void unregisterDownloadListener() {
        listener = null;
    }
}
