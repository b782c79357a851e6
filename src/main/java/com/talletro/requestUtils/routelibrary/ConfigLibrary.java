/*
 * Shared settings for the route library: platform tag, timeout, encoding, protocol prefix, server
 * host and thread pool size. The app name and version are the only fields left non-final, so they
 * can be assigned at runtime.
 */
package com.talletro.requestUtils.routelibrary;

public class ConfigLibrary {

	// 账户类型
	public static final String OS = "android";
	// app名称
	public static String APP_NAME = "";
		// 请求 APP_VERSION
	public static String VERSION_NAME = "1.0.0";
	public static final int MAX_REQUESTS = 1;
	// 超时时间
	public static final int TIMEOUT = 10000;
	// 编码方式
	public static final String ENCODING = "UTF-8";
	// MD5加密密钥
	public static final String MD5_CONSTANT2 = "YOUR_MD5_CONSTANT";
	// 协议类型
	public static final String HTTPS_PROTOCOL = "https://";
	// 数据API接口服务器地址
	public static final String HTTPS_SERVER_URL = "api.server.example";

	// 线程池个数
	public static final int DEFAULT_BASE_THREAD_POOL_SIZE = 5;
}
