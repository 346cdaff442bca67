/*
 * Turns a flat list of people into one text element per role, each showing the localized role
 * label followed by the comma-joined names. parse groups the names by role, builds one element per
 * group and orders the elements by a fixed role priority. Each element sets its label text as HTML
 * while its style is applied. It also installs a touch handler that finds the span under a tap and
 * logs its text.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.Menu.Assets.Person;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.View.TextViewForCastElement;

public class CastElement extends VisualElement {
    /**
     * Display names in the order they appeared in the input for this role; the list is shared with
     * parse's grouping map.
     */
    private final List<String> personList;
    /**
     * Not final, because getNamesValue can rewrite it.
     */
    private String role;

    //--------------------------------------------------------------------------------------------
    // MARK: Initialize

    public static List<CastElement> parse(Context context, List<Person> personList) {
        Map<String, List<String>> roleMap = new HashMap<>();
        for (Person person : personList) {
            // Groups by exact role string, so keys that differ only in case become separate
            // elements, even though getPriority compares ignoring case.
            List<String> roleList = roleMap.get(person.role);
            if (roleList == null) {
                roleList = new ArrayList<>();
                roleMap.put(person.role, roleList);
            }
            // Names are joined as first name, a space, then second name, with no trimming.
            roleList.add(person.firstName + " " + person.secondName);
        }
        // Elements come out of a HashMap, so their starting order is unspecified before the sort.
        List<CastElement> result = new ArrayList<>(roleMap.size());

        for (String role : roleMap.keySet()) {
            List<String> roleNames = roleMap.get(role);
            result.add(new CastElement(context, role, roleNames));
        }
        // Ascending priority. For example, people with roles (actor, director, actor) give the
        // actor element (2) and then the director element (4). Roles that are not recognised all
        // get 30 and sort last, and the sort keeps them in the unspecified key order among
        // themselves.
        Collections.sort(result, (castElement, castElement2) -> {
            int priority1 = castElement.getPriority();
            int priority2 = castElement2.getPriority();
            return priority1 - priority2;
        });

        return result;
    }

    private CastElement(Context context, String role, List<String> personList) {
        super(context, new TextViewForCastElement(context));
        this.role = role;
        this.personList = personList;
        ((TextView)view).setMovementMethod(getMovementMethod());
    }

    private int getPriority() {
        // Every comparison ignores case; any role missing from this chain falls through to 30.
        if (role.equalsIgnoreCase("role")) {
            return 1;
        } else if (role.equalsIgnoreCase("actor")) {
            return 2;
        } else if (role.equalsIgnoreCase("guest")) {
            return 3;
        } else if (role.equalsIgnoreCase("director")) {
            return 4;
        } else if (role.equalsIgnoreCase("scenario")) {
            return 5;
        } else if (role.equalsIgnoreCase("producer")) {
            return 6;
        } else if (role.equalsIgnoreCase("presenter")) {
            return 7;
        } else if (role.equalsIgnoreCase("operator")) {
            return 8;
        } else if (role.equalsIgnoreCase("composer")) {
            return 9;
        } else if (role.equalsIgnoreCase("artist")) {
            return 10;
        } else if (role.equalsIgnoreCase("assembly")) {
            return 11;
        } else {
            return 30;
        }
    }

    private MovementMethod getMovementMethod() {
        return new MovementMethod() {
            @Override
            public void initialize(TextView widget, Spannable text) {
            }

            @Override
            public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
                return false;
            }

            @Override
            public void onTakeFocus(TextView widget, Spannable text, int direction) {
            }

            @Override
            public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
                // Acts only on finger-up, mapping the touch point to a line and then to a
                // character offset in the label's layout.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Layout layout = ((TextView) view).getLayout();
                    int line = layout.getLineForVertical((int) event.getY());
                    int offset = layout.getOffsetForHorizontal(line, (int) event.getX());

                    String value = findValueByPosition(spannable, offset);
                    if (value != null) AppLog.log("Click on " + value);
                }
                // Returns true for every touch event, so this method consumes all touches on the
                // label.
                return true;
            }

            @Override
            public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
                return false;
            }

            @Override
            public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
                return false;
            }

            @Override
            public boolean canSelectArbitrarily() {
                return false;
            }

            private String findValueByPosition(Spannable text, int position) {
                // Collects spans of any type that overlap the single character at position; with
                // none, there is nothing to report.
                Object[] spans = text.getSpans(position, position + 1, Object.class);
                if (spans.length == 0) return null;

                int end = text.toString().length();
                int start = 0;
                // Narrows to the intersection of all matching spans, with start as the greatest
                // span start and end as the smallest span end. For example, spans [0,20) and
                // [5,12) at offset 7 give [5,12).
                for (Object span : spans) {
                    int spanStart = text.getSpanStart(span);
                    int spanEnd = text.getSpanEnd(span);
                    if (start < spanStart)
                        start = spanStart;
                    if (end > spanEnd)
                        end = spanEnd;
                }

                CharSequence value = text.subSequence(start, end);
                return value.toString();
            }
        };
    }

    //--------------------------------------------------------------------------------------------
    // MARK: Implementation

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();
        TextView label = (TextView)view;
        label.setText(getNamesValue());
        style.itemInfo.updateCastLabel(context, label);
    }

    private Spanned getNamesValue() {
        // Rewrites the stored role, so the rewritten value is kept in the field after this call.
        if (role.equalsIgnoreCase("producer")) { role = "presenter"; }
        String roleLabel = LocaleService.shared.getCurrentLocale(context).value(role);
        // The role key is looked up in the current locale first and then passed through the style,
        // whose output goes into the HTML string.
        roleLabel = style.itemInfo.updateCastRoleValue(roleLabel);

        String nameValue = "";
        for (String name : personList) {
            // A separator is added only before the second and later names, so one name gives no
            // comma.
            if (nameValue.length() > 0) nameValue += ", ";
            nameValue += style.itemInfo.updateCastNameValue(name);
        }
        // The role label and names are combined into a single HTML string, so any markup the style
        // adds is rendered as spans.
        return Html.fromHtml(roleLabel + ": " +  nameValue);
    }
}
