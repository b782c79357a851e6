package com.talletro.requestUtils.routelibrary.http;

import android.util.Log;

import com.talletro.requestUtils.routelibrary.ConfigLibrary;
import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.controller.ExecutionContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one request on the calling thread: the User-Agent given to the library, "auth" as the
 * Authorization header, the other parameters (with the OS and app version, unless the call gives
 * its own) as query fields for a GET or form fields otherwise.
 */
public class RouteHttpSyncRequestTask {

    private final String endPoint;
    private final String userAgent;
    private final RouteApiType apiType;
    private final HashMap<String, String> params;
    private final ExecutionContext executionContext;

    public RouteHttpSyncRequestTask(String endPoint, String userAgent, RouteApiType apiType,
            HashMap<String, String> params, ExecutionContext executionContext) {
        this.endPoint = endPoint;
        this.userAgent = userAgent;
        this.apiType = apiType;
        this.params = params;
        this.executionContext = executionContext;
    }

    /**
     * Returns the body of a 2xx answer; throws for any other answer or a failed connection.
     */
    String execute() throws IOException {
        HttpUrl.Builder url = HttpUrl.parse(endPoint + apiType.getPath()).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        Request.Builder request = new Request.Builder().header("User-Agent", userAgent);
        HashMap<String, String> fields = new HashMap<>();
        if (params != null) {
            fields.put("os", ConfigLibrary.OS);
            fields.put("version", ConfigLibrary.VERSION_NAME);
            fields.putAll(params);
        }
        String auth = fields.remove("auth");
        if (auth != null) request.header("Authorization", auth);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if ("GET".equals(apiType.getMethod())) {
                url.addQueryParameter(field.getKey(), field.getValue());
            } else {
                form.add(field.getKey(), field.getValue());
            }
        }
        request.url(url.build());
        if (!"GET".equals(apiType.getMethod())) request.method(apiType.getMethod(), form.build());
        try (Response response = executionContext.getClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + apiType + ": " + body);
            }
            return body;
        }
    }

    /**
     * Returns the answer's body, or null when the request fails.
     */
    public String ExecRequest() {
        try {
            return execute();
        } catch (IOException e) {
            Log.e("RouteLibrary", apiType + " failed", e);
            return null;
        }
    }
}
