/*
 * Callback interface that hands an implementer the string id.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit;

public interface OnConfirmBankRemoveListener {

    public void onConfirmBankRemove(String id);

}
