// Stand-in for the Facebook SDK 3's com.facebook.widget.LoginButton: a Button that logs in with
// Facebook (see com.facebook.Session for the account and token used). A press while the active
// session is open logs out (closes it and clears its token); otherwise it makes a new active session
// if the current one is missing or closed and opens it with the read permissions set. Once the
// session is open (or when the button is shown while it is), the user-info callback gets its user; after a
// logout or failed login, null.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();
    private Fragment fragment;
    private UserInfoChangedCallback userInfoChangedCallback;

    private final Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state == SessionState.OPENED) {
                notifyUser(session.getUser());
            } else if (state.isClosed()) {
                session.removeCallback(this);
                notifyUser(null);
            }
        }
    };

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                    return;
                }
                if (session == null || session.isClosed()) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                session.addCallback(sessionCallback);
                session.openForRead(new Session.OpenRequest(fragment).setPermissions(readPermissions));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown while the active session is open: the button follows that session and reports its user,
        // once the screen is set up (the user is fetched in the background).
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.removeCallback(sessionCallback);
            session.addCallback(sessionCallback);
            post(new Runnable() {
                @Override
                public void run() {
                    if (session.isOpened()) {
                        notifyUser(session.getUser());
                    }
                }
            });
        }
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    private void notifyUser(GraphUser user) {
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(user);
        }
    }

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }
}
