/*
 * Day cell data: weekday, day number, yyyy-MM-dd date and selection flags.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

 class DateModel(var day_of_week: String, var day_of_month: String,var date: String,var isSelected: Boolean, var isActive: Boolean) {
}
