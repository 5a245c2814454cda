/*
 * One favourite account as FavouriteListAdapter shows it, with fields set by the constructor and
 * read directly.
 */
package com.pelneno.UChatPay.upay.old.adapter;

public class FavouriteListObject {

    public String name;
    public String accountNumber;
    public String lastUpdated;

    public FavouriteListObject(String name, String accountNumber, String lastUpdated) {
        this.name = name;
        this.accountNumber = accountNumber;
        this.lastUpdated = lastUpdated;
    }
}
