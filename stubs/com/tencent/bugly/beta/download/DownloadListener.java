/* Stand-in for the upgrade SDK's download listener: downloading, completed and failed. */
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int errorCode, String errorMsg);
}
