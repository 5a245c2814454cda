// Stand-in for Google Play services' push (FCM) side of firebase-iid 20.1.5: replaces the served jar's class that asks
// Play services for a registration token. The token is made here from the instance id; the device then keeps a push
// connection to the stand-in server's hub (AppConfig.websocketAddress, frame "fcm" with the token), and each push that
// comes over it is handed to the app's own FirebaseMessagingService (the manifest's MESSAGING_EVENT service), as Play
// services does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.UChatPay.upay.utility.AppConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class zzau {

    private static WebSocket channel;
    private static String channelToken;

    private final Context context;

    public zzau(Context context, zzao metadata) {
        this.context = context.getApplicationContext();
    }

    /** A token request (Bundle with "appid", "sender", ...) answered with "registration_id". */
    final Bundle zza(Bundle request) throws IOException {
        String token = request.getString("appid") + ":" + digest(context.getPackageName() + "|" + request.getString("sender") + "|" + request.getString("appid"));
        connect(token, request.getString("sender"));
        Bundle answer = new Bundle();
        answer.putString("registration_id", token);
        return answer;
    }

    private synchronized void connect(String token, String sender) {
        if (token.equals(channelToken) && channel != null) return;
        if (channel != null) channel.close(1000, "new token");
        channelToken = token;
        channel = new OkHttpClient().newWebSocket(new Request.Builder().url(AppConfig.Companion.getWebsocketAddress()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                try {
                    socket.send(new JSONObject().put("code", "0").put("type", "fcm").put("data", new JSONObject().put("token", token)).toString());
                } catch (Exception e) {
                    Log.w("FirebaseInstanceId", "push connection", e);
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    JSONObject frame = new JSONObject(text);
                    if (!"fcm".equals(frame.optString("type"))) return;
                    JSONObject data = frame.getJSONObject("data");
                    Bundle push = new Bundle();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        push.putString(key, data.getString(key));
                    }
                    push.putString("from", sender);
                    deliver(new RemoteMessage(push));
                } catch (Exception e) {
                    Log.w("FirebaseInstanceId", "push not delivered", e);
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                synchronized (zzau.this) {
                    if (channel == socket) channel = null;
                }
            }
        });
    }

    /** The push to the app's FirebaseMessagingService, created on the running application as Android starts a service. */
    private static void deliver(RemoteMessage message) throws Exception {
        Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) return;
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name).newInstance();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, context);
        service.onCreate();
        service.onMessageReceived(message);
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder("APA91b");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
