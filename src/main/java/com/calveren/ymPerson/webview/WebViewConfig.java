package com.calveren.ymPerson.webview;

import android.webkit.WebView;

/**
 * Callback that can override the default config of a WebView.
 */
public interface WebViewConfig {

  /**
   * Receives the WebView whose default config the implementation may override.
   */
  public void configWebView(WebView webView);
}
