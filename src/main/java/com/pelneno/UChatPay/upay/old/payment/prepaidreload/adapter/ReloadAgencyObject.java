package com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter;

/**
 * A prepaid reload tile: telco id, product id, name, logo drawable and background colour
 * resource.
 */
public class ReloadAgencyObject {

    public String tID;
    public String pID;
    public String name;
    public int image;
    public int color;

    public ReloadAgencyObject(String tID, String pID, String name, int image, int color) {
        this.tID = tID;
        this.pID = pID;
        this.name = name;
        this.image = image;
        this.color = color;
    }
}
