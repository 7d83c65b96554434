/* Stand-in for the upgrade SDK's download listener: downloading, completed and failed. */
package com.tencent.bugly.beta.a;

public interface b {
    void a(c task);

    void b(c task);

    void a(c task, int errorCode, String errorMsg);
}
