/*
 * Wraps RouteHttpSyncRequestTask as a Callable for the controller's pool. call runs the request on
 * the pool thread, then posts OnSuccess with the body, or OnFail with the exception, to the main
 * looper. The listener therefore always runs on the main thread, and call itself throws no
 * Exception.
 */
package com.talletro.requestUtils.routelibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.controller.ExecutionContext;
import com.talletro.requestUtils.routelibrary.controller.TaskResultListener;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Sends one request from the controller's pool, then reports to the listener on the main thread.
 */
public class RouteHttpRequestTask<T> implements Callable<T> {

    /**
     * One handler shared by every task, bound to the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final RouteHttpSyncRequestTask request;
    private final RouteApiType apiType;
    private final TaskResultListener listener;

    public RouteHttpRequestTask(String endPoint, String userAgent, RouteApiType apiType, TaskResultListener listener,
            HashMap<String, String> params, ExecutionContext executionContext) {
        this.request = new RouteHttpSyncRequestTask(endPoint, userAgent, apiType, params, executionContext);
        this.apiType = apiType;
        this.listener = listener;
    }

    @Override
    public T call() {
        try {
            // Declared final so the posted Runnable can capture it. An HTTP status outside 2xx
            // throws here and is reported through OnFail.
            final String body = request.execute();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnSuccess(apiType, body);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnFail(apiType, e);
                }
            });
        }
        // Always returns null, since the outcome reaches the caller only through the listener.
        return null;
    }
}
