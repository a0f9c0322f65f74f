/*
 * Holds one message string from the JSON key "message". The object is built by hand with the
 * Builder or parsed by fromJSON, which the parcel creator also uses.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message extends BaseModel {

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // A null string gives a null Message. A string that fails to parse also ends as null
            // through fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @JsonProperty("message")
    public String message;

    public static class Builder {
        /**
         * build returns this instance unchanged, so one builder always produces the same object.
         */
        private final Message mInstance = new Message();

        public Builder()
        {
        }
        public Builder withMessage(String message) {
            mInstance.message = message;
            return this;
        }

        public Message build() {
            return mInstance;
        }

        public String toString()
        {
            return "Message builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final Message that = (Message) obj;

        // A null message equals only another null message. Otherwise the strings must match
        // exactly.
        return (
            (this.message == null && that.message == null || this.message != null && this.message.equals(that.message))
        );
    }
    public static Message fromJSON(String json) {
        try {
            // An IOException turns into a null result.
            return BaseModel.getObjectMapper().readValue(json, Message.class);
        } catch (IOException e) {
            return null;
        }
    }
}
