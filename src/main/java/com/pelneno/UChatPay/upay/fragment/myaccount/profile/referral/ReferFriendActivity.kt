/*
 * Shows a referral campaign fetched from a web service and lets the user share or copy their
 * invite code. onCreate wires the views and asks ReferFriendViewModel to make the request, passing
 * the activity as the ServiceCallBack. onRequestComplete then parses the JSON reply, stores the
 * invite code in username and fills the screen. Clicks do nothing until that code is stored.
 * Sharing builds a plain URI, wraps it in a long Firebase dynamic link, and asks Firebase to
 * shorten it before the chooser opens.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral.viewmodel.ReferFriendViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_refer_friend_view.*

import org.json.JSONObject

class ReferFriendActivity : AppCompatActivity(), View.OnClickListener, ServiceCallBack {

    /**
     * Created in onCreate; its request result comes back to this activity through the
     * ServiceCallBack methods below.
     */
    lateinit var referFriendViewModel: ReferFriendViewModel
    private val DYNAMIC_LINK_DOMAIN = "https://links.example"
    private val QUERY_PARAM_REFERRAL = "referralId"
    private lateinit var imgCopy: ImageView
    private lateinit var btnShare: Button
    private lateinit var btnStartNow: Button
    /**
     * Set only in onRequestComplete from the "invite_code" field, so it stays uninitialized if the
     * request fails or parsing throws before that line.
     */
    lateinit var username: String //your referral code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_friend_view)

        // Window.statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.zap_red_color)
        }

        initView()
        initToolbar()
        setListeners()

        referFriendViewModel = ReferFriendViewModel()
        // The activity is passed both as the Context and as the callback that receives the
        // response.
        referFriendViewModel.callReferralWebservice(this, this, ServiceCallBack.API_REFRRAL )
    }

    private fun setListeners() {
        btnStartNow.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        imgCopy.setOnClickListener(this)
    }

    private fun initToolbar() {
        tlTitle.text = getString(R.string.refer_and_be_rewarded)
        imageView3.setOnClickListener { onBackPressed() }
    }

    private fun initView() {
        imgCopy = findViewById(R.id.copy_icon) as ImageView
        btnShare = findViewById(R.id.btn_share) as Button
        btnStartNow = findViewById(R.id.btn_start_now) as Button
    }


    /**
     * The first two steps build URIs locally; only shortenLink goes over the network, and its
     * result arrives asynchronously.
     */
    private fun share(username: String){

        val longLink = createShareUri(username)
        Log.d("Shared Link:", longLink.toString())
        val dynamicLink = createDynamicUri(longLink)
        Log.d("Dynamic Link:", dynamicLink.toString())
        shortenLink(dynamicLink)
    }

    /**
     * The success listener builds the message from the username property, not a parameter, so it
     * uses whatever code is stored when the reply arrives.
     */
    private fun shortenLink(dynamicLinkUri: Uri) {
        FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLongLink(dynamicLinkUri)
            .setDomainUriPrefix(DYNAMIC_LINK_DOMAIN)
            .buildShortDynamicLink()
            .addOnSuccessListener { shortDynamicLink ->
                val inviteMessageBoby = "Use my Invite Code <" +username + "> to download Zapp wallet and enjoy exciting deals from us! \n" +
                        "Zapp up now at " + shortDynamicLink.shortLink.toString()
                // The share sheet opens only when shortening succeeds; a failure is logged and
                // shown to the user as a toast.
                val intent = ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setText(inviteMessageBoby)
                    .createChooserIntent()
                startActivity(intent)
            }
            .addOnFailureListener{
                exception ->
                Log.e("AAA", exception.message.toString())
                Toast.makeText(this, "Could not create invite link, please try again", Toast.LENGTH_LONG).show()
            }
    }

    /**
     * buildDynamicLink assembles the long link from these parameters without a network call; the
     * domain prefix matches the one shortenLink uses.
     */
    private fun createDynamicUri(myUri: Uri): Uri {
        val dynamicLinks = FirebaseDynamicLinks.getInstance()
        val dynamicLink = dynamicLinks.createDynamicLink()
            .setLink(myUri)
            .setDomainUriPrefix(DYNAMIC_LINK_DOMAIN)
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder("com.pelneno.uchat").setAppStoreId("APP_STORE_ID").build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse("https://images.example/share_banner.png"))
                .setTitle("Score some e-money with Zapp?!")
                .build())
            .buildDynamicLink()
        return dynamicLink.uri;
    }


    /**
     * The URI has a scheme and path taken from string resources and carries the invite code as the
     * referralId query parameter.
     */
    private fun createShareUri(username: String): Uri {
        val builder = Uri.Builder()
        builder.scheme(getString(R.string.config_scheme))
            .authority("links.example")
            .appendPath(getString(R.string.new_config_path_referal))
            .appendQueryParameter(
                QUERY_PARAM_REFERRAL,
                username + "&apn=com.pelneno.UChatPay&ibi=com.pelneno.uchat&dfl=uchat.com://&isi=ISI_APP_STORE_ID&forcedRedirectEnabled=1"
            )

        return builder.build()
    }

    override fun onClick(v: View?) {
        // Guards against taps before the web service reply, because reading an uninitialized
        // lateinit property throws.
        if (!::username.isInitialized) return

        when (v!!.id) {
            // Both buttons lead to the same share flow.
            R.id.btn_start_now,
            R.id.btn_share -> {
                share(username)
            }
            R.id.copy_icon -> {
                copyTextToClipboard()

            }
        }
    }

    /**
     * Copies only the invite code, not a link.
     */
    private fun copyTextToClipboard() {

        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", username)
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()

    }

    /**
     * Missing keys read with getJSONObject or getString throw and are caught below, leaving every
     * later view unfilled. optString returns an empty string instead. The username is assigned
     * before the first getString, so sharing still works if "invite_code" was read.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {

        try {
            val obj = JSONObject(result.toString())
            val winData = obj.getJSONObject("data")
            username = winData!!.optString("invite_code")

            txt_gift_title.text = winData?.getString("campaign_name")

            val startDate = winData!!.optString("campaign_start")
            val endDate = winData!!.optString("campaign_end")

                Picasso.get().load(winData!!.getString("image")).into(findViewById<ImageView>(R.id.img_banner))
                tv_username_name.text = username
            // The date views are hidden only when both dates are empty. If only the end is
            // missing, txt_begin shows the start followed by " - " and txt_expire is blank.
            if(startDate == "" && endDate == ""){
                constraintLayout15.visibility = View.GONE
                txt_valid.visibility = View.GONE
                txt_begin.visibility = View.GONE
                txt_expire.visibility = View.GONE
            }
            else {
                txt_begin.text = startDate + " - "
                txt_expire.text = winData!!.optString("campaign_end")
            }
                txt_description.text = winData!!.optString("description")
                tv_reward_txt!!.text = winData!!.optString("reward")
                // The flags overload of Html.fromHtml exists from API 24; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_how_to_redeem_txt!!.text = Html.fromHtml(winData!!.optString("redeemTxt"), Html.FROM_HTML_MODE_LEGACY)
                    tv_terms_and_con!!.text = Html.fromHtml(winData!!.optString("terms"), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    tv_how_to_redeem_txt!!.text = Html.fromHtml(winData!!.optString("redeemTxt"))
                    tv_terms_and_con!!.text = Html.fromHtml(winData!!.optString("terms"))

                }
            } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }



    /**
     * Errors and cancellations are ignored, so the layout keeps its default text and the buttons
     * stay inert because username is never set.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }
}
