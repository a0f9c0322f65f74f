/*
 * Holds one car search as nullable fields bound to snake_case JSON keys: period, distance and
 * vehicle filters, paging counters and a list of Car results. An object comes from either of two
 * paths. One is chaining the Builder's with-methods onto a single shared instance and then calling
 * build. The other is parsing JSON with fromJSON, which the Parcelable CREATOR also uses to
 * rebuild an object from one string read out of a parcel. Every field is a reference type, so null
 * marks a value that was never set, distinct from false or zero. equals compares each field
 * declared here pairwise, counting two nulls as a match.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
* Models a car search with filters.
*
* Call the {@link CarSearch.Builder} to construct an object of this class.
* It offers support for method chaining for easyer object creation.
*
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarSearch extends BaseModel {

    /**
     * from and until bound the search period as whole Calendar objects. equals compares them with
     * Calendar.equals, which weighs time zone and calendar settings as well as the instant, so the
     * same moment held in two different zones does not match.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    /**
     * kmMax, like seatsCountMin, driverAge and driverLicenseAge, is a boxed Integer. Nothing in
     * this class checks its range, so zero or negative values pass through both the builder and
     * the JSON path unchanged.
     */
    @JsonProperty("km_max")
    public Integer kmMax;

    /**
     * distanceMax, transmission and fuelType hold enum constants, and equals matches them by
     * constant identity.
     */
    @JsonProperty("distance_max")
    public EnumDistanceMax distanceMax;

    /**
     * carTypes is a list, so order and duplicates matter: equals uses List.equals, which compares
     * element by element, and the builder appends to the list rather than replacing it.
     */
    @JsonProperty("car_types")
    public List<EnumCarType> carTypes;

    @JsonProperty("seats_count_min")
    public Integer seatsCountMin;

    @JsonProperty("transmission")
    public EnumTransmission transmission;

    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;

    /**
     * Each needs field is a three-state Boolean: TRUE, FALSE, or null when the builder never set
     * it or the JSON lacked the key. In equals, null matches only null, so a search with
     * needsAirConditioner FALSE differs from one where it is unset.
     */
    @JsonProperty("needs_air_conditioner")
    public Boolean needsAirConditioner;

    @JsonProperty("needs_airbag")
    public Boolean needsAirbag;

    @JsonProperty("needs_alarm_system")
    public Boolean needsAlarmSystem;

    @JsonProperty("needs_all_wheel")
    public Boolean needsAllWheel;

    @JsonProperty("needs_android_auto")
    public Boolean needsAndroidAuto;

    @JsonProperty("needs_antilock_braking_system")
    public Boolean needsAntilockBrakingSystem;

    @JsonProperty("needs_apple_carplay")
    public Boolean needsAppleCarplay;

    @JsonProperty("needs_automatic_headlamps")
    public Boolean needsAutomaticHeadlamps;

    @JsonProperty("needs_baby_seat_group_0")
    public Boolean needsBabySeatGroup0;

    @JsonProperty("needs_baby_seat_group_1")
    public Boolean needsBabySeatGroup1;

    @JsonProperty("needs_baby_seat_group_2")
    public Boolean needsBabySeatGroup2;

    @JsonProperty("needs_bike_rack")
    public Boolean needsBikeRack;

    @JsonProperty("needs_blind_spot_monitor")
    public Boolean needsBlindSpotMonitor;

    @JsonProperty("needs_bluetooth")
    public Boolean needsBluetooth;

    @JsonProperty("needs_collision_warning_system")
    public Boolean needsCollisionWarningSystem;

    @JsonProperty("needs_compact_disc_player")
    public Boolean needsCompactDiscPlayer;

    @JsonProperty("needs_cruise_control")
    public Boolean needsCruiseControl;

    @JsonProperty("needs_electronic_stabilization_program")
    public Boolean needsElectronicStabilizationProgram;

    @JsonProperty("needs_isofix")
    public Boolean needsIsofix;

    @JsonProperty("needs_isofix_base")
    public Boolean needsIsofixBase;

    @JsonProperty("needs_massage_seats")
    public Boolean needsMassageSeats;

    @JsonProperty("needs_mp3_player_connection")
    public Boolean needsMp3PlayerConnection;

    @JsonProperty("needs_navigation_system")
    public Boolean needsNavigationSystem;

    @JsonProperty("needs_opel_onstar")
    public Boolean needsOpelOnstar;

    @JsonProperty("needs_parking_assist_system")
    public Boolean needsParkingAssistSystem;

    @JsonProperty("needs_passenger_airbag")
    public Boolean needsPassengerAirbag;

    @JsonProperty("needs_pre_heating")
    public Boolean needsPreHeating;

    @JsonProperty("needs_radio")
    public Boolean needsRadio;

    @JsonProperty("needs_reversing_camera")
    public Boolean needsReversingCamera;

    @JsonProperty("needs_roof_box")
    public Boolean needsRoofBox;

    @JsonProperty("needs_snow_chains")
    public Boolean needsSnowChains;

    @JsonProperty("needs_tow_hitch")
    public Boolean needsTowHitch;

    @JsonProperty("needs_traction_control_system")
    public Boolean needsTractionControlSystem;

    @JsonProperty("needs_usb")
    public Boolean needsUsb;

    @JsonProperty("needs_winter_tire")
    public Boolean needsWinterTire;

    @JsonProperty("needs_lane_change_assistent")
    public Boolean needsLaneChangeAssistent;

    /**
     * smokingAllowed and animalsAllowed follow the same three-state Boolean rule as the needs
     * fields.
     */
    @JsonProperty("smoking_allowed")
    public Boolean smokingAllowed;

    @JsonProperty("animals_allowed")
    public Boolean animalsAllowed;

    /**
     * priceMin and priceMax are compared with Float.equals, which compares bit patterns: NaN
     * equals NaN, and 0.0f does not equal -0.0f. Nothing here keeps priceMin at or below priceMax.
     */
    @JsonProperty("price_min")
    public Float priceMin;

    @JsonProperty("price_max")
    public Float priceMax;

    @JsonProperty("driver_age")
    public Integer driverAge;

    @JsonProperty("driver_license_age")
    public Integer driverLicenseAge;

    /**
     * ownerType and place are free strings, compared case-sensitively through String.equals, so
     * "x" and "X" make two different searches.
     */
    @JsonProperty("owner_type")
    public String ownerType;

    @JsonProperty("place")
    public String place;

    /**
     * Equality of carModel is delegated to CarModel.equals. The field holds whatever reference was
     * assigned.
     */
    @JsonProperty("car_model")
    public CarModel carModel;

    /**
     * page and pageSize are part of equals, so two searches with identical filters on different
     * pages are not equal.
     */
    @JsonProperty("page")
    public Integer page;

    @JsonProperty("page_size")
    public Integer pageSize;

    /**
     * totalCount, totalPages and results are also compared in equals. An object that carries
     * returned counts or cars therefore never equals a fresh search with the same filters and
     * those fields null.
     */
    @JsonProperty("total_count")
    public Integer totalCount;

    @JsonProperty("total_pages")
    public Integer totalPages;

    /**
     * results holds Car objects, and equals matches them pairwise and in order through Car.equals.
     */
    @JsonProperty("results")
    public List<Car> results;

    /**
     * lat and lng use the same Float bit-pattern comparison as the prices. place is stored
     * independently of them, and nothing here keeps the two consistent.
     */
    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    /**
     * Returns true only when other has exactly this runtime class and every field declared in this
     * class matches, with null matching only null. No superclass equality is consulted, so any
     * state held in BaseModel does not affect the result.
     */
    @Override
    public boolean equals(Object other) {
        // isEqual starts false, so a null argument, a class mismatch or any differing field all
        // fall through to return false.
        boolean isEqual = false;
        // Comparing getClass() instead of using instanceof means an instance of a subclass never
        // equals a plain CarSearch, which keeps the result the same whichever side equals is
        // called on. Example: a.equals(null) is false through the first operand.
        if (other != null && this.getClass().equals(other.getClass())) {
            // The class check just passed, so this cast cannot throw ClassCastException.
            CarSearch otherInstance = (CarSearch) other;
            // Each clause follows one pattern: both sides null, or this side non-null and equal to
            // the other side. When this side is null and the other is set, both halves fail.
            // Because && short-circuits, the first mismatching field ends the whole comparison.
            if ((

                    ((this.from == null && otherInstance.from == null) || (this.from != null && this.from.equals(otherInstance.from)))
                    && ((this.until == null && otherInstance.until == null) || (this.until != null && this.until.equals(otherInstance.until)))
                    && ((this.kmMax == null && otherInstance.kmMax == null) || (this.kmMax != null && this.kmMax.equals(otherInstance.kmMax)))
                    && ((this.distanceMax == null && otherInstance.distanceMax == null) || (this.distanceMax != null && this.distanceMax.equals(otherInstance.distanceMax)))
                    && ((this.carTypes == null && otherInstance.carTypes == null) || (this.carTypes != null && this.carTypes.equals(otherInstance.carTypes)))
                    && ((this.seatsCountMin == null && otherInstance.seatsCountMin == null) || (this.seatsCountMin != null && this.seatsCountMin.equals(otherInstance.seatsCountMin)))
                    && ((this.transmission == null && otherInstance.transmission == null) || (this.transmission != null && this.transmission.equals(otherInstance.transmission)))
                    && ((this.fuelType == null && otherInstance.fuelType == null) || (this.fuelType != null && this.fuelType.equals(otherInstance.fuelType)))
                    && ((this.needsAirConditioner == null && otherInstance.needsAirConditioner == null) || (this.needsAirConditioner != null && this.needsAirConditioner.equals(otherInstance.needsAirConditioner)))
                    && ((this.needsAirbag == null && otherInstance.needsAirbag == null) || (this.needsAirbag != null && this.needsAirbag.equals(otherInstance.needsAirbag)))
                    && ((this.needsAlarmSystem == null && otherInstance.needsAlarmSystem == null) || (this.needsAlarmSystem != null && this.needsAlarmSystem.equals(otherInstance.needsAlarmSystem)))
                    && ((this.needsAllWheel == null && otherInstance.needsAllWheel == null) || (this.needsAllWheel != null && this.needsAllWheel.equals(otherInstance.needsAllWheel)))
                    && ((this.needsAndroidAuto == null && otherInstance.needsAndroidAuto == null) || (this.needsAndroidAuto != null && this.needsAndroidAuto.equals(otherInstance.needsAndroidAuto)))
                    && ((this.needsAntilockBrakingSystem == null && otherInstance.needsAntilockBrakingSystem == null) || (this.needsAntilockBrakingSystem != null && this.needsAntilockBrakingSystem.equals(otherInstance.needsAntilockBrakingSystem)))
                    && ((this.needsAppleCarplay == null && otherInstance.needsAppleCarplay == null) || (this.needsAppleCarplay != null && this.needsAppleCarplay.equals(otherInstance.needsAppleCarplay)))
                    && ((this.needsAutomaticHeadlamps == null && otherInstance.needsAutomaticHeadlamps == null) || (this.needsAutomaticHeadlamps != null && this.needsAutomaticHeadlamps.equals(otherInstance.needsAutomaticHeadlamps)))
                    && ((this.needsBabySeatGroup0 == null && otherInstance.needsBabySeatGroup0 == null) || (this.needsBabySeatGroup0 != null && this.needsBabySeatGroup0.equals(otherInstance.needsBabySeatGroup0)))
                    && ((this.needsBabySeatGroup1 == null && otherInstance.needsBabySeatGroup1 == null) || (this.needsBabySeatGroup1 != null && this.needsBabySeatGroup1.equals(otherInstance.needsBabySeatGroup1)))
                    && ((this.needsBabySeatGroup2 == null && otherInstance.needsBabySeatGroup2 == null) || (this.needsBabySeatGroup2 != null && this.needsBabySeatGroup2.equals(otherInstance.needsBabySeatGroup2)))
                    && ((this.needsBikeRack == null && otherInstance.needsBikeRack == null) || (this.needsBikeRack != null && this.needsBikeRack.equals(otherInstance.needsBikeRack)))
                    && ((this.needsBlindSpotMonitor == null && otherInstance.needsBlindSpotMonitor == null) || (this.needsBlindSpotMonitor != null && this.needsBlindSpotMonitor.equals(otherInstance.needsBlindSpotMonitor)))
                    && ((this.needsBluetooth == null && otherInstance.needsBluetooth == null) || (this.needsBluetooth != null && this.needsBluetooth.equals(otherInstance.needsBluetooth)))
                    && ((this.needsCollisionWarningSystem == null && otherInstance.needsCollisionWarningSystem == null) || (this.needsCollisionWarningSystem != null && this.needsCollisionWarningSystem.equals(otherInstance.needsCollisionWarningSystem)))
                    && ((this.needsCompactDiscPlayer == null && otherInstance.needsCompactDiscPlayer == null) || (this.needsCompactDiscPlayer != null && this.needsCompactDiscPlayer.equals(otherInstance.needsCompactDiscPlayer)))
                    && ((this.needsCruiseControl == null && otherInstance.needsCruiseControl == null) || (this.needsCruiseControl != null && this.needsCruiseControl.equals(otherInstance.needsCruiseControl)))
                    && ((this.needsElectronicStabilizationProgram == null && otherInstance.needsElectronicStabilizationProgram == null) || (this.needsElectronicStabilizationProgram != null && this.needsElectronicStabilizationProgram.equals(otherInstance.needsElectronicStabilizationProgram)))
                    && ((this.needsIsofix == null && otherInstance.needsIsofix == null) || (this.needsIsofix != null && this.needsIsofix.equals(otherInstance.needsIsofix)))
                    && ((this.needsIsofixBase == null && otherInstance.needsIsofixBase == null) || (this.needsIsofixBase != null && this.needsIsofixBase.equals(otherInstance.needsIsofixBase)))
                    && ((this.needsMassageSeats == null && otherInstance.needsMassageSeats == null) || (this.needsMassageSeats != null && this.needsMassageSeats.equals(otherInstance.needsMassageSeats)))
                    && ((this.needsMp3PlayerConnection == null && otherInstance.needsMp3PlayerConnection == null) || (this.needsMp3PlayerConnection != null && this.needsMp3PlayerConnection.equals(otherInstance.needsMp3PlayerConnection)))
                    && ((this.needsNavigationSystem == null && otherInstance.needsNavigationSystem == null) || (this.needsNavigationSystem != null && this.needsNavigationSystem.equals(otherInstance.needsNavigationSystem)))
                    && ((this.needsOpelOnstar == null && otherInstance.needsOpelOnstar == null) || (this.needsOpelOnstar != null && this.needsOpelOnstar.equals(otherInstance.needsOpelOnstar)))
                    && ((this.needsParkingAssistSystem == null && otherInstance.needsParkingAssistSystem == null) || (this.needsParkingAssistSystem != null && this.needsParkingAssistSystem.equals(otherInstance.needsParkingAssistSystem)))
                    && ((this.needsPassengerAirbag == null && otherInstance.needsPassengerAirbag == null) || (this.needsPassengerAirbag != null && this.needsPassengerAirbag.equals(otherInstance.needsPassengerAirbag)))
                    && ((this.needsPreHeating == null && otherInstance.needsPreHeating == null) || (this.needsPreHeating != null && this.needsPreHeating.equals(otherInstance.needsPreHeating)))
                    && ((this.needsRadio == null && otherInstance.needsRadio == null) || (this.needsRadio != null && this.needsRadio.equals(otherInstance.needsRadio)))
                    && ((this.needsReversingCamera == null && otherInstance.needsReversingCamera == null) || (this.needsReversingCamera != null && this.needsReversingCamera.equals(otherInstance.needsReversingCamera)))
                    && ((this.needsRoofBox == null && otherInstance.needsRoofBox == null) || (this.needsRoofBox != null && this.needsRoofBox.equals(otherInstance.needsRoofBox)))
                    && ((this.needsSnowChains == null && otherInstance.needsSnowChains == null) || (this.needsSnowChains != null && this.needsSnowChains.equals(otherInstance.needsSnowChains)))
                    && ((this.needsTowHitch == null && otherInstance.needsTowHitch == null) || (this.needsTowHitch != null && this.needsTowHitch.equals(otherInstance.needsTowHitch)))
                    && ((this.needsTractionControlSystem == null && otherInstance.needsTractionControlSystem == null) || (this.needsTractionControlSystem != null && this.needsTractionControlSystem.equals(otherInstance.needsTractionControlSystem)))
                    && ((this.needsUsb == null && otherInstance.needsUsb == null) || (this.needsUsb != null && this.needsUsb.equals(otherInstance.needsUsb)))
                    && ((this.needsWinterTire == null && otherInstance.needsWinterTire == null) || (this.needsWinterTire != null && this.needsWinterTire.equals(otherInstance.needsWinterTire)))
                    && ((this.needsLaneChangeAssistent == null && otherInstance.needsLaneChangeAssistent == null) || (this.needsLaneChangeAssistent != null && this.needsLaneChangeAssistent.equals(otherInstance.needsLaneChangeAssistent)))
                    && ((this.smokingAllowed == null && otherInstance.smokingAllowed == null) || (this.smokingAllowed != null && this.smokingAllowed.equals(otherInstance.smokingAllowed)))
                    && ((this.animalsAllowed == null && otherInstance.animalsAllowed == null) || (this.animalsAllowed != null && this.animalsAllowed.equals(otherInstance.animalsAllowed)))
                    && ((this.priceMin == null && otherInstance.priceMin == null) || (this.priceMin != null && this.priceMin.equals(otherInstance.priceMin)))
                    && ((this.priceMax == null && otherInstance.priceMax == null) || (this.priceMax != null && this.priceMax.equals(otherInstance.priceMax)))
                    && ((this.driverAge == null && otherInstance.driverAge == null) || (this.driverAge != null && this.driverAge.equals(otherInstance.driverAge)))
                    && ((this.driverLicenseAge == null && otherInstance.driverLicenseAge == null) || (this.driverLicenseAge != null && this.driverLicenseAge.equals(otherInstance.driverLicenseAge)))
                    && ((this.ownerType == null && otherInstance.ownerType == null) || (this.ownerType != null && this.ownerType.equals(otherInstance.ownerType)))
                    && ((this.place == null && otherInstance.place == null) || (this.place != null && this.place.equals(otherInstance.place)))
                    && ((this.carModel == null && otherInstance.carModel == null) || (this.carModel != null && this.carModel.equals(otherInstance.carModel)))
                    && ((this.page == null && otherInstance.page == null) || (this.page != null && this.page.equals(otherInstance.page)))
                    && ((this.pageSize == null && otherInstance.pageSize == null) || (this.pageSize != null && this.pageSize.equals(otherInstance.pageSize)))
                    && ((this.totalCount == null && otherInstance.totalCount == null) || (this.totalCount != null && this.totalCount.equals(otherInstance.totalCount)))
                    && ((this.totalPages == null && otherInstance.totalPages == null) || (this.totalPages != null && this.totalPages.equals(otherInstance.totalPages)))
                    && ((this.results == null && otherInstance.results == null) || (this.results != null && this.results.equals(otherInstance.results)))
                    && ((this.lat == null && otherInstance.lat == null) || (this.lat != null && this.lat.equals(otherInstance.lat)))
                    && ((this.lng == null && otherInstance.lng == null) || (this.lng != null && this.lng.equals(otherInstance.lng)))

                    )) {
                // Reached only when every clause in the chain held.
                isEqual = true;
            }
        }
        // A single exit point; isEqual still holds false unless every check above succeeded.
        return isEqual;
    }

    /**
     * Tries to get a {@link CarSearch} object from a JSON string.
     *
     * @return A {@link CarSearch} object deserialized from the JSON.
     */
    public static CarSearch fromJSON(String jsonString) {
        // output stays null whenever readValue throws, so null is the only failure signal callers
        // get.
        CarSearch output = null;
        try {
            // Unknown JSON keys are skipped because of the class annotation. Any IOException, such
            // as malformed JSON or a value that does not fit a field's type, is logged, and the
            // caller only sees null.
            output = getObjectMapper().readValue(jsonString, CarSearch.class);
        } catch (IOException ex) {
            // Logs at error level with the stack trace under the tag CarSearch. The exception is
            // then swallowed rather than rethrown.
            Log.e("CarSearch", "Could not parse CarSearch from JSON", ex);
        }

        // Returns either the parsed object or null. Callers must null-check it before use.
        return output;
    }

    /**
     * @see Parcelable
     */
    public static final Parcelable.Creator<CarSearch> CREATOR = new Parcelable.Creator<CarSearch>() {


        // Reads exactly one string from the parcel and rebuilds the object through fromJSON. The
        // parcel must therefore hold the JSON text as its next string value.
        @Override
        public CarSearch createFromParcel(Parcel in) {
            String jsonString = in.readString();
            // A null string returns null without parsing. Malformed JSON also yields null, through
            // the catch in fromJSON, so this creator can return null in either case.
            return jsonString != null ? CarSearch.fromJSON(jsonString) : null;
        }

        @Override
        public CarSearch[] newArray(int i) {
            // Returns an array of length i filled with nulls, as Parcelable.Creator expects.
            return new CarSearch[i];
        }
    };

    /**
     * The Builder class to create {@link CarSearch} objects.
     * You can use method chaining to set the information the object.
     * <br>
     * To finish the build and get the object call the build() methode.
     */
    public static class Builder {
        /**
         * The builder owns one CarSearch from the moment it is constructed. Every with-method
         * writes into it, and build returns that same reference. with-calls made after build
         * therefore keep changing the object already handed out, and a second build returns the
         * identical instance.
         */
        private final CarSearch mInstance = new CarSearch();


        /**
         * The field declarations have no initializers, so each field of mInstance starts null. Any
         * with-method that is never called leaves its field null.
         */
        public Builder() {

        }

        /**
         * Stores the caller's Calendar reference, not a copy. Moving that calendar later, for
         * example with add, changes this search's from as well.
         */
        public Builder withFrom(Calendar from) {
            mInstance.from = from;
            return this;
        }

        public Builder withUntil(Calendar until) {
            mInstance.until = until;
            return this;
        }

        /**
         * Scalar with-methods overwrite their field. For example, withKmMax(100) followed by
         * withKmMax(null) leaves kmMax null, which clears the filter again.
         */
        public Builder withKmMax(Integer kmMax) {
            mInstance.kmMax = kmMax;
            return this;
        }

        public Builder withDistanceMax(EnumDistanceMax distanceMax) {
            mInstance.distanceMax = distanceMax;
            return this;
        }

        /**
         * Appends instead of replacing. For example, withCarTypes(A) and then withCarTypes(B, A)
         * leaves [A, B, A], keeping order and duplicates. Calling it with no arguments leaves an
         * empty list, which equals treats as different from null.
         */
        public Builder withCarTypes(EnumCarType... carTypes) {
            // The list is created only on the first call, so later calls add to the same list.
            if (mInstance.carTypes == null) {
                mInstance.carTypes = new ArrayList<>();
            }
            // addAll copies the elements out of the varargs array, so changing that array
            // afterwards does not touch carTypes. Passing a null array makes Arrays.asList throw
            // NullPointerException, after the list above has already been created.
            mInstance.carTypes.addAll(Arrays.asList(carTypes));
            return this;
        }

        public Builder withSeatsCountMin(Integer seatsCountMin) {
            mInstance.seatsCountMin = seatsCountMin;
            return this;
        }

        public Builder withTransmission(EnumTransmission transmission) {
            mInstance.transmission = transmission;
            return this;
        }

        public Builder withFuelType(EnumFuelType fuelType) {
            mInstance.fuelType = fuelType;
            return this;
        }

        /**
         * Like every needs setter below, TRUE or FALSE sets the requirement, and null returns the
         * field to the unset state that equals only matches with null.
         */
        public Builder withNeedsAirConditioner(Boolean needsAirConditioner) {
            mInstance.needsAirConditioner = needsAirConditioner;
            return this;
        }

        public Builder withNeedsAirbag(Boolean needsAirbag) {
            mInstance.needsAirbag = needsAirbag;
            return this;
        }

        public Builder withNeedsAlarmSystem(Boolean needsAlarmSystem) {
            mInstance.needsAlarmSystem = needsAlarmSystem;
            return this;
        }

        public Builder withNeedsAllWheel(Boolean needsAllWheel) {
            mInstance.needsAllWheel = needsAllWheel;
            return this;
        }

        public Builder withNeedsAndroidAuto(Boolean needsAndroidAuto) {
            mInstance.needsAndroidAuto = needsAndroidAuto;
            return this;
        }

        public Builder withNeedsAntilockBrakingSystem(Boolean needsAntilockBrakingSystem) {
            mInstance.needsAntilockBrakingSystem = needsAntilockBrakingSystem;
            return this;
        }

        public Builder withNeedsAppleCarplay(Boolean needsAppleCarplay) {
            mInstance.needsAppleCarplay = needsAppleCarplay;
            return this;
        }

        public Builder withNeedsAutomaticHeadlamps(Boolean needsAutomaticHeadlamps) {
            mInstance.needsAutomaticHeadlamps = needsAutomaticHeadlamps;
            return this;
        }

        public Builder withNeedsBabySeatGroup0(Boolean needsBabySeatGroup0) {
            mInstance.needsBabySeatGroup0 = needsBabySeatGroup0;
            return this;
        }

        public Builder withNeedsBabySeatGroup1(Boolean needsBabySeatGroup1) {
            mInstance.needsBabySeatGroup1 = needsBabySeatGroup1;
            return this;
        }

        public Builder withNeedsBabySeatGroup2(Boolean needsBabySeatGroup2) {
            mInstance.needsBabySeatGroup2 = needsBabySeatGroup2;
            return this;
        }

        public Builder withNeedsBikeRack(Boolean needsBikeRack) {
            mInstance.needsBikeRack = needsBikeRack;
            return this;
        }

        public Builder withNeedsBlindSpotMonitor(Boolean needsBlindSpotMonitor) {
            mInstance.needsBlindSpotMonitor = needsBlindSpotMonitor;
            return this;
        }

        public Builder withNeedsBluetooth(Boolean needsBluetooth) {
            mInstance.needsBluetooth = needsBluetooth;
            return this;
        }

        public Builder withNeedsCollisionWarningSystem(Boolean needsCollisionWarningSystem) {
            mInstance.needsCollisionWarningSystem = needsCollisionWarningSystem;
            return this;
        }

        public Builder withNeedsCompactDiscPlayer(Boolean needsCompactDiscPlayer) {
            mInstance.needsCompactDiscPlayer = needsCompactDiscPlayer;
            return this;
        }

        public Builder withNeedsCruiseControl(Boolean needsCruiseControl) {
            mInstance.needsCruiseControl = needsCruiseControl;
            return this;
        }

        public Builder withNeedsElectronicStabilizationProgram(Boolean needsElectronicStabilizationProgram) {
            mInstance.needsElectronicStabilizationProgram = needsElectronicStabilizationProgram;
            return this;
        }

        public Builder withNeedsIsofix(Boolean needsIsofix) {
            mInstance.needsIsofix = needsIsofix;
            return this;
        }

        public Builder withNeedsIsofixBase(Boolean needsIsofixBase) {
            mInstance.needsIsofixBase = needsIsofixBase;
            return this;
        }

        public Builder withNeedsMassageSeats(Boolean needsMassageSeats) {
            mInstance.needsMassageSeats = needsMassageSeats;
            return this;
        }

        public Builder withNeedsMp3PlayerConnection(Boolean needsMp3PlayerConnection) {
            mInstance.needsMp3PlayerConnection = needsMp3PlayerConnection;
            return this;
        }

        public Builder withNeedsNavigationSystem(Boolean needsNavigationSystem) {
            mInstance.needsNavigationSystem = needsNavigationSystem;
            return this;
        }

        public Builder withNeedsOpelOnstar(Boolean needsOpelOnstar) {
            mInstance.needsOpelOnstar = needsOpelOnstar;
            return this;
        }

        public Builder withNeedsParkingAssistSystem(Boolean needsParkingAssistSystem) {
            mInstance.needsParkingAssistSystem = needsParkingAssistSystem;
            return this;
        }

        public Builder withNeedsPassengerAirbag(Boolean needsPassengerAirbag) {
            mInstance.needsPassengerAirbag = needsPassengerAirbag;
            return this;
        }

        public Builder withNeedsPreHeating(Boolean needsPreHeating) {
            mInstance.needsPreHeating = needsPreHeating;
            return this;
        }

        public Builder withNeedsRadio(Boolean needsRadio) {
            mInstance.needsRadio = needsRadio;
            return this;
        }

        public Builder withNeedsReversingCamera(Boolean needsReversingCamera) {
            mInstance.needsReversingCamera = needsReversingCamera;
            return this;
        }

        public Builder withNeedsRoofBox(Boolean needsRoofBox) {
            mInstance.needsRoofBox = needsRoofBox;
            return this;
        }

        public Builder withNeedsSnowChains(Boolean needsSnowChains) {
            mInstance.needsSnowChains = needsSnowChains;
            return this;
        }

        public Builder withNeedsTowHitch(Boolean needsTowHitch) {
            mInstance.needsTowHitch = needsTowHitch;
            return this;
        }

        public Builder withNeedsTractionControlSystem(Boolean needsTractionControlSystem) {
            mInstance.needsTractionControlSystem = needsTractionControlSystem;
            return this;
        }

        public Builder withNeedsUsb(Boolean needsUsb) {
            mInstance.needsUsb = needsUsb;
            return this;
        }

        public Builder withNeedsWinterTire(Boolean needsWinterTire) {
            mInstance.needsWinterTire = needsWinterTire;
            return this;
        }

        public Builder withNeedsLaneChangeAssistent(Boolean needsLaneChangeAssistent) {
            mInstance.needsLaneChangeAssistent = needsLaneChangeAssistent;
            return this;
        }

        public Builder withSmokingAllowed(Boolean smokingAllowed) {
            mInstance.smokingAllowed = smokingAllowed;
            return this;
        }

        public Builder withAnimalsAllowed(Boolean animalsAllowed) {
            mInstance.animalsAllowed = animalsAllowed;
            return this;
        }

        /**
         * withPriceMin and withPriceMax set their bounds independently. Call order does not
         * matter, and no check compares the two values.
         */
        public Builder withPriceMin(Float priceMin) {
            mInstance.priceMin = priceMin;
            return this;
        }

        public Builder withPriceMax(Float priceMax) {
            mInstance.priceMax = priceMax;
            return this;
        }

        public Builder withDriverAge(Integer driverAge) {
            mInstance.driverAge = driverAge;
            return this;
        }

        public Builder withDriverLicenseAge(Integer driverLicenseAge) {
            mInstance.driverLicenseAge = driverLicenseAge;
            return this;
        }

        /**
         * Any string is accepted, including an empty one. equals compares it case-sensitively.
         */
        public Builder withOwnerType(String ownerType) {
            mInstance.ownerType = ownerType;
            return this;
        }

        public Builder withPlace(String place) {
            mInstance.place = place;
            return this;
        }

        /**
         * Stores the CarModel reference itself. Later changes to that CarModel show up in this
         * search and in its equals results.
         */
        public Builder withCarModel(CarModel carModel) {
            mInstance.carModel = carModel;
            return this;
        }

        /**
         * page and pageSize are stored as given, with no check that they are positive.
         */
        public Builder withPage(Integer page) {
            mInstance.page = page;
            return this;
        }

        public Builder withPageSize(Integer pageSize) {
            mInstance.pageSize = pageSize;
            return this;
        }

        /**
         * totalCount and totalPages can be set here as well. equals compares them like the
         * filters.
         */
        public Builder withTotalCount(Integer totalCount) {
            mInstance.totalCount = totalCount;
            return this;
        }

        public Builder withTotalPages(Integer totalPages) {
            mInstance.totalPages = totalPages;
            return this;
        }

        /**
         * Appends in the same way as withCarTypes, so repeated calls accumulate Cars in call
         * order. The Car objects are added by reference.
         */
        public Builder withResults(Car... results) {
            if (mInstance.results == null) {
                mInstance.results = new ArrayList<>();
            }
            mInstance.results.addAll(Arrays.asList(results));
            return this;
        }

        /**
         * lat and lng are set separately, so one can be set while the other stays null.
         */
        public Builder withLat(Float lat) {
            mInstance.lat = lat;
            return this;
        }

        public Builder withLng(Float lng) {
            mInstance.lng = lng;
            return this;
        }


        /**
         * Ends the build and returns the created CarSearch object.
         *
         * @return The CarSearch object.
         */
        public CarSearch build() {
            // Returns the shared instance with no validation and no copy. Fields never set stay
            // null.
            return mInstance;
        }

        @Override
        public String toString() {
            // Returns a fixed label and reports none of the fields set so far.
            return "CarSearch builder";
        }
    }
}
