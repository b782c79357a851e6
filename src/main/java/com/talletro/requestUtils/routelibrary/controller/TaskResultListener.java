package com.talletro.requestUtils.routelibrary.controller;

import com.talletro.requestUtils.routelibrary.common.RouteApiType;

/**
 * Receives the outcome of an asynchronous cloud request, tagged with its RouteApiType, on the
 * main thread.
 */
public interface TaskResultListener {
    public void OnSuccess(RouteApiType type, String data);

    public void OnFail(RouteApiType type, Exception e);
}
