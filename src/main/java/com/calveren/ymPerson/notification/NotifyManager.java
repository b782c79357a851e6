/*
 * Native module "NotifyManager" that lets JavaScript post and clear local notifications. It
 * unpacks the options map and delegates to one NotifyUtils built with the module's context.
 */
package com.calveren.ymPerson.notification;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class NotifyManager extends ReactContextBaseJavaModule {

  private ReactContext reactContext;
  private NotifyUtils notifyUtils;

  public NotifyManager(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    notifyUtils = new NotifyUtils(reactContext);
  }

  @Override
  public String getName() {
    return "NotifyManager";
  }

  @ReactMethod
  public void showNotification(ReadableMap map) {
    String ticker = map.getString("ticker");
    String title = map.getString("title");
    String content = map.getString("content");
    // JS numbers arrive as doubles, so notifyId is read as a double and truncated, e.g. 12.9
    // becomes 12; posting again with the same id replaces the earlier notification.
    double notifyId  = map.getDouble("notifyId");
    int type = map.getInt("type");
    notifyUtils.show(ticker, title, content, (int) notifyId, type);
  }

  @ReactMethod
  public void clearAll() {
    notifyUtils.clearAll();
  }
}
