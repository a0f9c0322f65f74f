/*
 * Carries the result of a registration: an auth token, the time it expires and the registered
 * user. The object is parsed from JSON by fromJSON and also restored from a parcel string through
 * the same method. The Builder sets the three fields on one instance, and equals compares them
 * null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

/**
 * Unknown JSON keys are skipped rather than causing the parse to fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationResponse extends BaseModel {

	public static final Parcelable.Creator<RegistrationResponse> CREATOR = new Parcelable.Creator<RegistrationResponse>() {
		@Override
		public RegistrationResponse createFromParcel(Parcel in) {
			// A null string read from the parcel short-circuits to null, and anything else goes
			// through fromJSON.
			String item = in.readString();
			return item != null ? RegistrationResponse.fromJSON(item) : null;
		}

		@Override
		public RegistrationResponse[] newArray(int size) {
			return new RegistrationResponse[size];
		}
	};

	@JsonProperty("auth_token")
	public String authToken;

	@JsonProperty("expires_at")
	public Calendar expiresAt;

	@JsonProperty("user")
	public User user;

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
        if (obj != null && this.getClass().equals(obj.getClass())) {
			RegistrationResponse toCompare = (RegistrationResponse) obj;
			// expiresAt is compared with Calendar.equals, which weighs the time zone and other
			// settings as well as the instant itself.
			equal = (
				((this.authToken == null && toCompare.authToken == null) || (this.authToken != null && this.authToken.equals(toCompare.authToken))) &&
				((this.expiresAt == null && toCompare.expiresAt == null) || (this.expiresAt != null && this.expiresAt.equals(toCompare.expiresAt))) &&
				((this.user == null && toCompare.user == null) || (this.user != null && this.user.equals(toCompare.user)))
			);
        }
        return equal;
	}

	public static RegistrationResponse fromJSON(String json) {
		RegistrationResponse item = null;
		// Any IOException is swallowed, so unparseable input yields null and not an exception.
		try {
			item = getObjectMapper().readValue(json, RegistrationResponse.class);
		} catch (IOException e) {
		}
		return item;
	}

	public static class Builder {
		private final RegistrationResponse mInstance;

		public Builder() {
			mInstance = new RegistrationResponse();
		}

		public Builder withAuthToken(String authToken) {
			mInstance.authToken = authToken;
			return this;
		}
		public Builder withExpiresAt(Calendar expiresAt) {
			mInstance.expiresAt = expiresAt;
			return this;
		}
		public Builder withUser(User user) {
			mInstance.user = user;
			return this;
		}

		/**
		 * Returns the Builder's own instance rather than a fresh copy.
		 */
		public RegistrationResponse build() {
			return mInstance;
		}

		@Override
		public String toString() {
			return "RegistrationResponse builder";
		}
	}
}
