/*
 * Shows a price summary made of a total line and a collapsible list of charge rows, one for each
 * non-zero part of the Pricing details. initLayout binds the views and stores whether a preview
 * label is allowed, and it must run before fillFields. Tapping the total toggles the list and
 * flips the spinner icon. The label and the coupon notice switch when the pricing looks like a
 * single-day preview.
 */
package com.selrovel.android.occ.util.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;

import de.torralix.occ.models.Pricing;

import java.util.Locale;

public class PricingDetails {

    private ViewGroup layPriceTotal;
    private TextView txtPriceTotal;
    private ImageView imgSpinner;
    private TextView txtPriceTotalLabel;
    private TextView txtCouponNotice;

    private ViewGroup layPriceExtra;
    /**
     * Set in initLayout; when false, the total is never labelled as a preview.
     */
    private boolean allowPricingPreview;
    private Fragment fragment;


    public PricingDetails(Fragment fragment) {
        this.fragment = fragment;
    }

    public void initLayout(View rootView, boolean allowPricingPreview) {
        layPriceTotal = (ViewGroup) rootView.findViewById(R.id.layPriceTotal);
        txtPriceTotal = (TextView) rootView.findViewById(R.id.txtPriceTotal);
        imgSpinner = (ImageView) rootView.findViewById(R.id.imgSpinner);
        txtPriceTotalLabel = (TextView) rootView.findViewById(R.id.txtPriceTotalLabel);
        txtCouponNotice = (TextView) rootView.findViewById(R.id.txtCouponNotice);
        layPriceExtra = (ViewGroup) rootView.findViewById(R.id.layPriceExtra);
        this.allowPricingPreview = allowPricingPreview;
    }


    public void fillFields(Pricing pricing) {
        // Two decimals in the default locale with a euro sign, so 42.5 becomes 42.50 €, or 42,50 €
        // in a German locale.
        txtPriceTotal.setText(String.format(Locale.getDefault(), "%.2f €", pricing.totalToPay));
        layPriceTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds 180 degrees per tap, so the arrow alternates between its two orientations
                // as the list opens and closes.
                imgSpinner.setRotation(imgSpinner.getRotation() + 180);
                if (layPriceExtra.getVisibility() == View.VISIBLE) {
                    layPriceExtra.setVisibility(View.GONE);
                } else {
                    layPriceExtra.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clears rows from an earlier call before the new ones are added.
        layPriceExtra.removeAllViews();
        if (pricing.details.quickies != 0) {
            addPricingRow(fragment.getString(R.string.tentative_request_price_short_charges, pricing.details.quickies), pricing.details.quickiesCharge);
        }

        if (pricing.details.days != 0) {
            addPricingRow(fragment.getString(R.string.tentative_request_price_day_charges, pricing.details.days), pricing.details.daysCharge);
        }

        if (pricing.details.weeks != 0) {
            addPricingRow(fragment.getString(R.string.tentative_request_price_week_charges, pricing.details.weeks), pricing.details.weeksCharge);
        }

        if (pricing.details.kmExtra != 0) {
            // Only this row multiplies: extra km times the per-km charge, so 40 km at 0.25 gives
            // 10.00 €. The other rows use totals already held in the details.
            addPricingRow(fragment.getString(R.string.tentative_request_price_extrakm_charges, pricing.details.kmExtra), pricing.details.extraKmCharge * pricing.details.kmExtra);
        }

        if (pricing.details.insuranceDays != 0) {
            addPricingRow(fragment.getString(R.string.tentative_request_price_insurance_charges, pricing.details.insuranceDays), pricing.details.insuranceFee);
        }
        // A preview is assumed only for exactly one day with one insurance day and no short
        // charges, weeks or extra km, and only if previews are allowed. In that case the preview
        // label is used and the coupon notice is hidden.
        boolean isPriceRange = allowPricingPreview && pricing.details.quickies == 0
                && pricing.details.days == 1
                && pricing.details.weeks == 0
                && pricing.details.kmExtra == 0
                && pricing.details.insuranceDays == 1;

        int strResourceTotal = R.string.tentative_request_price_total;
        if (isPriceRange) {
            strResourceTotal = R.string.tentative_request_price_total_preview;
        }
        txtPriceTotalLabel.setText(fragment.getContext().getString(strResourceTotal));
        txtCouponNotice.setVisibility(isPriceRange ? View.GONE : View.VISIBLE);
    }


    /**
     * Inflates a label-and-price row without a parent and appends it to layPriceExtra, with the
     * price formatted like the total.
     */
    private void addPricingRow(String desc, float price) {
        LayoutInflater vi = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.widget_pricing_details_row, null);

        TextView priceLbl = (TextView) v.findViewById(R.id.txtPriceLabel);
        priceLbl.setText(desc);

        TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
        txtPrice.setText(String.format(Locale.getDefault(), "%.2f €", price));

        layPriceExtra.addView(v);
    }
}
