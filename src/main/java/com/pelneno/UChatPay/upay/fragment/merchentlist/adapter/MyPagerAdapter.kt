package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Base of the merchant details tab adapter: subclasses give the pages, their count and titles.
 */
abstract class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm)
