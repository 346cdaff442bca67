package ru.dalviza.sotalcloud.GoogleCast;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows nothing and closes at once, so the activity that started it goes through onPause and
 * onResume.
 */
public class EmptyAutoCloseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}
