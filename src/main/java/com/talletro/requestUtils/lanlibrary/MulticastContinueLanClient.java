/*
 * Polls the LAN for camera information on its own thread. Each round sends a device_information
 * request through ExternLanApi.exchange to the search address, collects answers for one search
 * window, and passes each answer to the listener on that background thread. stopSendRequest sets a
 * volatile flag, which the loop checks between rounds and before each callback.
 */
package com.talletro.requestUtils.lanlibrary;

import java.util.List;

/**
 * Repeats the all-device search, handing each camera's answer to the listener, until
 * stopSendRequest or until LanConfigure.CONTINUE_TIME_OUT seconds have passed in all.
 */
public class MulticastContinueLanClient {
	private final String localMac;
	private final LanTaskResultListener listener;
	private volatile boolean stopped;

	public MulticastContinueLanClient(String localMac, LanTaskResultListener listener) {
		this.localMac = localMac;
		this.listener = listener;
	}

	public void connect() {
		// The deadline is fixed when connect is called. CONTINUE_TIME_OUT therefore counts from
		// that moment, not per round.
		final long end = System.currentTimeMillis() + LanConfigure.CONTINUE_TIME_OUT * 1000L;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String request = ExternLanApi.request("device_information", "local_mac", localMac);
				while (!stopped && System.currentTimeMillis() < end) {
					try {
						List<String> answers = ExternLanApi.exchange(ExternLanApi.searchAddress(), request, true);
						for (String answer : answers) {
							if (stopped) return;
							listener.OnSuccess(LanApiType.GetAllDeviceInformation, answer);
						}
					} catch (Exception e) {
						if (stopped) return;
						listener.OnFail(LanApiType.GetAllDeviceInformation, e);
						// After a failure the thread waits one search window before the next
						// round, so a lasting error does not retry in a tight loop.
						try {
							Thread.sleep(ExternLanApi.SEARCH_WINDOW);
						} catch (InterruptedException ignored) {
							return;
						}
					}
				}
			}
		}).start();
	}

	public void stopSendRequest() {
		stopped = true;
	}
}
