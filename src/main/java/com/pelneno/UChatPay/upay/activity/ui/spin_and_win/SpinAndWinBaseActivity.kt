/*
 * Hosts a single SpinningWheelFragmentView in R.id.container. onCreate sets the layout and adds
 * the fragment only on a fresh start, so a recreated activity keeps the fragment that the
 * FragmentManager restores instead of stacking a second copy.
 */
package com.pelneno.UChatPay.upay.activity.ui.spin_and_win

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.spinningwheel.SpinningWheelFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class  SpinAndWinBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spin_and_win_base)
        if (savedInstanceState == null) {
            initUI()
        }
    }


    private fun initUI() {
        val intent = intent
        val frag_name = intent.getStringExtra(AppConstants.KEY_FRAGMENT)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        val spinningWheelFragmentView = SpinningWheelFragmentView()
        // The tag lets other code find this fragment with
        // findFragmentByTag(PostMainActivity.FRAG_TAG).
        ft.add(R.id.container, spinningWheelFragmentView, PostMainActivity.FRAG_TAG)

        ft.commit()
    }
}
