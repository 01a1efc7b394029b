package com.obvezo.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvezo.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Settings and small objects kept in SharedPreferences. Booleans, ints, longs, floats and strings
 * are stored as they are; any other object is stored as JSON with its class name (a collection
 * with the class of each element), so it is read back as the same class.
 */
public class Preferences {
    private static final String NAME = "preferences";
    private static final String OBJECT = "\u0000object:";
    private static final Gson gson = new Gson();

    private static SharedPreferences store() {
        return AppConfig.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        Object value = store().getAll().get(key);
        if (value instanceof String && ((String) value).startsWith(OBJECT)) {
            return (T) decode(gson.fromJson(((String) value).substring(OBJECT.length()), JsonObject.class));
        }
        return (T) value;
    }

    public static <T> T getOrDefault(String key, T defaultValue) {
        T value = get(key);
        return value != null ? value : defaultValue;
    }

    public static <T> List<T> getList(String key, List<T> defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public static Object getObject(String key) {
        return get(key);
    }

    public static boolean contains(String key) {
        return store().contains(key);
    }

    public static void remove(String key) {
        store().edit().remove(key).commit();
    }

    /**
     * Stores value under key; null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = store().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, OBJECT + encode(value));
        }
        editor.commit();
    }

    public static void putObject(String key, Object value) {
        put(key, value);
    }

    private static JsonObject encode(Object value) {
        JsonObject json = new JsonObject();
        json.addProperty("class", value.getClass().getName());
        if (value instanceof Collection) {
            JsonArray items = new JsonArray();
            for (Object item : (Collection<?>) value) {
                items.add(item == null ? null : encode(item));
            }
            json.add("items", items);
        } else {
            json.add("value", gson.toJsonTree(value));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object decode(JsonObject json) {
        try {
            Class<?> type = Class.forName(json.get("class").getAsString());
            if (!json.has("items")) {
                return gson.fromJson(json.get("value"), type);
            }
            Collection<Object> collection = newCollection(type);
            for (JsonElement item : json.getAsJsonArray("items")) {
                collection.add(item.isJsonNull() ? null : decode(item.getAsJsonObject()));
            }
            return collection;
        } catch (ClassNotFoundException e) {
            // A class renamed or removed since the value was stored: the value is gone.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> type) {
        try {
            return (Collection<Object>) type.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Such as Arrays.asList's list: read back as an ArrayList.
            return new ArrayList<>();
        }
    }
}
