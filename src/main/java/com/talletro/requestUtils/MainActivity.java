package com.talletro.requestUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.controller.TaskResultListener;

import unnamed.ConnectDataCallBack;
import unnamed.WulianOssClient;

/**
 * Receives both button clicks and route library results, so both kinds of event run through this
 * one activity.
 */
public class MainActivity extends Activity implements View.OnClickListener, TaskResultListener {

    private static final String DEFAULT_ALIYUN_STS_OSS_URL_SUFFIX = ".aliyuncs.com";

    // 获取token
    private Button bt_checkLogin;
    // 获取用户设备
    private Button bt_V3UserDevices;
    // 令牌下载图片
    private Button bt_V3TokenDownloadPic;
    // 令牌下载视频
    private Button bt_V3TokenDownloadVideo;
    // 令牌下载回放
    private Button bt_V3TokenDownloadReplay;
    // 移动侦测通知消息列表
    private Button bt_V3NoticeMoveList;
    // 视频通话录制通知消息列表
    private Button bt_V3NoticeVideoList;
    private Button bt_appServer;

    private Button bt_logout;

    private Button bt_DownloadSec;

    private Button bt_BindUnbind;

    private String userAuth;

    private String urlKey;

    private int urlKeySize = 0;

    private WulianOssClient mClient;

    ConnectDataCallBack mListener = new ConnectDataCallBack() {
        @Override
        public void onRequestObjectEndFlag() {
        }

        @Override
        public void onRequestGetObjectResultOK(long size) {
        }

        @Override
        public void onH264StreamMessage(byte[] data, int offset, int length) {
        }

        @Override
        public void onDisconnect(int code, String message) {
        }

        @Override
        public void onError(Exception e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    private void initView() {
    }

    private void initData() {
    }

    private void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each call builds a new client from the temporary STS credentials and replaces urlKey with
     * the public URL for the object.
     */
    public void downURL(String endpoint, String bucket, String objectKey, String accessKeyId,
            String accessKeySecret, String securityToken) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,
                securityToken);
        OSSClient oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        // A public URL carries no signature, so it opens only objects that can be read without
        // credentials.
        urlKey = oss.presignPublicObjectURL(bucket, objectKey);
    }

    @Override
    public void OnSuccess(RouteApiType type, String data) {

        switch (type) {
        case CheckLogin:
            // The "Bearer " prefix, with its space, lets userAuth be sent as an Authorization
            // header value unchanged.
            userAuth = "Bearer " + data;
            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            break;
        case GetUserDevicesReqWithSnapInfoInOrderWithPagesAndTypes:
            System.out.println("成功");
            break;
        default:
            break;
        }

    }

    @Override
    public void OnFail(RouteApiType type, Exception e) {
        Toast.makeText(MainActivity.this, "失败 \n" + e, Toast.LENGTH_SHORT).show();
    }
}
