package com.pelneno.UChatPay.chat.Models;

/**
 * One phone-book entry: the display name and the number (E.164 where it could be parsed).
 */
public class PhoneContactModel {

    private String name;
    private String number;

    public PhoneContactModel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
