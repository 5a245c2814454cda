/*
 * Holds one month's "MMM yyyy" label and its daily history entries.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

 class MonthlyHistoryModel {


    var id: String = ""
    var date: String = ""
    var dailyHistoryModels: ArrayList<DailyHistoryModel> = ArrayList()
}
