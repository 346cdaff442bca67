/*
 * Minimal module that shows the fixed test_panel layout and puts either the given title or, when
 * none is set, the app logo into the top bar.
 */
package ru.dalviza.sotalcloud.Menu.Module;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.R;

public class TestModule extends Module {

    public void setTitle(@Nullable String title) {
        this.title = title;
    }
    private String title;

    public TestModule(Context context) {
        super(context, new BaseLayoutView(context, R.layout.test_panel));
    }

    @Override
    public void updateTitle(TopBarTitle titleBar) {
        if (title == null)
            titleBar.setLogo(R.drawable.main_logo);
        else
            titleBar.setTitle(title);
    }
}
