/*
 * Exposes one process-wide client for a family of remote HTTP API calls. Most calls come in two
 * forms: an asynchronous one that returns a RouteAsynTask and reports through a
 * TaskResultListener, and a synchronous one that returns the response string on the calling
 * thread. Callers must first call initRouteLibrary with a user agent, which records the app
 * version name and builds the shared OkHttpClient, and setLibraryPath with a server address;
 * checkEnv enforces both before any request is built. Each API method turns its arguments into a
 * parameter map through RouteLibraryParams and pairs it with a RouteApiType, then hands both to
 * one of two private helpers. Each request gets its own ExecutionContext wrapped around the single
 * shared client.
 */
package com.talletro.requestUtils.routelibrary.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talletro.requestUtils.routelibrary.ConfigLibrary;
import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.http.RouteHttpRequestTask;
import com.talletro.requestUtils.routelibrary.http.RouteHttpSyncRequestTask;
import com.talletro.requestUtils.routelibrary.utils.LibraryPhoneStateUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Singleton holding the endpoint, the user agent and the HTTP client that every request reads. The
 * instance fields are written only by initRouteLibrary, setLibraryPath and
 * setTalletroAESLibraryPath, and read later by the request helpers.
 */
public class RouteLibraryController {
    /**
     * Static pool shared by every asynchronous call, created when the class loads. At most
     * DEFAULT_BASE_THREAD_POOL_SIZE tasks run at once, and further submissions wait in the pool's
     * queue until a thread is free.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(ConfigLibrary.DEFAULT_BASE_THREAD_POOL_SIZE);

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RouteLibraryController gInstance;
    /**
     * Base URL passed to every request task. It is null until setLibraryPath stores it, and
     * checkEnv rejects requests while it is empty.
     */
    private String mEndPoint;
    /**
     * Second server address, stored by setTalletroAESLibraryPath after the same prefix handling as
     * mEndPoint.
     */
    private String mAiKanEndPoint;
    /**
     * Sent with every request. initRouteLibrary only accepts a non-empty value, and checkEnv
     * refuses requests until one is set.
     */
    private String mUserAgent;
    /**
     * Built once by initOkHttp and shared by every ExecutionContext, so connection settings and
     * the dispatcher limit apply across all requests.
     */
    private OkHttpClient innerClient;

    /**
     * Returns the same instance on every call after the first; configuration done through one
     * caller is seen by all others.
     */
    public static RouteLibraryController getInstance() {
        if (gInstance == null) {
            gInstance = new RouteLibraryController();
        }

        return gInstance;
    }

    /**
     * Order matters: the user agent is validated and stored first, then the version name is
     * written to ConfigLibrary, and only then is the client built. Calling this again replaces the
     * stored user agent and builds a new client.
     */
    public void initRouteLibrary(Context context, String userAgent) {
        // Null or empty input throws before any field changes, so an earlier configuration stays
        // intact.
        if (TextUtils.isEmpty(userAgent)) throw new IllegalArgumentException("Please input valid userAgent");
        mUserAgent = userAgent;
        initVersionName(context);
        initOkHttp(context);
    }

    /**
     * Builds the shared client. Redirects are not followed, failed connections are not retried and
     * responses are not cached, so each request task sees the raw server reply for exactly one
     * attempt.
     */
    private void initOkHttp(Context context) {
        // The first redirect settings stop plain redirects and the second stops switches between
        // http and https, so a 3xx reply is returned as is instead of being chased.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform's default hostname check, so a certificate is
                        // accepted only for the host it names.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .retryOnConnectionFailure(false)
                .cache(null);
        // Uses the JVM's default SSL socket factory. The cast is needed because getDefault is
        // declared on SocketFactory and returns that base type.
        SocketFactory factory = SSLSocketFactory.getDefault();
        builder.sslSocketFactory((SSLSocketFactory) factory);
        // A separate dispatcher caps concurrent OkHttp calls at ConfigLibrary.MAX_REQUESTS. It
        // works alongside the thread pool, which already limits how many request tasks run at
        // once.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(ConfigLibrary.MAX_REQUESTS);
        // Connect, read and write timeouts all take ConfigLibrary.TIMEOUT in milliseconds; for
        // example, a value of 15000 gives each phase 15 seconds before it fails.
        builder
                .connectTimeout(ConfigLibrary.TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(ConfigLibrary.TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(ConfigLibrary.TIMEOUT, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher);

        innerClient = builder.build();
    }

    private OkHttpClient getInnerClient() {
        return innerClient;
    }

    /**
     * Shared path for every asynchronous API method: validate the configuration, build a task from
     * the endpoint, user agent, API type, listener and parameters, then submit it to the pool.
     */
    private RouteAsynTask<Void> AsyncUserAgentRequest(RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener) {
        // Runs on the caller's thread, so a missing endpoint or user agent throws
        // IllegalArgumentException at once instead of inside the pool.
        checkEnv();
        // A fresh context per request lets each RouteAsynTask track its own call while the client
        // stays shared.
        ExecutionContext executionContext = new ExecutionContext(getInnerClient());
        Callable<Void> callable = new RouteHttpRequestTask<>(mEndPoint, mUserAgent, apiType, listener, params, executionContext);

        // The returned task wraps the pool's Future, so the result is reported later through the
        // listener and not by this return value.
        return doRequest(callable, executionContext);
    }

    /**
     * Shared path for every synchronous API method. It performs the same checks and builds the
     * same kind of context as the async path, but the request runs on the calling thread and its
     * string result is returned directly.
     */
    private String syncUserAgentRequest(RouteApiType apiType, HashMap<String, String> params) {
        checkEnv();
        ExecutionContext executionContext = new ExecutionContext(getInnerClient());
        RouteHttpSyncRequestTask syncRequest = new RouteHttpSyncRequestTask(mEndPoint, mUserAgent, apiType, params, executionContext);
        // No pool is involved here, so the caller stays blocked until ExecRequest returns.
        return syncRequest.ExecRequest();
    }

    /**
     * Static helper that passes both arguments straight to RouteLibraryParams without any checks,
     * so it needs no instance or prior initialization.
     */
    public static String getDecodeString(String needDecode, String key) {
        return RouteLibraryParams.getDecodeString(needDecode, key);
    }

    /**
     * Null or empty input returns null without calling the encoder. Otherwise the string is passed
     * along with its own length, so "abc" is encoded with a length of 3.
     */
    public static String EncodeMappingString(String needEncode) {
        if (TextUtils.isEmpty(needEncode)) {
            return null;
        }
        return RouteLibraryParams.EncodeMappingString(needEncode, needEncode.length());
    }

    /**
     * Async form of the V3_APP_BELL call. Like every async method below, it builds the parameter
     * map on the caller's thread, so an exception from the params builder surfaces here and not in
     * the listener.
     */
    public RouteAsynTask<Void> V3AppBell(String auth, String did, String action, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_BELL, RouteLibraryParams.V3AppBell(auth, did, action), listener);
    }

    /**
     * Sync counterpart of V3AppBell; it builds the same parameter map and returns the response
     * string.
     */
    public String SyncV3AppBell(String auth, String did, String action) {
        return syncUserAgentRequest(RouteApiType.V3_APP_BELL, RouteLibraryParams.V3AppBell(auth, did, action));
    }

    /**
     * Only the guid goes into the parameters; auth is not needed for this call.
     */
    public RouteAsynTask<Void> V3AppCaptcha(String guid, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_CAPTCHA, RouteLibraryParams.V3AppCaptcha(guid), listener);
    }

    public String SyncV3AppCaptcha(String guid) {
        return syncUserAgentRequest(RouteApiType.V3_APP_CAPTCHA, RouteLibraryParams.V3AppCaptcha(guid));
    }

    /**
     * The guid and email go into the V3_APP_EMAIL parameters.
     */
    public RouteAsynTask<Void> V3AppEmail(String guid, String email, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_EMAIL, RouteLibraryParams.V3AppEmail(guid, email), listener);
    }

    public String SyncV3AppEmail(String guid, String email) {
        return syncUserAgentRequest(RouteApiType.V3_APP_EMAIL, RouteLibraryParams.V3AppEmail(guid, email));
    }

    /**
     * Sends the feedback text together with the search and version values under the given auth.
     */
    public RouteAsynTask<Void> V3AppFeedBack(String auth, String search, String version, String feedback, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_FEEDBACK, RouteLibraryParams.V3AppFeedBack(auth, search, version, feedback), listener);
    }

    public String SyncV3AppFeedBack(String auth, String search, String version, String feedback) {
        return syncUserAgentRequest(RouteApiType.V3_APP_FEEDBACK, RouteLibraryParams.V3AppFeedBack(auth, search, version, feedback));
    }

    /**
     * The auth and device id both go into the flag request.
     */
    public RouteAsynTask<Void> V3AppFlag(String auth, String did, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_FLAG, RouteLibraryParams.V3AppFlag(auth, did), listener);
    }

    public String SyncV3AppFlag(String auth, String did) {
        return syncUserAgentRequest(RouteApiType.V3_APP_FLAG, RouteLibraryParams.V3AppFlag(auth, did));
    }

    /**
     * The dist value is passed to the params builder alongside the mobile number.
     */
    public RouteAsynTask<Void> V3AppMobile(String guid, String mobile, String dist, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_MOBILE, RouteLibraryParams.V3AppMobile(guid, mobile, dist), listener);
    }

    public String SyncV3AppMobile(String guid, String mobile, String dist) {
        return syncUserAgentRequest(RouteApiType.V3_APP_MOBILE, RouteLibraryParams.V3AppMobile(guid, mobile, dist));
    }

    /**
     * The captcha is sent with the mobile number and dist for V3_APP_SMS.
     */
    public RouteAsynTask<Void> V3AppSms(String guid, String mobile, String captcha, String dist, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_SMS, RouteLibraryParams.V3AppSms(guid, mobile, captcha, dist), listener);
    }

    public String SyncV3AppSms(String guid, String mobile, String captcha, String dist) {
        return syncUserAgentRequest(RouteApiType.V3_APP_SMS, RouteLibraryParams.V3AppSms(guid, mobile, captcha, dist));
    }

    /**
     * Sends the received code with the guid and mobile for checking.
     */
    public RouteAsynTask<Void> V3AppSmsCheck(String guid, String mobile, String code, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_APP_SMS_CHECK, RouteLibraryParams.V3AppSmsCheck(guid, mobile, code), listener);
    }

    public String SyncV3AppSmsCheck(String guid, String mobile, String code) {
        return syncUserAgentRequest(RouteApiType.V3_APP_SMS_CHECK, RouteLibraryParams.V3AppSmsCheck(guid, mobile, code));
    }

    /**
     * The bind calls that follow all take the same auth and device id pair, each under its own
     * RouteApiType.
     */
    public RouteAsynTask<Void> V3BindCheck(String auth, String did, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_BIND_CHECK, RouteLibraryParams.V3BindCheck(auth, did), listener);
    }

    public String SyncV3BindCheck(String auth, String did) {
        return syncUserAgentRequest(RouteApiType.V3_BIND_CHECK, RouteLibraryParams.V3BindCheck(auth, did));
    }

    public RouteAsynTask<Void> V3BindResult(String auth, String did, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_BIND_RESULT, RouteLibraryParams.V3BindResult(auth, did), listener);
    }

    public String SyncV3BindResult(String auth, String did) {
        return syncUserAgentRequest(RouteApiType.V3_BIND_RESULT, RouteLibraryParams.V3BindResult(auth, did));
    }

    public RouteAsynTask<Void> V3BindUnbind(String auth, String did, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_BIND_UNBIND, RouteLibraryParams.V3BindUnbind(auth, did), listener);
    }

    public String SyncV3BindUnbind(String auth, String did) {
        return syncUserAgentRequest(RouteApiType.V3_BIND_UNBIND, RouteLibraryParams.V3BindUnbind(auth, did));
    }

    /**
     * Username and password are passed to the params builder unchanged; any encoding happens
     * inside RouteLibraryParams.
     */
    public RouteAsynTask<Void> V3Login(String username, String password, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login(username, password), listener);
    }

    /**
     * Adds an appsecret to the login parameters and uses its own API type. It exists only in async
     * form; this class has no sync variant.
     */
    public RouteAsynTask<Void> V3SmartRoomLogin(String username, String password,String appsecret, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SMARTROOM_LOGIN, RouteLibraryParams.V3SmartRoomLogin(username, password,appsecret), listener);
    }

    public String SyncV3Login(String username, String password) {
        return syncUserAgentRequest(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login(username, password));
    }

    /**
     * All six third-party login values are forwarded in order to V3LoginThird.
     */
    public RouteAsynTask<Void> V3LoginThird(String id, String token, String nick, String avatar, String type, String expires, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_LOGIN_THIRD, RouteLibraryParams.V3LoginThird(id, token, nick, avatar, type, expires), listener);
    }

    public String SyncV3LoginThird(String id, String token, String nick, String avatar, String type, String expires) {
        return syncUserAgentRequest(RouteApiType.V3_LOGIN_THIRD, RouteLibraryParams.V3LoginThird(id, token, nick, avatar, type, expires));
    }

    /**
     * Only the auth value is sent for logout.
     */
    public RouteAsynTask<Void> V3Logout(String auth, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_LOGOUT, RouteLibraryParams.V3Logout(auth), listener);
    }

    public String SyncV3Logout(String auth) {
        return syncUserAgentRequest(RouteApiType.V3_LOGOUT, RouteLibraryParams.V3Logout(auth));
    }

    /**
     * The int timestamp, page and size are passed through unchanged to the params builder, which
     * handles any paging rules.
     */
    public RouteAsynTask<Void> V3NoticeMoveList(String auth, int timestamp, int page, int size, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_NOTICE_MOVE_LIST, RouteLibraryParams.V3NoticeMoveList(auth, timestamp, page, size), listener);
    }

    public String SyncV3NoticeMoveList(String auth, int timestamp, int page, int size) {
        return syncUserAgentRequest(RouteApiType.V3_NOTICE_MOVE_LIST, RouteLibraryParams.V3NoticeMoveList(auth, timestamp, page, size));
    }

    /**
     * Same paging inputs as the move list, plus the device id.
     */
    public RouteAsynTask<Void> V3NoticeVideoList(String auth, String did, int timestamp, int page, int size, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_NOTICE_VIDEO_LIST, RouteLibraryParams.V3NoticeVideoList(auth, did, timestamp, page, size), listener);
    }

    public String SyncV3NoticeVideoList(String auth, String did, int timestamp, int page, int size) {
        return syncUserAgentRequest(RouteApiType.V3_NOTICE_VIDEO_LIST, RouteLibraryParams.V3NoticeVideoList(auth, did, timestamp, page, size));
    }

    /**
     * Passes null in place of a parameter map, so the request task must handle a request with no
     * parameters.
     */
    public RouteAsynTask<Void> V3Server(TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SERVER, null, listener);
    }

    /**
     * Sync form of V3Server, also sending null parameters.
     */
    public String SyncV3Server() {
        return syncUserAgentRequest(RouteApiType.V3_SERVER, null);
    }

    /**
     * The share calls up to V3ShareUnshare all carry the auth and device id, plus a username,
     * description or action where the call needs one.
     */
    public RouteAsynTask<Void> V3Share(String auth, String did, String username, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SHARE, RouteLibraryParams.V3Share(auth, did, username), listener);
    }

    public String SyncV3Share(String auth, String did, String username) {
        return syncUserAgentRequest(RouteApiType.V3_SHARE, RouteLibraryParams.V3Share(auth, did, username));
    }

    /**
     * Builds the list parameters from auth and did only.
     */
    public RouteAsynTask<Void> V3ShareList(String auth, String did, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SHARE_LIST, RouteLibraryParams.V3ShareList(auth, did), listener);
    }

    /**
     * Parameters come from auth and did alone, so the result matches what V3ShareList(auth, did,
     * ...) sends.
     */
    public String SyncV3ShareList(String auth, String did, String username) {
        return syncUserAgentRequest(RouteApiType.V3_SHARE_LIST, RouteLibraryParams.V3ShareList(auth, did));
    }

    public RouteAsynTask<Void> V3ShareRequest(String auth, String did, String desc, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SHARE_REQUEST, RouteLibraryParams.V3ShareRequest(auth, did, desc), listener);
    }

    public String SyncV3ShareRequest(String auth, String did, String desc) {
        return syncUserAgentRequest(RouteApiType.V3_SHARE_REQUEST, RouteLibraryParams.V3ShareRequest(auth, did, desc));
    }

    /**
     * The action is sent with the username it applies to.
     */
    public RouteAsynTask<Void> V3ShareResponse(String auth, String did, String username, String action, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SHARE_RESPONSE, RouteLibraryParams.V3ShareResponse(auth, did, username, action), listener);
    }

    public String SyncV3ShareResponse(String auth, String did, String username, String action) {
        return syncUserAgentRequest(RouteApiType.V3_SHARE_RESPONSE, RouteLibraryParams.V3ShareResponse(auth, did, username, action));
    }

    public RouteAsynTask<Void> V3ShareUnshare(String auth, String did, String username, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_SHARE_UNSHARE, RouteLibraryParams.V3ShareUnshare(auth, did, username), listener);
    }

    public String SyncV3ShareUnshare(String auth, String did, String username) {
        return syncUserAgentRequest(RouteApiType.V3_SHARE_UNSHARE, RouteLibraryParams.V3ShareUnshare(auth, did, username));
    }

    /**
     * Requests a download token for the picture named by key.
     */
    public RouteAsynTask<Void> V3TokenDownloadPic(String auth, String key, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_PIC, RouteLibraryParams.V3TokenDownloadPic(auth, key), listener);
    }

    public String SyncV3TokenDownloadPic(String auth, String key) {
        return syncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_PIC, RouteLibraryParams.V3TokenDownloadPic(auth, key));
    }

    /**
     * The replay and video token calls share the auth, did and sdomain shape and differ only in
     * their RouteApiType.
     */
    public RouteAsynTask<Void> V3TokenDownloadReplay(String auth, String did, String sdomain, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_REPLAY, RouteLibraryParams.V3TokenDownloadReplay(auth, did, sdomain), listener);
    }

    public String SyncV3TokenDownloadReplay(String auth, String did, String sdomain) {
        return syncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_REPLAY, RouteLibraryParams.V3TokenDownloadReplay(auth, did, sdomain));
    }

    public RouteAsynTask<Void> V3TokenDownloadVideo(String auth, String did, String sdomain, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_VIDEO, RouteLibraryParams.V3TokenDownloadVideo(auth, did, sdomain), listener);
    }

    public String SyncV3TokenDownloadVideo(String auth, String did, String sdomain) {
        return syncUserAgentRequest(RouteApiType.V3_TOKEN_DOWNLOAD_VIDEO, RouteLibraryParams.V3TokenDownloadVideo(auth, did, sdomain));
    }

    /**
     * The upload token calls for avatar and log take only the auth value.
     */
    public RouteAsynTask<Void> V3TokenUploadAvatar(String auth, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_TOKEN_UPLOAD_AVATAR, RouteLibraryParams.V3TokenUploadAvatar(auth), listener);
    }

    public String SyncV3TokenUploadAvatar(String auth) {
        return syncUserAgentRequest(RouteApiType.V3_TOKEN_UPLOAD_AVATAR, RouteLibraryParams.V3TokenUploadAvatar(auth));
    }

    public RouteAsynTask<Void> V3TokenUploadLog(String auth, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_TOKEN_UPLOAD_LOG, RouteLibraryParams.V3TokenUploadLog(auth), listener);
    }

    public String SyncV3TokenUploadLog(String auth) {
        return syncUserAgentRequest(RouteApiType.V3_TOKEN_UPLOAD_LOG, RouteLibraryParams.V3TokenUploadLog(auth));
    }

    /**
     * Looks up a user by guid and username; no auth is sent.
     */
    public RouteAsynTask<Void> V3User(String guid, String username, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER, RouteLibraryParams.V3User(guid, username), listener);
    }

    public String SyncV3User(String guid, String username) {
        return syncUserAgentRequest(RouteApiType.V3_USER, RouteLibraryParams.V3User(guid, username));
    }

    /**
     * Sends the avatar value under the given auth.
     */
    public RouteAsynTask<Void> V3UserAvatar(String auth, String avatar, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_AVATAR, RouteLibraryParams.V3UserAvatar(auth, avatar), listener);
    }

    public String SyncV3UserAvatar(String auth, String avatar) {
        return syncUserAgentRequest(RouteApiType.V3_USER_AVATAR, RouteLibraryParams.V3UserAvatar(auth, avatar));
    }

    /**
     * Sets a device's nick and description under the given auth.
     */
    public RouteAsynTask<Void> V3UserDevice(String auth, String did, String nick, String desc, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_DEVICE, RouteLibraryParams.V3UserDevice(auth, did, nick, desc), listener);
    }

    public String SyncV3UserDevice(String auth, String did, String nick, String desc) {
        return syncUserAgentRequest(RouteApiType.V3_USER_DEVICE, RouteLibraryParams.V3UserDevice(auth, did, nick, desc));
    }

    /**
     * The type filter is sent with the int page and size values unchanged.
     */
    public RouteAsynTask<Void> V3UserDevices(String auth, String type, int page, int size, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices(auth, type, page, size), listener);
    }

    public String SyncV3UserDevices(String auth, String type, int page, int size) {
        return syncUserAgentRequest(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices(auth, type, page, size));
    }

    /**
     * The lang value is forwarded with the email, so any language-specific handling happens on the
     * server.
     */
    public RouteAsynTask<Void> V3UserEmail(String auth, String guid, String email, String lang, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_EMAIL, RouteLibraryParams.V3UserEmail(auth, guid, email, lang), listener);
    }

    public String SyncV3UserEmail(String auth, String guid, String email, String lang) {
        return syncUserAgentRequest(RouteApiType.V3_USER_EMAIL, RouteLibraryParams.V3UserEmail(auth, guid, email, lang));
    }

    /**
     * Needs a guid, email, captcha and lang but no auth.
     */
    public RouteAsynTask<Void> V3UserForgetEmail(String guid, String email, String captcha, String lang, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_FORGET_EMAIL, RouteLibraryParams.V3UserForgetEmail(guid, email, captcha, lang), listener);
    }

    public String SyncV3UserForgetEmail(String guid, String email, String captcha, String lang) {
        return syncUserAgentRequest(RouteApiType.V3_USER_FORGET_EMAIL, RouteLibraryParams.V3UserForgetEmail(guid, email, captcha, lang));
    }

    /**
     * The params builder is V3ForgetMobile, whose name differs from this method's; the API type is
     * V3_USER_FORGET_MOBILE.
     */
    public RouteAsynTask<Void> V3UserForgetMobile(String guid, String mobile, String code, String password, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_FORGET_MOBILE, RouteLibraryParams.V3ForgetMobile(guid, mobile, code, password), listener);
    }

    public String SyncV3UserForgetMobile(String guid, String mobile, String code, String password) {
        return syncUserAgentRequest(RouteApiType.V3_USER_FORGET_MOBILE, RouteLibraryParams.V3ForgetMobile(guid, mobile, code, password));
    }

    /**
     * Fetches user info with only the auth value.
     */
    public RouteAsynTask<Void> V3UserInfo(String auth, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_INFO, RouteLibraryParams.V3UserInfo(auth), listener);
    }

    public String SyncV3UserInfo(String auth) {
        return syncUserAgentRequest(RouteApiType.V3_USER_INFO, RouteLibraryParams.V3UserInfo(auth));
    }

    /**
     * Mobile binding and the unbind call below take the same four inputs and differ only in their
     * API type and params builder.
     */
    public RouteAsynTask<Void> V3UserMobile(String auth, String guid, String mobile, String code, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_MOBILE, RouteLibraryParams.V3UserMobile(auth, guid, mobile, code), listener);
    }

    public String SyncV3UserMobile(String auth, String guid, String mobile, String code) {
        return syncUserAgentRequest(RouteApiType.V3_USER_MOBILE, RouteLibraryParams.V3UserMobile(auth, guid, mobile, code));
    }

    public RouteAsynTask<Void> V3UserMobileUnbind(String auth, String guid, String mobile, String code, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_MOBILE_UNBIND, RouteLibraryParams.V3UserMobileUnbind(auth, guid, mobile, code), listener);
    }

    public String SyncV3UserMobileUnbind(String auth, String guid, String mobile, String code) {
        return syncUserAgentRequest(RouteApiType.V3_USER_MOBILE_UNBIND, RouteLibraryParams.V3UserMobileUnbind(auth, guid, mobile, code));
    }

    /**
     * Sends the new password under the given auth.
     */
    public RouteAsynTask<Void> V3UserPassword(String auth, String password, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_PASSWORD, RouteLibraryParams.V3UserPassword(auth, password), listener);
    }

    public String SyncV3UserPassword(String auth, String password) {
        return syncUserAgentRequest(RouteApiType.V3_USER_PASSWORD, RouteLibraryParams.V3UserPassword(auth, password));
    }

    /**
     * Mobile registration uses the V3Register builder, not a V3UserRegister one.
     */
    public RouteAsynTask<Void> V3UserRegister(String guid, String mobile, String code, String password, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_REGISTER, RouteLibraryParams.V3Register(guid, mobile, code, password), listener);
    }

    public String SyncV3UserRegister(String guid, String mobile, String code, String password) {
        return syncUserAgentRequest(RouteApiType.V3_USER_REGISTER, RouteLibraryParams.V3Register(guid, mobile, code, password));
    }

    /**
     * Email registration forwards all six values to V3RegisterEmail in the same order.
     */
    public RouteAsynTask<Void> V3UserRegisterEmail(String guid, String email, String username, String captcha, String password, String lang, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_REGISTER_EMAIL, RouteLibraryParams.V3RegisterEmail(guid, email, username, captcha, password, lang), listener);
    }

    public String SyncV3UserRegisterEmail(String guid, String email, String username, String captcha, String password, String lang) {
        return syncUserAgentRequest(RouteApiType.V3_USER_REGISTER_EMAIL, RouteLibraryParams.V3RegisterEmail(guid, email, username, captcha, password, lang));
    }

    /**
     * Changes the username under the given auth.
     */
    public RouteAsynTask<Void> V3UserUserName(String auth, String username, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_USER_USERNAME, RouteLibraryParams.V3UserUserName(auth, username), listener);
    }

    public String SyncV3UserUserName(String auth, String username) {
        return syncUserAgentRequest(RouteApiType.V3_USER_USERNAME, RouteLibraryParams.V3UserUserName(auth, username));
    }

    /**
     * The dev and stable version checks take the same search and version inputs and differ only in
     * their API type.
     */
    public RouteAsynTask<Void> V3VersionDev(String search, String version, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_VERSION_DEV, RouteLibraryParams.V3VersionDev(search, version), listener);
    }

    public String SyncV3VersionDev(String search, String version) {
        return syncUserAgentRequest(RouteApiType.V3_VERSION_DEV, RouteLibraryParams.V3VersionDev(search, version));
    }

    public RouteAsynTask<Void> V3VersionStable(String search, String version, TaskResultListener listener) {
        return AsyncUserAgentRequest(RouteApiType.V3_VERSION_STABLE, RouteLibraryParams.V3VersionStable(search, version), listener);
    }

    public String SyncV3VersionStable(String search, String version) {
        return syncUserAgentRequest(RouteApiType.V3_VERSION_STABLE, RouteLibraryParams.V3VersionStable(search, version));
    }

    /**
     * Submits the callable to the static pool, then wraps the returned Future with the request's
     * context so the caller gets one handle for both.
     */
    private RouteAsynTask<Void> doRequest(Callable<Void> callable, ExecutionContext executionContext) {
        return RouteAsynTask.wrapRequestTask(executorService.submit(callable), executionContext);
    }

    /**
     * 设置服务器，缺少时补上 https:// 前缀
     */
    public void setLibraryPath(String serverHttpsPath) {
        // Null or empty input throws and leaves the stored endpoint unchanged.
        if (TextUtils.isEmpty(serverHttpsPath)) throw new IllegalArgumentException("Please input valid server URL");
        // Only the exact HTTPS_PROTOCOL prefix counts. A value that already has it is kept as
        // given, and any other value, including one with different scheme text, gets the prefix
        // added in front; "example.com" becomes HTTPS_PROTOCOL followed by "example.com".
        if (serverHttpsPath.startsWith(ConfigLibrary.HTTPS_PROTOCOL)) {
            mEndPoint = serverHttpsPath;
        } else {
            mEndPoint = ConfigLibrary.HTTPS_PROTOCOL + serverHttpsPath;
        }
    }

    /**
     * 设置 AiKan 服务器，缺少时补上 https:// 前缀
     */
    public void setTalletroAESLibraryPath(String serverHttpsPath) {
        // Same rules as setLibraryPath, but the result goes to mAiKanEndPoint and the message
        // names the AiKan server.
        if (TextUtils.isEmpty(serverHttpsPath))
            throw new IllegalArgumentException("Please input valid AiKan server URL");
        // A value with the prefix is stored as given; any other value gets HTTPS_PROTOCOL added in
        // front.
        if (serverHttpsPath.startsWith(ConfigLibrary.HTTPS_PROTOCOL)) {
            mAiKanEndPoint = serverHttpsPath;
        } else {
            mAiKanEndPoint = ConfigLibrary.HTTPS_PROTOCOL + serverHttpsPath;
        }
    }

    /**
     * Writes to the static ConfigLibrary.VERSION_NAME, so the value is shared by everything that
     * reads that field, not just this instance.
     */
    private void initVersionName(Context context) {
        try {
            ConfigLibrary.VERSION_NAME = LibraryPhoneStateUtil.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the endpoint first, then the user agent, so when neither is set the caller is pointed
     * to setLibraryPath first.
     */
    private void checkEnv() {
        if (TextUtils.isEmpty(mEndPoint)) throw new IllegalArgumentException("Please set Server URL using setLibraryPath()");
        if (TextUtils.isEmpty(mUserAgent)) throw new IllegalArgumentException("Please set User Agent using initRouteLibrary()");
    }
}
