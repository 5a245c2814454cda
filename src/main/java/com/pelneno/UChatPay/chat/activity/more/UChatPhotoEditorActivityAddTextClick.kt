/*
 * Handles a click on the add-text button in the photo editor: it disables the button, closes an
 * open filter list or brush mode, and restores the caption, swipe and send bars. It then opens a
 * TextInputDialog whose confirmed text reaches photoEditor.addText through
 * UChatPhotoEditorActivityAddTextEditor. It shares static mPogition, mPogition1 and mFlag with
 * UChatPhotoEditorActivityFilterScroll.
 */
package com.pelneno.UChatPay.chat.activity.more

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.customWidget.photoeditor.TextInputDialog

internal class UChatPhotoEditorActivityAddTextClick(internal val activity: UChatPhotoEditorActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        val ivAddText = activity.findViewById<ImageView>(R.id.ivAddText)
        activity.setUnClickable(ivAddText.id)
        BaseActivityChat.singleClickOnly(v)

        if (activity.isFilterOn) {
            val rvFilterView = activity.findViewById<RecyclerView>(R.id.rvFilterView)
            rvFilterView.visibility = View.GONE
            // Nothing is recorded when mPogition1 is -1 and no filter scroll set mFlag; otherwise
            // mPogition1 takes mPogition and mFlag is cleared, so each scroll flag is used once.
            if (UChatPhotoEditorActivity.mPogition1 == -1 && !UChatPhotoEditorActivity.mFlag) {
                rvFilterView.visibility = View.GONE
            } else {
                UChatPhotoEditorActivity.mPogition1 = UChatPhotoEditorActivity.mPogition
                UChatPhotoEditorActivity.mFlag = false

            }
            activity.findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            activity.isFilterOn = false
        }

        if (activity.isBrushOn) {
            activity.isBrushOn = false
            // Brush mode is switched off in the editor as well as in the flag, and the brush tools
            // swap back for the send bar.
            activity.photoEditor.setBrushDrawingMode(false)

            activity.findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
            activity.findViewById<ConstraintLayout>(R.id.sendBar).visibility =  View.VISIBLE
            activity.findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE

        }
        // Closing the dialog is reported to the activity, while confirmed text goes to the editor
        // listener, which reaches the activity through this handler.
        val textInputDialog = TextInputDialog.show(activity)
        textInputDialog.setOnTextInputCloseListener(activity)
        textInputDialog.setOnTextEditorListener(UChatPhotoEditorActivityAddTextEditor(this))


    }

}
