package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Account model
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account extends BaseModel {

  /**
   * Each field is filled from the JSON key named in its annotation. All fields are boxed or
   * reference types, so a missing key leaves null, which is distinct from false or 0.
   */
  @JsonProperty("description")
  public String description;

  @JsonProperty("response_time")
  public Integer responseTime;

  @JsonProperty("response_rate")
  public Float responseRate;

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
   * createdAt is a Calendar while the other date fields are Date, and equals treats the two kinds
   * differently.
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

  /**
   * Date values are held by reference, so changing the Date object later also changes this
   * Account. The same holds for values passed to the Builder.
   */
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

  @JsonProperty("email_cc")
  public String emailCc;

  @JsonProperty("pending_conflicts_count")
  public Integer pendingConflictsCount;

  @JsonProperty("payouts_configured")
  public Boolean payoutsConfigured;

  @JsonProperty("send_newsletter")
  public Boolean sendNewsletter;

  @JsonProperty("send_mails")
  public Boolean sendMails;

  @JsonProperty("send_sms")
  public Boolean sendSms;

  @JsonProperty("send_push")
  public Boolean sendPush;

  @JsonProperty("send_hometown_car_alert")
  public Boolean sendHometownCarAlert;

  @JsonProperty("send_nearby_requests_alert_mail")
  public Boolean sendNearbyRequestsAlertMail;

  @JsonProperty("send_monthly_mail")
  public Boolean sendMonthlyMail;

  @JsonProperty("has_deleted_interactions")
  public Boolean hasDeletedInteractions;

  @JsonProperty("frozen")
  public List<String> frozen;

  @JsonProperty("traits")
  public List<String> traits;

  @JsonProperty("not_validated")
  public Boolean notValidated;

  @JsonProperty("confirmed")
  public Boolean confirmed;

  @JsonProperty("has_payment_demands")
  public Boolean hasPaymentDemands;

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    // Comparing the exact runtime classes means an Account never equals a subclass instance with
    // the same fields. This keeps equals symmetric.
    if (o != null && this.getClass().equals(o.getClass())) {
      final Account otherObject = (Account) o;
      // Every field takes part, and null only matches null. Float fields use Float.equals, so two
      // NaN values are equal but 0.0f and -0.0f are not. Lists must hold equal elements in the
      // same order, and an empty list is not equal to null. createdAt uses Calendar.equals, which
      // also compares calendar settings such as the time zone, so the same instant can compare
      // unequal. The Date fields compare by millisecond value only.
      result = (
        ((description == null && otherObject.description == null) || (description != null && description.equals(otherObject.description))) &&
        ((responseTime == null && otherObject.responseTime == null) || (responseTime != null && responseTime.equals(otherObject.responseTime))) &&
        ((responseRate == null && otherObject.responseRate == null) || (responseRate != null && responseRate.equals(otherObject.responseRate))) &&
        ((ratings == null && otherObject.ratings == null) || (ratings != null && ratings.equals(otherObject.ratings))) &&
        ((company == null && otherObject.company == null) || (company != null && company.equals(otherObject.company))) &&
        ((token == null && otherObject.token == null) || (token != null && token.equals(otherObject.token))) &&
        ((href == null && otherObject.href == null) || (href != null && href.equals(otherObject.href))) &&
        ((name == null && otherObject.name == null) || (name != null && name.equals(otherObject.name))) &&
        ((gender == null && otherObject.gender == null) || (gender != null && gender.equals(otherObject.gender))) &&
        ((createdAt == null && otherObject.createdAt == null) || (createdAt != null && createdAt.equals(otherObject.createdAt))) &&
        ((picture == null && otherObject.picture == null) || (picture != null && picture.equals(otherObject.picture))) &&
        ((smartphoneUsage == null && otherObject.smartphoneUsage == null) || (smartphoneUsage != null && smartphoneUsage.equals(otherObject.smartphoneUsage))) &&
        ((cars == null && otherObject.cars == null) || (cars != null && cars.equals(otherObject.cars))) &&
        ((town == null && otherObject.town == null) || (town != null && town.equals(otherObject.town))) &&
        ((userKind == null && otherObject.userKind == null) || (userKind != null && userKind.equals(otherObject.userKind))) &&
        ((badges == null && otherObject.badges == null) || (badges != null && badges.equals(otherObject.badges))) &&
        ((followConnection == null && otherObject.followConnection == null) || (followConnection != null && followConnection.equals(otherObject.followConnection))) &&
        ((followersCount == null && otherObject.followersCount == null) || (followersCount != null && followersCount.equals(otherObject.followersCount))) &&
        ((followeesCount == null && otherObject.followeesCount == null) || (followeesCount != null && followeesCount.equals(otherObject.followeesCount))) &&
        ((rentalsAsDriverCount == null && otherObject.rentalsAsDriverCount == null) || (rentalsAsDriverCount != null && rentalsAsDriverCount.equals(otherObject.rentalsAsDriverCount))) &&
        ((rentalsAsOwnerCount == null && otherObject.rentalsAsOwnerCount == null) || (rentalsAsOwnerCount != null && rentalsAsOwnerCount.equals(otherObject.rentalsAsOwnerCount))) &&
        ((isDeleted == null && otherObject.isDeleted == null) || (isDeleted != null && isDeleted.equals(otherObject.isDeleted))) &&
        ((ratingsCount == null && otherObject.ratingsCount == null) || (ratingsCount != null && ratingsCount.equals(otherObject.ratingsCount))) &&
        ((itemizedRatingsCount == null && otherObject.itemizedRatingsCount == null) || (itemizedRatingsCount != null && itemizedRatingsCount.equals(otherObject.itemizedRatingsCount))) &&
        ((averageRating == null && otherObject.averageRating == null) || (averageRating != null && averageRating.equals(otherObject.averageRating))) &&
        ((averageDetailedRatings == null && otherObject.averageDetailedRatings == null) || (averageDetailedRatings != null && averageDetailedRatings.equals(otherObject.averageDetailedRatings))) &&
        ((street == null && otherObject.street == null) || (street != null && street.equals(otherObject.street))) &&
        ((phoneNo == null && otherObject.phoneNo == null) || (phoneNo != null && phoneNo.equals(otherObject.phoneNo))) &&
        ((mobileNo == null && otherObject.mobileNo == null) || (mobileNo != null && mobileNo.equals(otherObject.mobileNo))) &&
        ((birthday == null && otherObject.birthday == null) || (birthday != null && birthday.equals(otherObject.birthday))) &&
        ((licenseNo == null && otherObject.licenseNo == null) || (licenseNo != null && licenseNo.equals(otherObject.licenseNo))) &&
        ((licenseReceived == null && otherObject.licenseReceived == null) || (licenseReceived != null && licenseReceived.equals(otherObject.licenseReceived))) &&
        ((licenseType == null && otherObject.licenseType == null) || (licenseType != null && licenseType.equals(otherObject.licenseType))) &&
        ((identityNumber == null && otherObject.identityNumber == null) || (identityNumber != null && identityNumber.equals(otherObject.identityNumber))) &&
        ((identityIssueOffice == null && otherObject.identityIssueOffice == null) || (identityIssueOffice != null && identityIssueOffice.equals(otherObject.identityIssueOffice))) &&
        ((identityIssueDate == null && otherObject.identityIssueDate == null) || (identityIssueDate != null && identityIssueDate.equals(otherObject.identityIssueDate))) &&
        ((firstName == null && otherObject.firstName == null) || (firstName != null && firstName.equals(otherObject.firstName))) &&
        ((lastName == null && otherObject.lastName == null) || (lastName != null && lastName.equals(otherObject.lastName))) &&
        ((email == null && otherObject.email == null) || (email != null && email.equals(otherObject.email))) &&
        ((emailCc == null && otherObject.emailCc == null) || (emailCc != null && emailCc.equals(otherObject.emailCc))) &&
        ((pendingConflictsCount == null && otherObject.pendingConflictsCount == null) || (pendingConflictsCount != null && pendingConflictsCount.equals(otherObject.pendingConflictsCount))) &&
        ((payoutsConfigured == null && otherObject.payoutsConfigured == null) || (payoutsConfigured != null && payoutsConfigured.equals(otherObject.payoutsConfigured))) &&
        ((sendNewsletter == null && otherObject.sendNewsletter == null) || (sendNewsletter != null && sendNewsletter.equals(otherObject.sendNewsletter))) &&
        ((sendMails == null && otherObject.sendMails == null) || (sendMails != null && sendMails.equals(otherObject.sendMails))) &&
        ((sendSms == null && otherObject.sendSms == null) || (sendSms != null && sendSms.equals(otherObject.sendSms))) &&
        ((sendPush == null && otherObject.sendPush == null) || (sendPush != null && sendPush.equals(otherObject.sendPush))) &&
        ((sendHometownCarAlert == null && otherObject.sendHometownCarAlert == null) || (sendHometownCarAlert != null && sendHometownCarAlert.equals(otherObject.sendHometownCarAlert))) &&
        ((sendNearbyRequestsAlertMail == null && otherObject.sendNearbyRequestsAlertMail == null) || (sendNearbyRequestsAlertMail != null && sendNearbyRequestsAlertMail.equals(otherObject.sendNearbyRequestsAlertMail))) &&
        ((sendMonthlyMail == null && otherObject.sendMonthlyMail == null) || (sendMonthlyMail != null && sendMonthlyMail.equals(otherObject.sendMonthlyMail))) &&
        ((hasDeletedInteractions == null && otherObject.hasDeletedInteractions == null) || (hasDeletedInteractions != null && hasDeletedInteractions.equals(otherObject.hasDeletedInteractions))) &&
        ((frozen == null && otherObject.frozen == null) || (frozen != null && frozen.equals(otherObject.frozen))) &&
        ((traits == null && otherObject.traits == null) || (traits != null && traits.equals(otherObject.traits))) &&
        ((notValidated == null && otherObject.notValidated == null) || (notValidated != null && notValidated.equals(otherObject.notValidated))) &&
        ((confirmed == null && otherObject.confirmed == null) || (confirmed != null && confirmed.equals(otherObject.confirmed))) &&
        ((hasPaymentDemands == null && otherObject.hasPaymentDemands == null) || (hasPaymentDemands != null && hasPaymentDemands.equals(otherObject.hasPaymentDemands)))
      );
    }
    // Returns false for null, for any other class, or as soon as one field differs.
    return result;
  }

  /**
   * Parcelable interaction
   */
  public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
    @Override
    public Account createFromParcel(Parcel in) {
      // The parcel must carry the whole object as one JSON string at the current read position. A
      // null string yields a null Account rather than an empty one.
      String strJON = in.readString();
      // A string that cannot be parsed also comes back as null, so code that unparcels an Account
      // must allow for null.
      return strJON != null ? Account.fromJSON(strJON) : null;
    }

    @Override
    public Account[] newArray(int size) {
      // The new array holds only nulls until it is filled.
      return new Account[size];
    }

  };

  /**
   * Instantiate object from String JSON data
   * @param              strJson
   * @return the object Account, or null if the JSON could not be read
   */
  public static Account fromJSON( final String strJson ) {
    Account selfModelObject = null;
    try {
      com.fasterxml.jackson.databind.ObjectMapper jsonmapper = BaseModel.getObjectMapper();
      // Unknown JSON keys are skipped because of the class annotation. Keys missing from the JSON
      // leave their fields null.
      selfModelObject = jsonmapper.readValue(strJson, Account.class);
    } catch ( final java.io.IOException e ) {
      // Jackson's parse and mapping errors are IOExceptions. Malformed JSON or a value of the
      // wrong type is therefore dropped here and shows up only as the null return.
      ;
    }
    return selfModelObject;
  }

  /**
   * Builder for Account
   */
  public static class Builder {

    /** The instance of this Builder. */
    private final Account mInstance;

    /**
     * Builder constructor. Instantiate a new internal instance
     */
    public Builder() {
      // Every setter writes straight into this one instance, and nothing is copied when build is
      // called.
      mInstance = new Account();
    }

    /**
     * Attribute description
     *
     * @param value           description to set
     * @return the Builder object
     */
    public Builder withDescription(String value) {
      mInstance.description = value;
      return this;
    }

    /**
     * Attribute responseTime
     *
     * @param value           responseTime to set
     * @return the Builder object
     */
    public Builder withResponseTime(Integer value) {
      mInstance.responseTime = value;
      return this;
    }

    /**
     * Attribute responseRate
     *
     * @param value           responseRate to set
     * @return the Builder object
     */
    public Builder withResponseRate(Float value) {
      mInstance.responseRate = value;
      return this;
    }

    /**
     * Attribute ratings
     *
     * @param values           A list of values to add to the array
     * @return the Builder object
     */
    public Builder withRatings(Rating... values) {
      // Unlike the single-value setters, the list setters append. Two calls to withRatings keep
      // both batches in call order, duplicates included. A call with no arguments still leaves an
      // empty, non-null list, which equals treats as different from null.
      if (mInstance.ratings == null) {
        mInstance.ratings = new ArrayList<>();
      }
      // values must be a non-null array. Null elements inside it are added as they are.
      mInstance.ratings.addAll( Arrays.asList(values) );
      return this;
    }

    /**
     * Attribute company
     *
     * @param value           company to set
     * @return the Builder object
     */
    public Builder withCompany(Company value) {
      mInstance.company = value;
      return this;
    }

    /**
     * Attribute token
     *
     * @param value           token to set
     * @return the Builder object
     */
    public Builder withToken(String value) {
      mInstance.token = value;
      return this;
    }

    /**
     * Attribute href
     *
     * @param value           href to set
     * @return the Builder object
     */
    public Builder withHref(String value) {
      mInstance.href = value;
      return this;
    }

    /**
     * Attribute name
     *
     * @param value           name to set
     * @return the Builder object
     */
    public Builder withName(String value) {
      mInstance.name = value;
      return this;
    }

    /**
     * Attribute gender
     *
     * @param value           gender to set
     * @return the Builder object
     */
    public Builder withGender(Integer value) {
      mInstance.gender = value;
      return this;
    }

    /**
     * Attribute createdAt
     *
     * @param value           createdAt to set
     * @return the Builder object
     */
    public Builder withCreatedAt(Calendar value) {
      mInstance.createdAt = value;
      return this;
    }

    /**
     * Attribute picture
     *
     * @param value           picture to set
     * @return the Builder object
     */
    public Builder withPicture(Picture value) {
      mInstance.picture = value;
      return this;
    }

    /**
     * Attribute smartphoneUsage
     *
     * @param value           smartphoneUsage to set
     * @return the Builder object
     */
    public Builder withSmartphoneUsage(Boolean value) {
      mInstance.smartphoneUsage = value;
      return this;
    }

    /**
     * Attribute cars
     *
     * @param values           A list of values to add to the array
     * @return the Builder object
     */
    public Builder withCars(Car... values) {
      // Appends the same way withRatings does. For example, withCars(a) followed by withCars(b, c)
      // gives [a, b, c].
      if (mInstance.cars == null) {
        mInstance.cars = new ArrayList<>();
      }
      mInstance.cars.addAll( Arrays.asList(values) );
      return this;
    }

    /**
     * Attribute town
     *
     * @param value           town to set
     * @return the Builder object
     */
    public Builder withTown(String value) {
      mInstance.town = value;
      return this;
    }

    /**
     * Attribute userKind
     *
     * @param value           userKind to set
     * @return the Builder object
     */
    public Builder withUserKind(String value) {
      mInstance.userKind = value;
      return this;
    }

    /**
     * Attribute badges
     *
     * @param values           A list of values to add to the array
     * @return the Builder object
     */
    public Builder withBadges(Badge... values) {
      // Appends the same way withRatings does, keeping earlier badges.
      if (mInstance.badges == null) {
        mInstance.badges = new ArrayList<>();
      }
      mInstance.badges.addAll( Arrays.asList(values) );
      return this;
    }

    /**
     * Attribute followConnection
     *
     * @param value           followConnection to set
     * @return the Builder object
     */
    public Builder withFollowConnection(FollowConnection value) {
      mInstance.followConnection = value;
      return this;
    }

    /**
     * Attribute followersCount
     *
     * @param value           followersCount to set
     * @return the Builder object
     */
    public Builder withFollowersCount(Integer value) {
      mInstance.followersCount = value;
      return this;
    }

    /**
     * Attribute followeesCount
     *
     * @param value           followeesCount to set
     * @return the Builder object
     */
    public Builder withFolloweesCount(Integer value) {
      mInstance.followeesCount = value;
      return this;
    }

    /**
     * Attribute rentalsAsDriverCount
     *
     * @param value           rentalsAsDriverCount to set
     * @return the Builder object
     */
    public Builder withRentalsAsDriverCount(Integer value) {
      mInstance.rentalsAsDriverCount = value;
      return this;
    }

    /**
     * Attribute rentalsAsOwnerCount
     *
     * @param value           rentalsAsOwnerCount to set
     * @return the Builder object
     */
    public Builder withRentalsAsOwnerCount(Integer value) {
      mInstance.rentalsAsOwnerCount = value;
      return this;
    }

    /**
     * Attribute isDeleted
     *
     * @param value           isDeleted to set
     * @return the Builder object
     */
    public Builder withIsDeleted(Boolean value) {
      mInstance.isDeleted = value;
      return this;
    }

    /**
     * Attribute ratingsCount
     *
     * @param value           ratingsCount to set
     * @return the Builder object
     */
    public Builder withRatingsCount(Integer value) {
      mInstance.ratingsCount = value;
      return this;
    }

    /**
     * Attribute itemizedRatingsCount
     *
     * @param value           itemizedRatingsCount to set
     * @return the Builder object
     */
    public Builder withItemizedRatingsCount(ItemizedRatingsCount value) {
      mInstance.itemizedRatingsCount = value;
      return this;
    }

    /**
     * Attribute averageRating
     *
     * @param value           averageRating to set
     * @return the Builder object
     */
    public Builder withAverageRating(Float value) {
      mInstance.averageRating = value;
      return this;
    }

    /**
     * Attribute averageDetailedRatings
     *
     * @param value           averageDetailedRatings to set
     * @return the Builder object
     */
    public Builder withAverageDetailedRatings(AverageDetailedRatings value) {
      mInstance.averageDetailedRatings = value;
      return this;
    }

    /**
     * Attribute street
     *
     * @param value           street to set
     * @return the Builder object
     */
    public Builder withStreet(String value) {
      mInstance.street = value;
      return this;
    }

    /**
     * Attribute phoneNo
     *
     * @param value           phoneNo to set
     * @return the Builder object
     */
    public Builder withPhoneNo(String value) {
      mInstance.phoneNo = value;
      return this;
    }

    /**
     * Attribute mobileNo
     *
     * @param value           mobileNo to set
     * @return the Builder object
     */
    public Builder withMobileNo(String value) {
      mInstance.mobileNo = value;
      return this;
    }

    /**
     * Attribute birthday
     *
     * @param value           birthday to set
     * @return the Builder object
     */
    public Builder withBirthday(Date value) {
      mInstance.birthday = value;
      return this;
    }

    /**
     * Attribute licenseNo
     *
     * @param value           licenseNo to set
     * @return the Builder object
     */
    public Builder withLicenseNo(String value) {
      mInstance.licenseNo = value;
      return this;
    }

    /**
     * Attribute licenseReceived
     *
     * @param value           licenseReceived to set
     * @return the Builder object
     */
    public Builder withLicenseReceived(Date value) {
      mInstance.licenseReceived = value;
      return this;
    }

    /**
     * Attribute licenseType
     *
     * @param value           licenseType to set
     * @return the Builder object
     */
    public Builder withLicenseType(EnumLicenseType value) {
      mInstance.licenseType = value;
      return this;
    }

    /**
     * Attribute identityNumber
     *
     * @param value           identityNumber to set
     * @return the Builder object
     */
    public Builder withIdentityNumber(String value) {
      mInstance.identityNumber = value;
      return this;
    }

    /**
     * Attribute identityIssueOffice
     *
     * @param value           identityIssueOffice to set
     * @return the Builder object
     */
    public Builder withIdentityIssueOffice(String value) {
      mInstance.identityIssueOffice = value;
      return this;
    }

    /**
     * Attribute identityIssueDate
     *
     * @param value           identityIssueDate to set
     * @return the Builder object
     */
    public Builder withIdentityIssueDate(Date value) {
      mInstance.identityIssueDate = value;
      return this;
    }

    /**
     * Attribute firstName
     *
     * @param value           firstName to set
     * @return the Builder object
     */
    public Builder withFirstName(String value) {
      mInstance.firstName = value;
      return this;
    }

    /**
     * Attribute lastName
     *
     * @param value           lastName to set
     * @return the Builder object
     */
    public Builder withLastName(String value) {
      mInstance.lastName = value;
      return this;
    }

    /**
     * Attribute email
     *
     * @param value           email to set
     * @return the Builder object
     */
    public Builder withEmail(String value) {
      mInstance.email = value;
      return this;
    }

    /**
     * Attribute emailCc
     *
     * @param value           emailCc to set
     * @return the Builder object
     */
    public Builder withEmailCc(String value) {
      mInstance.emailCc = value;
      return this;
    }

    /**
     * Attribute pendingConflictsCount
     *
     * @param value           pendingConflictsCount to set
     * @return the Builder object
     */
    public Builder withPendingConflictsCount(Integer value) {
      mInstance.pendingConflictsCount = value;
      return this;
    }

    /**
     * Attribute payoutsConfigured
     *
     * @param value           payoutsConfigured to set
     * @return the Builder object
     */
    public Builder withPayoutsConfigured(Boolean value) {
      mInstance.payoutsConfigured = value;
      return this;
    }

    /**
     * Attribute sendNewsletter
     *
     * @param value           sendNewsletter to set
     * @return the Builder object
     */
    public Builder withSendNewsletter(Boolean value) {
      mInstance.sendNewsletter = value;
      return this;
    }

    /**
     * Attribute sendMails
     *
     * @param value           sendMails to set
     * @return the Builder object
     */
    public Builder withSendMails(Boolean value) {
      mInstance.sendMails = value;
      return this;
    }

    /**
     * Attribute sendSms
     *
     * @param value           sendSms to set
     * @return the Builder object
     */
    public Builder withSendSms(Boolean value) {
      mInstance.sendSms = value;
      return this;
    }

    /**
     * Attribute sendPush
     *
     * @param value           sendPush to set
     * @return the Builder object
     */
    public Builder withSendPush(Boolean value) {
      mInstance.sendPush = value;
      return this;
    }

    /**
     * Attribute sendHometownCarAlert
     *
     * @param value           sendHometownCarAlert to set
     * @return the Builder object
     */
    public Builder withSendHometownCarAlert(Boolean value) {
      mInstance.sendHometownCarAlert = value;
      return this;
    }

    /**
     * Attribute sendNearbyRequestsAlertMail
     *
     * @param value           sendNearbyRequestsAlertMail to set
     * @return the Builder object
     */
    public Builder withSendNearbyRequestsAlertMail(Boolean value) {
      mInstance.sendNearbyRequestsAlertMail = value;
      return this;
    }

    /**
     * Attribute sendMonthlyMail
     *
     * @param value           sendMonthlyMail to set
     * @return the Builder object
     */
    public Builder withSendMonthlyMail(Boolean value) {
      mInstance.sendMonthlyMail = value;
      return this;
    }

    /**
     * Attribute hasDeletedInteractions
     *
     * @param value           hasDeletedInteractions to set
     * @return the Builder object
     */
    public Builder withHasDeletedInteractions(Boolean value) {
      mInstance.hasDeletedInteractions = value;
      return this;
    }

    /**
     * Attribute frozen
     *
     * @param value           frozen to set
     * @return the Builder object
     */
    public Builder withFrozen(List<String> value) {
      // Stores the caller's list itself and replaces any earlier one rather than appending. Later
      // changes the caller makes to that list show up in the Account.
      mInstance.frozen = value;
      return this;
    }

    /**
     * Attribute traits
     *
     * @param value           traits to set
     * @return the Builder object
     */
    public Builder withTraits(List<String> value) {
      // Works like withFrozen: it replaces the field and shares the given list.
      mInstance.traits = value;
      return this;
    }

    /**
     * Attribute notValidated
     *
     * @param value           notValidated to set
     * @return the Builder object
     */
    public Builder withNotValidated(Boolean value) {
      mInstance.notValidated = value;
      return this;
    }

    /**
     * Attribute confirmed
     *
     * @param value           confirmed to set
     * @return the Builder object
     */
    public Builder withConfirmed(Boolean value) {
      mInstance.confirmed = value;
      return this;
    }

    /**
     * Attribute hasPaymentDemands
     *
     * @param value           hasPaymentDemands to set
     * @return the Builder object
     */
    public Builder withHasPaymentDemands(Boolean value) {
      mInstance.hasPaymentDemands = value;
      return this;
    }

    /**
     * Returns the Account holding the Builder data.
     *
     * @return the internal Account instance of this Builder
     */
    public Account build() {
      // Returns the same object on every call, and with-calls made after build still change it.
      // Use a new Builder for each separate Account.
      return mInstance;
    }

    /**
     * The debug method
     * @return              a fixed description of this Builder
     */
    @Override
    public String toString() {
      // Fixed text that does not reflect any field values.
      return "Account builder";
    }
  }
}
