/*
 * Robolectric unit tests that fix how DataManager and the JSON wrapper behave. DataManager is
 * checked for copying XML tags onto templates, storing saved values, and parsing plists into Java
 * maps and lists. JSON is checked for lenient reading and for writing text back out. Each test
 * builds its own input and checks the result with JUnit assertions. The only state shared outside
 * a test is the application's saved data, and the second test clears the key it writes.
 */
package ru.dalviza.sotalcloud.Utility;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The data rules the requests and fabrics rest on: the tag templates of panel_list, saved data,
 * plists and JSON access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRulesTest {

    /**
     * PanelFabric.updatePanel: the instance lays its attributes over a copied template, but keeps
     * the template's own source, so a chain ends at a template without one.
     */
    @Test
    public void tagsResolveThroughTemplatesWithoutTouchingThem() {
        DataManager.XMLTag template = DataManager.createTag("Video");
        template.parameterList.put("source", "ManualScroll");
        template.parameterList.put("limit", "21");
        template.children.add(DataManager.createTag("Child"));

        DataManager.XMLTag instance = DataManager.createTag("Video");
        instance.parameterList.put("source", "Video");
        instance.parameterList.put("limit", "25");
        instance.parameterList.put("request", "category_asset_request");

        // copy() must be deep: adding a child to the copy and retitling its first child are
        // checked below not to reach the template.
        DataManager.XMLTag base = template.copy();
        base.children.add(DataManager.createTag("Extra"));
        base.children.get(0).parameterList.put("title", "changed");
        // The single-target form skips the named key and overwrites the rest. So base keeps source
        // ManualScroll, its limit 21 becomes 25, and request is added.
        instance.copyParametersTo(base, "source");

        assertEquals("ManualScroll", base.parameterList.get("source"));
        assertEquals("25", base.parameterList.get("limit"));
        assertEquals("category_asset_request", base.parameterList.get("request"));
        // The template still has one child with no title and limit 21, so only the copy was
        // changed.
        assertEquals(1, template.children.size());
        assertNull(template.children.get(0).parameterList.get("title"));
        assertEquals("21", template.parameterList.get("limit"));

        // A container keeps its title and action and hands the rest down; a child's own values stay.
        DataManager.XMLTag container = DataManager.createTag("Container");
        container.parameterList.put("title", "Movies");
        container.parameterList.put("actionSegue", "MovieMenu");
        container.parameterList.put("request", "movie");
        DataManager.XMLTag plain = DataManager.createTag("ManualScroll");
        DataManager.XMLTag titled = DataManager.createTag("Container");
        titled.parameterList.put("request", "tv_serial");
        // The list form also skips the named keys but, unlike the single-target form above, fills
        // only keys a child lacks: plain gets request movie while titled keeps tv_serial.
        container.copyParametersTo(Arrays.asList(plain, titled), "title", "actionTitle", "actionSegue");

        assertFalse(plain.parameterList.containsKey("title"));
        assertFalse(plain.parameterList.containsKey("actionSegue"));
        assertEquals("movie", plain.parameterList.get("request"));
        assertEquals("tv_serial", titled.parameterList.get("request"));
    }

    @Test
    public void savedDataIsSharedByAllContextsOfTheApp() {
        Context application = RuntimeEnvironment.getApplication();
        // The wrapper is a different Context object over the same app. So reading back through it
        // proves the storage belongs to the app, not to the Context instance.
        Context other = new ContextWrapper(application);

        DataManager.saveData(application, "Authorisation token", "abc");
        assertEquals("abc", DataManager.loadData(other, "Authorisation token"));
        // Clearing through the wrapper must also clear it for the application, which also leaves
        // no saved token behind for other tests.
        DataManager.clearData(other, "Authorisation token");
        assertNull(DataManager.loadData(application, "Authorisation token"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void plistGivesMapsListsAndTypedValues() throws Exception {
        Map<String, Object> plist = DataManager.parsePlist("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<plist version=\"1.0\"><dict>\n"
                + "  <key>general</key><dict><key>gen_bg_color</key><string>000000</string>"
                + "<key>gen_header_fsize</key><integer>18</integer></dict>\n"
                + "  <key>list</key><array><true/><real>1.5</real></array>\n"
                + "</dict></plist>");

        Map<String, Object> general = (Map<String, Object>) plist.get("general");
        assertEquals("000000", general.get("gen_bg_color"));
        // assertEquals(Object, Object) with a boxed int: the plist integer must come back as an
        // Integer, since a Long 18 would not be equal.
        assertEquals(18, general.get("gen_header_fsize"));
        // The array becomes a List holding a Boolean and a Double; any List implementation with
        // these elements compares equal.
        assertEquals(Arrays.asList(true, 1.5), plist.get("list"));
    }

    @Test
    public void jsonReadsMissingValuesAsEmptyAndKeepsKinds() throws Exception {
        JSON json = JSON.parse("{\"id\":5,\"lcn\":\"7\",\"color\":\"000000\",\"title\":\"Ch\",\"none\":null,"
                + "\"state\":1,\"resources\":[{\"url\":\"u\"}],\"data\":{\"style.json\":{}}}");

        // Missing, null and leaf children read as empty, so chains never fail.
        assertEquals(0, json.getJSON("offers").length());
        // none holds JSON null, and a child of it is again empty.
        assertEquals(0, json.getJSON("none").getJSON("deeper").length());
        assertEquals(0, json.getJSON("title").length());
        // has() is false for a key whose value is JSON null, though the key is present.
        assertFalse(json.has("none"));
        assertTrue(json.has("id"));
        assertEquals("u", json.getJSON("resources").getJSON(0).getString("url"));
        // Index 3 of a one-element array gives an empty JSON rather than throwing.
        assertEquals(0, json.getJSON("resources").getJSON(3).length());

        // Strings stay strings and numbers stay numbers.
        assertEquals("Ch", json.getString("title", null));
        assertNull(json.getString("id", null));
        assertEquals(Integer.valueOf(5), json.getInteger("id", null));
        // getInteger gives the default for the string 000000, while getInt below parses the string
        // 7, so only getInt converts strings.
        assertNull(json.getInteger("color", null));
        assertEquals(7, json.getInt("lcn"));
        assertEquals(-1, json.getInt("missing", -1));
        assertTrue(json.getBoolean("state", false));
        // name is missing, so the second key, title, supplies the value.
        assertEquals("Ch", json.getStringOrAnotherString("name", "title"));
        try {
            json.getString("id");
            fail("a number is not a string");
        } catch (Exception expected) {
        }

        // Built values, lists included, come out as JSON text.
        JSON collection = JSON.array();
        collection.add(json.getJSON("resources").getJSON(0));
        JSON result = JSON.dictionary();
        result.put("collection", collection);
        result.put("type", Arrays.asList("movie", "package"));
        // The expected text fixes insertion order of keys and no spaces, and the Java List becomes
        // a JSON array.
        assertEquals("{\"collection\":[{\"url\":\"u\"}],\"type\":[\"movie\",\"package\"]}", result.toString());
    }
}
