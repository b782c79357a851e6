/*
 * Builds each cloud call's parameter map and handles the two text codings the server uses. Every
 * builder sends name/value pairs through params, which drops null values and turns numbers into
 * decimal strings. RouteHttpSyncRequestTask then adds "os" and "version" defaults under the map,
 * removes "auth" to send it as a header, and sends the rest as fields. getDecodeString reverses
 * the server's AES and Base64 coding, and EncodeMappingString Base64-encodes a prefix of a string.
 */
package com.talletro.requestUtils.routelibrary.controller;

import android.util.Base64;

import com.talletro.requestUtils.routelibrary.ConfigLibrary;

import java.nio.charset.Charset;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds each call's parameters under their names. "auth" is sent as the Authorization header,
 * the others as query or form fields.
 */
public class RouteLibraryParams {

    /**
     * Takes alternating names and values. An odd count throws ArrayIndexOutOfBoundsException at
     * the last name. If a name repeats, the later value replaces the earlier one.
     */
    private static HashMap<String, String> params(Object... namesAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Steps two at a time, so namesAndValues[i] is always a name and namesAndValues[i + 1] its
        // value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A null value leaves its name out of the map entirely. For "auth", this means no
            // Authorization header is sent. For "version", it means the sender's default app
            // version is sent instead.
            if (namesAndValues[i + 1] != null) {
                // String.valueOf turns the int arguments into decimal text; for example, page 2
                // becomes "2". The name is cast, so it must be a String.
                params.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
            }
        }
        return params;
    }

    /**
     * Decrypts server data: Base64 of AES (ECB, PKCS5 padding) under the key's bytes. Returns null
     * when it doesn't decrypt.
     */
    public static String getDecodeString(String needDecode, String key) {
        try {
            // Both the key and the decrypted text use the ConfigLibrary.ENCODING charset.
            Charset charset = Charset.forName(ConfigLibrary.ENCODING);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's encoded bytes are used directly as the AES key, so they must number 16, 24
            // or 32. Any other count makes init throw, and the method then returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(charset), "AES"));
            // Base64 is decoded first, then decrypted. Bad Base64, wrong padding or a wrong key
            // all throw here.
            return new String(cipher.doFinal(Base64.decode(needDecode, Base64.DEFAULT)), charset);
        } catch (Exception e) {
            // Every failure ends here, including a null key or null input, so callers must check
            // for null rather than catch an exception.
            return null;
        }
    }

    /**
     * Base64 of the first length characters, as the server takes them.
     */
    public static String EncodeMappingString(String needEncode, int length) {
        // Nothing is caught. A length that is negative or longer than the string throws
        // StringIndexOutOfBoundsException. For example, ("abcdef", 3) encodes only "abc".
        byte[] bytes = needEncode.substring(0, length).getBytes(Charset.forName(ConfigLibrary.ENCODING));
        // NO_WRAP adds no line breaks, however long the input is.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Calls that carry "auth" send it as the Authorization header, not as a field.
     */
    public static HashMap<String, String> V3AppBell(String auth, String did, String action) {
        return params("auth", auth, "did", did, "action", action);
    }

    public static HashMap<String, String> V3AppCaptcha(String guid) {
        return params("guid", guid);
    }

    public static HashMap<String, String> V3AppEmail(String guid, String email) {
        return params("guid", guid, "email", email);
    }

    /**
     * The "version" given here replaces the app version that the sender would otherwise add. If it
     * is null, the default stays.
     */
    public static HashMap<String, String> V3AppFeedBack(String auth, String search, String version, String feedback) {
        return params("auth", auth, "search", search, "version", version, "feedback", feedback);
    }

    public static HashMap<String, String> V3AppFlag(String auth, String did) {
        return params("auth", auth, "did", did);
    }

    public static HashMap<String, String> V3AppMobile(String guid, String mobile, String dist) {
        return params("guid", guid, "mobile", mobile, "dist", dist);
    }

    public static HashMap<String, String> V3AppSms(String guid, String mobile, String captcha, String dist) {
        return params("guid", guid, "mobile", mobile, "captcha", captcha, "dist", dist);
    }

    public static HashMap<String, String> V3AppSmsCheck(String guid, String mobile, String code) {
        return params("guid", guid, "mobile", mobile, "code", code);
    }

    public static HashMap<String, String> V3BindCheck(String auth, String did) {
        return params("auth", auth, "did", did);
    }

    public static HashMap<String, String> V3BindResult(String auth, String did) {
        return params("auth", auth, "did", did);
    }

    public static HashMap<String, String> V3BindUnbind(String auth, String did) {
        return params("auth", auth, "did", did);
    }

    /**
     * Login and the other calls without "auth" send no Authorization header.
     */
    public static HashMap<String, String> V3Login(String username, String password) {
        return params("username", username, "password", password);
    }

    public static HashMap<String, String> V3SmartRoomLogin(String username, String password, String appsecret) {
        return params("username", username, "password", password, "appsecret", appsecret);
    }

    public static HashMap<String, String> V3LoginThird(String id, String token, String nick, String avatar, String type, String expires) {
        return params("id", id, "token", token, "nick", nick, "avatar", avatar, "type", type, "expires", expires);
    }

    public static HashMap<String, String> V3Logout(String auth) {
        return params("auth", auth);
    }

    /**
     * The int values become decimal strings and are always present, so timestamp 0 is sent as "0"
     * rather than omitted.
     */
    public static HashMap<String, String> V3NoticeMoveList(String auth, int timestamp, int page, int size) {
        return params("auth", auth, "timestamp", timestamp, "page", page, "size", size);
    }

    public static HashMap<String, String> V3NoticeVideoList(String auth, String did, int timestamp, int page, int size) {
        return params("auth", auth, "did", did, "timestamp", timestamp, "page", page, "size", size);
    }

    public static HashMap<String, String> V3Share(String auth, String did, String username) {
        return params("auth", auth, "did", did, "username", username);
    }

    public static HashMap<String, String> V3ShareList(String auth, String did) {
        return params("auth", auth, "did", did);
    }

    public static HashMap<String, String> V3ShareRequest(String auth, String did, String desc) {
        return params("auth", auth, "did", did, "desc", desc);
    }

    public static HashMap<String, String> V3ShareResponse(String auth, String did, String username, String action) {
        return params("auth", auth, "did", did, "username", username, "action", action);
    }

    public static HashMap<String, String> V3ShareUnshare(String auth, String did, String username) {
        return params("auth", auth, "did", did, "username", username);
    }

    public static HashMap<String, String> V3TokenDownloadPic(String auth, String key) {
        return params("auth", auth, "key", key);
    }

    public static HashMap<String, String> V3TokenDownloadReplay(String auth, String did, String sdomain) {
        return params("auth", auth, "did", did, "sdomain", sdomain);
    }

    public static HashMap<String, String> V3TokenDownloadVideo(String auth, String did, String sdomain) {
        return params("auth", auth, "did", did, "sdomain", sdomain);
    }

    public static HashMap<String, String> V3TokenUploadAvatar(String auth) {
        return params("auth", auth);
    }

    public static HashMap<String, String> V3TokenUploadLog(String auth) {
        return params("auth", auth);
    }

    public static HashMap<String, String> V3User(String guid, String username) {
        return params("guid", guid, "username", username);
    }

    public static HashMap<String, String> V3UserAvatar(String auth, String avatar) {
        return params("auth", auth, "avatar", avatar);
    }

    public static HashMap<String, String> V3UserDevice(String auth, String did, String nick, String desc) {
        return params("auth", auth, "did", did, "nick", nick, "desc", desc);
    }

    /**
     * A null type is omitted, while page and size are always sent.
     */
    public static HashMap<String, String> V3UserDevices(String auth, String type, int page, int size) {
        return params("auth", auth, "type", type, "page", page, "size", size);
    }

    public static HashMap<String, String> V3UserEmail(String auth, String guid, String email, String lang) {
        return params("auth", auth, "guid", guid, "email", email, "lang", lang);
    }

    public static HashMap<String, String> V3UserForgetEmail(String guid, String email, String captcha, String lang) {
        return params("guid", guid, "email", email, "captcha", captcha, "lang", lang);
    }

    public static HashMap<String, String> V3ForgetMobile(String guid, String mobile, String code, String password) {
        return params("guid", guid, "mobile", mobile, "code", code, "password", password);
    }

    public static HashMap<String, String> V3UserInfo(String auth) {
        return params("auth", auth);
    }

    public static HashMap<String, String> V3UserMobile(String auth, String guid, String mobile, String code) {
        return params("auth", auth, "guid", guid, "mobile", mobile, "code", code);
    }

    public static HashMap<String, String> V3UserMobileUnbind(String auth, String guid, String mobile, String code) {
        return params("auth", auth, "guid", guid, "mobile", mobile, "code", code);
    }

    public static HashMap<String, String> V3UserPassword(String auth, String password) {
        return params("auth", auth, "password", password);
    }

    public static HashMap<String, String> V3Register(String guid, String mobile, String code, String password) {
        return params("guid", guid, "mobile", mobile, "code", code, "password", password);
    }

    public static HashMap<String, String> V3RegisterEmail(String guid, String email, String username, String captcha, String password, String lang) {
        return params("guid", guid, "email", email, "username", username, "captcha", captcha, "password", password, "lang", lang);
    }

    public static HashMap<String, String> V3UserUserName(String auth, String username) {
        return params("auth", auth, "username", username);
    }

    /**
     * As with feedback, this version overrides the sender's default version field.
     */
    public static HashMap<String, String> V3VersionDev(String search, String version) {
        return params("search", search, "version", version);
    }

    /**
     * The stable and dev checks send the same two fields and differ only in their RouteApiType
     * path.
     */
    public static HashMap<String, String> V3VersionStable(String search, String version) {
        return params("search", search, "version", version);
    }
}
