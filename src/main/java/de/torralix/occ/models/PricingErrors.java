/*
 * Models a pricing failure as a reason status plus the conditions that go with it. Instances come
 * from JSON through fromJSON, and the parcel creator rebuilds them from a JSON string the same
 * way. The Builder fills one instance field by field, and equals compares both fields null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped, so extra fields in the payload do not make fromJSON fail and
 * return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingErrors extends BaseModel {

	public static final Parcelable.Creator<PricingErrors> CREATOR = new Parcelable.Creator<PricingErrors>() {
		@Override
		public PricingErrors createFromParcel(Parcel in) {
			String item = in.readString();
			// A null parcel string gives null without any parsing, and a malformed string also
			// ends up as null through fromJSON.
			return item != null ? PricingErrors.fromJSON(item) : null;
		}

		@Override
		public PricingErrors[] newArray(int size) {
			return new PricingErrors[size];
		}
	};

	@JsonProperty("reason")
	public EnumPricingStatus reason;

	@JsonProperty("conditions")
	public PricingErrorConditions conditions;

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
        // The runtime classes must match exactly, so a subclass instance is never equal to a plain
        // PricingErrors.
        if (obj != null && this.getClass().equals(obj.getClass())) {
			PricingErrors toCompare = (PricingErrors) obj;
			equal = (
				((this.reason == null && toCompare.reason == null) || (this.reason != null && this.reason.equals(toCompare.reason))) &&
				((this.conditions == null && toCompare.conditions == null) || (this.conditions != null && this.conditions.equals(toCompare.conditions)))
			);
        }
        return equal;
	}

	public static PricingErrors fromJSON(String json) {
		PricingErrors item = null;
		// An IOException from the shared mapper is swallowed, so callers get null for bad JSON and
		// must check for it.
		try {
			item = getObjectMapper().readValue(json, PricingErrors.class);
		} catch (IOException e) {
		}
		return item;
	}

	public static class Builder {
		private final PricingErrors mInstance;

		public Builder() {
			mInstance = new PricingErrors();
		}

		public Builder withReason(EnumPricingStatus reason) {
			mInstance.reason = reason;
			return this;
		}
		public Builder withConditions(PricingErrorConditions conditions) {
			mInstance.conditions = conditions;
			return this;
		}

		/**
		 * Returns the instance the Builder holds, not a copy, so any with call made after build
		 * still changes the built object.
		 */
		public PricingErrors build() {
			return mInstance;
		}

		@Override
		public String toString() {
			return "PricingErrors builder";
		}
	}
}
