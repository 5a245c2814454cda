/*
 * Crop screen that shows an image in a CropImageView and lets the user choose an aspect ratio,
 * rotate, save or cancel. Intent extras are read by getData and must be in place before initView,
 * which branches on fromActivity. For "upgradeAccount" the file at imagePath is loaded; otherwise
 * mSaveBitmap is shown. Saving is asynchronous: doneCropping starts it, and the completion
 * listener returns the result URI through setResult and finishes. A successful crop also stores
 * its rect, points and rotation, so a later opening restores the same selection.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.CropSelectionAdapter
import com.pelneno.UChatPay.chat.adapter.CropSelectionAdapter.CropItems
import com.pelneno.UChatPay.chat.adapter.CropSelectionAdapter.selectionListener
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File

class CropImageActivity : BaseActivityChat(), selectionListener {

    private var requstCode: Int = 0
    private var imagePath: String = ""
    private var fromActivity: String = ""
    private lateinit var bitmapFile: File
    private var rotationAngle: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_photoeditor_crop_image)


        getData()
        initView()
    }

    /**
     * A missing extra leaves the default, an empty string or 0. The !! throws if an extra is
     * present but null.
     */
    fun getData() {
        if (intent.hasExtra("imagePath"))
            imagePath = intent.getStringExtra("imagePath")!!
        if (intent.hasExtra("requestCode"))
            requstCode = intent.getIntExtra("requestCode", 0)
        if (intent.hasExtra("fromActivity"))
            fromActivity = intent.getStringExtra("fromActivity")!!
    }

    fun initView() {
        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            cancelCropping()
        }

        findViewById<ImageView>(R.id.ivRotateBtn).setOnClickListener {
            setRotationDegree()
        }

        findViewById<ImageView>(R.id.ivCancelBtn).setOnClickListener {
            cancelCropping()
        }

        findViewById<ImageView>(R.id.ivDoneBtn).setOnClickListener {
            doneCropping()
        }

        // The labels must match the strings that onSelected switches on; "Free" starts as the
        // selected item.
        val cropItems: MutableList<CropItems> = mutableListOf()
        cropItems.add(CropItems(R.drawable.icon_free_ratio, "Free", true))
        cropItems.add(CropItems(R.drawable.icon_32, "3:2", false))
        cropItems.add(CropItems(R.drawable.ic_23, "2:3", false))
        cropItems.add(CropItems(R.drawable.icon_916, "9:16", false))
        cropItems.add(CropItems(R.drawable.icon_169, "16:9", false))
        cropItems.add(CropItems(R.drawable.icon_12, "1:2", false))

        findViewById<RecyclerView>(R.id.rcvCropSelection).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rcvCropSelection).adapter =
            CropSelectionAdapter(cropItems, this)

        if (fromActivity.equals("upgradeAccount")) {
            val sourceFile = File(imagePath)
            findViewById<CropImageView>(R.id.cvCropView).setImageUriAsync(Uri.fromFile(sourceFile.absoluteFile))
        } else {
            findViewById<CropImageView>(R.id.cvCropView).setImageBitmap(mSaveBitmap)
        }

        // Restores the rect and rotation saved by the last successful crop, and enables auto zoom
        // so the restored area is framed.
        if (mCropRect != null) {
            findViewById<CropImageView>(R.id.cvCropView).cropRect = mCropRect
            findViewById<CropImageView>(R.id.cvCropView).rotatedDegrees = mRotation
            findViewById<CropImageView>(R.id.cvCropView).isAutoZoomEnabled = true
        }

        findViewById<CropImageView>(R.id.cvCropView).setOnCropImageCompleteListener(object :
            CropImageView.OnCropImageCompleteListener {
            // Called when saveCroppedImageAsync finishes. A failure is treated as a cancel, so the
            // caller receives RESULT_CANCELED and no path.
            override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult) {
                if (!result.isSuccessful) {
                    cancelCropping()
                    return
                }
                val intent = Intent()
                intent.putExtra("imagePath", result.uri.toString())
                setResult(RESULT_OK, intent)
                mCropPoints = result.cropPoints
                mCropRect = result.cropRect
                mRotation = result.rotation
                finish()
            }
        })
    }

    /**
     * Rotates by 90 degrees on each tap. The field is set to the same value every time, so it
     * holds the step size, not the total angle.
     */
    private fun setRotationDegree() {
        rotationAngle = 90
        findViewById<CropImageView>(R.id.cvCropView).rotateImage(rotationAngle)
    }

    private fun cancelCropping() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Creates "Crop Images" under app-private filesDir if needed, deletes earlier files whose
     * names contain "cropped_", and names the new file from the current milliseconds, for example
     * cropped_12345.jpeg.
     */
    private fun doneCropping() {
        val cropImg = File(filesDir, getString(R.string.app_folder_name) + File.separator + "Crop Images")
        if (!cropImg.exists()) {
            cropImg.mkdirs()
        }
        // remove earlier crop results before saving a new one
        val fileArray = cropImg.listFiles()
        for (child in fileArray) {
            val childName = child.name
            if (childName.contains("cropped_")) {
                child.delete()
            }
        }

        val timeStamp = System.currentTimeMillis()
        bitmapFile = File(cropImg, "cropped_" + timeStamp + ".jpeg")

        // For "upgradeAccount" the crop is written over the source file at imagePath; otherwise it
        // goes to the new bitmapFile.
        if (fromActivity.equals("upgradeAccount")) {
            val sourceFile = File(imagePath)
            findViewById<CropImageView>(R.id.cvCropView).saveCroppedImageAsync(Uri.fromFile(sourceFile))
        } else {
            findViewById<CropImageView>(R.id.cvCropView).saveCroppedImageAsync(Uri.fromFile(bitmapFile))
        }
        showLOG(
            "crop points ::" + findViewById<CropImageView>(R.id.cvCropView).cropPoints)

    }

    /**
     * cancelCropping already sets RESULT_CANCELED and finishes, so the super call only repeats the
     * default back handling.
     */
    override fun onBackPressed() {
        cancelCropping()
        super.onBackPressed()
    }

    /**
     * Maps each label to a width:height ratio on the crop view, and "Free" removes any fixed
     * ratio. An unknown label changes nothing.
     */
    override fun onSelected(ratio: String) {
        when (ratio) {
            "Free" -> findViewById<CropImageView>(R.id.cvCropView).clearAspectRatio()
            "3:2" -> findViewById<CropImageView>(R.id.cvCropView).setAspectRatio(3, 2)
            "2:3" -> findViewById<CropImageView>(R.id.cvCropView).setAspectRatio(2, 3)
            "9:16" -> findViewById<CropImageView>(R.id.cvCropView).setAspectRatio(9, 16)
            "16:9" -> findViewById<CropImageView>(R.id.cvCropView).setAspectRatio(16, 9)
            "1:2" -> findViewById<CropImageView>(R.id.cvCropView).setAspectRatio(1, 2)
        }
    }
}
