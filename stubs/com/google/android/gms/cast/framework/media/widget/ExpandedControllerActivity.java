// Stand-in for Google Cast framework for the support library (not served by any registry): the full-screen Cast controller with four customizable buttons.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class ExpandedControllerActivity extends AppCompatActivity {

    private final ImageView[] buttons = new ImageView[4];
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMediaController = new UIMediaController(this);
        LinearLayout buttonBar = new LinearLayout(this);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new ImageView(this);
            buttonBar.addView(buttons[i]);
        }
        // Its own toolbar is the action bar that holds the options menu (the Cast button).
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        layout.addView(toolbar);
        layout.addView(buttonBar);
        setContentView(layout);
        setSupportActionBar(toolbar);
    }

    public final ImageView getButtonImageViewAt(int slot) {
        return buttons[slot];
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}
