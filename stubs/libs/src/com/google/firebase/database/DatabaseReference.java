// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): one location in the tree, read for its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The listener hears the current value on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        // Reads the file once per call, whereas Firebase keeps the listener attached and calls
        // onDataChange again on each later change.
        new Thread(() -> {
            if (!database.file.isFile()) {
                // With no file the listener gets no call at all, whereas Firebase calls
                // onDataChange with a null value for an absent location.
                return;
            }
            final Object value;
            try {
                value = valueAt(read(), path);
            } catch (Exception e) {
                // A read or parse failure also stays silent, whereas Firebase reports failures
                // through onCancelled.
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listeners.contains(listener)) listener.onDataChange(new DataSnapshot(value));
            });
        }).start();
        return listener;
    }

    /** The listener hears nothing more from this location. */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object read() throws Exception {
        try (InputStream in = new FileInputStream(database.file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return new JSONTokener(buffer.toString("UTF-8")).nextValue();
        }
    }

    private static Object valueAt(Object tree, String path) {
        Object node = tree;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(part);
            } else if (node instanceof JSONArray && part.matches("\\d+")) {
                node = ((JSONArray) node).opt(Integer.parseInt(part));
            } else {
                node = null;
            }
        }
        return plain(node);
    }

    private static Object plain(Object node) {
        if (node == null || node == JSONObject.NULL) return null;
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.length() == 0) return null;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = plain(object.opt(key));
                if (child != null) map.put(key, child);
            }
            return map;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            if (array.length() == 0) return null;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(plain(array.opt(i)));
            return list;
        }
        if (node instanceof Integer) return ((Integer) node).longValue();
        if (node instanceof Float) return ((Float) node).doubleValue();
        return node;
    }
}
