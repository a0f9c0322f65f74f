/*
 * Carries the single confirmation_sent_at time from a resend-confirmation reply, built from JSON
 * through fromJSON, from a parcel string through CREATOR, or in code through the Builder.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResendConfirmationResponse
        extends BaseModel {
    /**
     * Null when the key is missing, so a reply without a send time can be told apart from one that
     * has it.
     */
    @JsonProperty("confirmation_sent_at")
    public Calendar confirmationSentAt;

    public static class Builder {
        private final ResendConfirmationResponse mInstance;

        public Builder() {
            mInstance = new ResendConfirmationResponse();
        }

        public Builder withConfirmationSentAt(Calendar confirmationSentAt)
        {
            mInstance.confirmationSentAt = confirmationSentAt;
            return this;
        }

        /**
         * Returns the builder's own instance, so the builder and its result share one object.
         */
        public ResendConfirmationResponse build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "ResendConfirmationResponse builder";
        }
    }

    /**
     * Equal only for another instance of exactly this class whose time is also null or for which
     * Calendar.equals holds, which requires the same time zone as well as the same instant.
     */
    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        ResendConfirmationResponse otherInstance = (ResendConfirmationResponse) other;
        return true
            && ((confirmationSentAt == null && otherInstance.confirmationSentAt == null) || confirmationSentAt != null && confirmationSentAt.equals(otherInstance.confirmationSentAt));
    }

    /**
     * Any IOException from parsing is dropped and null comes back.
     */
    public static ResendConfirmationResponse fromJSON(String data) {
        ResendConfirmationResponse result = null;
        try {
            result = getObjectMapper().readValue(data, ResendConfirmationResponse.class);
        } catch (IOException ex) {

        }
        return result;
    }

    public static final Parcelable.Creator<ResendConfirmationResponse> CREATOR = new Parcelable.Creator<ResendConfirmationResponse>() {
        @Override
        public ResendConfirmationResponse createFromParcel(Parcel in) {
            String data = in.readString();
            // A null parcel string gives null without calling fromJSON.
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public ResendConfirmationResponse[] newArray(int size) {
            return new ResendConfirmationResponse[size];
        }
    };
}
