/*
 * Defines the shared string values the app uses as fragment names, bundle or intent keys, type
 * codes and status codes, all held in one companion object so any class can read them without
 * creating an instance. Most entries are read-only vals, but many are vars, so the object also
 * acts as mutable process-wide state: the merchant fields start empty and can be reassigned by any
 * caller at runtime. Because these live only in memory, any value assigned at runtime is gone when
 * the process ends, and each var falls back to its initializer.
 */
package com.pelneno.UChatPay.upay.utility

/**
 * The class has no members of its own; everything is in the companion, so callers use
 * AppConstants.NAME in Kotlin.
 */
class AppConstants {
    /**
     * None of these are declared const or annotated with JvmField, so Java callers go through
     * AppConstants.Companion getters and setters. These values also cannot be used where a
     * compile-time constant is required, such as annotation arguments.
     */
    companion object {


        /** fragment names */
        val KEY_FRAGMENT = "key_fragment"
        val TRANSFER_FRAGMENT = "transfer_fragment"
        val REQUEST_FRAGMENT = "request_fragment"
        val DEPOSIT_FRAGMENT = "deposit_fragment"
        val DEPOSIT_DONE_FRAGMENT = "deposit_done_fragment"
        val UPGRADE_FRAGMENT = "upgrade_fragment"
        val SCAN_AND_PAY_FRAGMENT = "scan_and_fragment"
        val SUB_CATEGORY_FRAGMENT = "sub_category_fragment"
        val QR_CODE_FRAGMENT = "qr_code_fragment"
        val TRANSACTION_HISTORY_FRAGMENT = "transaction_history_fragment"
        val HELP_N_SUPPORT_FRAGMENT = "help_n_support_fragment"
        val ABOUT_FRAGMENT = "about_fragment"
        val MY_ACCOUNT_FRAGMENT = "my_account_fragment"
        val MERCHANT_LIST_FRAGMENT = "merchant_list_fragment"
        val WHATS_NEW_FRAGMENT_DASHBOARD = "whats_new_merchant_fragment"
        val SPINE_AND_WHEEL_FRAGMENT = "spine_and_wheel_fragment"
        val EVENT_SPINE_AND_WHEEL_FRAGMENT = "event_spine_and_wheel_fragment"
        val SPLIT_BILL_FRAGMENT = "split_bill_fragment"
        val UPOINT_MAIN_FRAGMENT = "spine_and_wheel_fragment"
        val UTICKET_MENU_FRAGMENT = "uticket_menu_fragment"
        val SKIP_CATEGORY_FRAGMENT = "skip_category_fragment"
        val SIGNUP_PERSONAL_INFO_FRAGMENT = "signup_personal_info_fragment"
        val HOMEPAGE_FRAGMENT = "home_page_fragment"
        val INBOX_FRAGMENT = "inbox_fragment"
        val GIFT_FRAGMENT = "gift_fragment"
        val SCAN_QR_CODE = "scan_qr_code"
        val GIFT_DETAILS_FRAGMENT = "gift_details_fragment"
        val INBOX_PROMOTIONAL_FRAGMENT = "inbox_promotional_fragment"
        val VOUCHER_MAIN_MENU_FRAGMENT = "voucher_main_menu_fragment"
        val SPEND_WIN_TRANSFER_FRAGMENT = "spend_win_transfer_fragment"
        val EXCITING_DEALS_LIST_FRAGMENT = "exciting_deals_list_fragment"
        val SCRATCH_CARD_FRAGMENT = "scratch_card_fragment"
        val HISTORY_REWARDS_VOUCHER_FRAGMENT = "history_rewards_voucher_fragment"
        val REWARD_PAGE_FRAGMENT = "reward_page_fragment"
        val TRANSFER_CNY_FRAGMENT = "transfer_cny_fragment"


        /**
         * Any key in this block must be written and read with the identical string. Keys are
         * compared case-sensitively, so the mixed-case values such as "key_product_ID" only match
         * themselves.
         */
        val KEY_UPOINT = "key_upoint"
        val KEY_SILVER_POINT = "key_sliver_point"
        val KEY_U_TRANSFER = "key_u_transfer"
        val KEY_PRODUCT_ID = "key_product_ID"
        val KEY_PRODUCT_IMAGES = "key_product_Images"
        val KEY_PRODUCT_Thumb_IMAGES = "key_product_thumb_Images"
        val KEY_PRODUCT_FIRST_IMAGES = "key_product_first_Images"
        val KEY_PRODUCT_NAME = "key_product_Name"
        val KEY_PRODUCT_POINT = "key_product_points"
        val KEY_PRODUCT_IMAGE_URL = "key_product_Image_URL"
        val KEY_PRODUCT_DESCRIPTION = "key_product_description"
        val KEY_PRODUCT_CONVERTION_RATE = "key_product_convertion_rate"
        val KEY_PRODUCT_MINIMUM_AMOUNT = "key_product_minimum_amount"
        val KEY_PRODUCT_INCREMENTAL_AMOUNT = "key_product_incremental_amount"
        val KEY_SHIP_NAME = "key_ship_name"
        val KEY_SHIP_ADDRESS = "key_ship_address"
        val KEY_SHIP_POSTCODE = "key_ship_postcode"
        val KEY_SHIP_STATE = "key_ship_state"
        val KEY_SHIP_STATE_ID = "key_ship_state_id"
        val KEY_SHIP_PHONE_NUMBER = "key_ship_phone_number"
        val KEY_SHIP_COUNTRY_CODE = "key_ship_country_code"
        val KEY_GIFT_LIST = "key_gift_list"
        val KEY_INBOX_PROMOTIONAL_DETAILS = "key_inbox_promotional_details"
        val KEY_VOUCHER_LIST = "key_voucher_list"
        val KEY_VOUCHER_DETAILS_DATA = "key_voucher_details_data"
        val KEY_MUST_HAVE_VOUCHER = "key_must_have_voucher"
        val KEY_PURCHASE_VOUCHER_DONE_DATA = "key_purchase_voucher_done_data"
        /**
         * This value is upper case, unlike most keys here. A reader that builds the key by hand in
         * lower case would not find the stored entry.
         */
        val KEY_MY_VOUCHER_FRAGMENT = "KEY_MY_VOUCHER_FRAGMENT"
        val KEY_MY_VOUCHER_DETAILS_DATA = "key_my_voucher_details_data"
        val KEY_VOUCHER_HISTORY_DETAILS_DATA = "key_voucher_history_details_data"
        val KEY_HISTORY_VOUCHER_FRAGMENT = "KEY_HISTORY_VOUCHER_FRAGMENT"
        val KEY_EXCITING_DEALS_DATA = "key_exciting_deals_data"
        val KEY_GET_SCRATCH_PROMOTIONS = "key_get_scratch_promotions"
        val KEY_GET_SCRATCH_PROMOTIONS_PRIZE = "key_get_scratch_promotions_prize"
        val KEY_SCRATCH_PRIZE_DATA = "key_scratch_prize_data"
        val KEY_SCRATCH_PRIZE_POSITION = "key_scratch_prize_position"
        val KEY_SCRATCH_PRIZE_COUNT = "key_scratch_prize_count"
        val KEY_TRANSACTION_ID = "key_transaction_id"
        /**
         * Uses the camel-case literal "toFragment" rather than the key_ prefix pattern, so code on
         * both sides must share this constant.
         */
        val KEY_TO_FRAGMENT = "toFragment"
        val KEY_BILLER_LIST = "key_biller_list"
        val KEY_DYNAMIC_PAYMENT_QR = "key_dynamic_payment_qr"
        val KEY_CHARITY_PACKAGE_LIST_DATA = "key_charity_package_list_data"
        val KEY_CHARITY_ONE_PACKAGE_DATA = "key_charity_one_package_data"
        val KEY_EVENT_ID = "key_event_id"
        val KEY_ZONE_ID = "key_zone_id"
        val KEY_ZONE_DATE_ID = "key_zone_date_id"
        val KEY_ZONE_DETAILS = "key_zone_DETAILS"
        val KEY_ZONE_NAME = "key_zone_name"
        val KEY_TICKET_COUNT = "key_ticket_count"
        val KEY_TICKET_COUNT_KID = "key_ticket_count_kid"
        val KEY_TICKET_DATE = "key_ticket_date"
        val KEY_TICKET_PASS = "key_ticket_pass"
        val KEY_SINGLE_AMOUNT = "key_single_amount"
        val KEY_SINGLE_AMOUNT_KID = "key_single_amount_kid"
        val KEY_TOTAL_AMOUNT = "key_total_amount"
        val KEY_MYTICKET_HISTROY_DATA = "key_myticket_history_data"
        val KEY_UTICKET_RECEIPT_DATA = "key_uticket_receipt_data"
        val KEY_DISCOUNT_CODE = "key_discount_code"
        val KEY_GIFT_VOUCHER_PAGE = "key_gift_voucher_page"
        val KEY_USER_LOAN_DATA = "key_user_loan_data"
        val KEY_DYNAMIC_PAYMENT_ORDERID = "key_dynamic_payment_orderid"


        /* Key Constatnts*/
        val TRANSFER_ID_KEY = "00"
        val MERCHANT_ID_KEY = "101"
        val IMAGE_ID_KEY = "102"
        val Malaysian_ID = "600"
        val Non_Malaysian_ID = "601"

        /**
         * Plain lower-case tokens, apart from ZAPP_INBOX, whose value is capitalized. Matching
         * against them is exact, so "zapp" would not equal ZAPP_INBOX.
         */
        val EXCITING_DEALS = "exciting_deals"
        val PROMOTIONS = "promotions"
        val SCRATCH = "scratch"
        val STAMP = "stamp"
        val ZAPP_INBOX = "Zapp"
        val FROM_PRIZE_ARRAY = "from_prize_array"
        val FROM_SCRATCH_PAGE = "from_scratch_page"
        val CNYED = "cnyed"

        val RAYAINFO = "rayainfo"
        val POW = "pow"
        val POWINFO = "powinfo"


        /**
         * Mutable merchant context that starts as empty strings. Code that reads these before they
         * are assigned gets "", not null, so emptiness checks must test for the empty string.
         */
        var USER_MERCHANT_KEY = ""
        var MERCHANT_USER_ID = ""
        var MERCHANT_URL = ""
        var MERCHANT_ID = ""
        var OUTLET_ID = ""

        var IS_VALID = ""
        var SHAHRIAH_CATEGORY = ""
        var MERCHANT_COMPANY_REF = ""
        /**
         * Declared var with a non-empty default. Any reassignment changes the value seen by every
         * later reader in the process.
         */
        var BASIC = "Basic"

        /**
         * Holds JSON as raw text. It starts empty, so parsing it before it is assigned would be
         * parsing an empty string.
         */
        var MERCHANT_JSON_OBJECT = ""

        /**
         * These flags are the strings "false" and "true", not Booleans. Callers must compare text
         * or convert explicitly; a plain Boolean check will not compile against them.
         */
        var MERCHAT_UI_PRO = "false"
        var MERCHAT_UI_UAT = "false"

        /**
         * Inbox category codes are vars, so their values can be changed at runtime. Comparisons
         * against an inbox item's type use whatever value is current.
         */
        var inbox_type_fund_transfer = "fund_transfer"
        var inbox_type_ucatch_reward = "ucatch_reward"
        var inbox_type_top_up = "top_up"
        var inbox_type_spin_win = "spin_win"
        var inbox_type_scan_pay = "scan_pay"
        var inbox_type_uticket_payment = "uticket_payment"
        var inbox_type_gifts = "gifts"
        var inbox_type_withdrawal = "withdrawal"
        var inbox_type_request = "request"
        var inbox_type_split_bill = "split_bill"
        var inbox_type_news = "news"
        var inbox_type_promotions = "promotions"
        /**
         * This is the one inbox type declared val in this group, so unlike its neighbours it
         * cannot be reassigned.
         */
        val inbox_type_voucher = "voucher"
        var inbox_type_general = "general"
        var inbox_type_shopping = "shopping"
        var inbox_type_referral = "referral"
        var inbox_type_prepaid_payment = "prepaid_payment"

        var gift_success_unsuccess_status = "gift_success_unsuccess_status"
        var gift_success_unsuccess_date = "gift_success_unsuccess_date"

        var KEY_QR_CODE_PAGE = "key_qr_code_page"

        var FROM_USER_PAGE = "from_user_page"
        var FROM_MERCHANT_PAGE = "from_merchant_page"

        /**
         * Short button-type codes. The values must match the incoming data exactly, for example
         * "tu" or "gft", to select a branch.
         */
        var btnTypeTopUp = "tu"
        var btnTypeGift = "gft"
        var btnVoucher = "voucher"
        var btnReferral = "referral"
        var btnCNYRedirect = "cny_redirect"
        var btnScaNPay = "scanpay"
        var SHOPPING = "shopping"
        var SPIN = "spin"
        var UPGRADE = "upgrade"

        var ONLINE_SHOPPING_LISTING = "onlineShoppingListing"
        var ONLINE_SHOPPING_INDIVIDUAL = "onlineShoppingIndividual"
        var ONLINE_SHOPPING_URL = "onlineShoppingUrl"
        var ONLINE_SHOPPING_NAME = "onlineShoppingName"
        /**
         * Status codes kept as strings, like the ID codes above, so any comparison is against the
         * exact text "700" or "701".
         */
        var SHARIAH_STATUS = "700"
        var CONVENTIONAL_STATUS = "701"
        var ONLINE_WEB_PAYMENT = "Zapp Payment"
        /**
         * Access codes are held side by side for both environments. Which one is used is decided
         * outside this object.
         */
        var paymentAccessCodeLive = "500"
        var paymentAccessCodeUAT = "666"


        /**
         * These two values differ only by the "_QR" suffix, so an exact match is needed to tell
         * them apart.
         */
        var FROM_DYNAMIC_LINK = "from_dynamic_link"
        var FROM_DYNAMIC_LINK_QR = "from_dynamic_link_QR"


        /**
         * Eight sequential keys whose values equal their own names. Adding another entry means
         * following the same numbering and naming.
         */
        var rayagm1 = "rayagm1"
        var rayagm2 = "rayagm2"
        var rayagm3 = "rayagm3"
        var rayagm4 = "rayagm4"
        var rayagm5 = "rayagm5"
        var rayagm6 = "rayagm6"
        var rayagm7 = "rayagm7"
        var rayagm8 = "rayagm8"


        var CHARITY_SERVICE_LISTING = "charity_service_listing"

        var MORE_IN_APP_CATEGORIES = "more_in_app_categories"
        var MORE_IN_APP_ONLINE_MERCHANTS_DATA = "more_in_app_online_merchants_data"

        /**
         * Keys mixing camel case with the snake case used elsewhere. Each must be matched exactly
         * as written.
         */
        var ONLINE_SHOPPING_CATEGORY_WISE_LISTING = "onlineShoppingCategoryWiseListing"
        var PAGE_TITLE = "pageTitle"
        var PRODUCT_ID = "productID"
        var categoryModel = "categoryModel"
        var serviceCategoryType = "serviceCategoryType"
        var TAX_EXEMPTED = "tax_exempted"


        /**
         * Campaign info key and its two type values. Unlike many entries above, these are vals, so
         * they cannot be reassigned at runtime.
         */
        val GeneralizedCampaignInfo = "generalizedCampaignInfo"
        val generalizedCampaignTypeStamps = "stamps"
        val generalizedCampaignTypeSpins = "spins"


    }
}
