/*
 * Mutable holder naming the Weibo package and activity, plus an integer type.
 */
package com.umeng.socialize.media;

public final class WeiboShareTarget {
    /**
     * 微博包名
     */
    public String packageName = "com.sina.weibo";
    /**
     * 微博分享的Activity名, 默认
     */
    public String activityName = "com.sina.weibo.SSOActivity";

    public int type;
}
