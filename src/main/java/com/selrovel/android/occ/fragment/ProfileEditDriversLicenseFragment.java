/*
 * Lets the user view and edit driver's license data: the license number, license type and date
 * received. When the view is created the account is fetched and the fields are filled; the date is
 * kept as a GregorianCalendar in the date view's tag, and save reads it from there. Save compares
 * the inputs with the stored account. If a value that was already stored has changed, it shows a
 * contact-support dialog and resets the fields to the stored values. In every case it then sends
 * an update with the current field contents and leaves the screen on success.
 */
package com.selrovel.android.occ.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.EnumLicenseType;

import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileEditDriversLicenseFragment extends ToolbarFragment {

    private EditText edtDriverLicenseNumber;
    private Spinner spnDriversLicenseType;
    private TextView txtDriversLicenseDate;
    /**
     * The account from the last successful load; it stays null until requestProfile succeeds, and
     * save reads its fields directly.
     */
    private Account currentAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit_drivers_license, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Profil bearbeiten: Führerschein", Api.getInstance().getCurrentUser());

        // The save button is the toolbar's button.
        setToolbarTitle("Profil bearbeiten");

        Button toolbarButton = (Button) view.findViewById(R.id.toolbarButton);
        toolbarButton.setText(getResources().getString(R.string.save));
        toolbarButton.setOnClickListener(onSaveButtonClicked);

        // field references
        edtDriverLicenseNumber = (EditText) view.findViewById(R.id.edtDriverLicenseNumber);

        spnDriversLicenseType = (Spinner) view.findViewById(R.id.spnDriversLicenseType);
        // The spinner entries follow the order of EnumLicenseType.values(), so a spinner position
        // equals the enum ordinal. fillProfile and save both rely on this mapping.
        ArrayAdapter<ToStringWrapper<EnumLicenseType>> typeAdapter = new ArrayAdapter<ToStringWrapper<EnumLicenseType>>(getActivity(), R.layout.form_spinner_item_dark_gray, ToStringWrapper.createFromArray(EnumLicenseType.values(), ToStringWrapper.LICENSE_TYPE));
        typeAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnDriversLicenseType.setAdapter(typeAdapter);
        // Tapping anywhere in the row opens the spinner.
        view.findViewById(R.id.layDriversLicenseType).setOnClickListener(performClickListener(spnDriversLicenseType));

        txtDriversLicenseDate = (TextView) view.findViewById(R.id.txtDriversLicenseDate);
        view.findViewById(R.id.layDriversLicenseDate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker receives the date view it should update.
                MessageUtils.DatePickerFragment.newInstance(txtDriversLicenseDate).show(ProfileEditDriversLicenseFragment.this.getFragmentManager(), "");
            }
        });

        // Called after all views are bound, because fillProfile writes into them.
        requestProfile();
    }



    /**
     * Returns a listener that forwards a click to the given view.
     */
    public View.OnClickListener performClickListener(final View view) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.performClick();
            }
        };
    }

    private void requestProfile() {
        Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext()) {

            @Override
            public void success(Account account) {
                // Responses that arrive after the fragment is detached are dropped, because the
                // views or the activity may already be gone.
                if(isAdded()) {
                    currentAccount = account;
                    fillProfile(account);
                }
            }

        });
    }

    /**
     * Only fields present on the account are written, so missing values leave the layout defaults
     * in place.
     */
    private void fillProfile(Account account) {
        if(account.licenseNo != null) {
            edtDriverLicenseNumber.setText(account.licenseNo);
        }

        if(account.licenseType != null) {
            spnDriversLicenseType.setSelection(account.licenseType.ordinal());
        }

        if(account.licenseReceived != null) {
            txtDriversLicenseDate.setText(DataUtils.dateFormatBirthday(getActivity(), account.licenseReceived));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.licenseReceived);
            // The tag holds the date that save later reads back.
            txtDriversLicenseDate.setTag(calendar);
        }
    }

    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(getActivity());

            // validation
            Date driversLicenseDate = null;
            // A missing tag or a failed cast is caught and logged. The date then stays null and is
            // left out of the update.
            try {
                GregorianCalendar cal = (GregorianCalendar) txtDriversLicenseDate.getTag();
                driversLicenseDate = (cal.getTime());
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), ex.toString());
            }

            // Flags edits to values that are already stored, while empty fields on the account may
            // be set freely. For example, a stored number "B123" edited to "B124" sets the flag,
            // but with no stored number any input passes.
            Boolean showToastAndResetInput = false;

            if (currentAccount.licenseNo != null){
                if (!(edtDriverLicenseNumber.getText().toString().equals(currentAccount.licenseNo)))
                    showToastAndResetInput = true;
            }
            if (currentAccount.licenseType != null){
                if (spnDriversLicenseType.getSelectedItemPosition() != currentAccount.licenseType.ordinal())
                    showToastAndResetInput = true;
            }
            // The date is compared only when both the input and the stored date exist.
            if(driversLicenseDate != null){
                if (currentAccount.licenseReceived != null){
                    if (!driversLicenseDate.equals(currentAccount.licenseReceived))
                        showToastAndResetInput = true;
                }
            }

            // After the reset, the update below still goes out, now carrying the stored values.
            if (showToastAndResetInput){
                showContactSupportDialog();

                // reset the input to the stored account data
                if (currentAccount.licenseNo != null)
                    edtDriverLicenseNumber.setText(currentAccount.licenseNo);

                if (currentAccount.licenseType != null)
                    spnDriversLicenseType.setSelection(currentAccount.licenseType.ordinal());

                if (currentAccount.licenseReceived != null) {
                    txtDriversLicenseDate.setText(DataUtils.dateFormatBirthday(getActivity(), currentAccount.licenseReceived));
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(currentAccount.licenseReceived);
                    txtDriversLicenseDate.setTag(calendar);
                }
            }

            // The license type is taken from the spinner position through values().
            Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder()
                    .setLicenseNo(edtDriverLicenseNumber.getText().toString())
									.setLicenseType(EnumLicenseType.values()[spnDriversLicenseType.getSelectedItemPosition()]);
                    // The received date is added only when one could be read.
                    if (driversLicenseDate != null){
                    	params.setLicenseReceived(driversLicenseDate);
                    }
             Api.getInstance().updateAccount(getActivity(), params, new CUCallback<Account>(getContext()) {

                @Override
                public void success(Account account) {
                    // On success it shows a toast and navigates back.
                    if(isAdded()) {
                        Log.d(this.getClass().getSimpleName(), "account successfully updated");

                        Toast.makeText(getActivity(), R.string.save_data_success, Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                    }});
        }
    };

	public static ProfileEditDriversLicenseFragment newInstance() {
		ProfileEditDriversLicenseFragment fragment = new ProfileEditDriversLicenseFragment();

		return fragment;
	}

	/**
	 * A single OK button just closes the hint.
	 */
	private void showContactSupportDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.tip))
                .setMessage(getResources().getString(R.string.edit_profile_driverLicense_contactSupport))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
