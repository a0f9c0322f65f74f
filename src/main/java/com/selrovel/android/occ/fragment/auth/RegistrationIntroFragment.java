/*
 * Shows the registration start screen and sends the user down one of three sign-up paths: email
 * and password, Google, or Facebook. Email goes straight to RegistrationFragment. Google sign-in
 * starts an activity whose result returns through onActivityResult, where the account's name,
 * email, photo and server auth code are packed into a Bundle for RegistrationFragment. Facebook
 * login is driven by the SDK's LoginButton and UiLifecycleHelper; once the session opens, its
 * token is sent to Api to create a session, and the reply either enters the main screen or opens
 * registration. The helper and the Google client depend on the lifecycle calls that the overrides
 * below forward to them.
 */
package com.selrovel.android.occ.fragment.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.FontUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.OAuthAuthenticationResponse;

import java.util.Arrays;

import org.json.JSONObject;

public class RegistrationIntroFragment extends ToolbarFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreate and then fed onResume, onPause, onActivityResult, onSaveInstanceState
     * and onDestroy, so it can track the Facebook session across the fragment's lifecycle.
     */
    private UiLifecycleHelper facebookHelper;
    /**
     * Built in each onViewCreated and null before that, which is why onStart and onStop check it
     * before use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in activity; onActivityResult sends only this code down the
     * Google path and hands any other code to the Facebook helper.
     */
    private static final int REQUEST_SIGN_IN = 1;

    public RegistrationIntroFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_intro, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status callback acts only on the OPENED state; every other state, including closed
        // or failed logins, is logged and ignored.
        facebookHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState sessionState, Exception e) {
                Log.d(getClass().getSimpleName(), "fb-sessionState: " + sessionState.toString());
                Api.ParamsForCreateSessionWithFacebookBuilder params;
                switch (sessionState) {
                    case OPENED:
                        params = signInWithFb(session);
                        // The reply goes to authenticateUserCallback, which chooses between the
                        // main screen and Facebook registration.
                        Api.getInstance().createSessionWithFacebook(getActivity(), params, authenticateUserCallback());
                        break;
                    default:
                        break;
                }
            }
        });
        // Must come after the helper is constructed; it receives the state saved by
        // onSaveInstanceState below.
        facebookHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Registrieren");

        LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);
        loginButton.setBackgroundResource(R.drawable.btn_nn_rounded_facebook);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_logo,0,0,0);
        loginButton.setTypeface(FontUtils.getFont(getContext(), "BrandonText_regular.otf"));
        // Asks Facebook for the public profile and the email address at login.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Binds the button to this fragment, so the login result is delivered to this fragment's
        // onActivityResult and from there to the Facebook helper.
        loginButton.setFragment(this);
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

        // The three legal links share this fragment's onClick, which opens the matching web page.
        view.findViewById(R.id.txtImprint).setOnClickListener(this);
        view.findViewById(R.id.txtTerms).setOnClickListener(this);
        view.findViewById(R.id.txtPrivacy).setOnClickListener(this);

        Button btnRegistration = (Button)view.findViewById(R.id.btnRegistration);
        btnRegistration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mail_icon,0,0,0);
        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email registration starts with no prefilled user data.
                gotoRegistration(RegistrationFragment.AuthType.PASSWORD, null);
            }
        });

        Button btnGoogle = (Button)view.findViewById(R.id.btnGoogle);
        btnGoogle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_logo,0,0,0);
        btnGoogle.setOnClickListener(onGoogleRegistration);
        // Built here rather than in onCreate; onStart, which runs after this, connects it.
        buildGoogleClient();

        view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the same handler as the toolbar's exit button in ToolbarFragment.
                onToolbarExitClicked();
            }
        });
    }

    private void buildGoogleClient(){
        // Requests a server auth code for the server_client_id resource, so the code returned
        // after sign-in can be passed on under google_auth_code; requestEmail makes the account's
        // email available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getResources().getString(R.string.server_client_id))
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private View.OnClickListener onGoogleRegistration = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result of this activity arrives in onActivityResult under REQUEST_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, REQUEST_SIGN_IN);
        }
    };

    private void signInWithGoogle(GoogleSignInResult result){
        // A failed or cancelled sign-in only shows an error and stays on this screen.
        if(!result.isSuccess()){
            MessageUtils.showErrorMessage(getActivity(), getString(R.string.login_google_failure));
        } else {
            String profileFirstName = "", profileLastName = "";
            if(result.getSignInAccount().getDisplayName() != null && !result.getSignInAccount().getDisplayName().isEmpty()){
                // Splits at the first space only, so "First Middle Last" gives the first name
                // "First" and the last name "Middle Last".
                String[] namesArray = result.getSignInAccount().getDisplayName().split(" ", 2);
                if(namesArray.length == 1){
                    // A single word that contains '@' is treated as an address rather than a name
                    // and leaves the first name empty; a single plain word becomes the first name
                    // with an empty last name.
                    profileFirstName = namesArray[0].contains("@") ? "" : namesArray[0];
                } else {
                    profileFirstName = namesArray[0];
                    profileLastName = namesArray[1];
                }
            }
            String profilePictureUri = "";
            if(result.getSignInAccount().getPhotoUrl() != null){
                profilePictureUri = result.getSignInAccount().getPhotoUrl().toString();
            }

            // Empty strings, not nulls, stand for a missing name or photo; the auth code and email
            // are stored exactly as the account returns them.
            Bundle userData = new Bundle();
            userData.putString("google_auth_code", result.getSignInAccount().getServerAuthCode());
            userData.putString("email", result.getSignInAccount().getEmail());
            userData.putString("first name", profileFirstName);
            userData.putString("last name", profileLastName);
            userData.putString("profile_pic_uri", profilePictureUri);

            gotoRegistration(RegistrationFragment.AuthType.GOOGLE, userData);
        }
    }

    @Override
    public void onClick(View v){
        // Clicks on views other than the three links fall through to ToolbarFragment's onClick
        // below.
        switch(v.getId()){
            case R.id.txtImprint:
                Intent intent = WebviewActivity.intentTo(this.getActivity(), Api.getInstance().getUrlForSiteNotice(), false);
                startActivity(intent);
                break;
            case R.id.txtTerms:
                Intent intent_terms = WebviewActivity.intentTo(this.getActivity(), Api.getInstance().getUrlForTerms(), "AGB", true);
                startActivity(intent_terms);
                break;
            case R.id.txtPrivacy:
                // Reuses the intent variable declared in the first case, which stays in scope
                // across the whole switch.
                intent = WebviewActivity.intentTo(this.getActivity(), Api.getInstance().getUrlForPrivacyPolicy(), "Datenschutz", false);
                startActivity(intent);
                break;
        }
        // Runs for every click, including the links, so the superclass still receives clicks on
        // its own views.
        super.onClick(v);

    }

    @Override
    public void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            signInWithGoogle(result);
        } else{
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnects a connected or connecting client, and does so before the superclass stops.
        if(mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

    public Api.ParamsForCreateSessionWithFacebookBuilder signInWithFb(Session session) {
        // forceSignIn is always set, and the session's current access token serves as the
        // credential.
        return new Api.ParamsForCreateSessionWithFacebookBuilder().setToken(session.getAccessToken()).setForceSignIn(true);
    }

    public CUCallback<OAuthAuthenticationResponse> authenticateUserCallback() {
        return new CUCallback<OAuthAuthenticationResponse>(this.getContext()) {
            @Override
            public void success(OAuthAuthenticationResponse response) {
                // The reply can arrive after the fragment has left its activity; isAdded guards
                // the getActivity call and the cast to AuthActivity.
                if(isAdded()) {
                    ((AuthActivity) getActivity()).gotoMainActivity();
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject json) {
                if(isAdded()) {
                    Log.d(getClass().getSimpleName(), "createSessionWithFacebook(): " + error + ">" + json);
                    // The kind of error is read from the JSON body; the error argument is only
                    // logged.
                    MessageUtils.ValidationError validationError = MessageUtils.getValidationError(json);
                    switch (validationError) {
                        // No account exists for this Facebook user yet, so registration opens with
                        // the Facebook type and no prefilled data.
                        case USER_NOT_FOUND:
                            gotoRegistration(RegistrationFragment.AuthType.FACEBOOK, null);
                            break;
                        case USER_ALREADY_EXISTS:
                        // An existing account or no error counts as signed in; any other
                        // validation error leads nowhere from here.
                        case NO_ERROR:
                            ((AuthActivity) getActivity()).gotoMainActivity();
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    public void gotoRegistration(RegistrationFragment.AuthType type, @Nullable Bundle userData){
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever the container holds and adds the change to the back stack, so Back
        // returns to this screen.
        transaction.replace(R.id.container, RegistrationFragment.newInstance(type, userData));
        transaction.addToBackStack(null).commit();
    }

    public static  RegistrationIntroFragment newInstance(){
        return new RegistrationIntroFragment();
    }
}
