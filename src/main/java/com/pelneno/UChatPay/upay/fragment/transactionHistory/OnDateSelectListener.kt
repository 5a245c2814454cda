/*
 * Receives the index of the month entry the user tapped.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

interface OnDateSelectListener {
      fun onDateSelectCallBack(pos: Int)
}
