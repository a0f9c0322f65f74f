// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.DataLayer. Nothing is sent
// anywhere: every push is kept, in order, in this data layer's list and logged with android.util.Log
// (tag "GoogleTagManager", level INFO, "push: {key=value, ...}"), so a run can read the events a screen
// sent from the log. Pushes may come from any thread.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final List<Map<String, Object>> pushes = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    DataLayer() {
    }

    /** Builds a map from alternating keys and values: mapOf("k1", v1, "k2", v2). */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments: " + objects.length);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a String: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    /** Pushes the update with its "event" key set to eventName. */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> event = new LinkedHashMap<>(update);
        event.put("event", eventName);
        push(event);
    }

    public void push(Map<String, Object> update) {
        Map<String, Object> event = Collections.unmodifiableMap(new LinkedHashMap<>(update));
        pushes.add(event);
        Log.i(TagManager.TAG, "push: " + describe(event));
    }

    private static String describe(Object value) {
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (Object[]) value) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(describe(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(entry.getKey()).append('=').append(describe(entry.getValue()));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(value);
    }
}
