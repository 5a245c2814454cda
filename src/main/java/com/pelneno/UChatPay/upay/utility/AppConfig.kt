/*
 * Holds the app's environment flags and builds every endpoint URL the app reads from this
 * companion object, once, when it is initialized. Each host literal goes through serverURL, which
 * can point it at a single local server, and dependent URLs then append paths to that result.
 * Flags such as mProductionEnable and chatEnvironmentUAT choose between LIVE, UAT and SIT values
 * in initializers that run top to bottom. Each chosen value is therefore fixed at initialization,
 * and later writes to a flag change nothing already derived.
 */
package com.pelneno.UChatPay.upay.utility

/**
 * Environment-dependent application settings and endpoint URLs.
 */
class AppConfig {
    companion object {

        /**
         * One setting for every server address the app names: the system property uchatpay.server,
         * "host:port" (e.g. 127.0.0.1:8080), read once here. Unset, every address keeps its literal.
         * Set, serverURL sends each to that host over plain http (ws for the socket), keeping its
         * path and query, the chat file API under /files and the socket under /ws.
         */
        val SERVER: String? = System.getProperty("uchatpay.server")

        @JvmOverloads
        fun serverURL(url: String, prefix: String = ""): String {
            // SERVER holds its value here only because it is declared above every caller. If it
            // were moved below the first caller, it would still be null at that point and URLs
            // would be returned unchanged.
            if (SERVER.isNullOrEmpty()) return url
            val uri = java.net.URI(url)
            // Only the scheme family is kept: ws and wss become ws, while https, http and any
            // other scheme become http, so the redirected address never uses a secure scheme.
            val scheme = if (uri.scheme.startsWith("ws")) "ws" else "http"
            return "$scheme://$SERVER$prefix${uri.rawPath ?: ""}" + (uri.rawQuery?.let { "?$it" } ?: "")
        }

        /**
         * This flag is read only while the initializers below run, and the selected URLs and flags
         * copy its value once, so setting it later does not switch environments.
         */
        var mProductionEnable: Boolean = true

        var chatEnvironmentUAT = true

        var mIsOTPEnable = true

        var isChatComesFirst = false

        val CHAT_APP_VERSION = "android:2.3.39"


        // Branch IO Env
        var branchIOEnvLive = mProductionEnable

        // -------------- Root and VPN Check flag by environment ------------
        var rootCheckEnabled = branchIOEnvLive

        /**
         * Like rootCheckEnabled above, this copies branchIOEnvLive, and through it
         * mProductionEnable, at initialization.
         */
        var usbNVpnCheckEnabled = branchIOEnvLive

        // Version label
        var mUAT_VERSION = if (true) "Zapp UAT 2.3.39 w1w2w3" else "Zapp Developer Version"


        var versionName = "2.3.39"

        val PRODUCTION_QRCODE = mProductionEnable

        //Chat URL
        var mProURL = serverURL("https://webportal.example")
        var mUatURL = serverURL("https://uat.webportal.example")
        var mSitURL = serverURL("https://sit.webportal.example")

        /**
         * This is a three-way choice: production takes mProURL, and otherwise chatEnvironmentUAT
         * picks mUatURL when true and mSitURL when false.
         */
        val PRODUCTION_URL = if (!mProductionEnable) {
            if (chatEnvironmentUAT) mUatURL else mSitURL
        } else {
            mProURL

        }
        /**
         * These two document links never pass through serverURL, so they keep their own host even
         * when SERVER is set.
         */
        var TREAT_CUSTOMER_URL = "https://docs-site.example/pdf/Treat-Customers-Fairly-Charter.pdf"
        var PRODUCT_DISCLOSURE_URL = "https://docs-site.example/pdf/Product-Disclosure-Sheet.pdf"


        /**
         * Payment Gateway URL for payment
         */

        var mProGatewayURL = serverURL("https://www.gateway-host.example")
        var mGatewayUatURL = serverURL("https://uat.gateway-host.example")

        val PAYMENTGATEWAY_URL = if (!mProductionEnable) {
            mGatewayUatURL
        } else {
            mProGatewayURL
        }

        var PAYMENT_GATEWAY_URL_LIVE = "$mProGatewayURL/gateway/transaction_window"
        var PAYMENT_GATEWAY_URL_UAT = "$mGatewayUatURL/gateway/transaction_window"

        var PAYMENT_URL = if (!mProductionEnable) {
            PAYMENT_GATEWAY_URL_UAT

        } else {
            PAYMENT_GATEWAY_URL_LIVE
        }

        /**
         * The test-payment flag is a "Y"/"N" string, and the non-production build gets "Y".
         */
        var IS_TEST_PAYMENT_LIVE = "N"
        var IS_TEST_PAYMENT_UAT = "Y"

        var IS_TEST_PAYMENT = if (!mProductionEnable) {
            IS_TEST_PAYMENT_UAT
        } else {
            IS_TEST_PAYMENT_LIVE
        }

        var TRANSACTION_CALLBACK_URL_LIVE =
            "$mProGatewayURL/gateway/transaction_window_callback"

        var TRANSACTION_CALLBACK_URL_UAT =
            "$mGatewayUatURL/gateway/transaction_window_callback"

        var TRANSACTION_CALLBACK = if (!mProductionEnable) {
            TRANSACTION_CALLBACK_URL_UAT
        } else {
            TRANSACTION_CALLBACK_URL_LIVE
        }

        /** Indirect redirect url for FPX payment ***/
        var FPX_REDIRECT_URL_LIVE = "$mProGatewayURL/gateway/fpx_indirect"
        var FPX_REDIRECT_URL_UAT = "$mGatewayUatURL/gateway/fpx_indirect"
        var FPX_REDIRECT =
            if (!mProductionEnable) FPX_REDIRECT_URL_UAT else FPX_REDIRECT_URL_LIVE

        //web URL

        var privacyProURL = "$mProURL/privacy-policy-mobile"

        /**
         * UAT pages are separate literals with their own paths, while the production pages append
         * a -mobile path to mProURL; both go to the local server when SERVER is set.
         */
        var PrivacyUatURL = serverURL("http://uat.webportal.example/privacy-policy")

        val PRIVACYPOLICY_URL = if (!mProductionEnable) {
            PrivacyUatURL

        } else {
            privacyProURL

        }

        var termsProURL = "$mProURL/terms-of-service-mobile"

        var termsUatURL = serverURL("http://uat.webportal.example/terms-of-service")

        val TERMSOFSERVICE_URL = if (!mProductionEnable) {
            termsUatURL
        } else {
            termsProURL
        }

        var faqProURL = "$mProURL/faq-mobile"

        var faqUatURL = serverURL("http://uat.webportal.example/faq")

        val FAQ_URL = if (!mProductionEnable) {
            faqUatURL
        } else {
            faqProURL
        }

        var contactProURL = "$mProURL/contact"

        var contactUatURL = serverURL("http://uat.webportal.example/contact")

        val CONTACT_URL = if (!mProductionEnable) {
            contactUatURL
        } else {
            contactProURL
        }

        /**
         * This address is rewritten by serverURL but is not switched by any environment flag.
         */
        var FCM_LIVE_URL = serverURL("https://fcm.push-relay.example")

        var TICKET_CALLBACK_URL_LIVE: String = "$mProURL/api/purchase-tickets-pg-callback"
        var TICKET_CALLBACK_URL_UAT: String = serverURL("http://uat.webportal.example/api/purchase-tickets-pg-callback")

        var TICKET_CALLBACK: String = if (!mProductionEnable) {
            TICKET_CALLBACK_URL_UAT
        } else {
            TICKET_CALLBACK_URL_LIVE
        }


        //Socket
        var websocketAddressSIT: String = serverURL("wss://socket.sit.webportal.example", "/ws")


        //API
        var restApiAddressSIT: String = serverURL("https://fileapi.sit.webportal.example", "/files")

        //Notification;
        var notificationApiAddressSIT: String = serverURL("https://notification.sit.webportal.example")
        /**
         * The working environment value is a plain label, not an address, so SERVER does not
         * affect it.
         */
        var workingenvSIT =
            "dev" // working environment sent for SIT


        //Socket;
        var websocketAddressUAT: String = serverURL("wss://socket.uat.webportal.example", "/ws")

        var restApiAddressUAT: String = serverURL("https://fileapi.uat.webportal.example", "/files")

        var notificationApiAddressUAT: String = serverURL("https://notification.uat.webportal.example")
        var workingenvUAT =
            "uat" // working environment sent for UAT


        /* ----------------------------------------------------------------------------------------*/
        var websocketAddressLIVE: String = serverURL("wss://socket.webportal.example", "/ws")


        //API
        var restApiAddressLIVE: String = serverURL("https://fileapi.webportal.example", "/files")

        //Notification;
        var notificationApiAddressLIVE: String = serverURL("https://notification.webportal.example")
        var workingenvLIVE =
            "prod" // working environment sent for LIVE


        /**
         * Chat endpoints follow the same precedence as PRODUCTION_URL: LIVE when mProductionEnable
         * is true, otherwise UAT or SIT according to chatEnvironmentUAT.
         */
        var websocketAddress: String = if (mProductionEnable) {
            websocketAddressLIVE
        } else {
            if (chatEnvironmentUAT) websocketAddressUAT else websocketAddressSIT
        }

        var restApiAddress: String = if (mProductionEnable) {
            restApiAddressLIVE
        } else {
            if (chatEnvironmentUAT) restApiAddressUAT else restApiAddressSIT
        }
        var workingenv: String = if (mProductionEnable) {
            workingenvLIVE
        } else {
            if (chatEnvironmentUAT) workingenvUAT else workingenvSIT
        }
        /**
         * URL_RESOURCES takes the notification service address for the chosen environment, not the
         * file API address.
         */
        var URL_RESOURCES: String = if (mProductionEnable) {
            notificationApiAddressLIVE
        } else {
            if (chatEnvironmentUAT) notificationApiAddressUAT else notificationApiAddressSIT
        }
    }


}
