/*
 * Drives a demo of the route library from buttons: each click calls a method on the shared
 * RouteLibraryController and passes this activity as the result listener. Login has to succeed
 * first, because OnSuccess stores the bearer string that every later request passes as userAuth.
 * The three download-token requests keep their reply in downloadToken. The "DownloadSec" button
 * then parses that reply and builds an OSS client from the temporary credentials. Any failure
 * reported by the controller, and any exception while parsing the token, is shown as a short
 * toast.
 */
package com.talletro.requestUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.talletro.requestUtils.routelibrary.ConfigLibrary;
import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.controller.RouteLibraryController;
import com.talletro.requestUtils.routelibrary.controller.TaskResultListener;

import org.json.JSONObject;

import unnamed.ConnectDataCallBack;
import unnamed.WulianOssClient;

public class MainActivity extends Activity implements View.OnClickListener, TaskResultListener {

    private static final String DEFAULT_ALIYUN_STS_OSS_URL_SUFFIX = ".aliyuncs.com";

    // 演示账号与设备
    private static final String USERNAME = "demo";
    private static final String PASSWORD = "demo123456";
    private static final String DEVICE_ID = "cam-0001";
    private static final String DEVICE_TYPE = "camera";
    private static final String SDOMAIN = "video";
    private static final String PIC_KEY = "cam-0001/snap.jpg";
    private static final int PAGE = 1;
    private static final int SIZE = 20;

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

    /**
     * Null until a V3_LOGIN success sets it to "Bearer " plus the returned data, so requests sent
     * before login pass null.
     */
    private String userAuth;

    private String urlKey;

    private int urlKeySize = 0;

    private RouteLibraryController controller;

    // 通知列表的查询时间（秒）
    private int timestamp;

    // 最近一次下载令牌应答
    private String downloadToken;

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
        // The views must be bound before setListener attaches click handlers, or the buttons would
        // still be null.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        bt_checkLogin = findViewById(R.id.bt_checkLogin);
        bt_V3UserDevices = findViewById(R.id.bt_V3UserDevices);
        bt_V3TokenDownloadPic = findViewById(R.id.bt_V3TokenDownloadPic);
        bt_V3TokenDownloadVideo = findViewById(R.id.bt_V3TokenDownloadVideo);
        bt_V3TokenDownloadReplay = findViewById(R.id.bt_V3TokenDownloadReplay);
        bt_V3NoticeMoveList = findViewById(R.id.bt_V3NoticeMoveList);
        bt_V3NoticeVideoList = findViewById(R.id.bt_V3NoticeVideoList);
        bt_appServer = findViewById(R.id.bt_appServer);
        bt_logout = findViewById(R.id.bt_logout);
        bt_DownloadSec = findViewById(R.id.bt_DownloadSec);
        bt_BindUnbind = findViewById(R.id.bt_BindUnbind);
    }

    private void initData() {
        controller = RouteLibraryController.getInstance();
        // Taken in whole seconds once per activity creation, so both notice lists query with the
        // same moment; for example 1700000000000 ms becomes 1700000000, which still fits in an
        // int.
        timestamp = (int) (System.currentTimeMillis() / 1000);
    }

    private void setListener() {
        bt_checkLogin.setOnClickListener(this);
        bt_V3UserDevices.setOnClickListener(this);
        bt_V3TokenDownloadPic.setOnClickListener(this);
        bt_V3TokenDownloadVideo.setOnClickListener(this);
        bt_V3TokenDownloadReplay.setOnClickListener(this);
        bt_V3NoticeMoveList.setOnClickListener(this);
        bt_V3NoticeVideoList.setOnClickListener(this);
        bt_appServer.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
        bt_DownloadSec.setOnClickListener(this);
        bt_BindUnbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button shares this one handler, which picks the request by view id.
        switch (v.getId()) {
        case R.id.bt_checkLogin:
            controller.V3Login(USERNAME, PASSWORD, this);
            break;
        case R.id.bt_V3UserDevices:
            controller.V3UserDevices(userAuth, DEVICE_TYPE, PAGE, SIZE, this);
            break;
        case R.id.bt_V3TokenDownloadPic:
            controller.V3TokenDownloadPic(userAuth, PIC_KEY, this);
            break;
        case R.id.bt_V3TokenDownloadVideo:
            controller.V3TokenDownloadVideo(userAuth, DEVICE_ID, SDOMAIN, this);
            break;
        case R.id.bt_V3TokenDownloadReplay:
            controller.V3TokenDownloadReplay(userAuth, DEVICE_ID, SDOMAIN, this);
            break;
        case R.id.bt_V3NoticeMoveList:
            controller.V3NoticeMoveList(userAuth, timestamp, PAGE, SIZE, this);
            break;
        case R.id.bt_V3NoticeVideoList:
            controller.V3NoticeVideoList(userAuth, DEVICE_ID, timestamp, PAGE, SIZE, this);
            break;
        case R.id.bt_appServer:
            controller.V3Server(this);
            break;
        case R.id.bt_logout:
            controller.V3Logout(userAuth, this);
            break;
        case R.id.bt_BindUnbind:
            controller.V3BindUnbind(userAuth, DEVICE_ID, this);
            break;
        case R.id.bt_DownloadSec:
            // If no download token has arrived yet, or the reply lacks a field, the parse or a
            // getString call throws, and the catch turns that into a failure toast.
            try {
                JSONObject token = new JSONObject(downloadToken);
                // Uses the reply's region, bucket, key and STS credential fields from the most
                // recent download-token reply.
                downURL(ConfigLibrary.HTTPS_PROTOCOL + token.getString("region") + DEFAULT_ALIYUN_STS_OSS_URL_SUFFIX,
                        token.getString("bucket"), token.getString("key"), token.getString("accessKeyId"),
                        token.getString("accessKeySecret"), token.getString("securityToken"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "失败 \n" + e, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    public void downURL(String endpoint, String bucket, String objectKey, String accessKeyId,
            String accessKeySecret, String securityToken) {
        // Temporary STS credentials need the security token together with the key pair; the
        // provider carries all three to the OSS client.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,
                securityToken);
        OSSClient oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        // Builds the public (unsigned) object URL for the bucket and key and stores it in urlKey.
        urlKey = oss.presignPublicObjectURL(bucket, objectKey);
    }

    @Override
    public void OnSuccess(RouteApiType type, String data) {

        switch (type) {
        case V3_LOGIN:
            // Stores the auth string in the bearer form that every later controller call sends.
            userAuth = "Bearer " + data;
            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            break;
        case V3_USER_DEVICES:
            System.out.println("成功");
            break;
        case V3_TOKEN_DOWNLOAD_PIC:
        case V3_TOKEN_DOWNLOAD_VIDEO:
        case V3_TOKEN_DOWNLOAD_REPLAY:
            // Picture, video and replay tokens share one field, so the download button always uses
            // whichever of them arrived last.
            downloadToken = data;
            break;
        default:
            break;
        }

    }

    @Override
    public void OnFail(RouteApiType type, Exception e) {
        // One handler for every request type; the toast shows the exception text but not which
        // request failed.
        Toast.makeText(MainActivity.this, "失败 \n" + e, Toast.LENGTH_SHORT).show();
    }
}
