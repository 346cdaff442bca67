/*
 * Holds the app's style settings as an immutable key-to-value map and exposes them through nested
 * groups such as topBar, mainMenu and epg. The group accessors read keys from that map. They scale
 * sizes by the device scale, parse colors, and apply fonts, sizes and colors to TextViews. A
 * separate static layer holds colour schemes parsed from spreadsheet-shaped JSON, which comes
 * either from a remote URL with a cache file or from a built-in copy. prepareRootStylesFromServer
 * stores the JSON text, mergeStylesWithServer turns it into one item per scheme, and
 * setOperatorTheme selects a scheme by ID. When AppDecisionConfig.useServerColorsStyle is on and
 * the selected index exists, most color accessors return the scheme colour instead of the map
 * value, so that sequence should run before colors are read.
 */
package ru.dalviza.sotalcloud.Utility.Style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.FilesUtility;
import ru.dalviza.sotalcloud.Utility.Shadow.ShadowOption;

/**
 * Every instance wraps one map, and all of its group objects share it. The change methods return
 * new instances, so a StyleService already handed out keeps its values.
 */
public class StyleService {

    /**
     * Address of the remote styles sheet. prepareRootStylesFromServer passes it to FilesUtility
     * together with serverStylesCacheFileName.
     */
    static final String urlStyles = "https://sheets.googleapis.com/v4/spreadsheets/SPREADSHEET_ID/values/styles?key=API_KEY";

    /**
     * An instance over an empty map. Each map-backed getter here returns 0 for ints, sizes and
     * colors and null for strings, unless a server scheme overrides the colour.
     */
    public static final StyleService emptyStyle = new StyleService(new HashMap<>());

    /**
     * Name of the cache file that FilesUtility.prepareJsonFromUrl uses for the downloaded styles
     * JSON.
     */
    static String serverStylesCacheFileName = "StylesCacheFile.json";
    /**
     * The JSON text chosen by prepareRootStylesFromServer, and the text that mergeStylesWithServer
     * parses. It is null until prepareRootStylesFromServer runs. Gson returns null for null input,
     * and the merge then falls back to the built-in copy.
     */
    static String rootStylesJsonFromServer = null;

    /**
     * Built-in fallback in the same row layout as the remote sheet. The first row is "style_id"
     * followed by one scheme ID per column. The second row holds the titles. Each later row is a
     * variable name followed by one value per scheme column. Colour cells are six- or eight-digit
     * hex strings that are handed to ColorParser.
     */
    static String localCopyOfServerStyle = "{" +
            "  \"range\": \"styles!A1:Z1000\"," +
            "  \"majorDimension\": \"ROWS\"," +
            "  \"values\": [" +
            "    [" +
            "      \"style_id\"," +
            "      \"light\"," +
            "      \"dark\"," +
            "      \"dibox\"" +
            "    ]," +
            "    [" +
            "      \"version=1\"," +
            "      \"Light color scheme\"," +
            "      \"Dark color scheme\"," +
            "      \"Dibox color scheme\"" +
            "    ]," +
            "    [" +
            "      \"primary_text_color\"," +
            "      \"000000\"," +
            "      \"FFFFFF\"," +
            "      \"FFFFFF\"" +
            "    ]," +
            "    [" +
            "      \"secondary_text_color\"," +
            "      \"0000004C\"," +
            "      \"FFFFFF4C\"," +
            "      \"FFFFFF4C\"" +
            "    ]," +
            "    [" +
            "      \"active_color\"," +
            "      \"d43157\"," +
            "      \"d43157\"," +
            "      \"0078B8\"" +
            "    ]," +
            "    [" +
            "      \"background_color\"," +
            "      \"FFFFFF\"," +
            "      \"000000\"," +
            "      \"000000\"" +
            "    ]," +
            "    [" +
            "      \"border_color\"," +
            "      \"6A7072\"," +
            "      \"6A7072\"," +
            "      \"6A7072\"" +
            "    ]" +
            "  ]" +
            "}";

    /**
     * One shared Gson instance, used to parse both the remote JSON and the built-in JSON into
     * ServerRawStyleStruct.
     */
    static Gson gson = new Gson();
    /**
     * Parsed schemes in column order: item i comes from column i+1 of the sheet.
     * mergeStylesWithServer replaces this whole list rather than editing it.
     */
    static ArrayList<ServerSlyleInfoItem>  serverSlyleInfoItems = new ArrayList<ServerSlyleInfoItem>();

    /**
     * Gson target whose field names match the JSON keys range, majorDimension and values. values
     * is a list of rows, and each row is a list of cell strings.
     */
    public static class ServerRawStyleStruct {
        String range;
        String majorDimension;
        ArrayList<ArrayList<String>> values;
    }

    /**
     * One scheme column. styleID comes from the header row, styleTitle from the second row, and
     * valueMap maps each later row's variable name to this column's cell.
     */
    public static class ServerSlyleInfoItem {
        String styleID;
        String styleTitle;
        Map<String, String> valueMap = new HashMap<>();
    }

    /**
     * Index into serverSlyleInfoItems of the scheme used for colours. It starts at 1, which with
     * the built-in data is the "dark" column. setOperatorTheme can change it, and haveServerStyle
     * checks it before each use.
     */
    static int currentServerStyle = 1;

    /**
     * Private, so instances come only from parseFunction, the change methods and emptyStyle. Every
     * group receives the same map reference, so all groups read one consistent set of values.
     */
    private StyleService(@NonNull Map<String, Object> valueList) {
        this.valueList = valueList;
        this.general = new General(valueList);
        this.topBar = new TopBar(valueList);
        this.mainMenu = new MainMenu(valueList);
        this.block = new Block(valueList);
        this.grid = new Grid(valueList);
        this.stripe = new Stripe(valueList);
        this.movie = new Movie(valueList);
        this.series = new Series(valueList);
        this.channel = new Channel(valueList);
        this.program = new Program(valueList);
        this.record = new Record(valueList);
        this.myTV = new MyTV(valueList);
        this.movieCollection = new MovieCollection(valueList);
        this.showcase = new Showcase(valueList);
        this.banner = new Banner(valueList);
        this.itemInfo = new ItemInfo(valueList);
        this.epg = new EPG(valueList);
    }

    // External Properties

    public final General          general;
    public final TopBar           topBar;
    public final MainMenu         mainMenu;
    public final Block            block;
    public final Grid             grid;
    public final Stripe           stripe;
    public final Movie            movie;
    public final Series           series;
    public final Channel          channel;
    public final Program          program;
    public final Record           record;
    public final MyTV             myTV;
    public final MovieCollection  movieCollection;
    public final Showcase         showcase;
    public final Banner           banner;
    public final ItemInfo         itemInfo;
    public final EPG              epg;

    /**
     * Map shared by all groups of this instance. No code in this class writes to it after
     * construction; the change methods copy it first.
     */
    private final Map<String,Object> valueList;

    /**
     * Mapping function for reactive streams. It wraps the emitted map directly, without copying
     * it.
     */
    @NonNull
    public static Function<Map<String,Object>, StyleService> parseFunction() {
        return response -> new StyleService(response);
    }

    /**
     * Copies the map, then overrides or adds one key. For example, change("tb_height", 56) yields
     * a new instance whose topBar.height() reads 56 before scaling, while this instance is
     * unchanged.
     */
    public StyleService change(String name, Object value) {
        Map<String,Object> list = new HashMap<>(this.valueList);
        list.put(name, value);
        return new StyleService(list);
    }

    /**
     * Copies the current map, then writes every entry of props over it. Keys present in both take
     * the value from props.
     */
    public StyleService change(Map<String,Object> props) {
        Map<String,Object> list = new HashMap<>(this.valueList);
        Set<String> keys = props.keySet();
        for (String name: keys) {
            Object value = props.get(name);
            list.put(name, value);
        }
        return new StyleService(list);
    }

    /**
     * Copies the map, then merges the JSON keys. A key whose string lookup gives null is stored as
     * the int from getInt with default 0. A non-string value therefore lands as an Integer, and
     * that is the type StyleGroup.getInt and getColor accept directly.
     */
    public StyleService change(JSON json) {
        Map<String,Object> list = new HashMap<>(this.valueList);
        for (String name: json.keyList()) {
            String sValue = json.getString(name, null);
            if (sValue != null) {
                list.put(name, sValue);
            }
            else {
                // Got an integer
                int iValue = json.getInt(name, 0);
                list.put(name, iValue);
            }
        }
        return new StyleService(list);
    }

    /**
     * Gives the login container a stroked rectangular outline in the border color, which comes
     * from the scheme when one applies.
     */
    public void customizeFrameForLogin(final View login_frame) {
        Drawable frame;
        frame = createFrame(this, general.primaryBorderColor());
        login_frame.setBackground(frame);
    }

    /**
     * Builds a one-layer LayerDrawable holding a ShapeDrawable painted in STROKE mode with the
     * given colour. The width of 4.0 is raw pixels, not scaled by Device.getScale.
     */
    public static Drawable createFrame(StyleService style, @ColorInt int stroke) {
        ShapeDrawable lines = new ShapeDrawable();
        lines.getPaint().setStyle(Paint.Style.STROKE);
        lines.getPaint().setStrokeWidth(4.0f);
        lines.getPaint().setColor(stroke);
        return new LayerDrawable(new Drawable[] { lines });
    }

    /**
     * Two layers, with the fill first and the outline second. LayerDrawable draws layers in array
     * order, so the stroke is painted on top of the background.
     */
    public static Drawable createFilledFrame(StyleService style, @ColorInt int stroke, @ColorInt int fill) {
        ShapeDrawable lines = new ShapeDrawable();
        lines.getPaint().setStyle(Paint.Style.STROKE);
        lines.getPaint().setStrokeWidth(4.0f);
        lines.getPaint().setColor(stroke);

        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(fill);

        return new LayerDrawable(new Drawable[] { background, lines });
    }

    /**
     * Replaces the seek bar's progress track with the two-layer drawable built below.
     */
    public void customizeMiniEgpItemProgressSeekBar(SeekBar seekbar)
    {
        seekbar.setProgressDrawable(createProgressDrawable(this));
    }

    /**
     * Bottom layer: primary text colour. The setAlpha(128) call comes after setColor because
     * setColor also sets alpha and would otherwise undo it. Top layer: active colour wrapped in a
     * left-anchored horizontal ClipDrawable, which shows a share of its width proportional to its
     * level (0 to 10000). For example, level 5000 shows the left half.
     */
    public static Drawable createProgressDrawable(StyleService style) {
        ShapeDrawable background1 = new ShapeDrawable();
        background1.getPaint().setStyle(Paint.Style.FILL);
        background1.getPaint().setColor(style.general.primaryTextColor());
        background1.getPaint().setAlpha(128);

        ShapeDrawable background2 = new ShapeDrawable();
        background2.getPaint().setStyle(Paint.Style.FILL);
        background2.getPaint().setColor(style.general.activeColor());

        ClipDrawable clip = new ClipDrawable(background2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return new LayerDrawable(new Drawable[] { background1, clip });
    }

    /**
     * The outer frame gets an outline only. The spinner's own background is tinted with SRC_ATOP,
     * which recolours only the pixels it already draws. The dropdown popup gets a filled frame
     * with the general background colour so its text stays readable.
     */
    public void customizeLanguageSpinner(final Spinner spinner, final View language_frame)
    {
        Drawable frame;

        frame = createFrame(this, general.primaryBorderColor());
        language_frame.setBackground(frame);

        spinner.getBackground().setColorFilter(general.primaryBorderColor(), PorterDuff.Mode.SRC_ATOP);
        frame = createFilledFrame(this, general.primaryBorderColor(), general.backgroundColor());
        spinner.setPopupBackgroundDrawable(frame);
    }

    /**
     * Only selects the JSON text; parsing happens in mergeStylesWithServer. A null or empty result
     * from FilesUtility is replaced by the built-in copy, so rootStylesJsonFromServer is non-null
     * after this call.
     */
    public static void prepareRootStylesFromServer(Context context) {
        String json = FilesUtility.prepareJsonFromUrl(context, urlStyles, serverStylesCacheFileName);
        if (json == null || json.isEmpty())
            json = localCopyOfServerStyle;

        rootStylesJsonFromServer = json;
    }

    /**
     * Scheme colour readers. They read only static state, index serverSlyleInfoItems with
     * currentServerStyle, and pass the named cell to ColorParser. List.get throws for an
     * out-of-range index, so the callers check haveServerStyle first.
     */
    @ColorInt
    int get_server_primary_text_color() {return ColorParser.parse(serverSlyleInfoItems.get(currentServerStyle).valueMap.get("primary_text_color"));}
    @ColorInt
    int get_server_secondary_text_color() {return ColorParser.parse(serverSlyleInfoItems.get(currentServerStyle).valueMap.get("secondary_text_color"));}
    @ColorInt
    int get_server_active_color() {return ColorParser.parse(serverSlyleInfoItems.get(currentServerStyle).valueMap.get("active_color"));}
    @ColorInt
    int get_server_background_color() {return ColorParser.parse(serverSlyleInfoItems.get(currentServerStyle).valueMap.get("background_color"));}
    @ColorInt
    int get_server_border_color() {return ColorParser.parse(serverSlyleInfoItems.get(currentServerStyle).valueMap.get("border_color"));}
    /**
     * True when currentServerStyle-style indices fall inside the parsed list. For example, with
     * the three built-in schemes, indices 0 to 2 pass and 3 fails.
     */
    public static boolean             haveServerStyle(int styleIndex) {return (serverSlyleInfoItems != null && serverSlyleInfoItems.size() > styleIndex);}

    /**
     * Parses the stored JSON, and falls back to the built-in copy if Gson throws. The header row
     * yields one item per column after the first. Each later row adds its variable to every item.
     * With the built-in data the items are light, dark and dibox, and the row "active_color" gives
     * dibox "0078B8". The new list is assigned only at the end, so readers see the previous list
     * until parsing finishes.
     */
    public static void                mergeStylesWithServer() {
        ArrayList<ServerSlyleInfoItem> newArray = new ArrayList<ServerSlyleInfoItem>();
        ServerRawStyleStruct serverStyleStruct = null;
        try {
            serverStyleStruct = gson.fromJson(rootStylesJsonFromServer, ServerRawStyleStruct.class);
        } catch (Throwable e) {
            try {
                serverStyleStruct = gson.fromJson(localCopyOfServerStyle, ServerRawStyleStruct.class);
            } catch (Throwable e2) {
                serverStyleStruct = null;
            }
        }
        // Covers a JSON text that parsed to null or that had no "values" array. In both cases the
        // built-in copy is used.
        if (serverStyleStruct == null || serverStyleStruct.values == null)
            serverStyleStruct = gson.fromJson(localCopyOfServerStyle, ServerRawStyleStruct.class);

        // Assumes at least a header row and a title row. Both the built-in copy and any sheet in
        // this format supply them.
        ArrayList<String> firstRow = serverStyleStruct.values.get(0);
        ArrayList<String> secondRow = serverStyleStruct.values.get(1);

        // Starts at column 1 because column 0 holds the row label ("style_id" or the version
        // text), not a scheme.
        for (int i = 1; i < firstRow.size(); i++) {
            ServerSlyleInfoItem newItem = new ServerSlyleInfoItem();
            newItem.styleID = firstRow.get(i);
            newItem.styleTitle = secondRow.get(i);
            newArray.add(newItem);
        }

        // Rows from index 2 onward are variables. The first cell of each row is the key stored in
        // every scheme's valueMap.
        for (ArrayList<String> values: serverStyleStruct.values.subList(2, serverStyleStruct.values.size())) {
            String var_name = values.get(0);
            for (int i = 1; i < values.size(); i++) {
                String var_value = values.get(i);
                // Column i belongs to scheme i-1 because column 0 is the variable name.
                newArray.get(i-1).valueMap.put(var_name, var_value);
            }
        }
        // The list is swapped in only after it is fully built.
        serverSlyleInfoItems = newArray;
    }

    /**
     * Scans every scheme without breaking, so if IDs repeat, the last match wins. An ID that
     * matches nothing leaves currentServerStyle unchanged.
     */
    public static void setOperatorTheme(String styleIdFromServer)
    {
        for (int i = 0; i < serverSlyleInfoItems.size(); i++) {
            if (serverSlyleInfoItems.get(i).styleID.equals(styleIdFromServer))
            {
                currentServerStyle = i;
            }
        }
    }

    // Common functionallity

    public class TextInfo
    {
        /**
         * Null means updateLabel leaves the view's size alone. The group methods set it from
         * getInt, which returns 0 for a missing key, and that 0 is still applied.
         */
        public Integer fontSize;

        /**
         * Evaluated when each TextInfo is created. It takes the scheme's primary text colour if
         * server colours are enabled and the scheme exists, and -1 otherwise. Callers may
         * overwrite it afterwards. TextInfo is an inner class, so creating one needs an enclosing
         * StyleService, which supplies that getter.
         */
        @ColorInt
        public Integer fontColor = AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle) ? get_server_primary_text_color() : -1;

        /**
         * Null means the value is absent. getString also turns "none" and "null" into null.
         */
        String fontFamily;
        String fontWeight;
        String fontStyle;

        /**
         * Matches "underline" regardless of case. updateLabel applies it as a span over the whole
         * text.
         */
        public boolean isUnderline() {
            return "underline".equalsIgnoreCase(fontStyle);
        }

        /**
         * Returns null unless both family and weight are set, so the view keeps its current
         * typeface. "italic" or "bold" in fontStyle derives a styled variant of the parsed font.
         * Other styles, such as "uppercase", are handled by updateLabel.
         */
        @Nullable
        public Typeface getTypeface(Context context) {
            if (this.fontFamily == null || this.fontWeight == null) return null;
            Typeface font = this.parseFont(context, this.fontFamily, this.fontWeight);

            if ("italic".equalsIgnoreCase(this.fontStyle)) {
                font = Typeface.create(font, Typeface.ITALIC);
            }
            else if ("bold".equalsIgnoreCase(this.fontStyle)) {
                font = Typeface.create(font, Typeface.BOLD);
            }

            return font;
        }

        /**
         * Builds the name as family-weight, with the weight lowercased. For example, family "Sans"
         * and weight "Bold" give "Sans-bold", and the method tries fonts/Sans-bold.otf, then
         * fonts/Sans-bold.ttf from assets. If neither exists it asks the system for a family of
         * that name, so a non-null typeface comes back even when no asset matches.
         */
        private Typeface parseFont(Context context, String family, String weight) {
            String fullName = family + "-" + weight.toLowerCase();

            Typeface typeface = getCustomFont(context, "fonts/" + fullName + ".otf");
            if (typeface == null) {
                typeface = getCustomFont(context, "fonts/" + fullName + ".ttf");
            }
            if (typeface == null) {
                typeface = Typeface.create(fullName, Typeface.NORMAL);
            }
            return typeface;
        }

        /**
         * Typeface.createFromAsset throws when the asset is missing. That exception is swallowed
         * into null so parseFont can try the next candidate.
         */
        private Typeface getCustomFont(Context context, String fontName) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            }
            catch (Exception ex) {
            }
            return typeface;
        }
    }

    /**
     * Base for every group. It holds the shared map and turns raw entries into ints, scaled pixel
     * sizes, colours and strings, with 0 or null for anything missing or of the wrong type.
     */
    private class StyleGroup {

        private final Map<String,Object> valueList;

        StyleGroup(Map<String,Object> valueList) {
            this.valueList = valueList;
        }

        /**
         * An Integer is returned as is, and a String is parsed as a decimal integer. Anything
         * else, or a parse failure, gives 0. For example, "12" gives 12, while "12px" and a Double
         * give 0.
         */
        protected Integer getInt(String name) {
            Object v = this.valueList.get(name);
            if (v == null) return 0;
            if (v instanceof Integer) {
                return (Integer) v;
            }
            if (v instanceof String) {
                try {
                    return Integer.parseInt((String) v);
                } catch (Exception ex) {
                }
            }
            return 0;
        }

        /**
         * Reads an int and converts it to device pixels, so a missing key gives 0 pixels.
         */
        protected int getSize(String name) {
            Integer size = this.getInt(name);
            return getSize(size);
        }

        /**
         * Multiplies by Device.getScale and rounds to the nearest int. For example, 10 at scale
         * 1.5 gives 15, and 3 at scale 1.5 gives 4.5, which rounds to 5.
         */
        protected int getSize(int size) {
            double rawSize = Device.getScale() * size;
            return (int) Math.round(rawSize);
        }

        /**
         * An Integer is taken as a ready ColorInt, and a String goes through ColorParser. A
         * missing key or any other type gives 0. Server schemes are not consulted here; the public
         * group accessors do that.
         */
        @ColorInt
        protected int getColor(String name) {
            Object v = this.valueList.get(name);
            if (v == null) return 0;
            if (v instanceof Integer) {
                return (Integer) v;
            }
            if (v instanceof String) {
                String color = (String) v;
                int res = ColorParser.parse(color);
                return res;
            }
            return 0;
        }

        /**
         * Non-string values give null. The words "none" and "null", in any case, also give null,
         * so a style sheet can clear an image or font entry.
         */
        @Nullable
        protected String getString(String name) {
            Object v = this.valueList.get(name);
            if (v instanceof String) {
                String res = (String) v;
                if ("none".equalsIgnoreCase(res)) return null;
                if ("null".equalsIgnoreCase(res)) return null;
                return res;
            }
            return null;
        }

        /**
         * Apply steps in this order: typeface, then text decoration or casing, then size, then
         * colour. The underline and uppercase branches rewrite the view's current text, so the
         * text must be set before this is called. Uppercasing replaces any existing spans with
         * plain text.
         */
        protected void updateLabel(Context context, TextView view, TextInfo info) {
            Typeface font = info.getTypeface(context);
            if (font != null) {
                view.setTypeface(font);
            }

           if (info.isUnderline()) {
               SpannableString content = new SpannableString(view.getText());
               content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
               view.setText(content);
           }
           else if ("uppercase".equalsIgnoreCase(info.fontStyle)) {
               // Uses the default locale's casing rules.
               view.setText(view.getText().toString().toUpperCase());
           }

            if (info.fontSize != null) {
                view.setTextSize(info.fontSize);
            }
            // fontColor is non-null by its field initializer, so in practice the
            // AppDecisionConfig.useFortFromStyles flag decides whether the colour is applied at
            // all.
            if (info.fontColor != null && AppDecisionConfig.useFortFromStyles) {
                view.setTextColor(info.fontColor);
            }
        }

    }


    /**
     * Top bar metrics and labels, read from keys prefixed "tb_".
     */
    public class TopBar extends StyleGroup {
        TopBar(Map<String,Object> valueList) {
            super(valueList);
        }
        public int height() {
            return this.getSize("tb_height");
        }
        @Nullable
        public String backgroundImage() {
            return this.getString("tb_bg_image");
        }
        /**
         * The server-colour pattern used throughout this class: when server colours are enabled
         * and the selected scheme exists, the scheme colour wins. Otherwise the map key is used,
         * and a missing key gives 0.
         */
        @ColorInt
        public int backgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("tb_bg_color");
        }

        public int leftPadding() {
            return this.getSize("tb_padding_left");
        }
        public int rightPadding() {
            return this.getSize("tb_padding_right");
        }

        /**
         * No colour is chosen here, so the colour from TextInfo's initializer is applied, subject
         * to the flag in updateLabel. No fontStyle is set either, so no underline or casing change
         * occurs.
         */
        public void updateButtonLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("tb_action_ffamily");
            info.fontWeight = this.getString("tb_action_fweight");
            info.fontSize = this.getInt("tb_action_fsize");
            this.updateLabel(context, view, info);
        }

        /**
         * Same as the action button, using the title keys.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("tb_title_ffamily");
            info.fontWeight = this.getString("tb_title_fweight");
            info.fontSize = this.getInt("tb_title_fsize");
            this.updateLabel(context, view, info);
        }

    }

    public class MainMenu extends StyleGroup {
        MainMenu(Map<String,Object> valueList) {
            super(valueList);
        }

        public int buttonBottomMargin() {
            return this.getSize("menu_btn_margin_bottom");
        }

        public int buttonRightMargin() {
            return this.getSize("menu_btn_margin_right");
        }

        /**
         * Rect is used only as a container for four scaled padding values, in the order left, top,
         * right, bottom.
         */
        public Rect buttonPadding() {
            return new Rect(
                this.getSize("menu_btn_padding_left"),
                this.getSize("menu_btn_padding_top"),
                this.getSize("menu_btn_padding_right"),
                this.getSize("menu_btn_padding_bottom")
            );
        }

        /**
         * Each dimension is scaled separately. A missing key gives 0 for that side.
         */
        public Size buttonIconSize() {
            return new Size(this.getSize("menu_btn_icon_width"), this.getSize("menu_btn_icon_height"));
        }

        public int titleTopMargin() {
            return this.getSize("menu_btn_title_margin_top");
        }

        public int titleLeftMargin() {
            return this.getSize("menu_btn_title_margin_left");
        }

        /**
         * Family comes from the shared "gen_font_family" key. Weight, size and style come from
         * menu keys. The colour is overridden only when useStyleFontColors is on; otherwise the
         * TextInfo default remains.
         */
        public void updateButtonTitle(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("menu_btn_title_fweight");
            info.fontSize = this.getInt("menu_btn_title_fsize");
            info.fontStyle = this.getString("menu_btn_title_fstyle");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }


        /**
         * Highlighted variant. It uses the "h" weight and style keys and the active colour instead
         * of the primary text colour.
         */
        public void updateHighlightButtonTitle(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("menu_btn_title_hfweight");
            info.fontSize = this.getInt("menu_btn_title_fsize");
            info.fontStyle = this.getString("menu_btn_title_hfstyle");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            this.updateLabel(context, view, info);
        }


        /**
         * Scaled pixels. A missing key gives 0.
         */
        public int titleUnderlineThickness() {
            return this.getSize("menu_btn_title_uline_thickness");
        }

        @ColorInt
        public int titleUnderlineColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("menu_btn_title_uline_color");
        }

        /**
         * Rounded rectangle for the normal button state. The corner radius uses getInt, so it is
         * unscaled, while the stroke width uses getSize and is scaled.
         */
        public Drawable buttonBorder() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(this.getColor("menu_btn_bgcolor"));
            border.setCornerRadius(this.getInt("menu_btn_cradius"));
            border.setStroke(
                    this.getSize("menu_btn_border_thickness"),
                    this.getColor("menu_btn_border_color")
            );
            return border;
        }

        /**
         * Highlighted counterpart using the "h" fill and border keys. It shares the normal state's
         * corner radius key.
         */
        public Drawable buttonHighlightBorder() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(this.getColor("menu_btn_hbgcolor"));
            border.setCornerRadius(this.getInt("menu_btn_cradius"));
            border.setStroke(
                    this.getSize("menu_btn_hborder_thickness"),
                    this.getColor("menu_btn_hborder_color")
            );
            return border;
        }

    }

    /**
     * Content-block layout. Its left and right margins read the same "ca_" padding keys as Banner
     * and Showcase, so changing those keys moves all three.
     */
    public class Block extends StyleGroup {
        Block(Map<String,Object> valueList) {
            super(valueList);
        }

        public int topMargin() {
            return this.getSize("cb_margin_top");
        }

        public int bottomMargin() {
            return this.getSize("cb_margin_bottom");
        }

        public int leftMargin() {
            return this.getSize("ca_padding_left");
        }

        public int rightMargin() {
            return this.getSize("ca_padding_right");
        }

        public int height() {
            return this.getSize("cbt_height");
        }

        /**
         * Title label. Its colour follows the primary text colour, from the scheme or from
         * "gen_primary_text_color".
         */
        public void updateTitle(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("st_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("st_title_fweight");
            info.fontStyle = this.getString("st_title_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Action label coloured with the active colour, from the scheme or from
         * "gen_active_color".
         */
        public void updateActionLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("st_action_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("st_action_fweight");
            info.fontStyle = this.getString("st_action_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Filled rounded shape with a zero-width stroke, so only the fill shows. The radius is
         * unscaled.
         */
        public Drawable actionDrawable() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(getColor("st_action_bg_color"));
            border.setCornerRadius(getInt("st_action_corner_radius"));
            border.setStroke(0, 0);
            return border;
        }

        public int titleTopMargin() {
            return this.getSize("st_margin_top");
        }

        public int titleBottomMargin() {
            return this.getSize("st_margin_bottom");
        }

        /**
         * Scheme background when one applies, otherwise "st_bg_color".
         */
        @ColorInt
        public int backgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("st_bg_color");
        }

        public String backgroundImage() {
            return this.getString("st_bg_image");
        }

        public String titleBackgroundImage() {
            return this.getString("st_title_bg_image");
        }

        /**
         * Scaled pixels. The matching colour below follows the active colour when a scheme
         * applies.
         */
        public int titleUnderlineThickness() {
            return this.getSize("st_title_underline_thickness");
        }
        @ColorInt
        public int titleUnderlineColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("st_title_underline_color");
        }

    }

    /**
     * Vertical margins for grid sections, scaled from their keys.
     */
    public class Grid extends StyleGroup {
        Grid(Map<String,Object> valueList) {
            super(valueList);
        }
        public int topMargin() {
            return this.getSize("cgrid_margin_top");
        }
        public int bottomMargin() {
            return this.getSize("cgrid_margin_bottom");
        }
    }

    /**
     * Vertical margins for stripe sections, scaled from their keys.
     */
    public class Stripe extends StyleGroup {
        Stripe(Map<String,Object> valueList) {
            super(valueList);
        }

        public int topMargin() {
            return this.getSize("cstripe_margin_top");
        }

        public int bottomMargin() {
            return this.getSize("cstripe_margin_bottom");
        }

    }

    /**
     * Extends Cover, so it inherits the shared card label, progress and icon accessors, and adds
     * movie image size and spacing.
     */
    public class Movie extends Cover {
        Movie(Map<String,Object> valueList) {
            super(valueList);
        }

        /**
         * Width and height are scaled independently. A missing key gives 0 for that dimension.
         */
        public Size imageSize() {
            int width = this.getSize("mc_image_width");
            int height = this.getSize("mc_image_height");
            return new Size(width, height);
        }

        public int rightMargin() {
            return this.getSize("mc_margin_right");
        }

        public int bottomMargin() {
            return this.getSize("mc_margin_bottom");
        }

    }

    /**
     * Season bar metrics and labels, read from "epbr_" keys.
     */
    public class Series extends StyleGroup {
        Series(Map<String,Object> valueList) {
            super(valueList);
        }

        public int seasonBarTopMargin() {
            return this.getSize("epbr_sb_margin_top");
        }

        public int seasonBarBottomMargin() {
            return this.getSize("epbr_sb_margin_bottom");
        }

        public int seasonBarSpacing() {
            return this.getSize("epbr_sb_spacing");
        }

        /**
         * Primary text colour, from the scheme or from "gen_primary_text_color", with season title
         * font keys.
         */
        public void updateSeasonTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epbr_stitle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epbr_stitle_fweight");
            info.fontStyle = this.getString("epbr_stitle_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Same colour rules as the title, with the season info font keys.
         */
        public void updateSeasonInfoLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epbr_sinfo_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epbr_sinfo_fweight");
            info.fontStyle = this.getString("epbr_sinfo_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Marker colour: scheme active colour or "gen_active_color".
         */
        @ColorInt
        public int seasonMarkerColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("gen_active_color");
        }

        public int seasonMarkerThickness() {
            return this.getSize("epbr_slabel_bthickness");
        }

        /**
         * Size of one season label cell, scaled per dimension.
         */
        public Size itemSize() {
            int width = this.getSize("epbr_slabel_width");
            int height = this.getSize("epbr_slabel_height");
            return new Size(width, height);
        }

        public int titleTopMargin() {
            return this.getSize("epbr_stitle_margin_top");
        }

        public int infoTopMargin() {
            return this.getSize("epbr_sinfo_margin_top");
        }

    }

    /**
     * Private base shared by the card groups (Movie, Channel, Program, Record, MyTV,
     * MovieCollection). Its public methods are reached through those public subclasses.
     */
    private class Cover extends StyleGroup {
        Cover(Map<String,Object> valueList) {
            super(valueList);
        }

        public int titleTopMargin() {
            return this.getSize("icover_title_margin_top");
        }

        public int subtitleTopMargin() {
            return this.getSize("icover_subtitle_margin_top");
        }

        public int subtitleBottomMargin() {
            return this.getSize("icover_subtitle_margin_bottom");
        }

        public String iconFavorite() {
            return this.getString("icover_favorite_img");
        }

        public int favoriteTopMargin() {
            return this.getSize("icover_favorite_margin_top");
        }

        public int favoriteRightMargin() {
            return this.getSize("icover_favorite_margin_right");
        }

        public String iconLock() {
            return this.getString("icover_lock_icon");
        }

        public int progressBarBottomMargin() {
            return this.getSize("icover_progress_bottom_margin");
        }

        public int progressBarHeight() {
            return this.getSize("icover_progress_height");
        }

        /**
         * The view is hidden with GONE when the font size key is missing or 0, and shown
         * otherwise. It is styled in either case. The colour comes from the scheme's primary text
         * colour or from "icover_progress_fcolor".
         */
        public void updateProgressLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("icover_progress_fcolor");
            }

            info.fontSize = this.getInt("icover_progress_fsize");
            info.fontFamily = this.getString("icover_progress_ffamily");
            info.fontWeight = this.getString("icover_progress_fweight");
            view.setVisibility(info.fontSize != 0 ? View.VISIBLE : View.GONE);
            this.updateLabel(context, view, info);
        }

        /**
         * Track background: scheme background colour or the map key.
         */
        @ColorInt
        public int progressBarBackgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("icover_progress_bg_color");
        }

        /**
         * Filled portion: scheme active colour or the map key.
         */
        @ColorInt
        public int progressBarColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("icover_progress_active_color");
        }


        /**
         * Card title using the general item-title keys, coloured like primary text.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_ititle_fweight");
            info.fontSize = this.getInt("gen_ititle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }
            this.updateLabel(context, view, info);
        }

        /**
         * Card subtitle. When a colour is chosen, it is the secondary text colour.
         */
        public void updateSubtitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_isubtitle_fweight");
            info.fontSize = this.getInt("gen_isubtitle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_secondary_text_color();
                else
                    info.fontColor = this.getColor("gen_secondary_text_color");
            }

            this.updateLabel(context, view, info);
        }

    }

    public class Channel extends Cover {
        Channel(Map<String,Object> valueList) {
            super(valueList);
        }

        /**
         * Channel logo size, scaled per dimension.
         */
        public Size imageSize() {
            int width = this.getSize("tvchc_image_width");
            int height = this.getSize("tvchc_image_height");
            return new Size(width, height);
        }

        /**
         * "none" or "null" reach ShadowOption.parseOption as null, just as a missing key does.
         */
        @Nullable
        public ShadowOption imageShadow() {
            String value = this.getString("tvchc_shadow");
            return ShadowOption.parseOption(value);
        }

        public int topPadding() {
            return this.getSize("tvchc_padding_top");
        }

        public int bottomPadding() {
            return this.getSize("tvchc_padding_bottom");
        }

        public int rightMargin() {
            return this.getSize("tvchc_margin_right");
        }

        public int bottomMargin() {
            return this.getSize("tvchc_margin_bottom");
        }

    }

    public class Program extends Cover {
        Program(Map<String,Object> valueList) {
            super(valueList);
        }

        /**
         * Program image size, scaled per dimension. The right and bottom margins below read the
         * generic "icover_" keys.
         */
        public Size imageSize() {
            int width = this.getSize("tvsc_image_width");
            int height = this.getSize("tvsc_image_height");
            return new Size(width, height);
        }

        public int rightMargin() {
            return this.getSize("icover_margin_right");
        }

        public int bottomMargin() {
            return this.getSize("icover_margin_bottom");
        }

        /**
         * Channel logo overlay size, scaled per dimension.
         */
        public Size channelLogoSize() {
            int width = this.getSize("tvsc_logo_width");
            int height = this.getSize("tvsc_logo_height");
            return new Size(width, height);
        }

        public int channelLogoTopMargin() {
            return this.getSize("tvsc_logo_margin_top");
        }

        public int channelLogoLeftMargin() {
            return this.getSize("tvsc_logo_margin_left");
        }

        /**
         * Outline-only drawable. The stroke width of 2 is raw pixels, and the colour comes from
         * the enclosing instance's general.activeColor().
         */
        public Drawable borderBackground() {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, general.activeColor());
            return border;
        }

    }

    /**
     * Recording cards: record-mode label and divider marker metrics.
     */
    public class Record extends Cover {
        Record(Map<String,Object> valueList) {
            super(valueList);
        }

        public int recordModeTopMargin() {
            return this.getSize("rg_rmode_margin_top");
        }

        public int recordModeLeftMargin() {
            return this.getSize("rg_rmode_margin_left");
        }

        /**
         * Record-mode label coloured with the active colour, from the scheme or from
         * "gen_active_color".
         */
        public void updateRecordModeLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("rg_rmode_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("rg_rmode_fweight");
            info.fontStyle = this.getString("rg_rmode_fstyle");
            this.updateLabel(context, view, info);
        }

        public int markerTopPadding() {
            return this.getSize("rg_divider_padding_top");
        }
        public int markerBottomPadding() {
            return this.getSize("rg_divider_padding_bottom");
        }
        public int markerLeftMargin() {
            return this.getSize("rg_divider_margin_left");
        }
        /**
         * Scaled marker width. The thickness below is scaled the same way.
         */
        public int markerWidth() {
            return this.getSize("rg_divider_width");
        }
        public int markerThickness() {
            return this.getSize("rg_divider_bthickness");
        }

        /**
         * Marker colour: scheme active colour or "gen_active_color".
         */
        @ColorInt
        public int markerColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("gen_active_color");
        }

        public int markerLabelLeftMargin() {
            return this.getSize("rg_date_label_margin_left");
        }

        /**
         * Date label next to the marker, also in the active colour.
         */
        public void updateMarkerLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("rg_date_label_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("rg_date_label_fweight");
            info.fontStyle = this.getString("rg_date_label_fstyle");
            this.updateLabel(context, view, info);
        }

    }

    /**
     * Listing widget metrics and labels, read from "mytv_lw_" keys.
     */
    public class MyTV extends Cover {
        MyTV(Map<String,Object> valueList) {
            super(valueList);
        }

        public int listingTopMargin() {
            return this.getSize("mytv_lw_margin_top");
        }

        public int listingBottomMargin() {
            return this.getSize("mytv_lw_margin_bottom");
        }

        /**
         * Square logo: one scaled value is used for both sides.
         */
        public Size imageSize() {
            int size = this.getSize("mytv_lw_tvch_logo_size");
            return new Size(size, size);
        }

        /**
         * The colour falls back to "mytv_lw_fcolor" rather than a general key when no scheme
         * applies.
         */
        public void updateListingLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("mytv_lw_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("mytv_lw_fcolor");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("mytv_lw_fweight");
            info.fontStyle = this.getString("mytv_lw_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Reads the same key as listingBottomMargin, so both return the same value.
         */
        public int listingItemBottomMargin() {
            return this.getSize("mytv_lw_margin_bottom");
        }

        public int listingItemInnerMargin() {
            return this.getSize("mytv_lw_list_margin_left");
        }
    }


    /**
     * Collection cards with their own image size, shadow and title style.
     */
    public class MovieCollection extends Cover {
        MovieCollection(Map<String,Object> valueList) {
            super(valueList);
        }

        public Size imageSize() {
            int width = this.getSize("ccol_image_width");
            int height = this.getSize("ccol_image_height");
            return new Size(width, height);
        }

        /**
         * Unscaled: read with getInt, not getSize.
         */
        public int cornerRadius() {
            return this.getInt("ccol_cradius");
        }

        /**
         * "none" or "null" reach ShadowOption.parseOption as null.
         */
        public ShadowOption shadow() {
            String value = this.getString("ccol_shadow");
            return ShadowOption.parseOption(value);
        }

        public int topPadding() {
            return this.getSize("ccol_padding_top");
        }

        public int bottomPadding() {
            return this.getSize("ccol_padding_bottom");
        }

        public int rightMargin() {
            return this.getSize("ccol_margin_right");
        }

        public int bottomMargin() {
            return this.getSize("ccol_margin_bottom");
        }

        // titles

        @Override
        public void updateTitleLabel(Context context, TextView view) {

            // Replaces Cover's title styling, using collection-specific size, colour and weight
            // keys. No fontStyle is set.
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontSize = this.getInt("ccol_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("ccol_fcolor");
            }

            info.fontWeight = this.getString("ccol_fweight");
            this.updateLabel(context, view, info);
        }

        /**
         * The title text shadow comes from its own key, separate from the card shadow.
         */
        public ShadowOption titleShadow() {
            String value = this.getString("ccol_fshadow");
            return ShadowOption.parseOption(value);
        }

    }

    /**
     * Showcase section layout, including banner size, spacing and description bar.
     */
    public class Showcase extends StyleGroup {
        Showcase (Map<String,Object> valueList){
            super(valueList);
        }

        public int topMargin() {
            return this.getSize("shwc_margin_top");
        }

        public int bottomMargin() {
            return this.getSize("shwc_margin_bottom");
        }

        public int bannerSpace() {
            return this.getSize("shwc_spacing");
        }

        public int bannerTopMargin() {
            return this.getSize("shwc_ban_margin_top");
        }

        public int bannerBottomMargin() {
            return this.getSize("shwc_ban_margin_bottom");
        }

        /**
         * Banner size, scaled per dimension.
         */
        public Size bannerSize() {
            return new Size(
                    this.getSize("shwc_ban_width"),
                    this.getSize("shwc_ban_height")
            );
        }

        /**
         * Uses the same keys and colour rules as Cover.updateTitleLabel.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_ititle_fweight");
            info.fontSize = this.getInt("gen_ititle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }
            this.updateLabel(context, view, info);
        }

        /**
         * Secondary text colour when a colour is chosen.
         */
        public void updateSubtitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_isubtitle_fweight");
            info.fontSize = this.getInt("gen_isubtitle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_secondary_text_color();
                else
                    info.fontColor = this.getColor("gen_secondary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        public int descriptionBarHeight() {
            return this.getSize("ban_desc_height");
        }

        public int descriptionBarLeftPadding() {
            return this.getSize("ca_padding_left");
        }

        /**
         * Scheme background colour or "ban_dec_bg_color".
         */
        @ColorInt
        public int descriptionBarBackgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("ban_dec_bg_color");
        }

        public Size channelLogoSize() {
            int width = this.getSize("ban_tvc_logo_width");
            int height = this.getSize("ban_tvc_logo_height");
            return new Size(width, height);
        }

        public int titleTopMargin() {
            return this.getSize("banner_title_margin_top");
        }

        public int subtitleTopMargin() {
            return this.getSize("banner_subtitle_margin_top");
        }

        public int subtitleBottomMargin() {
            return this.getSize("banner_subtitle_margin_bottom");
        }

    }

    /**
     * Single banner layout and labels.
     */
    public class Banner extends StyleGroup {
        Banner (Map<String,Object> valueList){
            super(valueList);
        }

        public int topMargin() {
            return this.getSize("ban_margin_top");
        }

        public int bottomMargin() {
            return this.getSize("ban_margin_bottom");
        }

        /**
         * A missing or zero height becomes WRAP_CONTENT, so the view sizes itself to its content.
         */
        public int height() {
            int value = this.getSize("ban_image_height");
            return value == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : value;
        }

        public int descriptionBarHeight() {
            return this.getSize("ban_desc_height");
        }

        public int descriptionBarLeftPadding() {
            return this.getSize("ca_padding_left");
        }

        /**
         * Scheme background colour or "ban_dec_bg_color".
         */
        @ColorInt
        public int descriptionBarBackgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("ban_dec_bg_color");
        }

        public Size channelLogoSize() {
            int width = this.getSize("ban_tvc_logo_width");
            int height = this.getSize("ban_tvc_logo_height");
            return new Size(width, height);
        }

        /**
         * Weight comes from the general item-title key, size from a banner-specific key.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_ititle_fweight");
            info.fontSize = this.getInt("banner_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        /**
         * Weight comes from the general item-subtitle key, size from a banner-specific key.
         */
        public void updateSubtitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_isubtitle_fweight");
            info.fontSize = this.getInt("banner_subtitle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_secondary_text_color();
                else
                    info.fontColor = this.getColor("gen_secondary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        public int titleTopMargin() {
            return this.getSize("banner_title_margin_top");
        }

        public int subtitleTopMargin() {
            return this.getSize("banner_subtitle_margin_top");
        }

        public int subtitleBottomMargin() {
            return this.getSize("banner_subtitle_margin_bottom");
        }
    }

    /**
     * Item detail screen: banner, purchase bar, tags, trailers, description, cast and controls.
     */
    public class ItemInfo extends StyleGroup {
        ItemInfo(Map<String,Object> valueList) {
            super(valueList);
        }

        public int topMargin() {
            return this.getSize("iinfo_top_margin");
        }

        public int bottomMargin() {
            return this.getSize("iinfo_bottom_margin");
        }

        public int infoLeftMargin() {
            return this.getSize("iinfo_info_margin_left");
        }

        public int infoTopMargin() {
            return this.getSize("iinfo_info_margin_top");
        }

        /**
         * A missing width is derived from the screen. For example, a device width of 1080 with
         * left and right paddings of 24 gives 1032 on a phone and 516 on other device types. A
         * missing height keeps a 16:9 ratio. Multiplying before dividing keeps precision: 9 * 1032
         * / 16 gives 580 in integer arithmetic.
         */
        public Size itemBannerSize() {
            int width = this.getSize("iinfo_banner_width");
            if (width == 0) {
                width = Device.getWidth() - this.getSize("ca_padding_left") - this.getSize("ca_padding_right");
                width /= (Device.getType() == Device.Type.Phone ? 1 : 2);
            }
            int height = this.getSize("iinfo_banner_height");
            if (height == 0) {
                int h = 9 * width / 16;
                height = h;
            }
            return new Size(width, height);
        }

        /**
         * Square icon: one scaled value is used for both sides.
         */
        public Size itemPlayIconSize() {
            int size = this.getSize("iinfo_banner_play_size");
            return new Size(size, size);
        }

        public int purchaseButtonPadding() {
            return this.getSize("iinfo_purchase_padding");
        }

        public int purchaseButtonRightMargin() {
            return this.getSize("iinfo_purchase_margin_right");
        }

        public int purchaseBarLeftMargin() {
            return this.getSize("iinfo_purchase_margin_left");
        }

        public int purchaseBarBottomMargin() {
            return this.getSize("iinfo_purchase_margin_bottom");
        }

        /**
         * Purchase label coloured with the active colour, from the scheme or from
         * "gen_active_color".
         */
        public void updatePurchaseLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("iinfo_purchase_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iinfo_purchase_fweight");
            info.fontStyle = this.getString("iinfo_purchase_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Filled rounded button with no stroke. The radius is unscaled.
         */
        public Drawable purchaseButtonDrawable() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(this.getColor("iinfo_purchase_bgcolor"));
            border.setCornerRadius(this.getInt("iinfo_purchase_cradius"));
            return border;
        }

        /**
         * Item title: primary text colour with "iitem_title" font keys.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("iitem_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_title_fweight");
            info.fontStyle = this.getString("iitem_title_fstyle");
            this.updateLabel(context, view, info);
        }

        public int ratingRightMargin() {
            return this.getSize("iitem_arating_margin_right");
        }

        /**
         * The colour falls back to "iitem_arating_fcolor" when no scheme applies.
         */
        public void updateRatingLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_arating_fweight");
            info.fontSize = this.getInt("iitem_arating_fsize");
            info.fontStyle = this.getString("iitem_arating_fstyle");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("iitem_arating_fcolor");
            }
            this.updateLabel(context, view, info);
        }

        /**
         * Scheme background colour when one applies; otherwise the map's active colour key.
         */
        @ColorInt
        public int ratingBackgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("gen_active_color");
        }

        /**
         * Type label: primary text colour with "iitem_type" font keys.
         */
        public void updateTypeLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_type_fweight");
            info.fontStyle = this.getString("iitem_type_fstyle");
            info.fontSize = this.getInt("iitem_type_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        public int typeTopMargin() {
            return this.getSize("iitem_type_margin_top");
        }

        public int typeSpacing() {
            return this.getSize("iitem_type_spacing");
        }

        // tags

        public int tagBarTopMargin() {
            // Scaled top margin for the row of tags.
            return this.getSize("iitem_tag_row_margin_top");
        }

        /**
         * Reads the same key as tagPadding, so margin and padding move together.
         */
        public int tagRightMargin() {
            return this.getSize("iitem_tag_padding");
        }

        public int tagPadding() {
            return this.getSize("iitem_tag_padding");
        }

        public int tagSeparatorWidth() {
            return this.getSize("iitem_tag_border_thickness");
        }

        /**
         * Reads scheme colours directly rather than behind the useServerColorsStyle check. It
         * therefore needs serverSlyleInfoItems to contain currentServerStyle. The stroke is
         * scaled; the radius is not.
         */
        public Drawable tagDrawable() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(get_server_background_color());
            border.setStroke(
                    this.getSize("iitem_tag_border_thickness"),
                    get_server_active_color()
            );
            border.setCornerRadius(this.getInt("iitem_tag_cradius"));
            return border;
        }

        /**
         * Solid shape in the scheme's active colour. The same scheme precondition applies.
         */
        public Drawable tagSeparatorDrawable() {
            GradientDrawable border = new GradientDrawable();
            border.setColor(get_server_active_color());
            border.setCornerRadius(this.getInt("iitem_tag_cradius"));
            return border;
        }

        /**
         * Tag text in the active colour, from the scheme or from "gen_active_color".
         */
        public void updateTagLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_tag_fweight");
            info.fontStyle = this.getString("iitem_tag_fstyle");
            info.fontSize = this.getInt("iitem_tag_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            this.updateLabel(context, view, info);
        }

        // trailers

        public int trailerBarTopMargin() {
            return this.getSize("iitem_trailer_margin_top");
        }

        public int trailerRightMargin() {
            return this.getSize("iitem_trailer_margin_right");
        }

        /**
         * Trailer image area, scaled per dimension.
         */
        public Size trailerImageSize() {
            return new Size(
                    this.getSize("iitem_trailer_iarea_width"),
                    this.getSize("iitem_trailer_iarea_height")
            );
        }

        public Size trailerPlayIconSize() {
            int size = this.getSize("iitem_trailer_play_size");
            return new Size(size, size);
        }

        public int trailerTitleTopMargin() {
            return this.getSize("iitem_trailer_title_margin_top");
        }

        /**
         * Trailer title: primary text colour with "iitem_trailer_title" font keys.
         */
        public void updateTrailerTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_trailer_title_fweight");
            info.fontStyle = this.getString("iitem_trailer_title_fstyle");
            info.fontSize = this.getInt("iitem_trailer_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        // description

        public int descriptionTopMargin() {
            return this.getSize("iitem_description_margin_top");
        }

        /**
         * Description: primary text colour with "iitem_description" font keys.
         */
        public void updateDescriptionLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_description_fweight");
            info.fontStyle = this.getString("iitem_description_fstyle");
            info.fontSize = this.getInt("iitem_description_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        // cast

        public int castTopMargin() {
            return this.getSize("iitem_cast_margin_top");
        }

        /**
         * Weight is fixed at "regular". fontStyle "none" is assigned directly, bypassing
         * getString, but it matches none of the styles that TextInfo or updateLabel react to, so
         * it has no effect.
         */
        public void updateCastLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = "regular";
            info.fontStyle = "none";
            info.fontSize = this.getInt("iitem_cast_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

        /**
         * Wraps the value in HTML bold tags. The value is inserted as given.
         */
        public String updateCastRoleValue(String value) {
            return "<b>" + value + "</b>";
        }

        /**
         * One bold span covers the whole text. EXCLUSIVE_EXCLUSIVE means text inserted at either
         * end is not bold.
         */
        public SpannableStringBuilder updateTextToBold(String text) {
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return str;
        }


        /**
         * Masks off the alpha byte and formats six hex digits. For example, 0x80FF0000 becomes
         * "#FF0000". The map key is used even when a server scheme is active.
         */
        public String updateCastNameValue(String value) {
            int color = this.getColor("gen_primary_text_color") & 0x00FFFFFF;
            return "<font color=\"" + String.format("#%06X", color) + "\">" + value + "</font>";
        }

        // controls

        public int controlsBarTopMargin() {
            return this.getSize("iitem_controls_row_margin_top");
        }

        public int controlButtonWidth() {
            return this.getSize("iitem_control_btn_width");
        }

        public Size controlButtonImageSize() {
            return new Size(
                this.getSize("iitem_control_btn_iarea_width"),
                this.getSize("iitem_control_btn_iarea_height")
            );
        }

        public int controlTitleTopMargin() {
            return this.getSize("iitem_control_btn_title_margin_top");
        }

        public void updateControlTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("iitem_control_btn_title_fweight");
            info.fontStyle = this.getString("iitem_control_btn_title_fstyle");
            info.fontSize = this.getInt("iitem_control_btn_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            this.updateLabel(context, view, info);
        }

    }


    /**
     * EPG grid geometry and labels. Horizontal pixel positions come from time durations through
     * unitWidth and unitTimeSize.
     */
    public class EPG extends StyleGroup {
        EPG(Map<String,Object> valueList) {
            super(valueList);
        }

        /**
         * The spacing is included, so one 15-minute unit spans the cell plus its gap.
         */
        public int unitWidth() {
            return this.getSize("epg_unit_width") + this.spacing();
        }

        public long unitTimeSize() {
            return DateService.Minute * 15L;
        }

        /**
         * Pixels proportional to duration, with the multiplication done in long before dividing.
         * For example, with unitWidth 100, a 30-minute duration gives 30 * Minute * 100 / (15 *
         * Minute) = 200. The duration must use the same unit as DateService.Minute.
         */
        public int timeWidth(long duration) {
            int unitWidth = this.unitWidth();
            long unitTime = this.unitTimeSize();
            return (int) (duration * unitWidth / unitTime);
        }

        public int spacing() {
            return this.getSize("epg_spacing");
        }

        /**
         * Fixed inset of 5 on every side, scaled by the device scale rather than read from the
         * map.
         */
        public Inset itemPadding() {
            return new Inset(
                    this.getSize(5),
                    this.getSize(5),
                    this.getSize(5),
                    this.getSize(5)
            );
        }

        public int barHeight() {
            return this.getSize("epg_filter_bar_height");
        }

        public int barBottomMargin() {
            return this.getSize("epg_filter_bar_margin_bottom");
        }

        /**
         * Row pitch: row height plus spacing, both scaled.
         */
        public int rowHeight() {
            return this.getSize("epg_row_height") + this.spacing();
        }

        // Filter bar

        public int genreSelectionLeftMargin() {
            return  this.getSize("epg_genre_sel_margin_left");

        }

        /**
         * Genre selector label: primary text colour with "epg_genre_sel" font keys.
         */
        public void updateGenreSelectionLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_genre_sel_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_genre_sel_fweight");
            info.fontStyle = this.getString("epg_genre_sel_fstyle");
            this.updateLabel(context, view, info);
        }

        public int dateSelectionRightMargin() {
            return this.getSize("epg_date_sel_margin_right");
        }

        /**
         * Date selector label: primary text colour with "epg_date_sel" font keys.
         */
        public void updateDateSelectionLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_date_sel_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_date_sel_fweight");
            info.fontStyle = this.getString("epg_date_sel_fstyle");
            this.updateLabel(context, view, info);
        }

        // Timeline

        public int timelineBottomMargin() {
            return this.getSize("epg_timeline_margin_bottom");
        }

        /**
         * Returns the settings for the caller to apply instead of styling a view. The colour is
         * taken from "epg_timeline_fcolor" only, with no scheme override.
         */
        public TextInfo timelineTextInfo() {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_timeline_fsize");

            if (AppDecisionConfig.useStyleFontColors)
                info.fontColor = this.getColor("epg_timeline_fcolor");

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_timeline_fweight");
            info.fontStyle = this.getString("epg_timeline_fstyle");
            return info;
        }


        /**
         * Marker variant. It shares the timeline size and uses the active colour.
         */
        public TextInfo timelineMarkerTextInfo() {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_timeline_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_active_color();
                else
                    info.fontColor = this.getColor("gen_active_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_timeline_marker_fweight");
            info.fontStyle = this.getString("epg_timeline_marker_fstyle");
            return info;
        }

        /**
         * Scheme background colour or "epg_timeline_marker_bgcolor".
         */
        @ColorInt
        public int timelineMarkerBackgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("epg_timeline_marker_bgcolor");
        }

        /**
         * Unscaled: read with getInt.
         */
        public int timelineMarkerCornerRadius() {
            return this.getInt("epg_timeline_marker_cradius");
        }

        @ColorInt
        public int timelineMarkerUnderlineColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("gen_active_color");
        }

        public int timelineMarkerUnderlineThickness() {
            return this.getInt("epg_timeline_marker_cradius");
        }

        /**
         * Scheme active colour or "gen_active_color".
         */
        @ColorInt
        public int timelineMarkerDividerColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("gen_active_color");
        }

        /**
         * Unscaled: read with getInt.
         */
        public int timelineMarkerDividerThickness() {
            return this.getInt("epg_timeline_divider_thickness");
        }

        /**
         * The colour comes only from "epg_tvch_num_fcolor", with no scheme override.
         */
        public void updateChannelNumberLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_tvch_num_fsize");

            if (AppDecisionConfig.useStyleFontColors)
                info.fontColor = this.getColor("epg_tvch_num_fcolor");

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_tvch_num_fweight");
            info.fontStyle = this.getString("epg_tvch_num_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * Show title: primary text colour with "epg_show_title" font keys.
         */
        public void updateTitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_show_title_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.getColor("gen_primary_text_color");
            }

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_show_title_fweight");
            info.fontStyle = this.getString("epg_show_title_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * The colour comes only from "epg_show_subtitle_fcolor", with no scheme override.
         */
        public void updateSubtitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontSize = this.getInt("epg_show_subtitle_fsize");

            if (AppDecisionConfig.useStyleFontColors)
                info.fontColor = this.getColor("epg_show_subtitle_fcolor");

            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("epg_show_subtitle_fweight");
            info.fontStyle = this.getString("epg_show_subtitle_fstyle");
            this.updateLabel(context, view, info);
        }

        /**
         * "none" or "null" reach ShadowOption.parseOption as null.
         */
        @Nullable
        public ShadowOption shadow() {
            String value = this.getString("epg_show_shadow");
            return ShadowOption.parseOption(value);
        }

    }



    /**
     * App-wide colours, background image and basic labels. Other groups and the drawing helpers at
     * the top of the class rely on these colours.
     */
    public class General extends StyleGroup {
        General(Map<String,Object> valueList) {
            super(valueList);
        }

        /**
         * The scheme's border colour when one applies. Otherwise it falls back to the primary text
         * colour key, since the map has no separate border key here.
         */
        @ColorInt
        public int primaryBorderColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_border_color();
            return this.getColor("gen_primary_text_color");
        }

        @ColorInt
        public int primaryTextColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_primary_text_color();
            return this.getColor("gen_primary_text_color");
        }

        @ColorInt
        public int secondaryTextColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_secondary_text_color();
            return this.getColor("gen_secondary_text_color");
        }

        @ColorInt
        public int activeColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_active_color();
            return this.getColor("gen_active_color");
        }

        @ColorInt
        public int backgroundColor() {
            if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                return get_server_background_color();
            return this.getColor("gen_bg_color");
        }

        /**
         * Nullable: a missing entry, "none" or "null" give null.
         */
        @Nullable
        public String backgroundImage() {
            String value = this.getString("gen_bg_image");
            return value;
        }

        @Nullable
        public String backgroundImageMode() {
            String value = this.getString("gen_bg_mode");
            return value;
        }

        /**
         * The else branch calls primaryTextColor(), which checks the same condition again and then
         * reads "gen_primary_text_color".
         */
        public void updateItemLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_ititle_fweight");
            info.fontSize = this.getInt("gen_ititle_fsize");

            if (AppDecisionConfig.useStyleFontColors) {
                if (AppDecisionConfig.useServerColorsStyle && haveServerStyle(currentServerStyle))
                    info.fontColor = get_server_primary_text_color();
                else
                    info.fontColor = this.primaryTextColor();
            }
            this.updateLabel(context, view, info);
        }

        /**
         * No colour is chosen, so the TextInfo default applies, subject to the flag in
         * updateLabel.
         */
        public void updateHeaderLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_header_fweight");
            info.fontSize = this.getInt("gen_header_fsize");
            this.updateLabel(context, view, info);
        }

        /**
         * Subtitle font settings only. The colour stays at the TextInfo default.
         */
        public void updateItemSubtitleLabel(Context context, TextView view) {
            TextInfo info = new TextInfo();
            info.fontFamily = this.getString("gen_font_family");
            info.fontWeight = this.getString("gen_isubtitle_fweight");
            info.fontSize = this.getInt("gen_isubtitle_fsize");

            this.updateLabel(context, view, info);
        }

        /**
         * Alias for the active colour.
         */
        public int narRegistratioActionsColor() {
            return this.activeColor();
        }

        /**
         * Alias for the primary text colour.
         */
        public int narRegistratonErrorColor() {
            return this.primaryTextColor();
        }
    }

}
