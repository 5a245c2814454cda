package com.pelneno.UChatPay.chat.activity.more

import android.view.View

/**
 * Stateless listener: onClick ignores its view, so any instance behaves the same.
 */
class UChatPhotoEditorActivityInitData2 internal constructor() : View.OnClickListener {

    // Click is consumed without any action.
    override fun onClick(v: View?) {

    }


}
