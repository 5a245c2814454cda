/*
 * Holds one sticker; only the int stickerID is loaded, as a resource id, into the sticker image.
 */
package com.pelneno.UChatPay.chat.adapter;

public class PlayingPandaObject {

    public int stickerID;
    public String stickerImage;
    public String stickerType;

    public PlayingPandaObject(int stickerID, String stickerImage, String stickerType ){
        this.stickerID = stickerID;
        this.stickerImage = stickerImage;
        this.stickerType = stickerType;
    }
}
