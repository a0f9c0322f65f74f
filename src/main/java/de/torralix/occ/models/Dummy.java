/*
 * Carries one value of each field kind the models use (boolean, date, date-time, file, float,
 * integer, string and EnumDummy), plus a list of each, bound to snake_case JSON keys for Jackson.
 * An instance comes from JSON through fromJSON, or from an Android Parcel through CREATOR, which
 * reads one JSON string and passes it to fromJSON. It can also come from the nested Builder, which
 * fills a single instance and returns it from build. equals compares all sixteen fields pairwise.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * JSON keys with no matching property are skipped instead of failing the parse, so fromJSON still
 * yields an object when the payload carries extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dummy extends BaseModel {

    public Dummy() {}

    /**
     * Every field is a boxed type or a list, so a key missing from the JSON leaves its field null,
     * and equals treats null as a state of its own.
     */
    @JsonProperty("value_boolean")
    public Boolean valueBoolean;
    @JsonProperty("value_date")
    public Date valueDate;
    @JsonProperty("value_date_time")
    public Calendar valueDateTime;
    @JsonProperty("value_file")
    public File valueFile;
    @JsonProperty("value_float")
    public Float valueFloat;
    @JsonProperty("value_integer")
    public Integer valueInteger;
    @JsonProperty("value_string")
    public String valueString;
    /**
     * Read through EnumDummy.fromStringValue, so an unknown numeric code leaves this field null
     * with a logged warning instead of rejecting the whole object.
     */
    @JsonProperty("value_enum_dummy")
    public EnumDummy valueEnumDummy;
    @JsonProperty("array_boolean")
    public List<Boolean> arrayBoolean;
    @JsonProperty("array_date")
    public List<Date> arrayDate;
    @JsonProperty("array_date_time")
    public List<Calendar> arrayDateTime;
    @JsonProperty("array_file")
    public List<File> arrayFile;
    @JsonProperty("array_float")
    public List<Float> arrayFloat;
    @JsonProperty("array_integer")
    public List<Integer> arrayInteger;
    @JsonProperty("array_string")
    public List<String> arrayString;
    @JsonProperty("array_enum_dummy")
    public List<EnumDummy> arrayEnumDummy;

    /**
     * Each field pair counts as equal when both are null, or when this side is non-null and its
     * equals accepts the other side, so a null on one side only fails. Lists compare element by
     * element in order, so [FOO, BAR] differs from [BAR, FOO], and an empty list differs from
     * null. The getClass check means a subclass instance never equals a plain Dummy.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
            && this.getClass().equals(o.getClass())
            && (((this.valueBoolean == null && ((Dummy)o).valueBoolean == null) || (this.valueBoolean != null && (this.valueBoolean.equals(((Dummy)o).valueBoolean))))
            && ((this.valueDate == null && ((Dummy)o).valueDate == null) || (this.valueDate != null && (this.valueDate.equals(((Dummy)o).valueDate))))
            && ((this.valueDateTime == null && ((Dummy)o).valueDateTime == null) || (this.valueDateTime != null && (this.valueDateTime.equals(((Dummy)o).valueDateTime))))
            && ((this.valueFile == null && ((Dummy)o).valueFile == null) || (this.valueFile != null && (this.valueFile.equals(((Dummy)o).valueFile))))
            && ((this.valueFloat == null && ((Dummy)o).valueFloat == null) || (this.valueFloat != null && (this.valueFloat.equals(((Dummy)o).valueFloat))))
            && ((this.valueInteger == null && ((Dummy)o).valueInteger == null) || (this.valueInteger != null && (this.valueInteger.equals(((Dummy)o).valueInteger))))
            && ((this.valueString == null && ((Dummy)o).valueString == null) || (this.valueString != null && (this.valueString.equals(((Dummy)o).valueString))))
            && ((this.valueEnumDummy == null && ((Dummy)o).valueEnumDummy == null) || (this.valueEnumDummy != null && (this.valueEnumDummy.equals(((Dummy)o).valueEnumDummy))))
            && ((this.arrayBoolean == null && ((Dummy)o).arrayBoolean == null) || (this.arrayBoolean != null && (this.arrayBoolean.equals(((Dummy)o).arrayBoolean))))
            && ((this.arrayDate == null && ((Dummy)o).arrayDate == null) || (this.arrayDate != null && (this.arrayDate.equals(((Dummy)o).arrayDate))))
            && ((this.arrayDateTime == null && ((Dummy)o).arrayDateTime == null) || (this.arrayDateTime != null && (this.arrayDateTime.equals(((Dummy)o).arrayDateTime))))
            && ((this.arrayFile == null && ((Dummy)o).arrayFile == null) || (this.arrayFile != null && (this.arrayFile.equals(((Dummy)o).arrayFile))))
            && ((this.arrayFloat == null && ((Dummy)o).arrayFloat == null) || (this.arrayFloat != null && (this.arrayFloat.equals(((Dummy)o).arrayFloat))))
            && ((this.arrayInteger == null && ((Dummy)o).arrayInteger == null) || (this.arrayInteger != null && (this.arrayInteger.equals(((Dummy)o).arrayInteger))))
            && ((this.arrayString == null && ((Dummy)o).arrayString == null) || (this.arrayString != null && (this.arrayString.equals(((Dummy)o).arrayString))))
            && ((this.arrayEnumDummy == null && ((Dummy)o).arrayEnumDummy == null) || (this.arrayEnumDummy != null && (this.arrayEnumDummy.equals(((Dummy)o).arrayEnumDummy)))));
    }

    /**
     * Any IOException from Jackson is logged and null is returned, so callers must check the
     * result for null.
     */
    public static Dummy fromJSON(String json_string) {
        Dummy ob = null;


        try {
            // Jackson's parse and mapping exceptions are IOException subclasses, so malformed or
            // mistyped JSON lands in the catch below rather than propagating to the caller.
            ob = BaseModel.getObjectMapper().readValue(json_string, Dummy.class);
        } catch (IOException e) {
            Log.w("Dummy", "Could not parse Dummy from JSON", e);
        }

        return ob;
    }

    /**
     * Expects the parcel to hold the whole model as one JSON string; a null string returns null
     * without calling fromJSON, and an unparsable one returns null through fromJSON's catch.
     */
    public static final Parcelable.Creator<Dummy> CREATOR
            = new Parcelable.Creator<Dummy>() {
        public Dummy createFromParcel(Parcel in) {
            String json_string = in.readString();
            return (json_string != null) ? fromJSON(json_string) : null;
        }

        public Dummy[] newArray(int size) {
            return new Dummy[size];
        }
    };

    /**
     * Wraps one Dummy created in the constructor; each with-method writes one field and returns
     * the builder, so calls chain and a later call for the same field wins.
     */
    public static class Builder {
        private final Dummy mInstance;

        public Builder() {
            this.mInstance = new Dummy();
        }

        public Builder withValueBoolean(Boolean value_boolean_in) {
            mInstance.valueBoolean = value_boolean_in;
            return this;
        }
        public Builder withValueDate(Date value_date_in) {
            mInstance.valueDate = value_date_in;
            return this;
        }
        public Builder withValueDateTime(Calendar value_date_time_in) {
            mInstance.valueDateTime = value_date_time_in;
            return this;
        }
        public Builder withValueFile(File value_file_in) {
            mInstance.valueFile = value_file_in;
            return this;
        }
        public Builder withValueFloat(Float value_float_in) {
            mInstance.valueFloat = value_float_in;
            return this;
        }
        public Builder withValueInteger(Integer value_integer_in) {
            mInstance.valueInteger = value_integer_in;
            return this;
        }
        public Builder withValueString(String value_string_in) {
            mInstance.valueString = value_string_in;
            return this;
        }
        public Builder withValueEnumDummy(EnumDummy value_enum_dummy_in) {
            mInstance.valueEnumDummy = value_enum_dummy_in;
            return this;
        }

        /**
         * The list setters store the caller's list itself, so later changes to that list show up
         * in the model, and a second call replaces the earlier list.
         */
        public Builder withArrayBoolean(List<Boolean> array_boolean_in) {
            mInstance.arrayBoolean = array_boolean_in;
            return this;
        }

        public Builder withArrayDate(List<Date> array_date_in) {
            mInstance.arrayDate = array_date_in;
            return this;
        }

        public Builder withArrayDateTime(List<Calendar> array_date_time_in) {
            mInstance.arrayDateTime = array_date_time_in;
            return this;
        }

        public Builder withArrayFile(List<File> array_file_in) {
            mInstance.arrayFile = array_file_in;
            return this;
        }

        public Builder withArrayFloat(List<Float> array_float_in) {
            mInstance.arrayFloat = array_float_in;
            return this;
        }

        public Builder withArrayInteger(List<Integer> array_integer_in) {
            mInstance.arrayInteger = array_integer_in;
            return this;
        }

        public Builder withArrayString(List<String> array_string_in) {
            mInstance.arrayString = array_string_in;
            return this;
        }

        /**
         * Unlike the other list setters this one appends: withArrayEnumDummy(FOO) then
         * withArrayEnumDummy(BAR, FOO) leaves [FOO, BAR, FOO]. A call with no arguments still
         * creates an empty list, which equals treats as different from null.
         */
        public Builder withArrayEnumDummy(EnumDummy... array_enum_dummy_in) {
            if (mInstance.arrayEnumDummy == null) {
                mInstance.arrayEnumDummy = new ArrayList<EnumDummy>();
            }
            mInstance.arrayEnumDummy.addAll(Arrays.asList(array_enum_dummy_in));
            return this;
        }

        /**
         * Hands out the builder's own instance, so calling build twice returns the same object and
         * any with-call after build changes it.
         */
        public Dummy build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "Dummy builder";
        }
    }
}
