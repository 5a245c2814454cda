package com.pelneno.UChatPay.upay.fragment.cardsdeposit

import android.app.Activity

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.cardsdeposit.model.DeleteCardRequestModel
import com.pelneno.UChatPay.upay.fragment.cardsdeposit.model.FetchCardModel
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnlineDepositDetailsFragmentModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack

import org.json.JSONObject

/**
 * Server calls of the card top-up screen. The cards are the ones the payment gateway keeps for
 * the user's email; creating the top-up and saving go the same way as online banking.
 */
class CardDepositDetailsFragmentModel : OnlineDepositDetailsFragmentModel() {

    /**
     * The user's saved cards. The raw body, with the cards under "card_list", goes to onRequestComplete.
     */
    override fun callGetUserListAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        val model = FetchCardModel()
        model.merchant_identifier = MERCHANT_IDENTIFIER
        // The email the account details carry; before they are loaded, the one kept for the gateway.
        model.email = try {
            JSONObject(BaseActivity.accountDetailsJSON).getString("email")
        } catch (e: Exception) {
            BaseActivity.upayEmail
        }
        model.key = MERCHANT_KEY
        call(api().callFetchCardAPI(token(), "application/json", model)) {
            serviceCallBack.onRequestComplete(it, serviceAPI)
        }
    }

    /**
     * Removes the saved card; the raw body goes to onRequestComplete.
     */
    fun callDeleteCardAPI(activity: Activity, cardId: Int, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        val model = DeleteCardRequestModel()
        model.merchant_identifier = MERCHANT_IDENTIFIER
        model.key = MERCHANT_KEY
        model.card_id = cardId
        call(api().callDeleteCardAPI(token(), "application/json", model)) {
            serviceCallBack.onRequestComplete(it, serviceAPI)
        }
    }

    companion object {
        // The gateway merchant identity UpayDeposit sends with every payment.
        const val MERCHANT_IDENTIFIER = "YOUR_MERCHANT_IDENTIFIER"
        const val MERCHANT_KEY = "TU9ORVlfRV9VUEFZ"
    }
}
