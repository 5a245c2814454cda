/*
 * Shows a merchant's menu gallery as a two-column grid of images and opens a full gallery screen
 * when an image is tapped. The images come from JSON shaped as an object whose "data" field holds
 * an object with a "menu_gallery" array of entries carrying "id" and "image". setupData reads this
 * from AppConstants.MERCHANT_JSON_OBJECT while the view is built, and onRequestComplete reads the
 * same shape from a network response. Both paths append Image items to the list shared with
 * GalleryAdapter. They also keep the raw array in menu_jsonarray, which the tap handler later
 * forwards.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.GalleryAdapter
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.Image
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

import org.json.JSONArray
import org.json.JSONObject

class MerchantDetailsMenuFragment : Fragment(), ServiceCallBack {
    lateinit var mView : View
    private var images: ArrayList<Image>? = null
    private var mAdapter: GalleryAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var mLayout: LinearLayoutPagerManager? = null
    /**
     * This is the last parsed menu_gallery array, and it is forwarded whole to the gallery
     * activity on tap.
     */
    var menu_jsonarray: JSONArray? = null

    var  json_object: JSONObject? = null
    lateinit var merchantDealsFragmentModel: MerchantDealsFragmentModel;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        merchantDealsFragmentModel = MerchantDealsFragmentModel()
        mView = inflater.inflate(R.layout.fragment_merchant_details_menu, container, false)

        // initView needs mView to be set, so inflation must come first.
        initView()

        return mView;
    }

    private fun initView() {
        recyclerView = mView.findViewById(R.id.gallery_recycler_view)
        recyclerView!!.isNestedScrollingEnabled = false
        images = ArrayList()
        mAdapter = GalleryAdapter(context, images)

        // The grid has two columns per row.
        val mLayoutManager = GridLayoutManager(context, 2)
        mLayout = LinearLayoutPagerManager(context, LinearLayout.VERTICAL, false,2)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter

        recyclerView!!.addOnItemTouchListener(
            GalleryAdapter.RecyclerTouchListener(
                context,
                recyclerView,
                object : GalleryAdapter.ClickListener {
                    // The tapped position is ignored: the gallery screen receives the whole array
                    // as a string and rebuilds its own list from it.
                    override fun onClick(view: View, position: Int) {
                        val intent = Intent(activity, MerchantDetailsMenuGalleryActivity::class.java)
                        intent.putExtra("gallery", menu_jsonarray.toString())
                        activity!!.startActivity(intent)
                    }

                    override fun onLongClick(view: View, position: Int) {

                    }
                })
        )
        setupData()
    }


    fun setupData() {
        // get data from local
        val length = AppConstants.MERCHANT_JSON_OBJECT.toString().length
        if(length>0){
            // getString on "data" yields text whether it holds a nested object or a JSON string,
            // so the second parse works for both; e.g.
            // {"data":{"menu_gallery":[{"id":7,"image":"u"}]}} gives one Image with id 7 and
            // image_url "u".
            val jsonobject = JSONObject(AppConstants.MERCHANT_JSON_OBJECT.toString())
            val mainJsonobject = jsonobject.getString("data")
            val menu_gaery = JSONObject(mainJsonobject)
            menu_jsonarray = menu_gaery.getJSONArray("menu_gallery")
            val itemcount= menu_jsonarray!!.length()

            for (i in 0 until itemcount) {
                // An entry that is not an object or lacks "id" or "image" throws and is skipped,
                // so the list can end up shorter than itemcount.
                try {
                    json_object = menu_jsonarray!!.getJSONObject(i)
                    val image = Image()
                    image.id = json_object!!.getInt("id")
                    image.image_url = json_object!!.getString("image")
                    images!!.add(image)
                }catch (e : Exception){

                }
                mAdapter!!.notifyDataSetChanged()
            }
        }

    }

    override fun onRequestComplete(response: Any, code: Int) {
        val length = response.toString().length
        if(length>0){
            val jsonobject = JSONObject(response.toString())
            val main_response = jsonobject.getString("data")
            val menu_gaery = JSONObject(main_response)
            // Items are appended to images without clearing it, so entries already loaded by
            // setupData stay in the list.
            menu_jsonarray = menu_gaery.getJSONArray("menu_gallery")
            val itemcount= menu_jsonarray!!.length()

            for (i in 0 until itemcount) {
                try {
                    json_object = menu_jsonarray!!.getJSONObject(i)
                    val image = Image()
                    image.id = json_object!!.getInt("id")
                    image.image_url = json_object!!.getString("image")
                    images!!.add(image)
                }catch (e : Exception){

                }
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onError(message: String, code: Int) {
    }

    override fun onRequestCancel(message: String, code: Int) {
    }

}
