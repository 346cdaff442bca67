package ru.dalviza.sotalcloud.Utility.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.XmlRes;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved key-value strings, raw resources, plists and the tag trees of xml resources.
 */
public class DataManager {

    private static final String storageName = "DataManager";

    //region Saved data

    /**
     * Values live in the app's shared preferences, so any context of the app reads what another
     * one saved, also after a restart.
     */
    @Nullable
    public static String loadData(@NonNull Context context, @NonNull String key) {
        return storage(context).getString(key, null);
    }

    public static void saveData(@NonNull Context context, @NonNull String key, @Nullable String value) {
        storage(context).edit().putString(key, value).apply();
    }

    public static void clearData(@NonNull Context context, @NonNull String key) {
        storage(context).edit().remove(key).apply();
    }

    private static SharedPreferences storage(@NonNull Context context) {
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    //endregion

    //region Raw resources and plists

    /**
     * The whole raw resource as UTF-8 text.
     */
    @NonNull
    public static String loadRaw(@NonNull Context context, @RawRes int rawResId) throws Exception {
        try (InputStream input = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        }
    }

    /**
     * Reads an XML property list whose top value is a dict. dict gives a Map, array a List,
     * integer an Integer (a Long when too large), real a Double, true/false a Boolean, and
     * string, date and data their text.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static Map<String, Object> parsePlist(@NonNull String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        while (parser.next() != XmlPullParser.START_TAG || "plist".equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) throw new Exception("Empty plist");
        }
        return (Map<String, Object>) parsePlistValue(parser);
    }

    /**
     * Starts on the value's start tag and ends on its end tag.
     */
    private static Object parsePlistValue(@NonNull XmlPullParser parser) throws Exception {
        switch (parser.getName()) {
            case "dict": {
                Map<String, Object> map = new HashMap<>();
                String key = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else {
                        map.put(key, parsePlistValue(parser));
                    }
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    list.add(parsePlistValue(parser));
                }
                return list;
            }
            case "true":
            case "false": {
                boolean value = "true".equals(parser.getName());
                parser.nextTag();
                return value;
            }
            case "integer": {
                long value = Long.parseLong(parser.nextText().trim());
                if (value == (int) value) return (int) value;
                return value;
            }
            case "real":
                return Double.parseDouble(parser.nextText().trim());
            default:
                return parser.nextText();
        }
    }

    //endregion

    //region XML tags

    /**
     * The elements under the root of an xml resource, each with its attributes and child
     * elements.
     */
    @NonNull
    public static List<XMLTag> parse(@NonNull Context context, @XmlRes int xmlResId) throws Exception {
        List<XMLTag> result = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) return result;
            }
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                result.add(readTag(parser));
            }
        } finally {
            parser.close();
        }
        return result;
    }

    @NonNull
    private static XMLTag readTag(@NonNull XmlPullParser parser) throws Exception {
        XMLTag tag = createTag(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            tag.parameterList.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            tag.children.add(readTag(parser));
        }
        return tag;
    }

    @NonNull
    public static XMLTag createTag(@NonNull String name) {
        return new XMLTag(name);
    }

    /**
     * One element: its name, its attributes and its child elements.
     */
    public static class XMLTag {
        @NonNull public final String name;
        @NonNull public final Map<String, String> parameterList = new LinkedHashMap<>();
        @NonNull public final List<XMLTag> children = new ArrayList<>();

        private XMLTag(@NonNull String name) {
            this.name = name;
        }

        /**
         * A deep copy: changing it or its children never changes this tag.
         */
        @NonNull
        public XMLTag copy() {
            XMLTag result = new XMLTag(name);
            result.parameterList.putAll(parameterList);
            for (XMLTag child : children) {
                result.children.add(child.copy());
            }
            return result;
        }

        /**
         * Lays this tag over a template: every parameter except the excluded keys is written to
         * the target, replacing the target's value. PanelFabric excludes "source", so the target
         * keeps its own source and the template chain ends at a template without one.
         */
        public void copyParametersTo(@NonNull XMLTag target, String... excludedKeys) {
            List<String> excluded = Arrays.asList(excludedKeys);
            for (Map.Entry<String, String> parameter : parameterList.entrySet()) {
                if (!excluded.contains(parameter.getKey())) {
                    target.parameterList.put(parameter.getKey(), parameter.getValue());
                }
            }
        }

        /**
         * Hands every parameter except the excluded keys down to each target that has no value of
         * its own for it: a module keeps its title, a container its header (title, actionTitle,
         * actionSegue), and the children get the rest, e.g. the request of a generated Video row.
         */
        public void copyParametersTo(@NonNull List<XMLTag> targets, String... excludedKeys) {
            List<String> excluded = Arrays.asList(excludedKeys);
            for (XMLTag target : targets) {
                for (Map.Entry<String, String> parameter : parameterList.entrySet()) {
                    if (!excluded.contains(parameter.getKey()) && !target.parameterList.containsKey(parameter.getKey())) {
                        target.parameterList.put(parameter.getKey(), parameter.getValue());
                    }
                }
            }
        }
    }

    //endregion
}
