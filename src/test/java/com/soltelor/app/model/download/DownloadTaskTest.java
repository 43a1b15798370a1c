/*
 * Checks that a DownloadTask paused before it starts sends no progress and finishes once resumed.
 * A local HTTP server serves 200 KiB of zeros. Robolectric shadows report external storage as
 * mounted and register free space at HConst.DOWNLOAD_PATH. Progress messages go to a Handler on
 * the main looper, and Robolectric runs them only when the test idles that looper.
 */
package com.soltelor.app.model.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltelor.app.config.HConst;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** A download paused and resumed through the download manager's calls on its task. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void pausedDownloadWaitsUntilResumed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(HConst.DOWNLOAD_PATH, 10000, 10000, 10000);
        // 200 * 1024 = 204800 bytes; the last progress message must report exactly this count as
        // file_done.
        byte[] video = new byte[200 * 1024];
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        server.start();
        List<Integer> done = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(HConst.flag_what_download_pro, msg.what);
                done.add(msg.getData().getInt("file_done"));
            }
        };
        try {
            DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), handler,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/yoga.mp4");
            // pause is called before the worker starts, so the task is already paused when execute
            // begins.
            Thread worker = new Thread(task::execute);
            task.pause();
            worker.start();
            // The one-second wait gives a running transfer time to send progress; while the task
            // is paused, none may arrive.
            worker.join(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("nothing is transferred while paused", done.isEmpty());

            task.resume();
            worker.join(10000);
            assertFalse(worker.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(video.length, (int) done.get(done.size() - 1));
        } finally {
            server.stop(0);
        }
    }
}
