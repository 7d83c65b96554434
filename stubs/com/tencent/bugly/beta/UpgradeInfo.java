/*
 * Stand-in for the upgrade SDK's upgrade description: title, release notes, size in bytes and file
 * URL.
 */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public final String title;
    public final String newFeature;
    public final long fileSize;
    public final String apkUrl;

    public UpgradeInfo(String title, String newFeature, long fileSize, String apkUrl) {
        this.title = title;
        this.newFeature = newFeature;
        this.fileSize = fileSize;
        this.apkUrl = apkUrl;
    }
}
