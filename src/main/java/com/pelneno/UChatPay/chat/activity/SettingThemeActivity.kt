/*
 * Shows a theme settings screen with two tabbed pages and a switch whose on/off state is stored in
 * PrefManager. onCreate sets the layout, registers this activity as the active context, builds
 * PrefManager, then calls init, onclick and newHeaderSetup in that order. init fills the ViewPager
 * and sets the switch from the stored flag. onclick then attaches the listener that writes later
 * toggles back, and newHeaderSetup adapts the shared header into a titled bar with a back action.
 */
package com.pelneno.UChatPay.chat.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.fragment.SettingThemeGifFragment
import com.pelneno.UChatPay.chat.fragment.SettingThemeImageFragment
import com.pelneno.UChatPay.upay.utility.PrefManager

class SettingThemeActivity : BaseActivityChat() {
    var prefManager: PrefManager? = null
    var viewPager: ViewPager? = null
    private lateinit var tabLayout: TabLayout
    var switch_message_show_notification: Switch? = null
    lateinit var iconLeft:RelativeLayout
    lateinit var iconRight:RelativeLayout
    lateinit var imglogo:ImageView
    lateinit var iv_contact:ImageView
    lateinit var rel_headermain:RelativeLayout
    lateinit var txt_upaychat:TextView
    lateinit var header:View
    lateinit var iv_search:ImageView
    lateinit var txt_search:TextView
    lateinit var rl_search_tab:RelativeLayout
    lateinit var iv_center:ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_theme)
        BaseActivityChat.setActiveContext(this)
        // Must be created before init, because setupViewPager dereferences prefManager with !! to
        // read the stored flag.
        prefManager = PrefManager(BaseActivityChat.getActiveContext() as Context)

        init()
        // Runs after init, so restoring the switch's saved state in setupViewPager happens before
        // any listener exists and does not write the value back.
        onclick()
        newHeaderSetup()
    }
    fun init()
    {
        // Looked up before setupViewPager, which dereferences this switch with !! and would throw
        // if it were still null.
        switch_message_show_notification = findViewById<View>(R.id.switch_message_show_notification) as Switch
        viewPager = findViewById<View>(R.id.viewpager) as ViewPager
        setupViewPager(viewPager!!)
        tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        // Linked only after the adapter is set, so the tabs take their labels from getPageTitle:
        // "Header + GIF" for page 0 and "Header" for page 1.
        tabLayout.setupWithViewPager(viewPager)
        val phone_wallpaper = findViewById<RelativeLayout>(R.id.rl_phone_gallery)
        // The phone gallery row in the layout is always hidden on this screen.
        phone_wallpaper.setVisibility(View.GONE)
    }

    fun onclick()
    {
        if (switch_message_show_notification != null) {
            switch_message_show_notification!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    // Each toggle immediately overwrites the stored flag, so there is no separate
                    // save step.
                    prefManager!!.themeWallpaperAutomaticCheck = isChecked
                }
            })
        }
    }
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter: ViewPagerAdapter = ViewPagerAdapter(getSupportFragmentManager())
        adapter.addFragment(SettingThemeGifFragment(), "Header + GIF")
        adapter.addFragment(SettingThemeImageFragment(), "Header")
        viewPager.adapter = adapter
        // Both branches together amount to isChecked = themeWallpaperAutomaticCheck.
        if (prefManager!!.themeWallpaperAutomaticCheck) {
            switch_message_show_notification!!.isChecked = true
        } else {
            switch_message_show_notification!!.isChecked = false
        }
    }
    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * index i in both refers to the same page. A position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
    fun newHeaderSetup()
    {
        // A missing view or failed cast is only printed. Setup stops at that step, and any
        // lateinit field not yet assigned throws if read later.
        try {
            header=findViewById<View>(R.id.header) as RelativeLayout
            iconRight=header.findViewById<RelativeLayout>(R.id.relheader)
            iv_contact=header.findViewById<ImageView>(R.id.iv_contact)
            iconLeft=header.findViewById<RelativeLayout>(R.id.rel_headerMain)
            iv_search=header.findViewById<ImageView>(R.id.iv_search)
            txt_upaychat=header.findViewById<TextView>(R.id.txt_upaychat)
            rl_search_tab=header.findViewById<RelativeLayout>(R.id.rl_search_tab)
            txt_search=header.findViewById<TextView>(R.id.txt_search)
            iv_center=header.findViewById<ImageView>(R.id.iv_center)
            // The search icon is reused as a back arrow. The left container, not this icon,
            // receives the click that calls onBackPressed.
            iv_search.setBackgroundResource(R.drawable.back_icon_black)
            iconRight.setVisibility(View.GONE)
            txt_upaychat.setVisibility(View.VISIBLE)
            txt_upaychat.setText(getString(R.string.theme))
            imglogo=header.findViewById<ImageView>(R.id.imglogo)
            imglogo.setVisibility(View.GONE)
            iconLeft.setOnClickListener (object :View.OnClickListener
            {
                override fun onClick(view: View?) {
                    onBackPressed()
                }

            })

        }
        catch (ex:Exception)
        {
            ex.printStackTrace()
        }
    }
}
