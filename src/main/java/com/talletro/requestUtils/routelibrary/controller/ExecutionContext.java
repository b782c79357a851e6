package com.talletro.requestUtils.routelibrary.controller;

import okhttp3.OkHttpClient;

/**
 * What one request runs with: the client it was handed when it was built.
 */
public class ExecutionContext {

    private final OkHttpClient client;

    public ExecutionContext(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
