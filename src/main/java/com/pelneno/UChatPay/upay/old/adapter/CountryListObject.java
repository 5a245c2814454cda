package com.pelneno.UChatPay.upay.old.adapter;

/**
 * One entry of the bundled country list (country.json "data"), read with Gson.
 */
public class CountryListObject {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
