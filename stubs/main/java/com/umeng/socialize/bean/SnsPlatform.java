/*
 * Stand-in for the Umeng share SDK (not served): the platform a SHARE_MEDIA stands for.
 */
package com.umeng.socialize.bean;

public class SnsPlatform {

    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
