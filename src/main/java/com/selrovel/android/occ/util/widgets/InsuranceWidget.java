/*
 * Shows which insurance covers a car and makes the insurance area open a document in
 * WebviewActivity when tapped. The fragment is held weakly, and fillFields does nothing once it
 * has been collected or when no car is given. A car with its own insurance links to that insurer's
 * legal document; otherwise a default name and a URL from Api are used.
 */
package com.selrovel.android.occ.util.widgets;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.WebviewActivity;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

import java.lang.ref.WeakReference;

public class InsuranceWidget {


    private WeakReference<Fragment> fragment = new WeakReference<>(null);

    private TextView txtInsurance;
    private View layInsurance;


    public InsuranceWidget(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    public void initUI(View rootView) {
        txtInsurance = (TextView) rootView.findViewById(R.id.txtInsurance);
        layInsurance = rootView.findViewById(R.id.layInsurance);
    }


    public void fillFields(final Car car) {
        final Fragment fragment = this.fragment.get();
        if (fragment == null || car == null) {
            return;
        }

        if (car.insurance != null) {
            txtInsurance.setText(Html.fromHtml(fragment.getString(R.string.car_profile_insurance, car.insurance.name)));
            // The listener keeps the fragment and car captured here and replaces any listener set
            // by an earlier call.
            layInsurance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = WebviewActivity.intentTo(fragment.getActivity(), car.insurance.legalDetailsDocumentUrl, fragment.getString(R.string.car_profile_insurance_opelrent_title), true);
                    fragment.getActivity().startActivity(i);

                }
            });
        } else {
            // Fallback used when the car carries no insurance object.
            txtInsurance.setText(Html.fromHtml(fragment.getString(R.string.car_profile_insurance, "die R+V")));
            layInsurance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is fetched from the Api singleton at tap time, not when the listener
                    // is set.
                    Intent i = WebviewActivity.intentTo(fragment.getActivity(), Api.getInstance().getUrlForInsuranceDetails(), fragment.getString(R.string.car_profile_rv_condition), true);
                    fragment.getActivity().startActivity(i);
                }
            });
        }
    }
}
