/*
 * Collects a sign-up form and creates an account through one of three paths: email and password, a
 * Facebook login, or a Google auth code passed in the arguments. The AuthType read from the
 * arguments in onViewCreated decides which path the register button takes and how the form is laid
 * out. For OAuth types the email field is locked and the password and Facebook blocks are hidden.
 * The OAuth paths first create a session with force sign-up and then send the newsletter,
 * birthday, gender and mail settings through addAccountData. The password path sends everything in
 * one createUser call and follows it with a mail-settings update. Every path that succeeds ends in
 * gotoRegistrationCompletion, and startNetworkRequest and endNetworkRequest bracket each request.
 */
package com.selrovel.android.occ.fragment.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.ErrorHelper;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.EnumGender;
import de.torralix.occ.models.OAuthAuthenticationResponse;
import de.torralix.occ.models.RegistrationResponse;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * Relies on its host activity being an AuthActivity, which it casts to when switching screens. It
 * also relies on ToolbarFragment for the toolbar title, exit handling and the click handling
 * reached through super.onClick.
 */
public class RegistrationFragment extends ToolbarFragment {

    /**
     * Chosen at creation through newInstance. A null or missing value behaves like PASSWORD, since
     * only FACEBOOK and GOOGLE are ever checked for.
     */
    public enum AuthType {
        PASSWORD,
        FACEBOOK, GOOGLE
    }

    /**
     * Argument key under which newInstance stores the AuthType as a Serializable.
     */
    private static final String ARG_AUTHTYPE = "auth_type";
    /**
     * These must equal the strings shown in the gender spinner, because the selected item is
     * compared against them to pick a gender.
     */
    public static final String TITLE_MALE = "Herr";
    public static final String TITLE_FEMALE = "Frau";
    /**
     * Integer gender codes sent to createUser on the password path; the OAuth paths use EnumGender
     * instead.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 0;
    /**
     * Keys shared by two bundles. The argument bundle supplies email, names, profile picture URI
     * and Google auth code, and the bundle handed to RegistrationCompletionFragment uses the same
     * keys.
     */
    public static final String BUNDLE_DATA_IS_FACEBOOK_REGISTRATION = "isFacebookRegistration";
    public static final String BUNDLE_DATA_EMAIL = "email";
    public static final String BUNDLE_DATA_FIRST_NAME = "first name";
    public static final String BUNDLE_DATA_LAST_NAME = "last name";
    public static final String BUNDLE_DATA_NEWSLETTER = "newsletter";
    public static final String BUNDLE_DATA_USERID = "userid";
    public static final String BUNDLE_DATA_PROFILE_PIC_URI = "profile_pic_uri";
    public static final String BUNDLE_DATA_GENDER = "gender";
    public static final String BUNDLE_DATA_GOOGLE_AUTH_CODE = "google_auth_code";


    /**
     * Stays null when there are no arguments or they hold no type; the register button then takes
     * the password path.
     */
    private AuthType mAuthType;

    private EditText edtEmail;
    private EditText edtPassword;
    private Switch swNewsletter;
    private EditText edtLastName;
    private EditText edtFirstName;
    private Switch swAGB;
    private Switch swPrivacy;
    private TextView txtBirthday;
    private View layPasswordFields;
    private View layFacebookLogin;
    private Spinner spnSex;
    private Button btnRegistration;
    /**
     * Must receive each lifecycle call of this fragment, which the overrides below forward:
     * create, resume, pause, destroy, save state and activity result.
     */
    private UiLifecycleHelper facebookHelper;
    /**
     * Profile reported by the login button. When non-null, gotoRegistrationCompletion adds the
     * Facebook fields to the completion bundle.
     */
    private GraphUser fbUser;
    /**
     * Set only by the login button callback, which is installed only for the FACEBOOK type. For
     * any other type it stays false, so the register button never takes the Facebook path.
     */
    private boolean loggedInWithFacebook = false;
    private View viewProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    /**
     * Creates the Facebook lifecycle helper before any view exists, so it can restore a saved
     * session from savedInstanceState. Its status callback only logs states; the form reacts to
     * login through the login button callback instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebookHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(Session session, final SessionState sessionState, Exception e) {
                Log.d(getClass().getSimpleName(), "fb-sessionState: " + sessionState.toString());
                switch (sessionState) {
                    case OPENING:
                        Log.d(getClass().getSimpleName(), "OPENING");
                        break;
                    case OPENED:
                        Log.d(getClass().getSimpleName(), "OPENED");
                        break;
                    default:
                        break;
                }
            }
        });

        facebookHelper.onCreate(savedInstanceState);
    }

    /**
     * Binds the form, sets up the legal links and reads the AuthType. mAuthType must be read
     * before the Facebook and Google branches below consult it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getString(R.string.registration_header));
        GoogleTagManagerUtil.pushStartRegisterEvent(getContext());

        layPasswordFields = view.findViewById(R.id.layPasswordFields);
        layFacebookLogin = view.findViewById(R.id.layFacebookLogin);

        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        txtBirthday = (TextView) view.findViewById(R.id.txtBirthday);
        viewProgress = view.findViewById(R.id.viewProgress);
        swNewsletter = (Switch) view.findViewById(R.id.swNewsletter);
        swAGB = (Switch) view.findViewById(R.id.swAGB);
        swPrivacy = (Switch) view.findViewById(R.id.swPrivacy);

        TextView textAGB = (TextView) view.findViewById(R.id.textAGB);
        // Builds the label from two strings, colored with R.color.darkGray and R.color.blueDark
        // and joined by a space. Tapping any part of the label opens the terms page.
        SpannableString span1 = new SpannableString(getString(R.string.registration_text_agb));
        span1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkGray)), 0, span1.length(), 0);
        SpannableString span2 = new SpannableString(getString(R.string.registration_text_agb_2));
        span2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blueDark)), 0, span2.length(), 0);
        textAGB.setText(TextUtils.concat(span1, " ", span2));
        textAGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForTerms(), "AGB", true);
                startActivity(intent);
            }
        });


        // Same two-part label for privacy, opening the privacy policy page.
        TextView textPrivacy = (TextView) view.findViewById(R.id.textPrivacy);
        SpannableString span11 = new SpannableString(getString(R.string.registration_text_privacy));
        span11.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkGray)), 0, span11.length(), 0);
        SpannableString span21 = new SpannableString(getString(R.string.registration_text_privacy_2));
        span21.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blueDark)), 0, span21.length(), 0);
        textPrivacy.setText(TextUtils.concat(span11, " ", span21));
        textPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForPrivacyPolicy(), "Datenschutz", false);
                startActivity(intent);
            }
        });

        // Without arguments, mAuthType keeps its default of null.
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_AUTHTYPE) != null) {
                mAuthType = (AuthType) getArguments().getSerializable(ARG_AUTHTYPE);
            } else {
                mAuthType = null;
            }
        }

        // The path is chosen at click time. The GOOGLE type comes first, then an active Facebook
        // profile, and otherwise email and password.
        btnRegistration = (Button) view.findViewById(R.id.btnRegistration);
        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuthType != null && mAuthType.equals(AuthType.GOOGLE)) {
                    registerUsingGoogle();
                } else if (loggedInWithFacebook) {
                    registerUsingFacebook();
                } else {
                    registerWithoutFacebook();
                }
            }
        });

        // The login button is configured only for the FACEBOOK type; for other types it is left as
        // inflated.
        final LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);

        if (mAuthType != null && mAuthType.equals(AuthType.FACEBOOK)) {
            // Drops the button's compound drawables and asks for public profile and email access.
            // setFragment routes the login result to this fragment's onActivityResult, which
            // forwards it to facebookHelper.
            loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
            loginButton.setFragment(this);
            // Called with the fetched profile after login, or with null after logout. It fills the
            // form and toggles the OAuth layout to match.
            loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                @Override
                public void onUserInfoFetched(GraphUser user) {
                    fbUser = user;
                    if (user != null) {
                        Log.d(getClass().getSimpleName(), "logged in as: " + user.getName());
                        loggedInWithFacebook = true;
                        switchLayoutToOAuthLogin(true);

                        if (user.asMap().get("email") != null) {
                            edtEmail.setText(user.asMap().get("email").toString());
                        } else {
                            edtEmail.setText(String.format("%s@facebook.com", user.getId()));
                        }

                        // "female" selects position 2 and any other gender value selects position
                        // 1. Both positions index the spinner adapter built further down in this
                        // method.
                        if (fbUser.getProperty("gender") != null) {
                            if (fbUser.getProperty("gender").equals("female")) {
                                spnSex.setSelection(2);
                            } else {
                                spnSex.setSelection(1);
                            }
                        }

                        // A name overwrites its field only when it is non-empty, so text already
                        // typed stays when Facebook has no name.
                        if (fbUser.getFirstName() != null && !fbUser.getFirstName().isEmpty()) {
                            edtFirstName.setText(fbUser.getFirstName());
                        }

                        if (fbUser.getLastName() != null && !fbUser.getLastName().isEmpty()) {
                            edtLastName.setText(fbUser.getLastName());
                        }

                    } else {
                        // After logout the password and Facebook blocks return and the email field
                        // becomes editable again.
                        Log.d(getClass().getSimpleName(), "not logged in");
                        loggedInWithFacebook = false;
                        switchLayoutToOAuthLogin(false);
                    }
                }
            });
        }

        // For GOOGLE the type came from the arguments, so getArguments() is non-null here. Missing
        // values prefill empty strings.
        if (mAuthType != null && mAuthType.equals(AuthType.GOOGLE)) {
            switchLayoutToOAuthLogin(true);

            edtEmail.setText(getArguments().getString(BUNDLE_DATA_EMAIL, ""));
            edtFirstName.setText(getArguments().getString(BUNDLE_DATA_FIRST_NAME, ""));
            edtLastName.setText(getArguments().getString(BUNDLE_DATA_LAST_NAME, ""));
        }

        // Footer links go to onClick below, which then also passes them on to ToolbarFragment.
        view.findViewById(R.id.txtImprint).setOnClickListener(this);
        view.findViewById(R.id.txtTerms).setOnClickListener(this);
        view.findViewById(R.id.txtPrivacy).setOnClickListener(this);

        spnSex = (Spinner) view.findViewById(R.id.spnSex);
        // The two items must equal TITLE_MALE and TITLE_FEMALE, since the register methods switch
        // on the selected string. NoSelectionAdapter wraps them with a placeholder row labelled by
        // setNothingSelectedString. The register methods reject a null selected item.
        final ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(getActivity(), R.layout.form_spinner_item_left_dark_gray, new String[]{"Herr", "Frau"});
        NoSelectionAdapter sexChoicesAdapter = new NoSelectionAdapter(sexAdapter, R.layout.form_spinner_item_left_light_gray, R.layout.simple_list_item_1_brandon, getActivity());
        sexChoicesAdapter.setNothingSelectedString("Anrede");
        sexAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnSex.setAdapter(sexChoicesAdapter);

        // Hides the keyboard before opening a date picker for txtBirthday. The register methods
        // later read the date from txtBirthday's tag as a GregorianCalendar.
        txtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                MessageUtils.DatePickerFragment.newInstance(txtBirthday).show(getFragmentManager(), "");
            }
        });
    }

    /**
     * With OAuth the email comes from the provider, so the field stops taking focus or clicks and
     * the password and Facebook login blocks are hidden. Passing false restores all of them.
     */
    public void switchLayoutToOAuthLogin(boolean usingOAuth) {
        edtEmail.setFocusable(!usingOAuth);
        edtEmail.setFocusableInTouchMode(!usingOAuth);
        edtEmail.setClickable(!usingOAuth);

        if (usingOAuth) {
            layPasswordFields.setVisibility(View.GONE);
            layFacebookLogin.setVisibility(View.GONE);
        } else {
            layPasswordFields.setVisibility(View.VISIBLE);
            layFacebookLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks title, terms switch and privacy switch in that order and shows only the first
     * failure. If the Api already reports an authorized session, only addAccountData runs, so a
     * repeated tap does not create the session again. Otherwise it creates a session from the auth
     * code in the arguments, using force sign-up and the typed names.
     */
    private void registerUsingGoogle() {
        String selectedGender = (String) spnSex.getSelectedItem();
        if(selectedGender == null) {
            MessageUtils.showErrorMessage(getActivity(), "Bitte wähle eine Anrede.");
        } else if (!swAGB.isChecked()) {
            MessageUtils.showErrorMessage(getActivity(), getResources().getString(R.string.registration_check_agb));
        } else if (!swPrivacy.isChecked()) {
            MessageUtils.showErrorMessage(getActivity(), getResources().getString(R.string.registration_check_privacy));
        } else {
            if (Api.getInstance().isAuthorized()) {
                addAccountData();
            } else {
                if (validateFirstAndLastName()) {
                    Api.ParamsForCreateSessionWithGoogleBuilder params = new Api.ParamsForCreateSessionWithGoogleBuilder()
                            .setForceSignUp(true)
                            .setUserFirstName(edtFirstName.getText().toString())
                            .setUserLastName(edtLastName.getText().toString())
                            .setCode(getArguments().getString(BUNDLE_DATA_GOOGLE_AUTH_CODE, ""));

                    // No finished override here. On success the progress stays on until
                    // addAccountData's callback ends it, and failure ends it directly.
                    startNetworkRequest();
                    Api.getInstance().createSessionWithGoogle(getActivity(), params, new CUCallback<OAuthAuthenticationResponse>(getContext()) {
                        @Override
                        public void success(OAuthAuthenticationResponse oAuthAuthenticationResponse) {
                            // isAdded guards against the fragment having been detached while the
                            // request ran, since getContext and getActivity would then return
                            // null.
                            if (isAdded()) {
                                GoogleTagManagerUtil.pushSuccessRegisterWithGoogleEvent(getContext(), oAuthAuthenticationResponse.user);
                                addAccountData();
                            }
                        }

                        @Override
                        public void failure(Callback.Error error, JSONObject json) {
                            if (isAdded()) {
                                endNetworkRequest();

                                Log.d(getClass().getSimpleName(), "could not create user(): " + error + ">" + json);

                                // A force_sign_up error key shows a dialog; once it is
                                // acknowledged, the activity switches to LoginFragment. Any other
                                // error falls back to CUCallback's default failure handling.
                                if (ErrorHelper.parseErrors(json).containsKey("force_sign_up")) {
                                    MessageUtils.showAlertDialog(getActivity(), "Der Nutzer existiert bereits.", "Bitte log Dich mit Deinem Google Account direkt ein.", new MessageUtils.OnAcknowledgedListener() {
                                        @Override
                                        public void onAcknowledge() {
                                            ((AuthActivity) getActivity()).switchTo(LoginFragment.newInstance(), false);
                                        }
                                    });
                                } else {
                                    super.failure(error, json);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Same checks and authorized-session shortcut as registerUsingGoogle. Here the session is
     * created from the active Facebook session's access token. It is reached only after the login
     * button has reported a user.
     */
    private void registerUsingFacebook() {
        String selectedGender = (String) spnSex.getSelectedItem();
        if(selectedGender == null) {
            MessageUtils.showErrorMessage(getActivity(), "Bitte wähle eine Anrede.");
        } else if (!swAGB.isChecked()) {
            MessageUtils.showErrorMessage(getActivity(), getResources().getString(R.string.registration_check_agb));
        } else if (!swPrivacy.isChecked()) {
            MessageUtils.showErrorMessage(getActivity(), getResources().getString(R.string.registration_check_privacy));
        } else {
            if (Api.getInstance().isAuthorized()) {
                addAccountData();
            } else {
                if (validateFirstAndLastName()) {
                    Api.ParamsForCreateSessionWithFacebookBuilder params = new Api.ParamsForCreateSessionWithFacebookBuilder()
                            .setForceSignUp(true)
                            .setUserFirstName(edtFirstName.getText().toString())
                            .setUserLastName(edtLastName.getText().toString())
                            .setToken(Session.getActiveSession().getAccessToken());

                    startNetworkRequest();
                    Api.getInstance().createSessionWithFacebook(getActivity(), params, new CUCallback<OAuthAuthenticationResponse>(getContext()) {
                        // Set in success before addAccountData runs, and read by finished below.
                        private boolean accountUpdateStarted = false;

                        @Override
                        public void success(OAuthAuthenticationResponse oAuthAuthenticationResponse) {
                            if (isAdded()) {
                                GoogleTagManagerUtil.pushSuccessRegisterWithFacebookEvent(getContext(), oAuthAuthenticationResponse.user);
                                accountUpdateStarted = true;
                                addAccountData();
                            }
                        }

                        @Override
                        public void finished() {
                            super.finished();
                            // Once addAccountData has started, its own callback ends the progress.
                            if (!accountUpdateStarted) {
                                endNetworkRequest();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Second step of both OAuth paths, also reached directly when the Api is already authorized.
     * Builds an account update from the newsletter switch, the optional birthday and the chosen
     * title, and always enables mails and hometown car alerts. It moves on to the completion
     * screen when the update succeeds.
     */
    private void addAccountData() {
        Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder().setSendNewsletter(swNewsletter.isChecked());

        // A null tag leaves the birthday out of the update, while a tag of any other type would
        // fail the cast.
        GregorianCalendar cal = (GregorianCalendar) txtBirthday.getTag();
        if (cal != null) {
            params.setBirthday(cal.getTime());
        }

        // Maps the title to EnumGender; for example, TITLE_FEMALE gives FEMALE. A null or
        // unmatched title leaves gender unset.
        String selectedGender = (String) spnSex.getSelectedItem();
        if (selectedGender != null) {
            switch (selectedGender) {
                case TITLE_MALE:
                    params.setGender(EnumGender.MALE);
                    break;
                case TITLE_FEMALE:
                    params.setGender(EnumGender.FEMALE);
                    break;
                default:
                    break;
            }
        }

        params.setSendMails(true);
        params.setSendHometownCarAlert(true);

        // Progress is shown again even if a session callback left it on, and this callback's
        // finished clears it.
        startNetworkRequest();
        Api.getInstance().updateAccount(getActivity(), params, new CUCallback<Account>(getContext()) {
            @Override
            public void success(Account account) {
                if (isAdded()) {
                    gotoRegistrationCompletion();
                }
            }

            @Override
            public void finished() {
                super.finished();
                endNetworkRequest();
            }
        });
    }

    /**
     * Email and password path, also used when no AuthType was given. Checks privacy, then title,
     * then names. Only the privacy switch blocks here; the terms switch is just sent through
     * setTermsConditions.
     */
    private void registerWithoutFacebook() {
        closeKeyboard();

        if (!swPrivacy.isChecked()) {
            MessageUtils.showErrorMessage(getActivity(), getResources().getString(R.string.registration_check_privacy));
        } else {
            String selectedGender = (String) spnSex.getSelectedItem();
            if(selectedGender == null) {
                MessageUtils.showErrorMessage(getActivity(), "Bitte wähle eine Anrede.");
            } else {
                if (validateFirstAndLastName()) {
                    int gender;
                    // Turns the title into the integer code. For example, TITLE_MALE gives
                    // GENDER_MALE (1), and any other string falls to GENDER_FEMALE (0).
                    switch (selectedGender) {
                        case TITLE_MALE:
                            gender = GENDER_MALE;
                            break;
                        case TITLE_FEMALE:
                            gender = GENDER_FEMALE;
                            break;
                        default:
                            gender = GENDER_FEMALE;
                            break;
                    }

                    // Progress is shown from here until the callback's finished runs.
                    startNetworkRequest();

                    Api.ParamsForCreateUserBuilder params = new Api.ParamsForCreateUserBuilder()
                            .setFirstName(edtFirstName.getText().toString())
                            .setLastName(edtLastName.getText().toString())
                            .setEmail(edtEmail.getText().toString())
                            .setSendNewsletter(swNewsletter.isChecked())
                            .setTermsConditions(swAGB.isChecked())
                            .setGender(gender);
                    GregorianCalendar cal = (GregorianCalendar) txtBirthday.getTag();
                    if (cal != null) {
                        params.setBirthday(cal.getTime());
                    }

                    if (!loggedInWithFacebook) {
                        params.setPassword(edtPassword.getText().toString());
                    }

                    Api.getInstance().createUser(getActivity().getApplicationContext(), params, new CUCallback<RegistrationResponse>(getContext()) {
                        @Override
                        public void success(RegistrationResponse registrationResponse) {
                            if (isAdded()) {
                                // After the user exists, progress ends and the completion screen
                                // is shown at once. The follow-up update uses a bare CUCallback,
                                // so navigation never waits on its result.
                                GoogleTagManagerUtil.pushSuccessRegisterWithEmailEvent(getContext(), registrationResponse.user);

                                endNetworkRequest();

                                gotoRegistrationCompletion();

                                // Enable mails and hometown car alerts for the new account
                                Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
                                params.setSendHometownCarAlert(true);
                                params.setSendMails(true);
                                Api.getInstance().updateAccount(getActivity(), params, new CUCallback(getContext()));
                            }
                        }

                        @Override
                        public void finished() {
                            // endNetworkRequest may already have run in success. Running it again
                            // only re-applies the same visibility and enabled state.
                            super.finished();
                            endNetworkRequest();
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the three footer links by view id. Every click, these included, is then passed on to
     * ToolbarFragment's onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtImprint:
                // The site notice uses the intentTo overload without a title.
                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForSiteNotice(), false);
                startActivity(intent);
                break;
            case R.id.txtTerms:
                intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForTerms(), "AGB", true);
                startActivity(intent);
                break;

            case R.id.txtPrivacy:
                intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForPrivacyPolicy(), "Datenschutz", false);
                startActivity(intent);
                break;
        }

        super.onClick(v);
    }

    /**
     * Builds the completion bundle from the email, the typed first name and the profile picture
     * URI taken from the arguments, which newInstance always sets. With a Facebook profile it also
     * adds the id, last name, newsletter choice and gender. The Facebook first name then replaces
     * the typed one. On the Google and password paths no last name is passed on.
     */
    public void gotoRegistrationCompletion() {
        Bundle data = new Bundle();
        data.putString(BUNDLE_DATA_EMAIL, edtEmail.getText().toString());
        data.putString(BUNDLE_DATA_FIRST_NAME, edtFirstName.getText().toString());
        data.putString(BUNDLE_DATA_PROFILE_PIC_URI, getArguments().getString(BUNDLE_DATA_PROFILE_PIC_URI, ""));
        if (fbUser != null) {
            data.putBoolean(BUNDLE_DATA_IS_FACEBOOK_REGISTRATION, true);
            data.putString(BUNDLE_DATA_USERID, fbUser.getId());
            data.putString(BUNDLE_DATA_FIRST_NAME, fbUser.getFirstName());
            data.putString(BUNDLE_DATA_LAST_NAME, fbUser.getLastName());
            data.putBoolean(BUNDLE_DATA_NEWSLETTER, swNewsletter.isChecked());
            if (fbUser.asMap().get("gender") != null) {
                data.putString(BUNDLE_DATA_GENDER, fbUser.asMap().get("gender").toString());
            }
        }

        ((AuthActivity) getActivity()).switchTo(RegistrationCompletionFragment.newInstance(data), false);
    }

    /**
     * Each lifecycle override calls super first and then forwards to facebookHelper, keeping the
     * Facebook session in step with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }

    /**
     * Lets the login result from the Facebook button, bound to this fragment through setFragment,
     * reach the session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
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

    /**
     * Shows the progress view and disables the register button, so a second tap cannot start a
     * duplicate request. endNetworkRequest reverses both and is harmless to call twice.
     */
    protected void startNetworkRequest() {
        viewProgress.setVisibility(View.VISIBLE);
        btnRegistration.setEnabled(false);
    }

    protected void endNetworkRequest() {
        viewProgress.setVisibility(View.GONE);
        btnRegistration.setEnabled(true);
    }

    /**
     * Same as newInstance(type, null): only the type goes into the arguments.
     */
    public static RegistrationFragment newInstance(AuthType type) {
        return newInstance(type, null);
    }

    /**
     * Stores the type under ARG_AUTHTYPE and copies every userData entry into the same bundle,
     * where onViewCreated and the register methods read them through getArguments. A userData
     * entry keyed like ARG_AUTHTYPE would replace the type. For example, GOOGLE with a bundle
     * holding email and google_auth_code yields arguments with auth_type, email and
     * google_auth_code.
     */
    public static RegistrationFragment newInstance(AuthType type, @Nullable Bundle userData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUTHTYPE, type);
        if (userData != null) {
            args.putAll(userData);
        }
        RegistrationFragment newFragment = new RegistrationFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    private void closeKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Hides the keyboard before leaving, then pops the top back stack entry of the activity.
     */
    @Override
    public void onToolbarExitClicked() {
        closeKeyboard();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns true only when both names are non-empty. It checks the first name before the last
     * and shows one message for the first gap. A name made only of spaces counts as filled.
     */
    private boolean validateFirstAndLastName() {
        boolean isValid = false;

        if (edtFirstName.getText().toString().equals("")) {
            MessageUtils.showErrorMessage(getActivity(), "Bitte gib Deinen Vornamen ein.");
        } else if (edtLastName.getText().toString().equals("")) {
            MessageUtils.showErrorMessage(getActivity(), "Bitte gib Deinen Nachnamen ein.");
        } else {
            isValid = true;
        }

        return isValid;
    }
}
