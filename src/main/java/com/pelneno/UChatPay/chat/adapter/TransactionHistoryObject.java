/*
 * Holds one transaction history entry as six public strings that the history adapter reads
 * directly.
 */
package com.pelneno.UChatPay.chat.adapter;

public class TransactionHistoryObject {

    public String desc;
    public String amount;
    public String type;
    public String date;
    public String ref;
    public String status;
    /**
     * Takes amount before description, unlike the field order.
     */
    public TransactionHistoryObject(String amount, String desc,String type, String date,String ref, String status) {
        this.amount = amount;
        this.desc = desc;
        this.type=type;
        this.date= date;
        this.ref=ref;
        this.status=status;

    }
}
