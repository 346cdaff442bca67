package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Net.RequestFunction;
import ru.dalviza.sotalcloud.Net.RequestLinkService;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * The operator's screen layout from the structure answer ("data", the part the style also comes
 * from): the main menu entries ("menu.json") and the Home module ("home.json").
 */
public class Structure
{
    private static final RequestFunction structureRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.structure);

    /**
     * Home module that replaces the bundled one, or null to keep module_list's Home.
     */
    @Nullable
    public final DataManager.XMLTag homeInfo;
    /**
     * Array of {key, categoryKey, title}, or null when the answer has none.
     */
    @Nullable
    public final JSON menuInfoList;

    @NonNull
    public static Single<Structure> load()
    {
        return Single.just(RequestSource.empty())
                .observeOn(Schedulers.io())
                .map(structureRequestFunction)
                .map(new Function<JSON, Structure>()
                {
                    @Override
                    public Structure apply(@NonNull JSON json) throws Exception
                    {
                        return new Structure(json.getJSON("data"));
                    }
                });
    }

    private Structure(@NonNull JSON data) throws Exception
    {
        JSON menu = data.getJSON("menu.json");
        menuInfoList = menu.length() > 0 ? menu : null;
        homeInfo = AppDecisionConfig.useOnlyLocalHomePanel ? null : parseTag(data.getJSON("home.json"));
    }

    /**
     * A tag is {name, parameters: {key: string}, children: [tags]}; without a name there is none.
     */
    @Nullable
    private static DataManager.XMLTag parseTag(@NonNull JSON json) throws Exception
    {
        String name = json.getString("name", null);
        if (name == null)
            return null;

        DataManager.XMLTag tag = DataManager.createTag(name);
        JSON parameters = json.getJSON("parameters");
        for (String key : parameters.keyList())
        {
            String value = parameters.getString(key, null);
            if (value != null)
                tag.parameterList.put(key, value);
        }

        JSON children = json.getJSON("children");
        for (int i = 0; i < children.length(); i++)
        {
            DataManager.XMLTag child = parseTag(children.getJSON(i));
            if (child != null)
                tag.children.add(child);
        }
        return tag;
    }
}
