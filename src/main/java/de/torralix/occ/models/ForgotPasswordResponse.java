/*
 * Carries the time at which a password reset was sent, as parsed from JSON. fromJSON parses a
 * string with the inherited getObjectMapper, equals compares the single Calendar field, the
 * Builder sets it on one instance, and CREATOR rebuilds an instance from a JSON string in a
 * Parcel.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordResponse extends BaseModel {
    // Properties
    @JsonProperty("reset_password_sent_at")
    public Calendar resetPasswordSentAt;

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if ((other != null) && getClass().equals(other.getClass())) {
            ForgotPasswordResponse otherInstance = (ForgotPasswordResponse)other;
            // Calendar.equals compares the instant and calendar settings such as time zone, so the
            // same moment in two zones is unequal; two nulls count as equal.
            result =
                    ((this.resetPasswordSentAt == null && otherInstance.resetPasswordSentAt == null) || (this.resetPasswordSentAt != null && this.resetPasswordSentAt.equals(otherInstance.resetPasswordSentAt)))
                    ;
        }

        return result;
    }

    /**
     * An IOException from readValue, including malformed JSON, yields null instead of propagating.
     */
    public static ForgotPasswordResponse fromJSON(String jsonString) {
        ForgotPasswordResponse result = null;
        try {
            result = getObjectMapper().readValue(jsonString, ForgotPasswordResponse.class);
        } catch (IOException io) {
        }

        return result;
    }

    public static class Builder {
        /**
         * build returns this same instance each time, so later with-calls alter an object already
         * built.
         */
        private final ForgotPasswordResponse mInstance = new ForgotPasswordResponse();

        public Builder withResetPasswordSentAt(Calendar resetPasswordSentAt) {
            mInstance.resetPasswordSentAt = resetPasswordSentAt;
            return this;
        }

        public ForgotPasswordResponse build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "ForgotPasswordResponse builder";
        }
    }

    public static final Parcelable.Creator<ForgotPasswordResponse> CREATOR = new Parcelable.Creator<ForgotPasswordResponse>() {
        public ForgotPasswordResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? ForgotPasswordResponse.fromJSON(json) : null;
        }

        public ForgotPasswordResponse[] newArray(int size) {
            return new ForgotPasswordResponse[size];
        }
    };
}
