/*
 * Inflates the contact-us layout and turns a DiscreteScrollView into a snapping carousel of
 * contact cards. The cards shrink to 80% as they move off centre. The list wraps endlessly and
 * opens near the fourth card. The fragment registers itself as both scroll listener and
 * item-changed listener on the carousel. Tapping the image swaps the first panel for the second.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class ContactUsFragment_backup : Fragment(), DiscreteScrollView.ScrollListener<GalleryContactUsAdapter.ViewHolder> , DiscreteScrollView.OnItemChangedListener<GalleryContactUsAdapter.ViewHolder> {

    var mContext: Context? = null
    internal lateinit var mView: View

    var itemPicker: DiscreteScrollView? = null
    lateinit var relativeOne: RelativeLayout
    lateinit var relativeSecond: RelativeLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mView must be assigned before initView runs, because initView reads this lateinit field
        // and would throw UninitializedPropertyAccessException otherwise.
        mView = inflater!!.inflate(R.layout.fragment_contact_us, container, false)
        initView()
        return mView!!
    }

    protected fun alertConfirm(getString: String) {
    }

    fun initView() {
        var btn_fp_otp_forget = mView.findViewById<ImageView>(R.id.imageView2)

        relativeOne=mView.findViewById(R.id.relative_one)
        relativeSecond=mView.findViewById(R.id.relative_two)

        itemPicker = mView.findViewById(R.id.item_picker)
        itemPicker!!.setSlideOnFling(true)
        // Both adapters below are built from this same list, so the plain and the infinite
        // carousel show identical cards.
        val data= ContactUsCardDetailsModel().get().data
        itemPicker!!.setAdapter(GalleryContactUsAdapter(data))
        itemPicker!!.addScrollListener(this)
        itemPicker!!.addOnItemChangedListener(this)

        // Cards away from the centre scale between 0.8 and full size.
        itemPicker!!.setItemTransformer(ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build())
        itemPicker!!.setSlideOnFling(true)
        itemPicker!!.setSlideOnFlingThreshold(1000)

        // Replaces the plain adapter with an endlessly scrolling one
        val adapter = InfiniteScrollAdapter.wrap(GalleryContactUsAdapter(data))
        itemPicker!!.setAdapter(adapter)
        // getClosestPosition maps data index 3 to the nearest matching position in the wrapped
        // range, so the carousel starts on the fourth card rather than at the range's edge.
        itemPicker!!.scrollToPosition(adapter.getClosestPosition(3))
        // The switch goes one way only: this listener hides relativeOne and shows relativeSecond,
        // and nothing here reverses it.
        btn_fp_otp_forget.setOnClickListener(View.OnClickListener {
            relativeOne.visibility = View.GONE
            relativeSecond.visibility=View.VISIBLE
        })

    }

    override fun onCurrentItemChanged(viewHolder: GalleryContactUsAdapter.ViewHolder?, adapterPosition: Int) {

    }

    override fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: GalleryContactUsAdapter.ViewHolder?, newCurrent: GalleryContactUsAdapter.ViewHolder?) {


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


}
