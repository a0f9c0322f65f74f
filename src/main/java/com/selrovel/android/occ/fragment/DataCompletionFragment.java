/*
 * Collects missing account data in up to three sections (contact, driver's license, identity), one
 * page at a time, and sends each section to the server before moving on. onViewCreated reads the
 * requested sections from the arguments and picks the first one. updateUI then shows that page and
 * binds the toolbar button to the matching submit method. A successful update calls nextState and
 * updateUI again, and a null state means every requested section is done. The fragment is then
 * popped and the afterwards fragment or intent is opened. The account is fetched once to prefill
 * fields, and each date field keeps its date as a Calendar in the view's tag, which the submit
 * methods read.
 */
package com.selrovel.android.occ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.EnumLicenseType;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Set;

import org.json.JSONObject;

/**
 * Pages are walked in CompletionType order, skipping sections that were not requested.
 */
public class DataCompletionFragment extends ToolbarFragment {

    /**
     * Arguments key under which initFragment stores the section EnumSet and onViewCreated reads it
     * back.
     */
    private static final String ARG_SECTIONS = "DataCompletion.sections";
    /**
     * Only one of the two afterwards targets is set by each newInstance overload;
     * switchToAfterwardsScreen checks the fragment first.
     */
    private Intent afterwardsIntent;
    private Fragment afterwardsFragment;
    /**
     * Sections the caller asked for; onViewCreated replaces a missing set with an empty one.
     */
    private Set<CompletionType> requestedStates;
    /**
     * Section currently shown; null means no requested section remains, which updateUI treats as
     * finished.
     */
    private CompletionType state;
    /**
     * Either the fragment's own toolbar button or MainActivity's toolbar button; updateUI swaps
     * its click listener per section, and it stays disabled while an update request is pending.
     */
    private Button toolbarButton;

    /**
     * Holds one child page per section; the child index comes from CompletionType.getPage.
     */
    private ViewFlipper viewFlipper;

    // contact fields
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtStreet;
    private EditText edtPostalCode;
    private EditText edtCity;
    private EditText edtMobileNo;
    /**
     * Its tag holds the chosen birthday as a Calendar, which submitContactForm requires.
     */
    private TextView txtBirthday;
    // license fields
    private Spinner spnDriversLicenseType;
    private EditText edtDriverLicenseNumber;
    private TextView txtDriversLicenseDate;
    // identity fields
    private EditText edtIdentityNumber;
    private EditText edtIdentityIssueOffice;
    private TextView txtIdentityIssueDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_data_completion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports the screen opening to analytics together with the current user.
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Angabe ergänzen", Api.getInstance().getCurrentUser());

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        setToolbarTitle("Angaben ergänzen");
        // set things on toolbar
        if (isUsingOwnToolbar()) {
            // set things on own toolbar
            toolbarButton = (Button) view.findViewById(R.id.toolbarButton);
            toolbarButton.setText("Weiter");
        } else {
            // set things on MainActivity's toolbar
            ((MainActivity) getActivity()).getToolbar().setTitle("Angaben ergänzen");
            ((MainActivity) getActivity()).getToolbar().setSubtitle("");
            ((MainActivity) getActivity()).getToolbar().displayBackIcon(getActivity());
            ((MainActivity) getActivity()).getToolbar().getMenu().clear();
            ((MainActivity) getActivity()).getToolbar().showButton("Weiter");
            // Keep a reference to the shared toolbar's button so updateUI can set its listener the
            // same way in both branches.
            toolbarButton = ((MainActivity) getActivity()).getToolbar().getToolbarButton();
        }

        // Views are bound before the state logic and the account request, because updateUI and the
        // fillForm callback use these fields.
        initContactPage(view);
        initLicensePage(view);
        initIdentityPage(view);

        // A missing argument becomes an empty set; nextState then sets state to null and updateUI
        // finishes right away.
        requestedStates = (EnumSet<CompletionType>) getArguments().getSerializable(ARG_SECTIONS);
        if (requestedStates == null) {
            requestedStates = EnumSet.noneOf(CompletionType.class);
        }
        // Start at CONTACT and skip forward if it is not requested; for {IDENTITY}, nextState
        // checks LICENSE (absent) then IDENTITY (present), so IDENTITY is shown first.
        state = CompletionType.CONTACT;
        if (!isRequested(CompletionType.CONTACT)) {
            nextState();
        }

        updateUI();

        // Runs even when updateUI has already finished; the callback's isAdded check keeps it from
        // touching a removed fragment.
        requestAccount();
    }

    private void initContactPage(View view) {
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtStreet = (EditText) view.findViewById(R.id.edtStreet);
        edtPostalCode = (EditText) view.findViewById(R.id.edtPostalCode);
        edtCity = (EditText) view.findViewById(R.id.edtCity);
        edtMobileNo = (EditText) view.findViewById(R.id.edtMobileNo);
        txtBirthday = (TextView) view.findViewById(R.id.txtBirthday);

        // Tapping anywhere in the birthday row behaves like tapping the text itself.
        ViewGroup layBirthday = (ViewGroup) view.findViewById(R.id.layBirthday);
        layBirthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtBirthday.performClick();
            }
        });
        txtBirthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a date picker given this text view, then resets the text color to dark
                // gray.
                MessageUtils.DatePickerFragment.newInstance(v).show(getActivity().getSupportFragmentManager(), "datePicker");
                txtBirthday.setTextColor(getResources().getColor(R.color.darkGray));
            }
        });
    }

    private void initLicensePage(View view) {
        spnDriversLicenseType = (Spinner) view.findViewById(R.id.spnDriversLicenseType);
        edtDriverLicenseNumber = (EditText) view.findViewById(R.id.edtDriverLicenseNumber);
        txtDriversLicenseDate = (TextView) view.findViewById(R.id.txtDriversLicenseDate);

        // The unchecked warning comes from the generic array returned by
        // ToStringWrapper.createFromArray.
        @SuppressWarnings("unchecked")
        ArrayAdapter<ToStringWrapper<EnumLicenseType>> licenseTypeAdapter =
                new ArrayAdapter<>(
                        getActivity(),
                        R.layout.form_spinner_item_dark_gray,
                        ToStringWrapper.createFromArray(EnumLicenseType.values(), ToStringWrapper.LICENSE_TYPE)
                );
        licenseTypeAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnDriversLicenseType.setAdapter(licenseTypeAdapter);

        // Tapping the surrounding row opens the spinner through performClick.
        view.findViewById(R.id.layDriversLicenseType).setOnClickListener(performClickListener(spnDriversLicenseType));

        ViewGroup layDriversLicenseDate = (ViewGroup) view.findViewById(R.id.layDriversLicenseDate);
        layDriversLicenseDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtDriversLicenseDate.performClick();
            }
        });
        txtDriversLicenseDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageUtils.DatePickerFragment.newInstance(v).show(getActivity().getSupportFragmentManager(), "datePicker");
                txtDriversLicenseDate.setTextColor(getResources().getColor(R.color.darkGray));
            }
        });
    }

    private void initIdentityPage(View view) {
        edtIdentityNumber = (EditText) view.findViewById(R.id.edtIdentityNumber);
        edtIdentityIssueOffice = (EditText) view.findViewById(R.id.edtIdentityIssueOffice);
        txtIdentityIssueDate = (TextView) view.findViewById(R.id.txtIdentityIssueDate);

        ViewGroup layIdentityIssueDate = (ViewGroup) view.findViewById(R.id.layIdentityIssueDate);
        layIdentityIssueDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtIdentityIssueDate.performClick();
            }
        });
        txtIdentityIssueDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageUtils.DatePickerFragment.newInstance(v).show(getActivity().getSupportFragmentManager(), "datePicker");
                txtIdentityIssueDate.setTextColor(getResources().getColor(R.color.darkGray));
            }
        });
    }

    /**
     * Fetches the current account asynchronously to prefill the form; isAdded is checked because
     * the reply can arrive after the fragment is detached.
     */
    protected void requestAccount() {
        Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext()) {
            @Override
            public void success(Account account) {
                if (DataCompletionFragment.this.isAdded()) {
                    DataCompletionFragment.this.fillForm(account);
                }
            }
        });
    }

    /**
     * Only non-null account fields are written, so empty server values leave the corresponding
     * inputs unchanged.
     */
    protected void fillForm(Account account) {
        if (account.firstName != null) {
            edtFirstName.setText(account.firstName);
        }
        if (account.lastName != null) {
            edtLastName.setText(account.lastName);
        }
        if (account.street != null) {
            edtStreet.setText(account.street);
        }
        if (account.town != null) {
            // The server's town holds postal code and city separated by the first space, e.g.
            // "10115 Berlin Mitte" gives "10115" and "Berlin Mitte"; a value without a space fills
            // neither field. submitContactForm joins them the same way.
            String[] town = account.town.split(" ", 2);
            if (town.length == 2) {
                edtPostalCode.setText(town[0]);
                edtCity.setText(town[1]);
            }
        }
        if (account.mobileNo != null) {
            edtMobileNo.setText(account.mobileNo);
        }
        if (account.birthday != null) {
            // The text is for display only; the tag keeps a Calendar so submission can read the
            // date without parsing text.
            txtBirthday.setText(DataUtils.dateFormatBirthday(getActivity(), account.birthday));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.birthday);
            txtBirthday.setTag(calendar);
        }
        if (account.licenseNo != null) {
            edtDriverLicenseNumber.setText(account.licenseNo);
        }
        if (account.licenseType != null) {
            // Selecting by ordinal works only while the spinner lists EnumLicenseType.values() in
            // order.
            spnDriversLicenseType.setSelection(account.licenseType.ordinal());
        }
        if (account.licenseReceived != null) {
            txtDriversLicenseDate.setText(DataUtils.dateFormatBirthday(getActivity(), account.licenseReceived));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.licenseReceived);
            txtDriversLicenseDate.setTag(calendar);
        }
        if (account.identityNumber != null) {
            edtIdentityNumber.setText(account.identityNumber);
        }
        if (account.identityIssueOffice != null) {
            edtIdentityIssueOffice.setText(account.identityIssueOffice);
        }
        if (account.identityIssueDate != null) {
            txtIdentityIssueDate.setText(DataUtils.dateFormatBirthday(getActivity(), account.identityIssueDate));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(account.identityIssueDate);
            txtIdentityIssueDate.setTag(calendar);
        }
    }
    
    /**
     * Shows the page for the current state and binds the toolbar button to that section's submit
     * method, or finishes when state is null.
     */
    protected void updateUI() {
        if (state == null) {
            // no further section requested -> finished
            getActivity().getSupportFragmentManager().popBackStack();
            switchToAfterwardsScreen();
        } else {
            // set action for toolbar button
            View.OnClickListener clickListener = null;
            // Each listener disables the button only when a request was actually sent, so a failed
            // validation leaves it usable; updateAccountCallback re-enables it.
            switch (state) {
                case CONTACT:
                    clickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (submitContactForm()) {
                                toolbarButton.setEnabled(false);
                            }
                        }
                    };
                    break;
                case LICENSE:
                    clickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (submitLicenseForm()) {
                                toolbarButton.setEnabled(false);
                            }
                        }
                    };
                    break;
                case IDENTITY:
                    clickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (submitIdentityForm()) {
                                toolbarButton.setEnabled(false);
                            }
                        }
                    };
                    break;
            }

            // update UI
            viewFlipper.setDisplayedChild(state.getPage());
            toolbarButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Checks fields in a fixed order and shows an error for the first empty one; returns true only
     * when an update request was sent.
     */
    protected boolean submitContactForm() {
        boolean submitted = false;
        Log.d("DataCompletion", "submitContactForm");
        KeyboardUtils.hideKeyboard(getActivity());

        if (edtFirstName.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deinen Vornamen ein");
        } else if (edtLastName.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deinen Nachnamen ein");
        } else if (edtStreet.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine Straße und Hausnummer ein");
        } else if (edtPostalCode.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine PLZ ein");
        } else if (edtCity.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine Stadt ein");
        } else if (edtMobileNo.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine Mobilfunknummer ein");
        } else if (txtBirthday.getTag() != null && txtBirthday.getTag() instanceof Calendar) {
            Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
            params.setFirstName(edtFirstName.getText().toString());
            params.setLastName(edtLastName.getText().toString());
            params.setStreet(edtStreet.getText().toString());
            // Postal code and city are sent as one space-separated value, which fillForm splits
            // again on load.
            params.setPostcodeInput(edtPostalCode.getText().toString() + " " + edtCity.getText().toString());
            params.setMobileNo(edtMobileNo.getText().toString());
            params.setBirthday(((Calendar) txtBirthday.getTag()).getTime());
            Api.getInstance().updateAccount(getActivity(), params, updateAccountCallback());
            submitted = true;
        } else {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deinen Geburtstag ein");
        }

        return submitted;
    }

    /**
     * Needs a license number and a Calendar tag on the license date; the license type comes from
     * the spinner and is not validated.
     */
    protected boolean submitLicenseForm() {
        boolean submitted = false;
        Log.d("DataCompletion", "submitLicenseForm");
        KeyboardUtils.hideKeyboard(getActivity());

        if (edtDriverLicenseNumber.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine Führerscheinnummer ein");
        } else if (txtDriversLicenseDate.getTag() != null && txtDriversLicenseDate.getTag() instanceof Calendar) {
            Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
            // Maps the spinner position back to the enum by index into values(), relying on the
            // adapter order.
            params.setLicenseType(EnumLicenseType.values()[spnDriversLicenseType.getSelectedItemPosition()]);
            params.setLicenseNo(edtDriverLicenseNumber.getText().toString());
            params.setLicenseReceived(((Calendar) txtDriversLicenseDate.getTag()).getTime());
            Api.getInstance().updateAccount(getActivity(), params, updateAccountCallback());
            submitted = true;
        } else {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib ein, wann Deine Fahrerlaubnis erteilt wurde");
        }

        return submitted;
    }

    /**
     * Checks identity number, then issuing office, then the issue date tag; returns true only when
     * a request was sent.
     */
    protected boolean submitIdentityForm() {
        boolean submitted = false;
        Log.d("DataCompletion", "submitIdentityForm");
        KeyboardUtils.hideKeyboard(getActivity());

        if (edtIdentityNumber.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deine Ausweisnummer ein");
        } else if (edtIdentityIssueOffice.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib die ausstellende Behörde ein");
        } else if (txtIdentityIssueDate.getTag() != null && txtIdentityIssueDate.getTag() instanceof Calendar) {
            Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
            params.setIdentityNumber(edtIdentityNumber.getText().toString());
            params.setIdentityIssueOffice(edtIdentityIssueOffice.getText().toString());
            params.setIdentityIssueDate(((Calendar) txtIdentityIssueDate.getTag()).getTime());
            Api.getInstance().updateAccount(getActivity(), params, updateAccountCallback());
            submitted = true;
        } else {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib das Ausstellungsdatum ein");
        }

        return submitted;
    }

    /**
     * One callback serves all three submit methods: success advances to the next requested section
     * and redraws, failure re-enables the button after the base class handles the error.
     */
    private CUCallback<Account> updateAccountCallback() {
        return new CUCallback<Account>(getContext()) {
            @Override
            public void success(Account account) {
                // Skipped when the fragment is no longer added, so no views or activity are used
                // after detachment.
                if (DataCompletionFragment.this.isAdded()) {
                    toolbarButton.setEnabled(true);
                    DataCompletionFragment.this.nextState();
                    DataCompletionFragment.this.updateUI();
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject json) {
                super.failure(error, json);
                toolbarButton.setEnabled(true);
            }
        };
    }
    
    /**
     * Returns a listener that forwards any click to the given view, used to let a row open its
     * spinner.
     */
    private View.OnClickListener performClickListener(final View view)
    {
        return new View.OnClickListener() {
            public void onClick(View v) {
                view.performClick();
            }
        };
    }

    /**
     * If a fragment is set, it is shown only when the activity implements
     * FragmentActivity_Interface; the intent is used only when no fragment is set, and with
     * neither set nothing further happens.
     */
    protected void switchToAfterwardsScreen() {
        if (afterwardsFragment != null) {
            if (getActivity() instanceof FragmentActivity_Interface) {
                ((FragmentActivity_Interface) getActivity()).switchTo(afterwardsFragment, true);
            }
        } else if (afterwardsIntent != null) {
            getActivity().startActivity(afterwardsIntent);
        }
    }

    /**
     * Returns false instead of failing when the set has not been read yet.
     */
    protected boolean isRequested(CompletionType type) {
        return (requestedStates != null && requestedStates.contains(type));
    }
    
    /**
     * Scans the enum ordinals after the current state for the next requested one; with {CONTACT,
     * IDENTITY} and state CONTACT, i=1 (LICENSE) is skipped and i=2 gives IDENTITY, and from
     * IDENTITY the loop has nothing left, so state becomes null. state must be non-null when the
     * set is non-empty.
     */
    protected void nextState() {
        if (requestedStates == null || requestedStates.isEmpty()) {
            state = null;
        } else {
            int currentStateIndex = state.ordinal();
            for (int i=currentStateIndex+1; i<CompletionType.values().length; ++i) {
                CompletionType tryNext = CompletionType.fromInteger(i);
                if (requestedStates.contains(tryNext)) {
                    state = tryNext;
                    return;
                }
            }
            state = null;
        }
    }


    public void setAfterwardsAction(Fragment gotoAfterwards) {
        afterwardsFragment = gotoAfterwards;
    }

    /**
     * Private, so the intent target is set only through the newInstance overload.
     */
    private void setAfterwardsAction(Intent intentAfterwards) {
        afterwardsIntent = intentAfterwards;
    }

    /**
     * Creates the fragment for the given sections and opens fragmentAfterwards once all of them
     * are submitted.
     */
    public static DataCompletionFragment newInstance(EnumSet<CompletionType> sections, Fragment fragmentAfterwards) {
        DataCompletionFragment newFragment = initFragment(sections);
        newFragment.setAfterwardsAction(fragmentAfterwards);
        return newFragment;
    }

    /**
     * Same as the fragment overload, but starts intentAfterwards as an activity when done.
     */
    public static DataCompletionFragment newInstance(EnumSet<CompletionType> sections, Intent intentAfterwards) {
        DataCompletionFragment newFragment = initFragment(sections);
        newFragment.setAfterwardsAction(intentAfterwards);
        return newFragment;
    }

    /**
     * The sections go into the arguments Bundle, while the afterwards target is held in plain
     * instance fields set by the callers.
     */
    protected static DataCompletionFragment initFragment(EnumSet<CompletionType> sections) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTIONS, sections);
        DataCompletionFragment newFragment = new DataCompletionFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Declaration order sets the page sequence; value equals the ordinal and the ViewFlipper child
     * index, so reordering constants or layout children must be done together.
     */
    public static enum CompletionType {
        CONTACT(0),
        LICENSE(1),
        IDENTITY(2);

        private final int value;
        private CompletionType(int value) {
            this.value = value;
        }

        public int getPage() {
            return this.value;
        }

        /**
         * Indexes values() directly, so a value outside 0..2 throws
         * ArrayIndexOutOfBoundsException; nextState's loop bound keeps its calls in range.
         */
        public static CompletionType fromInteger(int value) {
            return CompletionType.values()[value];
        }
    }

}
