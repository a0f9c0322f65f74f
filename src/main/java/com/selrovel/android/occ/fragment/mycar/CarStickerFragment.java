/*
 * Lets the user order car stickers for one car. The car id given to newInstance is stored in the
 * arguments, read back in onViewCreated and sent with the order request when the order button is
 * tapped. The order button stays disabled while the request runs, and cancel leaves the page
 * through the same path as the toolbar exit.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;

/**
 * page to order car stickers for a car.
 */
public class CarStickerFragment extends ToolbarFragment {

    private String carId;
    /**
     * Kept as a field so the request callback can enable it again once the request is done.
     */
    private Button btnOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("CarSticker");

        btnOrder = (Button)view.findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(onOrderClicked);

        TextView txtCancel = (TextView)view.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(onCancelClicked);

        // newInstance writes this same literal key, and CarsCreateCompletedFragment uses it too; a
        // missing value gives a null car id.
        this.carId = getArguments().getString("CarsEditFragment.car_id", null);
    }

    private View.OnClickListener onCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToolbarExitClicked();
        }
    };

    private View.OnClickListener onOrderClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCarSticker();
        }
    };

    private void requestCarSticker() {
        // Disabling first keeps repeated taps from sending several orders while one is pending.
        btnOrder.setEnabled(false);
        // The extra string is the failure message handed to the callback.
        Api.getInstance().createCarStickerOrder(getActivity(), carId, new CUCallback<Void>(getContext(), "CarSticker konnte nicht bestellt werden.") {
            @Override
            public void success(Void aVoid) {
                // The confirmation dialog is shown only while the fragment is still attached,
                // because getActivity may be null after that.
                if (isAdded()) {
                    Log.d(getClass().getSimpleName(), "car sticker ordered");
                    MessageUtils.showAlertDialog(getActivity(), "Hinweis", "CarSticker wurden bestellt.");
                }
            }

            @Override
            public void finished() {
                // Enables the button again once the request has ended, so another order can be
                // placed.
                btnOrder.setEnabled(true);
            }
        });
    }

    /**
     * Factory method for this fragment class.
     * Constructs a new fragment.
     * @return fragment
     */
    public static CarStickerFragment newInstance(String carId) {
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);
        CarStickerFragment newFragment = new CarStickerFragment();
        newFragment.setArguments(args);
        return newFragment;
    }
}
