/*
 * Runs the forgotten-password screen, which asks the backend to send a password reset email.
 * Tapping send hides the keyboard and checks the address locally. An invalid address only shows an
 * error, while a valid one shows the spinner and calls requestForgotPasswordForUser. On success,
 * or on a failure whose JSON body carries code 404, a "sent" toast appears and the back stack pops
 * to the previous screen. Any other failure shows a failure toast and leaves the user on this
 * screen.
 */
package com.selrovel.android.occ.fragment.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.VisibilityTextWatcher;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.ForgotPasswordResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * progress and edtEmailAddress are assigned in onViewCreated and are used only by the click
 * handler and the spinner helpers.
 */
public class LostPasswordFragment extends ToolbarFragment {

    private ProgressBar progress;
    private EditText edtEmailAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lost_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "LostPassword");

        setToolbarTitle(getString(R.string.lost_password_header));

        Button btnSendRequest = (Button)view.findViewById(R.id.btnSend);
        btnSendRequest.setText(getResources().getString(R.string.lost_password_btn_send));
        // onSaveButtonClicked is a field initializer, which runs when the fragment is constructed,
        // so it is already set here even though it is declared lower in the class.
        btnSendRequest.setOnClickListener(onSaveButtonClicked);

        edtEmailAddress = (EditText)view.findViewById(R.id.edt_email_address);
        progress = (ProgressBar)view.findViewById(R.id.progress);

        // The send button's visibility is tied to the text in the email field.
        VisibilityTextWatcher submitButtonTextWatcher = new VisibilityTextWatcher(btnSendRequest);
        submitButtonTextWatcher.addEditText(edtEmailAddress);
    }

    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The keyboard is hidden on every tap, whether the address turns out valid or not.
            KeyboardUtils.hideKeyboard(getActivity());

            if (isValidEmail(edtEmailAddress.getText())) {
                String email = edtEmailAddress.getText().toString();

                Api.ParamsForRequestForgotPasswordForUserBuilder builderParams = new Api.ParamsForRequestForgotPasswordForUserBuilder();
                builderParams.setEmail(email);

                startNetworkRequest();
                Api.getInstance().requestForgotPasswordForUser(getActivity(), builderParams, new CUCallback<ForgotPasswordResponse>(getContext()) {
                    @Override
                    public void failure(Callback.Error error, JSONObject body) {
                        // Logged before the isAdded check, so a failure is recorded even if the
                        // screen has already closed.
                        Log.d("LoginFragment", "createUserForgotPassword(): " + body);
                        if (!isAdded())
                            return;

                        endNetworkRequest();
                        try {
                            // A 404 code in the body is treated as sent, for example {"code":404}
                            // gives the sent toast and pops back, while {"code":500} shows the
                            // failure toast and stays. A missing or non-integer "code" throws
                            // JSONException and also shows the failure toast.
                            if (body.getInt("code") == HttpURLConnection.HTTP_NOT_FOUND) {
                                Toast.makeText(getActivity(), getString(R.string.lost_password_email_sent), Toast.LENGTH_SHORT).show();
                                // Pops the transaction that opened this screen, returning to the
                                // login screen when opened from there.
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.lost_password_email_sent_failure), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.lost_password_email_sent_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void success(ForgotPasswordResponse forgotPasswordResponse) {
                        Log.d("LoginFragment", "createUserForgotPassword(): " + forgotPasswordResponse);
                        if (!isAdded())
                            return;

                        endNetworkRequest();
                        Toast.makeText(getActivity(), getString(R.string.lost_password_email_sent), Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                MessageUtils.showErrorMessage(getActivity(), getString(R.string.please_enter_valid_email));
            }
        }
    };

    /**
     * TextUtils.isEmpty returns true for null and for empty text, so the pattern is only run on
     * non-empty input.
     */
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * progress is assigned in onViewCreated, so this method and endNetworkRequest depend on the
     * view existing.
     */
    private void startNetworkRequest() {
        progress.setVisibility(View.VISIBLE);
    }

    private void endNetworkRequest() {
        progress.setVisibility(View.GONE);
    }
}
