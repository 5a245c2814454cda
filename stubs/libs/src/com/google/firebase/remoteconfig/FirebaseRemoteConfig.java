// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): values kept on the device, fetched values becoming active on activateFetched.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;

/**
 * The store is the SharedPreferences file "firebase_remote_config". Keys "fetched.&lt;name&gt;" hold
 * what a fetch brings in (the stand-in for the Remote Config service: put values there to publish
 * them), "active.&lt;name&gt;" what getString answers, "default.&lt;name&gt;" the fallback.
 */
public class FirebaseRemoteConfig {

    private static final String FETCHED = "fetched.";
    private static final String ACTIVE = "active.";
    private static final String DEFAULT = "default.";
    private static final String FETCH_PENDING = "fetch.pending";

    private static FirebaseRemoteConfig instance;

    private final SharedPreferences store;

    private FirebaseRemoteConfig(Context context) {
        store = context.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Nothing to tune for a store on the device.
    }

    /** Takes in the published values; they stay inactive until activateFetched. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        store.edit().putBoolean(FETCH_PENDING, true).apply();
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; false when there was nothing new to activate. */
    public boolean activateFetched() {
        if (!store.getBoolean(FETCH_PENDING, false)) {
            return false;
        }
        SharedPreferences.Editor editor = store.edit();
        for (String key : store.getAll().keySet()) {
            if (key.startsWith(ACTIVE)) editor.remove(key);
        }
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getKey().startsWith(FETCHED)) {
                editor.putString(ACTIVE + entry.getKey().substring(FETCHED.length()), String.valueOf(entry.getValue()));
            }
        }
        editor.putBoolean(FETCH_PENDING, false).apply();
        return true;
    }

    /** The active value, else the default, else "". */
    public String getString(String key) {
        String value = store.getString(ACTIVE + key, null);
        if (value == null) value = store.getString(DEFAULT + key, null);
        return value == null ? "" : value;
    }
}
