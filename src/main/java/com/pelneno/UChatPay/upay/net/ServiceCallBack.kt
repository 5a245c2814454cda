/*
 * Defines the callback contract for network requests, plus the numeric identifiers and URL path
 * fragments that go with it. The code that issues a request reports back through exactly one of
 * the three methods, passing the same apiNumber it was started with, so one implementer can serve
 * many requests and branch on that number. The result arrives as Any, so each receiver must cast
 * it to the type expected for that apiNumber.
 */
package com.pelneno.UChatPay.upay.net

interface ServiceCallBack {

    /**
     * || Called when a request succeeds || - Actual data sent from server.
     *
     * @param result response object from server.
     *
     * @param apiNumber service identifier - one of the API constants below.
     */
    fun onRequestComplete(result: Any, apiNumber: Int)


    /**
     * || If request failed then control comes here ||
     *
     * @param errorMessage - Error message. {@link String}.
     *
     * @param apiNumber service identifier.
     */
    fun onError(errorMessage: String, apiNumber: Int)



    /**
     * || If network request cancelled then control comes here ||
     *
     * @param errorMessage - Cancellation reason.
     *
     * @param apiNumber service identifier.
     */
    fun onRequestCancel(errorMessage: String, apiNumber: Int)

    /**
     * Because these are plain val properties rather than const, Kotlin callers read them as
     * ServiceCallBack.API_X, while Java callers go through the Companion object's generated
     * getters instead of static fields.
     */
    companion object {



        // Each identifier is an Int that callbacks compare by equality, so its value only needs to
        // differ from the others a receiver handles. The numbers start at 2 and mostly climb by
        // one, so a new entry normally takes the next unused number.
        val API_LOCAL_TRANSFER_LEVEL1 = 2
        val API_LOCAL_TRANSFER_LEVEL2 = 3
        val API_GET_BANK_LIST = 4
        val API_SAVE_BANK_LIST = 5
        val API_DEPOSIT_BANK_LIST = 6
        val API_REQUEST_FUND_LIST = 7
        val API_UPGRADE_ACCOUNT = 8
        val API_USER_BANK_LIST = 9

        val API_CATEGORIES_LIST = 10
        val API_ACCOUNT_DETAILS = 11
        val API_SUB_CATEGORIES_DETAILS = 12
        val API_MERCHANT_LIST = 13
        val API_WHATS_NEW = 14
        val API_NEAR_BY = 15
        /**
         * ||Other request
         */
        val API_CHECK_NUMBER = 16
        val API_TAC_REQUEST = 17
        val API_FORGOT_PASSWORD = 18
        /**
         * ||
         * U points */
        val API_UPOINT_MAIN_PAGE = 19
        val API_UPOINT_VIEW_ALL_PAGE = 20
        val API_UPOINT_GET_STATE = 21
        val API_UPOINT_REDEEM_POINTS = 22
        val API_USER_DETAILS = 23
        val API_SPLIT_BILL = 24
        val API_MERCHANT_DEAL = 25
        val API_MERCHANT_REVIEW = 26
        val API_UPOINT_CATEGORY = 27
        val API_GET_COUNTRIES = 28
        /**
         * || Event */
        val API_EVENT_LIST = 29
        val API_EVENT_ZONE_LIST = 30
        val API_EVENT_DATE_OPTION = 31
        val API_SKIP_CATEGORY_API = 32
        val API_VALIDATE_UCHAT_API = 33

        val API_PURCHASE_TICKET_API = 34
        val API_MY_TICKET_HISTROY_API = 35
        val API_GET_INSTABABE_API = 36
        val API_CONFIRM_INSTABABE = 37
        val API_EVENT_DETAILS = 38
        val API_GET_INSTABABE14_API = 39
        val API_PURCHASE_TICKET_NON_MALASIAN_API = 39
          val API_VALIDATE_DISCOUNT = 40
        val API_USER_FAV_CARD_LIST = 41
        val API_USER_RELOAD_MERCHANT = 42
        val API_GET_PUBLIC_IP = 43

        val API_REGISTER_NEW_MERCHANT = 44
        val API_GIFT_LIST = 45
        val API_USE_COUPEN = 46
        val API_CHECK_MERCHANT_CODE = 47
        val API_VERIFY_EMAIL = 48
        val API_VERIFY_INVITE_CODE = 49
        val API_SPIN_WIN_SENT_NOTIFICATION = 50
        val API_DELETE_BANK = 51
        val API_GET_VOUCHER = 52
        val API_VOUCHER_CATEGORY = 53
        val API_VOUCHER_PURCHASE = 54
        val API_MY_VOUCHER_LIST = 55
        val API_CLAIM_VOUCHER = 56
        val API_SAVE_SHARIHA_STATUS = 57

        /**
         * || QR
         */
        val GENERATE_QR_CODE = 58
        val GET_QR_FROM_URL = 59
        val USER_DETAILS_FROM_QR = 60
        val API_LOAN_USER_LIST = 61
        val API_LOAN_PAYMENT = 62
        val API_REFRRAL = 63
        val API_COMM_CHANNEL = 64
        val API_UPDATE_COMM_CHANNEL = 65
        val API_EXCITING_DEALS = 66
        val API_PROMOTIONS_HOME = 67
        val API_GET_SCRATCH_PROMOTION = 68
        val API_GENERATE_SCRATCH_CARD = 69
        val API_GET_SCRATCH_RESULT = 70
        val API_SCRATCH_SUCCESS = 71
        val API_SHOPPING_MERCHANT_LIST = 72
        val API_LIST_OF_BILLING = 73
        val API_CHECK_ACCOUNT_BILLS = 74
        val API_MAKE_PAYMENT_BILLS = 75
        val API_COMPLETE_DYNAMIC_PAYMENT = 76
        val API_CHECK_CNY_SENDER_RECEIVER = 77
        val API_CHECK_CNY_THANK_YOU = 78
        val API_LIST_OPERATOR_RELOAD = 79
        val API_STAMP_COLLECTION_PROMOTION = 80
        val API_GET_STAMP_STATUS = 81
        val API_CHARITY_SERVICE_LIST = 82
        val API_CHARITY_DETAILS_PACKAGE = 83
        val API_MAKE_CHARITY_PAYMENT = 84
        val API_SHARE_RECEIPT_CHARITY = 85
        val API_WORLD_TIME = 86
        val API_MORE_IN_APP_CATEGORIES = 87
        val API_MORE_IN_APP_CATEGORIES_ONLINE_MERCHANT = 88
        val API_GET_POW_PROMOTIONS = 89
        val API_GET_POW_STATUS = 90
        val API_CREATE_FAV = 91
        val API_FAV_BILLS = 92
        val API_FAV_BILL_ACCOUNTS = 93
        val API_FAV_BILL_ACCOUNT_DELETE = 94
        val API_SHARE_RECEIPT = 95
        val API_ALL_FAV_BILL_ACCOUNT = 96
        val API_FAV_BILL_ACCOUNT_DELETE_BY_CATEGORY = 97
        val API_DONE_CHECK_COUNTRY = 98

        // At 1001 this sits far above the 2-99 run, so adding further identifiers in sequence will
        // not reach it for a long time.
        val API_GET_GENERALIZED_CAMPAIGN_INFO = 1001
        // Logout takes 99, which closes the numbered run right after the country check at 98.
        val API_LOGOUT = 99


        // The trailing slashes let these fragments join by plain concatenation, for example base
        // plus delete fragment gives "api/favorite/delete/". They are relative paths, so some base
        // host must be prepended before a request is made.
        val API_FAV_LIST_BASE_URL = "api/favorite/"
        val API_SHARE_RECEIPT_URL = "api/share-receipt-attachment/"
        val API_FAV_LIST_DELETE_CAT = "delete/"
        // The two category strings carry no slashes, so they read as values for a path end or a
        // parameter, not as further segments.
        val API_FAV_LIST_BILLS_CAT = "bill_payment"
        val API_FAV_LIST_PREPAID_CAT = "prepaid_payment"

    }
}
