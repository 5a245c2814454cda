/*
 * Holds at most one live OkHttp socket and all connection state behind the manager's own monitor,
 * which the public calls, the delayed reconnect task on the scheduler thread and the OkHttp
 * callbacks that touch state all take. Each SocketListener callback first checks that its socket
 * is still the stored webSocket, so events from a socket that stopConnect dropped or a reconnect
 * replaced are ignored. Closes and failures both pass through scheduleReconnect, which either
 * queues connect() on the scheduler or, after stopConnect, settles at DISCONNECTED.
 * WsStatusListener is called only after the lock is released.
 */
package com.pelneno.UChatPay.chat.websocket.wsmanager;

import com.pelneno.UChatPay.chat.websocket.wsmanager.listener.WsStatusListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat's websocket connection (OkHttp). startConnect opens it; a connection that fails or is
 * closed by the server is opened again after a delay that grows with each attempt (1 s, 2 s, 4 s
 * ... up to 30 s) until stopConnect, which closes it for good. getCurrentStatus tells
 * CONNECTED, CONNECTING, RECONNECT or DISCONNECTED; every event goes to the WsStatusListener.
 */
public class WsManager {

    public static final int CONNECTED = 1;
    public static final int CONNECTING = 0;
    public static final int RECONNECT = 2;
    public static final int DISCONNECTED = -1;

    private static final long MAX_RECONNECT_DELAY_MS = 30000;

    private final String wsUrl;
    private final WsStatusListener listener;
    private final OkHttpClient client;
    /**
     * A single thread runs delayed reconnects one at a time; as a daemon it does not keep the JVM
     * alive while a reconnect is waiting.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WsManager-reconnect");
        thread.setDaemon(true);
        return thread;
    });

    private WebSocket webSocket;
    private ScheduledFuture<?> pendingReconnect;
    /**
     * Starting at DISCONNECTED lets the first startConnect go straight to connect().
     */
    private int currentStatus = DISCONNECTED;
    /**
     * Attempts since the last successful open; it sets the backoff exponent and onOpen resets it.
     */
    private int reconnectCount = 0;
    /**
     * Set by stopConnect and cleared by startConnect; scheduleReconnect and the delayed task both
     * check it, so nothing reopens after a stop.
     */
    private boolean manualClose = false;

    public WsManager(String wsUrl, WsStatusListener listener) {
        this.wsUrl = wsUrl;
        this.listener = listener;
        // OkHttp pings every 30 s and fails the socket when a pong is missed, which arrives
        // through onFailure and so leads to a reconnect.
        this.client = new OkHttpClient.Builder()
                .pingInterval(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public synchronized boolean isWsConnected() {
        return currentStatus == CONNECTED;
    }

    public synchronized int getCurrentStatus() {
        return currentStatus;
    }

    public synchronized void startConnect() {
        manualClose = false;
        // In RECONNECT this connects at once, because connect() cancels the waiting delayed
        // attempt first.
        if (currentStatus == CONNECTED || currentStatus == CONNECTING) {
            return;
        }
        connect();
    }

    public void stopConnect() {
        synchronized (this) {
            manualClose = true;
            cancelReconnect();
            if (webSocket != null) {
                WebSocket closing = webSocket;
                // Clearing the field before closing makes the onClosed or onFailure that this
                // close produces fail the identity check, so no reconnect is scheduled and the
                // listener is not told twice.
                webSocket = null;
                // close returns false when the socket is already closing or cancelled; cancel then
                // drops it at once.
                if (!closing.close(1000, "normal close")) {
                    closing.cancel();
                }
            }
            currentStatus = DISCONNECTED;
        }
        // Reported even when no socket was open.
        listener.onClosed(1000, "normal close");
    }

    /**
     * Queues the text frame; false when the socket is not open.
     */
    public synchronized boolean sendMessage(String text) {
        // OkHttp's send also returns false once the socket is closing or its outgoing queue is
        // full.
        return currentStatus == CONNECTED && webSocket != null && webSocket.send(text);
    }

    private void connect() {
        // Keeps a waiting delayed attempt from opening a second socket later.
        cancelReconnect();
        currentStatus = CONNECTING;
        // The connection opens asynchronously; storing the returned socket is what the callbacks
        // compare against.
        webSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new SocketListener());
    }

    private void cancelReconnect() {
        if (pendingReconnect != null) {
            // cancel(false) does not interrupt a task that has already started; that task waits
            // for the lock and then sees the status is no longer RECONNECT.
            pendingReconnect.cancel(false);
            pendingReconnect = null;
        }
    }

    // called with the lock held, after the current socket has gone; true when a reconnect waits
    private boolean scheduleReconnect() {
        webSocket = null;
        if (manualClose) {
            currentStatus = DISCONNECTED;
            return false;
        }
        currentStatus = RECONNECT;
        // Delays by attempt count: 0 gives 1000 ms, 1 gives 2000, 2 gives 4000, 3 gives 8000, 4
        // gives 16000, and 5 or more gives 1000 << 5 = 32000, capped to 30000; capping the shift
        // at 5 keeps long runs from overflowing it.
        long delay = Math.min(MAX_RECONNECT_DELAY_MS, 1000L << Math.min(reconnectCount, 5));
        reconnectCount++;
        pendingReconnect = scheduler.schedule(() -> {
            synchronized (WsManager.this) {
                pendingReconnect = null;
                // startConnect or stopConnect may have run while this task was waiting, so the
                // state is checked again under the lock.
                if (!manualClose && currentStatus == RECONNECT) {
                    connect();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
        return true;
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (WsManager.this) {
                if (ws != webSocket) {
                    return;
                }
                currentStatus = CONNECTED;
                reconnectCount = 0;
            }
            listener.onOpen(response);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (WsManager.this) {
                if (ws != webSocket) {
                    return;
                }
            }
            listener.onMessage(text);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // A close started by the server is answered with the same code, which completes the
            // handshake so onClosed follows.
            ws.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            boolean reconnect;
            synchronized (WsManager.this) {
                if (ws != webSocket) {
                    return;
                }
                // Decided under the lock, but the listener is called after it is released.
                reconnect = scheduleReconnect();
            }
            listener.onClosed(code, reason);
            if (reconnect) {
                listener.onReconnect();
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            boolean reconnect;
            synchronized (WsManager.this) {
                if (ws != webSocket) {
                    return;
                }
                reconnect = scheduleReconnect();
            }
            listener.onFailure(t, response);
            if (reconnect) {
                listener.onReconnect();
            }
        }
    }
}
