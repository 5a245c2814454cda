/*
 * Collects a name, a MyKad number and photos of the card's front and back, then hands them to the
 * view model to submit an account upgrade. A photo comes either from a camera activity or from the
 * system image picker. A picked image is first copied to a file and sent through a crop activity.
 * Camera and crop results are downsampled, JPEG-encoded to Base64 and stored in encodedFrontImage
 * or encodedRearImage. flagFrontRear is set by whichever image tile was tapped and decides which
 * slot the returned image fills. When the fragment is hidden while started, the host is told
 * whether any field holds data.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade.mykad

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity
import com.pelneno.UChatPay.chat.customWidget.photoeditor.CropImageActivity
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * Acts as its own click listener for the button and both image tiles, and as the ServiceCallBack
 * passed to the view model with the upgrade request.
 */
open class MyKadUpgradeFragmentView : Fragment(), View.OnClickListener, ServiceCallBack {

    lateinit var mView: View
    /**
     * Set in onAttach only when the host context implements the listener interface, and cleared in
     * onDetach, so status reports are skipped whenever it is null.
     */
    private var myKadUpgradeFragmentListener: MyKadUpgradeFragmentListener? = null
    private var checkVisible = false
    /**
     * True between onStart and onStop; setUserVisibleHint reports form status only while this is
     * true.
     */
    private var isStarted = false
    lateinit var myKadUpgradeFragmentViewModel: MyKadUpgradeFragmentViewModel
    var checkAttachment = ""
    /**
     * Base64 JPEG of the front photo; an empty string means no photo yet, and isValidWhenClick,
     * isValid and checkIfHaveValue all treat it that way.
     */
    internal var encodedFrontImage = ""
    internal var encodedRearImage = ""
    lateinit var mContext: Context
    internal var mOCREnable = false
    val TAG = "IdentityOcr"

    /**
     * Passed unchanged to callUpgradeFunction; nothing in this class changes it.
     */
    var flagMyID = true
    /**
     * True selects the front slot and false the back slot. A tile click sets it before the source
     * dialog opens, and onActivityResult reads it when the image returns, so it must not be
     * changed between those two points.
     */
    var flagFrontRear = true

    /**
     * The three request codes let onActivityResult tell a camera result, a gallery pick and a crop
     * result apart.
     */
    val REQUEST_CAMERA_CODE = 111
    val REQUEST_CODE_SELECT_IMAGE = 112
    val REQUEST_CODE_CROP = 113

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mView must be inflated before initView, because initView and every later lookup go
        // through mView.
        mView = inflater.inflate(R.layout.fragment_my_kad_upgrade_fragment_view_new, container, false)
        myKadUpgradeFragmentViewModel = run { MyKadUpgradeFragmentViewModel() }
        initView()
        return mView
    }

    /**
     * Reports only when the fragment becomes invisible while started, sending whether any of the
     * four inputs holds data.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkVisible = isVisibleToUser
        if (!isVisibleToUser && isStarted) {
            if (myKadUpgradeFragmentListener != null)
                myKadUpgradeFragmentListener!!.getMyKadFormStatus(checkIfHaveValue())
        }
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    fun initView() {
        mView.findViewById<Button>(R.id.upgradeAccProceedBtn).visibility = View.VISIBLE
        // Numeric keyboard, then the cursor is moved to the end of any existing text.
        mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).apply { this.inputType = InputType.TYPE_CLASS_NUMBER }
        mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).apply { this.setSelection(mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text!!.length) }

        // Caps the number at 12 characters; together with the length check in isValidWhenClick,
        // only exactly 12 characters pass. Assigning filters replaces any filters the view already
        // had.
        var uSizeFilter = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
        mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).apply { this.filters = uSizeFilter }

        mView.findViewById<ConstraintLayout>(R.id.upgradeAccClBackImage).setOnClickListener(this)
        mView.findViewById<ConstraintLayout>(R.id.upgradeAccClFrontImage).setOnClickListener(this)

        mView.findViewById<TextInputLayout>(R.id.upgradeAccIcNumberInput).apply { hint = resources.getString(R.string.mykad_number)}
        mView.findViewById<Button>(R.id.upgradeAccProceedBtn).setOnClickListener(this)
    }

    /**
     * Returns true as soon as any one input is non-empty, unlike isValid, which needs all four.
     * Example: only a name typed gives true.
     */
    open fun checkIfHaveValue(): Boolean {
        if (mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString().isNotEmpty()) {
            return true
        }
        if (mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text.toString().isNotEmpty()) {
            return true
        }
        if (encodedFrontImage.isNotEmpty()) {
            return true
        }
        if (encodedRearImage.isNotEmpty()) {
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface still attaches; it just never receives
        // status reports.
        if (context is MyKadUpgradeFragmentListener)
            this.myKadUpgradeFragmentListener = context
        this.mContext = context
    }

    override fun onDetach() {
        this.myKadUpgradeFragmentListener = null
        super.onDetach()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.upgradeAccProceedBtn -> {
                // The request goes out only after validation passes, and its reply comes back
                // through onRequestComplete with API_UPGRADE_ACCOUNT.
                if (isValidWhenClick()) {
                    myKadUpgradeFragmentViewModel.callUpgradeFunction(activity!!, flagMyID, mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString(), mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text.toString(), encodedFrontImage, encodedRearImage, this@MyKadUpgradeFragmentView, ServiceCallBack.API_UPGRADE_ACCOUNT)
                }
            }

            R.id.upgradeAccClBackImage -> {
                // Must be set before the dialog is shown, so that the image returned later goes to
                // the back slot.
                flagFrontRear = false
                val items = arrayOf<CharSequence>("Camera", "Gallery")
                val builder = android.app.AlertDialog.Builder(activity)
                // The chosen index is mapped back to its label, and the label picks the permission
                // path.
                builder.setItems(items) { dialog, item ->

                    if (items[item] == "Camera") {
                        callCameraPermissionMethod()
                    } else if (items[item] == "Gallery") {
                        callGalleryPermissionMethod()
                    }
                }
                builder.show()
            }

            R.id.upgradeAccClFrontImage -> {
                // Same flow as the back tile, but the returned image goes to the front slot.
                flagFrontRear = true
                val items = arrayOf<CharSequence>("Camera", "Gallery")
                val builder = android.app.AlertDialog.Builder(activity)
                builder.setItems(items) { dialog, item ->

                    if (items[item] == "Camera") {
                        callCameraPermissionMethod()
                    } else if (items[item] == "Gallery") {
                        callGalleryPermissionMethod()
                    }
                }
                builder.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Checks run in order and the first failure shows a toast and returns false: number, name,
     * front photo, rear photo, then length. Example: number "12345" with everything else filled
     * shows the 12-digit message.
     */
    fun isValidWhenClick(): Boolean {
        if (mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text.toString() == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text.toString() == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (encodedFrontImage == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (encodedRearImage == "") {
            Toast.makeText(activity, "Please fill all details..", Toast.LENGTH_LONG).show()
        } else if (mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text.toString().length < 12) {
            Toast.makeText(activity, "MyKad number must be 12 digits", Toast.LENGTH_LONG).show()
        } else {
            return true
        }
        return false
    }

    /**
     * Silent form of the completeness check, with no length test and no toast; setBtnClickable
     * uses it.
     */
    fun isValid(): Boolean {
        if (mView.findViewById<TextInputEditText>(R.id.upgradeAccNameEdtText).text!!.length == 0) {
            return false
        } else if (mView.findViewById<MaskedEditText>(R.id.upgradeAccIcNumberEdtText).text!!.length == 0) {
            return false
        } else if (encodedFrontImage == "") {
            return false
        } else if (encodedRearImage == "") {
            return false
        } else {
            return true
        }
    }

    /**
     * Only restyles the button, white on round when complete and grey otherwise; clicks still
     * reach onClick either way.
     */
    fun setBtnClickable() {
        if (isValid()) {
            mView.findViewById<Button>(R.id.upgradeAccProceedBtn).setTextColor(ContextCompat.getColor(activity!!, R.color.white))
            mView.findViewById<Button>(R.id.upgradeAccProceedBtn).background = ContextCompat.getDrawable(activity!!, R.drawable.button_round)
        } else {
            mView.findViewById<Button>(R.id.upgradeAccProceedBtn).setTextColor(ContextCompat.getColor(activity!!, R.color.upgragdeAccBtnTxtGrayColor))
            mView.findViewById<Button>(R.id.upgradeAccProceedBtn).background = ContextCompat.getDrawable(activity!!, R.drawable.button_round_grey)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // The camera and crop branches are the same: the imagePath extra is parsed as a Uri,
        // decoded with an 800x800 target and routed by flagFrontRear. A non-OK result or a missing
        // extra leaves the current images as they were.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (data!!.hasExtra("imagePath")) {
                    var filePath = data.getStringExtra("imagePath")
                    val photoURI = Uri.parse(filePath)

                    var bitmap = getBitmapFromReturnedImage(photoURI, 800, 800)

                    setReturnedBitmap(flagFrontRear, bitmap)
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {

                if (data!!.hasExtra("imagePath")) {
                    var filePath = data.getStringExtra("imagePath")
                    val photoURI = Uri.parse(filePath)

                    var bitmap = getBitmapFromReturnedImage(photoURI, 800, 800)

                    setReturnedBitmap(flagFrontRear, bitmap)
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    val imageReturnedIntent = data
                    // The picker returns a content Uri in the result's data.
                    val photoURI = Uri.parse(imageReturnedIntent!!.data.toString())

                    // The picked image is copied under the app folder on external storage, in an
                    // Image subfolder, so the crop activity can be given a plain file path.
                    val root = File(
                        Environment.getExternalStorageDirectory().toString(),
                        resources.getString(R.string.app_folder_name)
                    )
                    val folder = File(root, "Image")
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    // Millisecond timestamp name, so repeated picks do not overwrite each other.
                    val file = File(
                        File(folder.absolutePath).absolutePath + "/" + System.currentTimeMillis() + ".jpg"
                    )
                    val input = this.activity!!.contentResolver.openInputStream(photoURI)
                    try {
                        val output = FileOutputStream(file)
                        try {
                            // Copies in 1 KB chunks until read returns 0 or -1; the finally blocks
                            // close both streams even if writing throws.
                            val buf = ByteArray(1024)
                            var len: Int = 0
                            while (input!!.read(buf).also { len = it } > 0) {
                                output.write(buf, 0, len)
                            }
                        } finally {
                            output.close()
                        }
                    } finally {
                        input?.close()
                    }

                    // The cropped result returns with REQUEST_CODE_CROP and takes the decode
                    // branch above; flagFrontRear still holds the tile choice from the original
                    // tap.
                    var intent = Intent(activity, CropImageActivity::class.java)
                    intent.putExtra("fromActivity", "upgradeAccount")
                    intent.putExtra("imagePath", file.absolutePath)
                    startActivityForResult(intent, REQUEST_CODE_CROP)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A null bitmap, for example from an undecodable stream, is ignored and both slots stay as
     * they were.
     */
    private fun setReturnedBitmap(flagFrontRear: Boolean, bitmap: Bitmap?) {

        if (bitmap != null) {
            if (flagFrontRear) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // Quality 100 JPEG; Base64.DEFAULT wraps the output with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                encodedFrontImage = Base64.encodeToString(byteArray, Base64.DEFAULT)

                // Hides the placeholder icon and label so the loaded photo replaces them.
                mView.findViewById<ImageView>(R.id.ivRoundedCameraIcon).visibility = View.GONE
                mView.findViewById<TextView>(R.id.upgradeAccTvFrontImg).visibility = View.GONE

                mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).visibility = View.VISIBLE
                val requestOptions = RequestOptions()
                requestOptions.transforms(CenterCrop(), RoundedCorners(10))
                Glide.with(mView.context)
                    .load(bitmap)
                    .apply(requestOptions)
                    .override(
                        mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).width,
                        mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage).height
                    )
                    .into(mView.findViewById<ImageView>(R.id.upgradeAccIvFrontImage))

            } else {
                mView.findViewById<ImageView>(R.id.ivRoundedCameraIcon2).visibility = View.GONE
                mView.findViewById<TextView>(R.id.upgradeAccTvBackImg).visibility = View.GONE

                mView.findViewById<ImageView>(R.id.upgradeAccIvBackImage).visibility = View.VISIBLE

                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                encodedRearImage = Base64.encodeToString(byteArray, Base64.DEFAULT)

                val requestOptions = RequestOptions()
                requestOptions.transforms(CenterCrop(), RoundedCorners(10))
                Glide.with(mView.context)
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(mView.findViewById<ImageView>(R.id.upgradeAccIvBackImage))

            }
        }
    }

    /**
     * Decodes in two passes. The first pass sets inJustDecodeBounds so only the dimensions are
     * read, without pixel memory. The stream is then reopened, because the first pass consumed it,
     * and the image is decoded with the computed sample size.
     */
    fun getBitmapFromReturnedImage(
        selectedImage: Uri,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        var bitmap: Bitmap? = null
        // First decode with inJustDecodeBounds=true to check dimensions
        var imageStream = activity!!.contentResolver.openInputStream(selectedImage)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(imageStream, null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        imageStream!!.close()
        // A fresh stream is needed, since the bounds pass has already read the first one.
        imageStream = activity!!.contentResolver.openInputStream(selectedImage)
        options.inJustDecodeBounds = false
        try {
            bitmap = BitmapFactory.decodeStream(imageStream, null, options)
        } finally {
            imageStream?.close()
        }
        return bitmap
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the target.
     * Example: 4000 wide by 3000 high with an 800x800 target gives halves 2000 and 1500. Step 1
     * passes, so the size becomes 2; then 1500/2 = 750 is not above 800, so it returns 2 and the
     * decode is 2000x1500. An image no larger than the target returns 1.
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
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
            while (halfHeight / inSampleSize > reqHeight
                && halfWidth / inSampleSize > reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Full-screen dialog with a transparent window background; its Done button dismisses it and
     * finishes the host activity.
     */
    fun displayDialog() {
        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val btn = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val text = dialog.findViewById<TextView>(R.id.successMessage)
        text.text = "Your UPA upgrade request has been submitted. You will receive a notification from us in 2 business days on the status of your upgrade."
        btn.setOnClickListener {
            dialog.dismiss()
            activity!!.finish()
        }

        dialog.show()
    }

    /////***CallCamera and GalleryCode***/
    @SuppressLint("CheckResult")
    fun callCameraPermissionMethod() {
        // The subscriber gets true only if all three permissions are granted; any denial sends the
        // user to settings through Utility.
        val rxPermissions = RxPermissions(activity!!)
        rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    useCameraFunction()
                } else {
                    Utility.getInstance().goToSettings(activity!!)
                }
            }
    }

    @SuppressLint("CheckResult")
    fun callGalleryPermissionMethod() {
        // The gallery path asks for the same three permissions as the camera path, camera
        // included.
        val rxPermissions = RxPermissions(activity!!)
        rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    useGalleryFunction()
                } else {
                    Utility.getInstance().goToSettings(activity!!)
                }
            }
    }

    private fun useGalleryFunction() {
        // Sets shared static flags on BaseActivity and clears picturePath before launching;
        // checkAttachment is set the same way in both launchers.
        BaseActivity.useCamera = false
        BaseActivity.useGallery = true
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""
        val photoPickerIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Restricts the picker to image MIME types; the result arrives with
        // REQUEST_CODE_SELECT_IMAGE.
        photoPickerIntent.type = "image/*"
        startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE)
    }

    private fun useCameraFunction() {
        BaseActivity.useCamera = true
        BaseActivity.useGallery = false
        checkAttachment = "Attachment1"
        BaseActivity.picturePath = ""

        // The result comes back with REQUEST_CAMERA_CODE, and onActivityResult reads its imagePath
        // extra.
        var intent = Intent(mContext, WhatsappCameraActivity::class.java)
        intent.putExtra("fromActivity", "upgradeAccount")
        startActivityForResult(intent, REQUEST_CAMERA_CODE)
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Only the upgrade API's reply is handled; it is parsed as JSON, which throws if the text
        // is not a JSON object.
        if (apiNumber == ServiceCallBack.API_UPGRADE_ACCOUNT) {
            var jsonObject = JSONObject(result.toString())
        }
    }

    /**
     * Errors and cancellations for any API are received with no action taken.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Implemented by the host activity to receive the checkIfHaveValue result when this fragment
     * is hidden.
     */
    interface MyKadUpgradeFragmentListener {
        fun getMyKadFormStatus(message: Boolean)
    }
}
