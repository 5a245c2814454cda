package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Intent
import android.net.Uri

import com.pelneno.UChatPay.BaseParentActivity

//  opens the store location in a map app
private fun openLocation(latitude:Double,longitude:Double, outlet_name:String)
{
    // The label is encoded so spaces in the outlet name can't break the URI; z=16 sets map zoom.
    val geoIntentStr = "geo:" + latitude + "," + longitude +
            "?q=" + Uri.encode(latitude.toString() + "," + longitude + "(" + outlet_name + ")") + "&z=16"
    val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geoIntentStr))
    BaseParentActivity.activeContext!!.startActivity(geoIntent)
}
