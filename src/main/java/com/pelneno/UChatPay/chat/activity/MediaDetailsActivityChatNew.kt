/*
 * Shows a chat's shared media, documents and links in three swipeable tabs, and lets the user
 * delete or share items picked by long-press. Selection reaches the activity through
 * toggleToolbarFunction, which stores the tab number and the picked items; the header's delete and
 * share buttons then act on that stored list. After a delete, setupTab rebuilds the pager so the
 * lists reload, and returns to the tab that was being edited. The nested adapters draw each tab as
 * titled sections, each holding its own inner list. Link rows fetch a page preview with jsoup on
 * an AsyncTask and fill in their views when it completes.
 */
package com.pelneno.UChatPay.chat.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.database.DBChatroom
import com.pelneno.UChatPay.chat.database.DBContact
import com.pelneno.UChatPay.chat.fragment.ViewDetailDocumentFragment
import com.pelneno.UChatPay.chat.fragment.ViewDetailLinkFragment
import com.pelneno.UChatPay.chat.fragment.ViewDetailMediaFragment
import com.pelneno.UChatPay.chat.others.AlertMessage
import com.pelneno.UChatPay.chat.others.OnMediaChildItemClick
import com.pelneno.UChatPay.upay.utility.PrefManager
import java.io.File
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_media_details_chat_new.*
import kotlinx.android.synthetic.main.list_recycler_media_detail_child_document.view.*
import kotlinx.android.synthetic.main.list_recycler_media_detail_child_links.view.*
import kotlinx.android.synthetic.main.list_recycler_media_detail_child_media.view.*
import kotlinx.android.synthetic.main.list_recycler_media_detail_main_child.view.*
import kotlinx.android.synthetic.main.list_recycler_media_detail_main_title.view.*
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class MediaDetailsActivityChatNew : BaseActivityChat() {

    /**
     * Replaced with a new instance, with new fragments, on every setupTab call.
     */
    private var mediaFragmentAdapter: MediaFragmentAdapter? = null
    /**
     * Items picked in long-click mode; set only by toggleToolbarFunction and read by delete and
     * shareDocument.
     */
    private var dataList: List<DataRecyclerObject> = ArrayList()
    // 1 = media, 2 = document, 3 = links
    private var dataFrom = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupHeader and setupTab, because both reach views through
        // synthetic properties of this layout.
        setContentView(R.layout.activity_media_details_chat_new)

        setupHeader()

        setupTab()
    }

    private fun setupHeader() {
        // Any chat whose pchatPrivate differs from privateFriends is treated as a group and titled
        // from the chat database.
        if (pchatPrivate != privateFriends) {
            val groupName = dBChat.getGroupName(pchatID)
            // A group with no stored name falls back to pchatName; a stored name has its line
            // breaks removed so it fits on one line.
            if (groupName == "") {
                tvChatName.text = pchatName
            } else {
                tvChatName.text = groupName.replace("\n","")
            }
        } else {
            // For a one-to-one chat the saved contact name is shown, or the raw pchatID when no
            // contact name is stored.
            val contactName = DBContact(this).getContactName(pchatID)

            tvChatName.text = contactName
            if (contactName == "") {
                tvChatName.text = pchatID
            }
        }

        // The header background follows the theme setting kept in PrefManager, loaded
        // asynchronously by Glide.
        Glide.with(this).load(PrefManager.getThemeSetting()).into(ivHeaderImage)

        ivMediaDetailBack.setOnClickListener {
            singleClickOnly(it)
            finish()
        }

        ivMediaDetailDelete.setOnClickListener {
            singleClickOnly(it)
            delete()
        }

        ivMediaDetailShare.setOnClickListener {
            singleClickOnly(it)
            // Sharing covers only media (1) and documents (2); for links (3) the button does
            // nothing.
            if (dataFrom == 1 || dataFrom == 2) {
                shareDocument()
            }
        }
    }

    /**
     * Records which tab is in selection mode. The selection is cleared first and kept only while
     * long-click mode is on. Leaving long-click mode hides the delete/share group and leaves
     * dataList empty, so a later delete just closes its dialog.
     */
    fun toggleToolbarFunction(
        dataFrom: Int,
        isLongClickMode: Boolean,
        dataList: List<DataRecyclerObject>
    ) {
        this.dataList = ArrayList()
        this.dataFrom = dataFrom

        if (!isLongClickMode) {
            groupLongClick.visibility = View.GONE
        } else {
            groupLongClick.visibility = View.VISIBLE
            this.dataList = dataList
        }
    }

    /**
     * Tab order here fixes the pager indices that delete restores: Media is 0, Document is 1,
     * Links is 2. Setting a fresh adapter discards the old fragments, which is how the lists
     * reload after a delete.
     */
    private fun setupTab() {
        mediaFragmentAdapter = MediaFragmentAdapter(supportFragmentManager)
        mediaFragmentAdapter?.addFragment(ViewDetailMediaFragment(), "Media")
        mediaFragmentAdapter?.addFragment(ViewDetailDocumentFragment(), "Document")
        mediaFragmentAdapter?.addFragment(ViewDetailLinkFragment(), "Links")
        vpContainer.adapter = mediaFragmentAdapter
        tlMediaDetail.setupWithViewPager(vpContainer)
    }

    /**
     * Asks for confirmation, then marks each selected message deleted in the chat database and
     * passes the result of a DBChatroom key lookup to updateChatMessageNew. Media and document
     * files are removed from storage first. Links have no file, so only the database changes.
     */
    private fun delete() {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(this, "Are you sure you want to delete?", "", "YES", "NO",
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With nothing selected, YES only closes the dialog.
                    if (dataList.isNotEmpty()) {
                        // Links branch: the single try wraps the whole loop, so an exception on
                        // one item skips every item after it.
                        if (dataFrom == 3) {
                            try {
                                dataList.forEach {
                                    DBChatroom(this@MediaDetailsActivityChatNew).updateMessageDelete(
                                        createSenderDeleteMessageBody("You deleted this message."),
                                        it.messageId
                                    )
                                    updateChatMessageNew(
                                        DBChatroom(this@MediaDetailsActivityChatNew).getKeyValue(
                                            "message_id",
                                            "chat_id",
                                            it.messageId
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Rebuilding the tabs resets the pager to the first page, so the Links
                            // tab (index 2) is selected again.
                            setupTab()
                            vpContainer.currentItem = 2
                        } else if (dataFrom == 2) {
                            // Documents branch: each item has its own try, so one failure does not
                            // stop the rest.
                            dataList.forEach {
                                try {
                                    val file = File(it.dataPath)
                                    if (file.exists()) {
                                        // The message is marked deleted only when the file existed
                                        // and File.delete returned true. A missing file, or one
                                        // that could not be removed, leaves its database row
                                        // untouched.
                                        if (file.delete()) {
                                            DBChatroom(this@MediaDetailsActivityChatNew).updateMessageDelete(
                                                createSenderDeleteMessageBody("You deleted this message."),
                                                it.messageId
                                            )
                                            updateChatMessageNew(
                                                DBChatroom(this@MediaDetailsActivityChatNew).getKeyValue(
                                                    "message_id",
                                                    "chat_id",
                                                    it.messageId
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            setupTab()
                            // Returns to the Document tab, index 1 in setupTab's order.
                            vpContainer.currentItem = 1
                        } else {
                            // Every dataFrom other than 2 or 3 lands here and is handled as media,
                            // with the same file-then-database rule as documents.
                            dataList.forEach {
                                try {
                                    val file = File(it.dataPath)
                                    if (file.exists()) {
                                        if (file.delete()) {
                                            DBChatroom(this@MediaDetailsActivityChatNew).updateMessageDelete(
                                                createSenderDeleteMessageBody("You deleted this message."),
                                                it.messageId
                                            )
                                            updateChatMessageNew(
                                                DBChatroom(this@MediaDetailsActivityChatNew).getKeyValue(
                                                    "message_id",
                                                    "chat_id",
                                                    it.messageId
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            setupTab()
                            // Returns to the Media tab, index 0.
                            vpContainer.currentItem = 0
                        }
                    }
                    // The dialog is dismissed whether or not anything was deleted.
                    alertMessage.dismiss()
                }
            }, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    alertMessage.dismiss()
                }
            })
    }

    /**
     * Builds an ACTION_SEND intent for the first selected item only and opens the system chooser.
     */
    private fun shareDocument() {
        val setIntent = Intent(Intent.ACTION_SEND)
        // Only index 0 is read, so when several items are selected, only one is shared.
        val dataPath = dataList[0].dataPath
        if (dataFrom == 1) {
            if (dataPath.endsWith(".jpg") ||
                dataPath.endsWith(".jpeg") ||
                dataPath.endsWith(".png")
            ) {
                setIntent.type = "image/*"
            } else {
                setIntent.type = "video/*"
            }
            // FileProvider turns the path into a content URI under this authority. It throws
            // IllegalArgumentException for a file outside the paths configured for that provider.
            setIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    this,
                    "com.pelneno.UChatPay.provider",
                    File(dataPath)
                )
            )
            startActivity(Intent.createChooser(setIntent, "Share Video Using"))
        } else {
            // Every document is offered as application/pdf, whatever its extension.
            setIntent.type = "application/pdf"
            setIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    this,
                    "com.pelneno.UChatPay.provider",
                    File(dataPath)
                )
            )
            startActivity(Intent.createChooser(setIntent, "Share Video Using"))
        }
    }

    /**
     * One row of the main list. Type 0 is a section title using title; types 1 to 3 are a block of
     * child items in dataList, drawn as media, document or link.
     */
    class MainRecyclerObject(
        var type: Int = 0,
        var title: String = "",
        var dataList: List<DataRecyclerObject> = ArrayList()
    )

    /**
     * One selectable entry. dataPath is a file path for media and documents and the URL text for
     * links; isSelected decides the highlighted look in every child row.
     */
    class DataRecyclerObject(
        var messageId: String = "",
        var dataPath: String = "",
        var time: String = "",
        var isSelected: Boolean = false
    ) {
    }

    /**
     * Outer list of a tab. It alternates title rows and child blocks, each block holding a nested
     * RecyclerView of DataRecyclerObject items.
     */
    class MediaDocsLinkMainRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_TITLE = 0
            private const val TYPE_MEDIA = 1
            private const val TYPE_DOCUMENT = 2
            private const val TYPE_LINK = 3
        }

        private var mDataList: List<MainRecyclerObject> = ArrayList()
        private var listener: OnMediaChildItemClick? = null

        /**
         * Only two holders exist: TYPE_TITLE gets a title row, and every other view type gets a
         * child block.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_TITLE) {
                return MainTitleViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_recycler_media_detail_main_title,
                        parent,
                        false
                    )
                )
            } else {
                return MainChildViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_recycler_media_detail_main_child,
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * Any type outside 1 to 3, including 0, is drawn as a title row.
         */
        override fun getItemViewType(position: Int): Int {
            return when (mDataList[position].type) {
                TYPE_MEDIA -> TYPE_MEDIA
                TYPE_DOCUMENT -> TYPE_DOCUMENT
                TYPE_LINK -> TYPE_LINK
                else -> TYPE_TITLE
            }
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is MainTitleViewHolder -> {
                    holder.setData(mDataList[position])
                }
                is MainChildViewHolder -> {
                    holder.setData(mDataList[position], listener)
                }
            }
        }

        /**
         * Fills the section heading from the row's title.
         */
        class MainTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(model: MainRecyclerObject) {
                itemView.tvMediaListTitle.text = model.title
            }
        }

        /**
         * Holds the inner RecyclerView. A new child adapter and layout manager are created on
         * every bind, so a recycled holder never keeps the previous block's items.
         */
        class MainChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(model: MainRecyclerObject, listener: OnMediaChildItemClick?) {
                when (model.type) {
                    TYPE_MEDIA -> {
                        // Media thumbnails sit in a three-column grid; documents and links use a
                        // vertical list. Types outside 1 to 3 never reach this holder, because
                        // getItemViewType sends them to MainTitleViewHolder.
                        itemView.rcvMediaChild.layoutManager =
                            GridLayoutManager(itemView.context, 3)
                        itemView.rcvMediaChild.adapter =
                            MediaDocsLinkChildRecyclerAdapter(
                                model.type,
                                listener,
                                model.dataList
                            )
                    }
                    TYPE_DOCUMENT, TYPE_LINK -> {
                        itemView.rcvMediaChild.layoutManager = LinearLayoutManager(itemView.context)
                        itemView.rcvMediaChild.adapter =
                            MediaDocsLinkChildRecyclerAdapter(
                                model.type,
                                listener,
                                model.dataList
                            )
                    }
                }
            }
        }

        /**
         * Replaces the whole list and redraws every row; there is no per-item diffing.
         */
        fun updateData(mDataList: List<MainRecyclerObject>) {
            this.mDataList = mDataList
            notifyDataSetChanged()
        }

        /**
         * Must be set before updateData to reach the child rows, since the listener is handed to
         * child adapters only when a block is bound.
         */
        fun setListener(listener: OnMediaChildItemClick) {
            this.listener = listener
        }
    }

    /**
     * Inner list of one block. Every item in it shares the block's type, so the view type is
     * decided per adapter, not per item.
     */
    class MediaDocsLinkChildRecyclerAdapter(
        private val type: Int,
        private val listener: OnMediaChildItemClick?,
        private val dataList: List<DataRecyclerObject>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_MEDIA = 1
            private const val TYPE_DOCUMENT = 2
            private const val TYPE_LINK = 3
        }

        /**
         * All positions return the same type; an unknown type is drawn as media.
         */
        override fun getItemViewType(position: Int): Int {
            return when (type) {
                TYPE_MEDIA -> TYPE_MEDIA
                TYPE_DOCUMENT -> TYPE_DOCUMENT
                TYPE_LINK -> TYPE_LINK
                else -> TYPE_MEDIA
            }
        }

        /**
         * Document and link types get their own rows; every other view type falls through to the
         * media cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_DOCUMENT) {
                DocumentViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_recycler_media_detail_child_document,
                        parent,
                        false
                    )
                )
            } else if (viewType == TYPE_LINK) {
                LinkViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_recycler_media_detail_child_links,
                        parent,
                        false
                    )
                )
            } else {
                MediaViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_recycler_media_detail_child_media,
                        parent,
                        false
                    )
                )
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Each holder gets the same listener, so taps and long-presses report the tapped
         * DataRecyclerObject back to whoever set it on the main adapter.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is MediaViewHolder -> {
                    holder.setData(dataList[position], listener)
                }
                is DocumentViewHolder -> {
                    holder.setData(dataList[position], listener)
                }
                is LinkViewHolder -> {
                    holder.setData(dataList[position], listener)
                }
            }
        }

        class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(model: DataRecyclerObject, listener: OnMediaChildItemClick?) {
                val dataPath = model.dataPath

                // square cells, three per screen width
                val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val size = Point()
                display.getSize(size)
                // Cell side is the display width in pixels divided by three. For example, a 1080
                // px wide screen gives 360 px squares, matching the three-column grid in
                // MainChildViewHolder.
                val width = size.x / 3
                itemView.clMainMedia.layoutParams.width = width
                itemView.clMainMedia.layoutParams.height = width

                Glide.with(itemView.context).load(dataPath).into(itemView.ivMediaImage)

                // extension is the text after the last dot of the file name, or empty when the
                // name has none.
                val extension = File(dataPath).extension

                // Anything not named as a jpg, png or jpeg file, including a file with no
                // extension, is treated as video and gets the play overlay.
                if (extension !in arrayOf("jpg", "png", "jpeg")) {
                    itemView.ivPlayIcon.visibility = View.VISIBLE
                } else {
                    itemView.ivPlayIcon.visibility = View.GONE
                }

                // Both branches set visibility, so a recycled cell never keeps the tick from its
                // earlier item.
                if (!model.isSelected) {
                    itemView.ivSelectedIcon.visibility = View.GONE
                } else {
                    itemView.ivSelectedIcon.visibility = View.VISIBLE
                }

                // A tap and a long-press each report the item to the listener; returning true
                // consumes the long-press so no normal click follows it.
                itemView.setOnClickListener {
                    listener?.onSingleClick(model)
                }

                itemView.setOnLongClickListener {
                    listener?.onLongClick(model)
                    true
                }
            }
        }

        class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            @SuppressLint("SimpleDateFormat")
            fun setData(model: DataRecyclerObject, listener: OnMediaChildItemClick?) {
                // Name, type, size and date are all read from the file on disk at bind time. A
                // missing file gives a length of 0 and a last-modified time of 0.
                val file = File(model.dataPath)

                itemView.tvDocumentTitle.text = file.nameWithoutExtension
                itemView.tvDocumentType.text = file.extension

                // Sizes use decimal units and truncate. For example, 2,500,000 bytes gives 2500,
                // which is over 1000, so it shows "2 MB"; 800,000 bytes shows "800 kB"; exactly
                // 1,000,000 bytes gives 1000 and still shows "1000 kB".
                val length = file.length() / 1000
                val size: String
                size = if (length > 1000) {
                    "${(length / 1000).toInt()} MB"
                } else {
                    "${length.toInt()} kB"
                }
                itemView.tvDocumentSize.text = size

                // The date is formatted in the device's default time zone.
                val dateString = SimpleDateFormat("dd/MM/yyyy").format(Date(file.lastModified()))

                itemView.tvDocumentDate.text = dateString

                // Selection is shown by background colour rather than an icon; both branches set
                // it, so recycled rows reset.
                if (!model.isSelected) {
                    itemView.clDocumentList.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                } else {
                    itemView.clDocumentList.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.blueColor
                        )
                    )
                }

                itemView.setOnClickListener {
                    listener?.onSingleClick(model)
                }

                itemView.setOnLongClickListener {
                    listener?.onLongClick(model)
                    true
                }
            }
        }

        /**
         * Link row that shows the URL at once, then fills in title, description, host and
         * thumbnail from a background fetch of the page.
         */
        class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The task currently fetching for this row, kept so it can be cancelled when the row
             * is rebound.
             */
            private var urlInfoTask: UrlInfoTask? = null
            /**
             * URL this row last started a fetch for. Rebinding the same URL keeps the text already
             * shown and does not fetch again.
             */
            private var boundUrl: String? = null

            fun setData(model: DataRecyclerObject, listener: OnMediaChildItemClick?) {
                val url = model.dataPath
                itemView.tvFullWebLink.text = url

                // A new fetch starts when the row is bound to a different URL, and the earlier
                // fetch for this row is cancelled. Until it completes, only the raw URL and the
                // progress bar are shown.
                if (url != boundUrl) {
                    // Cancelling the old task keeps its result from landing on this row after the
                    // row is reused for another link. AsyncTask does not call onPostExecute for a
                    // cancelled task.
                    urlInfoTask?.cancel(true)
                    boundUrl = url
                    itemView.pbLinkLoad.visibility = View.VISIBLE
                    itemView.tvLinkTitle.text = ""
                    itemView.tvLinkHighlight.text = ""
                    itemView.tvLinkParentWeb.text = ""
                    // Clearing the old thumbnail keeps the previous link's image from showing
                    // while the new one loads.
                    Glide.with(itemView.context).clear(itemView.ivLinkThumbnail)
                // The callback runs on the main thread through onPostExecute, so it can update the
                // row's views directly.
                urlInfoTask = UrlInfoTask(object : OnURLInfoListener {
                    override fun onFetchCompleted(data: URLdata) {
                        itemView.pbLinkLoad.visibility = View.GONE
                        itemView.tvLinkTitle.text = data.title
                        itemView.tvLinkHighlight.text = data.description
                        itemView.tvLinkParentWeb.text = data.host
                        itemView.tvFullWebLink.text = url

                        // Glide.with throws IllegalArgumentException when its context belongs to a
                        // destroyed activity, which can happen if the fetch ends after the screen
                        // is closed.
                        try {
                            Glide.with(itemView.context).load(data.thumbnailURL)
                                .into(itemView.ivLinkThumbnail)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }

                    }
                }).also { it.execute(url) }
                }


                // Both branches set the background, so a recycled row drops its old selection
                // colour.
                if (!model.isSelected) {
                    itemView.clLinkMedia.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                } else {
                    itemView.clLinkMedia.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.blueColor
                        )
                    )
                }

                itemView.setOnClickListener {
                    listener?.onSingleClick(model)
                }

                itemView.setOnLongClickListener {
                    listener?.onLongClick(model)
                    true
                }
            }

            /**
             * Preview fields filled by UrlInfoTask. Each starts empty and stays empty when the
             * page lacks the matching tag or the fetch fails.
             */
            class URLdata {
                var host: String = ""
                var favorURL: String = ""
                var thumbnailURL: String = ""
                var title: String = ""
                var description: String = ""
            }

            interface OnURLInfoListener {
                fun onFetchCompleted(data: URLdata)
            }

            /**
             * Fetches one page off the main thread and hands the parsed preview to the listener on
             * the main thread.
             */
            class UrlInfoTask(var listener: OnURLInfoListener) :
                AsyncTask<String?, Void?, URLdata>() {
                companion object {
                    val PROTOCOL = "http://"
                    val PROTOCOL_S = "https://"
                    val ROOT_URL_FAVOR_ICON = "https://www.google.com/s2/favicons?domain="
                }

                // Loads the page and reads its Open Graph meta tags
                override fun doInBackground(vararg params: String?): URLdata {
                    val data = URLdata()

                    // MalformedURLException is a subclass of IOException, so a bad URL and a
                    // failed connection are both caught here. Either way, whatever was filled
                    // before the failure is still returned.
                    try {
                        val url = "${
                            if (!params[0]!!.startsWith(PROTOCOL) && !params[0]!!.startsWith(
                                    PROTOCOL_S
                                )
                            ) PROTOCOL else ""
                        }${params[0]}"
                        // Host is taken from the requested URL first, so it is present even if the
                        // page cannot be loaded.
                        data.host = URL(url).host
                        // Jsoup downloads and parses the page; this blocks, so it must stay in
                        // doInBackground.
                        val doc = Jsoup.connect(url).get()

                        // Every meta element is collected, and only those whose property matches
                        // an Open Graph name below are used.
                        val p: Elements = doc.select("meta")

                        for (element in p) {
                            // Property names are lower-cased before matching, so "OG:Title" counts
                            // as og:title. When a tag repeats, the last one in the page wins.
                            when (element.attr("property").toLowerCase()) {
                                "og:title" -> {
                                    data.title = element.attr("content")
                                }
                                "og:description" -> {
                                    data.description = element.attr("content")
                                }
                                "og:image" -> {
                                    data.thumbnailURL = element.attr("content")
                                }
                                "og:url" -> {
                                    // og:url, when present, replaces the host taken from the
                                    // requested URL with the page's own canonical host.
                                    data.host = URL(element.attr("content")).host
                                }
                            }
                        }

                        // The icon address is the service prefix followed by the final host.
                        data.favorURL = "${ROOT_URL_FAVOR_ICON}${data.host}"

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Always returns a URLdata, even after a caught failure, so the row's progress
                    // bar is hidden in every outcome.
                    return data
                }

                /**
                 * Runs on the main thread with the fetched data, and only for a task that was not
                 * cancelled.
                 */
                override fun onPostExecute(result: URLdata) {
                    listener.onFetchCompleted(result)
                }
            }
        }
    }

    /**
     * Pager adapter backed by two lists that are filled in step, so a fragment and its tab title
     * share one index.
     */
    class MediaFragmentAdapter(supportFragmentManager: FragmentManager) :
        FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Fragments in the order added; getItem returns the same instance every time rather than
         * creating a new one.
         */
        private val mFragmentList = ArrayList<Fragment>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Tab titles, aligned by index with mFragmentList; TabLayout reads them through
         * getPageTitle.
         */
        private val mFragmentTitleList = ArrayList<String>()
        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }

        /**
         * Both lists grow together, which keeps getCount, getItem and getPageTitle in agreement.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

    }
}
