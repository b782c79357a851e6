/*
 * Stand-in for the Umeng share SDK (not served): the activity WeChat calls back; a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
