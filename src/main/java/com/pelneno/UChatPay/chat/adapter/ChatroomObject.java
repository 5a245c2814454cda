/*
 * Parcelable record for one chatroom message, so that messages can travel through Intents and
 * Bundles. Three constructors set the base fields, and optionally either the block flag or the two
 * group-operation fields. writeToParcel and the Parcel constructor handle eleven strings, then the
 * selection flag as one byte, in one fixed order. CREATOR rebuilds single instances and arrays
 * from that stream. isBlock is not part of the parcel format, so it is false after a round trip.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatroomObject implements Parcelable {
    public String chatID;
    public String chatName;
    /**
     * Multi-select state; it travels through the parcel as a single byte.
     */
    public boolean isSelect = false;
    public String chatFrom;
    public String chatMessage;
    public String chatType;
    public String chatTime;
    public String chatImage;
    public String chatStatus;
    public String chatMessageID;
    public String chatGroupOperationBy;
    public String chatGroupOperationWhom;

    /**
     * Set only by the Boolean constructor, and not written to the parcel.
     */
    public boolean isBlock = false;

    /**
     * Must read in exactly the order writeToParcel writes. Reordering, adding or removing a field
     * on only one side shifts every later value.
     */
    protected ChatroomObject(Parcel in) {
        chatID = in.readString();
        chatName = in.readString();
        chatFrom = in.readString();
        chatMessageID = in.readString();
        chatMessage = in.readString();
        chatType = in.readString();
        chatTime = in.readString();
        chatImage = in.readString();
        chatStatus = in.readString();
        chatGroupOperationBy = in.readString();
        chatGroupOperationWhom = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isSelect = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires a public static field with this name, which the framework
     * uses to recreate objects and arrays.
     */
    public static final Creator<ChatroomObject> CREATOR = new Creator<ChatroomObject>() {
        @Override
        public ChatroomObject createFromParcel(Parcel in) {
            return new ChatroomObject(in);
        }

        @Override
        public ChatroomObject[] newArray(int size) {
            return new ChatroomObject[size];
        }
    };

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Base form: the group-operation fields stay null and isBlock stays false.
     */
    public ChatroomObject(final String chatID, final String chatName, final String chatFrom, final String chatMessageID,
                          final String chatMessage, final String chatType, final String chatTime, final String chatImage, final String chatStatus) {
        this.chatID = chatID;
        this.chatName = chatName;
        this.chatFrom = chatFrom;
        this.chatMessageID = chatMessageID;
        this.chatMessage = chatMessage;
        this.chatType = chatType;
        this.chatTime = chatTime;
        this.chatImage = chatImage;
        this.chatStatus = chatStatus;
    }

    /**
     * isBlock is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
     * into the primitive field.
     */
    public ChatroomObject(final String chatID, final String chatName, final String chatFrom, final String chatMessageID,
                          final String chatMessage, final String chatType, final String chatTime, final String chatImage,
                          final String chatStatus, final Boolean isBlock) {
        this.chatID = chatID;
        this.chatName = chatName;
        this.chatFrom = chatFrom;
        this.chatMessageID = chatMessageID;
        this.chatMessage = chatMessage;
        this.chatType = chatType;
        this.chatTime = chatTime;
        this.chatImage = chatImage;
        this.chatStatus = chatStatus;
        this.isBlock = isBlock;
    }

    /**
     * Group-operation form; isBlock stays false.
     */
    public ChatroomObject(final String chatID, final String chatName, final String chatFrom, final String chatMessageID,
                          final String chatMessage, final String chatType, final String chatTime, final String chatImage,
                          final String chatStatus, final String chatGroupOperationBy, final String chatGroupOperationWhom) {
        this.chatID = chatID;
        this.chatName = chatName;
        this.chatFrom = chatFrom;
        this.chatMessageID = chatMessageID;
        this.chatMessage = chatMessage;
        this.chatType = chatType;
        this.chatTime = chatTime;
        this.chatImage = chatImage;
        this.chatStatus = chatStatus;
        this.chatGroupOperationBy = chatGroupOperationBy;
        this.chatGroupOperationWhom = chatGroupOperationWhom;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatID);
        dest.writeString(chatName);
        dest.writeString(chatFrom);
        dest.writeString(chatMessageID);
        dest.writeString(chatMessage);
        dest.writeString(chatType);
        dest.writeString(chatTime);
        dest.writeString(chatImage);
        dest.writeString(chatStatus);
        dest.writeString(chatGroupOperationBy);
        dest.writeString(chatGroupOperationWhom);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }
}
