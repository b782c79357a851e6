/*
 * Builds and posts local notifications whose tap opens NotifyClickActivity with the notification's
 * type. A static sendEvent emits "openNotification" to JavaScript. The React context lives in a
 * static field so sendEvent works without an instance.
 */
package com.calveren.ymPerson.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calveren.ymPerson.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUtils {

  private NotificationManager mNotificationManager;
  /**
   * Static so sendEvent can reach it; each constructor call overwrites it, and it is null before
   * any instance exists.
   */
  private static ReactContext reactContext;

  public NotifyUtils(ReactContext context) {
    reactContext = context;
    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void show(String ticker, String title, String content, int notifyId, int type) {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(reactContext);
    mBuilder.setContentTitle(title)
            .setContentText(content)
            .setContentIntent(getDefaultIntent(PendingIntent.FLAG_UPDATE_CURRENT, type))
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setSmallIcon(R.mipmap.ic_launcher);

    Notification notify = mBuilder.build();
    // Set after build so tapping the notification dismisses it.
    notify.flags = Notification.FLAG_AUTO_CANCEL;
    mNotificationManager.notify(notifyId, notify);
  }

  public PendingIntent getDefaultIntent(int flags, int type){
    Intent intent = new Intent(reactContext, NotifyClickActivity.class);
    intent.putExtra("type", type);
    // type doubles as the request code, so notifications of one type share a PendingIntent, and
    // FLAG_UPDATE_CURRENT makes the latest extras win.
    return PendingIntent.getActivity(reactContext, type, intent, flags);
  }

  public void clearAll() {
    mNotificationManager.cancelAll();
  }

  /**
   * Does nothing until some instance has set the context; type 2 is sent as extras {"type":2}.
   */
  public static synchronized void sendEvent(int type) {
    if (reactContext != null) {
      WritableMap map = Arguments.createMap();
      try {
        JSONObject obj = new JSONObject();
        obj.put("type", type);
        map.putString("extras", obj.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("openNotification", map);
    }

  }
}
