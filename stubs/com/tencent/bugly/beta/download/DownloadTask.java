/*
 * Stand-in for the upgrade SDK's download task: it copies a URL into a file off the main thread.
 * Every status change after the start, and every call to the listener, happens on the main thread.
 */
package com.tencent.bugly.beta.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DELETED = 4;
    public static final int FAILED = 5;

    private final String url;
    private final File file;
    private volatile int status = INIT;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    // Starts the copy unless it is running or done already
    public void start(final DownloadListener listener) {
        if (status == DOWNLOADING || status == COMPLETE) return;
        status = DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(listener);
            }
        }).start();
    }

    public void cancel() {
        if (status == DOWNLOADING) status = PAUSED;
    }

    private void copy(DownloadListener listener) {
        report(listener, DOWNLOADING, 0, null);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (status != DOWNLOADING) return;
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            report(listener, FAILED, -1, e.toString());
            return;
        }
        report(listener, COMPLETE, 0, null);
    }

    // Sets the status and tells the listener on the main thread, unless the task was cancelled
    private void report(final DownloadListener listener, final int result, final int errorCode,
            final String errorMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status != DOWNLOADING) return;
                status = result;
                if (result == DOWNLOADING) {
                    listener.onReceive(DownloadTask.this);
                } else if (result == COMPLETE) {
                    listener.onCompleted(DownloadTask.this);
                } else {
                    listener.onFailed(DownloadTask.this, errorCode, errorMsg);
                }
            }
        });
    }
}
