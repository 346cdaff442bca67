/*
 * Builds Person entries from a JSON array of people. parseList takes each element, and parse wraps
 * the private constructor so that any failure becomes null. A person that fails to parse is
 * therefore added to the list as a null entry, not left out.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Person
{
    @SerializedName( "id" )
    public final int id;

    @SerializedName("first_name")
    @NonNull
    public final String firstName;

    @SerializedName( "last_name" )
    @NonNull public final String secondName;

    @SerializedName( "role" )
    @NonNull public final String role;

    @SerializedName( "ext_id" )
    @NonNull public String ext_id   = "";

    /**
     * The list has one slot per array element. Only an exception from reading the element itself
     * reaches the catch and is logged; parse never throws.
     */
    @NonNull
    public static List<Person> parseList(JSON persons)
    {
        List<Person> personList = new ArrayList<>(persons.length());

        for (int i = 0; i < persons.length(); i++)
        {
            JSON jsonPerson = persons.getJSON(i);
            try
            {

                Person person = parse(jsonPerson);
                personList.add(person);
            }
            catch (Exception ex)
            {
                AppLog.error(ex);
            }
        }

        return personList;
    }

    @Nullable
    public static Person parse( JSON json)
    {
        try {
            return new Person(json);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * ext_id is not read here and keeps its "" default. id falls back to 0, while the names and
     * role use getString without a default. The surname comes from "second_name".
     */
    private Person(JSON json) throws Exception
    {
        id          = json.getInt("id", 0);
        firstName   = json.getString("first_name");
        secondName  = json.getString("second_name");
        role        = json.getString("role");
    }
}
