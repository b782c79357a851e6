/*
 * Native module "AliPayModule" that runs an SDK payment on a new thread and settles the JS promise
 * from that thread. It also posts the result status to a handler on the main looper, which shows a
 * toast for that status.
 */
package com.calveren.ymPerson.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AliPayModule extends ReactContextBaseJavaModule {

	private static final String TAG = "AlipayModule";
	private static final int SDK_PAY_FLAG = 1;

	public AliPayModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void pay(final String payInfo, final Promise promise) {

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				try {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(getCurrentActivity());
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);
					// AliPayResult supplies the memo and status used below; the promise resolves
					// with the raw result string.
					AliPayResult payResult = new AliPayResult(result);

					String resultInfo = payResult.getMemo();
					String resultStatus = payResult.getResultStatus();
					// 把resultStatus交给主线程提示
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = resultStatus;
					mHandler.sendMessage(msg);

					Log.i("zxyy", "java   result : " +payResult.toString());

					// A status of 8000 or above resolves the promise; lower values reject with the
					// memo as code and "status:memo" as message. A null or non-numeric status
					// makes parseInt throw, and the catch turns that into a rejection.
					if(Integer.parseInt(resultStatus) >= 8000){
						promise.resolve(result);
					}else{
						promise.reject(resultInfo,new RuntimeException(resultStatus + ":" +resultInfo ));
					}


				} catch (Exception e) {
					promise.reject(e.getLocalizedMessage(), e);
				}

			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Bound to the application's main looper, so handleMessage runs on the UI thread where toasts
	 * can be shown; only SDK_PAY_FLAG messages are acted on.
	 */
	private Handler mHandler = new Handler(getReactApplicationContext().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == SDK_PAY_FLAG) {
					String resultStatus = (String) msg.obj;
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(getCurrentActivity(), "支付成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// 8000代表支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(getCurrentActivity(), "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(getCurrentActivity(), "支付失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "error: " + e.toString());
			}
		}
	};

	@Override
	public String getName() {
		return "AliPayModule";
	}
}
