package com.calveren.ymPerson.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final int SIZE = 25000;
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE]);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static int status(Object event) {
        return ((ReadableMap) event).getInt("status");
    }

    @Test
    public void downloadsWithProgressThenChecksAndInstallsTheFile() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/app.apk", "app.apk", "APK");
        List<Object> events = js.events("APK", 3);
        while (status(events.get(events.size() - 1)) == 1) events = js.events("APK", events.size() + 1);
        assertEquals(1, status(events.get(0)));
        assertEquals(SIZE, ((ReadableMap) events.get(0)).getDouble("total"), 0);
        ReadableMap done = (ReadableMap) events.get(events.size() - 1);
        assertEquals(2, status(done));
        assertEquals(SIZE, new File(done.getString("file")).length());

        List<Object> exists = new ArrayList<>();
        download.checkFileExits("app.apk", args -> exists.add(args[0]));
        download.checkFileExits("missing.apk", args -> exists.add(args[0]));
        assertEquals(List.of(1, 0), exists);

        download.installVersion("app.apk");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
    }

    @Test
    public void missingFileGivesFailure() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/none.apk", "none.apk", "APK");
        assertEquals(-1, status(js.events("APK", 1).get(0)));
    }
}
