// Stand-in for Google Cast framework for the support library (not served by any registry): starts and ends the session with the stand-in receiver and tells its listeners.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /**
     * What a tap on the route button does: connects to the stand-in receiver, or disconnects
     * from it. The ended session stays current while onSessionEnded runs.
     */
    void toggleSession() {
        if (currentSession == null) {
            CastSession session = new CastSession();
            for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
                l.onSessionStarting(session);
            }
            currentSession = session;
            String sessionId = "stand-in-session-" + (++sessionCount);
            for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
                l.onSessionStarted(session, sessionId);
            }
        } else {
            CastSession session = currentSession;
            for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
                l.onSessionEnding(session);
            }
            for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) {
                l.onSessionEnded(session, 0);
            }
            currentSession = null;
        }
    }
}
