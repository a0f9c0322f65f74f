/*
 * Builds the rental-conditions list for a car by inflating one row per condition into
 * layConditions. Rows appear in a fixed order: minimum driver age, years with a license, minimum
 * rental period, animals and smoking. Each row pairs a short HTML label in a circle with a plain
 * description, and a cross flag swaps the circle background for a "no" variant. initLayout must
 * run before fillFields, and the fragment supplies the strings and the inflater context.
 */
package com.selrovel.android.occ.util.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;

import de.torralix.occ.models.Car;

public class ConditionsDetails {

    private ViewGroup layConditions;
    private TextView txtCustomConditions;
    private Fragment fragment;

    public ConditionsDetails(Fragment fragment) {
        this.fragment = fragment;
    }

    public void initLayout(View rootView) {
        layConditions = (ViewGroup) rootView.findViewById(R.id.layConditions);
        txtCustomConditions = (TextView) rootView.findViewById(R.id.txtCustomConditions);
    }


    /**
     * Conditions
     */
    public void fillFields(Car car) {
        // Clears earlier rows so that refilling with another car does not stack duplicates.
        layConditions.removeAllViews();

        String expl;
        String content;

        // A null or non-positive value is treated as no condition and produces no row.
        if (car.driverAgeMin != null && car.driverAgeMin > 0) {
            expl = fragment.getString(R.string.tentative_request_conditions_minimum_age_circle, car.driverAgeMin);
            content = fragment.getString(R.string.tentative_request_conditions_minimum_age, car.driverAgeMin);
            addRow(expl, content, null, false);
        }


        if (car.driverLicenseSinceMinYears != null && car.driverLicenseSinceMinYears > 0) {
            content = fragment.getString(R.string.tentative_request_conditions_minimum_years_driving_license, car.driverLicenseSinceMinYears);
            expl = String.format("<b>%d<b>", car.driverLicenseSinceMinYears);
            addRow(expl, content, R.drawable.license1, false);
        }

        if (car.minimumRentalPeriod != null && car.minimumRentalPeriod > 0) {
            // The value is treated as minutes, and integer division drops remainders, so 1500
            // gives hours 25 and days 1.
            int days = car.minimumRentalPeriod / 60 / 24;
            int hours = car.minimumRentalPeriod / 60;
            expl = car.minimumRentalPeriod + " Minuten";
            String unit = "m";
            // amount shown in the circle, in the same unit as the indicator
            int amount = car.minimumRentalPeriod;
            if (hours != 0) {
                expl = hours == 1 ? "1 Stunde" : hours + " Stunden";
                unit = "h";
                amount = hours;
            }
            // Days is checked last, so it wins over hours: 1500 minutes ends as 1 d, 90 minutes as
            // 1 h because days is 0, and 45 minutes keeps 45 m.
            if (days != 0) {
                expl = days == 1 ? "1 Tag" : days + " Tage";
                unit = "d";
                amount = days;
            }
            content = "Mindestmietdauer " + expl;
            expl = String.format("<b>%d %s</b>", amount, unit);
            addRow(expl, content, null, false);
        }

        if (car.animalsAllowed != null) {
            content = fragment.getString(R.string.tentative_request_conditions_animals_allowed);
            if (!car.animalsAllowed) {
                content = fragment.getString(R.string.tentative_request_conditions_animals_not_allowed);
            }
            // These rows have no circle text, only the icon, and the cross is drawn when the flag
            // is false.
            addRow("", content, R.drawable.dog, !car.animalsAllowed);
        }

        if (car.smokingAllowed != null) {
            content = fragment.getString(R.string.tentative_request_conditions_smoking_allowed);
            if (!car.smokingAllowed) {
                content = fragment.getString(R.string.tentative_request_conditions_smoking_not_allowed);
            }
            addRow("", content, R.drawable.smoke, !car.smokingAllowed);
        }

        // Free-text constraints go into their own text view rather than a row, which is hidden
        // when they are null or empty.
        if (car.customConstraints == null || "".equals(car.customConstraints)) {
            txtCustomConditions.setVisibility(View.GONE);
        } else {
            txtCustomConditions.setVisibility(View.VISIBLE);
            txtCustomConditions.setText(car.customConstraints);
        }
    }


    /**
     * Inflates one row without a parent and appends it to layConditions. expl is parsed as HTML,
     * drawableReference is optional, and cross marks a forbidden condition.
     */
    private void addRow(String expl, String desc, Integer drawableReference, boolean cross) {
        LayoutInflater vi = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.widget_conditions_row, null);

        View priceLbl = v.findViewById(R.id.icon);
        if (cross) {
            priceLbl.setBackgroundResource(R.drawable.circleno);
        }
        TextView label = (TextView) v.findViewById(R.id.icon_txt);
        label.setText(Html.fromHtml(expl));
        if (drawableReference != null) {
            ImageView icon = (ImageView) v.findViewById(R.id.icon_img);
            icon.setImageResource(drawableReference);
            // Right padding is added only when an image is set, separating it from the circle
            // text.
            icon.setPadding(0, 0, 5, 0);
        }

        TextView price = (TextView) v.findViewById(R.id.description);
        price.setText(desc);

        layConditions.addView(v);
    }
}
