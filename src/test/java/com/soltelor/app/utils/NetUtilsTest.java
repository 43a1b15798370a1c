/*
 * Checks NetUtils.postSync when it is run off the main thread. Online, the request body reaches a
 * local HTTP server as the form field json holding the JSON text. Offline, the net_error toast is
 * shown, and when a listener is passed its onLoadingNoNetWork is called as well. The test idles
 * the main looper before reading the toast or the listener, so any work posted there has run.
 */
package com.soltelor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.soltelor.app.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The synchronous posts, called from a worker thread as they ask: online and offline. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void syncPostReachesTheServer() throws Throwable {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The AtomicReference carries the body from the server's thread to the test thread.
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the response with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            JSONObject json = new JSONObject().put("uid", 7);
            onWorker(() -> NetUtils.postSync(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/x", json));
            // For {"uid":7} the expected body is json=%7B%22uid%22%3A7%7D.
            assertEquals("json=" + URLEncoder.encode(json.toString(), "UTF-8"), body.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void syncPostsOfflineShowTheNetworkError() throws Throwable {
        // With a null active network, the device reads as offline for both posts below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        onWorker(() -> NetUtils.postSync(app, "http://127.0.0.1:1/x", new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // Clears the first post's toast, so the last assert can only see a toast from the post
        // with the listener.
        ShadowToast.reset();
        AtomicReference<String> heard = new AtomicReference<>();
        onWorker(() -> NetUtils.postSync(app, "http://127.0.0.1:1/x", new JSONObject(), new NetUtils.ILoadingListener() {
            public void onLoadingStart() {
            }

            public void onLoadingNoNetWork() {
                heard.set("no network");
            }

            public void onLoadingSuccess(int statusCode, JSONObject response) {
            }

            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errowResponse) {
            }

            public void onLoadingFinish() {
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no network", heard.get());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the call on a thread of its own, without a looper, and rethrows what it threw. */
    private static void onWorker(Runnable call) throws Throwable {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        // join makes the call finish before the caller asserts on what it sent or showed.
        worker.join();
        if (thrown.get() != null) {
            throw thrown.get();
        }
    }
}
