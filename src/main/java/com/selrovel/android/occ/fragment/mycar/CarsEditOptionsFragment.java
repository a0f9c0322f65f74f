/*
 * Lets the owner of one car switch it between active and hidden, open its sticker screen, and
 * delete it. newInstance puts the car id in the arguments bundle, and onViewCreated reads it back.
 * onViewCreated then wires the toolbar save button, the sticker button and the delete label, and
 * loads the car so the switch shows its server state. Saving sends only a hidden flag taken from
 * the switch, and the car the server returns is fed back into the same switch update. Deletion
 * asks for confirmation, calls the server, then leaves for the car list.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

public class CarsEditOptionsFragment extends ToolbarFragment {

    /**
     * Checked means the car counts as active. The switch is read on save and written whenever a
     * car arrives from the server.
     */
    private Switch swActive;
    /**
     * Taken from the arguments and null if none was stored there. When it is null, the save button
     * does nothing.
     */
    private String carId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_edit_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle("Optionen");

        setToolbarButton(getResources().getString(R.string.save), onSaveButtonClicked, view);

        Button btnCarSticker = (Button) view.findViewById(R.id.btnCarSticker);
        btnCarSticker.setOnClickListener(onCarStickerButtonClicked);

        TextView layDelete = (TextView) view.findViewById(R.id.layDelete);
        layDelete.setOnClickListener(onCarDeleteClicked);

        swActive = (Switch) view.findViewById(R.id.swActive);

        // The key must match the one written in newInstance, or the id comes back null.
        carId = getArguments().getString("CarsEditFragment.car_id", null);

        // Until this request succeeds, the switch keeps its layout default.
        requestCar();
    }

    private void requestCar()
    {
        Api.getInstance().getAccountsCar(getActivity(), carId, new CUCallback<Car>(getContext()) {

            @Override
            public void success(Car car)
            {
                // The response can arrive after the fragment was removed, when touching views or
                // resources would fail, so the result is dropped.
                if(!isAdded()) {
                    return;
                }
                updateActivationSwitch(car);
            }

        });
    }

    private void updateActivationSwitch(Car car)
    {
        // Only the exact state "ready" checks the switch, and every other state unchecks it.
        if(car.state.equals("ready")) {
            swActive.setChecked(true);
        } else {
            swActive.setChecked(false);
        }
    }

    /**
     * Sends the inverse of the switch as the hidden flag: checked means hidden false, unchecked
     * means hidden true.
     */
    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // update car on server...
            if(carId != null) {
                Api.ParamsForUpdateAccountsCarBuilder params = new Api.ParamsForUpdateAccountsCarBuilder()
                        .setHidden(!swActive.isChecked());


                Api.getInstance().updateAccountsCar(getActivity(), carId, params, new CUCallback<Car>(getContext()) {

                    @Override
                    public void success(Car car)
                    {
                        if(!isAdded()) {
                            return;
                        }
                        // The hide-car event is pushed after every successful update, whichever
                        // way the switch was set.
                        GoogleTagManagerUtil.pushHideCarEvent(getContext(), Api.getInstance().getCurrentUser());
                        Log.d(getClass().getSimpleName(), "car successfully updated");
                        // inform user
                        MessageUtils.savedSnackBar(getActivity());

                        // This hint and the insurance alert below look at the car the server
                        // returned, not at the local switch, so they reflect the state actually
                        // stored.
                        maybeShowMustAddPictures(getActivity(), car);

                        // maybe inform the user..
                        CarsCreateMainFragment.getInsuranceAlert(getActivity(), car);
                        // Re-syncs the switch with the server: if the returned state is not
                        // "ready", the switch ends up unchecked even when the user had checked it.
                        updateActivationSwitch(car);
                    }


                });

            }
        }
    };

    /**
     * The alert appears only for a car that is not "ready" and has a non-null, empty picture list.
     * A null list shows nothing.
     */
    private void maybeShowMustAddPictures(Context context, Car car)
    {
        if(!car.state.equals("ready")) {
            // an inactive car without pictures needs a hint to add some
            if (car.pictures != null && car.pictures.size() == 0) {
                MessageUtils.showAlertDialog(context, "Hinweis", getString(R.string.edit_car_alert_add_pictures));
            }
        }
    }

    private View.OnClickListener onCarDeleteClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the positive button starts deletion and the negative one just closes the
            // prompt. Any other button code does nothing.
            MessageUtils.showYesNoDialog(getActivity(), getString(R.string.delete_text), "", getString(R.string.delete_yes), getString(R.string.delete_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface promptDialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            // delete car
                            Api.getInstance().deleteCar(getActivity(), carId, new CUCallback<Void>(getContext(), getString(R.string.delete_car_error)) {

                                @Override
                                public void success(Void aVoid)
                                {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    GoogleTagManagerUtil.pushDeleteCarEvent(getContext(), Api.getInstance().getCurrentUser());
                                    AlertDialog.Builder dialog = MessageUtils.showCustomAlertDialog(getActivity(), getString(R.string.delete_car), getString(R.string.delete_car_success));
                                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // close alert dialog
                                            dialog.dismiss();
                                            // Pops two back-stack entries before switching to a
                                            // new car list.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            // ensure to go to start page
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            CarsListFragment gotoFragment = CarsListFragment.newInstance();
                                            // open cars!!
                                            ((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, false);
                                        }
                                    });
                                    dialog.show();
                                }

                                // The confirmation prompt is closed here rather than in success,
                                // and without the isAdded check that success applies.
                                @Override
                                public void finished()
                                {
                                    promptDialog.dismiss();
                                }

                            });

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            promptDialog.dismiss();
                            break;
                    }
                }
            });
        }
    };

    private View.OnClickListener onCarStickerButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sticker screen opens only when the host activity implements the navigation
            // interface. Otherwise the click has no effect.
            if (getActivity() instanceof FragmentActivity_Interface) {
                CarStickerFragment fragment = CarStickerFragment.newInstance(carId);
                ((FragmentActivity_Interface)getActivity()).switchTo(fragment, true);
            }
        }
    };

    /**
     * Stores the car id under the key onViewCreated reads. A fragment built without this factory
     * has no arguments for onViewCreated to read.
     */
    public static CarsEditOptionsFragment newInstance(String carId) {
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);

        CarsEditOptionsFragment newFragment = new CarsEditOptionsFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
}
