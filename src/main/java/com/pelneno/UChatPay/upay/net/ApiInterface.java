/*
 * Declares the HTTP calls this app's networking layer makes, as a Retrofit service interface whose
 * runtime proxy turns each method call into one request. Every method returns an RxJava 1
 * Observable of the raw ResponseBody, so subscribers parse the payload themselves, and nothing
 * goes out until someone subscribes. Methods come in two shapes. Fixed-path ones resolve their
 * annotation path against the Retrofit base URL and send a request model through the converter
 * registered on the builder. @Url ones have the caller build the whole address. Most methods take
 * the auth token and the Accept value as per-call header arguments, so callers must supply both on
 * every call.
 */
package com.pelneno.UChatPay.upay.net;

import com.pelneno.UChatPay.chat.activity.utils.FireBaseRequestModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.CountryUpdateRequestModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.NearByDataRequestModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.SkipCategoryRequestModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.UserReloadMerchantRequestModel;
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.model.CheckCNYSenderRecieverRequestModel;
import com.pelneno.UChatPay.upay.fragment.campaigns.generalizedcampaign.model.GeneralizedCampaignInfoRequestModel;
import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.CheckRayaSenderRecieverRequestModel;
import com.pelneno.UChatPay.upay.fragment.cardsdeposit.model.DeleteCardRequestModel;
import com.pelneno.UChatPay.upay.fragment.cardsdeposit.model.FetchCardModel;
import com.pelneno.UChatPay.upay.fragment.categories.model.WhatsNewRequestModel;
import com.pelneno.UChatPay.upay.fragment.favourite.models.CreateFavouriteRequestModel;
import com.pelneno.UChatPay.upay.fragment.favourite.models.DeleteFavoriteReqModel;
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.GetStampStatusRequestModel;
import com.pelneno.UChatPay.upay.fragment.gift.model.CheckMerchantCodeModel;
import com.pelneno.UChatPay.upay.fragment.gift.model.GetGiftListModel;
import com.pelneno.UChatPay.upay.fragment.gift.model.UseCoupenModel;
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model.CompletePaymentRequestModel;
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.model.GetScratchPromotionRequestModel;
import com.pelneno.UChatPay.upay.fragment.home.model.SaveSharihaStatusRequestModel;
import com.pelneno.UChatPay.upay.fragment.localbanktransfer.model.TransferBankAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.MerchantDealsDetailsRequestModel;
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.viewmodel.ChannelRequestModel;
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DeleteBankRequestModel;
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DepositAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DepositSaveBankRequestModel;
import com.pelneno.UChatPay.upay.fragment.request.model.RequestAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.FetchLiveMerchantDataRequestModel;
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.FetchUATMerchantDataRequestModel;
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.LoanListRequestModel;
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.PayLoanAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.TransferMerchantAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.scratchcard.model.GenerateScratchCardRequestModel;
import com.pelneno.UChatPay.upay.fragment.scratchcard.model.ScratchSuccessRequestModel;
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.CheckAccountRequestModel;
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.MakePaymentBillsRequestModel;
import com.pelneno.UChatPay.upay.fragment.services.charity.model.MakePaymentCharityRequestModel;
import com.pelneno.UChatPay.upay.fragment.services.charity.model.RequestReceiptCharityRequestModel;
import com.pelneno.UChatPay.upay.fragment.signup.model.InviteCodeModel;
import com.pelneno.UChatPay.upay.fragment.signup.model.SignUpVerifyEmailModel;
import com.pelneno.UChatPay.upay.fragment.spinningwheel.model.SpinAndWheelNotificationRequestModel;
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SplitBillAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.transactionHistory.model.HistoryDetailsRequestModel;
import com.pelneno.UChatPay.upay.fragment.upaytransfer.model.TransferAmountRequestModel;
import com.pelneno.UChatPay.upay.fragment.upaytransfer.model.UserQRCodeRequestModel;
import com.pelneno.UChatPay.upay.fragment.upoint.model.UpointViewAllRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventDateOptionRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventDetailsRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventListRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.InstababeConfrimRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.InstababeDayOneRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.PurchaseTicketsRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.ValidateDiscountCodeRequestModel;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.ValidateUchatIdRequestModel;
import com.pelneno.UChatPay.upay.fragment.voucher.model.ClaimVoucherRequestModel;
import com.pelneno.UChatPay.upay.fragment.voucher.model.GetVoucherListRequestModel;
import com.pelneno.UChatPay.upay.fragment.voucher.model.MyVoucherListRequestModel;
import com.pelneno.UChatPay.upay.fragment.voucher.model.PurchaseVoucherRequestModel;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit implements this interface at runtime, so each method needs exactly one HTTP-method
 * annotation and every parameter needs an annotation; a method that breaks this fails when it is
 * first invoked. The Retrofit instance must have an RxJava 1 call adapter factory registered, or
 * the Observable return types are rejected. Each Observable is cold: subscribing sends the
 * request, and subscribing twice sends it twice. A non-2xx status arrives as onError with an HTTP
 * exception rather than as a ResponseBody.
 */
public interface ApiInterface {

    /**
     * The fullUrl argument replaces the base URL when it is absolute; a relative one is resolved
     * against the base like a link. The GET methods taking fullUrl, token and type all have this
     * same signature and differ only in name, so the endpoint reached depends only on the string
     * the caller passes. A null token or type omits that header rather than sending it empty.
     */
    @GET
    Observable<ResponseBody> callGetFavouriteAccountDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetAllFavouriteAccountDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetFavouriteAccountsListAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetFavouriteListAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * The emitted ResponseBody keeps the underlying connection until it is fully read or closed,
     * so subscribers must consume it, for example with string(), which also closes it. This
     * applies to every method here.
     */
    @GET
    Observable<ResponseBody> callLogoutAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * This path has no leading slash, so it is resolved under the base URL's path: with a base of
     * host/app/ it becomes host/app/api/account/update-nationality. A path starting with "/", like
     * the next one, drops the base path and resolves from the host root, giving
     * host/api/verify/email. The two forms only agree when the base path is just "/". Retrofit
     * already requires the base URL to end in "/".
     */
    @POST("api/account/update-nationality")
    Observable<ResponseBody> callUpdateCountryApi(@Header("Authorization") String token, @Header("Accept") String type, @Body CountryUpdateRequestModel requestModel);

    @POST("/api/verify/email")
    Observable<ResponseBody> callVerifyEmailAPI(@Header("Accept") String type, @Body SignUpVerifyEmailModel requestModel);

    @POST("api/checkagentcode")
    Observable<ResponseBody> callInviteCodeAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body InviteCodeModel requestModel);

    @GET
    Observable<ResponseBody> callSubCategoryAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callAccountDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callExcitingDealsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @POST("/pelneNoGateway/fetch_card")
    Observable<ResponseBody> callFetchCardAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body FetchCardModel requestModel);

    @POST("/pelneNoGateway/delete_card")
    Observable<ResponseBody> callDeleteCardAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body DeleteCardRequestModel requestModel);

    @POST("/api/deposit/pdv")
    Observable<ResponseBody> callDepositDetailsAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body DepositAmountRequestModel requestModel);

    /**
     * The first and second transfer steps (newl1 here, newl2 next) take the same request model
     * type, so a caller can build one instance and send it to both. The interface itself does not
     * enforce that this call runs before the confirm call; that ordering is left to callers. The
     * interbank pair below follows the same pattern.
     */
    @POST("/api/transfer/newl1")
    Observable<ResponseBody> callTransferDetailsAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body TransferAmountRequestModel requestModel);

    @POST("/api/transfer/newl2")
    Observable<ResponseBody> callTransferDetailsConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body TransferAmountRequestModel requestModel);

    /**
     * This name is overloaded. Java picks this GET form when three Strings are passed, and picks
     * the POST form below when the last argument is a TransferBankAmountRequestModel. Retrofit
     * parses each overload as a separate service method.
     */
    @GET
    Observable<ResponseBody> callInterbankDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * This POST overload shares its name with the GET above but resolves a fixed path, so its
     * caller never supplies an address.
     */
    @POST("/api/transinter/newl1")
    Observable<ResponseBody> callInterbankDetailsAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body TransferBankAmountRequestModel requestModel);

    @POST("/api/transinter/newl2")
    Observable<ResponseBody> callInterbankDetailsConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body TransferBankAmountRequestModel requestModel);

    @POST("/api/request-fund")
    Observable<ResponseBody> callRequestDetailsConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body RequestAmountRequestModel requestModel);

    @POST("/api/split-bill/create")
    Observable<ResponseBody> callSplitBillDetailsConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body SplitBillAmountRequestModel requestModel);

    @GET
    Observable<ResponseBody> callGetCategoriesDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callListBillingAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetUserbankDetailsAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @POST("/api/bank/delete")
    Observable<ResponseBody> callDeleteBankAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body DeleteBankRequestModel requestModel);

    /**
     * Only an Accept header is set here. There is no token argument, unlike the GETs around it.
     * The same holds for the QR-from-URL and countries calls.
     */
    @GET
    Observable<ResponseBody> callPublicIPAPI(@Url String fullUrl, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetQRCodeAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetQRCodeFromURLAPI(@Url String fullUrl, @Header("Accept") String type);

    @POST("/api/ictf-qrcode/merchant-info")
    Observable<ResponseBody> callMerchantInfoFetchAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body FetchUATMerchantDataRequestModel requestModel);

    /**
     * This confirm call posts a merchant model to a payment path. Unlike the transfer and
     * interbank calls, no first-step method for it exists in this interface.
     */
    @POST("/api/payment/newl2")
    Observable<ResponseBody> callMerchantTransferDetailsConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body TransferMerchantAmountRequestModel requestModel);


    @POST("/api/ictf-qrcode/merchant-info-url")
    Observable<ResponseBody> callTransferMerchantInfoLiveAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body FetchLiveMerchantDataRequestModel requestModel);

    @GET
    Observable<ResponseBody> callTransactionPinAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callShoppingListAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callRegisterAsMerchantAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @POST
    Observable<ResponseBody> callDailyTransactionHistoryAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type, @Body HistoryDetailsRequestModel model);

    @GET
    Observable<ResponseBody> callMonthlyTransactionHistoryAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callGetShareReceiptAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callMoreInAppCategoriesAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callUpointCategoryAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callUpointMainPageAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * This is a fixed-path POST, while the other loyalty-point calls above are GETs whose
     * addresses the caller builds. Paging or filter data therefore travels in the body here rather
     * than in the URL.
     */
    @POST("/api/loyalty-points/view-all")
    Observable<ResponseBody> callUpointViewAllAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body UpointViewAllRequestModel requestModel);

    @GET
    Observable<ResponseBody> callMyTicketHistroyAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * The two billing calls both use a path without a leading slash, so they sit under the base
     * URL's path. The check-account and pay steps take different model types.
     */
    @POST("api/partner/billing/check-account")
    Observable<ResponseBody> callCheckAccountAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckAccountRequestModel requestModel);

    @POST("api/partner/billing/pay")
    Observable<ResponseBody> callMakePaymentAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body MakePaymentBillsRequestModel requestModel);

    @POST("/api/merchant-nearby")
    Observable<ResponseBody> callNearByWebserviceAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body NearByDataRequestModel requestModel);

    @POST("/api/merchant-deals")
    Observable<ResponseBody> callMerchantDealWebserviceAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body MerchantDealsDetailsRequestModel requestModel);

    @POST("api/category/skip-sub-category/merchant")
    Observable<ResponseBody> callSkipCategoryAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body SkipCategoryRequestModel requestModel);

    @POST("api/user/top-up")
    Observable<ResponseBody> callUserReloadMerchantAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body UserReloadMerchantRequestModel requestModel);

    @POST("api/qrpay/qrcode/user")
    Observable<ResponseBody> callUserDetailsQRCodeAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body UserQRCodeRequestModel requestModel);

    /**
     * This method and callWhatsNewHoneAPI take the same WhatsNewRequestModel but post to different
     * paths, one with a category segment and one without. Choosing the method chooses the endpoint
     * while the body shape stays the same.
     */
    @POST("/api/category/merchant-whats-new")
    Observable<ResponseBody> callWhatsNewAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body WhatsNewRequestModel requestModel);

    @POST("/api/bank-save")
    Observable<ResponseBody> callAddbankDetailsAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body DepositSaveBankRequestModel requestModel);

    @POST("/api/merchant-whats-new")
    Observable<ResponseBody> callWhatsNewHoneAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body WhatsNewRequestModel requestModel);

    @POST("api/favorite/delete")
    Observable<ResponseBody> callDeleteFavouriteAccountAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body DeleteFavoriteReqModel requestModel);

    /**
     * The address comes from the caller while the body reuses DeleteFavoriteReqModel from the
     * fixed-path delete above. The same model can therefore be sent to either endpoint.
     */
    @POST
    Observable<ResponseBody> callDeleteFavouriteByCategoryAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type, @Body DeleteFavoriteReqModel requestModel);

    /**
     * Reading and updating channel status share ChannelRequestModel and differ only in path. One
     * model instance can be fetched, changed and posted back through the update call.
     */
    @POST("api/promotionalStatus")
    Observable<ResponseBody> callChannelAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ChannelRequestModel requestModel);

    @POST("api/updatePromotionalStatus")
    Observable<ResponseBody> callUpdateChannelAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ChannelRequestModel requestModel);

    @POST("api/send_notification_spinnwin")
    Observable<ResponseBody> callSpinWinNotificationAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body SpinAndWheelNotificationRequestModel requestModel);

    @POST("api/send_notification_transfernwin")
    Observable<ResponseBody> callSpinWinTransferNotificationAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body SpinAndWheelNotificationRequestModel requestModel);

    @POST("api/getScratchPromotion")
    Observable<ResponseBody> callScratchPromotionAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GetScratchPromotionRequestModel requestModel);

    /**
     * The scratch result and scratch generate calls share GenerateScratchCardRequestModel and
     * differ only in path. Calling the wrong method sends the same fields to the other endpoint.
     */
    @POST("api/scratchPrize")
    Observable<ResponseBody> callGetScratchResultAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GenerateScratchCardRequestModel requestModel);

    @POST("api/scratchGenerate")
    Observable<ResponseBody> callGenerateScratchCardAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GenerateScratchCardRequestModel requestModel);

    @POST("api/scratchSuccess")
    Observable<ResponseBody> callScratchSuccessAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ScratchSuccessRequestModel requestModel);

    @POST("api/getpowPromotion")
    Observable<ResponseBody> callPowWowPromotionAPI(@Header("Authorization") String token, @Header("Accept") String type);

    /**
     * The pow and stamp status calls both take GetStampStatusRequestModel, so the model a caller
     * fills for one can be sent to the other; only the path separates them.
     */
    @POST("api/powStatus")
    Observable<ResponseBody> callPowWowStatusAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GetStampStatusRequestModel requestModel);

    @POST("api/stampStatus")
    Observable<ResponseBody> callStampStatusAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GetStampStatusRequestModel requestModel);

    @POST("api/shahriah_status")
    Observable<ResponseBody> callSaveSharihaStatusAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body SaveSharihaStatusRequestModel requestModel);

    @POST("api/partner/ecommerce/payment/complete-payment")
    Observable<ResponseBody> callCompleteDynamicPaymentAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CompletePaymentRequestModel requestModel);

    @POST("api/checkmerchantcode")
    Observable<ResponseBody> callCheckMerchantCodeAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckMerchantCodeModel requestModel);

    /**
     * This reuses CheckMerchantCodeModel from callCheckMerchantCodeAPI but posts to a different
     * path. Which of the two runs is decided by the method alone.
     */
    @POST("api/merchantclaim")
    Observable<ResponseBody> callCheckMerchantCodeVoucherAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckMerchantCodeModel requestModel);

    @POST("api/couponuse")
    Observable<ResponseBody> callUseCoupenAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body UseCoupenModel requestModel);


    @POST("api/listCoupon")
    Observable<ResponseBody> callGiftListAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GetGiftListModel requestModel);

    /**
     * This call sets only an Authorization header, with no Accept argument and no body. It goes
     * out as an empty POST.
     */
    @POST("/api/uchatpay/backup_chat")
    Observable<ResponseBody> callBackupAPI(@Header("Authorization") String token);


    /**
     * This call takes no Accept argument, unlike most calls here, so no Accept header is set by
     * this method. The model is the only payload.
     */
    @POST("/api/check_maintenance")
    Observable<ResponseBody> callFireBaseAPI(@Header("Authorization") String token, @Body FireBaseRequestModel requestModel);


    @POST("api/loan_payment")
    Observable<ResponseBody> callUserLoanPaymentAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body PayLoanAmountRequestModel requestModel);

    /**
     * The country list is fetched with only an Accept header, so this method can run before a
     * token exists.
     */
    @GET
    Observable<ResponseBody> callCountriesAPI(@Url String fullUrl, @Header("Accept") String type);

    @GET
    Observable<ResponseBody> callWorldTimeAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    @POST("api/getStampPromotion")
    Observable<ResponseBody> callStampPromotionAPI(@Header("Authorization") String token, @Header("Accept") String type);


    @POST("api/listing_loans")
    Observable<ResponseBody> callLoanListingAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body LoanListRequestModel requestModel);


    @POST("api/transactionCampaignInfo")
    Observable<ResponseBody> callGeneralizedCampaignInfoAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GeneralizedCampaignInfoRequestModel requestModel);

    /**
     * The CNY and Raya variants post to the same two paths, api/transferPopup here and
     * api/transferSuccess next, and differ only in request model type. The server receives
     * whichever fields the chosen model serializes, so switching campaigns means switching the
     * model rather than the path.
     */
    @POST("api/transferPopup")
    Observable<ResponseBody> callCheckCNYReciverAndSenderAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckCNYSenderRecieverRequestModel requestModel);

    @POST("api/transferSuccess")
    Observable<ResponseBody> callCheckCNYReciverAndSenderThanksAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckCNYSenderRecieverRequestModel requestModel);

    /**
     * This hits the same path as callCheckCNYReciverAndSenderAPI. Only the
     * CheckRayaSenderRecieverRequestModel body tells the two apart.
     */
    @POST("api/transferPopup")
    Observable<ResponseBody> callCheckRayaReciverAndSenderAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckRayaSenderRecieverRequestModel requestModel);

    @POST("api/transferSuccess")
    Observable<ResponseBody> callCheckRayaReciverAndSenderThanksAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CheckRayaSenderRecieverRequestModel requestModel);


    @POST("api/event-zones")
    Observable<ResponseBody> callEventZoneListAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body EventListRequestModel requestModel);

    @POST("api/event-date-options")
    Observable<ResponseBody> callEventZoneDateOptionAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body EventDateOptionRequestModel requestModel);

    @POST("api/event-code-validate")
    Observable<ResponseBody> callValidateDiscountCodeAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ValidateDiscountCodeRequestModel requestModel);

    @POST("api/event-referral-validate")
    Observable<ResponseBody> callValidateUChatIDAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ValidateUchatIdRequestModel requestModel);

    @POST("api/event-details")
    Observable<ResponseBody> callEventDetailsAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body EventDetailsRequestModel requestModel);

    /**
     * Reading slots and booking one take different model types, InstababeDayOneRequestModel here
     * and InstababeConfrimRequestModel next, so a slot response must be copied into the confirm
     * model by the caller.
     */
    @POST("api/insta-babe-slot")
    Observable<ResponseBody> callInstaBabeSlotAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body InstababeDayOneRequestModel requestModel);

    @POST("api/book-insta-babe-slot")
    Observable<ResponseBody> callInstaBabeSlotConfirmAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body InstababeConfrimRequestModel requestModel);

    @GET
    Observable<ResponseBody> callEventListAPI(@Url String fullUrl, @Header("Authorization") String token, @Header("Accept") String type);

    /**
     * Both ticket purchase calls take PurchaseTicketsRequestModel. The method chosen alone selects
     * the path, api/purchase-tickets or api/purchase-tickets-pg, so callers decide which one
     * applies before calling.
     */
    @POST("api/purchase-tickets")
    Observable<ResponseBody> callPurchaseTicketAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body PurchaseTicketsRequestModel requestModel);

    @POST("api/purchase-tickets-pg")
    Observable<ResponseBody> callPurchaseTicketNonMalaysiaAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body PurchaseTicketsRequestModel requestModel);


    /**
     * The voucher calls mix bodied POSTs with one body-less POST (the category call). They follow
     * the usual relative-path rule, resolving under the base URL's path.
     */
    @POST("api/myvoucher")
    Observable<ResponseBody> callMyVoucherListAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body MyVoucherListRequestModel requestModel);

    @POST("api/voucherclaim")
    Observable<ResponseBody> callClaimVoucherAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body ClaimVoucherRequestModel requestModel);

    @POST("api/getvoucherlist")
    Observable<ResponseBody> callGetVoucherListAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body GetVoucherListRequestModel requestModel);

    @POST("api/getvouchercategory")
    Observable<ResponseBody> callVoucherCategoryAPI(@Header("Authorization") String token, @Header("Accept") String type);

    @POST("api/voucherpurchase")
    Observable<ResponseBody> callPurchaseVoucherAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body PurchaseVoucherRequestModel requestModel);


    @POST("api/favorite/create")
    Observable<ResponseBody> callMakeFavouriteAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body CreateFavouriteRequestModel requestModel);

    @POST("api/charity/pay")
    Observable<ResponseBody> callMakeCharityPaymentAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body MakePaymentCharityRequestModel requestModel);

    /**
     * This is a fixed-path POST for a receipt, while callGetShareReceiptAPI reaches a receipt
     * address by GET through a caller-built URL. The two are independent requests.
     */
    @POST("api/share-receipt")
    Observable<ResponseBody> callRequestReceiptCharityAPI(@Header("Authorization") String token, @Header("Accept") String type, @Body RequestReceiptCharityRequestModel requestModel);
}
