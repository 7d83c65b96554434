/*
 * Stand-in for the upgrade SDK's download task: it copies a URL into a file off the main thread.
 * Every status change after the start, and every call to the listener, happens on the main thread.
 */
package com.tencent.bugly.beta.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class c {
    public static final int NEW = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 5;

    private final String url;
    private final File file;
    private volatile int status = NEW;

    public c(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public int i() {
        return status;
    }

    // Starts the copy unless it is running or done already
    public void start(final b listener) {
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

    private void copy(b listener) {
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
    private void report(final b listener, final int result, final int errorCode, final String errorMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status != DOWNLOADING) return;
                status = result;
                if (result == DOWNLOADING) {
                    listener.a(c.this);
                } else if (result == COMPLETE) {
                    listener.b(c.this);
                } else {
                    listener.a(c.this, errorCode, errorMsg);
                }
            }
        });
    }
}
