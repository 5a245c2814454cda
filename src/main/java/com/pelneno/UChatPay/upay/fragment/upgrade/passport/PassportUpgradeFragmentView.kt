/*
 * Collects an ID number, a name and front and rear document images, then submits them through
 * MyKadUpgradeFragmentViewModel.callUpgradeFunction. Tapping an image area sets flagFrontRear,
 * clears the shared BaseActivity.picturePath and opens UploadCroppingImageUpgrade, with camera or
 * gallery chosen through static BaseActivity fields. When the fragment resumes, a non-empty
 * picturePath is decoded, shown, and stored as Base64 PNG text in the front or rear slot that
 * flagFrontRear names. That is why the flag is kept across state saves. Proceed submits only when
 * isValid finds all four values. Hiding the page while started tells the attached listener whether
 * any value was entered.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade.passport

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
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

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.upgrade.mykad.MyKadUpgradeFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.UploadCroppingImageUpgrade

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A simple [Fragment] subclass.
 */
class PassportUpgradeFragmentView : Fragment(), View.OnClickListener, ServiceCallBack{

    /**
     * True only between onStart and onStop. setUserVisibleHint reports the form status only while
     * it holds.
     */
    private var isStarted: Boolean = false
    /**
     * Mirrors the latest isVisibleToUser value passed to setUserVisibleHint.
     */
    private var checkVisible: Boolean = false
    /**
     * Set in onAttach only when the host context implements PassportFragmentListener, and cleared
     * in onDetach. Calls go through ?. and do nothing while it is null.
     */
    private var passportFragmentListener: PassportFragmentListener? = null
    lateinit var btnContinue: Button
    lateinit var mView: View
    /**
     * Every picker branch, front and rear alike, sets this to "Attachment1" before the cropping
     * screen opens.
     */
    var checkAttachment = ""
    lateinit var relativeOne:RelativeLayout
    lateinit var relativeSecond:RelativeLayout
    lateinit var mCameraFrontImage: ImageView
    lateinit var mCameraRearImage: ImageView
    lateinit var edtIdName: EditText
    lateinit var edtIdNumber: EditText
    lateinit var faceImg: Bitmap
    lateinit var front_image_layout: LinearLayout
    lateinit var rear_image_layout: LinearLayout
    /**
     * Base64 text of the front picture as PNG, filled in onResume. It stays empty until a picture
     * is picked, and isValid and checkIfHaveValue treat empty as missing.
     */
    internal var encodedFrontImage = ""
    internal var encodedRearImage = ""
    /**
     * A new instance is made on every onCreateView call.
     */
    lateinit var myKadUpgradeFragmentViewModel: MyKadUpgradeFragmentViewModel
    val TAG = "IdentityOcr"
    /**
     * Passed unchanged as the second argument of callUpgradeFunction. Nothing in this class
     * changes it.
     */
    var flagMyID = false
    /**
     * When true, taps on the front areas still set flagFrontRear but open no picker. The rear
     * areas do not check it.
     */
    internal var mOCREnable = false
    /**
     * True routes the next picked picture to the front slot, false to the rear. onResume reads it
     * to decide which field and ImageView get the picture.
     */
    var flagFrontRear = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_passport_upgrade_fragment_view, container, false)
        // Restores the slot choice after recreation, so a picture coming back from the cropping
        // screen still lands in the right slot. With no saved state, the current value (true by
        // default) is kept.
        flagFrontRear = savedInstanceState?.getBoolean("flagFrontRear", flagFrontRear) ?: flagFrontRear
        myKadUpgradeFragmentViewModel = MyKadUpgradeFragmentViewModel()

        // initView reads views from mView, so it must run after the inflate above.
        initView()

        return mView
    }

    /**
     * Binds the layout views to the lateinit fields and routes all five clickable views to
     * onClick. The back image does not leave the fragment; it hides relativeOne and shows
     * relativeSecond.
     */
    fun initView() {

        front_image_layout = mView.findViewById(R.id.front_image_layout)
        rear_image_layout = mView.findViewById(R.id.rear_image_layout)
        relativeOne = mView.findViewById(R.id.relative_one)
        relativeSecond = mView.findViewById(R.id.relative_two)
        edtIdName = mView.findViewById(R.id.edt_name)
        edtIdNumber = mView.findViewById(R.id.edt_mykad_number)
        mCameraFrontImage = mView.findViewById(R.id.front_imageview)
        mCameraRearImage = mView.findViewById(R.id.rear_imageview)
        var btnBack: ImageView = mView.findViewById(R.id.imageView2)
        btnContinue = mView.findViewById(R.id.proceedButton)

        front_image_layout.setOnClickListener(this)
        rear_image_layout.setOnClickListener(this)
        mCameraFrontImage.setOnClickListener(this)
        mCameraRearImage.setOnClickListener(this)
        btnContinue.setOnClickListener(this)

        btnBack.setOnClickListener(View.OnClickListener {

            relativeOne.visibility = View.GONE
            relativeSecond.visibility = View.VISIBLE

        })

    }

    /**
     * Reports the form status to the listener when the page is hidden while started.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        checkVisible = isVisibleToUser

        // isStarted only turns true in onStart, which comes after onCreateView, so
        // checkIfHaveValue does not read the lateinit views before initView has set them.
        if (!isVisibleToUser && isStarted) {
            passportFragmentListener?.getPassportFormStatus(checkIfHaveValue())
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreateView.
        outState.putBoolean("flagFrontRear", flagFrontRear)
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * Returns true as soon as any of the four inputs is non-empty, checking the ID number, the
     * name, the front image and then the rear image. Example: only a name typed gives true;
     * nothing entered gives false. Spaces alone count as a value.
     */
    fun checkIfHaveValue(): Boolean {
        if (edtIdNumber.text.toString().length != 0) {
            return true
        } else if (edtIdName.text.toString().length != 0) {
            return true
        } else if (encodedFrontImage.length != 0) {
            return true
        } else if (encodedRearImage.length != 0) {
            return true
        }
        return false
    }

    // To connect activity with the fragment
    interface PassportFragmentListener {
        /**
         * message is true when at least one input has a value.
         */
        fun getPassportFormStatus(message: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface is accepted, and status reports are then
        // dropped.
        if (context is PassportFragmentListener) {
            passportFragmentListener = context
        }
    }

    override fun onDetach() {
        passportFragmentListener = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The four image cases differ only in the flagFrontRear value they set and whether
            // they check mOCREnable.
            R.id.front_image_layout -> {
                flagFrontRear = true
                if (!mOCREnable) {

                    val items = arrayOf<CharSequence>("Camera", "Gallery")
                    val builder = AlertDialog.Builder(activity)
                    // item is the index into items, where 0 is Camera and 1 is Gallery. Dismissing
                    // the dialog runs neither branch and starts nothing.
                    builder.setItems(items) { dialog, item ->
                        if (item == 0) {
                            val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // These static BaseActivity fields are set before startActivity.
                            // Clearing picturePath means onResume skips decoding unless a new path
                            // is stored while the picker is open.
                            BaseActivity.useCamera = true
                            BaseActivity.useGallery = false
                            checkAttachment = "Attachment1"
                            BaseActivity.picturePath = ""
                            startActivity(intent)
                        } else if (item == 1) {
                            val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            BaseActivity.useCamera = false
                            BaseActivity.useGallery = true
                            checkAttachment = "Attachment1"
                            BaseActivity.picturePath = ""
                            startActivity(intent)
                        }
                    }
                    builder.show()
                }
            }
            R.id.front_imageview -> {
                flagFrontRear = true
                if (!mOCREnable) {

                    val items = arrayOf<CharSequence>("Camera", "Gallery")
                    val builder = AlertDialog.Builder(activity)
                    builder.setItems(items) { dialog, item ->
                        if (item == 0) {
                            val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            BaseActivity.useCamera = true
                            BaseActivity.useGallery = false
                            checkAttachment = "Attachment1"
                            BaseActivity.picturePath = ""
                            startActivity(intent)
                        } else if (item == 1) {
                            val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            BaseActivity.useCamera = false
                            BaseActivity.useGallery = true
                            checkAttachment = "Attachment1"
                            BaseActivity.picturePath = ""
                            startActivity(intent)
                        }
                    }
                    builder.show()
                }
            }
            R.id.rear_image_layout -> {

                // No mOCREnable check here, so the rear picker opens whatever that flag holds.
                flagFrontRear = false

                val items = arrayOf<CharSequence>("Camera", "Gallery")
                val builder = AlertDialog.Builder(activity)
                builder.setItems(items) { dialog, item ->
                    if (item == 0) {
                        val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        BaseActivity.useCamera = true
                        BaseActivity.useGallery = false
                        checkAttachment = "Attachment1"
                        BaseActivity.picturePath = ""
                        startActivity(intent)
                    } else if (item == 1) {
                        val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        BaseActivity.useCamera = false
                        BaseActivity.useGallery = true
                        checkAttachment = "Attachment1"
                        BaseActivity.picturePath = ""
                        startActivity(intent)
                    }
                }
                builder.show()
            }

            R.id.rear_imageview -> {

                flagFrontRear = false

                val items = arrayOf<CharSequence>("Camera", "Gallery")
                val builder = AlertDialog.Builder(activity)
                builder.setItems(items) { dialog, item ->
                    if (item == 0) {
                        val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        BaseActivity.useCamera = true
                        BaseActivity.useGallery = false
                        checkAttachment = "Attachment1"
                        BaseActivity.picturePath = ""
                        startActivity(intent)
                    } else if (item == 1) {
                        val intent = Intent(activity, UploadCroppingImageUpgrade::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        BaseActivity.useCamera = false
                        BaseActivity.useGallery = true
                        checkAttachment = "Attachment1"
                        BaseActivity.picturePath = ""
                        startActivity(intent)
                    }
                }
                builder.show()
            }

            R.id.proceedButton -> {

                // isValid shows a toast and returns false on the first missing value, so nothing
                // is sent.
                if (isValid()) {
                    // Argument order is flagMyID, number, name, front Base64 and rear Base64. This
                    // fragment is passed as the ServiceCallBack with request code
                    // API_UPGRADE_ACCOUNT. activity!! throws if no activity is attached.
                    myKadUpgradeFragmentViewModel.callUpgradeFunction(activity!!, flagMyID, edtIdNumber.text.toString(), edtIdName.text.toString(), encodedFrontImage, encodedRearImage, this@PassportUpgradeFragmentView, ServiceCallBack.API_UPGRADE_ACCOUNT)
                }
            }
        }

    }


    override fun onResume() {
        super.onResume()

        // The empty path left by a picker branch before launch skips decoding. The path is not
        // reset here, so each later resume decodes the same file again into whichever slot
        // flagFrontRear names at that moment.
        if (BaseActivity.picturePath.length > 0) {

            if (flagFrontRear) {
                val imgFile = File(BaseActivity.picturePath)
                val options = BitmapFactory.Options()

                // The options are default, so the full-size image is decoded with no sampling.
                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath, options)
                val baos = ByteArrayOutputStream()
                // PNG is lossless and ignores the quality value 100, so the encoded text can be
                // far larger than a compressed source photo.
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val b = baos.toByteArray()
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and those
                // breaks are part of the submitted text.
                encodedFrontImage = Base64.encodeToString(b, Base64.DEFAULT)
                mCameraFrontImage.setImageBitmap(myBitmap)
            } else {

                val imgFile = File(BaseActivity.picturePath)
                val options = BitmapFactory.Options()

                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath, options)
                val baos = ByteArrayOutputStream()
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val b = baos.toByteArray()
                encodedRearImage = Base64.encodeToString(b, Base64.DEFAULT)
                mCameraRearImage.setImageBitmap(myBitmap)
            }
        }
    }


    /**
     * Checks the same four inputs as checkIfHaveValue, but all of them must be non-empty. Each gap
     * shows the same toast, so the user is not told which value is missing. Example: a number and
     * a name typed with no rear image gives one toast and false.
     */
    fun isValid(): Boolean {
        if (edtIdNumber.text.toString() == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (edtIdName.text.toString() == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (encodedFrontImage == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (encodedRearImage == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else {
            return true
        }
        return false
    }

    /**
     * The three ServiceCallBack methods have empty bodies, so this class does nothing with any
     * result, cancel or error for the upgrade call.
     */
    override fun onRequestCancel(message: String, requestCode: Int) {
    }

    override fun onRequestComplete(data: Any, requestCode: Int) {
    }

    override fun onError(error: String, requestCode: Int) {
    }
}
