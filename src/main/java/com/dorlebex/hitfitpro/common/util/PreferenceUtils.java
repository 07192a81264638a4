package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * All app settings in one SharedPreferences file. Strings, numbers and booleans are stored as
 * themselves; any other object is stored as a Base64 string of its Java serialization. put,
 * saveObject, get, getObject and readObject share that format, so a value written by one is read
 * by the others, and a String written with saveObject reads back with getString.
 */
public class PreferenceUtils {

    private static final String FILE_NAME = "hitfit_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Stores the value under its own type; objects of other types must be Serializable.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, serialize((Serializable) value));
        }
        editor.apply();
    }

    public static void saveObject(Context context, String key, Object value) {
        put(context, key, value);
    }

    /**
     * The stored value, a serialized object read back as the object, or null when the key is
     * not set or the object cannot be read.
     */
    public static Object get(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof String) {
            Object object = deserialize((String) value);
            return object != null ? object : value;
        }
        return value;
    }

    public static Object getObject(Context context, String key) {
        return get(context, key);
    }

    public static Object readObject(Context context, String key) {
        return get(context, key);
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot store " + value, e);
        }
    }

    private static Object deserialize(String text) {
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            // Java serialization streams start with 0xACED.
            if (bytes.length < 2 || bytes[0] != (byte) 0xAC || bytes[1] != (byte) 0xED) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
