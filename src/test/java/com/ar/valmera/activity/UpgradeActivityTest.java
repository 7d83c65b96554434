/*
 * Checks the upgrade flow from the SDK's report to the download. report hands Beta an UpgradeInfo,
 * which makes App's callback start UpgradeActivity, and the test builds the activity from that
 * intent. Confirm must start a download into the cache as upgrade.apk. A missing source must end
 * FAILED, and cancel must leave a running download PAUSED.
 */
package com.ar.valmera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ar.valmera.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Hands the upgrade to the SDK as its server would, and opens what the app starts for it
    private UpgradeActivity report(String fileUrl) {
        // 5242880 bytes is 5 × 1048576, which the screen shows as 5.00 M.
        Beta.report(new UpgradeInfo("v2.0", "更快更省电", 5242880L, fileUrl));
        // App's callback starts the activity through the application, so the shadow application
        // records the intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, opened).setup().get();
    }

    // Lets the download thread end and its results reach the main thread
    private static void awaitEnd(DownloadTask task) throws InterruptedException {
        // Waits at most 250 × 20 ms, about 5 s, and stops as soon as the status leaves
        // DOWNLOADING. Each pass idles the main looper so that posted progress and results are
        // handled.
        for (int i = 0; i < 250 && (task.getStatus() == DownloadTask.DOWNLOADING); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(UpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDownloadsTheReportedUpgradeIntoTheCache() throws Exception {
        File source = File.createTempFile("upgrade", ".apk");
        byte[] content = new byte[20000];
        // (byte) i wraps every 256, giving a repeating pattern that a truncated or shifted copy
        // would not match.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        Files.write(source.toPath(), content);
        UpgradeActivity activity = report(source.toURI().toString());

        assertEquals("v2.0", text(activity, R.id.title));
        assertEquals("更快更省电", text(activity, R.id.content));
        assertEquals("大小：5.00 M", text(activity, R.id.size_textView));

        activity.findViewById(R.id.confirm).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Confirm closes the activity while the download carries on.
        assertTrue(activity.isFinishing());

        awaitEnd(Beta.getStrategyTask());
        assertEquals(DownloadTask.COMPLETE, Beta.getStrategyTask().getStatus());
        assertEquals("下载成功，开始安装", ShadowToast.getTextOfLatestToast());
        // The source file must arrive byte for byte as upgrade.apk in the cache directory.
        assertArrayEquals(content, Files.readAllBytes(new File(app.getCacheDir(), "upgrade.apk").toPath()));
    }

    @Test
    public void anUnreadableUrlFailsTheDownload() throws Exception {
        // The URL points at a file that is never created, so reading it fails.
        report(new File(app.getCacheDir(), "missing.apk").toURI().toString()).findViewById(R.id.confirm).performClick();

        awaitEnd(Beta.getStrategyTask());
        assertEquals(DownloadTask.FAILED, Beta.getStrategyTask().getStatus());
    }

    @Test
    public void cancelStopsARunningDownloadAndCloses() throws Exception {
        File source = File.createTempFile("upgrade", ".apk");
        UpgradeActivity activity = report(source.toURI().toString());
        // A download is started directly so that cancel meets one in progress; the empty temp file
        // is its source.
        DownloadTask task = Beta.startDownload();

        activity.findViewById(R.id.cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(DownloadTask.PAUSED, task.getStatus());
        // What the download thread reports afterwards changes nothing
        Thread.sleep(300);
        // The sleep and this idle give late results from the download thread time to arrive before
        // the status is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTask.PAUSED, task.getStatus());
    }
}
