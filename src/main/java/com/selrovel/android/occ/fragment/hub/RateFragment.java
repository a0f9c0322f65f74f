/*
 * Lets the user rate a rental's user and, unless it is limited to the user, its car, then submits
 * the ratings through the Api singleton. newInstance stores the rental id and the user-only flag
 * in the arguments bundle, and onViewCreated reads them back, binds the views and wires the send
 * button. On click, the listener checks the radio groups, maps the checked ids to scores with
 * ratingScore and sends the request. On success it shows a support notice if the returned rating
 * is very negative, and otherwise offers to share.
 */
package com.selrovel.android.occ.fragment.hub;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.UserAndCarRating;

public class RateFragment extends ToolbarFragment {
    public static final String ARG_RENTAL_ID = "RateFragment.rental_id";
    public static final String ARG_ONLY_USER = "RateFragment.only_user";

    /**
     * Read from the arguments and -1 if absent; its toString() is the rental id sent with the
     * request.
     */
    protected Integer mRentalId;
    /**
     * When true the car rating is hidden, not required and not sent.
     */
    protected boolean mOnlyUser;

    protected LinearLayout boxCarRating;
    protected RadioGroup radUser;
    protected RadioGroup radCar;
    protected EditText edtComment;
    protected Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Bewertung",
                Api.getInstance().getCurrentUser());
        // getArguments() must be non-null here, so the fragment is expected to be created through
        // newInstance.
        mRentalId = getArguments().getInt(ARG_RENTAL_ID, -1);
        mOnlyUser = getArguments().getBoolean(ARG_ONLY_USER, false);

        boxCarRating = (LinearLayout) view.findViewById(R.id.boxCarRating);
        radUser = (RadioGroup) view.findViewById(R.id.radUser);
        radCar = (RadioGroup) view.findViewById(R.id.radCar);
        edtComment = (EditText) view.findViewById(R.id.edtComment);
        btnSend = (Button) view.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(onSendButtonClicked);

        setToolbarTitle("Bewertung");

        // Hiding happens after the views are bound, because hideRatingForCar uses boxCarRating and
        // radCar.
        if (mOnlyUser) {
            hideRatingForCar();
        }
    }

    /**
     * Created with the fragment but only touches the views on click, so it relies on onViewCreated
     * having bound them first.
     */
    private View.OnClickListener onSendButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Api.ParamsForCreateRatingForRentalBuilder params =
                    new Api.ParamsForCreateRatingForRentalBuilder();

            // getCheckedRadioButtonId returns -1 when nothing is checked, so the user rating is
            // always required and the car rating only when mOnlyUser is false.
            if (radUser.getCheckedRadioButtonId() == -1) {
                MessageUtils.showErrorMessage(getActivity(), "Bitte User bewerten");
            } else if (!mOnlyUser && radCar.getCheckedRadioButtonId() == -1) {
                MessageUtils.showErrorMessage(getActivity(), "Bitte Auto bewerten");
            } else {
                params.setUserRatingRating(ratingScore(radUser.getCheckedRadioButtonId()));
                // The comment is sent even when the field is empty.
                params.setUserRatingComment(edtComment.getText().toString());

                // In user-only mode the car rating is left unset on the builder.
                if (!mOnlyUser) {
                    params.setCarRatingRating(ratingScore(radCar.getCheckedRadioButtonId()));
                }

                Api.getInstance().createRatingForRental(getActivity(), mRentalId.toString(), params,
                        new CUCallback<UserAndCarRating>(getContext()) {
                            @Override
                            public void success(UserAndCarRating userAndCarRating) {
                                Log.d("RateFragment", "success: "+userAndCarRating);
                                // the fragment may have been detached while the request was running
                                if (isAdded()) {
                                    // Judged on the ratings returned by the server rather than on
                                    // the radio groups.
                                    if (isRatingVeryNegative(userAndCarRating)) {
                                        MessageUtils.showErrorMessage(getActivity(),
                                                "Vielen Dank für Deine Bewertung. Unser Support " +
                                                        "wird Deinen Mietvorgang überprüfen");
                                    } else {
                                        // Positive shares a fixed text; negative only dismisses,
                                        // and any other button is ignored.
                                        MessageUtils.showYesNoDialog(getActivity(), "Hinweis",
                                                "Deine Bewertung wurde abgegeben. Möchtest " +
                                                        "Du Deine Bewertung teilen?",
                                                getString(R.string.yes), getString(R.string.no),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        switch (which) {
                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                MessageUtils.shareText(getActivity(),
                                                                        "#OCC yeah!");
                                                                break;
                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                dialog.dismiss();
                                                                break;
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });
            }
        }
    };

    /**
     * Scores are -1 or 1 as ratingScore assigns them. In user-only mode the result is very
     * negative when the user got -1. Otherwise the sum must be -2, so both must be -1: for
     * example, -1 + 1 = 0 is not very negative. The initial true is always overwritten.
     */
    protected boolean isRatingVeryNegative(UserAndCarRating rating) {
        boolean ret = true;

        if (mOnlyUser) {
            ret = rating.userRating.rating == -1;
        } else {
            int sum = rating.userRating.rating + rating.carRating.rating;
            ret = sum == -2;
        }

        return ret;
    }

    /**
     * The negative button of either group maps to -1 and the positive button to 1. Any other id
     * throws IllegalArgumentException, which would escape the click handler.
     */
    protected int ratingScore(int radioButtonId) {
        int ret;
        switch (radioButtonId) {
            case R.id.radUserNegative:
            case R.id.radCarNegative:
                ret = -1;
                break;
            case R.id.radUserPositive:
            case R.id.radCarPositive:
                ret = 1;
                break;
            default:
                throw new IllegalArgumentException("Unknow radio button resource id: "+radioButtonId);
        }
        return ret;
    }

    /**
     * Hides both the container and the group, so nothing of the car rating stays visible.
     */
    protected void hideRatingForCar() {
        boxCarRating.setVisibility(View.GONE);
        radCar.setVisibility(View.GONE);
    }

    /**
     * Packs the two values read back in onViewCreated; putInt unboxes rentalId, so a null id
     * throws NullPointerException.
     */
    public static RateFragment newInstance(Integer rentalId, boolean onlyRateUser) {
        Bundle args = new Bundle();
        args.putInt(RateFragment.ARG_RENTAL_ID, rentalId);
        args.putBoolean(RateFragment.ARG_ONLY_USER, onlyRateUser);

        RateFragment newFragment = new RateFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
}
