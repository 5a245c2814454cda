/*
 * Plain data record for one chat-list entry. Every field is a public String, including the unread
 * count and the private flag. The two constructors differ only in whether the two group-operation
 * fields are set. The shorter one leaves those fields null.
 */
package com.pelneno.UChatPay.chat.adapter;

public class ChatObject {
    public String chatID;
    public String chatName;
    public String chatMessage;
    public String chatType;
    public String chatNumber;
    public String chatTime;
    public String chatImage;
    public String chatUnread;
    public String chatPrivate;
    public String chatGroupOperationBy;
    public String chatGroupOperationWhom;

    /**
     * For ordinary entries. chatGroupOperationBy and chatGroupOperationWhom stay null, so readers
     * must handle null.
     */
    public ChatObject(final String chatID, final String chatName, final String chatMessage, final String chatType,
                      final String chatNumber, final String chatTime, final String chatImage, final String chatUnread, final String chatPrivate) {
        this.chatID = chatID;
        this.chatName = chatName;
        this.chatMessage = chatMessage;
        this.chatType = chatType;
        this.chatNumber = chatNumber;
        this.chatTime = chatTime;
        this.chatImage = chatImage;
        this.chatUnread = chatUnread;
        this.chatPrivate = chatPrivate;
    }

    /**
     * Same as the shorter form, but also fills in the two group-operation values.
     */
    public ChatObject(final String chatID, final String chatName, final String chatMessage, final String chatType,
                      final String chatNumber, final String chatTime, final String chatImage, final String chatUnread, final String chatPrivate,
                      final String chatGroupOperationBy, final String chatGroupOperationWhom) {
        this.chatID = chatID;
        this.chatName = chatName;
        this.chatMessage = chatMessage;
        this.chatType = chatType;
        this.chatNumber = chatNumber;
        this.chatTime = chatTime;
        this.chatImage = chatImage;
        this.chatUnread = chatUnread;
        this.chatPrivate = chatPrivate;
        this.chatGroupOperationBy = chatGroupOperationBy;
        this.chatGroupOperationWhom = chatGroupOperationWhom;
    }
}
