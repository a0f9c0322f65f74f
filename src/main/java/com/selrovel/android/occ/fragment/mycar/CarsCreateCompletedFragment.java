/*
 * Confirmation page shown after a car has been created; its done button opens the edit page for
 * the same car. The car id comes in through newInstance under the same argument key the other car
 * pages use and is passed straight on to CarsEditFragment.newInstance.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.FragmentActivity_Interface;

/**
 * page shown when car creation has been completed. From here, users may go on to edit the car
 */
public class CarsCreateCompletedFragment extends ToolbarFragment {

    private String carId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_create_completed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Auto einstellen");

        Button btnDone = (Button)view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(onDoneClicked);
        // A missing argument gives a null id, which is passed on unchanged.
        this.carId = getArguments().getString("CarsEditFragment.car_id", null);
    }

    private View.OnClickListener onDoneClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CarsEditFragment fragment = CarsEditFragment.newInstance(carId);
            // Navigation needs an activity that implements FragmentActivity_Interface; in any
            // other host the new fragment is built but the tap has no visible effect.
            if (getActivity() instanceof FragmentActivity_Interface) {
                ((FragmentActivity_Interface)getActivity()).switchTo(fragment, false);
            }
        }
    };

    /**
     * Factory method for this fragment class. Constructs a new fragment.
     * @return fragment
     */
    public static CarsCreateCompletedFragment newInstance(String carId) {
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);
        CarsCreateCompletedFragment newFragment = new CarsCreateCompletedFragment();
        newFragment.setArguments(args);
        return newFragment;
    }
}
