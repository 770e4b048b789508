/*
 * Extends a contact with the full profile returned by the server: creation and update stamps, real
 * name, e-mail, address, picture locations and subscription data. Gson fills the extra fields. The
 * parcel format appends them after the Contact fields in a fixed order that writeToParcel and the
 * Parcel constructor share. It adds no table columns, so the inherited getContentValues stores
 * only the Contact part.
 */
package sk.nornero.callme.services.models.rest;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class DetailedContact extends Contact {

   @SerializedName("crdate") public long crdate;
   @SerializedName("tstamp") public long tstamp;

   @SerializedName("real_name") public String realName;
   @SerializedName("real_middlename") public String realMiddleName;
   @SerializedName("real_surname") public String realSurname;

   @SerializedName("email") public String email;
   @SerializedName("email_alternative") public String emailAlternative;
   @SerializedName("gender") public int gender;

   @SerializedName("address_line1") public String addressLine1;
   @SerializedName("address_line2") public String addressLine2;
   @SerializedName("zip") public String zip;
   @SerializedName("city") public String city;
   @SerializedName("country") public String country;

   @SerializedName("profile_picture_file") public String profilePictureFile;
   @SerializedName("profile_picture_path") public String profilePicturePath;
   /**
    * Picture URLs nested in their own JSON object; this object is not written to the parcel, so
    * after unparceling it is null and getPicture returns null.
    */
   @SerializedName("profilePictures") public ProfilePictures profilePictures;

   @SerializedName("subscription_type") public int subscriptionType;
   @SerializedName("subscription_active") public int subscriptionActive;
   @SerializedName("subscription_begin") public int subscriptionBegin;
   @SerializedName("subscription_end") public int subscriptionEnd;
   /**
    * A separate field that hides Contact.statusMessage: it is filled from the status_message key
    * while the inherited one comes from statusmessage, and both are parceled.
    */
   @SerializedName("status_message") public String statusMessage;

   /**
    * Returns the 200 size picture, or null when the nested object is absent.
    */
   public String getPicture() {
      return profilePictures != null ? profilePictures.pict200 : null;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Inherited fields go first, and the order of the writes below must match the reads in the
      // Parcel constructor exactly, because a Parcel carries no field names.
      super.writeToParcel(dest, flags);
      dest.writeLong(this.crdate);
      dest.writeLong(this.tstamp);
      dest.writeString(this.realName);
      dest.writeString(this.realMiddleName);
      dest.writeString(this.realSurname);
      dest.writeString(this.email);
      dest.writeString(this.emailAlternative);
      dest.writeInt(this.gender);
      dest.writeString(this.addressLine1);
      dest.writeString(this.addressLine2);
      dest.writeString(this.zip);
      dest.writeString(this.city);
      dest.writeString(this.country);
      dest.writeString(this.profilePictureFile);
      dest.writeString(this.profilePicturePath);
      dest.writeInt(this.subscriptionType);
      dest.writeInt(this.subscriptionActive);
      dest.writeInt(this.subscriptionBegin);
      dest.writeInt(this.subscriptionEnd);
      dest.writeString(this.statusMessage);
   }

   public DetailedContact() {
   }

   /**
    * super(in) must run first to consume the Contact fields before these reads.
    */
   protected DetailedContact(Parcel in) {
      super(in);
      this.crdate = in.readLong();
      this.tstamp = in.readLong();
      this.realName = in.readString();
      this.realMiddleName = in.readString();
      this.realSurname = in.readString();
      this.email = in.readString();
      this.emailAlternative = in.readString();
      this.gender = in.readInt();
      this.addressLine1 = in.readString();
      this.addressLine2 = in.readString();
      this.zip = in.readString();
      this.city = in.readString();
      this.country = in.readString();
      this.profilePictureFile = in.readString();
      this.profilePicturePath = in.readString();
      this.subscriptionType = in.readInt();
      this.subscriptionActive = in.readInt();
      this.subscriptionBegin = in.readInt();
      this.subscriptionEnd = in.readInt();
      this.statusMessage = in.readString();
   }

   public static final Creator<DetailedContact> CREATOR = new Creator<DetailedContact>() {
      @Override
      public DetailedContact createFromParcel(Parcel source) {
         return new DetailedContact(source);
      }

      @Override
      public DetailedContact[] newArray(int size) {
         return new DetailedContact[size];
      }
   };
}
