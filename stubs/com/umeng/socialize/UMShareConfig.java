// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): sign-in options (the stand-in asks for the user id on every getPlatformInfo).
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
