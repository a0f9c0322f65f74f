// Stand-in for the Facebook SDK 3's com.facebook.UiLifecycleHelper: keeps the screen's status callback
// on the active Session while the screen is resumed (it follows the active session when another one
// is set) and creates an active session in onCreate if there is none. With no Facebook app to return
// from, onActivityResult and onSaveInstanceState have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private boolean resumed;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.addActiveSessionListener(this);
        Session session = Session.getActiveSession();
        if (session == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        resumed = true;
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        resumed = false;
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
        Session.removeActiveSessionListener(this);
    }

    void onActiveSessionChanged(Session oldSession, Session newSession) {
        if (callback == null) {
            return;
        }
        if (oldSession != null) {
            oldSession.removeCallback(callback);
        }
        if (newSession != null && resumed) {
            newSession.addCallback(callback);
        }
    }
}
