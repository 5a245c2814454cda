package com.pelneno.UChatPay.chat.websocket.wsmanager.listener;

import okhttp3.Response;

/**
 * What a WsManager reports: the socket opened, a text frame came, a reconnect is scheduled, the
 * socket closed, or it failed. Every method does nothing unless overridden.
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onReconnect() {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
