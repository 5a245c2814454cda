/*
 * Holds one search result or header as nine strings read by SearchAdapter.getView. An ID of "Chat"
 * or "Contact" makes it a header, and chatPrivate compared with BaseActivityChat.privateFriends
 * decides how a short chatImage is handled.
 */
package com.pelneno.UChatPay.chat.adapter;

public class SearchObject {
    public String chatID;
    public String chatName;
    public String chatMessage;
    public String chatType;
    public String chatNumber;
    public String chatTime;
    public String chatImage;
    public String chatUnread;
    public String chatPrivate;

    public SearchObject(String chatID, String chatName,String chatMessage,String chatType,String chatNumber,String chatTime,String chatImage,String chatUnread,String chatPrivate){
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
}
