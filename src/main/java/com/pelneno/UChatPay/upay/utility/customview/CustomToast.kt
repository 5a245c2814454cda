package com.pelneno.UChatPay.upay.utility.customview

import android.view.Gravity
import android.widget.Toast
import com.pelneno.UChatPay.BaseParentActivity

/**
 * Shows a short toast on the screen in front (BaseParentActivity.activeContext), at the bottom
 * unless a gravity such as Gravity.TOP is given.
 */
object CustomToast {

    @JvmStatic
    @JvmOverloads
    fun showCustomToast(message: String?, gravity: Int = Gravity.BOTTOM) {
        val toast = Toast.makeText(BaseParentActivity.activeContext, message, Toast.LENGTH_SHORT)
        if (gravity != Gravity.BOTTOM) {
            toast.setGravity(gravity or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        toast.show()
    }
}
