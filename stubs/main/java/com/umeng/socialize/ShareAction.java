/*
 * Stand-in for the Umeng share SDK (not served): shares a web page by starting the platform's app
 * with it, for a result that UMShareAPI.onActivityResult hands to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(platform.getAppPackage())
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, web.getUrl())
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TITLE, web.getDescription());
        if (web.getThumb() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, web.getThumb().getUri());
        }
        UMShareAPI.get(activity).startForResult(activity, platform, intent, null, listener);
    }
}
