/*
 * Once a filter position is set (mPogition above -1), it stores the horizontal scroll delta in x
 * and raises mFlag for the add-text click.
 */
package com.pelneno.UChatPay.chat.activity.more

import androidx.recyclerview.widget.RecyclerView

class UChatPhotoEditorActivityFilterScroll internal constructor() : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {


        if (UChatPhotoEditorActivity.mPogition > -1) {
            UChatPhotoEditorActivity.x = dx
            UChatPhotoEditorActivity.mFlag = true
        }

    }


}
