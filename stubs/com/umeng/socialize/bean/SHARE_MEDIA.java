// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): the platforms, with the name shown on the share board and the app package a share goes to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"),
    /**
     * Only two platforms; the SDK's enum lists many more.
     */
    WEIXIN("微信", "com.tencent.mm");

    public final String showWord;
    public final String packageName;

    SHARE_MEDIA(String showWord, String packageName) {
        this.showWord = showWord;
        this.packageName = packageName;
    }
}
