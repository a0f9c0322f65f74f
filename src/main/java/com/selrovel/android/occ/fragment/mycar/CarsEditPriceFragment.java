/*
 * Lets a car owner edit a car's rental terms: a quickie, day and week price, a daily kilometre
 * allowance and a charge per extra kilometre. Each edit to a price field is reformatted as a whole
 * euro amount, then after a short pause sent to the pricing calculation and price suggestion
 * requests. Their results fill in the earnings, the fee breakdown and the recommendation. The day
 * price seek bar rewrites all three price fields from PricingUtil. The car comes in as an
 * argument, fills the form and is then reloaded from the server, and the toolbar save button sends
 * the edited values back.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.PricingUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.MultiIntervalPricing;
import de.torralix.occ.models.PriceSuggestionByCarType;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * View references are bound in onViewCreated, and the callbacks and listeners below rely on them.
 * pricingInfo and maxPrice change as pricing results arrive, and mCar is replaced when the
 * reloaded car comes back.
 */
public class CarsEditPriceFragment extends ToolbarFragment {

    /**
     * Debounce delay in milliseconds, as taken by Handler.postDelayed, between the last price edit
     * and the pricing requests.
     */
    private static final int UPDATE_DELAY = 750;

    private Car mCar;
    /**
     * Latest pricing calculation result. It stays null until the first calculation succeeds, and
     * the info button reuses it to redraw without a new request.
     */
    private MultiIntervalPricing pricingInfo;
    /**
     * Engine power sent with each pricing calculation. It is 0 when no car argument was given,
     * otherwise it is taken from the passed car.
     */
    private Integer car_kw = 0;

    private TextView txtRecommendation;
    private TextView txtRecommendationText;

    private EditText edtToPayPerQuickie;
    private EditText edtToPayPerDay;
    private EditText edtToPayPerWeek;
    private SeekBar sbPrice;
    private SeekBar sbMaxDistance;
    private SeekBar sbExtraCharge;
    private TextView txtPriceCurrent;
    private TextView txtInfo;
    private TextView txtInfoFee;
    private TextView txtInfoInsurance;
    private TextView txtInfoEarnings;
    private TextView txtEarningsPerQuickie;
    private TextView txtEarningsPerDay;
    private TextView txtEarningsPerWeek;

    /**
     * Highest day price the price seek bar can reach. It starts at PricingUtil's maximum and is
     * raised when the server quotes a higher daily total.
     */
    private int maxPrice;

    private Button btnPriceInfo;

    public CarsEditPriceFragment() {
    }

    /**
     * The car is stored under the same key that onViewCreated reads back.
     */
    public static CarsEditPriceFragment newInstance(Car car) {
        Bundle args = new Bundle();
        args.putParcelable("CarProfile.car", car);
        CarsEditPriceFragment newFragment = new CarsEditPriceFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Daily kilometre allowances offered on sbMaxDistance. The seek bar progress is the ordinal,
     * so progress 0 is 50 km and progress 9 is 500 km.
     */
    public enum MaxDistanceChoices {
        KM_50(50), KM_100(100), KM_150(150), KM_200(200), KM_250(250), KM_300(300), KM_350(350), KM_400(400), KM_450(450), KM_500(500);
        private final Integer value;

        MaxDistanceChoices(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Looks for an exact match and otherwise falls back to KM_200. For example 175 gives
         * KM_200, whose ordinal 3 becomes the seek bar position, and null also gives KM_200.
         */
        public static MaxDistanceChoices fromValue(Integer value) {
            for (MaxDistanceChoices choice : MaxDistanceChoices.values()) {
                if (choice.getValue().equals(value)) {
                    return choice;
                }
            }
            return KM_200;
        }

    }

    /**
     * Queues runPriceUpdate after the debounce delay, so that a burst of edits leads to a single
     * pair of requests.
     */
    private Handler handler = new Handler();

    private Runnable runPriceUpdate = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after the fragment has been detached. Without an activity, the
            // requests are skipped.
            if (getActivity() != null) {
                Log.d(getClass().getSimpleName(), "requestCalculatePrice()");
                requestCalculatePrice();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cars_edit_price, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before the pricing callback compares totals against it.
        maxPrice = PricingUtil.getMaxDayPrice();

        GoogleTagManagerUtil
                .pushOpenScreenEvent(getActivity(), "Auto bearbeiten: Mietpreis", Api.getInstance().getCurrentUser());

        setToolbarTitle(getString(R.string.car_edit_price_title));

        // The save listener is a field initialised when the fragment is constructed, so it already
        // exists here.
        setToolbarButton(getResources().getString(R.string.save), onSaveButtonClicked, view);

        edtToPayPerQuickie = (EditText) view.findViewById(R.id.edtToPayPerQuickie);
        edtToPayPerDay = (EditText) view.findViewById(R.id.edtToPayPerDay);
        edtToPayPerWeek = (EditText) view.findViewById(R.id.edtToPayPerWeek);

        txtEarningsPerQuickie = (TextView) view.findViewById(R.id.txtEarningsPerQuickie);
        txtEarningsPerDay = (TextView) view.findViewById(R.id.txtEarningsPerDay);
        txtEarningsPerWeek = (TextView) view.findViewById(R.id.txtEarningsPerWeek);

        txtRecommendation = (TextView) view.findViewById(R.id.txtRecommendation);
        txtRecommendationText = (TextView) view.findViewById(R.id.txtRecommendationText);

        // Debounces recalculation. Each change cancels any pending update and schedules a new one,
        // so the requests go out only after the text has been still for UPDATE_DELAY.
        TextWatcher priceInfoUpdater = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(runPriceUpdate);
                // Marks the earnings as stale until fillPriceInfo writes the new payouts.
                txtEarningsPerQuickie.setText(R.string.loading_with_dots);
                txtEarningsPerDay.setText(R.string.loading_with_dots);
                txtEarningsPerWeek.setText(R.string.loading_with_dots);
                handler.postDelayed(runPriceUpdate, UPDATE_DELAY);
            }
        };

        // One watcher instance is shared by all three fields, so an edit in any of them restarts
        // the single pending update.
        edtToPayPerQuickie.addTextChangedListener(priceInfoUpdater);
        edtToPayPerDay.addTextChangedListener(priceInfoUpdater);
        edtToPayPerWeek.addTextChangedListener(priceInfoUpdater);

        // Added after priceInfoUpdater. Its own setText of the reformatted text fires
        // priceInfoUpdater again, which only restarts the same delay.
        edtToPayPerQuickie.addTextChangedListener(new CurrencyTextWatcher(edtToPayPerQuickie, 0));
        edtToPayPerDay.addTextChangedListener(new CurrencyTextWatcher(edtToPayPerDay, 0));
        edtToPayPerWeek.addTextChangedListener(new CurrencyTextWatcher(edtToPayPerWeek, 0));

        sbPrice = (SeekBar) view.findViewById(R.id.sbPrice);
        // Progress is an abstract scale. PricingUtil converts between progress and euro amounts in
        // both directions.
        sbPrice.setMax(PricingUtil.getSeekBarPriceMax());
        AndroidApiUtils.setNoSplitTrack(sbPrice);

        txtPriceCurrent = (TextView) view.findViewById(R.id.txtPriceCurrent);
        txtPriceCurrent
                .setText(getString(R.string.car_edit_price_currentPriceValue,
                        String.format(getResources().getConfiguration().locale, "%d",
                                PricingUtil.getDefaultPrice())));
        sbPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and also for programmatic setProgress calls that change the
                // value, such as the ones in fillForm and in the pricing callback.
                float newPricePerDay = PricingUtil.getPrice(progress);
                txtPriceCurrent.setText(getString(R.string.car_edit_price_currentPriceValue, String.format(
                        getResources().getConfiguration().locale, "%.0f", newPricePerDay)));

                // All three fields are rewritten here, so their watchers reformat them and
                // schedule a new pricing calculation. The quickie and week amounts are derived by
                // PricingUtil from the day price.
                edtToPayPerQuickie.setText(CurrencyTextWatcher.format(new BigDecimal(PricingUtil.getQuickieForDay(newPricePerDay)),0));
                edtToPayPerDay.setText(CurrencyTextWatcher.format(new BigDecimal(newPricePerDay),0));
                edtToPayPerWeek.setText(CurrencyTextWatcher.format(new BigDecimal(PricingUtil.getWeekForDay(newPricePerDay)),0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbMaxDistance = (SeekBar) view.findViewById(R.id.sbMaxDistance);
        // One step per choice, so the maximum progress is the last index, 9.
        sbMaxDistance.setMax(MaxDistanceChoices.values().length - 1);
        AndroidApiUtils.setNoSplitTrack(sbMaxDistance);

        TextView txtMaxDistanceCurrent = (TextView) view.findViewById(R.id.txtMaxDistanceCurrent);
        // The labels start at the first choice, 50 km. fillForm moves the seek bar if the car has
        // a stored allowance.
        txtMaxDistanceCurrent
                .setText(getString(R.string.car_edit_price_currentKmPerDay, MaxDistanceChoices.values()[0].getValue()));

        TextView txtExtrakm = (TextView) view.findViewById(R.id.txtExtrakm);
        txtExtrakm.setText(getString(R.string.car_edit_price_kmPerDayHint));

        TextView txtExtrakm2 = (TextView) view.findViewById(R.id.txtExtrakm2);
        txtExtrakm2
                .setText(getString(R.string.car_edit_price_extraKmLabel, MaxDistanceChoices.values()[0].getValue()));

        sbMaxDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The listener finds its own label views once, when it is created, instead of on each
            // change.
            final TextView currentValue = (TextView) view.findViewById(R.id.txtMaxDistanceCurrent);
            final TextView currentValue2 = (TextView) view.findViewById(R.id.txtExtrakm);
            final TextView currentValue3 = (TextView) view.findViewById(R.id.txtExtrakm2);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is used directly as an index into the enum values. It stays in
                // range because the seek bar's maximum is the last index.
                currentValue.setText(
                        getString(R.string.car_edit_price_currentKmPerDay, MaxDistanceChoices.values()[progress].getValue()));
                currentValue2.setText(getString(R.string.car_edit_price_kmPerDayHint));
                currentValue3.setText(
                        getString(R.string.car_edit_price_extraKmLabel, MaxDistanceChoices.values()[progress].getValue()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbExtraCharge = (SeekBar) view.findViewById(R.id.sbExtraCharge);
        sbExtraCharge.setMax(PricingUtil.getSeekBarExtraKmMax());
        AndroidApiUtils.setNoSplitTrack(sbExtraCharge);

        TextView txtExtraChargeCurrent = (TextView) view.findViewById(R.id.txtExtraChargeCurrent);
        // The starting charge is 0.08 per extra kilometre, shown with two decimals. fillForm
        // overrides it when the car has a stored charge.
        txtExtraChargeCurrent.setText(CurrencyTextWatcher.format(new BigDecimal(0.08), 2));
        sbExtraCharge.setProgress(PricingUtil.getProgressExtraKm(0.08f));

        sbExtraCharge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            final TextView currentValue = (TextView) view.findViewById(R.id.txtExtraChargeCurrent);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is converted back to a euro charge, shown with two decimals.
                currentValue.setText(CurrencyTextWatcher.format(new BigDecimal(PricingUtil.getPriceExtraKm(progress)), 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        txtInfo = (TextView) view.findViewById(R.id.txtInfoToPay);
        txtInfoFee = (TextView) view.findViewById(R.id.txtInfoFee);
        txtInfoInsurance = (TextView) view.findViewById(R.id.txtInfoInsurance);
        txtInfoEarnings = (TextView) view.findViewById(R.id.txtInfoEarnings);

        btnPriceInfo = (Button) view.findViewById(R.id.btnPriceInfo);
        btnPriceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // The button's label is the display mode, and each click advances it from day to
                // week to quickie and back to day. A label matching none of the three is left as
                // it is.
                if (button.getText().equals(getString(R.string.car_edit_price_infoPerDay))) {
                    button.setText(R.string.car_edit_price_infoPerWeek);
                } else if (button.getText().equals(getString(R.string.car_edit_price_infoPerWeek))) {
                    button.setText(R.string.car_edit_price_infoPerQuickie);
                } else if (button.getText().equals(getString(R.string.car_edit_price_infoPerQuickie))) {
                    button.setText(R.string.car_edit_price_infoPerDay);
                }
                // Redraws from the cached result. Before the first calculation this is null, and
                // the info lines show dashes.
                fillPriceInfo(pricingInfo);
            }
        });

        // Without a car the form keeps its defaults and no request is made until the user edits a
        // price.
        mCar = getArguments().getParcelable("CarProfile.car");
        if (mCar == null) {
            mCar = new Car();
        } else {
            car_kw = mCar.kw;
            // Filling the form changes the price fields, which also schedules a debounced
            // recalculation, in addition to the immediate one on the next line.
            fillForm(mCar);
            requestCalculatePrice();
            // The argument may be out of date. The server's copy replaces mCar and refills the
            // form when it arrives.
            requestCar();
        }

    }

    private void requestCar() {
        // Loads the car by its nickUrl. The isAdded check keeps the callback away from views once
        // the fragment has left its activity.
        Api.getInstance().getAccountsCar(getActivity(), mCar.nickUrl, new CUCallback<Car>(getContext()) {
            @Override
            public void success(Car car) {
                if (!isAdded()) return;
                CarsEditPriceFragment.this.mCar = car;
                fillForm(car);
            }
        });
    }

    /**
     * Reads the three price fields, sends them with car_kw to the pricing calculation, and
     * separately asks for a price suggestion for the car type at the day price. The two requests
     * are independent and may complete in either order.
     */
    private void requestCalculatePrice() {
        // Each field goes through the same cleaning and parsing that the watcher uses, so "€
        // 1.234" is read as 1234.
        float pricePerQuickie = CurrencyTextWatcher.parse(
                CurrencyTextWatcher.cleanCurrency(edtToPayPerQuickie.getText().toString()), 0).floatValue();
        float pricePerDay = CurrencyTextWatcher.parse(
                CurrencyTextWatcher.cleanCurrency(edtToPayPerDay.getText().toString()), 0).floatValue();
        float pricePerWeek = CurrencyTextWatcher.parse(
                CurrencyTextWatcher.cleanCurrency(edtToPayPerWeek.getText().toString()), 0).floatValue();

        Api.ParamsForCalculatePricingBuilder params = new Api.ParamsForCalculatePricingBuilder()
                .setToPayPerQuickie(pricePerQuickie)
                .setToPayPerDay(pricePerDay)
                .setToPayPerWeek(pricePerWeek)
                .setKw(car_kw);

        Api.getInstance().calculatePricing(getActivity(), params, new CUCallback<MultiIntervalPricing>(getContext()) {
            @Override
            public void success(MultiIntervalPricing multiIntervalPricing) {
                if (!isAdded()) return;
                CarsEditPriceFragment.this.pricingInfo = multiIntervalPricing;
                // adjust max to current price
                if (multiIntervalPricing.regular.totalToPay > maxPrice) {
                    maxPrice = Math.round(multiIntervalPricing.regular.totalToPay);
                    // The new maximum is expressed in seek bar progress, converted from the
                    // rounded daily total.
                    sbPrice.setMax(PricingUtil.getProgress(Math.round(multiIntervalPricing.regular.totalToPay)));
                    // Moving to the new max fires the sbPrice listener, which rewrites all three
                    // price fields from the seek bar. The owner's prices are put back afterwards
                    // wherever they were changed.
                    String quickie = edtToPayPerQuickie.getText().toString();
                    String day = edtToPayPerDay.getText().toString();
                    String week = edtToPayPerWeek.getText().toString();
                    // Keeps the thumb at the end of the widened range so it matches the quoted
                    // price.
                    sbPrice.setProgress(sbPrice.getMax());
                    if (!edtToPayPerQuickie.getText().toString().equals(quickie)) edtToPayPerQuickie.setText(quickie);
                    if (!edtToPayPerDay.getText().toString().equals(day)) edtToPayPerDay.setText(day);
                    if (!edtToPayPerWeek.getText().toString().equals(week)) edtToPayPerWeek.setText(week);
                }
                // Runs whether or not the range grew, replacing the loading placeholders.
                fillPriceInfo(multiIntervalPricing);
            }
        });


        Api.ParamsForGetPriceSuggestionByCarTypeBuilder paramsReco = new Api.ParamsForGetPriceSuggestionByCarTypeBuilder();
        // The car type drives the suggestion. COMPACT_CAR is used only when there is no car
        // object.
        if (mCar != null) {
            paramsReco.setCarType(mCar.carType);
        } else {
            paramsReco.setCarType(EnumCarType.COMPACT_CAR);
        }
        // The day price is sent as a whole number, which the zero-decimal parsing already
        // produces.
        paramsReco.setPrice(Math.round(pricePerDay));

        Api.getInstance().getPriceSuggestionByCarType(getContext(), paramsReco,
                new CUCallback<PriceSuggestionByCarType>(getContext()) {
                    @Override
                    public void success(PriceSuggestionByCarType suggestion) {
                        // Only the first value of the suggestion range is shown, as whole euros.
                        txtRecommendation.setText(CurrencyTextWatcher.format(
                                new BigDecimal(suggestion.suggestionRange.get(0).intValue()), 0));
                        // Asterisks are stripped from the server label before it is displayed.
                        txtRecommendationText.setText(suggestion.label.replaceAll("\\*", ""));
                    }
                });
    }

    /**
     * Sets the seek bars and fields from the car's stored values, skipping any that are null.
     */
    private void fillForm(Car car) {
        if (car.toPayPerDay != null) {
            Float price = car.toPayPerDay;
            // Setting the progress fires the sbPrice listener, which writes derived quickie and
            // week amounts into the fields. The explicit setText calls below run afterwards, so a
            // car's stored amounts win. A 34.9 day price positions the bar from 34, because
            // intValue truncates, while the label shows 35.
            sbPrice.setProgress(PricingUtil.getProgress(price.intValue()));
            txtPriceCurrent.setText(getString(R.string.car_edit_price_currentPriceValue, String
                    .format(getResources().getConfiguration().locale, "%.0f", price)));
        }
        if (car.toPayPerQuickie != null) {
            edtToPayPerQuickie.setText(CurrencyTextWatcher.format(new BigDecimal(car.toPayPerQuickie), 0));
        }
        if (car.toPayPerDay != null) {
            edtToPayPerDay.setText(CurrencyTextWatcher.format(new BigDecimal(car.toPayPerDay), 0));
        }
        if (car.toPayPerWeek != null) {
            edtToPayPerWeek.setText(CurrencyTextWatcher.format(new BigDecimal(car.toPayPerWeek), 0));
        }
        if (car.extraKmCharge != null) {
            // Positions the extra-kilometre seek bar from the stored charge, and its listener
            // updates the label.
            sbExtraCharge.setProgress(PricingUtil.getProgressExtraKm(car.extraKmCharge));
        }
        if (car.kmPerDay != null) {
            // Converts the stored allowance to a seek bar index through fromValue, so an unlisted
            // value lands on 200 km.
            sbMaxDistance.setProgress(MaxDistanceChoices.fromValue(car.kmPerDay).ordinal());
        }
    }

    /**
     * With a result, the three earnings lines always show payouts, while the info block follows
     * the mode on btnPriceInfo's label. For example, in the per-day mode it shows the regular
     * total, payout fee, insurance fee and payout.
     */
    private void fillPriceInfo(MultiIntervalPricing priceInfo) {
        if (priceInfo == null) {
            txtInfo.setText("-");
            txtInfoFee.setText("-");
            txtInfoInsurance.setText("-");
            txtInfoEarnings.setText("-");
        } else {
            txtEarningsPerQuickie.setText(
                    CurrencyTextWatcher.format(new BigDecimal(priceInfo.shortTime.totalPayout), 2));
            txtEarningsPerDay.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.regular.totalPayout), 2));
            txtEarningsPerWeek.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.longTime.totalPayout), 2));

            if (btnPriceInfo.getText().equals(getString(R.string.car_edit_price_infoPerDay))) {
                txtInfo.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.regular.totalToPay), 2));
                txtInfoFee.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.regular.details.payoutFee), 2));
                txtInfoInsurance.setText(
                        CurrencyTextWatcher.format(new BigDecimal(priceInfo.regular.details.insuranceFee), 2));
                txtInfoEarnings.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.regular.totalPayout), 2));
            } else if (btnPriceInfo.getText().equals(getString(R.string.car_edit_price_infoPerWeek))) {
                // Only the weekly total is rounded up to a whole amount, so 199.20 is shown as
                // 200.00.
                txtInfo.setText(
                        CurrencyTextWatcher.format(new BigDecimal(Math.ceil(priceInfo.longTime.totalToPay)), 2));
                txtInfoFee.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.longTime.details.payoutFee), 2));
                txtInfoInsurance.setText(
                        CurrencyTextWatcher.format(new BigDecimal(priceInfo.longTime.details.insuranceFee), 2));
                txtInfoEarnings.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.longTime.totalPayout), 2));
            } else if (btnPriceInfo.getText().equals(getString(R.string.car_edit_price_infoPerQuickie))) {
                txtInfo.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.shortTime.totalToPay), 2));
                txtInfoFee.setText(
                        CurrencyTextWatcher.format(new BigDecimal(priceInfo.shortTime.details.payoutFee), 2));
                txtInfoInsurance.setText(
                        CurrencyTextWatcher.format(new BigDecimal(priceInfo.shortTime.details.insuranceFee), 2));
                txtInfoEarnings.setText(CurrencyTextWatcher.format(new BigDecimal(priceInfo.shortTime.totalPayout), 2));
            }
        }
    }


    /**
     * Keeps an EditText showing a euro amount with a fixed number of decimals. Its static helpers
     * are also used to read the fields back as numbers.
     */
    public static class CurrencyTextWatcher implements TextWatcher {

        /**
         * The field is held only weakly. If it has been collected, afterTextChanged does nothing.
         */
        private WeakReference<EditText> editTextWeakReference;

        private final int fractionDigits;

        CurrencyTextWatcher(EditText editText, int fractionDigits) {
            this.editTextWeakReference = new WeakReference<>(editText);
            this.fractionDigits = fractionDigits;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Reformats on every change: strip the symbols, parse, format, write back, and move the
         * cursor to the end.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            // Detached during its own setText, otherwise the rewrite would trigger this method
            // again without end.
            editText.removeTextChangedListener(this);
            String cur = editable.toString();

            String cleanString = cleanCurrency(cur);

            BigDecimal parsed = parse(cleanString, fractionDigits);

            String formatted = format(parsed, fractionDigits);

            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }

        /**
         * Interprets the cleaned digits as units of 10^-fractionDigits. With 0 digits "1234" gives
         * 1234, and with 2 digits "1234" gives 12.34. Characters other than digits and a sign make
         * new BigDecimal throw NumberFormatException.
         */
        static BigDecimal parse(String cleanString, int fractionDigits) {
            return new BigDecimal(cleanString).setScale(
                    fractionDigits,
                    BigDecimal.ROUND_FLOOR).divide(
                    new BigDecimal(Math.pow(10, fractionDigits)),
                    BigDecimal.ROUND_FLOOR);
        }

        /**
         * Fixes the decimals at exactly fractionDigits using the default locale's NumberFormat.
         * For example 1234 with 0 digits becomes "€ 1.234" where the dot is the grouping
         * separator.
         */
        protected static String format(BigDecimal parsed, int fractionDigits) {
            NumberFormat formatter =
                    DecimalFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(fractionDigits);
            formatter.setMaximumFractionDigits(fractionDigits);

            // The grouping separator comes from the default locale, and the euro prefix is added
            // here. cleanCurrency removes that separator when reading the result back.
            return "\u20ac " + formatter.format(parsed);
        }

        static String cleanCurrency(String cur) {
            // Both comma and dot are removed along with the euro sign and whitespace, so any
            // decimal separator disappears too. The digits are then scaled by parse, for example
            // "€ 12,50" becomes "1250".
            String cleanString = cur.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "")
                    .replaceAll("[\u20ac,.\\s]", "");

            // An emptied field counts as zero, so parse never receives an empty string.
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }
            return cleanString;
        }
    }

    /**
     * Saves the edited terms to the server.
     */
    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            KeyboardUtils.hideKeyboard(getActivity());

            // Prices are read the same way as in requestCalculatePrice, as whole euro amounts.
            float pricePerQuickie = CurrencyTextWatcher.parse(
                    CurrencyTextWatcher.cleanCurrency(edtToPayPerQuickie.getText().toString()), 0).floatValue();
            float pricePerDay = CurrencyTextWatcher.parse(
                    CurrencyTextWatcher.cleanCurrency(edtToPayPerDay.getText().toString()), 0).floatValue();
            float pricePerWeek = CurrencyTextWatcher.parse(
                    CurrencyTextWatcher.cleanCurrency(edtToPayPerWeek.getText().toString()), 0).floatValue();
            // The charge and allowance come from the seek bar positions rather than from their
            // labels.
            float priceExtraKm = PricingUtil.getPriceExtraKm(sbExtraCharge.getProgress());
            Integer kmPerDay = MaxDistanceChoices.values()[sbMaxDistance.getProgress()].getValue();

            Api.ParamsForUpdateAccountsCarBuilder params = new Api.ParamsForUpdateAccountsCarBuilder()
                    .setToPayPerQuickie(pricePerQuickie)
                    .setToPayPerDay(pricePerDay)
                    .setToPayPerWeek(pricePerWeek)
                    .setExtraKmCharge(priceExtraKm)
                    .setKmPerDay(kmPerDay);
            // The update targets the car's nickUrl. On success it records the event, logs and
            // shows a saved message, but only while the fragment is still added.
            Api.getInstance().updateAccountsCar(getActivity(), mCar.nickUrl, params, new CUCallback<Car>(getContext()) {
                @Override
                public void success(Car car) {
                    if (!isAdded()) return;
                    GoogleTagManagerUtil.pushUpdateCarEvent(CarsEditPriceFragment.this.getContext(), Api.getInstance().getCurrentUser());
                    Log.d(getClass().getSimpleName(), "car successfully updated");
                    MessageUtils.savedSnackBar(getActivity());
                }
            });

        }
    };
}
