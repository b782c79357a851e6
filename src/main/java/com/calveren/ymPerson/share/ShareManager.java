/*
 * Exposes sharing and third-party login to React Native JavaScript through the Umeng social SDK.
 * Both auth and share turn a numeric platform code into an SDK platform and reject early when that
 * app is not installed. They then settle the JS promise from the SDK callback: "1" on share
 * success, or a rejection coded "0" for error, "2" for cancel and "3" for not installed. All SDK
 * calls use the static activity set by initActivity, so initActivity has to run before JS calls
 * either method. Activity results are forwarded to the SDK so that its callbacks can fire.
 */
package com.calveren.ymPerson.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calveren.ymPerson.R;

import java.util.Map;

public class ShareManager extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Static, so one activity is shared by every instance of this module. It stays null until
     * initActivity runs, and each later call replaces it.
     */
    private static Activity mActivity = null;
    private Context context;

    public static void initActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread rather than on the bridge
     * thread that invokes ReactMethod calls.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public ShareManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        // Registering here is what routes activity results to onActivityResult below.
        reactContext.addActivityEventListener(this);
    }

    private static void runOnMainThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public String getName() {
        return "ShareManager";
    }

    /**
     * 授权
     */
    @ReactMethod
    public void auth(int platform, final Promise promise) {
        // The JS code is mapped to the SDK enum and back through its SNS platform descriptor; for
        // example, 1 yields WEIXIN.
        SHARE_MEDIA share_media = getSharePlatform(platform).toSnsPlatform().mPlatform;
        boolean isInstall = UMShareAPI.get(mActivity).isInstall(mActivity, share_media);
        if (!isInstall) {
            promise.reject("3", "noInstall");
            return;
        }
        // Fetches the user's profile on that platform, and the callbacks below settle the promise.
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                Log.e("ReactNativeJS","onComplete==== ");
                WritableMap writableMap = Arguments.createMap();
                // 授权信息 Map<String,String> 逐项传给 JS
                for (String key : map.keySet()) {
                    writableMap.putString(key,map.get(key));
                }
                promise.resolve(writableMap);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                Log.e("ReactNativeJS","onError==== "+throwable.getMessage());
                promise.reject("0", throwable.getMessage());
                return;
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                promise.reject("2", "cancel");
                return;
            }
        });
    }

    /**
     * 分享
     *
     * @param title        分享标题
     * @param description       描述
     * @param contentUrl      链接
     * @param imgUrl       缩略图Url
     * @param platform   应用平台 1:微信好友 2:新浪微博 3:qq好友 4:微信朋友圈 5:qq空间
     */
    @ReactMethod
    public void share(String title, String description, String contentUrl, String imgUrl, int platform, final Promise promise) {
        final SHARE_MEDIA share_media = getSharePlatform(platform).toSnsPlatform().mPlatform;
        boolean isInstall = UMShareAPI.get(mActivity).isInstall(mActivity, share_media);
        if (!isInstall) {
            promise.reject("3", "noInstall");
            return;
        }
        // Builds the shared link card: the URL comes from contentUrl, and the title, image and
        // description are set below.
        final UMWeb web = new UMWeb(contentUrl);
        web.setTitle(title);//标题
        UMImage umImage = null;
        // A null imgUrl falls back to the bundled ic_share image, while an empty string still
        // takes the URL branch.
        if (imgUrl != null) {
            umImage = new UMImage(context, imgUrl);
        } else {
            umImage = new UMImage(context, R.mipmap.ic_share);
        }
        // The bundled icon becomes the image's own thumbnail, and that image is then attached as
        // the card's thumbnail.
        UMImage thumb = new UMImage(context, R.mipmap.ic_share);
        umImage.setThumb(thumb);
        web.setThumb(umImage);  //缩略图
        web.setDescription(description);//描述
        // The share action is built and started on the main thread, and the listener settles the
        // promise later.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(mActivity).setPlatform(share_media)//传入平台
                        .withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                promise.resolve("1");
                                return;
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                promise.reject("0", throwable.getMessage());
                                return;
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                promise.reject("2", "cancel");
                                return;
                            }
                        })
                        .share();//执行分享
            }
        });
    }
    /**
     * Codes follow the platform list in share's doc: 1 WEIXIN, 2 SINA, 3 QQ, 4 WEIXIN_CIRCLE, 5
     * QZONE. Any other value returns null.
     */
    private SHARE_MEDIA getSharePlatform(int platform) {
        SHARE_MEDIA share_media = null;
        switch (platform) {
            case 1:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                share_media = SHARE_MEDIA.SINA;
                break;
            case 3:
                share_media = SHARE_MEDIA.QQ;
                break;
            case 4:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 5:
                share_media = SHARE_MEDIA.QZONE;
                break;
        }
        return share_media;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the result to the SDK for the stored activity rather than the activity argument,
        // so the pending login or share listener receives its outcome.
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
