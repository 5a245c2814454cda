package com.pelneno.UChatPay.upay.models;

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.util.ArrayList;

/**
 * The card-deposit picker's items: one id per saved card (BaseActivity.FavUSerCardID),
 * index-aligned with the other FavUsercard lists.
 */
public class FavBankModel {

    public FavBankModel get() {
        return this;
    }

    public ArrayList<String> getData() {
        return BaseActivity.FavUSerCardID;
    }
}
