package com.pelneno.UChatPay.chat.activity.more

import android.view.View

// Click is consumed without any action.
internal object UChatPhotoEditorActivityInitView1 : View.OnClickListener {
    /**
     * Any click, even one with a null view, does nothing.
     */
    override fun onClick(v: View?) {

    }
}
