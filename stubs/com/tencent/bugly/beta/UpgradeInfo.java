/* Stand-in for the upgrade SDK's upgrade description: b title, c release notes, m size in bytes. */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public final String b;
    public final String c;
    public final long m;
    public final String fileUrl;

    public UpgradeInfo(String title, String notes, long size, String fileUrl) {
        this.b = title;
        this.c = notes;
        this.m = size;
        this.fileUrl = fileUrl;
    }
}
