/*
 * Holds one transaction-history entry as plain string fields that start as empty strings, so unset
 * values read as "" and never as null.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

class DailyHistoryModel {
    var id = ""
    var datetime = ""
    var reference_number = ""
    var trans_type = ""
    var trans_group_type = ""
    var from_account_number = ""
    var from_account_user_id = ""
    var to_account_number = ""
    var to_account_user_id = ""
    var credit_or_debit_amount = ""
    var charges = ""
    var description = ""
    var reference = ""
    var remark = ""
    var account_holder = ""
    var status_id = ""
    var status = ""
    var upay_id = ""
    var full_name = ""
    var bank_name = ""
    var order_number = ""
    var account_number = ""
    var bill_number = ""
    var phone_number = ""
    var agency = ""
    var merchant_name = ""
    var beneficiary_name = ""
    var beneficiary_account_number = ""
    var beneficiary_bank_name = ""
    var withdrawal_amount = ""
    var product_name = ""
    /**
     * Unlike the string fields above, these two start as false and 0.
     */
    var details_container_opened = false
    var trans_group_id = 0
}
