/*
 * Holds every choice from the car search filter menu and turns it into request parameters for the
 * car search API. Callers set the public fields directly, usually starting from the defaults
 * applied by initDefaults; the get* methods then format the current choices as display strings,
 * and createParams builds an Api.ParamsForGetCarsBuilder. The searchMode field decides whether
 * createParams uses all the filter fields or only carNick. Because the class is Serializable,
 * deepClone can copy a filter through an in-memory serialization round trip, so the copy can be
 * kept or edited apart from the live menu state.
 */
package com.selrovel.android.occ.model;

import android.content.Context;

import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.util.CarSpecUtil;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.EnumSwitchableCarSpecs;

import de.torralix.occ.Api;
import de.torralix.occ.models.CarManufacturer;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.EnumDistanceMax;
import de.torralix.occ.models.EnumFuelType;
import de.torralix.occ.models.EnumOwnerType;
import de.torralix.occ.models.EnumPollutionBadge;
import de.torralix.occ.models.EnumSearchOrder;
import de.torralix.occ.models.EnumTransmission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stores the state of the filter menu when the car search is performed.
 * This bean is also used to store the last search the user did.
 */
public class CarFilter implements Serializable {

    /**
     * NORMAL builds a query from all filter fields; NICK sends only carNick and ignores the rest.
     */
    public enum SearchMode {NORMAL, NICK}

    /**
     * Read by createParams to choose which parameter builder runs.
     */
    public SearchMode searchMode = SearchMode.NORMAL;
    /**
     * Set to the empty string by the no-argument constructor, so it is non-null unless a caller
     * assigns null.
     */
    public String carNick;

    /**
     * Sentinel meaning no price limit: createParamsForRegularSearch sends a price maximum only
     * when price differs from this value.
     */
    public static final int MAX_PRICE = 200;
    /**
     * Set to KM_20 by initDefaults and to null by the nick constructor, in which case getRadius
     * returns an empty string.
     */
    public EnumDistanceMax radius;
    /**
     * Whole price units per day; starts at the no-limit sentinel.
     */
    public int price = MAX_PRICE;
    public String location = null;
    /**
     * An empty set means all car types; getCarTypes shows it that way.
     */
    public Set<EnumCarType> carTypes = EnumSet.noneOf(EnumCarType.class);
    public CarManufacturer carManufacturer = null;
    public EnumTransmission transmission = null;
    public Integer seats = null;
    public EnumFuelType fuelType = null;
    /**
     * Power band; null sends no kW bound.
     */
    public FilterKw kw = null;
    /**
     * Upper bound on distance in km, sent as the km maximum; initDefaults sets it to CHOICE_200.
     */
    public FilterDistance distance;
    public Integer registrationYear = null;
    /**
     * Mileage band mapped to an exact km-count maximum in createParamsForRegularSearch.
     */
    public FilterKm kmCount = null;
    public EnumSearchOrder sort;
    /**
     * Each entry becomes one requirement flag on the request.
     */
    public EnumSet<EnumSwitchableCarSpecs> extras = EnumSet.noneOf(EnumSwitchableCarSpecs.class);
    public EnumOwnerType ownerType = null;
    public EnumPollutionBadge pollutionBadge = null;
    /**
     * Both must be non-null to count as a timeframe; if only one is set, the dates are ignored.
     */
    public Calendar from, until;
    /**
     * Explicitly chosen point; it wins over the typed location and the last GPS fix.
     */
    public SerializableLatLng latLng;
    /**
     * Fallback position, used only when neither latLng nor a non-empty location is set.
     */
    public SerializableLatLng lastLocationFromGPS;

    /**
     * Field initialisers run first, then initDefaults sets radius, distance and sort.
     */
    public CarFilter() {
        initDefaults();
        carNick = "";
    }

    /**
     * Use this constructor when user searches for a specific carNick.
     * @param carNick Value to search for.
     */
    public CarFilter(String carNick) {
        // Runs the default constructor first so all fields hold their defaults before the nick
        // settings override them.
        this();
        this.searchMode = SearchMode.NICK;
        this.carNick = carNick;
        // A nick search has no radius, so getRadius shows nothing for it.
        this.radius = null;
    }

    /**
     * Resets only radius, distance and sort; every other field keeps its current value.
     */
    public void initDefaults() {
        // initialize with the defaults from occ.
        radius = EnumDistanceMax.KM_20;
        distance = FilterDistance.CHOICE_200;
        sort = EnumSearchOrder.DISTANCE;
    }

    /**
     * Copies the whole object graph by writing it to a byte array and reading it back, so the copy
     * shares no mutable state such as the carTypes set or the Calendar fields. Every field value
     * must be serializable for this to work.
     */
    public CarFilter deepClone() {
        CarFilter copy;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(this);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            copy = (CarFilter) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // On any serialization failure the caller gets a fresh default filter instead of a
            // copy, so the result is never null.
            copy = new CarFilter();
        }
        return copy;
    }

    /**
     * True only when both ends of the timeframe are set; this matches the condition that
     * createParamsForRegularSearch uses to send dates.
     */
    public boolean isPriceExact() {
        return from != null && until != null;
    }

    public String getLocation() {
        // Returns "" for both null and empty, so callers need no null check.
        return (location != null && !location.isEmpty()) ? location : "";
    }

    public String getRadius() {
        // Parses the enum's toString text as a float, so it must be numeric; formatFloatNoZeros
        // then formats the number before the km suffix is added.
        return radius != null ?
                DataUtils.formatFloatNoZeros(Float.valueOf(radius.toString())) + " km"
                : "";
    }

    public String getPrice() {
        String priceString = "max. " + this.price + " €" + "/Tag"; // TODO: localize?
        // The literal here matches MAX_PRICE, so the no-limit value shows a fixed label instead of
        // a maximum.
        if (this.price == 200) {
            priceString = "Alle Preise";
        }
        return priceString;
    }

    public String getDistance() {
        return distance != null ?
                distance.toString() + " km"
                : "";
    }

    public String getTimeframe(Context ctx) {
        // Formats both Calendar ends with DataUtils and joins them with " - ", or returns ""
        // unless both are set.
        return (from != null && until != null) ?
                DataUtils.dateDayYearHourFormat(ctx, from) + " - " + DataUtils.dateDayYearHourFormat(ctx, until)
                : "";
    }

    public String getCarTypes() {
        String types;
        // An empty set means no type restriction; otherwise each type is converted through
        // ToStringWrapper and the results are joined with commas, in EnumSet order.
        if (carTypes.isEmpty()) {
            types = "alle Fahrzeuge"; // todo: localize
        } else {
            List<String> carTypesString = new ArrayList<>(carTypes.size());
            for (EnumCarType t : carTypes) {
                carTypesString.add(ToStringWrapper.CAR_TYPE.apply(t));
            }
            types = DataUtils.join(carTypesString, ", ");
        }
        return types;
    }

    public String getOwnerType() {
        return (ownerType == null) ? "" : ToStringWrapper.OWNER_TYPE.apply(ownerType);
    }

    public String getPollutionBadge() {
        return (pollutionBadge == null) ? "" : ToStringWrapper.POLLUTION_BADGE.apply(pollutionBadge);
    }

    public String getCarManufacturer() {
        return (carManufacturer == null) ? "" : ToStringWrapper.CAR_MANUFACTURER.apply(carManufacturer);
    }

    public String getTransmission() {
        return (transmission == null) ? "" : ToStringWrapper.CAR_TRANSMISSION.apply(transmission);
    }


    /**
     * Adds only the constraints the user actually set. Radius, car types and sort order are always
     * passed, even when null or empty. The location is chosen in a fixed order: explicit latLng,
     * then typed location text, then the last GPS fix.
     */
    private Api.ParamsForGetCarsBuilder createParamsForRegularSearch() {
        Api.ParamsForGetCarsBuilder params = new Api.ParamsForGetCarsBuilder();


        // Date interval

        if (from != null && until != null) {
            params.setFrom(from);
            params.setUntil(until);
            // A date range also restricts the results to cars available in that range.
            params.setAvailableOnly(true);
        }

        // Radius

        params.setDistanceMax(radius);

        // Price

        if (price != MAX_PRICE) {
            // Cast to float because the builder takes a float maximum, for example 80 becomes
            // 80.0.
            params.setPriceMax((float) price);
        }

        // km

        if (distance != null) {
            // Sends the numeric value of the distance choice, for example CHOICE_200 sends 200.
            params.setKmMax(distance.getValue());
        }

        // car type

        params.setCarTypes(new ArrayList<>(carTypes));

        // order

        params.setOrderBy(sort);

        // car manufacturer

        if (carManufacturer != null) {
            params.setCarManufacturerId(carManufacturer.id);
        }

        // transmission

        if (transmission != null) {
            params.setTransmission(transmission);
        }

        // seats

        if (seats != null) {
            params.setSeatsCountMin(seats);
        }

        // fuel type
        if (fuelType != null) {
            params.setFuelType(fuelType);
        }

        // kw

        if (kw != null) {
            // Maps each band to a single bound: the first two set a maximum, and MORE_THAN_150
            // sets a minimum of 150.
            switch (kw) {
                case UP_TO_90:
                    params.setKwMax(90);
                    break;
                case UP_TO_150:
                    params.setKwMax(150);
                    break;
                case MORE_THAN_150:
                    params.setKwMin(150);
                    break;
            }
        }

        // registration year

        if (registrationYear != null) {
            params.setRegistrationYearMin(registrationYear);
        }

        // kmCount

        if (kmCount != null) {
            // Maps each mileage band to an absolute km-count maximum, for example LESS_THAN_60K
            // sends 60000.
            switch (kmCount) {
                case LESS_THAN_30K:
                    params.setKmCountMax(30000);
                    break;
                case LESS_THAN_60K:
                    params.setKmCountMax(60000);
                    break;
                case LESS_THAN_100K:
                    params.setKmCountMax(100000);
                    break;
                case LESS_THAN_150K:
                    params.setKmCountMax(150000);
                    break;

            }
        }


        // pollution badge
        if (pollutionBadge != null) {
            params.setPollutionBadgeMin(pollutionBadge);
        }

        // extras
        if (extras != null) {
            for (EnumSwitchableCarSpecs spec : extras) {
                // Each selected spec is passed to CarSpecUtil.setParams with the "setNeeds" prefix
                // and true, marking it as required.
                CarSpecUtil.setParams(params, "setNeeds", spec, true);
            }
        }

        // owner type
        if (ownerType != null) {
            params.setOwnerType(ownerType);
        }

        // location
        if (latLng != null) {
            // Coordinates are narrowed from double to float for the builder.
            params.setMyLat((float) latLng.getLocation().latitude);
            params.setMyLng((float) latLng.getLocation().longitude);
        } else if (location != null && !location.isEmpty()) {
            // Used only when latLng is null; the typed place text goes to the API as-is.
            params.setPlaceInput(location);
        } else if (lastLocationFromGPS != null) {
            params.setMyLat((float) lastLocationFromGPS.getLocation().latitude);
            params.setMyLng((float) lastLocationFromGPS.getLocation().longitude);
        }
        return params;
    }

    /**
     * Sends only the nick; no other filter field is applied in this mode.
     */
    private Api.ParamsForGetCarsBuilder createParamsForNickSearch() {
        Api.ParamsForGetCarsBuilder params = new Api.ParamsForGetCarsBuilder();
        // TODO Check if we must provide more params when nick is given.
        // TODO: What about having a support for later users to manually select an area to browse
        params.setNick(carNick);

        return params;
    }

    /**
     * Entry point for building a request; the current searchMode picks the builder.
     */
    public Api.ParamsForGetCarsBuilder createParams() {
        Api.ParamsForGetCarsBuilder params = null;
        switch (searchMode) {
            case NORMAL:
                params = createParamsForRegularSearch();
                break;
            case NICK:
                params = createParamsForNickSearch();
                break;
        }
        return params;
    }

    public enum FilterKw {UP_TO_90, UP_TO_150, MORE_THAN_150}

    public enum FilterKm {LESS_THAN_30K, LESS_THAN_60K, LESS_THAN_100K, LESS_THAN_150K}

    /**
     * Distance choices in km: 50 to 100 in steps of 10, then 150 to 2000 in steps of 50, 44 values
     * in all.
     */
    public enum FilterDistance {
        CHOICE_50(50),
        CHOICE_60(60),
        CHOICE_70(70),
        CHOICE_80(80),
        CHOICE_90(90),
        CHOICE_100(100),
        CHOICE_150(150),
        CHOICE_200(200),
        CHOICE_250(250),
        CHOICE_300(300),
        CHOICE_350(350),
        CHOICE_400(400),
        CHOICE_450(450),
        CHOICE_500(500),
        CHOICE_550(550),
        CHOICE_600(600),
        CHOICE_650(650),
        CHOICE_700(700),
        CHOICE_750(750),
        CHOICE_800(800),
        CHOICE_850(850),
        CHOICE_900(900),
        CHOICE_950(950),
        CHOICE_1000(1000),
        CHOICE_1050(1050),
        CHOICE_1100(1100),
        CHOICE_1150(1150),
        CHOICE_1200(1200),
        CHOICE_1250(1250),
        CHOICE_1300(1300),
        CHOICE_1350(1350),
        CHOICE_1400(1400),
        CHOICE_1450(1450),
        CHOICE_1500(1500),
        CHOICE_1550(1550),
        CHOICE_1600(1600),
        CHOICE_1650(1650),
        CHOICE_1700(1700),
        CHOICE_1750(1750),
        CHOICE_1800(1800),
        CHOICE_1850(1850),
        CHOICE_1900(1900),
        CHOICE_1950(1950),
        CHOICE_2000(2000);

        private final Integer value;

        FilterDistance(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            // Returns the bare number as text, for example "200", which getDistance then suffixes
            // with " km".
            return value == null ? "" : value.toString();
        }
    }
}
