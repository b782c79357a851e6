package com.talletro.requestUtils.routelibrary.controller;

import java.util.concurrent.Future;

/**
 * An asynchronous request running in the controller's pool, with the context it runs with.
 */
public class RouteAsynTask<T> {

    private final Future<T> future;
    private final ExecutionContext context;

    private RouteAsynTask(Future<T> future, ExecutionContext context) {
        this.future = future;
        this.context = context;
    }

    public static <T> RouteAsynTask<T> wrapRequestTask(Future<T> future, ExecutionContext context) {
        return new RouteAsynTask<>(future, context);
    }
}
