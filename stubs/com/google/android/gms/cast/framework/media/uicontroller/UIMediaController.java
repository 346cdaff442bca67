// Stand-in for Google Cast framework for the support library (not served by any registry): binds UIControllers to the current session's RemoteMediaClient.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class UIMediaController implements RemoteMediaClient.Listener {

    private final Activity activity;
    private final List<UIController> controllers = new ArrayList<>();
    private RemoteMediaClient client;

    public UIMediaController(Activity activity) {
        this.activity = activity;
    }

    /** The controller is told of the status at once when a session is current, then of each change. */
    public void bindViewToUIController(View view, UIController controller) {
        controllers.add(controller);
        if (client == null) {
            CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
            if (session != null) {
                client = session.getRemoteMediaClient();
                client.addListener(this);
            }
        }
        if (client != null) {
            controller.remoteMediaClient = client;
            controller.onMediaStatusUpdated();
        }
    }

    @Override
    public void onStatusUpdated() {
        for (UIController controller : controllers) {
            controller.remoteMediaClient = client;
            controller.onMediaStatusUpdated();
        }
    }

    @Override
    public void onMetadataUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }
}
