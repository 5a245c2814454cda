/*
 * Receives text confirmed in TextInputDialog and adds it, with its colour, background colour and
 * typeface, to the photo editor of the activity that owns the click handler.
 */
package com.pelneno.UChatPay.chat.activity.more

import android.graphics.Typeface

import com.pelneno.UChatPay.chat.customWidget.photoeditor.TextInputDialog

class UChatPhotoEditorActivityAddTextEditor internal constructor(private val outer: UChatPhotoEditorActivityAddTextClick) : TextInputDialog.TextEditor {
    override fun onDone(inputText: String?, color: Int, backgroundColor: Int, typeface: Typeface?) {
        outer.activity.photoEditor.addText(inputText, color, backgroundColor, typeface)
    }
}
