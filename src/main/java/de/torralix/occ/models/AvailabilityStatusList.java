package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * AvailabilityStatusList model
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilityStatusList extends BaseModel {

  @JsonProperty("nick_url")
  public String nickUrl;

  @JsonProperty("availability")
  public String availability;

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    // An exact class match is required, so a subclass instance never compares equal.
    if (o != null && this.getClass().equals(o.getClass())) {
      final AvailabilityStatusList otherObject = (AvailabilityStatusList) o;
      // Both fields are compared, and null only matches null.
      result = (
        ((nickUrl == null && otherObject.nickUrl == null) || (nickUrl != null && nickUrl.equals(otherObject.nickUrl))) &&
        ((availability == null && otherObject.availability == null) || (availability != null && availability.equals(otherObject.availability)))
      );
    }
    return result;
  }

  /**
   * Parcelable interaction
   */
  public static final Parcelable.Creator<AvailabilityStatusList> CREATOR = new Parcelable.Creator<AvailabilityStatusList>() {
    @Override
    public AvailabilityStatusList createFromParcel(Parcel in) {
      // The parcel must hold the object as one JSON string. A null string gives a null result.
      String strJON = in.readString();
      return strJON != null ? AvailabilityStatusList.fromJSON(strJON) : null;
    }

    @Override
    public AvailabilityStatusList[] newArray(int size) {
      return new AvailabilityStatusList[size];
    }

  };

  /**
   * Instantiate object from String JSON data
   * @param              strJson
   * @return the object AvailabilityStatusList, or null if the JSON could not be read
   */
  public static AvailabilityStatusList fromJSON( final String strJson ) {
    AvailabilityStatusList selfModelObject = null;
    try {
      com.fasterxml.jackson.databind.ObjectMapper jsonmapper = BaseModel.getObjectMapper();
      // Unknown keys are ignored, and a missing key leaves its field null.
      selfModelObject = jsonmapper.readValue(strJson, AvailabilityStatusList.class);
    } catch ( final java.io.IOException e ) {
      // Malformed JSON or a mapping error is dropped here, so the caller sees only a null return.
      ;
    }
    return selfModelObject;
  }

  /**
   * Builder for AvailabilityStatusList
   */
  public static class Builder {

    /** The instance of this Builder. */
    private final AvailabilityStatusList mInstance;

    /**
     * Builder constructor. Instantiate a new internal instance
     */
    public Builder() {
      mInstance = new AvailabilityStatusList();
    }

    /**
     * Attribute nickUrl
     *
     * @param value           nickUrl to set
     * @return the Builder object
     */
    public Builder withNickUrl(String value) {
      mInstance.nickUrl = value;
      return this;
    }

    /**
     * Attribute availability
     *
     * @param value           availability to set
     * @return the Builder object
     */
    public Builder withAvailability(String value) {
      mInstance.availability = value;
      return this;
    }

    /**
     * Returns the AvailabilityStatusList holding the Builder data.
     *
     * @return the internal AvailabilityStatusList instance of this Builder
     */
    public AvailabilityStatusList build() {
      // Returns the same instance on every call, and later with-calls still change it.
      return mInstance;
    }

    /**
     * The debug method
     * @return              a fixed description of this Builder
     */
    @Override
    public String toString() {
      return "AvailabilityStatusList builder";
    }
  }
}
