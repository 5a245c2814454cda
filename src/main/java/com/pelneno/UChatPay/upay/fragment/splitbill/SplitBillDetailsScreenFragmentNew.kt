/*
 * Runs a two-step bill-splitting screen. In step one the user searches contacts, picks who shares
 * the bill, and enters a description and a total; the current user is always listed first as "Me".
 * In step two each participant's share is shown and can be edited. Next moves from step one to
 * step two, dividing the total evenly and putting the rounding remainder on the first participant.
 * In step two Next checks the shares and then passes them, with the description, the total and an
 * optional Base64 receipt image, to SplitBillDetailsScreenFragmentModel.callTransferDetailsAPI;
 * mSelectedContact is the participant list that every calculation reads and rewrites in place.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillEnterAmountAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillSelectedContactAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.adapter.SplitBillShowContactAdapter
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject
import com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker.PickerBuilder
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Implements the adapter callbacks itself, so the adapters report contact taps, removals and
 * edited amounts straight back here. It also implements ServiceCallBack, so it can be passed as
 * the callback of the split request.
 */
class SplitBillDetailsScreenFragmentNew : Fragment(), View.OnClickListener, SplitBillShowContactAdapter.OnClickContactNumber,
    SplitBillSelectedContactAdapter.OnClickRemoveContactNumber, ServiceCallBack, SplitBillEnterAmountAdapter.OnChangeAmountInterface,
    SplitBillEnterAmountAdapter.OnRemoveEnterAmountInterface {

    lateinit var mView: View
    lateinit var edtSpiltWith: EditText
    lateinit var edtSearchList: EditText
    lateinit var edtDescription: EditText
    lateinit var edtAmount: ATMEditText
    lateinit var listSelectContact: RecyclerView
    lateinit var listEnterContact: RecyclerView


    /**
     * Step one and step two layouts: onClick and the amount watcher read their visibility to
     * decide which step the screen is on.
     */
    lateinit var layoutFirstView: LinearLayout
    lateinit var layoutSecondView: LinearLayout
    lateinit var layoutAnother: RelativeLayout

    lateinit var imgAttachImage: ImageView
    lateinit var btnNext: Button

    /**
     * URI of the most recently picked receipt image, set in the picker callbacks before decoding.
     */
    internal lateinit var ImageCaptureUri: Uri

    /**
     * Participants in the split, each with a contactAmount string holding two decimals. Index 0
     * starts as the current user and receives any rounding remainder.
     */
    lateinit var mSelectedContact: ArrayList<SelectedContactObject>
    /**
     * Contacts in the searchable list. A contact's contactSelect flag is set when it joins the
     * split and cleared when it is removed.
     */
    lateinit var mAllContact: ArrayList<ContactObject>
    lateinit var splitBillEnterAmountAdapter: SplitBillEnterAmountAdapter
    lateinit var splitBillShowContactAdapter: SplitBillShowContactAdapter
    lateinit var splitBillSelectContactAdapter: SplitBillSelectedContactAdapter
    lateinit var splitBillDetailsScreenFragmentModel: SplitBillDetailsScreenFragmentModel

    var checkAttachment = ""

    /**
     * Base64 text of the attached receipt, sent with the request. It stays empty when no image has
     * been attached.
     */
    var encodedFrontImage = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_split_bill_details_screen, container, false)
        splitBillDetailsScreenFragmentModel = SplitBillDetailsScreenFragmentModel()
        // initView must run after inflation, because every findViewById call goes through mView.
        initView()
        return mView
    }

    fun initView() {


        mSelectedContact = ArrayList()
        mAllContact = ArrayList()
        mSelectedContact.clear()
        mAllContact.clear()
        mAllContact = BaseActivityChat.contactObjectMain


        edtSpiltWith = mView.findViewById(R.id.edt_split_with)
        edtSearchList = mView.findViewById(R.id.edt_search_contact)
        edtDescription = mView.findViewById(R.id.edt_item_add)
        edtAmount = mView.findViewById(R.id.edt_amount)
        listSelectContact = mView.findViewById(R.id.listView_selected_contact)
        listEnterContact = mView.findViewById(R.id.listView_selected)
        layoutFirstView = mView.findViewById(R.id.layout_first_view)
        layoutSecondView = mView.findViewById(R.id.layout_second_view)
        layoutAnother = mView.findViewById(R.id.layout_add_another)
        imgAttachImage = mView.findViewById(R.id.img_attach_receipt)
        btnNext = mView.findViewById(R.id.btn_next)
        val listView = mView.findViewById<RecyclerView>(R.id.listView)
        // Starts the amount at 0.00, so isValid rejects Next until a positive total is typed.
        edtAmount.setText("0.00")
        edtAmount.Delimiter = false
        edtAmount.Spacing = false
        edtAmount.Decimals = true
        // Selected participants scroll sideways as a strip. The full contact list and the amount
        // list use single-column grids, which lay out like vertical lists.
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        listSelectContact.setLayoutManager(mLayoutManager)
        listView.setLayoutManager(GridLayoutManager(mView.context, 1))
        listView.setItemAnimator(DefaultItemAnimator())
        listEnterContact.setLayoutManager(GridLayoutManager(mView.context, 1))
        listEnterContact.setItemAnimator(DefaultItemAnimator())
        ContactChatAcitivity.refreshContact()

        splitBillShowContactAdapter = SplitBillShowContactAdapter(mAllContact, this)
        listView.adapter = splitBillShowContactAdapter
        listView.isNestedScrollingEnabled = false
        btnNext.setOnClickListener(this)
        layoutAnother.setOnClickListener(this)
        imgAttachImage.setOnClickListener(this)

        edtSearchList.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filters the contact adapter on every keystroke, so the list narrows as the
                // search text changes.
                splitBillShowContactAdapter!!.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })


        // The current user is added as the first participant, identified by BaseActivity.upayID,
        // before any contact is picked.
        var mSelectedContactObject = SelectedContactObject()
        mSelectedContactObject.contactID = BaseActivity.upayID
        mSelectedContactObject.contactName = "Me"
        mSelectedContactObject.contactUchatName = "Me"
        mSelectedContact.add(mSelectedContactObject)
        splitBillSelectContactAdapter = SplitBillSelectedContactAdapter(mSelectedContact, this)
        listSelectContact.adapter = splitBillSelectContactAdapter

        edtAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


                // Reacts only on step two, when the first layout is hidden. A positive total
                // re-runs the even split and rebuilds the amount adapter, which replaces shares
                // typed by hand. Text that does not parse, such as an empty field, throws and is
                // ignored, leaving the shares as they were.
                try {
                    if (layoutFirstView.visibility == View.GONE) {
                        if (mSelectedContact.size <= 0)
                            return
                        if (s.toString().replace(",", "").toFloat() > 0) {
                            mSelectedContact = getCalculatedAmount()
                            applyValueToAdapter()
                        }
                    }

                } catch (e: Exception) {

                }

            }


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Next does different work per step, chosen by which layout is visible.
            R.id.btn_next ->

                if (layoutFirstView.visibility == View.VISIBLE) {
                    // Step one: after validation, switch layouts and divide the total evenly among
                    // all participants.
                    if (isValid) {
                        layoutFirstView.visibility = View.GONE
                        layoutSecondView.visibility = View.VISIBLE
                        try {
                            // A parse failure anywhere in this block is swallowed, and the amount
                            // adapter is still built over whatever shares the list already holds.
                            val mTotalAmount = edtAmount.text.toString().trim { it <= ' ' }.replace(",", "").toDouble()
                            var dividedAmount = Utility.getInstance().roundTwoDecimals(mTotalAmount / mSelectedContact.size)

                            for (i in mSelectedContact.indices) {
                                // Every share is overwritten here, so going back to step one and
                                // pressing Next again discards shares edited by hand.
                                mSelectedContact[i].contactAmount = String.format(Locale.US, "%.2f", dividedAmount)
                            }

                            // The rounding remainder goes to the first share
                            val mTotalOfAmount = dividedAmount * mSelectedContact.size.toDouble()
                            if (mTotalOfAmount != edtAmount.text.toString().trim { it <= ' ' }.replace(",", "").toDouble()) {
                                if (mSelectedContact.size > 1) {

                                    // Example: 10.00 among 3 people, if roundTwoDecimals gives a
                                    // share of 3.33, sums to 9.99. The difference 9.99 - 10.00 =
                                    // -0.01 is subtracted from the first share, making it 3.34, so
                                    // the shares add back to 10.00.
                                    val mAmount = mSelectedContact.size.toDouble() * dividedAmount
                                    val mDiffOfAmount = edtAmount.text.toString().trim({ it <= ' ' })
                                        .replace(",", "").toFloat()
                                    val diffAmount = (mAmount - mDiffOfAmount).toDouble()

                                    val mPlusAmount = Utility.getInstance().roundTwoDecimals(dividedAmount - diffAmount)

                                    val mLatestElement = mSelectedContact[Integer.parseInt("0")]
                                    mLatestElement.contactAmount = (String.format(Locale.US, "%.2f", mPlusAmount)).toString()
                                }

                            }

                        } catch (e: Exception) {

                        }


                        // A new adapter is built each time rather than notifying the old one.
                        splitBillEnterAmountAdapter =
                            SplitBillEnterAmountAdapter(mSelectedContact, this, this)
                        listEnterContact.adapter = splitBillEnterAmountAdapter

                    }


                } else if (layoutSecondView.visibility == View.VISIBLE) {
                    // Step two: all shares must be filled in, and no running total may exceed the
                    // bill. Each of those failures shows its own toast. A sum below the bill asks
                    // for confirmation through alertConfirm instead of sending.
                    if (isValid) {
                        if (checkEmptyList(mSelectedContact)) {
                            if (checkCalculationList(mSelectedContact)) {
                                if (checkLowAmountList(mSelectedContact)) {
                                    // The total is sent with commas removed, the same text the
                                    // checks parsed.
                                    splitBillDetailsScreenFragmentModel.callTransferDetailsAPI(
                                        activity!!,
                                        mSelectedContact,
                                        edtDescription.text.toString(),
                                        edtAmount.text.toString().trim({ it <= ' ' }).replace(",", ""),
                                        encodedFrontImage,
                                        this@SplitBillDetailsScreenFragmentNew,
                                        ServiceCallBack.API_SPLIT_BILL
                                    )
                                } else {
                                    alertConfirm("The split amount is lower than the total bill. proceed anyway?")
                                }

                            }
                        }

                    }
                }
            R.id.img_attach_receipt -> {


                // The index of the chosen item picks the source: 0 opens the camera and 1 the
                // gallery.
                val items = arrayOf<CharSequence>("Camera", "Gallery")
                val builder = AlertDialog.Builder(activity)
                builder.setItems(items) { dialog, item ->
                    if (item == 0) {
                        useCameraFunction()

                    } else if (item == 1) {

                        useGalleryFunction()

                    }
                }
                builder.show()
            }
            // Returns from step two to step one so more contacts can be picked. The shares are
            // recalculated on the next press of Next.
            R.id.layout_add_another ->
                if (layoutSecondView.visibility == View.VISIBLE) {
                    layoutSecondView.visibility = View.GONE
                    layoutFirstView.visibility = View.VISIBLE
                }
        }
    }


    /**
     * Checks description, amount and participants in that order, showing a toast for the first
     * failure only. An amount that cannot be parsed throws inside the try, which logs it and
     * returns false with no toast. Because initView adds the "Me" entry, the empty-participant
     * case arises only after that entry is removed.
     */
    val isValid: Boolean
        get() {
            try {
                if (edtDescription!!.text.toString() == "") {
                    Toast.makeText(activity, "Please add description..", Toast.LENGTH_LONG).show()

                } else if (edtAmount!!.text!!.toString().trim({ it <= ' ' }) == "") {
                    Toast.makeText(activity, "Please enter a valid amount.", Toast.LENGTH_LONG).show()

                } else if (edtAmount!!.text!!.toString().trim({ it <= ' ' })
                        .replace(",", "").toDouble() == 0.0
                ) {
                    Toast.makeText(activity, "Please enter a valid amount.", Toast.LENGTH_LONG).show()

                } else if (mSelectedContact!!.isEmpty()) {
                    Toast.makeText(activity, "Please select contact", Toast.LENGTH_LONG).show()

                } else {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    override fun onRequestComplete(result: Any, code: Int) {
    }

    override fun onError(message: String, code: Int) {

    }

    override fun onRequestCancel(message: String, code: Int) {

    }

    /**
     * Shown when the shares add up to less than the bill. Proceed sends the same request as the
     * direct path in onClick; Back only closes the dialog.
     */
    protected fun alertConfirm(message: String) {
        AlertDialog.Builder(context)
            .setCancelable(false).setMessage(message)
            .setPositiveButton("Proceed") { dialog, which ->
                splitBillDetailsScreenFragmentModel.callTransferDetailsAPI(
                    activity!!,
                    mSelectedContact!!,
                    edtDescription.text.toString(),
                    edtAmount.text.toString().trim({ it <= ' ' }).replace(",", ""),
                    encodedFrontImage,
                    this@SplitBillDetailsScreenFragmentNew,
                    ServiceCallBack.API_SPLIT_BILL
                )
            }
            .setNegativeButton("Back") { dialog, which -> }
            .show()
    }

    /**
     * Marks the tapped contact as selected in the full list and appends it to the participants,
     * using its contactID as contactUchatName. A repeat tap on the same contact appends another
     * entry. The strip adapter is rebuilt rather than notified.
     */
    override fun onContactClick(
        isChecked: Boolean,
        contactID: String,
        contactName: String,
        contactImage: String,
        position: Int
    ) {
        // findRowInList falls back to row 0 when no contactID matches, so without a match the
        // first contact is the one flagged.
        mAllContact!![findRowInList(mAllContact!!, contactID)].contactSelect = true
        splitBillShowContactAdapter!!.notifyDataSetChanged()

        val mSelectedContactObject = SelectedContactObject()
        mSelectedContactObject.contactID = contactID
        mSelectedContactObject.contactName = contactName
        mSelectedContactObject.contactUchatName = contactID
        mSelectedContactObject.contactImage = contactImage
        mSelectedContact!!.add(mSelectedContactObject)
        splitBillSelectContactAdapter = SplitBillSelectedContactAdapter(mSelectedContact, this)
        listSelectContact.adapter = splitBillSelectContactAdapter


    }

    override fun onRemoveContact(
        isSelected: Boolean,
        contactid: String,
        contactName: String,
        contactImage: String,
        position: Int
    ) {

    }

    /**
     * Removes the participant at the tapped position, then unticks the matching contact in the
     * full list by comparing bankId with contactID.
     */
    override fun onContactRemoveClick(isSelected: Boolean, bankId: String, position: Int) {
        try {
            mSelectedContact!!.removeAt(position)
            splitBillSelectContactAdapter!!.notifyDataSetChanged()

            if (!mAllContact!!.isEmpty()) {
                val row = findRowInList(mAllContact!!, bankId)
                // The equality check guards against the row-0 fallback of findRowInList, so an id
                // with no match unticks nothing.
                if (mAllContact!![row].contactID == bankId) mAllContact!![row].contactSelect = false
                splitBillShowContactAdapter!!.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removing a row on step two re-runs the even split over the remaining participants, so
     * hand-edited shares are replaced. Example: a 90.00 bill left with two participants is divided
     * to 45.00 each.
     */
    override fun onRemoveAmount(isRemove: Boolean, contactId: String, mPosition: Int) {
        try {
            mSelectedContact!!.removeAt(mPosition)
            mSelectedContact = getCalculatedAmount()


            splitBillEnterAmountAdapter = SplitBillEnterAmountAdapter(mSelectedContact, this, this)
            listEnterContact.adapter = splitBillEnterAmountAdapter

            // Notified so the strip at the top also drops the removed participant.
            splitBillSelectContactAdapter!!.notifyDataSetChanged()
            // contactId is looked up among the contactIDs so that contact can be unticked in the
            // full list.
            val row = findRowInList(mAllContact!!, contactId)
            if (mAllContact!![row].contactID == contactId) mAllContact!![row].contactSelect = false
            splitBillShowContactAdapter!!.notifyDataSetChanged()


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Linear search for the first contact whose contactID equals mID. It returns 0 both for a
     * match at row 0 and when nothing matches or the list is empty, so callers compare the id at
     * the returned row.
     */
    private fun findRowInList(mSelectedContact: ArrayList<ContactObject>, mID: String): Int {
        var position = 0
        for (i in mSelectedContact.indices) {

            if (mSelectedContact[i].contactID == mID) {
                position = i
                break

            }
        }
        return position
    }

    /**
     * Sets the gallery flags on BaseActivity, clears picturePath and launches the picker. The
     * received image is downsampled toward 800 by 800 and stored through setReturnedBitmap. An
     * IOException while reading is logged and leaves any earlier attachment in place.
     */
    private fun useGalleryFunction() {
        BaseActivity.useCamera = false
        BaseActivity.useGallery = true
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""
        PickerBuilder(activity, 0, false, false)
            .setOnImageReceivedListener(object : PickerBuilder.onImageReceivedListener {
                override fun onImageReceived(imageUri: Uri) {
                    ImageCaptureUri = imageUri
                    try {
                        val mBitmap = getBitmapFromReturnedImage(ImageCaptureUri, 800, 800)
                        setReturnedBitmap(mBitmap)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            })
            .withTimeStamp(false)
            .setCropScreenColor(Color.RED)
            .start()
    }

    /**
     * Same flow as useGalleryFunction, but with the camera flags and a different mode argument to
     * PickerBuilder.
     */
    private fun useCameraFunction() {
        BaseActivity.useCamera = true
        BaseActivity.useGallery = false
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""
        PickerBuilder(activity, 1, false, false)
            .setOnImageReceivedListener(object : PickerBuilder.onImageReceivedListener {

                override fun onImageReceived(imageUri: Uri) {
                    ImageCaptureUri = imageUri
                    try {
                        val mBitmap = getBitmapFromReturnedImage(ImageCaptureUri, 800, 800)
                        setReturnedBitmap(mBitmap)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            })
            .withTimeStamp(false)
            .setCropScreenColor(Color.RED)
            .start()

    }


    /**
     * Stores the image only when picturePath is non-empty; the pickers clear it before launching,
     * so the image is kept only if picturePath was set again after that. The bitmap is
     * PNG-encoded, where the quality value 60 has no effect, then Base64-encoded into
     * encodedFrontImage. The attach icon then changes to a tick.
     */
    private fun setReturnedBitmap(bitmap: Bitmap?) {
        if (BaseActivity.picturePath.length > 0) {
            if (bitmap != null) {

                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos)
                val imgByte = baos.toByteArray()
                val encodedImage = Base64.encodeToString(imgByte, Base64.DEFAULT)
                encodedFrontImage = encodedImage
                imgAttachImage.setImageDrawable(activity!!.getDrawable(R.drawable.checked))

            }

        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes at the
     * chosen sample size. The stream is reopened because the first pass consumed it; use closes
     * the second stream. Returns null when the content cannot be decoded as an image.
     */
    @Throws(IOException::class)
    fun getBitmapFromReturnedImage(
        selectedImage: Uri,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        // First decode with inJustDecodeBounds=true to check dimensions
        val `is` = activity!!.contentResolver.openInputStream(selectedImage)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(`is`, null, options)
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        `is`!!.close()
        val `is2` = activity!!.contentResolver.openInputStream(selectedImage)
        options.inJustDecodeBounds = false
        return `is2`.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * Picks the largest power of two that keeps both half-dimensions above the request. Example:
     * 3000 wide by 2000 high against 800 by 800 halves to 1500 by 1000. Both exceed 800, so the
     * size becomes 2; 1000/2 is 500, so it stops at 2. A 4000 by 4000 image gives 4, decoding to
     * 1000 by 1000. An image within the bounds keeps 1.
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Receives the list from the amount adapter when a share is edited. That list replaces
     * mSelectedContact, so later checks read the edited amounts.
     */
    override fun onAmountChange(isChange: Boolean, mSelectedContactList: ArrayList<SelectedContactObject>) {
        if (isChange) {
            mSelectedContact = mSelectedContactList

        }
    }
    /**
     * Fails on the first participant whose amount string is empty. Any exception is ignored and
     * counts as passing.
     */
    private fun checkEmptyList(mSelectedContact: ArrayList<SelectedContactObject>): Boolean {
        try {

            for (i in mSelectedContact.indices) {
                if (mSelectedContact[i].contactAmount == "") {
                    Toast.makeText(activity, "Please fill the amount.", Toast.LENGTH_LONG).show()
                    return false
                }

            }


        } catch (e: Exception) {

        }

        return true
    }

    /**
     * Adds the shares in list order, rounding after each, and fails as soon as the running total
     * exceeds the bill. Example: a 10.00 bill with shares of 6.00 and 5.00 fails at the second
     * share, at 11.00. A share or total that does not parse shows the valid-amount toast and
     * fails.
     */
    private fun checkCalculationList(mSelectedContact: ArrayList<SelectedContactObject>): Boolean {
        try {
            var mTotalAmount = 0f
            for (i in mSelectedContact.indices) {

                mTotalAmount += mSelectedContact[i].contactAmount.toFloat()
                mTotalAmount = Utility.getInstance().roundTwoDecimals(mTotalAmount.toDouble()).toFloat()

                if (mTotalAmount > edtAmount.text.toString().trim({ it <= ' ' }).replace(",", "").toFloat()) {
                    Toast.makeText(activity, "The split amount exceeds the total bill.", Toast.LENGTH_LONG).show()
                    return false
                }
            }



        } catch (e: Exception) {
            Toast.makeText(activity, "Please enter a valid amount.", Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }


    /**
     * Returns false only when the rounded sum of shares is below the bill. An equal sum passes,
     * and a parse failure also passes. It runs after checkCalculationList, which has already ruled
     * out a higher sum.
     */
    private fun checkLowAmountList(mSelectedContact: ArrayList<SelectedContactObject>): Boolean {
        try {
            var mTotalAmount = 0f
            for (i in mSelectedContact.indices) {

                mTotalAmount += mSelectedContact[i].contactAmount.toFloat()
                mTotalAmount = Utility.getInstance().roundTwoDecimals(mTotalAmount.toDouble()).toFloat()
            }

            if (mTotalAmount < edtAmount.text.toString().trim({ it <= ' ' }).replace(",", "").toFloat()) {
                return false

            }

        } catch (e: Exception) {

        }

        return true
    }

    /**
     * Float version of the even split, used by the amount watcher and onRemoveAmount; it rewrites
     * the shares in place and returns the same list. Unlike onClick, it rounds the difference
     * before applying it to the first share. Example: 100.00 among 3, if the share rounds to
     * 33.33, sums to 99.99, giving a difference of -0.01 and a first share of 33.34. If the total
     * does not parse, the error is logged and the list is returned unchanged.
     */
    private fun getCalculatedAmount(): ArrayList<SelectedContactObject> {

        try {
            val mTotalAmount = edtAmount.text.toString().trim({ it <= ' ' }).replace(",", "").toFloat()
            val dividedAmount = mTotalAmount / mSelectedContact.size
            val dividedAmount1 = Utility.getInstance().roundTwoDecimals(dividedAmount.toDouble()).toFloat()

            for (i in mSelectedContact.indices) {
                mSelectedContact[i].contactAmount = String.format(Locale.US, "%.2f", dividedAmount1)
            }

            val mTotalOfAmount = dividedAmount1 * mSelectedContact.size
            if (mTotalOfAmount != edtAmount.text.toString().trim({ it <= ' ' }).replace(",", "").toFloat()) {
                if (mSelectedContact.size > 1) {

                    val mAmount = mSelectedContact.size * dividedAmount1
                    val mDiffOfAmount = edtAmount.text.toString().trim({ it <= ' ' }).replace(",", "").toFloat()
                    val diffAmount = Utility.getInstance().roundTwoDecimals((mAmount - mDiffOfAmount).toDouble()).toFloat()

                    val mPlusAmount = dividedAmount1 - diffAmount

                    val mLatestElement = mSelectedContact[0]
                    mLatestElement.contactAmount = String.format(Locale.US, "%.2f", mPlusAmount)
                }
            }

            return mSelectedContact

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mSelectedContact
    }

    /**
     * Rebuilds the amount adapter over the current participant list so the recalculated shares
     * appear.
     */
    fun applyValueToAdapter() {
        splitBillEnterAmountAdapter = SplitBillEnterAmountAdapter(mSelectedContact, this, this)
        listEnterContact.adapter = splitBillEnterAmountAdapter
    }

    /**
     * Rounds to the given number of decimal places by scaling, rounding to a whole number and
     * scaling back. Example: 1.2345 with 2 places scales to 123.45, rounds to 123 and returns
     * 1.23. Negative places throw IllegalArgumentException.
     */
    fun round(value: Double, places: Int): Double {
        var value = value
        if (places < 0) throw IllegalArgumentException()

        val factor = Math.pow(10.0, places.toDouble()).toLong()
        value = value * factor
        val tmp = Math.round(value)
        return tmp.toDouble() / factor
    }
}
