/*
 * Info panel for a channel that labels its type with the "menu_channels" text of the current
 * locale.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Channel;

import android.content.Context;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Module.Info.ItemInfoPanel;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class ChannelInfoPanel extends ItemInfoPanel {

    public ChannelInfoPanel(Context context, Channel channel) {
        super(context, channel);

        LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);
        view.setType(locale.value("menu_channels"));
    }
}
