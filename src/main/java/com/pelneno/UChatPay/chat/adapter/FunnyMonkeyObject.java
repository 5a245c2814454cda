/*
 * Holds one sticker as a drawable resource id plus image and type strings, each public and
 * overwritten by the constructor.
 */
package com.pelneno.UChatPay.chat.adapter;

public class FunnyMonkeyObject {

    public int stickerID = 0;
    public String stickerImage = "";
    public String stickerType = "";


    public FunnyMonkeyObject(int stickerID, String stickerImage, String stickerType) {
        this.stickerID = stickerID;
        this.stickerImage = stickerImage;
        this.stickerType = stickerType;
    }

}
