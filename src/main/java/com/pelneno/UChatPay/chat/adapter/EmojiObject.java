/*
 * Plain record of one emoji: a numeric ID plus image and type strings.
 */
package com.pelneno.UChatPay.chat.adapter;

public class EmojiObject
{
    public int emojiID;
    public String emojiImage;
    public String emojiType;

    public EmojiObject(int emojiID,String emojiImage,String emojiType)
    {
        this.emojiID = emojiID;
        this.emojiImage = emojiImage;
        this.emojiType = emojiType;
    }
}
