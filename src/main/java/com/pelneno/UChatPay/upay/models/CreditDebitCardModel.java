package com.pelneno.UChatPay.upay.models;

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.util.ArrayList;

/**
 * The user's saved credit/debit cards, one id per card (BaseActivity.FavUSerCardID).
 */
public class CreditDebitCardModel {

    public CreditDebitCardModel get() {
        return this;
    }

    public ArrayList<String> getData() {
        return BaseActivity.FavUSerCardID;
    }
}
