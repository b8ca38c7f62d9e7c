/*
 * Checks that CallbackAdapter hands both a served response and a failed connection to a single
 * onFinished callback. The finish helper enqueues a real OkHttp call, records the body or the
 * exception in a future, and blocks the test thread until it completes.
 */
package org.dalvelor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

import static org.junit.Assert.*;

public class CallbackAdapterTest {

    /** Enqueues a GET of url and waits for onFinished: its response body, or its exception. */
    private Object[] finish(String url) throws Exception {
        final CompletableFuture<Object[]> finished = new CompletableFuture<>();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new CallbackAdapter() {
            @Override public void onFinished(Call call, Response response, IOException exception) {
                try {
                    // The body is read inside the callback, and a read failure completes the
                    // future exceptionally so get rethrows it instead of waiting.
                    finished.complete(new Object[]{response == null ? null : response.body().string(), exception});
                } catch (IOException e) {
                    finished.completeExceptionally(e);
                }
            }
        });
        // If onFinished never runs, get throws TimeoutException after ten seconds rather than
        // hanging the test.
        return finished.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void responseEndsInOnFinished() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            // Port 0 lets the server bind any free loopback port.
            server.start(java.net.InetAddress.getLoopbackAddress(), 0);
            Object[] finished = finish(server.url("/").toString());
            assertEquals("hello", finished[0]);
            assertNull(finished[1]);
        }
    }

    @Test
    public void closedPortEndsWithIOException() throws Exception {
        int port;
        // Binding and then closing the socket yields a port with nothing listening, so the
        // connection is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Object[] finished = finish("http://127.0.0.1:" + port + "/");
        assertNull(finished[0]);
        assertTrue(finished[1] instanceof IOException);
    }
}
