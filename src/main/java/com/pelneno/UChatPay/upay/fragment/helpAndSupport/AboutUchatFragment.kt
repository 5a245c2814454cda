/*
 * Shows the about screen by inflating its layout and filling the version label with the installed
 * package's versionName. If the package lookup fails, the label keeps its layout text and the
 * exception is only printed.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.utility.PrefManager

class AboutUchatFragment : Fragment() {
    lateinit var mView: View
    lateinit var mContext: Context
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var txtVersion: TextView
    lateinit var prefManager: PrefManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.activity_aboutuchat, container,false)
        initView()
        return mView
    }

    /**
     * onAttach runs before onCreateView, so mContext is already set when initView reads the
     * package manager through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    private fun initView() {
        prefManager = PrefManager(activity)
        txtVersion = mView.findViewById(R.id.txt_version)
        try {
            // Flag 0 asks for only the basic package info, which is enough to read versionName.
            val pinfo = mContext.packageManager.getPackageInfo(activity!!.packageName, 0)
            val versionName = pinfo.versionName
            txtVersion.text = "Version $versionName"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

}
