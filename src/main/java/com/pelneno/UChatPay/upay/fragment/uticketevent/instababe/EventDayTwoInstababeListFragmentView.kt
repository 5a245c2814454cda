/*
 * Lists the day-two slot entries held in the shared mInstaBabe14Data list and lets the user
 * confirm one. The fragment is both the adapter's click listener and the web service callback. A
 * tap opens a full-screen dialog filled from that entry's JSON string: name, datetime and up to
 * three artists. Confirming sends the entry's id through EventDetailsModelView, and the reply
 * returns to onRequestComplete or onError. onAttach must run before onError, because the toast
 * uses mContext.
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
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.InstababeMainViewFragment.Companion.mInstaBabe14Data
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.InstababeMainViewFragment.Companion.mInstaBabeAllData
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.adapter.InstababeSlot14DateListAdapter
import com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.adapter.InstababeSlot14DateListAdapter.OnClickInstaBabe14Slot
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

class EventDayTwoInstababeListFragmentView : Fragment(), OnClickInstaBabe14Slot, ServiceCallBack {

    lateinit var mView: View
    lateinit var listDeposit: RecyclerView
    lateinit var eventDetailsModelView: EventDetailsModelView
    lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_event_day_two_instababe_list_fragment_view, container, false)
        // A new instance is made on each view creation and is used only by the confirm button.
        eventDetailsModelView = EventDetailsModelView()
        initView()

        return mView
    }


    fun initView(){
        listDeposit = mView.findViewById(R.id.recycle_event_list) as RecyclerView
        // A span count of 1 makes the grid a single-column list.
        listDeposit.layoutManager = GridLayoutManager(context, 1)
        listDeposit.itemAnimator = DefaultItemAnimator()


        // With no entries no adapter is attached, so the list stays blank.
        if (mInstaBabe14Data.isNotEmpty()) {
            val adapter = InstababeSlot14DateListAdapter(mInstaBabe14Data, this)
            listDeposit.adapter = adapter
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the error toast, which may arrive after the dialog has gone.
        mContext = context
    }


    /**
     * position indexes mInstaBabe14Data directly, so it must match the list the adapter was built
     * from; isChecked is not read.
     */
    override fun onInstaBabe14Click(isChecked: Boolean, position: Int) {

        val dialog = Dialog(activity as Context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_confirm_instababe)
        // The transparent background and full-window size let the dialog layout cover the screen
        // without the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val btnCancel = dialog.findViewById(R.id.btn_cancel) as RelativeLayout
        val btnYes = dialog.findViewById(R.id.btn_confirm) as RelativeLayout
        val txtTourament = dialog.findViewById(R.id.txt_tourament_text) as TextView
        val txtTimeSlot = dialog.findViewById(R.id.txt_time_slot) as TextView

        // A missing "name" or "datetime" key throws.
        val dataObject = JSONObject(mInstaBabe14Data.get(position))
        txtTourament.text = dataObject.getString("name")
        txtTimeSlot.text = dataObject.getString("datetime")

        val contactImage1 = dialog.findViewById(R.id.img_contact_icon1) as ImageView
        val contactImage2 = dialog.findViewById(R.id.img_contact_icon2) as ImageView
        val contactImage3 = dialog.findViewById(R.id.img_contact_icon3) as ImageView

        val celeNmae1 = dialog.findViewById(R.id.txt_cele_1) as TextView
        val celeNmae2 = dialog.findViewById(R.id.txt_cele_2) as TextView
        val celeNmae3 = dialog.findViewById(R.id.txt_cele_3) as TextView


        val arrayOfArtist: JSONArray = dataObject.getJSONArray("artists")
        val noOfObjArray = arrayOfArtist.length()
        // Indexes 0 and 1 fill the first two slots, and every later artist writes to the third
        // slot. With four artists, the fourth one's image and name are what remain. Slots with no
        // artist keep their layout defaults.
        for (i in 0 until noOfObjArray) {
            val jArtistObj = arrayOfArtist.getJSONObject(i)
            if (i == 0){
                // The contactnew drawable shows until Picasso finishes loading the image.
                Picasso.get().load(jArtistObj.getString("image_url")).placeholder(R.drawable.contactnew).into(contactImage1)
                celeNmae1.text = jArtistObj.getString("name")
            }else if (i == 1){
                Picasso.get().load(jArtistObj.getString("image_url")).placeholder(R.drawable.contactnew).into(contactImage2)
                celeNmae2.text = jArtistObj.getString("name")
            }else{
                Picasso.get().load(jArtistObj.getString("image_url")).placeholder(R.drawable.contactnew).into(contactImage3)
                celeNmae3.text = jArtistObj.getString("name")
            }
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }


        btnYes.setOnClickListener {

            // The entry is parsed again when the button is tapped, using the position captured
            // from the original click.
            val data = JSONObject(mInstaBabe14Data.get(position))
            dialog.dismiss()
            // Passing this as the callback routes the reply to onRequestComplete or onError with
            // API_CONFIRM_INSTABABE; activity!! throws if the fragment is detached.
            eventDetailsModelView.callInstaBabeSlotConfirmWebservice(activity!!,
                data.getString("id"), this, ServiceCallBack.API_CONFIRM_INSTABABE)

        }


        dialog.show()

    }


    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Replies for the list-loading call are ignored here.
        if (apiNumber == ServiceCallBack.API_GET_INSTABABE_API){

        }else if (apiNumber == ServiceCallBack.API_CONFIRM_INSTABABE){
            try {
                // This pops once before the body is parsed. A second pop follows only when
                // data.success reads "1", so {"data":{"success":"1"}} pops twice.
                fragmentManager!!.popBackStack()

                val dataobj = JSONObject(result.toString())
                val jobj = dataobj.getJSONObject("data")

                val successCode = jobj.getString("success")
                if (successCode == "1") {
                    fragmentManager!!.popBackStack()
                }


            }catch (e: Exception){
                // A missing data or success key, or a body that isn't JSON, is only logged.
                e.printStackTrace()
            }

        }
    }


    override fun onError(errorMessage: String, apiNumber: Int) {
        // Only failures of the confirm call reach the user.
        if (apiNumber == ServiceCallBack.API_CONFIRM_INSTABABE) {
            // errorMessage is the raw error body; its error.message is shown when present.
            val message = try { JSONObject(errorMessage).getJSONObject("error").getString("message") } catch (e: Exception) { errorMessage }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Cancelled requests are ignored for every API number.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }



}
