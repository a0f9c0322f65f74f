package com.selrovel.android.occ;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.selrovel.android.occ.util.DataUtils;

import de.torralix.occ.models.Car;

import java.util.Calendar;
import java.util.Locale;

/**
 * Handler to extend Car model for processing purposes
 *
 * Can be used through composition.
 *
 */
public class CarHandler {

    /**
     * Wrapped model. Every getter reads its fields at call time, so nothing is cached between
     * calls.
     */
    private final Car car;

    /**
     * Converts kilowatts to metric horsepower: 100 kW * 1.3596216 = 135.96, which getPs shows as
     * "136".
     */
    public static final float KW_TO_PS_FACTOR = 1.3596216f;

    /**
     * Inverse of KW_TO_PS_FACTOR: 136 PS * 0.7354987 ≈ 100.03 kW.
     */
    public static final float PS_TO_KW_FACTOR = 0.7354987f;

    public CarHandler(Car car) {
        this.car = car;
    }

    /**
     * Generate title for car, using username and carname (or car model, if car is commercial)
     * Output: &lt;user&gt;'s "&lt;nick&gt;" or &lt;user&gt;'s &lt;model&gt;
     *
     * @return Title for car as string
     */
    public String generateTitle() {
        // Any non-null company makes the car commercial, so its title uses the unquoted model. A
        // private car uses its quoted nick, and an empty nick still gives empty quotes.
        final boolean isCommercial = car.company != null;
        String carNick = isCommercial ? getModel() : "\"" + getNick() + "\"";
        return DataUtils.toPossessive(getUsername()) + " " + carNick;
    }

    /**
     * Generate title for car, using username and carname (or car model, if car is commercial)
     * The quoted carname (or car model) will be formatted in bold.
     *
     * @return Title for car as spanned string
     */
    public Spanned generateTitleSpanned() {
        final boolean isCommercial = car.company != null;
        // Unlike generateTitle, this always adds the quotes, even around a commercial car's model.
        String carNick = TextUtils.htmlEncode(isCommercial ? getModel() : getNick());
        return Html.fromHtml(String.format(Locale.getDefault(), "%s <b>“%s”</b>", TextUtils.htmlEncode(DataUtils.toPossessive(getUsername())), carNick));
    }

    public Car getCar() {
        return car;
    }

    public String getUsername() {
        return car.user == null ? "" : car.user.name;
    }

    public String getType() {
        return car.carType == null ? "" : ToStringWrapper.CAR_TYPE.apply(car.carType);
    }
    public String getFuelType() {
        return car.fuelType == null ? "" : ToStringWrapper.FUEL_TYPE.apply(car.fuelType);
    }

    public String getPricing() {
        // No pricing gives "". Pricing without a total gives the "-- €" placeholder. Totals round
        // to whole euros, e.g. 49.5 → "50 €".
        return  car.pricing == null ? "" :
                car.pricing.totalToPay == null ? "-- €" :
                        String.format(Locale.getDefault(), "%.0f €", car.pricing.totalToPay);
    }
    /**
     * A rate of 29.01 per day shows as "30 €". The rate is converted to float before rounding.
     */
    public String getPricingPerDay_rounded() {
        // Round up to whole euros
        return car.toPayPerDay == null ? "" :
                String.format(Locale.getDefault(), "%.0f €", Math.ceil(car.toPayPerDay.floatValue()));

    }
    public String getNick() {
        return car.nick == null ? "" : car.nick;
    }

    public String getDescription() {
        return car.description == null ? "" : car.description;
    }

    public String getModel() {
        return car.carModel == null ? "" : car.carModel.name;
    }

    public String getYearAndModel() {
        StringBuilder builder = new StringBuilder();
        if (car.registrationDate != null) {
            // Without a model the trailing space stays, e.g. "2015 ". With neither value the
            // result is "".
            builder.append(car.registrationDate.get(Calendar.YEAR));
            builder.append(" ");
        }
        if (car.carModel != null) {
            builder.append(car.carModel.name);
        }
        return builder.toString();
    }

    public String getDistance() {
        return car.distance == null ? "" : String.format(Locale.getDefault(), "%.1f", car.distance);
    }

    public String getKmCountScaled() {
        // Grouping follows the default locale, e.g. 30000 → "30.000" under a German locale.
        return car.kmCountScaled == null ? "" : String.format(Locale.getDefault(), "%,d", car.kmCountScaled);
    }

    public String getTransmission() {
        return car.transmission == null ? "" : ToStringWrapper.CAR_TRANSMISSION.apply(car.transmission);
    }

    public String getKw() {
        return car.kw == null ? "" : String.format(Locale.getDefault(), "%.0f", (float) car.kw.intValue());
    }

    public String getPs() {
        // kW is cut to an int before converting: 66.9 kW → 66 → 89.7 → "90".
        return car.kw == null ? "" : String.format(Locale.getDefault(), "%.0f", car.kw.intValue() * KW_TO_PS_FACTOR);
    }

    public String getSeatCount() {
        return car.seatsCount == null ? "" : Integer.toString(car.seatsCount.intValue());
    }

}
