/*
 * Shows and edits the signed-in user's account. onResume fetches the account through
 * Api.getAccount, fillProfile copies every non-null value into the views, and the fetched Account
 * is kept in currentAccount as the baseline for saving. The toolbar save button first uploads any
 * newly chosen photo. It then compares names and birthday against that baseline, shows the support
 * dialog and restores frozen values when one was changed, and sends all fields in one
 * updateAccount call. Photo choice returns through onActivityResult, which stores the file in
 * imageFile and sets returningFromImagePicker so the next onResume only refreshes the picture
 * instead of reloading over unsaved edits.
 */
package com.selrovel.android.occ.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FormUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.Picture;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Profile editing screen. The account is reloaded on resume, except when coming back from the
 * camera or gallery, and the toolbar button saves
 * the fields in a single update call. A newly picked photo is uploaded separately through the
 * UploadReportListener callback.
 */
public class ProfileEditFragment extends ToolbarFragment implements ImageUtils.UploadReportListener {

    /**
     * View references looked up once in onViewCreated; fillProfile writes into them and the save
     * listener reads them back.
     */
    private EditText edtFirstName;
    private EditText edtLastName;
    /**
     * The visible text is only the formatted date; the save listener reads the date from the
     * view's tag, which must hold a GregorianCalendar.
     */
    private TextView txtBirthday;
    private ImageView imgProfile;
    private EditText edtPhoneNo;
    private EditText edtProfilDescription;
    /**
     * These toggles only display whether document data is complete; fillProfile can check them but
     * never unchecks them, and the save listener does not send them.
     */
    private ToggleButton tbDriversLicense;
    private ToggleButton tbIdCard;
    private EditText edtStreet;
    private EditText edtCity;

    /**
     * Each switch is also toggled from its surrounding row through performClickListener.
     */
    private Switch swPushNotifications;
    private Switch swEmails;
    private Switch swSms;
    private Switch swHometownCarAlert;
    private Switch swNewsletter;

    /**
     * Null until the first getAccount succeeds; while null the save button does nothing, and
     * onResume reloads even when coming back from the picker.
     */
    private Account currentAccount;

    /**
     * Photo picked but not yet uploaded; while non-null, fillProfile shows it instead of the
     * server picture and every save uploads it.
     */
    private File imageFile;
    /**
     * Generated each time the image dialog opens, and needed later in onActivityResult to rebuild
     * the path of the camera photo.
     */
    private String imageFilename;

    /**
     * Set for camera and gallery results whatever their outcome, and cleared by the next onResume.
     */
    private boolean returningFromImagePicker;

    /**
     * Saves the whole form; nothing happens before an account has been loaded, because the
     * frozen-field checks need currentAccount.
     */
    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentAccount != null) {
                // The upload runs separately from updateAccount and reports back through
                // onUploadFinished, so the two requests finish in any order.
                if (imageFile != null) {
                    uploadImageFile(imageFile);
                }
                KeyboardUtils.hideKeyboard(getActivity());

                Date birthdayDate = null;
                // If no birthday was ever loaded or picked the tag is null, so getTime throws; the
                // error is logged, birthdayDate stays null and the birthday is left out of the
                // update.
                try {
                    GregorianCalendar cal = (GregorianCalendar) txtBirthday.getTag();
                    birthdayDate = cal.getTime();
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), ex.toString());
                }

                /* If the fields are frozen, the user can't change it! Tell him to contact the support. */
                Boolean showToastAndResetInput = false;
                // A name counts as changed only when the server had a value and the text differs
                // from it. Example: stored "Anna", frozen, typed "Ana" gives true; a null stored
                // name is never protected.
                if ((currentAccount.firstName != null && !edtFirstName.getText().toString().equals(currentAccount.firstName) && FormUtils.isFieldFrozen(currentAccount.frozen, "first_name"))
                        || (currentAccount.lastName != null && !edtLastName.getText().toString().equals(currentAccount.lastName) && FormUtils.isFieldFrozen(currentAccount.frozen, "last_name"))) {
                    showToastAndResetInput = true;
                }
                // Date.equals compares exact milliseconds, so a picked date that differs only in
                // time of day also counts as a change.
                if (birthdayDate != null && currentAccount.birthday != null && !birthdayDate.equals(currentAccount.birthday) && FormUtils.isFieldFrozen(currentAccount.frozen, "birthday")) {
                    showToastAndResetInput = true;
                }

                // The dialog only informs the user; the update below still runs, with each frozen
                // field reset to its stored value, even fields the user did not touch.
                if (showToastAndResetInput) {
                    showContactSupportDialog();
                    if (currentAccount.firstName != null && FormUtils.isFieldFrozen(currentAccount.frozen, "first_name")) {
                        edtFirstName.setText(currentAccount.firstName);
                    }
                    if (currentAccount.lastName != null && FormUtils.isFieldFrozen(currentAccount.frozen, "last_name")) {
                        edtLastName.setText(currentAccount.lastName);
                    }
                    if (currentAccount.birthday != null && FormUtils.isFieldFrozen(currentAccount.frozen, "birthday")) {
                        txtBirthday.setText(DataUtils.dateFormatBirthday(getActivity(), currentAccount.birthday));
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(currentAccount.birthday);
                        txtBirthday.setTag(calendar);
                        // The request must carry the stored birthday too, not just the reset text,
                        // because the update reads birthdayDate.
                        birthdayDate = currentAccount.birthday;
                    }
                }

                // Every text field is sent as currently shown, so a cleared field goes out as an
                // empty string; the city field is sent as the postcode input.
                Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder()
                        .setFirstName(edtFirstName.getText().toString())
                        .setLastName(edtLastName.getText().toString())
                        .setMobileNo(edtPhoneNo.getText().toString())
                        .setStreet(edtStreet.getText().toString())
                        .setPostcodeInput(edtCity.getText().toString())
                        .setDescription(edtProfilDescription.getText().toString())
                        .setSendPush(swPushNotifications.isChecked())
                        .setSendMails(swEmails.isChecked())
                        .setSendSms(swSms.isChecked())
                        .setSendHometownCarAlert(swHometownCarAlert.isChecked())
                        .setSendNewsletter(swNewsletter.isChecked());
                // Without a known date the birthday is not set on the builder.
                if (birthdayDate != null) {
                    params.setBirthday(birthdayDate);
                }
                Api.getInstance().updateAccount(getActivity(), params, new CUCallback<Account>(getContext()) {
                    @Override
                    public void success(Account account) {
                        // The response can arrive after the fragment was detached, when
                        // getActivity would return null, so the toast is shown only while it is
                        // still added.
                        if (isAdded()) {
                            Log.d(getClass().getSimpleName(), "account successfully updated");
                            Toast.makeText(getActivity(), R.string.save_data_success, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Profil bearbeiten", Api.getInstance().getCurrentUser());
        setToolbarTitle("Profil bearbeiten");
        Button toolbarButton = (Button) view.findViewById(R.id.toolbarButton);
        toolbarButton.setText(getResources().getString(R.string.save));
        // The toolbar button is part of this fragment's layout, so the save action is bound here
        // rather than in the activity.
        toolbarButton.setOnClickListener(onSaveButtonClicked);

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh name on every tap keeps the camera from writing into an earlier photo's
                // file; the name is kept in a field because the result comes back later in
                // onActivityResult.
                imageFilename = ImageUtils.generateUniqueFilename();
                ImageUtils.showAddImageDialogForResult(ProfileEditFragment.this, imageFilename);
            }
        });
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        txtBirthday = (TextView) view.findViewById(R.id.txtBirthday);
        edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
        edtProfilDescription = (EditText) view.findViewById(R.id.edtProfilDescription);

        View layBirthday = view.findViewById(R.id.layBirthday);
        layBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.DatePickerFragment newFragment = MessageUtils.DatePickerFragment.newInstance(txtBirthday);
                newFragment.show(getFragmentManager(), "");
            }
        });
        View layDriversLicense = view.findViewById(R.id.layDriversLicense);
        layDriversLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs the hosting activity to implement FragmentActivity_Interface;
                // in any other activity the tap is ignored.
                if (getActivity() instanceof FragmentActivity_Interface) {
                    ProfileEditDriversLicenseFragment fragment = ProfileEditDriversLicenseFragment.newInstance();
                    ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
                }
            }
        });
        View layIdCard = view.findViewById(R.id.layIdCard);
        layIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentActivity_Interface) {
                    ProfileEditIdCardFragment fragment = ProfileEditIdCardFragment.newInstance();
                    ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
                }
            }
        });
        View layPayment = view.findViewById(R.id.layPayment);
        layPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForConfigurePayouts(), false);
                startActivity(intent);
            }
        });
        tbDriversLicense = (ToggleButton) view.findViewById(R.id.tbDriversLicense);
        tbIdCard = (ToggleButton) view.findViewById(R.id.tbIdCard);

        edtStreet = (EditText) view.findViewById(R.id.edtStreet);
        edtCity = (EditText) view.findViewById(R.id.edtCity);

        swPushNotifications = (Switch) view.findViewById(R.id.swPushNotifications);
        swEmails = (Switch) view.findViewById(R.id.swEmails);
        swSms = (Switch) view.findViewById(R.id.swSms);
        swHometownCarAlert = (Switch) view.findViewById(R.id.swHometownCarAlert);
        swNewsletter = (Switch) view.findViewById(R.id.swNewsletter);

        // Tapping anywhere on a row toggles its switch, as tapping the switch itself would.
        view.findViewById(R.id.layPushNotifications).setOnClickListener(performClickListener(swPushNotifications));
        view.findViewById(R.id.layEmails).setOnClickListener(performClickListener(swEmails));
        view.findViewById(R.id.laySms).setOnClickListener(performClickListener(swSms));
        view.findViewById(R.id.layCarsNearby).setOnClickListener(performClickListener(swHometownCarAlert));
        view.findViewById(R.id.layNewsletter).setOnClickListener(performClickListener(swNewsletter));
    }

    /**
     * Returns a listener that forwards the click through performClick, so the target runs its own
     * toggle and any click listener it has.
     */
    public View.OnClickListener performClickListener(final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.performClick();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the camera or gallery keeps the unsaved edits on screen.
        if (requestCode == ImageUtils.REQUEST_CAMERA || requestCode == ImageUtils.SELECT_FILE) {
            returningFromImagePicker = true;
        }
        if (resultCode == Activity.RESULT_OK) {
            // 1: photo taken with the camera, 2: photo picked from the gallery
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                imageFile = new File(ImageUtils.FILE_PATH, imageFilename);
            } else if (requestCode == ImageUtils.SELECT_FILE) {
                // Without a content Uri the error is shown and imageFile keeps any earlier pick.
                if (data.getData() == null) {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                } else {
                    Uri selectedImageUri = data.getData();
                    // The gallery Uri is resolved to a local path because the upload and resize
                    // work on File objects.
                    String localFilePath = ImageUtils.getPath(selectedImageUri, getActivity());
                    imageFile = new File(localFilePath);
                }
            }
        }
    }

    /**
     * A missing file is only printed to the log; the save listener still sends the account update.
     */
    private void uploadImageFile(File imageFile) {
        try {
            ImageUtils.uploadAccountImage(this, imageFile, this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on onResume, except when coming back from the camera or gallery with an account already
     * loaded. It overwrites unsaved edits in every field for which the server
     * returns a non-null value.
     */
    private void requestProfile() {
        // The fields are filled before currentAccount is set, so the baseline for the frozen
        // checks always matches what the user sees after this load.
        Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext()) {
            @Override
            public void success(final Account account) {
                if (isAdded()) {
                    fillProfile(account);
                    currentAccount = account;
                }
            }
        });
    }

    /**
     * A pending imageFile wins over the server picture so a reload does not hide a photo that was
     * picked but not yet saved.
     */
    private void fillProfile(Account account) {
        if (account.picture != null || imageFile != null) {
            if (imageFile == null) {
                ImageUtils.loadUserImageInto(getContext(), imgProfile, account, ImageUtils.ImageSize.IMAGE_MEDIUM);
            } else{
                imgProfile.setImageURI(Uri.fromFile(ImageUtils.resizeBitmap(imageFile, 1280)));
            }
        } else {
            // Gender 1 selects the male placeholder; any other value, including null, selects the
            // female one.
            if (account.gender != null && account.gender == 1) {
                imgProfile.setImageResource(R.drawable.ic_notification_image_male);
            } else {
                imgProfile.setImageResource(R.drawable.ic_notification_image_female);
            }
        }
        // Null server values leave the field as it is, so earlier text or edits survive for those
        // fields.
        if (account.firstName != null) {
            edtFirstName.setText(account.firstName);
        }
        if (account.lastName != null) {
            edtLastName.setText(account.lastName);
        }
        if (account.birthday != null) {
            txtBirthday.setText(DataUtils.dateFormatBirthday(getActivity(), account.birthday));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.birthday);
            txtBirthday.setTag(calendar);
        }
        if (account.mobileNo != null) {
            edtPhoneNo.setText(account.mobileNo);
        }
        if (account.description != null) {
            edtProfilDescription.setText(account.description);
        }
        // The license toggle is checked only when all three license fields are present.
        if (account.licenseNo != null && account.licenseType != null && account.licenseReceived != null) {
            tbDriversLicense.setChecked(true);
        }
        // Likewise, the ID card toggle needs number, issuing office and issue date.
        if (account.identityNumber != null && account.identityIssueOffice != null && account.identityIssueDate != null) {
            tbIdCard.setChecked(true);
        }
        if (account.street != null) {
            edtStreet.setText(account.street);
        }
        if (account.town != null) {
            edtCity.setText(account.town);
        }
        // The flags are Boolean objects; a null leaves the switch in its current state instead of
        // unboxing.
        if (account.sendPush != null) {
            swPushNotifications.setChecked(account.sendPush);
        }
        if (account.sendMails != null) {
            swEmails.setChecked(account.sendMails);
        }
        if (account.sendSms != null) {
            swSms.setChecked(account.sendSms);
        }
        if (account.sendHometownCarAlert != null) {
            swHometownCarAlert.setChecked(account.sendHometownCarAlert);
        }
        if (account.sendNewsletter != null) {
            swNewsletter.setChecked(account.sendNewsletter);
        }
    }

    /**
     * Called after the upload of the picture is finished
     *
     * @param success   Upload finished successful or failed
     * @param imageFile The file of the image
     * @param picture   The uploaded Picture object
     */
    @Override
    public void onUploadFinished(boolean success, File imageFile, Picture picture) {
        /* Replace placeholder with image */
        if (success && isAdded()) {
            // On success the local file is shown directly instead of the server picture; on
            // failure the preview set in onResume stays.
            Picasso.with(getActivity())
                    .load(imageFile)
                    .into(imgProfile);
        }
    }

    public static ProfileEditFragment newInstance() {
        ProfileEditFragment fragment = new ProfileEditFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from camera or gallery with an account already loaded: only the pending photo is
        // shown and the reload is skipped, so unsaved edits are kept.
        if (returningFromImagePicker && currentAccount != null) {
            returningFromImagePicker = false;
            if (imageFile != null) {
                imgProfile.setImageURI(Uri.fromFile(ImageUtils.resizeBitmap(imageFile, 1280)));
            }
            return;
        }
        // Any other resume reloads the account, overwriting fields with every non-null value from
        // the server.
        returningFromImagePicker = false;
        requestProfile();
    }

    /**
     * Informational only; dismissing it has no effect on the save that called it.
     */
    private void showContactSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.tip))
                .setMessage(getResources().getString(R.string.edit_profile_contactSupport))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
