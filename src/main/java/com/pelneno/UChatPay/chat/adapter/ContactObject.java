/*
 * Holds one contact's fields for the chat adapters and lets it pass between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same order: ID, name, type,
 * number, image, group ID, then the select flag as one byte, because Parcel reads values back by
 * position.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactObject implements Parcelable {

    public String contactID;
    public String contactName;
    public String contactType;
    public String contactNumber;
    public String contactImage;
    public boolean  contactSelect;
    /**
     * Not written to the parcel, so a copy rebuilt through CREATOR has this field back at its
     * initial empty string.
     */
    public String alphabertType="";

    public String contactGroupID;

    public static final Creator<ContactObject> CREATOR = new Creator<ContactObject>() {
        @Override
        public ContactObject createFromParcel(Parcel in) {
            return new ContactObject(in);
        }

        @Override
        public ContactObject[] newArray(int size) {
            return new ContactObject[size];
        }
    };

    protected ContactObject(Parcel in)
    {
        this.contactID=in.readString();
        this.contactName=in.readString();
        this.contactType=in.readString();
        this.contactNumber=in.readString();
        this.contactImage=in.readString();
        this.contactGroupID=in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.contactSelect=in.readByte()!=0;
    }

    public ContactObject(String contactID, String contactName, String contactType, String contactNumber, String contactImage,String contactGroupID,boolean contactSelect) {

        this.contactID=contactID;
        this.contactName=contactName;
        this.contactType=contactType;
        this.contactNumber=contactNumber;
        this.contactImage=contactImage;
        this.contactSelect=contactSelect;
        this.contactGroupID=contactGroupID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactID);
        dest.writeString(contactName);
        dest.writeString(contactType);
        dest.writeString(contactNumber);
        dest.writeString(contactImage);
        dest.writeString(contactGroupID);
        dest.writeByte((byte) (contactSelect ? 1 : 0));
    }

}
