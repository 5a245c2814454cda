package com.pelneno.UChatPay.upay.models;

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.util.ArrayList;

/**
 * The online-deposit bank picker's items: one image per saved bank (BaseActivity.UserBankImage),
 * index-aligned with the other UserBank lists.
 */
public class BankDetailsModel {

    public BankDetailsModel get() {
        return this;
    }

    public ArrayList<String> getData() {
        return BaseActivity.UserBankImage;
    }
}
