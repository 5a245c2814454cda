/*
 * Holds one document path; its part after the last slash is shown.
 */
package com.pelneno.UChatPay.chat.adapter;

public class ShareDocumentObject {
    public String uri;

    public ShareDocumentObject(String uri){
        this.uri = uri;
    }
}
