package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

/**
 * Payment step for bill ID "110" (loan payment), which BilFee routes here instead of BilTransfer.
 * It takes the TAC and pays the order exactly as BilTransfer does.
 */
public class BilPaymentUAT extends BilTransfer {
}
