/*
 * Groups one month's daily history entries under an id and a date label, which both start empty.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.model

import com.pelneno.UChatPay.upay.fragment.transactionHistory.DailyHistoryModel

import java.util.ArrayList

class UpointMonthlyHistoryModel {

    var id: String = ""
    var date: String = ""

    /**
     * Starts as an empty list, so callers can add entries without a null check.
     */
    var dailyHistoryModels: ArrayList<DailyHistoryModel> = ArrayList()

}
