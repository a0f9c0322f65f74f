/*
 * Holds one payment demand as a data object filled by Jackson from snake_case JSON keys, with
 * amounts as Float values and a nested Rental. A parcel carries it as a single JSON string that
 * the Creator parses back through fromJSON. equals compares all fields null-safely, and the
 * Builder sets them on one shared instance.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

/**
 * Extra keys in the input are ignored, so they do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDemand extends BaseModel {

    public static final Parcelable.Creator<PaymentDemand> CREATOR = new Parcelable.Creator<PaymentDemand>() {
        public PaymentDemand createFromParcel(Parcel in) {
            String jsonStringifiedComposite = in.readString();
            // A null parcel string gives null directly, and a string that cannot be parsed gives
            // null from fromJSON.
            return jsonStringifiedComposite != null ? PaymentDemand.fromJSON(jsonStringifiedComposite) : null;
        }

        public PaymentDemand[] newArray(int size) {
            return new PaymentDemand[size];
        }
    };
    
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("kind")
    public String kind;
    /**
     * Float.equals compares bit patterns, so in equals NaN matches NaN while 0.0f and -0.0f count
     * as different amounts.
     */
    @JsonProperty("value")
    public Float value;
    @JsonProperty("total_to_pay")
    public Float totalToPay;
    @JsonProperty("bank_charge")
    public Float bankCharge;
    @JsonProperty("reminder_charge")
    public Float reminderCharge;
    @JsonProperty("already_paid")
    public Float alreadyPaid;
    /**
     * The nested rental is compared with Rental.equals, so equality here depends on how that class
     * defines it.
     */
    @JsonProperty("rental")
    public Rental rental;
    @JsonProperty("invoice_id")
    public String invoiceId;
    @JsonProperty("created_at")
    public Calendar createdAt;

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required, so a subclass instance is never equal even with
        // identical fields.
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        PaymentDemand that = (PaymentDemand) obj;
        // A clause holds when both sides are null or hold equal values: value 10.0f against 10.0f
        // passes, while null against 10.0f fails and short-circuits the rest.
        return (id == null && that.id == null || id != null && id.equals(that.id)) &&
                (kind == null && that.kind == null || kind != null && kind.equals(that.kind)) &&
                (value == null && that.value == null || value != null && value.equals(that.value)) &&
                (totalToPay == null && that.totalToPay == null || totalToPay != null && totalToPay.equals(that.totalToPay)) &&
                (bankCharge == null && that.bankCharge == null || bankCharge != null && bankCharge.equals(that.bankCharge)) &&
                (reminderCharge == null && that.reminderCharge == null || reminderCharge != null && reminderCharge.equals(that.reminderCharge)) &&
                (alreadyPaid == null && that.alreadyPaid == null || alreadyPaid != null && alreadyPaid.equals(that.alreadyPaid)) &&
                (rental == null && that.rental == null || rental != null && rental.equals(that.rental)) &&
                (invoiceId == null && that.invoiceId == null || invoiceId != null && invoiceId.equals(that.invoiceId)) &&
                (createdAt == null && that.createdAt == null || createdAt != null && createdAt.equals(that.createdAt));
    }
    
    /**
     * Returns null when readValue throws IOException, for example on malformed JSON, and runtime
     * exceptions are not caught.
     */
    public static PaymentDemand fromJSON(String jsonStringifiedObject) {
        try {
            return getObjectMapper().readValue(jsonStringifiedObject, PaymentDemand.class);
        } catch (IOException ignored) {
        }

        // We will just return null
        return null;
    }

    public static class Builder {

        /**
         * build returns this same object, so setting fields after build alters a demand already
         * returned.
         */
        private final PaymentDemand mInstance = new PaymentDemand();

        public Builder() {
        }

        public Builder withId(Integer id) {
            this.mInstance.id = id;
            return this;
        }

        public Builder withKind(String kind) {
            this.mInstance.kind = kind;
            return this;
        }

        public Builder withValue(Float value) {
            this.mInstance.value = value;
            return this;
        }

        public Builder withTotalToPay(Float totalToPay) {
            this.mInstance.totalToPay = totalToPay;
            return this;
        }

        public Builder withBankCharge(Float bankCharge) {
            this.mInstance.bankCharge = bankCharge;
            return this;
        }

        public Builder withReminderCharge(Float reminderCharge) {
            this.mInstance.reminderCharge = reminderCharge;
            return this;
        }

        public Builder withAlreadyPaid(Float alreadyPaid) {
            this.mInstance.alreadyPaid = alreadyPaid;
            return this;
        }

        public Builder withRental(Rental rental) {
            this.mInstance.rental = rental;
            return this;
        }

        public Builder withInvoiceId(String invoiceId) {
            this.mInstance.invoiceId = invoiceId;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt) {
            this.mInstance.createdAt = createdAt;
            return this;
        }

        public PaymentDemand build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PaymentDemand builder";
        }
    }

}
