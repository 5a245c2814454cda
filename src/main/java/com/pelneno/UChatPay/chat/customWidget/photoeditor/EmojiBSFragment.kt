/*
 * Shows a bottom panel where the user picks either an emoji or a sticker, and passes the choice to
 * the host activity. When the view is created, sticker packs and their stickers are read from the
 * chat database into pack models. These are then flattened into one list for the sticker tab. The
 * emoji tab builds its list from a string array resource, turning each entry into a character.
 * Tapping a tab swaps the grid's adapter, picking an item calls the matching listener and removes
 * the fragment held in the container, and every destroy notifies the close listener.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ResourceElementModel
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.EmojiAdapter
import com.pelneno.UChatPay.chat.adapter.PhotoEditorStickerAdapter

import kotlinx.android.synthetic.main.fragment_bottom_sticker_emoji_dialog.view.*

import java.io.File

class EmojiBSFragment : Fragment(), EmojiAdapter.EmojiListenerFromAdapter,
    PhotoEditorStickerAdapter.onStickerSelectListener {

    lateinit var mView: View
    private lateinit var mEmojiListener: EmojiListener
    private lateinit var stickerListener: StickerListener
    private lateinit var closeListener: CloseListener
    /**
     * Kept on the fragment rather than the view, so initView restores the last chosen tab if the
     * view is built again.
     */
    private var isEmojiOn = true
    private var stickerMasterModels = arrayListOf<ResourceMasterModel>()
    /**
     * All stickers of all packs in one list, filled by getStickersElement and handed to each new
     * sticker adapter.
     */
    private var stickerElementModels = arrayListOf<ResourceElementModel>()

    interface EmojiListener {
        fun onEmojiClick(emojiUnicode: String)
    }

    interface StickerListener {
        fun onStickerClick(emojiUnicode: String)
    }

    interface CloseListener {
        fun onCloseClick()
    }

    /**
     * The host activity is cast to all three listener types, so it must implement each one; the
     * setters below can replace them afterwards.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mEmojiListener = activity as EmojiListener
        this.stickerListener = activity as StickerListener
        this.closeListener = activity as CloseListener
    }

    /**
     * Runs on every destroy, whether the fragment was removed after a pick, by the close button,
     * or by the system.
     */
    override fun onDestroy() {
        closeListener.onCloseClick()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mView = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false)
        // Order matters: packs must be loaded before getStickersElement flattens them, and both
        // must finish before initView may give the list to a sticker adapter.
        manipulateStickersFromDB()
        getStickersElement()
        initView(mView)
        return mView
    }

    fun initView(view: View) {
        view.rcvEmojiPicker.layoutManager = GridLayoutManager(activity, 4)
        view.rcvEmojiPicker.adapter = EmojiAdapter(generateEmojiList(), this)
        // Each tab switch builds a fresh adapter instead of updating the current one, so the emoji
        // list is converted again each time.
        view.ivEmojiIcon.setOnClickListener {
            isEmojiOn = true
            view.ivEmojiIcon.visibility = View.GONE
            view.ivEmojiSelected.visibility = View.VISIBLE
            view.tvSticker.setBackgroundColor(
                ContextCompat.getColor(
                    mView.context,
                    R.color.photoeditor_background_color
                )
            )
            view.rcvEmojiPicker.adapter = EmojiAdapter(generateEmojiList(), this)
        }
        view.tvSticker.setOnClickListener {
            isEmojiOn = false
            view.ivEmojiIcon.visibility = View.VISIBLE
            view.ivEmojiSelected.visibility = View.GONE
            view.tvSticker.setBackgroundResource(R.drawable.round_corner)
            view.rcvEmojiPicker.adapter = PhotoEditorStickerAdapter(stickerElementModels, this)
        }
        // Closing sends an empty string through the emoji listener, then removes whatever fragment
        // sits in the container.
        view.ivCloseEmoji.setOnClickListener {
            mEmojiListener.onEmojiClick("")
            val fragment = fragmentManager!!.findFragmentById(com.jaeger.library.R.id.container)
            if (fragment != null) fragmentManager!!.beginTransaction().remove(fragment).commit();
        }
        // Applies the visuals for the current tab; the emoji branch keeps the adapter set at the
        // top, while the sticker branch replaces it.
        if (isEmojiOn) {
            view.ivEmojiIcon.visibility = View.GONE
            view.ivEmojiSelected.visibility = View.VISIBLE
            view.tvSticker.setBackgroundColor(
                ContextCompat.getColor(
                    mView.context,
                    R.color.photoeditor_background_color
                )
            )
        } else {
            view.ivEmojiIcon.visibility = View.VISIBLE
            view.ivEmojiSelected.visibility = View.GONE
            view.tvSticker.setBackgroundResource(R.drawable.round_corner)
            view.rcvEmojiPicker.adapter = PhotoEditorStickerAdapter(stickerElementModels, this)
        }
    }

    fun setEmojiListenerClick(mEmojiListener: EmojiListener) {
        this.mEmojiListener = mEmojiListener
    }

    fun setStickerListenerClick(stickerListener: StickerListener) {
        this.stickerListener = stickerListener
    }

    fun setCloseListener(closeListener: CloseListener) {
        this.closeListener = closeListener
    }


    fun generateEmojiList(): List<String> {
        val emojiList: MutableList<String> = ArrayList()
        for (emoji in context!!.resources.getStringArray(R.array.photo_editor_emoji)) {
            emojiList.add(convertEmoji(emoji))
        }
        return emojiList
    }

    /**
     * Drops the first two characters and reads the rest as a hex code point, e.g. "0x1F600" gives
     * "1F600", which is 128512, and this becomes a two-char surrogate pair.
     */
    private fun convertEmoji(emoji: String): String {
        return try {
            val convertEmojiToInt = emoji.substring(2)
            val returnedEmoji = Character.toChars(convertEmojiToInt.toInt(16))
            String(returnedEmoji)
        } catch (e: NumberFormatException) {
            // A malformed entry becomes an empty string in the list instead of stopping the whole
            // build.
            e.printStackTrace()
            ""
        }

    }


    /**
     * Passes the pick on first, then removes the fragment in the container; this expects one to be
     * there.
     */
    override fun onEmojiSelectedClick(emojiUnicode: String) {
        mEmojiListener.onEmojiClick(emojiUnicode)
        this.fragmentManager!!.beginTransaction()
            .remove(this.fragmentManager!!.findFragmentById(com.jaeger.library.R.id.container)!!).commit()
    }

    /**
     * The listener receives the relative path built while loading, not an id.
     */
    override fun onStickerClick(stickerModel: ResourceElementModel) {
        var imagePath = stickerModel.getPath()
        stickerListener.onStickerClick(imagePath)
        this.fragmentManager!!.beginTransaction()
            .remove(this.fragmentManager!!.findFragmentById(com.jaeger.library.R.id.container)!!).commit()

    }

    private fun manipulateStickersFromDB() {
        stickerMasterModels.clear()
        var path = Environment.getExternalStorageDirectory()
            .toString() + File.separator + resources.getString(R.string.app_folder_name) +
                File.separator
        var c: Cursor? = null
        try {
            // Each row is one pack header; its thumbnail is stored as packId plus separator plus
            // the row's name.
            c = BaseActivityChat.dBChatroom.getStickerPacksHeader("sticker")
            if (c.moveToFirst()) {
                do {
                    val masterModel = ResourceMasterModel()
                    masterModel.setId(c.getString(c.getColumnIndex("pack_id")))
                    masterModel.setName(c.getString(c.getColumnIndex("pack_name")))
                    masterModel.setThumbnail(
                        masterModel.getId() + File.separator + c.getString(
                            c.getColumnIndex("name")
                        )
                    )

                    val arrayList = arrayListOf<ResourceElementModel>()
                    // A second query per pack, closed in the finally block even if reading a row
                    // throws.
                    val cStickers =
                        BaseActivityChat.dBChatroom.getStickersByPackId(masterModel.getId())
                    try {
                        if (cStickers!!.moveToFirst()) {
                            do {

                                val stickerModel = ResourceElementModel()
                                stickerModel.setId(cStickers!!.getString(cStickers!!.getColumnIndex("name")))
                                // Paths are relative to the pack, e.g. pack "12" and name "a.png"
                                // give "12/a.png".
                                stickerModel.setPath(
                                    masterModel.getId() + File.separator + cStickers!!.getString(
                                        cStickers!!.getColumnIndex("name")
                                    )
                                )
                                // GIF stickers are not offered in the photo editor
                                var imageType = File(stickerModel.getPath()).extension
                                // The comparison ignores case, so "GIF" is skipped as well.
                                if(!imageType.equals("gif",true)) {
                                    arrayList.add(stickerModel)
                                }
                            } while (cStickers!!.moveToNext())
                        }
                    } finally {
                        cStickers?.close()
                    }
                    // A pack is still added when all its stickers were filtered out; it just has
                    // an empty list.
                    masterModel.setResourceElement(arrayList)
                    stickerMasterModels.add(masterModel)
                } while (c.moveToNext())
            }
        } finally {
            // Closes the header cursor even when a query or a row read throws.
            if (c != null) {
                c!!.close()
            }
        }
    }

    private fun getStickersElement() {
        stickerElementModels.clear()
        if (!stickerMasterModels.isEmpty()) {
            // Visits packs in query order, so stickers stay grouped by pack; e.g. packs with 3 and
            // 0 stickers yield 3 elements.
            for (i in 1..stickerMasterModels.size) {
                stickerElementModels.addAll(stickerMasterModels.get(i - 1).getResourceElement())
            }
        }
    }
}
