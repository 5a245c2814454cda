/*
 * Renders inbox entries from a shared list of ChatroomObject in a RecyclerView. Each row's
 * chatMessage is parsed as JSON, and its "others" field is parsed as a second JSON object.
 * onBindViewHolder marks the message as status "2" in the chat database, notifies the fragment
 * through UnreadCountListner, and picks a title, icon, action-button label and click route from
 * inboxType. A scratch-card tap starts a web request with this adapter as the ServiceCallBack, and
 * both its success and error callbacks open ExcitingDealsBaseActivity. The Context c is set in
 * onCreateViewHolder, which RecyclerView always calls before any bind that uses it.
 */
package com.pelneno.UChatPay.upay.fragment.inbox.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.ChatroomObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.ExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.StampCollectionExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.GiftMainPageFragmentView
import com.pelneno.UChatPay.upay.fragment.inbox.InboxFragmentView
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject

/**
 * The inboxFragmentView argument is only used to build callBack, so the fragment passed in must
 * implement UnreadCountListner. The same data list reference is handed to every ViewHolder, so
 * removeItem and restoreItem change what the holders index into.
 */
class InboxDataListAdapter(
    private val mActivity: FragmentActivity?,
    private val data: ArrayList<ChatroomObject>,
    private val onClickDateEventList: OnClickInboxDataList, inboxFragmentView: InboxFragmentView
) :
    RecyclerView.Adapter<InboxDataListAdapter.ViewHolder>(),ServiceCallBack {
    private var previousPosition = -1
    private var isExpand = false
    private var itemHeight: Int = 0
    /**
     * Owned by this adapter and used only for the scratch-card request started from the action
     * button.
     */
    var generateScratchCardFragmentViewModel=GenerateScratchCardFragmentViewModel()
    /**
     * The Kotlin "as" cast runs during construction and throws ClassCastException if the fragment
     * does not implement UnreadCountListner.
     */
    var callBack = inboxFragmentView as UnreadCountListner
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_inbox_data, parent, false)
        // Overwritten with each new holder's parent context; onBindViewHolder, the click routes
        // and the service callbacks all read it.
        c = parent.context
        return ViewHolder(view, onClickDateEventList,data)
    }
    /**
     * lateinit, so reading it before the first onCreateViewHolder throws
     * UninitializedPropertyAccessException.
     */
    lateinit var c: Context

    /**
     * Parses the UTC timestamp, subtracts the stored time difference in milliseconds, and formats
     * the date as dd-MM-yy in the device's default zone. For example, with timeDiff "3600000", "…
     * 00:30:00" becomes 23:30 UTC on the previous day before that zone is applied.
     */
    fun convertOnlyDateUTC_considering_time_diff(time: String?): String {
        val formatter_0001 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter_0001.timeZone = TimeZone.getTimeZone("UTC")
        val timeDiff = BaseActivityChat.prefManagerAllsetting.timeDiff
        // This runs outside the try, so a non-numeric timeDiff throws NumberFormatException to the
        // caller instead of returning an empty string.
        val timeDifference: Long = java.lang.Long.parseLong(timeDiff)
        val convertTime_0001 = SimpleDateFormat("dd-MM-yy")
        var convertedDate = ""
        try {
            val value = formatter_0001.parse(time)
            val date2 = value.time
            val timeDiffSet = date2 - timeDifference
            val dateTime = Date(timeDiffSet)
            convertedDate = convertTime_0001.format(dateTime)
        } catch (e: Exception) {
        }

        // Stays "" when the time string is null or does not match the parse pattern.
        return convertedDate
    }
    /**
     * There are two levels of failure handling. If a required key in chatMessage is missing, the
     * outer catch returns early, skipping the background and the click binding, so the recycled
     * row keeps its earlier content. If "others" fails to parse, only the title and button setup
     * is skipped.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var chatStatus=""
        try {
            val metaData = data[position]
            // A new PrefManager is made on every bind; only the UPGRADE click reads it
            // (isMalaysian).
            var prefManager = PrefManager(c)
            val chatID = metaData.chatID
            val chatFrom = metaData.chatFrom
            val chatMessage = metaData.chatMessage
            val chatType = metaData.chatType
            val chatTime = metaData.chatTime
            // getString throws JSONException for any absent key, so body, type, status, others and
            // messageID must all be present.
            val msgJObj = JSONObject(chatMessage)
            val msgBody = msgJObj.getString("body")
            val msgType = msgJObj.getString("type")
            val status = msgJObj.getString("status")
                // Captured before the database update below, so the row background reflects the
                // status the message had when it was loaded.
                chatStatus = status
            val others = msgJObj.getString("others")
            val messageID = msgJObj.getString("messageID")
            if (msgJObj.has("comment")) {
                val msgComment = msgJObj.getString("comment")
            }
            // Binding a row counts as reading it. The message is written as status "2" each time
            // it is bound, and the fragment is then told to refresh its unread count.
            BaseActivityChat.dBChatroom.updateStatus(messageID, "2")

            callBack.onReadUnReadMsg()
            // Content text is only assigned for the download message type; for other types
            // txtContent keeps whatever the holder last showed.
            if (msgType.toString().equals(BaseActivityChat.messageTypeDownload, ignoreCase = true)) {
                holder.txtContent.text = Html.fromHtml(msgBody)
            }
            // Time uses the shared chat helper with this adapter's tag, and the date uses the
            // local converter above. Both apply the same stored time difference.
            holder.txtTime.text = BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(chatTime, "chatroomAdapter")
            holder.txtDate.text = convertOnlyDateUTC_considering_time_diff(chatTime)



            var msgObj: JSONObject? = null
            try {
                // Parsed inside its own try, so bad "others" JSON leaves the title, subtitle and
                // button unchanged but still lets the background and item click be set below.
                msgObj = JSONObject(others)
                var subTitle = ""
                if (msgObj.has("sub_title")) {
                      subTitle = msgObj.getString("sub_title")
                }
               // The subtitle is hidden when sub_title is missing or empty, which keeps a recycled
               // row from showing an earlier subtitle.
               if(subTitle.length>0){
                   holder.txtSubTitle.visibility=View.VISIBLE
               }else{
                   holder.txtSubTitle.visibility=View.GONE
               }
                    holder.txtSubTitle.text = subTitle

                // optString returns "" for a missing key, which matches none of the constants and
                // falls to the final else, the zapp title and icon.
                val inboxType =msgObj.optString("inboxType")
                // Each known inboxType selects one string resource and one drawable. The first
                // matching branch wins, so a constant that equals an earlier one never reaches its
                // own branch.
                if(inboxType==AppConstants.inbox_type_fund_transfer){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_fund_transfer)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_fund_transfer))
                }
                else if(inboxType==AppConstants.inbox_type_top_up){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_top_up)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_top_up))

                }
                else if(inboxType==AppConstants.inbox_type_scan_pay){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_scan_n_pay)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_scan_n_pay))

                }
                else if(inboxType==AppConstants.inbox_type_uticket_payment){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_uticket_payment)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_uticket_payment))

                }
                else if(inboxType==AppConstants.inbox_type_gifts){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_gifts)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_gifts))

                }
                else if(inboxType==AppConstants.inbox_type_withdrawal){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_withdrawal)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_withdrawal))

                }
                else if(inboxType==AppConstants.inbox_type_request){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_fund_request)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_fund_request))

                }
                else if(inboxType==AppConstants.inbox_type_split_bill){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_split_bill)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_split_bill))

                }else if(inboxType==AppConstants.inbox_type_news){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_news)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_news))

                }else if(inboxType==AppConstants.inbox_type_promotions){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_promotion)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_promotion))

                }else if(inboxType==AppConstants.inbox_type_general){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_zapp)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_zapp_inbox))

                }
                else if(inboxType==AppConstants.inbox_type_voucher){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_voucher)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.icon_voucher))

                }
                else if(inboxType==AppConstants.inbox_type_shopping){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_shopping)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_shopping))

                }
                else if(inboxType==AppConstants.inbox_type_referral){
                    // Referral rows prefer the server-sent "title"; if that key is missing,
                    // getString throws and the fixed referral string is used.
                    try {
                        holder.txtTitle.text =msgObj.getString("title")
                    }catch (e:Exception){
                        holder.txtTitle.text = c.getString(R.string.inbox_type_referral)
                        e.printStackTrace()
                    }

                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_referral_inbox))

                } else if(inboxType==AppConstants.inbox_type_prepaid_payment){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_prepaid_payment)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_prepaid_payment_inbox))

                }
                else if(inboxType=="charity"){
                    holder.txtTitle.text = c.getString(R.string.inbox_type_charity)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.inbox_charity))

                }
                else{
                    holder.txtTitle.text = c.getString(R.string.inbox_type_zapp)
                    holder.idlaIvCatergoryIcn.setImageDrawable(c.getDrawable(R.drawable.ic_zapp_inbox))

                }


                // is_rm is required here. If it is absent, the catch below skips the rest, so the
                // button's visibility, label and click listener are left as they were from the
                // previous binding.
                var isRM = msgObj.getString("is_rm")
                var txnId = ""
                // txn_id and btn_typ are optional and default to "", which is what the SPIN,
                // SHOPPING and SCRATCH routes and the ZAPP sub-route receive when they are
                // missing.
                try {
                    txnId = msgObj.getString("txn_id")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var btnTyp = ""
                try {
                    btnTyp = msgObj.getString("btn_typ")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Only BASIC accounts whose upgrade status is Failed or Rejected see "Re-Apply";
                // every other status or account type hides the button. A non-numeric
                // upgradeStatusType is treated as 0.
                fun setStatus() {
                    var upgradeStatus_local = try {
                        BaseActivity.upgradeStatusType.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }
                    if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                        if (upgradeStatus_local == BaseActivity.ActiveStatus) {
                            holder.txtReadMore.visibility = View.GONE
                        } else if (upgradeStatus_local == BaseActivity.PendingStatus) {
                            holder.txtReadMore.visibility = View.GONE

                        }else if(upgradeStatus_local == BaseActivity.FailedStatus) {
                            holder.txtReadMore.visibility = View.VISIBLE
                            holder.txtReadMore.text = "Re-Apply"
                        }  else if (upgradeStatus_local == BaseActivity.RejectStatus) {
                            holder.txtReadMore.visibility = View.VISIBLE
                            holder.txtReadMore.text = "Re-Apply"
                        }
                        else if (upgradeStatus_local == BaseActivity.DisableStatus) {
                            holder.txtReadMore.visibility = View.GONE
                        }else {
                            holder.txtReadMore.visibility = View.GONE
                        }
                    }

                    else {
                        holder.txtReadMore.visibility = View.GONE
                    }
                }

                when {
                    (isRM == "0") -> {
                        // is_rm "0" is checked first, so it hides the button for every inboxType,
                        // including SPIN and SCRATCH.
                        holder.txtReadMore.visibility = View.GONE
                    }
                    (inboxType == AppConstants.SPIN) -> {
                        holder.txtReadMore.visibility = View.VISIBLE
                        holder.txtReadMore.text = "Spin Now"
                    }
                    (inboxType == AppConstants.UPGRADE) -> {
                        setStatus()
                    }
                    (inboxType == AppConstants.SHOPPING) -> {
                        // SHOPPING shares the SPIN label, and its click below opens the same
                        // spin-and-wheel fragment.
                        holder.txtReadMore.visibility = View.VISIBLE
                        holder.txtReadMore.text = "Spin Now"
                    }
                    (inboxType == AppConstants.SCRATCH) -> {
                        holder.txtReadMore.visibility = View.VISIBLE
                        holder.txtReadMore.text = "Scratch Now"
                    }
                    else -> {
                        // The button is made visible here with the label the layout gave it.
                        holder.txtReadMore.visibility = View.VISIBLE
                        holder.txtReadMore.text = holder.defaultReadMoreText
                    }
                }

                // The listener is replaced on every bind and captures this row's inboxType, txnId,
                // btnTyp and msgObj, so a recycled holder never acts on an older row's values.
                holder.txtReadMore.setOnClickListener {
                    when (inboxType) {
                        AppConstants.SPIN -> {
                            // The transaction id is passed through a static field on BaseActivity,
                            // not an Intent extra. spinAndWinStatus is reset only after
                            // startActivity has been called.
                            BaseActivity.transactionID = txnId
                            c.startActivity(
                                Intent(
                                    c,
                                    PostMainActivity::class.java
                                ).putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.SPINE_AND_WHEEL_FRAGMENT
                                )
                            )
                            BaseActivity.spinAndWinStatus = "0"
                        }
                        AppConstants.UPGRADE -> {
                            // Only a user flagged Malaysian in preferences whose nationalityType
                            // equals malaysianFlag gets the upgrade fragment. Both remaining cases
                            // show the nationality dialog, which needs mActivity to be non-null.
                            if ((prefManager.isMalaysian && (BaseActivity.nationalityType.equals(BaseActivity.malaysianFlag)))) {
                                val welcomeIntent =
                                    Intent(c, PostMainActivity::class.java)
                                welcomeIntent.putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.UPGRADE_FRAGMENT
                                )
                                welcomeIntent.putExtra("nationality", "Malaysian")
                                c.startActivity(welcomeIntent)
                            } else if (prefManager.isMalaysian && (BaseActivity.nationalityType.equals(BaseActivity.nonMalaysianFlag))) {
                                Utility.instance.displayNationalityDialog(mActivity!!)

                            } else {
                                Utility.instance.displayNationalityDialog(mActivity!!)
                            }
                        }
                        AppConstants.SHOPPING -> {
                            BaseActivity.transactionID = txnId
                            c.startActivity(
                                Intent(
                                    c,
                                    PostMainActivity::class.java
                                ).putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.SPINE_AND_WHEEL_FRAGMENT
                                )
                            )
                            BaseActivity.spinAndWinStatus = "0"
                        }
                        AppConstants.SCRATCH -> {
                            // The progress indicator is cancelled in onRequestComplete or onError
                            // once the request finishes.
                            AppProgressBar.getInstance().showProgress(mActivity)
                            // Passing this adapter as the callback routes the result to
                            // onRequestComplete or onError below, tagged with
                            // API_GENERATE_SCRATCH_CARD.
                            generateScratchCardFragmentViewModel.callGenerateScratchCardWebservice(
                                (mActivity as Activity?)!!,
                                txnId,
                                "inbox",
                                (this),
                                ServiceCallBack.API_GENERATE_SCRATCH_CARD

                            )

                        }
                        AppConstants.inbox_type_gifts -> {
                            // Instead of starting an activity, this switches the host activity's
                            // bottom tabs and swaps in the gift fragment.
                            setActiveButtonWithGiftFragment()

                        }
                     // Matched against the lowercased constant. Within it, only RAYAINFO and
                     // POWINFO open a screen; any other btnTyp makes the tap do nothing.
                     AppConstants.ZAPP_INBOX.toLowerCase() -> {
                         when (btnTyp) {
                             AppConstants.RAYAINFO -> {
                                 c.startActivity(Intent(c, StampCollectionExcitingDealsBaseActivity::class.java))

                             }
                             AppConstants.POWINFO -> {
                                 c.startActivity(Intent(c, PowWowBaseActivity::class.java))
                             }
                         }
                    }
                        else -> {
                            // Every other inboxType opens the promotional-details fragment and
                            // passes the whole "others" JSON as a string extra.
                            c.startActivity(
                                Intent(
                                    c,
                                    PostMainActivity::class.java
                                ).putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.INBOX_PROMOTIONAL_FRAGMENT
                                ).putExtra(
                                    AppConstants.KEY_INBOX_PROMOTIONAL_DETAILS,
                                    msgObj.toString()
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // "1" gives the unread colour and "2" gives white; any other status leaves the
            // background from the holder's previous binding.
            if(chatStatus=="1"){
                holder.viewForeground!!.setBackground(ColorDrawable(ContextCompat.getColor(holder.itemView.context, R.color.idlaUnreadColor)))

            }else if(chatStatus=="2"){
                holder.viewForeground!!.setBackground(ColorDrawable(ContextCompat.getColor(holder.itemView.context, R.color.white)))
            }

            // Attaches the expand/collapse tap handler after the row content is set.
            holder.bind(onClickDateEventList)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun getItemCount(): Int {
        return data.size
    }
    interface UnreadCountListner {
        fun onReadUnReadMsg()
    }
    /**
     * Holds the adapter's own list reference so the tap handler can read and flip isSelect on the
     * item at the current position.
     */
    class ViewHolder(itemView: View, onClickDateEventList: OnClickInboxDataList,data: ArrayList<ChatroomObject>) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById<View>(R.id.idlaTxtTitle) as TextView
        var txtSubTitle: TextView = itemView.findViewById<View>(R.id.textView121) as TextView
        /**
         * Nullable lookups; onBindViewHolder dereferences viewForeground with !!, and that
         * exception is caught there.
         */
        var viewForeground: ConstraintLayout? = itemView.findViewById(R.id.view_foreground)
        var viewBackground: ConstraintLayout? = itemView.findViewById(R.id.view_background)
        var txtContent: TextView = itemView.findViewById(R.id.idlaTvContent)
        var txtTime: TextView = itemView.findViewById(R.id.idlaTvTime)
        var txtDate: TextView = itemView.findViewById(R.id.idlaTvDate)
        var txtReadMore: TextView = itemView.findViewById(R.id.txt_red_more)
        /**
         * Read once when the holder is created, before any bind changes the label, so the default
         * branch in onBindViewHolder can restore it after a recycled row showed "Spin Now",
         * "Scratch Now" or "Re-Apply".
         */
        val defaultReadMoreText: CharSequence = txtReadMore.text
        var idlaIvCatergoryIcn: ImageView = itemView.findViewById(R.id.idlaIvCatergoryIcn)
        var data=data
        fun bind(
            onContactRemoveClick: OnClickInboxDataList
        ) {

            // A tap flips the item's isSelect flag and switches between two lines and unlimited
            // lines. onBindViewHolder does not read isSelect, so a rebind resets maxLines to what
            // the layout last had.
            itemView.setOnClickListener {
                try {

                    // position is the holder's current adapter position at tap time.
                    val position = adapterPosition
                    // adapterPosition is -1 while a change is pending, in which case indexing
                    // throws and the catch ignores the tap.
                    val isSelectBool = data[position].isSelect
                    if (isSelectBool) {
                        data[position].isSelect = false
                        txtContent.maxLines=2

                    } else {
                        data[position].isSelect = true
                        txtContent.maxLines=Integer.MAX_VALUE
                    }
                    val chatStatus=data[position].chatStatus
                    // Only the database row moves from "1" to "2"; the in-memory chatStatus stays
                    // "1", so the background changes only after the next bind.
                    if(chatStatus=="1"){
                        BaseActivityChat.dBChatroom.updateStatus(
                            data[position].chatMessageID,
                            "2"
                        )

                    }

                } catch (e: Exception) {
                   e.printStackTrace()
                }
            }
        }
        fun setOverlayColor(color: Int) {
        }
    }


    interface OnClickInboxDataList {
        fun onInboxDataListClick(
            selected: Boolean, position: Int
        )
    }

    /**
     * The position must be within the list bounds or removeAt throws. Calling restoreItem with the
     * same item and position puts the list back as it was.
     */
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }
    fun restoreItem(item: ChatroomObject, position: Int) {
        data.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * The result value is ignored; whether the request succeeds or fails, the user lands on
     * ExcitingDealsBaseActivity after the progress indicator closes.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        AppProgressBar.getInstance().cancelProgress()

                c.startActivity(Intent(c, ExcitingDealsBaseActivity::class.java))


    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        AppProgressBar.getInstance().cancelProgress()
        c.startActivity(Intent(c, ExcitingDealsBaseActivity::class.java))

    }
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }
    /**
     * Greys out the inbox tab and highlights the gift tab in the host activity, then shows the
     * gift fragment. A sharia status of "700" picks the alternate gift icon and colour; any other
     * value uses the red ones. The host layout must contain txt_inbox and txt_gifts, or the lookup
     * fails and the catch skips the fragment swap.
     */
    private fun setActiveButtonWithGiftFragment() {
        try {
            val txtInbox: TextView = mActivity!!.findViewById<TextView>(R.id.txt_inbox)
            val txtGift: TextView = mActivity!!.findViewById<TextView>(R.id.txt_gifts)
            val shariaStatus: String = PrefManager(mActivity).sharihaStatus
            val inboxDraw =
                mActivity!!.resources.getDrawable(R.drawable.ic_mail_view)
            txtInbox.setTextColor(Color.parseColor("#707070"))
            txtInbox.setCompoundDrawablesWithIntrinsicBounds(null, inboxDraw, null, null)

            when (shariaStatus) {
                "700" -> {
                    val journalDraw =
                        mActivity!!.resources.getDrawable(R.drawable.ic_gift_view_islamic)
                    txtGift.setTextColor(Color.parseColor("#20c997"))
                    txtGift.setCompoundDrawablesWithIntrinsicBounds(null, journalDraw, null, null)
                }
                else -> {
                    val journalDraw =
                        mActivity!!.resources.getDrawable(R.drawable.ic_gift_red)
                    txtGift.setTextColor(Color.parseColor("#fc4745"))
                    txtGift.setCompoundDrawablesWithIntrinsicBounds(null, journalDraw, null, null)
                }
            }

            replaceFragment(GiftMainPageFragmentView(), AppConstants.GIFT_FRAGMENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Replaces whatever is in R.id.fragment_container and adds the change to the back stack, so
     * Back returns to the inbox. Any exception, including a null mActivity, is swallowed and
     * nothing changes.
     */
    private fun replaceFragment(newFragment: Fragment, tag: String) {
        try {
            val transaction: FragmentTransaction = mActivity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, newFragment, tag)
            transaction.addToBackStack(null)
            transaction.commit()
        } catch (e: Exception) {
        }
    }
}
