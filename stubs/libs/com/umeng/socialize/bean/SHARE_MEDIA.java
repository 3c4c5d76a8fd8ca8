// Stand-in for Umeng share's SHARE_MEDIA: the platforms the app shares to, with each
// platform app's package.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 平台客户端的包名
     */
    public String getPackageName() {
        return packageName;
    }
}
