/*
 * Edits the ID card part of the account: identity number, issuing office and issue date.
 * onViewCreated wires the views and the date row, then fetches the account once, and fillProfile
 * copies its non-null values in. Save sends only these three values through updateAccount and, on
 * success, shows a toast and leaves via the activity's back handling. The issue date is carried as
 * a GregorianCalendar in the tag of txtIdentityIssueDate, as the birthday is on the main profile
 * screen.
 */
package com.selrovel.android.occ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;

import java.util.GregorianCalendar;

public class ProfileEditIdCardFragment extends ToolbarFragment {

    private EditText edtIdentityNumber;
    private EditText edtIdentityIssueOffice;
    /**
     * Its text is only the formatted date; the save listener reads the date from the tag.
     */
    private TextView txtIdentityIssueDate;

    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            // Only the identity fields are put on the builder; an empty field is sent as an empty
            // string.
            Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder()
                    .setIdentityNumber(edtIdentityNumber.getText().toString())
                    .setIdentityIssueOffice(edtIdentityIssueOffice.getText().toString());
            // With no loaded or picked date the tag is null and getTime throws; the error is
            // logged and the number and office are still saved without a date.
            try {
                GregorianCalendar cal = (GregorianCalendar) txtIdentityIssueDate.getTag();
                params.setIdentityIssueDate(cal.getTime());
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), ex.toString());
            }
            Api.getInstance().updateAccount(getActivity(), params, new CUCallback<Account>(getContext()) {
                @Override
                public void success(Account account) {
                    // Guarded because the response may come after detach, when getActivity would
                    // be null.
                    if (isAdded()) {
                        Log.d(getClass().getSimpleName(), "account successfully updated");
                        Toast.makeText(getActivity(), R.string.save_data_success, Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit_id_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Profil bearbeiten: Ausweis", Api.getInstance().getCurrentUser());
        setToolbarTitle("Profil bearbeiten");
        Button toolbarButton = (Button) view.findViewById(R.id.toolbarButton);
        toolbarButton.setText(getResources().getString(R.string.save));
        toolbarButton.setOnClickListener(onSaveButtonClicked);

        this.edtIdentityNumber = (EditText) view.findViewById(R.id.edtIdentityNumber);
        this.edtIdentityIssueOffice = (EditText) view.findViewById(R.id.edtIdentityIssueOffice);
        this.txtIdentityIssueDate = (TextView) view.findViewById(R.id.txtIdentityIssueDate);

        View layIdentityIssueDate = view.findViewById(R.id.layIdentityIssueDate);
        layIdentityIssueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.DatePickerFragment newFragment = MessageUtils.DatePickerFragment.newInstance(txtIdentityIssueDate);
                newFragment.show(getFragmentManager(), "");
            }
        });

        // Loaded once per view creation, not on every resume as on the main profile screen.
        requestProfile();
    }

    private void requestProfile() {
        Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext()) {
            @Override
            public void success(final Account account) {
                if (isAdded()) {
                    fillProfile(account);
                }
            }
        });
    }

    /**
     * Null values leave the matching field untouched.
     */
    private void fillProfile(Account account) {
        if (account.identityNumber != null) {
            edtIdentityNumber.setText(account.identityNumber);
        }
        if (account.identityIssueOffice != null) {
            edtIdentityIssueOffice.setText(account.identityIssueOffice);
        }
        if (account.identityIssueDate != null) {
            // Uses the birthday formatter, so the issue date is shown in the same format as the
            // birthday.
            txtIdentityIssueDate.setText(DataUtils.dateFormatBirthday(getActivity(), account.identityIssueDate));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.identityIssueDate);
            txtIdentityIssueDate.setTag(calendar);
        }
    }

    public static ProfileEditIdCardFragment newInstance() {
        ProfileEditIdCardFragment fragment = new ProfileEditIdCardFragment();
        return fragment;
    }

}
