package com.pelneno.UChatPay.upay.old.payment.billpayment.adapter;

/**
 * A bill agency tile: agency code, name, logo drawable and background colour resource.
 */
public class BilAgencyObject {

    public String id;
    public String name;
    public int image;
    public int color;

    public BilAgencyObject(String id, String name, int image, int color) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
    }
}
