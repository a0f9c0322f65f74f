/*
 * Pairs any value with a FormatStrategy so that toString yields a display label while getItem
 * still returns the original value. Equality is decided by the wrapped item alone, so a wrapper
 * compares equal to another wrapper of an equal item, or to the bare item itself, whatever
 * strategies are involved. The static strategies map model fields and enum constants to fixed
 * German labels; CarHandler calls CAR_TYPE, FUEL_TYPE and CAR_TRANSMISSION directly and guards
 * against null first. createFromList and createFromArray wrap every element with one shared
 * strategy, keeping order.
 */
package com.selrovel.android.occ;

import com.selrovel.android.occ.model.CarFilter;

import de.torralix.occ.models.CarManufacturer;
import de.torralix.occ.models.CarModel;
import de.torralix.occ.models.EnumCarCategory;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.EnumDamageKind;
import de.torralix.occ.models.EnumDamagePosition;
import de.torralix.occ.models.EnumFuelType;
import de.torralix.occ.models.EnumLicenseType;
import de.torralix.occ.models.EnumOwnerType;
import de.torralix.occ.models.EnumPollutionBadge;
import de.torralix.occ.models.EnumPropertySituation;
import de.torralix.occ.models.EnumRepetitionMode;
import de.torralix.occ.models.EnumTransmission;
import de.torralix.occ.models.EnumWeekday;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper to allow customized string formatting of models
 *
 */
public class ToStringWrapper<T> {

    /**
     * May be null; equals handles that, but toString passes null straight to the strategy, and
     * every switch-based strategy except DAMAGE_KIND then throws NullPointerException.
     */
    private T item;
    /**
     * Declared without a type argument, which is why toString needs the unchecked suppression; the
     * constructor still ties it to T.
     */
    private FormatStrategy formatStrategy;

    /**
     * formatStrategy must not be null, or the first toString call throws NullPointerException.
     */
    public ToStringWrapper(T item, FormatStrategy<T> formatStrategy) {
        this.item = item;
        this.formatStrategy = formatStrategy;
    }

    /**
     * Returns the wrapped object unchanged, so callers can get back the model behind a chosen
     * label.
     */
    public T getItem() {
        return item;
    }

    /**
     * Delegates all text to the strategy, so the label changes with the strategy while the wrapped
     * item stays the same.
     */
    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return formatStrategy.apply(item);
    }

    @Override
    public boolean equals(Object o) {
        // Unwraps a wrapper argument to its item; any other argument is compared directly, so a
        // wrapper of EnumCarType.SUV equals EnumCarType.SUV itself.
        Object other = o instanceof ToStringWrapper ? ((ToStringWrapper<?>) o).item : o;
        // Both null gives true; exactly one null gives false.
        if (other == null || item == null) {
            return other == item;
        }
        // Requires the exact same runtime class before calling equals, so an Integer 1 and a Long
        // 1 are never equal here.
        return other.getClass().equals(item.getClass()) && other.equals(item);
    }

    // Strategies for each model type
    public static final FormatStrategy<CarManufacturer> CAR_MANUFACTURER =  item -> item.name;

    /**
     * Reads the field directly, so a null item throws NullPointerException.
     */
    public static final FormatStrategy<CarModel> CAR_MODEL =  item -> item.modelName;

    /**
     * CarHandler.getType passes only non-null values here.
     */
    public static final FormatStrategy<EnumCarType> CAR_TYPE = enumObj -> {
        switch (enumObj) {
            case COMPACT_CAR:
                return "Kleinwagen";
            case CONVERTIBLE:
                return "Cabrio";
            case LIMOUSINE:
                return "Limousine";
            case STATION_WAGON:
                return "Kombi";
            case TRANSPORTER:
                return "Transporter";
            case VAN:
                return "Van";
            case VINTAGE_CAR:
                return "Oldtimer";
            case SUV:
                return "SUV";
            case SPORTSCAR:
                return "Sportwagen";
            case RECREATIONAL_VEHICLE:
                return "Wohnmobil";
            case SCOOTER:
                return "Roller";
            case OTHER:
                return "Andere";
        }
        // Reached only by a constant that no case lists; it also satisfies the compiler, which
        // does not treat an enum switch as exhaustive.
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * Each enum strategy below follows the same pattern: one case per known constant, then an
     * IllegalArgumentException carrying the constant's name.
     */
    public static final FormatStrategy<EnumCarCategory> CAR_CATEGORY =  enumObj -> {
        switch (enumObj) {
            case FAST:
                return "Flotte Maschine";
            case FANCY:
                return "Schicke Kutsche";
            case HEAVY:
                return "Schweres Gerät";
            case SMALL:
                return "Kleiner Flitzer";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * CarHandler.getTransmission uses this after its own null check.
     */
    public static final FormatStrategy<EnumTransmission> CAR_TRANSMISSION =  enumObj -> {
        switch (enumObj) {
            case AUTOMATIC:
                return "Automatik";
            case MANUAL:
                return "Manuell";
            case SEMI_AUTOMATIC:
                return "Halb-Automatik";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    public static final FormatStrategy<EnumPollutionBadge> POLLUTION_BADGE =  enumObj -> {
        switch (enumObj) {
            case NONE:
                return "Keine";
            case RED:
                return "Rot";
            case YELLOW:
                return "Gelb";
            case GREEN:
                return "Grün";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * CarHandler.getFuelType uses this after its own null check.
     */
    public static final FormatStrategy<EnumFuelType> FUEL_TYPE =  enumObj -> {
        switch (enumObj) {
            case DIESEL:
                return "Diesel";
            case PETROL:
                return "Benzin (bleifrei)";
            case SUPER_PETROL:
                return "Super (bleifrei)";
            case NATURAL_GAS:
                return "Erdgas (CNG)";
            case LIQUID_GAS:
                return "Autogas (LPG)";
            case BIO_GAS:
                return "Biogas";
            case ELECTRIC:
                return "Elektrisch";
            case HYBRID_ELECTRIC_PETROL:
                return "Hybrid (Benzin / Elektrisch)";
            case HYBRID_ELECTRIC_DIESEL:
                return "Hybrid (Diesel / Elektrisch)";
            case HYDROGEN:
                return "Wasserstoff";
            case OTHER:
                return "Andere";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    public static final FormatStrategy<EnumLicenseType> LICENSE_TYPE =  enumObj -> {
        switch (enumObj) {
            case GERMAN:
                return "Deutscher Führerschein";
            case EUROPEAN_WITH_GERMAN_HOME:
                return "EU Führerschein - Wohnsitz Deutschland";
            case EUROPEAN_WITH_NONGERMAN_HOME:
                return "EU Führerschein - Wohnsitz nicht Deutschland";
            case NON_EUROPEAN:
                return "Kein EU Führerschein";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * The labels are lowercase, unlike the other strategies.
     */
    public static final FormatStrategy<EnumOwnerType> OWNER_TYPE =  enumObj -> {
        switch (enumObj) {
            case PRIVATE:
                return "privat";
            case COMMERCIAL:
                return "gewerblich";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * Each label gives both units; the kW figures follow from CarHandler.PS_TO_KW_FACTOR, e.g. 90
     * × 0.7354987 ≈ 66.2 → 66 and 150 × 0.7354987 ≈ 110.3 → 110.
     */
    public static final FormatStrategy<CarFilter.FilterKw> KW =  enumObj -> {
        switch (enumObj) {
            case UP_TO_90:
                return "bis 90 PS / 66 kW";
            case UP_TO_150:
                return "bis 150 PS / 110 kW";
            case MORE_THAN_150:
                return "über 150 PS / 110 kW";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * The thousands separators are fixed in the text and do not follow the device locale, unlike
     * CarHandler.getKmCountScaled, which formats with %,d.
     */
    public static final FormatStrategy<CarFilter.FilterKm> KM =  enumObj -> {
        switch (enumObj) {
            case LESS_THAN_30K:
                return "weniger als 30.000 km";
            case LESS_THAN_60K:
                return "weniger als 60.000 km";
            case LESS_THAN_100K:
                return "weniger als 100.000 km";
            case LESS_THAN_150K:
                return "weniger als 150.000 km";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * The two leasing constants, and likewise the two company constants, each get a distinct
     * label.
     */
    public static final FormatStrategy<EnumPropertySituation> PROPERTY_SITUATION =  enumObj -> {
        switch (enumObj) {
            case OWNER:
                return "Eigentümer";
            case COMMISSIONED_BY_OWNER:
                return "Vollmacht des Eigentümers";
            case LEASED:
                return "Leasing (nicht von Opel Leasing GmbH)";
            case LEASED_OPEL:
                return "Leasing (Opel Leasing GmbH)";
            case COMPANY:
                return "Mitarbeiterfahrzeug";
            case COMPANY_OPEL:
                return "Opel-Mitarbeiterleasing";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * WEEKDAY_SHORT below maps the same enum to two-letter abbreviations; choose one or the other
     * by the space available.
     */
    public static final FormatStrategy<EnumWeekday> WEEKDAY_LONG =  enumObj -> {
        switch (enumObj) {
            case SUN:
                return "Sonntag";
            case MON:
                return "Montag";
            case TUE:
                return "Dienstag";
            case WED:
                return "Mittwoch";
            case THU:
                return "Donnerstag";
            case FRI:
                return "Freitag";
            case SAT:
                return "Samstag";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    public static final FormatStrategy<EnumWeekday> WEEKDAY_SHORT =  enumObj -> {
        switch (enumObj) {
            case SUN:
                return "So";
            case MON:
                return "Mo";
            case TUE:
                return "Di";
            case WED:
                return "Mi";
            case THU:
                return "Do";
            case FRI:
                return "Fr";
            case SAT:
                return "Sa";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    public static final FormatStrategy<EnumRepetitionMode> REPETITION_MODE =  enumObj -> {
        switch (enumObj) {
            case NONE:
                return "Einmalig";
            case DAILY:
                return "Täglich";
            case WEEKLY:
                return "Wöchentlich";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * Follows java.util.Calendar numbering, where 1 is SUNDAY and 7 is SATURDAY, so
     * Calendar.get(Calendar.DAY_OF_WEEK) can be passed in directly. Unboxing a null Integer throws
     * NullPointerException, and values outside 1..7, such as 0 or 8, reach the
     * IllegalArgumentException.
     */
    public static final FormatStrategy<Integer> DAY_OF_WEEK =  number -> {
        switch (number) {
            case 1:
                return "Sonntag";
            case 2:
                return "Montag";
            case 3:
                return "Dienstag";
            case 4:
                return "Mittwoch";
            case 5:
                return "Donnerstag";
            case 6:
                return "Freitag";
            case 7:
                return "Samstag";
        }
        throw new IllegalArgumentException(number.toString());
    };

    public static final FormatStrategy<EnumDamageKind> DAMAGE_KIND =  enumObj -> {
        // This is the only strategy that accepts null; it gives the same label as OTHER.
        if (enumObj == null) {
            return "Andere";
        }
        switch (enumObj) {
            case BUMP:
                return "Delle";
            case HOLE:
                return "Loch";
            case CRACK:
                return "Riss";
            case LARGE_BUMP:
                return "Tiefe Delle";
            case SCRATCH:
                return "Kratzer";
            case LARGE_SCRATCH:
                return "Großer Kratzer";
            case ROCKFALL:
                return "Steinschlag";
            case OTHER:
                return "Andere";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * Names that start with front or back and names that start with a side are kept apart, so
     * FRONT_RIGHT and RIGHT_FRONT give different labels.
     */
    public static final FormatStrategy<EnumDamagePosition> DAMAGE_POSITION =  enumObj -> {
        switch (enumObj) {
            case BACK:
                return "hinten";
            case BACK_LEFT:
                return "hinten links";
            case BACK_RIGHT:
                return "hinten rechts";
            case FRONT:
                return "vorne";
            case FRONT_LEFT:
                return "vorne links";
            case FRONT_RIGHT:
                return "vorne rechts";
            case RIGHT_FRONT:
                return "rechts vorne";
            case RIGHT_CENTER:
                return "rechts mitte";
            case RIGHT_BACK:
                return "rechts hinten";
            case LEFT_FRONT:
                return "links vorne";
            case LEFT_CENTER:
                return "links mitte";
            case LEFT_BACK:
                return "links hinten";
            case BOTTOM_FRONT:
                return "unten vorne";
            case BOTTOM_CENTER:
                return "unten mitte";
            case BOTTOM_BACK:
                return "unten hinten";
            case TOP_FRONT:
                return "oben vorne";
            case TOP_CENTER:
                return "oben mitte";
            case TOP_BACK:
                return "oben hinten";
        }
        throw new IllegalArgumentException(enumObj.toString());
    };

    /**
     * Inner helper for string formatting strategies
     *
     */
    public interface FormatStrategy<S> {
        /**
         * Implementations here either return a label or throw; none returns null.
         */
        String apply(S s);
    }

    /**
     * Generate a wrapped list from an actual list
     *
     * @param actualList The actual list to convert
     * @param <T> The wrapped model class (i.e. CarModel)
     * @return Wrapped list of models
     */
    public static <T> List<ToStringWrapper<T>> createFromList(List<T> actualList, FormatStrategy<T> formatStrategy) {
        // Sized to the input; a null list throws NullPointerException and an empty list gives an
        // empty result. Every element gets its own wrapper, nulls and duplicates included, in the
        // same order.
        List<ToStringWrapper<T>> list = new ArrayList<>(actualList.size());
        for (T actualItem : actualList) {
            list.add(new ToStringWrapper<>(actualItem, formatStrategy));
        }
        return list;
    }

    /**
     * Generate a wrapped list from an array
     *
     * @param actualList The array to convert
     * @param <T> The wrapped model class (i.e. CarModel)
     * @return Wrapped list of models
     */
    public static <T> List<ToStringWrapper<T>> createFromArray(T[] actualList, FormatStrategy<T> formatStrategy) {
        // Works like createFromList but over an array, which can hold enum values() directly; the
        // result is a new, modifiable ArrayList.
        List<ToStringWrapper<T>> list = new ArrayList<>(actualList.length);
        for (T actualItem : actualList) {
            list.add(new ToStringWrapper<>(actualItem, formatStrategy));
        }
        return list;
    }
}
