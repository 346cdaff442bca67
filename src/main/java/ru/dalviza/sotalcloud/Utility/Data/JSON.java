package ru.dalviza.sotalcloud.Utility.Data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Dynamic JSON value: an object, an array or a leaf. Reading never fails on a missing child: a
 * missing or null child reads as an empty object, and a leaf has length 0 and no keys. Only the
 * getters without a default throw, when the value is missing or of another kind.
 */
public class JSON {

    /** A JSONObject, a JSONArray or a leaf (String, Number, Boolean). */
    @NonNull private final Object value;

    private JSON(@Nullable Object value) {
        this.value = (value == null || value == JSONObject.NULL) ? new JSONObject() : value;
    }

    //region Create

    @NonNull
    public static JSON parse(String text) throws Exception {
        return new JSON(new JSONTokener(text).nextValue());
    }

    @NonNull
    public static JSON dictionary() {
        return new JSON(new JSONObject());
    }

    @NonNull
    public static JSON array() {
        return new JSON(new JSONArray());
    }

    //endregion

    //region Structure

    @NonNull
    public JSON getJSON(String key) {
        return new JSON(opt(key));
    }

    @NonNull
    public JSON getJSON(int index) {
        return new JSON(opt(index));
    }

    /** Members of an object or elements of an array; 0 for a leaf. */
    public int length() {
        if (value instanceof JSONObject) return ((JSONObject) value).length();
        if (value instanceof JSONArray) return ((JSONArray) value).length();
        return 0;
    }

    /** True when the key holds a value other than null. */
    public boolean has(String key) {
        return opt(key) != null;
    }

    @NonNull
    public Iterable<String> keyList() {
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            Iterator<String> iterator = ((JSONObject) value).keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
        }
        return keys;
    }

    /**
     * The raw child (JSONObject, JSONArray or leaf), whose toString is JSON text for objects and
     * arrays.
     */
    @NonNull
    public Object get(String key) throws Exception {
        Object child = opt(key);
        if (child == null) throw new JSONException("No value for " + key);
        return child;
    }

    //endregion

    //region Values

    /** Only a string value is returned. */
    @NonNull
    public String getString(String key) throws Exception {
        String result = getString(key, null);
        if (result == null) throw new JSONException("No string for " + key);
        return result;
    }

    /** Returns def unless the value is a string: numbers are not turned into text. */
    public String getString(String key, String def) {
        Object child = opt(key);
        return child instanceof String ? (String) child : def;
    }

    /** The first key holding a string, else the second one, which must hold a string. */
    @NonNull
    public String getStringOrAnotherString(String key, String anotherKey) throws Exception {
        String result = getString(key, null);
        return result != null ? result : getString(anotherKey);
    }

    public int getInt(String key) throws Exception {
        Long result = toLong(opt(key));
        if (result == null) throw new JSONException("No number for " + key);
        return result.intValue();
    }

    public int getInt(String key, int def) {
        Long result = toLong(opt(key));
        return result != null ? result.intValue() : def;
    }

    public int getInt(int index) throws Exception {
        Long result = toLong(opt(index));
        if (result == null) throw new JSONException("No number at " + index);
        return result.intValue();
    }

    public int getInt(int index, int def) {
        Long result = toLong(opt(index));
        return result != null ? result.intValue() : def;
    }

    /**
     * Only a number with no fraction reads as an Integer; a string never does, so "000000" stays
     * text for the style parser.
     */
    @Nullable
    public Integer getInteger(String key, @Nullable Integer def) {
        return toInteger(opt(key), def);
    }

    @Nullable
    public Integer getInteger(int index, @Nullable Integer def) {
        return toInteger(opt(index), def);
    }

    public long getLong(String key) throws Exception {
        Long result = toLong(opt(key));
        if (result == null) throw new JSONException("No number for " + key);
        return result;
    }

    public long getLong(String key, long def) {
        Long result = toLong(opt(key));
        return result != null ? result : def;
    }

    /** A boolean, a number (non-zero is true) or the text "true"/"false". */
    public boolean getBoolean(String key, boolean def) {
        Object child = opt(key);
        if (child instanceof Boolean) return (Boolean) child;
        if (child instanceof Number) return ((Number) child).doubleValue() != 0;
        if (child instanceof String) {
            if ("true".equalsIgnoreCase((String) child)) return true;
            if ("false".equalsIgnoreCase((String) child)) return false;
        }
        return def;
    }

    //endregion

    //region Change

    /**
     * Stores a JSON, a collection (as an array) or a plain value under the key of this object. A
     * null value removes the key.
     */
    public void put(String key, @Nullable Object value) throws JSONException {
        if (value instanceof JSON) {
            value = ((JSON) value).value;
        } else if (value instanceof Collection) {
            value = new JSONArray((Collection) value);
        }
        ((JSONObject) this.value).put(key, value);
    }

    /** Appends to this array. */
    public void add(@NonNull JSON item) {
        ((JSONArray) value).put(item.value);
    }

    //endregion

    @Override
    public String toString() {
        return value.toString();
    }

    @Nullable
    private Object opt(String key) {
        if (!(value instanceof JSONObject)) return null;
        Object child = ((JSONObject) value).opt(key);
        return child == JSONObject.NULL ? null : child;
    }

    @Nullable
    private Object opt(int index) {
        if (!(value instanceof JSONArray)) return null;
        Object child = ((JSONArray) value).opt(index);
        return child == JSONObject.NULL ? null : child;
    }

    /** Numbers are truncated; numeric text is parsed. */
    @Nullable
    private static Long toLong(@Nullable Object child) {
        if (child instanceof Number) return ((Number) child).longValue();
        if (child instanceof String) {
            try {
                return (long) Double.parseDouble(((String) child).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    private static Integer toInteger(@Nullable Object child, @Nullable Integer def) {
        if (child instanceof Number) {
            double number = ((Number) child).doubleValue();
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) return (int) number;
        }
        return def;
    }
}
