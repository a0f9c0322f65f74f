/*
 * Models one user record exchanged as JSON: public fields mapped to snake_case keys, a static
 * parser, an Android Parcelable creator that rebuilds instances from a JSON string, value equality
 * and a fluent builder. Data enters either through fromJSON, through CREATOR (which forwards to
 * fromJSON) or through Builder, which fills one instance field by field. equals compares every
 * mapped field, while hashCode hashes only a subset. Nested types such as Rating, Car, Badge and
 * Company are compared through their own equals methods.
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
import java.util.Date;
import java.util.List;

/**
 * With ignoreUnknown set, JSON keys that have no matching property are skipped instead of failing
 * the parse, so a payload with extra keys still produces a User.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class User extends BaseModel {

    @JsonProperty("description")
    public String description;
    @JsonProperty("response_time")
    public Integer responseTime;
    @JsonProperty("response_rate")
    public Float responseRate;
    /**
     * Stays null when the key is absent from the JSON; the builder's withRatings creates the list
     * lazily and appends to it.
     */
    @JsonProperty("ratings")
    public List<Rating> ratings;
    @JsonProperty("company")
    public Company company;
    @JsonProperty("token")
    public String token;
    @JsonProperty("href")
    public String href;
    @JsonProperty("name")
    public String name;
    @JsonProperty("gender")
    public Integer gender;
    /**
     * Compared with Calendar.equals, which also checks calendar parameters such as time zone, so
     * the same instant held in two differently configured calendars makes two users unequal.
     */
    @JsonProperty("created_at")
    public Calendar createdAt;
    @JsonProperty("picture")
    public Picture picture;
    @JsonProperty("smartphone_usage")
    public Boolean smartphoneUsage;
    @JsonProperty("cars")
    public List<Car> cars;
    @JsonProperty("town")
    public String town;
    @JsonProperty("user_kind")
    public String userKind;
    @JsonProperty("badges")
    public List<Badge> badges;
    @JsonProperty("follow_connection")
    public FollowConnection followConnection;
    @JsonProperty("followers_count")
    public Integer followersCount;
    @JsonProperty("followees_count")
    public Integer followeesCount;
    @JsonProperty("rentals_as_driver_count")
    public Integer rentalsAsDriverCount;
    @JsonProperty("rentals_as_owner_count")
    public Integer rentalsAsOwnerCount;
    @JsonProperty("is_deleted")
    public Boolean isDeleted;
    @JsonProperty("ratings_count")
    public Integer ratingsCount;
    @JsonProperty("itemized_ratings_count")
    public ItemizedRatingsCount itemizedRatingsCount;
    /**
     * A boxed Float, so equals follows Float.equals: NaN matches NaN, but 0.0f and -0.0f do not
     * match.
     */
    @JsonProperty("average_rating")
    public Float averageRating;
    @JsonProperty("average_detailed_ratings")
    public AverageDetailedRatings averageDetailedRatings;
    @JsonProperty("street")
    public String street;
    @JsonProperty("phone_no")
    public String phoneNo;
    @JsonProperty("mobile_no")
    public String mobileNo;
    @JsonProperty("birthday")
    public Date birthday;
    @JsonProperty("license_no")
    public String licenseNo;
    @JsonProperty("license_received")
    public Date licenseReceived;
    @JsonProperty("license_type")
    public EnumLicenseType licenseType;
    @JsonProperty("identity_number")
    public String identityNumber;
    @JsonProperty("identity_issue_office")
    public String identityIssueOffice;
    @JsonProperty("identity_issue_date")
    public Date identityIssueDate;
    @JsonProperty("first_name")
    public String firstName;
    @JsonProperty("last_name")
    public String lastName;
    @JsonProperty("email")
    public String email;

    /**
     * Returns null instead of throwing when parsing fails, so callers must null-check the result;
     * a null here cannot be told apart from a null produced by CREATOR.
     */
    public static User fromJSON(String json) {
        User result = null;
        try {
            // Jackson maps each key to the field with the same @JsonProperty name, so renaming a
            // field is safe only while its annotation value stays the same.
            result =  getObjectMapper().readValue(json, User.class);
        } catch (IOException e) {
            // unparsable JSON yields null
        }
        return result;
    }

    // Parcelable
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // Expects the parcel's next value to be the whole object as one JSON string; any other
            // layout at this position makes the parse fail and yield null.
            String json = in.readString();
            // A null string short-circuits to null without parsing; malformed JSON also ends as
            // null, through fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public User[] newArray(int size) {
            // Android uses this to size arrays of parcelled users; every slot starts out null.
            return new User[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // User, and the check stays symmetric.
        if (o != null && getClass().equals(o.getClass())) {
            User inst = (User)o;
            // Each clause is a null-safe comparison: two nulls match, and one null against a value
            // fails. For example, a null cars list and an empty cars list are unequal, because
            // only the second side is non-null.
            if ((description == null && inst.description == null || description != null && description.equals(inst.description)) &&
                (responseTime == null && inst.responseTime == null || responseTime != null && responseTime.equals(inst.responseTime)) &&
                (responseRate == null && inst.responseRate == null || responseRate != null && responseRate.equals(inst.responseRate)) &&
                (ratings == null && inst.ratings == null || ratings != null && ratings.equals(inst.ratings)) &&
                (company == null && inst.company == null || company != null && company.equals(inst.company)) &&
                (token == null && inst.token == null || token != null && token.equals(inst.token)) &&
                (href == null && inst.href == null || href != null && href.equals(inst.href)) &&
                (name == null && inst.name == null || name != null && name.equals(inst.name)) &&
                (gender == null && inst.gender == null || gender != null && gender.equals(inst.gender)) &&
                (createdAt == null && inst.createdAt == null || createdAt != null && createdAt.equals(inst.createdAt)) &&
                (picture == null && inst.picture == null || picture != null && picture.equals(inst.picture)) &&
                (smartphoneUsage == null && inst.smartphoneUsage == null || smartphoneUsage != null && smartphoneUsage.equals(inst.smartphoneUsage)) &&
                (cars == null && inst.cars == null || cars != null && cars.equals(inst.cars)) &&
                (town == null && inst.town == null || town != null && town.equals(inst.town)) &&
                (userKind == null && inst.userKind == null || userKind != null && userKind.equals(inst.userKind)) &&
                (badges == null && inst.badges == null || badges != null && badges.equals(inst.badges)) &&
                (followConnection == null && inst.followConnection == null || followConnection != null && followConnection.equals(inst.followConnection)) &&
                (followersCount == null && inst.followersCount == null || followersCount != null && followersCount.equals(inst.followersCount)) &&
                (followeesCount == null && inst.followeesCount == null || followeesCount != null && followeesCount.equals(inst.followeesCount)) &&
                (rentalsAsDriverCount == null && inst.rentalsAsDriverCount == null || rentalsAsDriverCount != null && rentalsAsDriverCount.equals(inst.rentalsAsDriverCount)) &&
                (rentalsAsOwnerCount == null && inst.rentalsAsOwnerCount == null || rentalsAsOwnerCount != null && rentalsAsOwnerCount.equals(inst.rentalsAsOwnerCount)) &&
                (isDeleted == null && inst.isDeleted == null || isDeleted != null && isDeleted.equals(inst.isDeleted)) &&
                (ratingsCount == null && inst.ratingsCount == null || ratingsCount != null && ratingsCount.equals(inst.ratingsCount)) &&
                (itemizedRatingsCount == null && inst.itemizedRatingsCount == null || itemizedRatingsCount != null && itemizedRatingsCount.equals(inst.itemizedRatingsCount)) &&
                (averageRating == null && inst.averageRating == null || averageRating != null && averageRating.equals(inst.averageRating)) &&
                (averageDetailedRatings == null && inst.averageDetailedRatings == null || averageDetailedRatings != null && averageDetailedRatings.equals(inst.averageDetailedRatings)) &&
                (street == null && inst.street == null || street != null && street.equals(inst.street)) &&
                (phoneNo == null && inst.phoneNo == null || phoneNo != null && phoneNo.equals(inst.phoneNo)) &&
                (mobileNo == null && inst.mobileNo == null || mobileNo != null && mobileNo.equals(inst.mobileNo)) &&
                (birthday == null && inst.birthday == null || birthday != null && birthday.equals(inst.birthday)) &&
                (licenseNo == null && inst.licenseNo == null || licenseNo != null && licenseNo.equals(inst.licenseNo)) &&
                (licenseReceived == null && inst.licenseReceived == null || licenseReceived != null && licenseReceived.equals(inst.licenseReceived)) &&
                (licenseType == null && inst.licenseType == null || licenseType != null && licenseType.equals(inst.licenseType)) &&
                (identityNumber == null && inst.identityNumber == null || identityNumber != null && identityNumber.equals(inst.identityNumber)) &&
                (identityIssueOffice == null && inst.identityIssueOffice == null || identityIssueOffice != null && identityIssueOffice.equals(inst.identityIssueOffice)) &&
                (identityIssueDate == null && inst.identityIssueDate == null || identityIssueDate != null && identityIssueDate.equals(inst.identityIssueDate)) &&
                (firstName == null && inst.firstName == null || firstName != null && firstName.equals(inst.firstName)) &&
                (lastName == null && inst.lastName == null || lastName != null && lastName.equals(inst.lastName)) &&
                (email == null && inst.email == null || email != null && email.equals(inst.email))) {
                // Reached only when every clause above holds; any single differing field leaves
                // the result false.
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes only href, token, name, first and last name, email and createdAt. Users that are
        // equal agree on these fields, so their hashes agree, but users that differ only in other
        // fields collide. Any field added to this list must also stay compared in equals.
        return Arrays.hashCode(new Object[] {href, token, name, firstName, lastName, email, createdAt});
    }

    /**
     * Fills one User in place. Setters return the builder for chaining, and build hands out that
     * same object instead of a copy.
     */
    public static class Builder {

        /**
         * Created once per builder and shared with every object build returns, so calling a setter
         * after build changes a User that has already been handed out.
         */
        private final User mInstance;

        public Builder() {
            mInstance = new User();
        }

        public Builder withDescription(String description) {
            mInstance.description = description;
            return this;
        }

        public Builder withResponseTime(Integer responseTime) {
            mInstance.responseTime = responseTime;
            return this;
        }

        public Builder withResponseRate(Float responseRate) {
            mInstance.responseRate = responseRate;
            return this;
        }

        /**
         * Appends instead of replacing. Two calls with one rating each give a list of two, and a
         * call with no arguments leaves a non-null empty list, which equals treats as different
         * from null.
         */
        public Builder withRatings(Rating... ratings) {
            if (mInstance.ratings == null) {
                mInstance.ratings = new ArrayList<>();
            }
            // A null array passed in place of varargs makes Arrays.asList throw a
            // NullPointerException; null elements inside the array are added as they are.
            mInstance.ratings.addAll(Arrays.asList(ratings));
            return this;
        }

        public Builder withCompany(Company company) {
            mInstance.company = company;
            return this;
        }

        public Builder withToken(String token) {
            mInstance.token = token;
            return this;
        }

        public Builder withHref(String href) {
            mInstance.href = href;
            return this;
        }

        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }

        public Builder withGender(Integer gender) {
            mInstance.gender = gender;
            return this;
        }

        /**
         * Stores the Calendar by reference, so later changes to the caller's object show up in the
         * built User and in its hashCode.
         */
        public Builder withCreatedAt(Calendar createdAt) {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withPicture(Picture picture) {
            mInstance.picture = picture;
            return this;
        }

        public Builder withSmartphoneUsage(Boolean smartphoneUsage) {
            mInstance.smartphoneUsage = smartphoneUsage;
            return this;
        }

        /**
         * Follows the same lazy-create-and-append rule as withRatings, so repeated calls
         * accumulate cars.
         */
        public Builder withCars(Car... cars) {
            if (mInstance.cars == null) {
                mInstance.cars = new ArrayList<>();
            }
            mInstance.cars.addAll(Arrays.asList(cars));
            return this;
        }

        public Builder withTown(String town) {
            mInstance.town = town;
            return this;
        }

        public Builder withUserKind(String userKind) {
            mInstance.userKind = userKind;
            return this;
        }

        /**
         * Badges accumulate the same way. Passing the same badge twice keeps both entries, because
         * the list does not deduplicate.
         */
        public Builder withBadges(Badge... badges) {
            if (mInstance.badges == null) {
                mInstance.badges = new ArrayList<>();
            }
            mInstance.badges.addAll(Arrays.asList(badges));
            return this;
        }

        public Builder withFollowConnection(FollowConnection followConnection) {
            mInstance.followConnection = followConnection;
            return this;
        }

        public Builder withFollowersCount(Integer followersCount) {
            mInstance.followersCount = followersCount;
            return this;
        }

        public Builder withFolloweesCount(Integer followeesCount) {
            mInstance.followeesCount = followeesCount;
            return this;
        }

        public Builder withRentalsAsDriverCount(Integer rentalsAsDriverCount) {
            mInstance.rentalsAsDriverCount = rentalsAsDriverCount;
            return this;
        }

        public Builder withRentalsAsOwnerCount(Integer rentalsAsOwnerCount) {
            mInstance.rentalsAsOwnerCount = rentalsAsOwnerCount;
            return this;
        }

        public Builder withIsDeleted(Boolean isDeleted) {
            mInstance.isDeleted = isDeleted;
            return this;
        }

        public Builder withRatingsCount(Integer ratingsCount) {
            mInstance.ratingsCount = ratingsCount;
            return this;
        }

        public Builder withItemizedRatingsCount(ItemizedRatingsCount itemizedRatingsCount) {
            mInstance.itemizedRatingsCount = itemizedRatingsCount;
            return this;
        }

        public Builder withAverageRating(Float averageRating) {
            mInstance.averageRating = averageRating;
            return this;
        }

        public Builder withAverageDetailedRatings(AverageDetailedRatings averageDetailedRatings) {
            mInstance.averageDetailedRatings = averageDetailedRatings;
            return this;
        }

        public Builder withStreet(String street) {
            mInstance.street = street;
            return this;
        }

        public Builder withPhoneNo(String phoneNo) {
            mInstance.phoneNo = phoneNo;
            return this;
        }

        public Builder withMobileNo(String mobileNo) {
            mInstance.mobileNo = mobileNo;
            return this;
        }

        public Builder withBirthday(Date birthday) {
            mInstance.birthday = birthday;
            return this;
        }

        public Builder withLicenseNo(String licenseNo) {
            mInstance.licenseNo = licenseNo;
            return this;
        }

        public Builder withLicenseReceived(Date licenseReceived) {
            mInstance.licenseReceived = licenseReceived;
            return this;
        }

        public Builder withLicenseType(EnumLicenseType licenseType) {
            mInstance.licenseType = licenseType;
            return this;
        }

        public Builder withIdentityNumber(String identityNumber) {
            mInstance.identityNumber = identityNumber;
            return this;
        }

        public Builder withIdentityIssueOffice(String identityIssueOffice) {
            mInstance.identityIssueOffice = identityIssueOffice;
            return this;
        }

        public Builder withIdentityIssueDate(Date identityIssueDate) {
            mInstance.identityIssueDate = identityIssueDate;
            return this;
        }

        public Builder withFirstName(String firstName) {
            mInstance.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            mInstance.lastName = lastName;
            return this;
        }

        public Builder withEmail(String email) {
            mInstance.email = email;
            return this;
        }

        /**
         * Returns the shared instance itself. A second call returns the same object, not a fresh
         * User.
         */
        public User build() {
            return mInstance;
        }

        @Override
        public String toString() {
            // A fixed label, so it does not reflect which fields have been set.
            return "User builder";
        }

    }

}
