/*
 * Shows a bottom sheet dialog that holds a five-column sticker grid and dismisses itself once the
 * sheet is hidden. setupDialog inflates the layout, finds the bottom sheet behavior through the
 * parent's CoordinatorLayout params and attaches the state callback. manipulateStickersFromDB
 * reads sticker packs, their stickers and each sticker's tags from the chat database through
 * nested cursors into ResourceMasterModel and ResourceElementModel objects. A StickerListener
 * stored through setStickerCallback is handed to the adapter, which passes it and the dialog on to
 * each view holder.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ResourceElementModel
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat

import java.io.File

class StickerBSFragment : BottomSheetDialogFragment() {

    /**
     * Stays null until setStickerCallback is called, so callers must set it before relying on
     * sticker selection.
     */
    private var mStrickerListener: StickerListener? = null

    /**
     * Uses context!!, so this throws if the fragment is not attached when the dialog is set up.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        var contentView = View.inflate(context!!, R.layout.fragment_bottom_sticker_emoji_dialog, null)
        dialog.setContentView(contentView)

        // The content view's parent is the sheet container inside a CoordinatorLayout; the cast
        // throws if its layout params are of another type.
        var layoutParams: CoordinatorLayout.LayoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        var behaviour: CoordinatorLayout.Behavior<*>? = layoutParams.behavior

        // The `is` check also rejects null, so the callback is attached only when the behavior
        // really is a BottomSheetBehavior.
        if (behaviour != null && behaviour is BottomSheetBehavior<*>) {
            behaviour.setBottomSheetCallback(bottomSheetBehaviourCallback)
        }
        (contentView.parent as View).setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.transparentColor
            )
        )
        (contentView.findViewById<RecyclerView>(R.id.rcvEmojiPicker)).layoutManager =
            GridLayoutManager(activity, 5)
    }

    /**
     * Stores the listener that will receive the chosen sticker's path.
     */
    fun setStickerCallback(mStickerListener: StickerListener) {
        mStrickerListener = mStickerListener
    }

    /**
     * Builds one ResourceMasterModel per pack row and one ResourceElementModel per sticker in that
     * pack, querying tags for each sticker by its name and pack id.
     */
    private fun manipulateStickersFromDB() {
        // Root of shared external storage; the app folder name is appended below.
        var uri = Environment.getExternalStorageDirectory().path

        // Joins root, app folder and a trailing separator, e.g. "/root" + "/" + folder + "/".
        var path = "$uri${File.separator}${resources.getString(R.string.app_folder_name)}${File.separator}"

        var stickerPackCursor: Cursor =
            BaseActivityChat.dBChatroom.getStickerPacksHeader("sticker")
        // moveToFirst returns false on an empty result, so no models are built when there are no
        // packs.
        if (stickerPackCursor.moveToFirst()) {
            do {
                var resorceMasterModel = ResourceMasterModel()
                resorceMasterModel.id = stickerPackCursor.getString(
                    stickerPackCursor.getColumnIndex(
                        "pack_id"
                    )
                )
                resorceMasterModel.name = stickerPackCursor.getString(
                    stickerPackCursor.getColumnIndex(
                        "pack_name"
                    )
                )
                // Relative path of the pack thumbnail: pack_id "p1" and name "a.png" give
                // "p1/a.png" on a "/" separator.
                resorceMasterModel.thumbnail = "${resorceMasterModel.id}${File.separator}${stickerPackCursor.getString(
                    stickerPackCursor.getColumnIndex(
                        "name"
                    )
                )}"

                // A new list per pack, so stickers of one pack never collect in another.
                var resourceElementList: ArrayList<ResourceElementModel> = ArrayList()
                var stickerMainCursor =
                    BaseActivityChat.dBChatroom.getStickersByPackId(resorceMasterModel.id)
                if (stickerMainCursor.moveToFirst()) {
                    do {
                        var resorceElementModel = ResourceElementModel()
                        resorceElementModel.id = stickerMainCursor.getString(
                            stickerMainCursor.getColumnIndex(
                                "name"
                            )
                        )
                        // Uses the same "packId/name" form as the thumbnail, so a sticker "b.png"
                        // in pack "p1" becomes "p1/b.png".
                        resorceElementModel.path = "${resorceMasterModel.id}${File.separator}${stickerMainCursor.getString(
                            stickerMainCursor.getColumnIndex(
                                "name"
                            )
                        )}"
                        var stickerTagsCursor = BaseActivityChat.dBChatroom.getTagsByStickerIdAndPackId(
                            resorceElementModel.id,
                            resorceMasterModel.id
                        )
                        // Each tag row overwrites tags, so the last row's value is the one kept;
                        // with no rows tags keeps its default.
                        if (stickerTagsCursor.moveToFirst()) {
                            do {
                                resorceElementModel.tags =
                                    stickerTagsCursor.getString(stickerTagsCursor.getColumnIndex("tags"))
                            } while (stickerTagsCursor.moveToNext())
                        }
                        resourceElementList.add(resorceElementModel)
                    } while (stickerMainCursor.moveToNext())
                }
                // Attaches the collected stickers, possibly an empty list, to the pack model.
                resorceMasterModel.resourceElement = resourceElementList
            } while (stickerPackCursor.moveToNext())
        }
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when setupDialog attaches
     * it.
     */
    private val bottomSheetBehaviourCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // dismiss the fragment once the sheet is hidden
            when (newState) {
                // Hiding the sheet, e.g. by swiping it down, removes the fragment instead of
                // leaving an empty dialog.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    dismiss()
                }
                // The remaining states need no action.
                BottomSheetBehavior.STATE_EXPANDED -> {
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                }
                BottomSheetBehavior.STATE_DRAGGING -> {
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                }
            }
        }

        // Slide offsets are ignored; only settled states matter here.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Receives the path of the sticker the user picks.
     */
    interface StickerListener {
        fun onStickerSelected(path: String)
    }

    /**
     * Holds the items, the dialog and the listener, and gives the dialog and listener to every
     * holder it creates.
     */
    class StickerAdapter(
        emojiList: List<String>,
        dialog: Dialog,
        mStickerListener: StickerListener
    ) :
        RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

        private var emojiList: List<String> = emojiList
        private var dialog: Dialog = dialog
        private var mStickerListener: StickerListener = mStickerListener

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_of_emoji, parent, false)
            return StickerViewHolder(view, dialog, mStickerListener)
        }

        override fun getItemCount(): Int {
            TODO("not implemented")
        }

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            TODO("not implemented")
        }

        /**
         * Keeps the dialog and listener so an item can reach them when it is used.
         */
        class StickerViewHolder(
            view: View,
            dialog: Dialog,
            listener: StickerListener
        ) : RecyclerView.ViewHolder(view) {

            var dialog: Dialog = dialog
            var listener: StickerListener = listener

            fun setData() {
            }
        }
    }
}
