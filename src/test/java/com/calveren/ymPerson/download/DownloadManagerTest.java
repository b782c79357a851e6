/*
 * Runs the download module against a local HTTP server with three routes: a fixed-length file, one
 * with no declared length, and one that stalls part way until the test releases a latch. Progress
 * and results come back as APK events whose status is 1 while running, 2 when done and -1 on
 * failure. The tests read those events until a final status, then check the file on disk, the
 * existence callback and the install intent.
 */
package com.calveren.ymPerson.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * 25000 bytes, more than the 12000 the slow route sends first, so a cancel issued after the
     * first progress event lands mid-download.
     */
    private static final int SIZE = 25000;
    private HttpServer server;
    private String base;
    /**
     * Released by the cancel test just after it calls cancel, letting the slow route send its
     * remaining bytes.
     */
    private final CountDownLatch cancelled = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; base is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE]);
            }
        });
        // no content length: chunked
        server.createContext("/chunked.apk", exchange -> {
            // A response length of 0 makes the JDK server use chunked encoding, so the client gets
            // no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE]);
            }
        });
        // sends the rest only once the test has cancelled
        server.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[12000]);
                out.flush();
                // The wait is capped at 10 seconds, so if the latch is never released the handler
                // still finishes instead of blocking its thread forever.
                cancelled.await(10, TimeUnit.SECONDS);
                out.write(new byte[SIZE - 12000]);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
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

    /** Waits until the last event is no longer progress, and returns them all. */
    private static List<Object> untilDone(JsSide js) {
        // Each round asks for one more event than already seen while the last one is still
        // progress (status 1), so the loop ends on the first done or failed event.
        List<Object> events = js.events("APK", 1);
        while (status(events.get(events.size() - 1)) == 1) events = js.events("APK", events.size() + 1);
        return events;
    }

    @Test
    public void downloadsWithProgressThenChecksAndInstallsTheFile() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/app.apk", "app.apk", "APK");
        List<Object> events = untilDone(js);
        assertEquals(1, status(events.get(0)));
        // The first progress event already carries the full length from Content-Length: a total of
        // 25000, compared with a zero delta.
        assertEquals(SIZE, ((ReadableMap) events.get(0)).getDouble("total"), 0);
        ReadableMap done = (ReadableMap) events.get(events.size() - 1);
        assertEquals(2, status(done));
        assertEquals(SIZE, new File(done.getString("file")).length());

        List<Object> exists = new ArrayList<>();
        // checkFileExits answers 1 for a file present in the download folder and 0 for one that is
        // not, each through its own callback in call order.
        download.checkFileExits("app.apk", args -> exists.add(args[0]));
        download.checkFileExits("missing.apk", args -> exists.add(args[0]));
        assertEquals(List.of(1, 0), exists);

        download.installVersion("app.apk");
        // Robolectric records the started activity instead of launching it; the install intent
        // points at the APK through a content URI, not a file URI, with the package-archive MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
    }

    @Test
    public void missingFileGivesFailure() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/none.apk", "none.apk", "APK");
        // An unregistered path gets a 404 from the server, and the download reports a single
        // failure event with status -1 rather than progress.
        assertEquals(-1, status(js.events("APK", 1).get(0)));
    }

    @Test
    public void downloadOfUnknownLengthCompletes() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/chunked.apk", "chunked.apk", "APK");
        List<Object> events = untilDone(js);
        ReadableMap done = (ReadableMap) events.get(events.size() - 1);
        assertEquals(2, status(done));
        // With no declared total, readSize still counts every byte, reaching 25000 by the end.
        assertEquals(SIZE, done.getDouble("readSize"), 0);
        assertEquals(SIZE, new File(done.getString("file")).length());
    }

    @Test
    public void cancelStopsTheDownloadAndDropsTheFile() throws Exception {
        JsSide js = new JsSide();
        DownloadManager download = js.module("DownloadManager");
        download.downloadFile(base + "/slow.apk", "slow.apk", "APK");
        // Waiting for the first progress event makes sure the download is already reading when
        // cancel is called.
        assertEquals(1, status(js.events("APK", 1).get(0)));
        download.cancel();
        // Releasing the latch after cancel lets the server handler finish writing and return; the
        // download has to have stopped on its own by then.
        cancelled.countDown();
        // The second event is the failure, status -1, and the partial file must be gone from the
        // download folder.
        assertEquals(-1, status(js.events("APK", 2).get(1)));
        assertFalse(new File(FileUtils.getFilePath(), "slow.apk").exists());
    }
}
