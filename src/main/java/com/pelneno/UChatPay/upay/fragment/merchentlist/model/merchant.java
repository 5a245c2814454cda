/*
 * Holds a merchant's id, address and coordinates as private strings.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.model;

public class merchant {

     private String id;
     private String address;
     private String longitude;
     private String latitude;

}
