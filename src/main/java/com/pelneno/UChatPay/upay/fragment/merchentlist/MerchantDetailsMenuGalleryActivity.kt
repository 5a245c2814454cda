/*
 * Displays the menu gallery images in a vertical list. onCreate takes the "gallery" extra, a JSON
 * array string sent by the menu fragment. displayImages then parses each entry's "id" and "image"
 * into Image objects held in the list shared with MenuGalleryDetailAdapter.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.merchentlist.adapter.MenuGalleryDetailAdapter
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.Image

import org.json.JSONArray

class MerchantDetailsMenuGalleryActivity : AppCompatActivity() {
    lateinit var gallery_string: String
    private var images: ArrayList<Image>? = null
    private var mAdapter: MenuGalleryDetailAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var gallery_array: JSONArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_details_menu_gallery)
        // initView parses this string, so it must be assigned before initView runs.
        gallery_string = intent.getStringExtra("gallery")
        initView()
    }

    private fun initView() {
        recyclerView = findViewById(R.id.detail_recycler_view)
        recyclerView!!.isNestedScrollingEnabled = false
        images = ArrayList()
        mAdapter = MenuGalleryDetailAdapter(applicationContext, images)

        val mLayoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        displayImages()
    }

    private fun displayImages() {
        // This throws if the extra is not a JSON array, while bad entries are only skipped by the
        // catch below; e.g. an array of three where one entry lacks "image" shows two items.
        val array = JSONArray(gallery_string)
        val itemcount=  array.length()
        for (i in 0 until itemcount) {
            try {
                val json_object = array.getJSONObject(i)
                val image = Image()
                image.id = json_object!!.getInt("id")
                image.image_url = json_object.getString("image")
                images!!.add(image)
            }catch (e : Exception){

            }
            mAdapter!!.notifyDataSetChanged()
        }

    }
}
