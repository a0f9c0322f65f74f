/*
 * Holds one request record as public fields: its time window, status, messages, the car and user
 * involved, invitations, pricing and insurance. Jackson fills the fields by their JSON key names
 * when fromJSON parses a string, while the nested Builder sets them directly in code. The
 * Parcelable CREATOR reads a single string from a parcel and passes it to fromJSON, so a parcel
 * has to carry the JSON text of the request. equals compares all twenty-two fields with null-safe
 * checks.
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

/**
 * Unknown keys in the payload are skipped rather than making the parse fail, so a response with
 * extra keys still yields a Request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Request
        extends BaseModel {
    /**
     * Every field here is an object type, so a key missing from the JSON leaves it null, which
     * keeps an absent value apart from false, zero or an empty list.
     */
    @JsonProperty("abilities")
    public List<String> abilities;
    @JsonProperty("status")
    public String status;
    @JsonProperty("expired_at")
    public Calendar expiredAt;
    @JsonProperty("is_public")
    public Boolean isPublic;
    @JsonProperty("message")
    public String message;
    @JsonProperty("reject_message")
    public String rejectMessage;
    @JsonProperty("sent_at")
    public Calendar sentAt;
    @JsonProperty("offer_id")
    public Integer offerId;
    @JsonProperty("is_renewal")
    public Boolean isRenewal;
    @JsonProperty("renewal_of_rental_id")
    public Integer renewalOfRentalId;
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("from")
    public Calendar from;
    @JsonProperty("until")
    public Calendar until;
    @JsonProperty("km_max")
    public Integer kmMax;
    @JsonProperty("created_at")
    public Calendar createdAt;
    @JsonProperty("role")
    public String role;
    @JsonProperty("car")
    public Car car;
    @JsonProperty("user")
    public User user;
    /**
     * Each nested invitation is parsed with SecondaryDriverInvitation's own mapping; the field
     * stays null until the JSON carries the key or the Builder adds to it.
     */
    @JsonProperty("secondary_driver_invitations")
    public List<SecondaryDriverInvitation> secondaryDriverInvitations;
    @JsonProperty("pricing")
    public Pricing pricing;
    @JsonProperty("puncture_protection_active")
    public Boolean punctureProtectionActive;
    @JsonProperty("insurance")
    public Insurance insurance;

    /**
     * Fills one Request created in the constructor; each with-method writes a single field and
     * returns this builder for chaining. build hands back that same object, not a copy, so a
     * with-method called after build changes the Request already returned, and two build calls
     * return the same instance.
     */
    public static class Builder {
        private final Request mInstance;

        public Builder() {
            mInstance = new Request();
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the Request.
         */
        public Builder withAbilities(List<String> abilities)
        {
            mInstance.abilities = abilities;
            return this;
        }

        public Builder withStatus(String status)
        {
            mInstance.status = status;
            return this;
        }

        public Builder withExpiredAt(Calendar expiredAt)
        {
            mInstance.expiredAt = expiredAt;
            return this;
        }

        public Builder withIsPublic(Boolean isPublic)
        {
            mInstance.isPublic = isPublic;
            return this;
        }

        public Builder withMessage(String message)
        {
            mInstance.message = message;
            return this;
        }

        public Builder withRejectMessage(String rejectMessage)
        {
            mInstance.rejectMessage = rejectMessage;
            return this;
        }

        public Builder withSentAt(Calendar sentAt)
        {
            mInstance.sentAt = sentAt;
            return this;
        }

        public Builder withOfferId(Integer offerId)
        {
            mInstance.offerId = offerId;
            return this;
        }

        public Builder withIsRenewal(Boolean isRenewal)
        {
            mInstance.isRenewal = isRenewal;
            return this;
        }

        public Builder withRenewalOfRentalId(Integer renewalOfRentalId)
        {
            mInstance.renewalOfRentalId = renewalOfRentalId;
            return this;
        }

        public Builder withId(Integer id)
        {
            mInstance.id = id;
            return this;
        }

        public Builder withFrom(Calendar from)
        {
            mInstance.from = from;
            return this;
        }

        public Builder withUntil(Calendar until)
        {
            mInstance.until = until;
            return this;
        }

        public Builder withKmMax(Integer kmMax)
        {
            mInstance.kmMax = kmMax;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt)
        {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withRole(String role)
        {
            mInstance.role = role;
            return this;
        }

        public Builder withCar(Car car)
        {
            mInstance.car = car;
            return this;
        }

        public Builder withUser(User user)
        {
            mInstance.user = user;
            return this;
        }

        /**
         * Appends instead of replacing: withSecondaryDriverInvitations(a) followed by
         * withSecondaryDriverInvitations(b, c) leaves [a, b, c]. Called with no arguments it still
         * creates an empty list, so the field becomes non-null and equals no longer matches a
         * Request whose field is null. Passing a null array makes Arrays.asList throw
         * NullPointerException after the empty list was created.
         */
        public Builder withSecondaryDriverInvitations(SecondaryDriverInvitation... secondaryDriverInvitations)
        {
            if (mInstance.secondaryDriverInvitations == null) {
                mInstance.secondaryDriverInvitations = new ArrayList<>();
            }
            mInstance.secondaryDriverInvitations.addAll(Arrays.asList(secondaryDriverInvitations));
            return this;
        }

        public Builder withPricing(Pricing pricing)
        {
            mInstance.pricing = pricing;
            return this;
        }

        public Builder withPunctureProtectionActive(Boolean punctureProtectionActive)
        {
            mInstance.punctureProtectionActive = punctureProtectionActive;
            return this;
        }

        public Builder withInsurance(Insurance insurance)
        {
            mInstance.insurance = insurance;
            return this;
        }

        public Request build() {
            return mInstance;
        }

        /**
         * Returns a fixed label and shows none of the field values.
         */
        @Override
        public String toString() {
            return "Request builder";
        }
    }

    /**
     * Equal only when the other object is exactly a Request, since the getClass check rejects
     * subclasses either way, and every field matches. A field matches when both sides are null or
     * the left value's equals accepts the right; nested models such as car, user and pricing use
     * their own equals, and lists compare element by element in order, so [a, b] differs from [b,
     * a].
     */
    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        Request otherInstance = (Request) other;
        // The leading true only lets each condition begin with &&. The Calendar fields match only
        // when Calendar.equals holds, which also checks the time zone and other settings, so the
        // same instant held in two time zones counts as different.
        return true
            && ((abilities == null && otherInstance.abilities == null) || abilities != null && abilities.equals(otherInstance.abilities))
            && ((status == null && otherInstance.status == null) || status != null && status.equals(otherInstance.status))
            && ((expiredAt == null && otherInstance.expiredAt == null) || expiredAt != null && expiredAt.equals(otherInstance.expiredAt))
            && ((isPublic == null && otherInstance.isPublic == null) || isPublic != null && isPublic.equals(otherInstance.isPublic))
            && ((message == null && otherInstance.message == null) || message != null && message.equals(otherInstance.message))
            && ((rejectMessage == null && otherInstance.rejectMessage == null) || rejectMessage != null && rejectMessage.equals(otherInstance.rejectMessage))
            && ((sentAt == null && otherInstance.sentAt == null) || sentAt != null && sentAt.equals(otherInstance.sentAt))
            && ((offerId == null && otherInstance.offerId == null) || offerId != null && offerId.equals(otherInstance.offerId))
            && ((isRenewal == null && otherInstance.isRenewal == null) || isRenewal != null && isRenewal.equals(otherInstance.isRenewal))
            && ((renewalOfRentalId == null && otherInstance.renewalOfRentalId == null) || renewalOfRentalId != null && renewalOfRentalId.equals(otherInstance.renewalOfRentalId))
            && ((id == null && otherInstance.id == null) || id != null && id.equals(otherInstance.id))
            && ((from == null && otherInstance.from == null) || from != null && from.equals(otherInstance.from))
            && ((until == null && otherInstance.until == null) || until != null && until.equals(otherInstance.until))
            && ((kmMax == null && otherInstance.kmMax == null) || kmMax != null && kmMax.equals(otherInstance.kmMax))
            && ((createdAt == null && otherInstance.createdAt == null) || createdAt != null && createdAt.equals(otherInstance.createdAt))
            && ((role == null && otherInstance.role == null) || role != null && role.equals(otherInstance.role))
            && ((car == null && otherInstance.car == null) || car != null && car.equals(otherInstance.car))
            && ((user == null && otherInstance.user == null) || user != null && user.equals(otherInstance.user))
            && ((secondaryDriverInvitations == null && otherInstance.secondaryDriverInvitations == null) || secondaryDriverInvitations != null && secondaryDriverInvitations.equals(otherInstance.secondaryDriverInvitations))
            && ((pricing == null && otherInstance.pricing == null) || pricing != null && pricing.equals(otherInstance.pricing))
            && ((punctureProtectionActive == null && otherInstance.punctureProtectionActive == null) || punctureProtectionActive != null && punctureProtectionActive.equals(otherInstance.punctureProtectionActive))
            && ((insurance == null && otherInstance.insurance == null) || insurance != null && insurance.equals(otherInstance.insurance));
    }

    /**
     * Parses data with the mapper from getObjectMapper. Malformed JSON or a value of the wrong
     * type raises an IOException, which is swallowed, so the result is null and callers must check
     * for it; JSON with keys missing still parses, leaving those fields null.
     */
    public static Request fromJSON(String data) {
        Request result = null;
        try {
            result = getObjectMapper().readValue(data, Request.class);
        } catch (IOException ex) {

        }
        return result;
    }

    /**
     * Rebuilds a Request from the single string read off the parcel: a null string gives null
     * without parsing, otherwise the result is what fromJSON returns, which is also null when the
     * text does not parse.
     */
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            String data = in.readString();
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
