/*
 * Runs the login screen, which offers three ways to sign in: email and password, Facebook through
 * the UiLifecycleHelper session callback, and Google through a GoogleApiClient sign-in activity.
 * Each way sends credentials or a token to an Api session method with a CUCallback. On success the
 * callback hides the spinner and asks AuthActivity to open the main screen, and some failures lead
 * to the registration intro instead. The helper created in onCreate gets every lifecycle call
 * forwarded, and the Google client connects in onStart and disconnects in onStop. onActivityResult
 * sends REQUEST_SIGN_IN results to the Google path and everything else to Facebook.
 */
package com.selrovel.android.occ.fragment.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.VisibilityTextWatcher;
import com.selrovel.android.occ.util.FontUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.OAuthAuthenticationResponse;
import de.torralix.occ.models.SessionResponse;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The success paths cast getActivity() to AuthActivity, so this fragment must be hosted by that
 * activity.
 */
public class LoginFragment extends ToolbarFragment {

    /**
     * Assigned in onCreate; onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult
     * all use it without a null check, so onCreate must run first.
     */
    private UiLifecycleHelper facebookHelper;

    private EditText edtEmail;
    private EditText edtPassword;

    /**
     * Null until onViewCreated builds it, which is why onStart and onStop check for null.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that marks the Google sign-in result; onActivityResult keeps results with this
     * code away from facebookHelper.
     */
    private static final int REQUEST_SIGN_IN = 1;

    private ProgressBar progressSpinner;


    /**
     * Reads mGoogleApiClient when clicked, so it uses the client that onViewCreated built.
     */
    private View.OnClickListener onGoogleLoginClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent signInIntent =
                    Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // Started from the fragment, not the activity, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(signInIntent, REQUEST_SIGN_IN);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleTagManagerUtil.pushStartLoginEvent(getContext());

        facebookHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState sessionState, final Exception e) {
                Log.d(getClass().getSimpleName(), "fb-sessionState: " + sessionState.toString());
                switch (sessionState) {
                    case OPENED:
                        // Only OPENED starts a backend call: the session's access token is sent
                        // with force sign-in set. Every other state, listed or not, does nothing.
                        Api.ParamsForCreateSessionWithFacebookBuilder params = signInWithFb(session);
                        Api.getInstance().createSessionWithFacebook(getActivity(), params, authenticateUserCallback());
                        break;
                    case OPENED_TOKEN_UPDATED:
                        break;
                    case CREATED_TOKEN_LOADED:
                        break;
                }
            }


        });
        // Passes savedInstanceState on so the helper can restore its Facebook session after the
        // fragment is recreated.
        facebookHelper.onCreate(savedInstanceState);
    }

    /**
     * Only builds the request parameters from the session's access token; the caller makes the
     * network call.
     */
    public Api.ParamsForCreateSessionWithFacebookBuilder signInWithFb(Session session) {
        Api.ParamsForCreateSessionWithFacebookBuilder builder = new Api.ParamsForCreateSessionWithFacebookBuilder()
                .setToken(session.getAccessToken())
                .setForceSignIn(true);
        return builder;
    }

    /**
     * Returns a new callback on each call; the Facebook OPENED branch uses it.
     */
    public CUCallback<OAuthAuthenticationResponse> authenticateUserCallback() {
        return new CUCallback<OAuthAuthenticationResponse>(getContext()) {
            @Override
            public void success(OAuthAuthenticationResponse response) {
                // The response can arrive after the fragment is detached, when getActivity() and
                // getContext() would no longer be usable, so the result is dropped then.
                if (!isAdded())
                    return;

                GoogleTagManagerUtil.pushSuccessLoginWithFacebookEvent(getContext(), response.user);

                endNetworkRequest();
                ((AuthActivity) getActivity()).gotoMainActivity();
            }

            @Override
            public void failure(Callback.Error error, JSONObject body) {
                if (!isAdded())
                    return;

                Log.d(getClass().getSimpleName(), "createSessionWithFacebook(): " + error + ">" + body);

                // The error body is mapped to a ValidationError. NO_ERROR and USER_ALREADY_EXISTS
                // count as signed in. USER_NOT_FOUND hides the spinner, shows a message and pushes
                // the registration intro with login kept on the back stack, so Back returns here.
                // Any other value is ignored.
                MessageUtils.ValidationError validationError = MessageUtils.getValidationError(body);
                switch (validationError) {
                    case NO_ERROR:
                    case USER_ALREADY_EXISTS:
                        endNetworkRequest();
                        ((AuthActivity) getActivity()).gotoMainActivity();
                        break;
                    case USER_NOT_FOUND:
                        endNetworkRequest();
                        MessageUtils.showErrorMessage(getActivity(), "Zu diesem Facebook-User haben wir noch keinen Account. Du kannst Dich jetzt registrieren.");
                        gotoRegistrationIntro();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Binds the views and wires the login, registration, forgot-password, Facebook and Google
     * controls. It then applies the one-time launch options from the activity's intent.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Login");

        setToolbarTitle(getString(R.string.login_title));

        Button toolbarExit = (Button) view.findViewById(R.id.toolbarExit);
        toolbarExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before going back so it does not stay open over the previous
                // screen.
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });


        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        progressSpinner = (ProgressBar) view.findViewById(R.id.progress);


        // Set up the Facebook login button.
        final LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);
        loginButton.setBackgroundResource(R.drawable.btn_nn_rounded_facebook);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_logo, 0, 0, 0);
        loginButton.setTypeface(FontUtils.getFont(getContext(), "BrandonText_regular.otf"));
        // Asks Facebook for the public profile and email address during login.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Ties the button to this fragment, so the Facebook login result arrives in this
        // fragment's onActivityResult and is passed on to facebookHelper.
        loginButton.setFragment(this);
        // Only logs the fetched user; the login itself is handled by the session callback set up
        // in onCreate.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    Log.d(getClass().getSimpleName(), "logged in as: " + user.getName());
                } else {
                    Log.d(getClass().getSimpleName(), "not logged in");
                }
            }
        });

        view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "btnLogin.onClick()");

                // The spinner is shown before the request, and both callback branches hide it
                // again once the fragment is still attached.
                startNetworkRequest();
                Api.getInstance().createSession(
                        getActivity(),
                        new Api.ParamsForCreateSessionBuilder()
                                .setEmail(edtEmail.getText().toString())
                                .setPassword(edtPassword.getText().toString()),
                        new CUCallback<SessionResponse>(getContext()) {
                            @Override
                            public void success(SessionResponse body) {
                                if (!isAdded())
                                    return;

                                GoogleTagManagerUtil.pushSuccessLoginWithEmailEvent(getContext(), body.user);

                                Log.d(getClass().getSimpleName(), "createSession.success(): " + body);
                                endNetworkRequest();
                                ((AuthActivity) getActivity()).gotoMainActivity();
                            }

                            @Override
                            public void failure(Callback.Error error, JSONObject body) {
                                if (!isAdded())
                                    return;

                                endNetworkRequest();
                                // NOT_FOUND and NOT_AUTHENTICATED both mean wrong credentials and
                                // show the same toast. Any other error goes to CUCallback's
                                // default handling.
                                if (error == Callback.Error.NOT_FOUND || error == Callback.Error.NOT_AUTHENTICATED) {
                                    Toast.makeText(getActivity(),
                                            R.string.wrongLogin,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    super.failure(error, body);
                                }
                            }
                        }
                );
            }
        });

        view.findViewById(R.id.btnRegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegistrationIntro();
            }
        });

        view.findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                LostPasswordFragment lostPasswordFragment = new LostPasswordFragment();
                transaction.replace(R.id.container, lostPasswordFragment);
                // Put on the back stack so Back returns from the reset screen to this login
                // screen.
                transaction.addToBackStack(null).commit();
            }
        });


        Button btnLoginGoogle = (Button)view.findViewById(R.id.btnLoginGoogle);
        btnLoginGoogle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_logo, 0, 0, 0);
        btnLoginGoogle.setOnClickListener(onGoogleLoginClicked);

        // A new client is built each time the view is created; it stays unconnected until onStart.
        mGoogleApiClient = buildGoogleClient(getContext());



        // No current user in Api counts as just signed out. In that case any Facebook session or
        // cached token is closed and cleared.
        boolean justSignedOut = Api.getInstance().getCurrentUser() == null;

        if (justSignedOut) {
            Log.d(getClass().getSimpleName(), "justSignedOut=true");
            logoutFacebook();
        }

        // The flag lives on the activity's intent and is reset to false after use. Otherwise, when
        // the view is recreated, onViewCreated would read it again and start a second Facebook
        // login.
        boolean gotoFacebookSignup = getActivity().getIntent().getBooleanExtra("AuthActivity.arg_goto_facebook_signup", false);
        if (gotoFacebookSignup) {
            getActivity().getIntent().putExtra("AuthActivity.arg_goto_facebook_signup", false);
            // Starts the Facebook login flow as if the user had tapped the button.
            loginButton.performClick();
        }

        boolean gotoRegistration = getActivity().getIntent().getBooleanExtra("AuthActivity.arg_goto_registration", false);
        if (gotoRegistration) {
            getActivity().getIntent().putExtra("AuthActivity.arg_goto_registration", false);
            // Passing true leaves this transaction off the back stack, so Back from registration
            // does not return to login.
            gotoRegistrationIntro(true);
        }

        // Both fields are registered with the same watcher, which controls the login button's
        // visibility from their text.
        VisibilityTextWatcher submitButtonTextWatcher = new VisibilityTextWatcher(view.findViewById(R.id.btnLogin));
        submitButtonTextWatcher.addEditText(edtEmail);
        submitButtonTextWatcher.addEditText(edtPassword);

        // Gives focus to the layout so that neither input field starts out focused.
        view.findViewById(R.id.mainLayout).requestFocus();
    }

    /**
     * Handles the result of Google sign-in. A failed result or a missing account shows the same
     * error and sends no request. Otherwise the account's server auth code goes to the backend
     * with force sign-in set.
     */
    private void loginWithGoogle(GoogleSignInResult gitResult) {

        if (!gitResult.isSuccess()) {
            MessageUtils.showErrorMessage(getActivity(), getString(R.string.login_google_failure));
            return;
        }

        GoogleSignInAccount acct = gitResult.getSignInAccount();
        if (acct == null) {
            MessageUtils.showErrorMessage(getActivity(), getString(R.string.login_google_failure));
            return;
        }

        Api.ParamsForCreateSessionWithGoogleBuilder builder = new Api.ParamsForCreateSessionWithGoogleBuilder()
                .setCode(acct.getServerAuthCode())
                .setForceSignIn(true);
        startNetworkRequest();

        Api.getInstance().createSessionWithGoogle(getActivity(), builder, new CUCallback<OAuthAuthenticationResponse>(getContext()) {
            @Override
            public void success(OAuthAuthenticationResponse response) {
                if (!isAdded())
                    return;

                endNetworkRequest();
                ((AuthActivity) getActivity()).gotoMainActivity();
            }

            @Override
            public void failure(Callback.Error error, JSONObject body) {
                if (!isAdded())
                    return;

                Log.d(getClass().getSimpleName(), "createSessionWithGoogle(): " + error + ">" + body);

                // As in the Facebook callback, NO_ERROR and USER_ALREADY_EXISTS continue and
                // USER_NOT_FOUND leads to registration. Anything else hides the spinner and falls
                // back to CUCallback's own handling.
                MessageUtils.ValidationError validationError = MessageUtils.getValidationError(body);
                switch (validationError) {
                    case NO_ERROR:
                    case USER_ALREADY_EXISTS:
                        endNetworkRequest();
                        ((AuthActivity) getActivity()).gotoMainActivity();
                        break;
                    case USER_NOT_FOUND:
                        endNetworkRequest();
                        MessageUtils.showErrorMessage(getActivity(), "Zu diesem Google-User haben wir noch keinen Account. Du kannst Dich jetzt registrieren.");
                        gotoRegistrationIntro();
                        break;
                    default:
                        endNetworkRequest();
                        super.failure(error, body);
                        break;
                }
            }
        });
    }


    /**
     * Configures default Google sign-in with email and an offline server auth code for the server
     * client ID. The returned client is not connected; the caller has to call connect.
     */
    public static GoogleApiClient buildGoogleClient(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(context.getResources().getString(R.string.server_client_id))
                .build();

        return new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void gotoRegistrationIntro() {
        gotoRegistrationIntro(false);
    }

    /**
     * Exits early when the activity is gone or finishing, because async callbacks can call this
     * after the screen has closed.
     */
    public void gotoRegistrationIntro(boolean removeLoginFromBackstack) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.container, RegistrationIntroFragment.newInstance());
        if (!removeLoginFromBackstack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss is used because network callbacks can run after
        // onSaveInstanceState, where a plain commit throws IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    public void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }

    /**
     * Results marked REQUEST_SIGN_IN go to the Google path only; every other request code goes to
     * the Facebook helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SIGN_IN) {
            // An unsuccessful or cancelled sign-in still produces a result, which loginWithGoogle
            // rejects through isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            loginWithGoogle(result);
            // Returns early so the Google result is never passed to facebookHelper as well.
            return;

        }

        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // A connected or connecting client is disconnected. onStart connects whenever a client
        // exists.
        if (mGoogleApiClient!=null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        facebookHelper.onSaveInstanceState(bundle);
    }

    /**
     * With an active session, it is closed and its token cleared only if not already closed.
     * Without one, a fresh session is built, made active and then cleared, which removes any token
     * cached for the app.
     */
    private void logoutFacebook() {
        Session session = Session.getActiveSession();
        if (session != null) {
            Log.d(getClass().getSimpleName(), "found session");
            if (!session.isClosed()) {
                Log.d(getClass().getSimpleName(), "session was not closed, cleared it");
                session.closeAndClearTokenInformation();
            }
        } else {
            Log.d(getClass().getSimpleName(), "created session and cleared it");
            session = new Session.Builder(getActivity()).build();
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }


    /**
     * progressSpinner is assigned in onViewCreated, so this and endNetworkRequest may only be
     * called once the view exists.
     */
    protected void startNetworkRequest() {
        progressSpinner.setVisibility(View.VISIBLE);
    }

    protected void endNetworkRequest() {
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Takes no arguments, so there is nothing to put in a bundle.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


}
