// Stand-in for the Facebook SDK 3's com.facebook.Session: a Facebook login. There is no Facebook app or
// server here; the device's Facebook account is one setting, setDeviceAccount (default: the test
// account below; null means no account, so a login fails with CLOSED_LOGIN_FAILED).
// openForRead logs in with that account: the state goes to OPENING and then OPENED, and the session's
// access token, which the app hands to its server (stand-in server: POST /sessions/facebook,
// parameter "token"), is
//     fb:<id>:<first name>:<last name>:<email>
// (email empty when the "email" permission was not requested). getUser is the user the Graph API's
// "me" would answer for it. State changes reach the session's callbacks on the main thread, posted
// like the real SDK does, with the state of the moment they were made.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    private static GraphUser deviceAccount =
            new GraphUser("100000000000001", "Erika", "Mustermann", "erika.mustermann@example.com");
    private static Session activeSession;
    private static final List<UiLifecycleHelper> activeSessionListeners = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private GraphUser user;
    private String accessToken;

    public Session(Context context) {
    }

    /** Sets the Facebook account logins use (null: none, logins fail). */
    public static synchronized void setDeviceAccount(GraphUser account) {
        deviceAccount = account;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        Session old;
        List<UiLifecycleHelper> listeners;
        synchronized (Session.class) {
            old = activeSession;
            activeSession = session;
            listeners = new ArrayList<>(activeSessionListeners);
        }
        if (old != session) {
            for (UiLifecycleHelper listener : listeners) {
                listener.onActiveSessionChanged(old, session);
            }
        }
    }

    static synchronized void addActiveSessionListener(UiLifecycleHelper listener) {
        activeSessionListeners.add(listener);
    }

    static synchronized void removeActiveSessionListener(UiLifecycleHelper listener) {
        activeSessionListeners.remove(listener);
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    /** The token of an open session, else null. */
    public final String getAccessToken() {
        return isOpened() ? accessToken : null;
    }

    /** The logged-in user, as the Graph API's "me" answers for the token, or null. */
    public final GraphUser getUser() {
        return isOpened() ? user : null;
    }

    public final void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public final void openForRead(OpenRequest openRequest) {
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session in state " + state);
        }
        GraphUser account;
        synchronized (Session.class) {
            account = deviceAccount;
        }
        setState(SessionState.OPENING, null);
        if (account == null) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Kein Facebook-Konto auf dem Gerät"));
            return;
        }
        String email = openRequest.permissions.contains("email") ? (String) account.getProperty("email") : null;
        user = new GraphUser(account.getId(), account.getFirstName(), account.getLastName(), email);
        accessToken = "fb:" + user.getId() + ":" + user.getFirstName() + ":" + user.getLastName() + ":"
                + (email != null ? email : "");
        setState(SessionState.OPENED, null);
    }

    public final void closeAndClearTokenInformation() {
        user = null;
        accessToken = null;
        if (!state.isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<>(callbacks)) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + state + "}";
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<>(permissions) : Collections.<String>emptyList();
            return this;
        }
    }
}
