package com.pelneno.UChatPay.upay.old.adapter;

/**
 * A recent QR code: its server id and the (base64) image shown when it is opened again.
 */
public class QRRecentObject {

    public String qrID;
    public String url;
}
