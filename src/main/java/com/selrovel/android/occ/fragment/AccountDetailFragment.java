/*
 * Lets the signed-in user change their email or password, or delete the account. onViewCreated
 * binds the input fields, wires the toolbar save button and the delete button, and fetches the
 * account to prefill the email. Saving checks the input locally, builds an update request, and
 * pops back on success. Deleting asks for the password in a dialog, then on success signs out and
 * restarts the auth screen. startNetworkRequest and endNetworkRequest show and hide the shared
 * progress bar around both requests.
 */
package com.selrovel.android.occ.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;

public class AccountDetailFragment extends ToolbarFragment {

    private EditText edtEmail;
    private EditText edtOldPassword;
    private EditText edtNewPassword;
    private EditText edtRepeatNewPassword;
    private ProgressBar progress;

    /**
     * Holds the password field returned by the delete dialog. It is read only when the dialog's
     * positive button is pressed, and it stays null until the delete button has been tapped once.
     */
    private EditText deleteAccount_pw_input;

    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = edtEmail.getText().toString();
            String oldPw = edtOldPassword.getText().toString();
            String newPw = edtNewPassword.getText().toString();
            String confirmNewPw = edtRepeatNewPassword.getText().toString();

            // Checks run in order and stop at the first failure: email first, then whether the two
            // new password fields match. Two empty new-password fields count as matching, so an
            // email-only change passes.
            if (!isValidEmail(email)) {
                MessageUtils.showErrorMessage(getActivity(), getString(R.string.please_enter_valid_email));
            } else if (!newPw.equals(confirmNewPw)) {
                MessageUtils.showErrorMessage(getActivity(), getString(R.string.enter_valid_password_confirm));
            } else {
                final Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
                // The email is sent only when it differs from the cached current user; an
                // unchanged address leaves the email unset in the request.
                if (!email.equals(Api.getInstance().getCurrentUser().email)) {
                    params.setEmail(email);
                }
                // Because the fields already matched, this is true only when a new password was
                // typed, and the current password goes along with it. If neither email nor
                // password changed, the request is still sent with no fields set.
                if (!newPw.equals("") && !confirmNewPw.equals("")) {
                    params.setPasswordCurrent(oldPw);
                    params.setPassword(newPw);
                    params.setPasswordConfirmation(confirmNewPw);
                }

                // The progress bar is hidden again in success and finished below.
                startNetworkRequest();
                Api.getInstance().updateAccount(getActivity(), params, new CUCallback<Account>(getContext()) {
                    @Override
                    public void success(Account account) {
                        Log.d("AccountDetailFragment", "updateAccount success ");
                        // The response can arrive after the fragment is detached, when getActivity
                        // would return null, and this guard skips all UI work in that case.
                        if (isAdded()) {
                            endNetworkRequest();
                            Toast.makeText(getActivity(),  R.string.accountdetail_change_success, Toast.LENGTH_LONG).show();
                            KeyboardUtils.hideKeyboard(getActivity());
                            // Popping the back stack returns to the previous screen after a
                            // successful save.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void finished() {
                        super.finished();
                        endNetworkRequest();
                    }
                });
            }
        }
    };

    private View.OnClickListener onDeleteButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteAccount_pw_input = MessageUtils.passInputDialog(
                    getActivity(),
                    getString(R.string.accountdetail_delete_account),
                    getString(R.string.accountdetail_delete_account_confirmation_text),
                    getString(R.string.accountdetail_delete_account_confirmation_delete),
                    getString(R.string.accountdetail_delete_account_confirmation_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button triggers deletion; the other button just
                            // closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteAccount();
                            }
                        }
                    });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting this mode on the activity's window keeps the layout from resizing when the
        // keyboard opens. It affects the whole host activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_NOTHING);
        View view = inflater.inflate(R.layout.fragment_accountdetail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Account verwalten", Api.getInstance().getCurrentUser());
        setToolbarTitle(getString(R.string.accountdetail_title));

        Button button = (Button) view.findViewById(R.id.toolbarButton);
        button.setText(getResources().getString(R.string.save));
        button.setOnClickListener(onSaveButtonClicked);

        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
        edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword);
        edtRepeatNewPassword = (EditText) view.findViewById(R.id.edtRepeatNewPassword);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(onDeleteButtonClicked);

        // Prefills the email from the server. If the reply arrives after the user has started
        // typing, it overwrites what they typed.
        Api.getInstance().getAccount(getActivity().getApplicationContext(), new CUCallback<Account>(getContext()) {
            @Override
            public void success(Account user) {
                if (isAdded()) {
                    edtEmail.setText(user.email);
                }
            }
        });
    }

    private static boolean isValidEmail(CharSequence target) {
        // Null or empty input fails before the platform email pattern is applied.
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    private void startNetworkRequest() {
        progress.setVisibility(View.VISIBLE);
    }

    private void endNetworkRequest() {
        progress.setVisibility(View.GONE);
    }

    private void deleteAccount() {
        // If the dialog field is absent, an empty password is sent.
        String pw = "";
        if (deleteAccount_pw_input != null) {
            pw = deleteAccount_pw_input.getText().toString();
        }

        final Api.ParamsForDeleteAccountBuilder params = new Api.ParamsForDeleteAccountBuilder();
        params.setPassword(pw);
        startNetworkRequest();
        Api.getInstance().deleteAccount(getActivity(), params, new CUCallback<Void>(getContext(), getString(R.string.accountdetail_delete_account_bug)) {
            @Override
            public void success(Void aVoid) {
                Log.d("AccountDetailFragment", "deleteAccount success ");
                if (isAdded()) {
                    endNetworkRequest();
                    Toast.makeText(getActivity(), R.string.accountdetail_delete_account_confirmation, Toast.LENGTH_LONG).show();
                    // Sign Out
                    Api.getInstance().signOut(getActivity(), new CUCallback<Void>(getContext()) {
                        @Override
                        public void success(Void aVoid) {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = AuthActivity.intentTo(getActivity());
                            // NEW_TASK with CLEAR_TOP starts the auth screen fresh. Finishing this
                            // activity stops the user from navigating back into the deleted
                            // account's screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void finished() {
                endNetworkRequest();
            }
        });
    }

}
