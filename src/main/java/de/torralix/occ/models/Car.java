/*
 * Models a car as a set of public, nullable fields that Jackson fills from a JSON object, with
 * each field bound to one snake_case key. fromJSON is the single parsing entry point: it uses the
 * object mapper obtained from BaseModel and returns null instead of throwing when Jackson reports
 * an IOException. The Parcelable CREATOR rebuilds a Car by reading one string from a Parcel and
 * passing it to fromJSON. equals compares each field declared here null-safely and only accepts an
 * object of exactly the same runtime class. The nested Builder writes into one Car through chained
 * with* calls and hands out that same instance from build; its list setters that take varargs
 * append rather than replace.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Car extends BaseModel {

    @JsonProperty("nick_url")
    public String nickUrl;
    @JsonProperty("nick")
    public String nick;
    /**
     * Boolean flags like this one have three states: TRUE, FALSE, or null when the key was absent
     * or JSON null. Using one directly in an if statement or assigning it to a boolean unboxes it
     * and throws NullPointerException on null, so callers check for null first or compare with
     * Boolean.TRUE.equals(...).
     */
    @JsonProperty("is_instant_bookable")
    public Boolean isInstantBookable;
    @JsonProperty("is_available")
    public Boolean isAvailable;
    @JsonProperty("road_assistant_available")
    public Boolean roadAssistantAvailable;
    /**
     * The object mapper fills enum-typed fields. equals compares them with equals, which for enum
     * constants is identity, so two cars match on this field only if both hold the same constant
     * or both hold null.
     */
    @JsonProperty("car_type")
    public EnumCarType carType;
    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;
    /**
     * A single location object kept apart from the carLocations list further down. Neither equals
     * nor the Builder copies one into the other, so a car can carry both, and each is compared on
     * its own.
     */
    @JsonProperty("car_location")
    public CarLocation carLocation;
    @JsonProperty("social_connection")
    public SocialConnection socialConnection;
    /**
     * equals compares Float fields such as this one with Float.equals, which compares bit
     * patterns: 0.0f and -0.0f count as different, while two NaN values count as equal, unlike the
     * == operator.
     */
    @JsonProperty("distance")
    public Float distance;
    @JsonProperty("href")
    public String href;
    /**
     * A plain String, not an enum, so any text in the payload is kept as is. equals uses
     * String.equals, which is case-sensitive: "A" in one car and "a" in another make them unequal.
     */
    @JsonProperty("state")
    public String state;
    @JsonProperty("hidden")
    public Boolean hidden;
    /**
     * Stored as received; nothing in this class recomputes it from the ratings list or from
     * ratingsCount.
     */
    @JsonProperty("rating")
    public Float rating;
    /**
     * ratingsCount and the ratings list below are filled independently from their own keys.
     * Nothing here keeps the count equal to ratings.size(), so a Car can hold a count of 12 with
     * only 3 embedded ratings, or with no list at all.
     */
    @JsonProperty("ratings_count")
    public Integer ratingsCount;
    /**
     * equals compares lists with List.equals, which checks elements one by one in order. [a, b]
     * and [b, a] therefore differ, and an empty list differs from null. The Builder's withRatings
     * appends into this list.
     */
    @JsonProperty("ratings")
    public List<Rating> ratings;
    /**
     * equals compares Calendar values with Calendar.equals, which requires the same instant and
     * the same calendar settings, such as the time zone. The same moment held in two different
     * zones makes two cars unequal.
     */
    @JsonProperty("updated_at")
    public Calendar updatedAt;
    @JsonProperty("description")
    public String description;
    @JsonProperty("custom_extras")
    public String customExtras;
    @JsonProperty("primary_picture")
    public Picture primaryPicture;
    /**
     * equals compares nested model objects like this one through their own equals. Whether two
     * cars match on this field depends entirely on how that class defines equality.
     */
    @JsonProperty("user")
    public User user;
    @JsonProperty("car_model")
    public CarModel carModel;
    /**
     * A nested object kept alongside the flat toPayPer* and earningsPer* fields. equals and the
     * Builder treat each of them as an independent field, and nothing here derives one from
     * another.
     */
    @JsonProperty("pricing")
    public Pricing pricing;
    @JsonProperty("car_locations")
    public List<CarLocation> carLocations;
    @JsonProperty("primary_category")
    public EnumCarCategory primaryCategory;
    @JsonProperty("secondary_category")
    public EnumCarCategory secondaryCategory;
    @JsonProperty("to_pay_per_quickie")
    public Float toPayPerQuickie;
    @JsonProperty("to_pay_per_day")
    public Float toPayPerDay;
    @JsonProperty("to_pay_per_week")
    public Float toPayPerWeek;
    @JsonProperty("km_per_day")
    public Integer kmPerDay;
    @JsonProperty("extra_km_charge")
    public Float extraKmCharge;
    @JsonProperty("seats_count")
    public Integer seatsCount;
    @JsonProperty("transmission")
    public EnumTransmission transmission;
    @JsonProperty("company")
    public Company company;
    /**
     * driverAgeMin and driverAgeMax are parsed independently, and nothing here checks that the
     * minimum is at most the maximum. A payload with 25 and 21 is stored exactly as given.
     */
    @JsonProperty("driver_age_min")
    public Integer driverAgeMin;
    @JsonProperty("driver_age_max")
    public Integer driverAgeMax;
    @JsonProperty("driver_license_since_min_years")
    public Integer driverLicenseSinceMinYears;
    @JsonProperty("smoking_allowed")
    public Boolean smokingAllowed;
    @JsonProperty("animals_allowed")
    public Boolean animalsAllowed;
    @JsonProperty("minimal_time_before_request")
    public Integer minimalTimeBeforeRequest;
    @JsonProperty("minimum_rental_period")
    public Integer minimumRentalPeriod;
    @JsonProperty("followed_by_current_user")
    public Boolean followedByCurrentUser;
    @JsonProperty("kw")
    public Integer kw;
    /**
     * Held as a mutable Calendar. Both the public field and the Builder keep the same reference,
     * so calling set or add on the object read from a Car changes that Car's registrationDate too.
     */
    @JsonProperty("registration_date")
    public Calendar registrationDate;
    @JsonProperty("km_range")
    public Integer kmRange;
    @JsonProperty("km_count_scaled")
    public Integer kmCountScaled;
    /**
     * The has* equipment flags start here and run through hasLaneChangeAssistent. Each is a
     * nullable Boolean, and equals checks them in the same order as they are declared. A new flag
     * needs its own term in equals, or two cars that differ only in that flag will compare equal.
     */
    @JsonProperty("has_air_conditioner")
    public Boolean hasAirConditioner;
    @JsonProperty("has_airbag")
    public Boolean hasAirbag;
    @JsonProperty("has_alarm_system")
    public Boolean hasAlarmSystem;
    @JsonProperty("has_all_wheel")
    public Boolean hasAllWheel;
    @JsonProperty("has_android_auto")
    public Boolean hasAndroidAuto;
    @JsonProperty("has_antilock_braking_system")
    public Boolean hasAntilockBrakingSystem;
    @JsonProperty("has_apple_carplay")
    public Boolean hasAppleCarplay;
    @JsonProperty("has_automatic_headlamps")
    public Boolean hasAutomaticHeadlamps;
    @JsonProperty("has_baby_seat_group_0")
    public Boolean hasBabySeatGroup0;
    @JsonProperty("has_baby_seat_group_1")
    public Boolean hasBabySeatGroup1;
    @JsonProperty("has_baby_seat_group_2")
    public Boolean hasBabySeatGroup2;
    @JsonProperty("has_bike_rack")
    public Boolean hasBikeRack;
    @JsonProperty("has_blind_spot_monitor")
    public Boolean hasBlindSpotMonitor;
    @JsonProperty("has_bluetooth")
    public Boolean hasBluetooth;
    @JsonProperty("has_collision_warning_system")
    public Boolean hasCollisionWarningSystem;
    @JsonProperty("has_compact_disc_player")
    public Boolean hasCompactDiscPlayer;
    @JsonProperty("has_cruise_control")
    public Boolean hasCruiseControl;
    @JsonProperty("has_electronic_stabilization_program")
    public Boolean hasElectronicStabilizationProgram;
    @JsonProperty("has_isofix")
    public Boolean hasIsofix;
    @JsonProperty("has_isofix_base")
    public Boolean hasIsofixBase;
    @JsonProperty("has_massage_seats")
    public Boolean hasMassageSeats;
    @JsonProperty("has_mp3_player_connection")
    public Boolean hasMp3PlayerConnection;
    @JsonProperty("has_navigation_system")
    public Boolean hasNavigationSystem;
    @JsonProperty("has_opel_onstar")
    public Boolean hasOpelOnstar;
    @JsonProperty("has_parking_assist_system")
    public Boolean hasParkingAssistSystem;
    @JsonProperty("has_passenger_airbag")
    public Boolean hasPassengerAirbag;
    @JsonProperty("has_pre_heating")
    public Boolean hasPreHeating;
    @JsonProperty("has_radio")
    public Boolean hasRadio;
    @JsonProperty("has_reversing_camera")
    public Boolean hasReversingCamera;
    @JsonProperty("has_roof_box")
    public Boolean hasRoofBox;
    @JsonProperty("has_snow_chains")
    public Boolean hasSnowChains;
    @JsonProperty("has_tow_hitch")
    public Boolean hasTowHitch;
    @JsonProperty("has_traction_control_system")
    public Boolean hasTractionControlSystem;
    @JsonProperty("has_usb")
    public Boolean hasUsb;
    @JsonProperty("has_winter_tire")
    public Boolean hasWinterTire;
    @JsonProperty("has_lane_change_assistent")
    public Boolean hasLaneChangeAssistent;
    /**
     * String fields such as this one keep the text exactly as received. An empty string and null
     * are distinct in equals, because the null branch matches only when both sides are null.
     */
    @JsonProperty("resident_parking_permit_zone")
    public String residentParkingPermitZone;
    @JsonProperty("custom_constraints")
    public String customConstraints;
    @JsonProperty("color")
    public String color;
    @JsonProperty("pollution_badge")
    public EnumPollutionBadge pollutionBadge;
    /**
     * Held as a String rather than a number, so equals compares text: "1.6" and "1.60" make two
     * cars unequal even though they read as the same number.
     */
    @JsonProperty("engine_displacement")
    public String engineDisplacement;
    @JsonProperty("consumption")
    public Float consumption;
    @JsonProperty("km_count")
    public Integer kmCount;
    @JsonProperty("use_calendar")
    public Boolean useCalendar;
    /**
     * Filled from a JSON array by the mapper, or built up in call order by withPictures, which
     * appends. Order matters for equals.
     */
    @JsonProperty("pictures")
    public List<Picture> pictures;
    @JsonProperty("insurance")
    public Insurance insurance;
    /**
     * A list of Car inside a Car. The mapper parses the nested cars with this same class, and
     * equals compares the lists with List.equals, which calls Car.equals on each element.
     * Comparison therefore recurses through every level of nesting that the data contains.
     */
    @JsonProperty("related_cars")
    public List<Car> relatedCars;
    @JsonProperty("itemized_ratings_count")
    public ItemizedRatingsCount itemizedRatingsCount;
    @JsonProperty("average_detailed_ratings")
    public AverageDetailedRatings averageDetailedRatings;
    @JsonProperty("reinstatement_value_insurable")
    public Boolean reinstatementValueInsurable;
    @JsonProperty("license_number")
    public String licenseNumber;
    @JsonProperty("known_damages")
    public String knownDamages;
    /**
     * A list of strings that withInsuranceErrors stores by reference rather than copying or
     * appending, so later changes to the caller's list show up in the Car.
     */
    @JsonProperty("insurance_errors")
    public List<String> insuranceErrors;
    /**
     * The earningsPer* values are Strings, while the matching toPayPer* values are Floats. equals
     * therefore compares earnings as text: "12.5" and "12.50" differ.
     */
    @JsonProperty("earnings_per_quickie")
    public String earningsPerQuickie;
    @JsonProperty("earnings_per_day")
    public String earningsPerDay;
    @JsonProperty("earnings_per_week")
    public String earningsPerWeek;
    @JsonProperty("approved_as_pkw")
    public Boolean approvedAsPkw;
    @JsonProperty("legal_ownership_approved")
    public Boolean legalOwnershipApproved;
    @JsonProperty("car_manufacturer")
    public CarManufacturer carManufacturer;
    /**
     * Set by reference through withFrozen, which replaces any existing list, the same way
     * withInsuranceErrors does. An empty list and null are not equal in equals.
     */
    @JsonProperty("frozen")
    public List<String> frozen;
    @JsonProperty("ignore_rental_block_availability")
    public Boolean ignoreRentalBlockAvailability;
    @JsonProperty("stats")
    public CarAccountStats stats;
    @JsonProperty("requests_active")
    public Integer requestsActive;
    @JsonProperty("property_situation")
    public EnumPropertySituation propertySituation;
    /**
     * The last field in declaration order and the last term in the equals chain. A field added
     * after it is ignored by equals and cannot be set through the Builder unless both get a
     * matching entry.
     */
    @JsonProperty("sticker_ordered")
    public Boolean stickerOrdered;

    /**
     * Parses one JSON object into a new Car using the mapper shared through BaseModel. Only
     * IOException is caught; in Jackson that covers malformed JSON and mapping errors such as a
     * type mismatch. The failure yields null and its cause is discarded, so callers must
     * null-check the result. Runtime exceptions other than IOException are not caught and
     * propagate to the caller.
     */
    public static Car fromJSON(String json) {
        // Starts as null so the catch path, which assigns nothing, returns null.
        Car car = null;
        try {
            // readValue builds the whole object graph in one pass, including nested models and
            // relatedCars. If any nested value fails to map, the exception aborts the call and no
            // partly filled Car is returned.
            car = BaseModel.getObjectMapper().readValue(json, Car.class);
        } catch (IOException e) {
            // unparseable JSON yields null
        }
        // Returns either the fully parsed Car or null. For example, the JSON {"nick":"x"} gives a
        // Car whose nick is "x" and whose other fields declared here are null, while the truncated
        // text { gives null.
        return car;
    }

    /**
     * Value equality over every field declared in Car. List.equals relies on it when it compares
     * relatedCars, so nested cars are matched with this same method.
     */
    @Override
    public boolean equals(Object o) {
        // Defaults to false, so a null argument or an object of another class falls straight
        // through to the return.
        boolean retVal = false;

        // Uses getClass equality rather than instanceof, so a subclass of Car and a plain Car
        // never compare equal in either direction, which keeps the relation symmetric. A null
        // argument short-circuits before getClass is called on it.
        if (o != null && this.getClass().equals(o.getClass())) {
            // The classes were just checked to be identical, so this cast cannot throw
            // ClassCastException.
            Car obj = (Car) o;

            // Each term reads "both null, or this side non-null and equal", which relies on &&
            // binding tighter than ||. If nick is null here and "a" in obj, the term is false ||
            // false, so false. If nick is "a" here and null in obj, it reaches "a".equals(null),
            // which is false. The chain stops at the first field that does not match.
            retVal = (
                    (nickUrl == null && obj.nickUrl == null ||
                            nickUrl != null && nickUrl.equals(obj.nickUrl)) &&
                            (nick == null && obj.nick == null ||
                                    nick != null && nick.equals(obj.nick)) &&
                            (isInstantBookable == null && obj.isInstantBookable == null ||
                                    isInstantBookable != null && isInstantBookable.equals(obj.isInstantBookable)) &&
                            (isAvailable == null && obj.isAvailable == null ||
                                    isAvailable != null && isAvailable.equals(obj.isAvailable)) &&
                            (roadAssistantAvailable == null && obj.roadAssistantAvailable == null ||
                                    roadAssistantAvailable != null && roadAssistantAvailable.equals(obj.roadAssistantAvailable)) &&
                            (carType == null && obj.carType == null ||
                                    carType != null && carType.equals(obj.carType))&&
                            (fuelType == null && obj.fuelType == null ||
                                    fuelType != null && fuelType.equals(obj.fuelType)) &&
                            (carLocation == null && obj.carLocation == null ||
                                    carLocation != null && carLocation.equals(obj.carLocation)) &&
                            (socialConnection == null && obj.socialConnection == null ||
                                    socialConnection != null && socialConnection.equals(obj.socialConnection)) &&
                            (distance == null && obj.distance == null ||
                                    distance != null && distance.equals(obj.distance)) &&
                            (href == null && obj.href == null ||
                                    href != null && href.equals(obj.href)) &&
                            (state == null && obj.state == null ||
                                    state != null && state.equals(obj.state)) &&
                            (hidden == null && obj.hidden == null ||
                                    hidden != null && hidden.equals(obj.hidden)) &&
                            (rating == null && obj.rating == null ||
                                    rating != null && rating.equals(obj.rating)) &&
                            (ratingsCount == null && obj.ratingsCount == null ||
                                    ratingsCount != null && ratingsCount.equals(obj.ratingsCount)) &&
                            (ratings == null && obj.ratings == null ||
                                    ratings != null && ratings.equals(obj.ratings)) &&
                            (updatedAt == null && obj.updatedAt == null ||
                                    updatedAt != null && updatedAt.equals(obj.updatedAt)) &&
                            (description == null && obj.description == null ||
                                    description != null && description.equals(obj.description)) &&
                            (customExtras == null && obj.customExtras == null ||
                                    customExtras != null && customExtras.equals(obj.customExtras)) &&
                            (primaryPicture == null && obj.primaryPicture == null ||
                                    primaryPicture != null && primaryPicture.equals(obj.primaryPicture)) &&
                            (user == null && obj.user == null ||
                                    user != null && user.equals(obj.user)) &&
                            (carModel == null && obj.carModel == null ||
                                    carModel != null && carModel.equals(obj.carModel)) &&
                            (pricing == null && obj.pricing == null ||
                                    pricing != null && pricing.equals(obj.pricing)) &&
                            (carLocations == null && obj.carLocations == null ||
                                    carLocations != null && carLocations.equals(obj.carLocations)) &&
                            (primaryCategory == null && obj.primaryCategory == null ||
                                    primaryCategory != null && primaryCategory.equals(obj.primaryCategory)) &&
                            (secondaryCategory == null && obj.secondaryCategory == null ||
                                    secondaryCategory != null && secondaryCategory.equals(obj.secondaryCategory)) &&
                            (toPayPerQuickie == null && obj.toPayPerQuickie == null ||
                                    toPayPerQuickie != null && toPayPerQuickie.equals(obj.toPayPerQuickie)) &&
                            (toPayPerDay == null && obj.toPayPerDay == null ||
                                    toPayPerDay != null && toPayPerDay.equals(obj.toPayPerDay)) &&
                            (toPayPerWeek == null && obj.toPayPerWeek == null ||
                                    toPayPerWeek != null && toPayPerWeek.equals(obj.toPayPerWeek)) &&
                            (kmPerDay == null && obj.kmPerDay == null ||
                                    kmPerDay != null && kmPerDay.equals(obj.kmPerDay)) &&
                            (extraKmCharge == null && obj.extraKmCharge == null ||
                                    extraKmCharge != null && extraKmCharge.equals(obj.extraKmCharge)) &&
                            (seatsCount == null && obj.seatsCount == null ||
                                    seatsCount != null && seatsCount.equals(obj.seatsCount)) &&
                            (transmission == null && obj.transmission == null ||
                                    transmission != null && transmission.equals(obj.transmission)) &&
                            (company == null && obj.company == null ||
                                    company != null && company.equals(obj.company)) &&
                            (driverAgeMin == null && obj.driverAgeMin == null ||
                                    driverAgeMin != null && driverAgeMin.equals(obj.driverAgeMin)) &&
                            (driverAgeMax == null && obj.driverAgeMax == null ||
                                    driverAgeMax != null && driverAgeMax.equals(obj.driverAgeMax)) &&
                            (driverLicenseSinceMinYears == null && obj.driverLicenseSinceMinYears == null ||
                                    driverLicenseSinceMinYears != null && driverLicenseSinceMinYears.equals(obj.driverLicenseSinceMinYears)) &&
                            (smokingAllowed == null && obj.smokingAllowed == null ||
                                    smokingAllowed != null && smokingAllowed.equals(obj.smokingAllowed)) &&
                            (animalsAllowed == null && obj.animalsAllowed == null ||
                                    animalsAllowed != null && animalsAllowed.equals(obj.animalsAllowed)) &&
                            (minimalTimeBeforeRequest == null && obj.minimalTimeBeforeRequest == null ||
                                    minimalTimeBeforeRequest != null && minimalTimeBeforeRequest.equals(obj.minimalTimeBeforeRequest)) &&
                            (minimumRentalPeriod == null && obj.minimumRentalPeriod == null ||
                                    minimumRentalPeriod != null && minimumRentalPeriod.equals(obj.minimumRentalPeriod)) &&
                            (followedByCurrentUser == null && obj.followedByCurrentUser == null ||
                                    followedByCurrentUser != null && followedByCurrentUser.equals(obj.followedByCurrentUser)) &&
                            (kw == null && obj.kw == null ||
                                    kw != null && kw.equals(obj.kw)) &&
                            (registrationDate == null && obj.registrationDate == null ||
                                    registrationDate != null && registrationDate.equals(obj.registrationDate)) &&
                            (kmRange == null && obj.kmRange == null ||
                                    kmRange != null && kmRange.equals(obj.kmRange)) &&
                            (kmCountScaled == null && obj.kmCountScaled == null ||
                                    kmCountScaled != null && kmCountScaled.equals(obj.kmCountScaled)) &&
                            (hasAirConditioner == null && obj.hasAirConditioner == null ||
                                    hasAirConditioner != null && hasAirConditioner.equals(obj.hasAirConditioner)) &&
                            (hasAirbag == null && obj.hasAirbag == null ||
                                    hasAirbag != null && hasAirbag.equals(obj.hasAirbag)) &&
                            (hasAlarmSystem == null && obj.hasAlarmSystem == null ||
                                    hasAlarmSystem != null && hasAlarmSystem.equals(obj.hasAlarmSystem)) &&
                            (hasAllWheel == null && obj.hasAllWheel == null ||
                                    hasAllWheel != null && hasAllWheel.equals(obj.hasAllWheel)) &&
                            (hasAndroidAuto == null && obj.hasAndroidAuto == null ||
                                    hasAndroidAuto != null && hasAndroidAuto.equals(obj.hasAndroidAuto)) &&
                            (hasAntilockBrakingSystem == null && obj.hasAntilockBrakingSystem == null ||
                                    hasAntilockBrakingSystem != null && hasAntilockBrakingSystem.equals(obj.hasAntilockBrakingSystem)) &&
                            (hasAppleCarplay == null && obj.hasAppleCarplay == null ||
                                    hasAppleCarplay != null && hasAppleCarplay.equals(obj.hasAppleCarplay)) &&
                            (hasAutomaticHeadlamps == null && obj.hasAutomaticHeadlamps == null ||
                                    hasAutomaticHeadlamps != null && hasAutomaticHeadlamps.equals(obj.hasAutomaticHeadlamps)) &&
                            (hasBabySeatGroup0 == null && obj.hasBabySeatGroup0 == null ||
                                    hasBabySeatGroup0 != null && hasBabySeatGroup0.equals(obj.hasBabySeatGroup0)) &&
                            (hasBabySeatGroup1 == null && obj.hasBabySeatGroup1 == null ||
                                    hasBabySeatGroup1 != null && hasBabySeatGroup1.equals(obj.hasBabySeatGroup1)) &&
                            (hasBabySeatGroup2 == null && obj.hasBabySeatGroup2 == null ||
                                    hasBabySeatGroup2 != null && hasBabySeatGroup2.equals(obj.hasBabySeatGroup2)) &&
                            (hasBikeRack == null && obj.hasBikeRack == null ||
                                    hasBikeRack != null && hasBikeRack.equals(obj.hasBikeRack)) &&
                            (hasBlindSpotMonitor == null && obj.hasBlindSpotMonitor == null ||
                                    hasBlindSpotMonitor != null && hasBlindSpotMonitor.equals(obj.hasBlindSpotMonitor)) &&
                            (hasBluetooth == null && obj.hasBluetooth == null ||
                                    hasBluetooth != null && hasBluetooth.equals(obj.hasBluetooth)) &&
                            (hasCollisionWarningSystem == null && obj.hasCollisionWarningSystem == null ||
                                    hasCollisionWarningSystem != null && hasCollisionWarningSystem.equals(obj.hasCollisionWarningSystem)) &&
                            (hasCompactDiscPlayer == null && obj.hasCompactDiscPlayer == null ||
                                    hasCompactDiscPlayer != null && hasCompactDiscPlayer.equals(obj.hasCompactDiscPlayer)) &&
                            (hasCruiseControl == null && obj.hasCruiseControl == null ||
                                    hasCruiseControl != null && hasCruiseControl.equals(obj.hasCruiseControl)) &&
                            (hasElectronicStabilizationProgram == null && obj.hasElectronicStabilizationProgram == null ||
                                    hasElectronicStabilizationProgram != null && hasElectronicStabilizationProgram.equals(obj.hasElectronicStabilizationProgram)) &&
                            (hasIsofix == null && obj.hasIsofix == null ||
                                    hasIsofix != null && hasIsofix.equals(obj.hasIsofix)) &&
                            (hasIsofixBase == null && obj.hasIsofixBase == null ||
                                    hasIsofixBase != null && hasIsofixBase.equals(obj.hasIsofixBase)) &&
                            (hasMassageSeats == null && obj.hasMassageSeats == null ||
                                    hasMassageSeats != null && hasMassageSeats.equals(obj.hasMassageSeats)) &&
                            (hasMp3PlayerConnection == null && obj.hasMp3PlayerConnection == null ||
                                    hasMp3PlayerConnection != null && hasMp3PlayerConnection.equals(obj.hasMp3PlayerConnection)) &&
                            (hasNavigationSystem == null && obj.hasNavigationSystem == null ||
                                    hasNavigationSystem != null && hasNavigationSystem.equals(obj.hasNavigationSystem)) &&
                            (hasOpelOnstar == null && obj.hasOpelOnstar == null ||
                                    hasOpelOnstar != null && hasOpelOnstar.equals(obj.hasOpelOnstar)) &&
                            (hasParkingAssistSystem == null && obj.hasParkingAssistSystem == null ||
                                    hasParkingAssistSystem != null && hasParkingAssistSystem.equals(obj.hasParkingAssistSystem)) &&
                            (hasPassengerAirbag == null && obj.hasPassengerAirbag == null ||
                                    hasPassengerAirbag != null && hasPassengerAirbag.equals(obj.hasPassengerAirbag)) &&
                            (hasPreHeating == null && obj.hasPreHeating == null ||
                                    hasPreHeating != null && hasPreHeating.equals(obj.hasPreHeating)) &&
                            (hasRadio == null && obj.hasRadio == null ||
                                    hasRadio != null && hasRadio.equals(obj.hasRadio)) &&
                            (hasReversingCamera == null && obj.hasReversingCamera == null ||
                                    hasReversingCamera != null && hasReversingCamera.equals(obj.hasReversingCamera)) &&
                            (hasRoofBox == null && obj.hasRoofBox == null ||
                                    hasRoofBox != null && hasRoofBox.equals(obj.hasRoofBox)) &&
                            (hasSnowChains == null && obj.hasSnowChains == null ||
                                    hasSnowChains != null && hasSnowChains.equals(obj.hasSnowChains)) &&
                            (hasTowHitch == null && obj.hasTowHitch == null ||
                                    hasTowHitch != null && hasTowHitch.equals(obj.hasTowHitch)) &&
                            (hasTractionControlSystem == null && obj.hasTractionControlSystem == null ||
                                    hasTractionControlSystem != null && hasTractionControlSystem.equals(obj.hasTractionControlSystem)) &&
                            (hasUsb == null && obj.hasUsb == null ||
                                    hasUsb != null && hasUsb.equals(obj.hasUsb)) &&
                            (hasWinterTire == null && obj.hasWinterTire == null ||
                                    hasWinterTire != null && hasWinterTire.equals(obj.hasWinterTire)) &&
                            (hasLaneChangeAssistent == null && obj.hasLaneChangeAssistent == null ||
                                    hasLaneChangeAssistent != null && hasLaneChangeAssistent.equals(obj.hasLaneChangeAssistent)) &&
                            (residentParkingPermitZone == null && obj.residentParkingPermitZone == null ||
                                    residentParkingPermitZone != null && residentParkingPermitZone.equals(obj.residentParkingPermitZone)) &&
                            (customConstraints == null && obj.customConstraints == null ||
                                    customConstraints != null && customConstraints.equals(obj.customConstraints)) &&
                            (color == null && obj.color == null ||
                                    color != null && color.equals(obj.color)) &&
                            (pollutionBadge == null && obj.pollutionBadge == null ||
                                    pollutionBadge != null && pollutionBadge.equals(obj.pollutionBadge)) &&
                            (engineDisplacement == null && obj.engineDisplacement == null ||
                                    engineDisplacement != null && engineDisplacement.equals(obj.engineDisplacement)) &&
                            (consumption == null && obj.consumption == null ||
                                    consumption != null && consumption.equals(obj.consumption)) &&
                            (kmCount == null && obj.kmCount == null ||
                                    kmCount != null && kmCount.equals(obj.kmCount)) &&
                            (useCalendar == null && obj.useCalendar == null ||
                                    useCalendar != null && useCalendar.equals(obj.useCalendar)) &&
                            (pictures == null && obj.pictures == null ||
                                    pictures != null && pictures.equals(obj.pictures)) &&
                            (insurance == null && obj.insurance == null ||
                                    insurance != null && insurance.equals(obj.insurance)) &&
                            (relatedCars == null && obj.relatedCars == null ||
                                    relatedCars != null && relatedCars.equals(obj.relatedCars)) &&
                            (itemizedRatingsCount == null && obj.itemizedRatingsCount == null ||
                                    itemizedRatingsCount != null && itemizedRatingsCount.equals(obj.itemizedRatingsCount)) &&
                            (averageDetailedRatings == null && obj.averageDetailedRatings == null ||
                                    averageDetailedRatings != null && averageDetailedRatings.equals(obj.averageDetailedRatings)) &&
                            (reinstatementValueInsurable == null && obj.reinstatementValueInsurable == null ||
                                    reinstatementValueInsurable != null && reinstatementValueInsurable.equals(obj.reinstatementValueInsurable)) &&
                            (licenseNumber == null && obj.licenseNumber == null ||
                                    licenseNumber != null && licenseNumber.equals(obj.licenseNumber)) &&
                            (knownDamages == null && obj.knownDamages == null ||
                                    knownDamages != null && knownDamages.equals(obj.knownDamages)) &&
                            (insuranceErrors == null && obj.insuranceErrors == null ||
                                    insuranceErrors != null && insuranceErrors.equals(obj.insuranceErrors)) &&
                            (earningsPerQuickie == null && obj.earningsPerQuickie == null ||
                                    earningsPerQuickie != null && earningsPerQuickie.equals(obj.earningsPerQuickie)) &&
                            (earningsPerDay == null && obj.earningsPerDay == null ||
                                    earningsPerDay != null && earningsPerDay.equals(obj.earningsPerDay)) &&
                            (earningsPerWeek == null && obj.earningsPerWeek == null ||
                                    earningsPerWeek != null && earningsPerWeek.equals(obj.earningsPerWeek)) &&
                            (approvedAsPkw == null && obj.approvedAsPkw == null ||
                                    approvedAsPkw != null && approvedAsPkw.equals(obj.approvedAsPkw)) &&
                            (legalOwnershipApproved == null && obj.legalOwnershipApproved == null ||
                                    legalOwnershipApproved != null && legalOwnershipApproved.equals(obj.legalOwnershipApproved)) &&
                            (carManufacturer == null && obj.carManufacturer == null ||
                                    carManufacturer != null && carManufacturer.equals(obj.carManufacturer)) &&
                            (frozen == null && obj.frozen == null ||
                                    frozen != null && frozen.equals(obj.frozen)) &&
                            (ignoreRentalBlockAvailability == null && obj.ignoreRentalBlockAvailability == null ||
                                    ignoreRentalBlockAvailability != null && ignoreRentalBlockAvailability.equals(obj.ignoreRentalBlockAvailability)) &&
                            (stats == null && obj.stats == null ||
                                    stats != null && stats.equals(obj.stats)) &&
                            (requestsActive == null && obj.requestsActive == null ||
                                    requestsActive != null && requestsActive.equals(obj.requestsActive)) &&
                            (propertySituation == null && obj.propertySituation == null ||
                                    propertySituation != null && propertySituation.equals(obj.propertySituation)) &&
                            (stickerOrdered == null && obj.stickerOrdered == null ||
                                    stickerOrdered != null && stickerOrdered.equals(obj.stickerOrdered))
            );
        }
        // True only if every term held; a single mismatch, including null against non-null, yields
        // false.
        return retVal;
    }

    /**
     * Android looks up this static field by name to rebuild Cars from a Parcel, so it has to stay
     * public, static and named CREATOR. It expects the Car to be in the parcel as a single JSON
     * string.
     */
    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        // Reads exactly one string from the parcel's current position. If the writer put anything
        // else there first, this reads the wrong value, and parsing either fails or works on the
        // wrong text.
        public Car createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string, which a writer produces with writeString(null), maps to a null Car
            // without calling the parser. A non-null string that fails to parse also comes back as
            // null, through fromJSON.
            return (json != null) ? Car.fromJSON(json) : null;
        }

        // Required by Parcelable.Creator to create typed arrays. The slots start out null and are
        // filled in later.
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * A fluent builder around one mutable Car. Each with* call writes straight into that instance
     * and returns the builder so calls can chain, e.g. new
     * Car.Builder().withNick("a").withSeatsCount(5).build(). Nothing is validated, and a later
     * call for the same single-value field overwrites the earlier value.
     */
    public static class Builder {
        /**
         * The one Car this builder hands out. It is final, so the builder never switches to
         * another instance, but the Car's fields stay mutable.
         */
        private final Car mInstance;

        /**
         * Starts from a Car whose declared fields are all null. Any field never set through a
         * with* method stays null in the result.
         */
        public Builder() {
            mInstance = new Car();
        }

        /**
         * Setters for single values like this one assign the argument as given, null included, so
         * withNickUrl(null) clears a value set earlier.
         */
        public Builder withNickUrl(String nickUrl) {
            mInstance.nickUrl = nickUrl;
            return this;
        }

        public Builder withNick(String nick) {
            mInstance.nick = nick;
            return this;
        }

        public Builder withIsInstantBookable(Boolean isInstantBookable) {
            mInstance.isInstantBookable = isInstantBookable;
            return this;
        }

        public Builder withIsAvailable(Boolean isAvailable) {
            mInstance.isAvailable = isAvailable;
            return this;
        }

        public Builder withRoadAssistantAvailable(Boolean roadAssistantAvailable) {
            mInstance.roadAssistantAvailable = roadAssistantAvailable;
            return this;
        }

        public Builder withCarType(EnumCarType carType) {
            mInstance.carType = carType;
            return this;
        }

        public Builder withFuelType(EnumFuelType fuelType) {
            mInstance.fuelType = fuelType;
            return this;
        }

        /**
         * Sets only the single carLocation field. It does not add the location to the carLocations
         * list, which has its own appending setter.
         */
        public Builder withCarLocation(CarLocation carLocation) {
            mInstance.carLocation = carLocation;
            return this;
        }

        public Builder withSocialConnection(SocialConnection socialConnection) {
            mInstance.socialConnection = socialConnection;
            return this;
        }

        /**
         * Stores the Float as given; nothing here derives it from carLocation or from any other
         * field.
         */
        public Builder withDistance(Float distance) {
            mInstance.distance = distance;
            return this;
        }

        public Builder withHref(String href) {
            mInstance.href = href;
            return this;
        }

        public Builder withState(String state) {
            mInstance.state = state;
            return this;
        }

        public Builder withHidden(Boolean hidden) {
            mInstance.hidden = hidden;
            return this;
        }

        public Builder withRating(Float rating) {
            mInstance.rating = rating;
            return this;
        }

        /**
         * Sets the count independently of withRatings. Calling withRatings(a, b) does not change
         * ratingsCount, so a built Car can hold a count that disagrees with ratings.size().
         */
        public Builder withRatingsCount(Integer ratingsCount) {
            mInstance.ratingsCount = ratingsCount;
            return this;
        }

        /**
         * Appends rather than replaces: withRatings(a) followed by withRatings(b, c) leaves [a, b,
         * c]. Calling withRatings() with no arguments still turns a null list into an empty one,
         * which equals treats as different from null. Passing a null array makes Arrays.asList
         * throw NullPointerException after the empty list has already been created.
         */
        public Builder withRatings(Rating... ratings) {
            // The list is created only on demand, so ratings stays null unless this method is
            // called, the same as for a Car parsed from JSON without the key.
            if(mInstance.ratings == null) mInstance.ratings = new ArrayList<>();
            // Arrays.asList wraps the varargs array, and addAll copies its element references into
            // the ArrayList, so changing the caller's array afterwards does not change the Car's
            // list.
            mInstance.ratings.addAll(Arrays.asList(ratings));
            return this;
        }

        /**
         * Stores the caller's Calendar reference, so modifying that Calendar later also changes
         * the built Car's updatedAt.
         */
        public Builder withUpdatedAt(Calendar updatedAt) {
            mInstance.updatedAt = updatedAt;
            return this;
        }

        public Builder withDescription(String description) {
            mInstance.description = description;
            return this;
        }

        public Builder withCustomExtras(String customExtras) {
            mInstance.customExtras = customExtras;
            return this;
        }

        public Builder withPrimaryPicture(Picture primaryPicture) {
            mInstance.primaryPicture = primaryPicture;
            return this;
        }

        /**
         * Stores a reference to the given User; the builder does not copy nested models, so later
         * changes to that object show through the Car.
         */
        public Builder withUser(User user) {
            mInstance.user = user;
            return this;
        }

        public Builder withCarModel(CarModel carModel) {
            mInstance.carModel = carModel;
            return this;
        }

        /**
         * Sets the nested pricing object only. It is not checked against values passed to the
         * toPayPer* setters.
         */
        public Builder withPricing(Pricing pricing) {
            mInstance.pricing = pricing;
            return this;
        }

        /**
         * Appends the same way as withRatings: calls accumulate in order, and a call with no
         * arguments leaves an empty list instead of null.
         */
        public Builder withCarLocations(CarLocation... carLocations) {
            if(mInstance.carLocations == null) mInstance.carLocations = new ArrayList<>();
            mInstance.carLocations.addAll(Arrays.asList(carLocations));
            return this;
        }

        public Builder withPrimaryCategory(EnumCarCategory primaryCategory) {
            mInstance.primaryCategory = primaryCategory;
            return this;
        }

        public Builder withSecondaryCategory(EnumCarCategory secondaryCategory) {
            mInstance.secondaryCategory = secondaryCategory;
            return this;
        }

        /**
         * Each toPayPer* setter sets one Float, and nothing keeps the prices consistent with each
         * other; for example, 30f per day and 100f per week are stored as given.
         */
        public Builder withToPayPerQuickie(Float toPayPerQuickie) {
            mInstance.toPayPerQuickie = toPayPerQuickie;
            return this;
        }

        public Builder withToPayPerDay(Float toPayPerDay) {
            mInstance.toPayPerDay = toPayPerDay;
            return this;
        }

        public Builder withToPayPerWeek(Float toPayPerWeek) {
            mInstance.toPayPerWeek = toPayPerWeek;
            return this;
        }

        public Builder withKmPerDay(Integer kmPerDay) {
            mInstance.kmPerDay = kmPerDay;
            return this;
        }

        public Builder withExtraKmCharge(Float extraKmCharge) {
            mInstance.extraKmCharge = extraKmCharge;
            return this;
        }

        public Builder withSeatsCount(Integer seatsCount) {
            mInstance.seatsCount = seatsCount;
            return this;
        }

        public Builder withTransmission(EnumTransmission transmission) {
            mInstance.transmission = transmission;
            return this;
        }

        public Builder withCompany(Company company) {
            mInstance.company = company;
            return this;
        }

        /**
         * No range check against driverAgeMax: withDriverAgeMin(30).withDriverAgeMax(25) builds
         * without complaint.
         */
        public Builder withDriverAgeMin(Integer driverAgeMin) {
            mInstance.driverAgeMin = driverAgeMin;
            return this;
        }

        public Builder withDriverAgeMax(Integer driverAgeMax) {
            mInstance.driverAgeMax = driverAgeMax;
            return this;
        }

        public Builder withDriverLicenseSinceMinYears(Integer driverLicenseSinceMinYears) {
            mInstance.driverLicenseSinceMinYears = driverLicenseSinceMinYears;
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

        public Builder withMinimalTimeBeforeRequest(Integer minimalTimeBeforeRequest) {
            mInstance.minimalTimeBeforeRequest = minimalTimeBeforeRequest;
            return this;
        }

        public Builder withMinimumRentalPeriod(Integer minimumRentalPeriod) {
            mInstance.minimumRentalPeriod = minimumRentalPeriod;
            return this;
        }

        public Builder withFollowedByCurrentUser(Boolean followedByCurrentUser) {
            mInstance.followedByCurrentUser = followedByCurrentUser;
            return this;
        }

        public Builder withKw(Integer kw) {
            mInstance.kw = kw;
            return this;
        }

        public Builder withRegistrationDate(Calendar registrationDate) {
            mInstance.registrationDate = registrationDate;
            return this;
        }

        public Builder withKmRange(Integer kmRange) {
            mInstance.kmRange = kmRange;
            return this;
        }

        public Builder withKmCountScaled(Integer kmCountScaled) {
            mInstance.kmCountScaled = kmCountScaled;
            return this;
        }

        /**
         * The withHas* setters take a Boolean, so passing null resets a flag to unknown, which
         * equals treats as different from FALSE.
         */
        public Builder withHasAirConditioner(Boolean hasAirConditioner) {
            mInstance.hasAirConditioner = hasAirConditioner;
            return this;
        }

        public Builder withHasAirbag(Boolean hasAirbag) {
            mInstance.hasAirbag = hasAirbag;
            return this;
        }

        public Builder withHasAlarmSystem(Boolean hasAlarmSystem) {
            mInstance.hasAlarmSystem = hasAlarmSystem;
            return this;
        }

        public Builder withHasAllWheel(Boolean hasAllWheel) {
            mInstance.hasAllWheel = hasAllWheel;
            return this;
        }

        public Builder withHasAndroidAuto(Boolean hasAndroidAuto) {
            mInstance.hasAndroidAuto = hasAndroidAuto;
            return this;
        }

        public Builder withHasAntilockBrakingSystem(Boolean hasAntilockBrakingSystem) {
            mInstance.hasAntilockBrakingSystem = hasAntilockBrakingSystem;
            return this;
        }

        public Builder withHasAppleCarplay(Boolean hasAppleCarplay) {
            mInstance.hasAppleCarplay = hasAppleCarplay;
            return this;
        }

        public Builder withHasAutomaticHeadlamps(Boolean hasAutomaticHeadlamps) {
            mInstance.hasAutomaticHeadlamps = hasAutomaticHeadlamps;
            return this;
        }

        public Builder withHasBabySeatGroup0(Boolean hasBabySeatGroup0) {
            mInstance.hasBabySeatGroup0 = hasBabySeatGroup0;
            return this;
        }

        public Builder withHasBabySeatGroup1(Boolean hasBabySeatGroup1) {
            mInstance.hasBabySeatGroup1 = hasBabySeatGroup1;
            return this;
        }

        public Builder withHasBabySeatGroup2(Boolean hasBabySeatGroup2) {
            mInstance.hasBabySeatGroup2 = hasBabySeatGroup2;
            return this;
        }

        public Builder withHasBikeRack(Boolean hasBikeRack) {
            mInstance.hasBikeRack = hasBikeRack;
            return this;
        }

        public Builder withHasBlindSpotMonitor(Boolean hasBlindSpotMonitor) {
            mInstance.hasBlindSpotMonitor = hasBlindSpotMonitor;
            return this;
        }

        public Builder withHasBluetooth(Boolean hasBluetooth) {
            mInstance.hasBluetooth = hasBluetooth;
            return this;
        }

        public Builder withHasCollisionWarningSystem(Boolean hasCollisionWarningSystem) {
            mInstance.hasCollisionWarningSystem = hasCollisionWarningSystem;
            return this;
        }

        public Builder withHasCompactDiscPlayer(Boolean hasCompactDiscPlayer) {
            mInstance.hasCompactDiscPlayer = hasCompactDiscPlayer;
            return this;
        }

        public Builder withHasCruiseControl(Boolean hasCruiseControl) {
            mInstance.hasCruiseControl = hasCruiseControl;
            return this;
        }

        public Builder withHasElectronicStabilizationProgram(Boolean hasElectronicStabilizationProgram) {
            mInstance.hasElectronicStabilizationProgram = hasElectronicStabilizationProgram;
            return this;
        }

        public Builder withHasIsofix(Boolean hasIsofix) {
            mInstance.hasIsofix = hasIsofix;
            return this;
        }

        public Builder withHasIsofixBase(Boolean hasIsofixBase) {
            mInstance.hasIsofixBase = hasIsofixBase;
            return this;
        }

        public Builder withHasMassageSeats(Boolean hasMassageSeats) {
            mInstance.hasMassageSeats = hasMassageSeats;
            return this;
        }

        public Builder withHasMp3PlayerConnection(Boolean hasMp3PlayerConnection) {
            mInstance.hasMp3PlayerConnection = hasMp3PlayerConnection;
            return this;
        }

        public Builder withHasNavigationSystem(Boolean hasNavigationSystem) {
            mInstance.hasNavigationSystem = hasNavigationSystem;
            return this;
        }

        public Builder withHasOpelOnstar(Boolean hasOpelOnstar) {
            mInstance.hasOpelOnstar = hasOpelOnstar;
            return this;
        }

        public Builder withHasParkingAssistSystem(Boolean hasParkingAssistSystem) {
            mInstance.hasParkingAssistSystem = hasParkingAssistSystem;
            return this;
        }

        public Builder withHasPassengerAirbag(Boolean hasPassengerAirbag) {
            mInstance.hasPassengerAirbag = hasPassengerAirbag;
            return this;
        }

        public Builder withHasPreHeating(Boolean hasPreHeating) {
            mInstance.hasPreHeating = hasPreHeating;
            return this;
        }

        public Builder withHasRadio(Boolean hasRadio) {
            mInstance.hasRadio = hasRadio;
            return this;
        }

        public Builder withHasReversingCamera(Boolean hasReversingCamera) {
            mInstance.hasReversingCamera = hasReversingCamera;
            return this;
        }

        public Builder withHasRoofBox(Boolean hasRoofBox) {
            mInstance.hasRoofBox = hasRoofBox;
            return this;
        }

        public Builder withHasSnowChains(Boolean hasSnowChains) {
            mInstance.hasSnowChains = hasSnowChains;
            return this;
        }

        public Builder withHasTowHitch(Boolean hasTowHitch) {
            mInstance.hasTowHitch = hasTowHitch;
            return this;
        }

        public Builder withHasTractionControlSystem(Boolean hasTractionControlSystem) {
            mInstance.hasTractionControlSystem = hasTractionControlSystem;
            return this;
        }

        public Builder withHasUsb(Boolean hasUsb) {
            mInstance.hasUsb = hasUsb;
            return this;
        }

        public Builder withHasWinterTire(Boolean hasWinterTire) {
            mInstance.hasWinterTire = hasWinterTire;
            return this;
        }

        public Builder withHasLaneChangeAssistent(Boolean hasLaneChangeAssistent) {
            mInstance.hasLaneChangeAssistent = hasLaneChangeAssistent;
            return this;
        }

        public Builder withResidentParkingPermitZone(String residentParkingPermitZone) {
            mInstance.residentParkingPermitZone = residentParkingPermitZone;
            return this;
        }

        public Builder withCustomConstraints(String customConstraints) {
            mInstance.customConstraints = customConstraints;
            return this;
        }

        public Builder withColor(String color) {
            mInstance.color = color;
            return this;
        }

        public Builder withPollutionBadge(EnumPollutionBadge pollutionBadge) {
            mInstance.pollutionBadge = pollutionBadge;
            return this;
        }

        public Builder withEngineDisplacement(String engineDisplacement) {
            mInstance.engineDisplacement = engineDisplacement;
            return this;
        }

        public Builder withConsumption(Float consumption) {
            mInstance.consumption = consumption;
            return this;
        }

        public Builder withKmCount(Integer kmCount) {
            mInstance.kmCount = kmCount;
            return this;
        }

        public Builder withUseCalendar(Boolean useCalendar) {
            mInstance.useCalendar = useCalendar;
            return this;
        }

        /**
         * Appends the same way as withRatings. The picture set through withPrimaryPicture is
         * separate and is not added to this list.
         */
        public Builder withPictures(Picture... pictures) {
            if(mInstance.pictures == null) mInstance.pictures = new ArrayList<>();
            mInstance.pictures.addAll(Arrays.asList(pictures));
            return this;
        }

        public Builder withInsurance(Insurance insurance) {
            mInstance.insurance = insurance;
            return this;
        }

        /**
         * Appends references to existing Car objects rather than copies, so later changes to those
         * cars show through this list.
         */
        public Builder withRelatedCars(Car... relatedCars) {
            if(mInstance.relatedCars == null) mInstance.relatedCars = new ArrayList<>();
            mInstance.relatedCars.addAll(Arrays.asList(relatedCars));
            return this;
        }

        public Builder withItemizedRatingsCount(ItemizedRatingsCount itemizedRatingsCount) {
            mInstance.itemizedRatingsCount = itemizedRatingsCount;
            return this;
        }

        public Builder withAverageDetailedRatings(AverageDetailedRatings averageDetailedRatings) {
            mInstance.averageDetailedRatings = averageDetailedRatings;
            return this;
        }

        public Builder withReinstatementValueInsurable(Boolean reinstatementValueInsurable) {
            mInstance.reinstatementValueInsurable = reinstatementValueInsurable;
            return this;
        }

        public Builder withLicenseNumber(String licenseNumber) {
            mInstance.licenseNumber = licenseNumber;
            return this;
        }

        public Builder withKnownDamages(String knownDamages) {
            mInstance.knownDamages = knownDamages;
            return this;
        }

        /**
         * Unlike the varargs list setters, this replaces the whole list with the caller's instance
         * instead of appending. A list passed here and modified later therefore changes the built
         * Car, and passing null clears the field.
         */
        public Builder withInsuranceErrors(List<String> insuranceErrors) {
            mInstance.insuranceErrors = insuranceErrors;
            return this;
        }

        public Builder withEarningsPerQuickie(String earningsPerQuickie) {
            mInstance.earningsPerQuickie = earningsPerQuickie;
            return this;
        }

        public Builder withEarningsPerDay(String earningsPerDay) {
            mInstance.earningsPerDay = earningsPerDay;
            return this;
        }

        public Builder withEarningsPerWeek(String earningsPerWeek) {
            mInstance.earningsPerWeek = earningsPerWeek;
            return this;
        }

        public Builder withApprovedAsPkw(Boolean approvedAsPkw) {
            mInstance.approvedAsPkw = approvedAsPkw;
            return this;
        }

        public Builder withLegalOwnershipApproved(Boolean legalOwnershipApproved) {
            mInstance.legalOwnershipApproved = legalOwnershipApproved;
            return this;
        }

        public Builder withCarManufacturer(CarManufacturer carManufacturer) {
            mInstance.carManufacturer = carManufacturer;
            return this;
        }

        /**
         * Replaces rather than appends, and stores the given list by reference, the same way as
         * withInsuranceErrors.
         */
        public Builder withFrozen(List<String> frozen) {
            mInstance.frozen = frozen;
            return this;
        }

        public Builder withIgnoreRentalBlockAvailability(Boolean ignoreRentalBlockAvailability) {
            mInstance.ignoreRentalBlockAvailability = ignoreRentalBlockAvailability;
            return this;
        }

        public Builder withStats(CarAccountStats stats) {
            mInstance.stats = stats;
            return this;
        }

        public Builder withRequestsActive(Integer requestsActive) {
            mInstance.requestsActive = requestsActive;
            return this;
        }

        public Builder withPropertySituation(EnumPropertySituation propertySituation) {
            mInstance.propertySituation = propertySituation;
            return this;
        }

        /**
         * The last setter. A field added to Car can be set through the builder only once it has a
         * matching with* method here.
         */
        public Builder withStickerOrdered(Boolean stickerOrdered) {
            mInstance.stickerOrdered = stickerOrdered;
            return this;
        }

        /**
         * Returns the builder's own Car, not a copy. Calling build twice yields the same object,
         * and a with* call made after build still changes that already returned Car.
         */
        public Car build() {
            return mInstance;
        }

        @Override
        public String toString() {
            // Fixed text that contains no field values, so logging a builder shows nothing of the
            // Car being assembled.
            return "Car builder";
        }
    }
}
