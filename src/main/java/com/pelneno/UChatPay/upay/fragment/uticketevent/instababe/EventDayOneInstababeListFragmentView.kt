/*
 * Lists the slots held as JSON strings in InstababeMainViewFragment.mInstaBabeAllData in a
 * single-column RecyclerView, and handles slot taps reported back by the list's adapter. A tap
 * opens a full-screen dialog with the slot's name, datetime and up to three artists. Confirming
 * sends the slot's id through EventDetailsModelView with this fragment as the ServiceCallBack,
 * tagged API_CONFIRM_INSTABABE. The reply comes back to onRequestComplete or onError: a success
 * flag of "1" pops this fragment off the back stack, and an error shows a toast.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.instababe

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.EventDetailsModelView
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.adapter.InstababeSlotListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.net.ServiceCallBack.Companion.API_CONFIRM_INSTABABE
import com.squareup.picasso.Picasso

import org.json.JSONObject

class EventDayOneInstababeListFragmentView : Fragment(), InstababeSlotListAdapter.OnClickInstaBabeSlot, ServiceCallBack {

    var mInstaBabe14Data: ArrayList<String> = ArrayList<String>()
    /**
     * Set in onAttach and used later to show error toasts, so onError relies on the fragment
     * having been attached first.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    lateinit var listDeposit: RecyclerView
    /**
     * Created fresh in each onCreateView call and used only by the dialog's confirm button to send
     * the slot confirmation.
     */
    lateinit var eventDetailsModelView: EventDetailsModelView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated before initView runs, because initView looks up the RecyclerView inside mView.
        mView =
            inflater.inflate(R.layout.fragment_event_day_one_instababe_list_fragment_view, container, false)
        eventDetailsModelView = EventDetailsModelView()
        initView()
        return mView;
    }

    fun initView() {
        listDeposit = mView.findViewById(R.id.recycle_event_list) as RecyclerView
        // A span count of 1 makes the grid behave as a plain vertical list.
        val mLayoutManager = GridLayoutManager(context, 1)
        listDeposit.layoutManager = mLayoutManager
        listDeposit.itemAnimator = DefaultItemAnimator()
        // When the shared list is empty, no adapter is set and the RecyclerView shows nothing. A
        // later change to the list does not reach this screen unless initView runs again.
        if (!InstababeMainViewFragment.mInstaBabeAllData.isEmpty()) {
            // The adapter gets this fragment as its listener. The positions it reports index the
            // same shared list, and onInstaBabeClick reads that list directly.
            val mAdapter = InstababeSlotListAdapter(InstababeMainViewFragment.mInstaBabeAllData, this)
            listDeposit.adapter = mAdapter
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onInstaBabeClick(value: Boolean, position: Int) {
        // activity!! throws if the fragment is detached, so taps must arrive while the fragment is
        // attached to an activity.
        val dd = Dialog(activity!!)
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dd.setCancelable(true)
        dd.setContentView(R.layout.dialog_confirm_instababe)

        // A transparent window background plus a full-screen layout lets dialog_confirm_instababe
        // draw its own backdrop and card.
        dd.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dd.getWindow()!!.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)

        val btn_cancel: RelativeLayout = dd.findViewById(R.id.btn_cancel) as RelativeLayout
        val btn_confirm: RelativeLayout = dd.findViewById(R.id.btn_confirm) as RelativeLayout
        val tornament_name: TextView = dd.findViewById(R.id.txt_tourament_text) as TextView
        val time_slot: TextView = dd.findViewById(R.id.txt_time_slot) as TextView
        // The entry is a JSON string. getString and getJSONArray throw if name, datetime or
        // artists is missing, which stops the dialog from showing.
        val jObject: JSONObject = JSONObject(InstababeMainViewFragment.mInstaBabeAllData[position])
        tornament_name.text = jObject.getString("name")
        time_slot.text = jObject.getString("datetime")

        val img_contact = dd.findViewById(R.id.img_contact_icon1) as ImageView
        val img_contact2 = dd.findViewById(R.id.img_contact_icon2) as ImageView
        val img_contact3 = dd.findViewById(R.id.img_contact_icon3) as ImageView
        val txt_contact = dd.findViewById(R.id.txt_cele_1) as TextView
        val txt_contact2 = dd.findViewById(R.id.txt_cele_2) as TextView
        val txt_contact3 = dd.findViewById(R.id.txt_cele_3) as TextView
        val artist_array = jObject.getJSONArray("artists")
        // An empty artists array skips the loop, leaving the three artist views as the layout
        // defines them.
        for (i in 0..artist_array!!.length()!!-1) {
            val imgArtist: JSONObject = artist_array.getJSONObject(i)
            if (i == 0) {
                Picasso.get()
                    .load(imgArtist.getString("image_url"))
                    .placeholder(R.drawable.contactnew)
                    .into(img_contact)
                txt_contact.text = imgArtist.getString("name")
            } else if (i == 1) {
                Picasso.get()
                    .load(imgArtist.getString("image_url"))
                    .placeholder(R.drawable.contactnew)
                    .into(img_contact2)
                txt_contact2.text = imgArtist.getString("name")
            } else {
                Picasso.get()
                    .load(imgArtist.getString("image_url"))
                    .placeholder(R.drawable.contactnew)
                    .into(img_contact3)
                txt_contact3.text = imgArtist.getString("name")
            }

        }
        btn_cancel.setOnClickListener {
            dd.dismiss()
        }

        btn_confirm.setOnClickListener {
            // Re-reads the same entry at confirm time to get its id, using the position captured
            // when the dialog opened.
            val jObject: JSONObject = JSONObject(InstababeMainViewFragment.mInstaBabeAllData[position])
            dd.dismiss()
            // Passes this fragment and API_CONFIRM_INSTABABE so the reply is routed to the
            // matching branch of onRequestComplete or onError.
            eventDetailsModelView.callInstaBabeSlotConfirmWebservice(activity!!,
                jObject.getString("id"), this, API_CONFIRM_INSTABABE)
        }
        dd.show()
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        when (apiNumber) {
            API_CONFIRM_INSTABABE -> {
                try {
                    val jsonObject = JSONObject(result.toString())
                    // Expects a reply shaped like {"data":{"success":"1"}}. org.json's getString
                    // also returns "1" when success is the number 1.
                    val data_main = jsonObject.getJSONObject("data")
                    if (data_main.getString("success").equals("1")) {
                        // On success, returns to the previous back-stack entry. Any other success
                        // value leaves the screen as it is, with no message.
                        fragmentManager!!.popBackStack();
                    }
                } catch (e: Exception) {
                    // A malformed reply or a missing data object is only logged, and the user sees
                    // no feedback.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        when (apiNumber) {
            API_CONFIRM_INSTABABE -> {
                // errorMessage is the raw error body; its error.message is shown when present.
                val message = try { JSONObject(errorMessage).getJSONObject("error").getString("message") } catch (e: Exception) { errorMessage }
                // Uses mContext from onAttach rather than activity, so the toast needs only an
                // attached context.
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }
}
