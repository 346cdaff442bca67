// Stand-in for Google Cast framework for the support library (not served by any registry): wires a route button or menu item to the stand-in receiver.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.toggleSession();
            }
        });
    }

    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        menu.findItem(menuResourceId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sessionManager.toggleSession();
                return true;
            }
        });
    }
}
