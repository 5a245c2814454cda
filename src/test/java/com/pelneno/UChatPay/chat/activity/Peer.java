/*
 * Acts as a second user's device. It opens an OkHttp websocket to the host in the uchatpay.server
 * system property, logs in, and queues every incoming JSON frame; tests send frames with send and
 * take replies with await.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

/** Another user's phone: a websocket client of the stand-in server. */
public final class Peer extends WebSocketListener {
    /**
     * Filled on OkHttp's reader thread and drained by await on the test thread, hence a
     * thread-safe queue.
     */
    final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
    final okhttp3.WebSocket socket;

    public Peer(String user) throws Exception {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://" + System.getProperty("uchatpay.server")).build(), this);
        // The constructor blocks until the l1 reply arrives with result success, or fails within
        // 10 seconds.
        send("0", "l1", new JSONObject().put("id", user).put("pw", "secret123").put("DeviceID", ""));
        assertEquals("success", await("l1").getJSONObject("data").getString("result"));
    }

    public void send(String code, String type, JSONObject data) throws Exception {
        socket.send(new JSONObject().put("code", code).put("type", type).put("data", data).toString());
    }

    public JSONObject await(String type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each poll waits for the time left, at least 1 ms; frames of other types are taken and
        // discarded, so they cannot be awaited later.
        for (JSONObject f; (f = frames.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.equals(f.getString("type"))) return f;
        }
        throw new AssertionError("no " + type + " frame");
    }

    @Override
    public void onMessage(okhttp3.WebSocket webSocket, String text) {
        try {
            frames.add(new JSONObject(text));
        } catch (Exception e) {
            // A frame that is not JSON is rethrown on the reader thread.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
    }
}
