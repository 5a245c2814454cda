// Stand-in for the Google service behind firebase-dynamic-links 18.0.0: replaces the served jar's implementation class
// (the one its registrar creates and DynamicLink.Builder calls), which asks Google Play services. Short links are made
// by the stand-in server's /v1/shortLinks, which also resolves them; a long link's deep link is read here.
package com.google.firebase.dynamiclinks.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelneno.UChatPay.upay.utility.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class zze extends FirebaseDynamicLinks {

    private static final String HOST = "https://firebasedynamiclinks.googleapis.com";
    private static final Executor NETWORK = Executors.newSingleThreadExecutor();

    public zze(FirebaseApp app, AnalyticsConnector analytics) {
    }

    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        DynamicLinkData data = intent == null ? null : SafeParcelableSerializer.deserializeFromIntentExtra(intent,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", DynamicLinkData.CREATOR);
        if (data != null) return Tasks.forResult(new PendingDynamicLinkData(data));
        return intent == null || intent.getData() == null ? Tasks.forResult(null) : getDynamicLink(intent.getData());
    }

    /** A long link carries its deep link as "link"; a short one is opened on its host, which redirects to the long one. */
    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Uri link) {
        return Tasks.call(NETWORK, () -> {
            Uri longLink = link.getQueryParameter("link") != null ? link : redirectOf(link);
            String deepLink = longLink == null ? null : longLink.getQueryParameter("link");
            // The dynamic link data is built here with a minimum app version of 0, an empty
            // extension bundle and the device's current time as click time, where the library
            // takes these values from the service's answer.
            return deepLink == null ? null : new PendingDynamicLinkData(
                    new DynamicLinkData(link.toString(), deepLink, 0, System.currentTimeMillis(), new Bundle(), null));
        });
    }

    @Override
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** DynamicLink.Builder.buildShortDynamicLink: the host's shortLinks call with the long link. */
    public Task<ShortDynamicLink> zza(Bundle builder) {
        zzb(builder);
        Uri given = builder.getParcelable("dynamicLink");
        Bundle parameters = builder.getBundle("parameters");
        // Only the deep link goes into the long link here, so other parameters set on the builder,
        // such as the Android package, are dropped, whereas the library sends them to the
        // shortLinks call.
        String longLink = given != null ? given.toString() : builder.getString("domainUriPrefix") + "/?link="
                + Uri.encode(String.valueOf(parameters == null ? null : parameters.getParcelable("link")));
        return Tasks.call(NETWORK, () -> {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.Companion.serverURL(HOST + "/v1/shortLinks?key="
                    + Uri.encode(builder.getString("apiKey")), "")).openConnection();
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("longDynamicLink", longLink).toString().getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = c.getResponseCode() == 200;
            String body;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            if (!ok) throw new IllegalStateException(body);
            JSONObject answer = new JSONObject(body);
            Uri shortLink = Uri.parse(answer.getString("shortLink"));
            Uri previewLink = Uri.parse(answer.optString("previewLink"));
            return new ShortDynamicLink() {
                @Override public Uri getShortLink() { return shortLink; }
                @Override public Uri getPreviewLink() { return previewLink; }
                // The warning list is always empty in this stub, unlike the library, which returns
                // the warnings the service reports with the short link.
                @Override public List<? extends Warning> getWarnings() { return Collections.emptyList(); }
            };
        });
    }

    /** DynamicLink.Builder's check before it builds a link: the link needs its domain. */
    public static void zzb(Bundle builder) {
        if (TextUtils.isEmpty(builder.getString("domainUriPrefix")) && builder.getParcelable("dynamicLink") == null) {
            throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
        }
    }

    private static Uri redirectOf(Uri shortLink) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.Companion.serverURL(shortLink.toString(), "")).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
        c.disconnect();
        return location == null ? null : Uri.parse(location);
    }
}
