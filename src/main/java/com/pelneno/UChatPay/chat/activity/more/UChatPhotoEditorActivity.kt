/*
 * Lets the user edit one picture, then send it to a chat or hand it to the forward screen, with
 * drawing, text, emoji, stickers, crop, colour filters and a caption. onCreate clears work files,
 * reads the intent and wires the controls. initData saves a scaled copy of the source, loads it
 * into the PhotoEditor preview and, two seconds later, renders filter thumbnails behind a splash
 * overlay. A tapped filter is only previewed until confirm commits it to companion state; cancel
 * or back restores the committed one. Sending renders the canvas to a JPEG, then forwards its path
 * or records and uploads it.
 */
package com.pelneno.UChatPay.chat.activity.more

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity
import com.pelneno.UChatPay.chat.activity.WebSocket
import com.pelneno.UChatPay.chat.activity.more.model.FilterClass
import com.pelneno.UChatPay.chat.activity.utils.PathUtil
import com.pelneno.UChatPay.chat.adapter.ChatroomObject
import com.pelneno.UChatPay.chat.adapter.PhotoEditorFilterAdapter
import com.pelneno.UChatPay.chat.customWidget.photoeditor.CropImageActivity
import com.pelneno.UChatPay.chat.customWidget.photoeditor.EmojiBSFragment
import com.pelneno.UChatPay.chat.customWidget.photoeditor.HorizontalSlideColorPicker
import com.pelneno.UChatPay.chat.customWidget.photoeditor.TextInputDialog
import com.pelneno.UChatPay.chat.others.RestClientChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import github.nisrulz.screenshott.ScreenShott

import ja.burhanrashid52.photoeditor.BitmapReturn
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.OnSaveBitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import ja.burhanrashid52.photoeditor.SaveSettings
import ja.burhanrashid52.photoeditor.ViewType

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList

import kotlin.text.Regex

import org.apache.http.HttpEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.mime.HttpMultipartMode
import org.apache.http.entity.mime.MultipartEntity
import org.apache.http.entity.mime.content.ByteArrayBody
import org.apache.http.entity.mime.content.StringBody
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject

class UChatPhotoEditorActivity : BaseActivityChat(), EmojiBSFragment.CloseListener, EmojiBSFragment.EmojiListener,
    EmojiBSFragment.StickerListener, OnPhotoEditorListener, PhotoEditorFilterAdapter.FilterListener,
    SeekBar.OnSeekBarChangeListener, TextInputDialog.TextInputCloseListener {
    /**
     * Header row that is captured with ScreenShott into saveBitmap_1 just before both the crop
     * render and the send render.
     */
    private var action_bar: RelativeLayout? = null
    /**
     * Filled by setupFilters with the same 24 filters as pairList_1, each paired with a single
     * file path.
     */
    private var pairList: MutableList<Pair<String, PhotoFilter>> = ArrayList()
    /**
     * Filter list that the thumbnail pass and onFilterSelected index into. Position n here matches
     * position n of mPhotoFilterArrayList for n from 0 to 23. It stays empty until the delayed
     * runnable in initData fills it.
     */
    private var pairList_1: MutableList<Pair<String, PhotoFilter>> = ArrayList()
    /**
     * Created in initView, with this activity registered as its emoji, sticker and close listener.
     */
    private lateinit var emojiBSFragment: EmojiBSFragment
    /**
     * Source picture taken from the imagePath extra. It is a file path, or a content Uri string
     * when isGallery is true. initData decodes it twice.
     */
    private var sourceImage = ""
    /**
     * Only the exact, case-sensitive value "chatroomActivity" shows the chat avatar and routes a
     * send to imageUpload. Any other value, including empty, sends the result to the forward
     * screen.
     */
    private var fromActivity = ""
    /**
     * Media kind from the intent. "Image" in any case shows the edit bar. "Video" in any case
     * makes passToForward tag the file with the video type.
     */
    private var type = ""
    private var btnClicked = -1
    /**
     * Request code for WRITE_EXTERNAL_STORAGE, matched again in onRequestPermissionsResult.
     */
    private var REQUEST_CODE_STORAGE = 1
    /**
     * Request code for CropImageActivity. It is sent both as the requestCode extra and to
     * startActivityForResult, and onActivityResult matches it.
     */
    private var REQUEST_CROP_IMAGE = 2
    /**
     * Size and opacity applied each time brush mode is switched on and shown as percentages. Seek
     * bar moves go straight to the editor and never write these two fields.
     */
    private var brushSize = 100
    private var brushOpacity = 100
    private var filterList = ArrayList<PhotoFilter>()
    private var allButton = ArrayList<ImageView>()
    /**
     * Set to the image download type right before a send is routed.
     */
    private var filetype = ""
    /**
     * Text of the view last opened for editing through onEditTextChangeListener.
     */
    private var textEdit = ""
    /**
     * Emoji button as last tapped, kept so onEmojiClick can reset its highlight.
     */
    var emojiImageView: ImageView? = null
    var isAddTextClick = false
    /**
     * Blocks a second crop while a render or the crop screen is pending. A render failure clears
     * it, and so does any crop result.
     */
    var isCropClick = false
    var isEmojiClick = false
    /**
     * True while the brush panel is open. Each exit path clears it and swaps ivBrushSelected back
     * to ivBrush.
     */
    internal var isBrushOn = false
    /**
     * True while the filter strip is shown. Closing the strip brings back the caption bar and the
     * swipe hint.
     */
    internal var isFilterOn = false
    /**
     * Selects how sourceImage is decoded: resolved through PathUtil when true, used as a plain
     * path when false.
     */
    private var isGallery = false
    internal lateinit var photoEditor: PhotoEditor
    private lateinit var photoFilterAdapter: PhotoEditorFilterAdapter
    /**
     * lateinit, and first created by the send button. saveMediaToFile1 and the permission result
     * both touch it, so it has to exist before either runs.
     */
    private lateinit var progressDialogImage: ProgressDialog
    var filteredImage: MutableList<Bitmap> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires the no-title feature to be requested before setContentView. The
        // full-screen flags then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_uchat_photo_editor)

        // Reset variable to default value
        mCropRect = null
        // These values live outside this instance. Without this reset, a crop rectangle, committed
        // filter or original image left by an earlier editor session would carry into this one.
        photoFilter = null
        originalImageBitmap = ""

        // Delete filtered images from directory
        val folder = File(this.filesDir, "${getString(R.string.app_folder_name)}${File.separator}Filter Images")
        // The folder is created first so listFiles runs on an existing directory. On a missing one
        // it returns null, which the non-null Array<File> declaration would refuse.
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val listFile: Array<File> = folder.listFiles()
        // Every file goes, not only filtered_ ones, so no thumbnails or renders from an earlier
        // session stay in the folder.
        for (file in listFile) {
            file.delete()
            showLOG("filter image :: ${file.name} deleted")
        }

        // Delete cropped images from directory
        val folder1 = File(this.filesDir, "${getString(R.string.app_folder_name)}${File.separator}Crop Images")
        if (!folder1.exists()) {
            folder1.mkdirs()
        }
        // Crop Images is emptied here at start. It is emptied again once ImageSendAsyntask gets a
        // server response.
        val listFile1: Array<File> = folder1.listFiles()
        for (file in listFile1) {
            file.delete()
            showLOG("crop image :: ${file.name} deleted")
        }
        // Order matters here. The intent must be read before initView checks type, and before
        // initData decodes sourceImage and routes by fromActivity.
        getIntentData()
        initView()
        initData()
    }

    /**
     * Looks up the views later code needs and attaches handlers. Handlers that call photoEditor
     * only run on a tap, after initData has built it, which keeps the lateinit access valid.
     */
    private fun initView() {
        splash_icon_image = findViewById(R.id.splash_icon_image)
        iv_main_image = findViewById(R.id.iv_main_image)
        rl_main = findViewById(R.id.rl_main)
        action_bar = findViewById(R.id.action_bar)
        // Clearing first keeps the list to exactly these six buttons. setUnClickable and
        // setClickable walk this list to lock or release the tools.
        allButton.clear()
        allButton.add(findViewById(R.id.ivAddText))
        allButton.add(findViewById(R.id.ivBrush))
        allButton.add(findViewById(R.id.ivEmoji))
        allButton.add(findViewById(R.id.ivCropImage))
        allButton.add(findViewById(R.id.ivUndo))
        allButton.add(findViewById(R.id.ivEraser))

        // An empty listener makes the preview consume taps without doing anything.
        findViewById<PhotoEditorView>(R.id.pevPreviewImage).setOnClickListener(View.OnClickListener { })
        findViewById<ImageView>(R.id.ivUndo).setOnClickListener(View.OnClickListener {
            photoEditor.undo()
        })
        // Click to send media
        findViewById<ImageView>(R.id.sendMedia2).setOnClickListener(View.OnClickListener {
            // The second send button replays a click on the main one, so both share the same
            // hiding, dialog and save flow.
            findViewById<ImageView>(R.id.sendMedia).performClick()
        })
        findViewById<ImageView>(R.id.sendMedia).setOnClickListener(View.OnClickListener {
            singleClickOnly(it)
            // Hiding the button stops a second send. Only a render failure, a permission refusal
            // or the end of imageUpload shows it again.
            it.visibility = View.GONE
            progressDialogImage = ProgressDialog(this@UChatPhotoEditorActivity)
            progressDialogImage.setCancelable(false)
            progressDialogImage.setMessage(resources.getString(R.string.uploading_wait))
            progressDialogImage.show()
            saveMediaToFile1()
        })
        // Cancel steps back one level. With confirm hidden, it closes the filter strip, else the
        // brush panel, else the caption editor. It finishes the activity only when none of these
        // is open.
        findViewById<ImageView>(R.id.ivCancelBtn).setOnClickListener(View.OnClickListener {
            if (findViewById<ImageView>(R.id.ivConfirmBtn).visibility == View.GONE) {
                if (isFilterOn) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                    // When no filter was ever chosen (mPogition1 is -1 and mFlag is false), hiding
                    // the strip is enough. Otherwise the committed position is copied into
                    // mPogition1 and the pending flag is cleared.
                    if (mPogition1 == -1 && !mFlag) {
                        findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                    } else {
                        mPogition1 = mPogition
                        mFlag = false
                    }
                    findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                    isFilterOn = false
                    findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE

                } else if (isBrushOn) {
                    isBrushOn = false
                    photoEditor.setBrushDrawingMode(false)
                    findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
                } else {
                    if (findViewById<ConstraintLayout>(R.id.clCaption).getVisibility() == View.VISIBLE) {
                        findViewById<ConstraintLayout>(R.id.clCaption).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tvCaption).setVisibility(View.VISIBLE)
                        findViewById<ImageView>(R.id.sendMedia).setVisibility(View.VISIBLE)
                    } else {
                        finish()
                    }
                }
            } else {
                // A visible confirm means a previewed filter is waiting. The preview goes back to
                // the committed photoFilter, or to NONE when nothing was committed, and
                // photoFilter itself stays unchanged.
                findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivConfirmBtn).visibility = View.GONE
                // Example: with SEPIA committed and GRAIN previewed, the editor returns to SEPIA.
                // With nothing committed and GRAIN previewed, it returns to NONE. If the two
                // match, nothing is reapplied.
                if (photoFilter_1 != null) {
                    if (photoFilter != null) {
                        if (photoFilter_1 != photoFilter) {
                            photoEditor.setFilterEffect(photoFilter!!)
                        }
                    } else {
                        photoEditor.setFilterEffect(PhotoFilter.NONE)
                    }
                }
                if (isFilterOn) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                    if (mPogition1 == -1 && !mFlag) {
                        findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                    } else {
                        mPogition1 = mPogition
                        mFlag = false
                    }
                    findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                    isFilterOn = false
                    findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE

                }
            }
        })

        emojiBSFragment = EmojiBSFragment()
        emojiBSFragment.setEmojiListenerClick(this)
        emojiBSFragment.setStickerListenerClick(this)
        emojiBSFragment.setCloseListener(this)

        // The edit tools appear only for images. Any other type leaves just the caption and send
        // controls.
        if (type.equals("Image", true)) {
            findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.editBar).visibility = View.GONE
        }

        // Opening the caption hides the hint and the send button, clears the caption bar
        // background, focuses edMessage and asks for the soft keyboard.
        findViewById<TextView>(R.id.tvCaption).setOnClickListener(View.OnClickListener {
            findViewById<ConstraintLayout>(R.id.clCaption).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.captionBar).setBackground(null)
            findViewById<TextView>(R.id.tvCaption).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.sendMedia).setVisibility(View.GONE)
            findViewById<EditText>(R.id.edMessage).requestFocus()
            val keyboard: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(findViewById<EditText>(R.id.edMessage), InputMethodManager.SHOW_IMPLICIT)

        })
        // Commits the previewed filter and its position. After this, cancel, back and a crop
        // result restore this choice instead of the earlier one.
        findViewById<ImageView>(R.id.ivConfirmBtn).setOnClickListener(View.OnClickListener {
            findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivConfirmBtn).visibility = View.GONE
            if (photoFilter_1 != null) {
                photoFilter = photoFilter_1
                mPogition = mPogition2
            }
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Builds the editor, prepares the two scaled copies of the source, starts the delayed
     * thumbnail pass and wires the remaining tool buttons. It depends on getIntentData and
     * initView having run first.
     */
    private fun initData() {
        // Only the chatroom caller shows the recipient avatar. This comparison is case-sensitive.
        if (fromActivity.equals("chatroomActivity")) {
            findViewById<CircleImageView>(R.id.ivProfilePic).visibility = View.VISIBLE
            // A chat that is not a private friend uses the Base64 image in pchatImage, with the
            // group drawable as fallback. A private friend's image comes from the contact table. A
            // Base64 decode error is logged and leaves the avatar view as it was.
            if (pchatPrivate != privateFriends) {
                if (pchatImage == "") {
                    Glide.with(getActiveContext()).load(R.drawable.contactnewgroup)
                        .into(findViewById<CircleImageView>(R.id.ivProfilePic))
                } else {
                    try {
                        val bytarray = Base64.decode(pchatImage, Base64.DEFAULT)
                        Glide.with(getActiveContext()).load(bytarray).placeholder(R.drawable.contactnewgroup)
                            .into(findViewById<CircleImageView>(R.id.ivProfilePic))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // A failed contact lookup counts as no image, so the default contact drawable is
                // shown.
                val imageProfile: String = try {
                    dBContact.getImage(pchatID)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                if (imageProfile.equals("", true)) {
                    Glide.with(getActiveContext()).load(R.drawable.contactnew)
                        .into(findViewById<CircleImageView>(R.id.ivProfilePic))
                } else {
                    try {
                        val bytarray = Base64.decode(imageProfile, Base64.DEFAULT)
                        Glide.with(getActiveContext()).load(bytarray).placeholder(R.drawable.contactnew)
                            .into(findViewById<CircleImageView>(R.id.ivProfilePic))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            findViewById<CircleImageView>(R.id.ivProfilePic).visibility = View.GONE
        }
        // Pinch scaling is enabled for added text, and this activity receives the editor's view
        // add, remove and edit callbacks.
        photoEditor = PhotoEditor.Builder(this, findViewById(R.id.pevPreviewImage))
            .setPinchTextScalable(true)
            .build()

        photoEditor.setOnPhotoEditorListener(this)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val options = RequestOptions()
            .centerInside()
        var bitmap: Bitmap
        // Gallery picks arrive as a content Uri and are first resolved to a file path, while other
        // sources already are a path. decodeFile gives null for an unreadable file, and the
        // non-null bitmap variable refuses that.
        if (isGallery) {
            val path: String = PathUtil.getPath(this, Uri.parse(sourceImage))
            bitmap = BitmapFactory.decodeFile(path)
        } else {
            bitmap = BitmapFactory.decodeFile(sourceImage)
        }
        // Unfiltered copy scaled against the screen size. See scaleBitmap for how orientation
        // decides the final dimensions.
        bitmap = scaleBitmap(bitmap, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels, false)

        // Store normal bitmap into file
        val folder = File(this.filesDir, "${getString(R.string.app_folder_name)}${File.separator}Normal Images")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // Only names containing normal_ are removed, so after the new file is written it is the
        // only normal copy.
        val listFile: Array<File> = folder.listFiles()
        for (file in listFile) {
            if (file.name.contains("normal_")) {
                file.delete()
            }
        }
        // bitmapFile2 lives in the companion object because onActivityResult reloads the preview
        // source from it after a crop. The file is written as a JPEG at quality 100.
        bitmapFile2 = File(folder, "normal_${System.currentTimeMillis()}.jpeg")
        val outputStream: OutputStream
        outputStream = FileOutputStream(bitmapFile2)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        // The same file feeds the editor's source view and the still image shown under the splash
        // overlay.
        Glide.with(this@UChatPhotoEditorActivity).load(bitmapFile2)
            .into(findViewById<PhotoEditorView>(R.id.pevPreviewImage).getSource())
        Glide.with(this@UChatPhotoEditorActivity).load(bitmapFile2).into(iv_main_image)

        // setFilter must fill mPhotoFilterArrayList before the delayed getFilter(0) reads from it.
        setFilter()
        // The empty listener makes the overlay consume taps, so the controls beneath it cannot be
        // used while thumbnails render.
        rl_main.setOnClickListener(View.OnClickListener { })
        rl_main.visibility = View.VISIBLE
        iv_main_image.visibility = View.VISIBLE
        try {
            Glide.with(this).load(R.drawable.logo_gif).into(splash_icon_image)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs two seconds later on the main looper. It fills pairList_1 with the companion path
        // field, then starts rendering at index 0.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                setupFilters_1(path)
                getFilter(0)
            }
        }, 2000)

        // Toggles brush mode. It first closes the filter strip if that is open, so the two panels
        // are never up together.
        findViewById<ImageView>(R.id.ivBrush).setOnClickListener(View.OnClickListener {
            singleClickOnly(it)
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE

            }
            if (isBrushOn) {
                isBrushOn = false
                photoEditor.setBrushDrawingMode(false)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            } else {
                isBrushOn = true
                photoEditor.setBrushDrawingMode(true)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.GONE
                // Switching on resets the brush to size brushSize, opacity 100 and red.
                // setProgress(100) also reaches onProgressChanged when the bar held another value,
                // and that calls brushSizeChanged(100).
                photoEditor.brushSize = brushSize.toFloat()
                photoEditor.setOpacity(100)
                findViewById<SeekBar>(R.id.sbSize).setProgress(100)
                findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_10)
                photoEditor.setBrushColor(Color.RED)
                findViewById<ImageView>(R.id.brushSizePreview).setColorFilter(Color.RED)
                findViewById<TextView>(R.id.tvBrushPercentageValue).setText("$brushSize%")
                findViewById<TextView>(R.id.tvOpacityvalue).setText("$brushOpacity%")
            }

        })
        // Same toggle as ivBrush. When switching on, it does not reset the size bar, the preview
        // image or the preview tint.
        findViewById<ImageView>(R.id.ivBrushSelected).setOnClickListener(View.OnClickListener {
            singleClickOnly(it)
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            }
            if (isBrushOn) {
                isBrushOn = false
                photoEditor.setBrushDrawingMode(false)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            } else {
                isBrushOn = true
                photoEditor.setBrushDrawingMode(true)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.GONE
                photoEditor.brushSize = brushSize.toFloat()
                photoEditor.setBrushColor(Color.RED)
                photoEditor.setOpacity(100)
                findViewById<TextView>(R.id.tvBrushPercentageValue).setText("$brushSize%")
                findViewById<TextView>(R.id.tvOpacityvalue).setText("$brushOpacity%")
            }
        })
        findViewById<ImageView>(R.id.ivAddText).setOnClickListener(View.OnClickListener {
            singleClickOnly(it)
            // A new text starts white on a transparent background. Passing null as the last
            // addText argument here, and the tapped view in onEditTextChangeListener, is the only
            // difference between adding text and editing it.
            val textInputDialog = TextInputDialog.show(this, "", Color.WHITE, Color.TRANSPARENT)
            textInputDialog.setOnTextInputCloseListener(this)
            textInputDialog.setOnTextEditorListener(object : TextInputDialog.TextEditor {
                override fun onDone(inputText: String?, colorCode: Int, backgroundColor: Int, typeface: Typeface?) {
                    photoEditor.addText(inputText, colorCode, backgroundColor, typeface, null)
                }
            })
        })
        // Calls brushEraser and then closes the brush panel. Unlike the other exits from brush
        // mode, it does not call setBrushDrawingMode(false).
        findViewById<ImageView>(R.id.ivEraser).setOnClickListener(View.OnClickListener {
            photoEditor.brushEraser()
            if (isBrushOn) {
                isBrushOn = false
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.ivEmoji).setOnClickListener(View.OnClickListener {
            emojiImageView = it as ImageView?
            it.setBackgroundResource(R.drawable.round_corner)
            singleClickOnly(it)
            // Only the emoji button stays clickable until onEmojiClick, onStickerClick,
            // onCloseClick or onCloseclick calls setClickable.
            setUnClickable(findViewById<ImageView>(R.id.ivEmoji).id)
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            }
            if (isBrushOn) {
                isBrushOn = false
                photoEditor.setBrushDrawingMode(false)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            }
            // Each tap adds a new fragment to the container.
            val fragment = EmojiBSFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(com.jaeger.library.R.id.container, fragment)
            transaction.commit()

        })
        findViewById<ImageView>(R.id.ivCropImage).setOnClickListener(View.OnClickListener {
            singleClickOnly(it)
            setUnClickable(findViewById<ImageView>(R.id.ivCropImage).id)

            // The guard is checked after setUnClickable, so a repeated tap still leaves only the
            // crop button clickable.
            if (isCropClick) {
                return@OnClickListener
            }
            isCropClick = true
            // crop starts an asynchronous render, so the panel closing below happens before the
            // crop screen opens.
            crop()

            if (isBrushOn) {
                isBrushOn = false
                photoEditor.setBrushDrawingMode(false)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            }
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            }
        })
        findViewById<SeekBar>(R.id.sbOpacity).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.sbSize).setOnSeekBarChangeListener(this)
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        findViewById<HorizontalSlideColorPicker>(R.id.slider).setOnColorChangedListener { colorCode ->
            brusgColorChanged(Color.parseColor(colorCode))
        }

        // The source is decoded a second time for the filter strip. It is scaled with isFiltered
        // true, so a portrait image comes out at screen width by screen height minus 300.
        if (isGallery) {
            val path: String = PathUtil.getPath(this, Uri.parse(sourceImage))
            bitmap = BitmapFactory.decodeFile(path)
        } else {
            bitmap = BitmapFactory.decodeFile(sourceImage)
        }
        bitmap = scaleBitmap(bitmap, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels, true)

        // Store filtered bitmap into file
        val folder3 = File(this.filesDir, "${getString(R.string.app_folder_name)}${File.separator}Filter Images")
        if (!folder3.exists()) {
            folder3.mkdirs()
        }
        val listFile3: Array<File> = folder3.listFiles()
        for (file in listFile3) {
            if (file.name.contains("filtered_")) {
                file.delete()
            }
        }
        // This copy is compressed into a byte array and then written in one call to
        // filtered_<millis>.jpeg. Older filtered_ files were removed just above.
        val bitmapFile1 = File(folder3, "filtered_${System.currentTimeMillis()}.jpeg")
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val bitmapData: ByteArray = bytes.toByteArray()
        val fos = FileOutputStream(bitmapFile1)
        fos.write(bitmapData)
        fos.flush()
        fos.close()

        // The adapter receives the filtered file's path and the mBitmap list that getFilter fills
        // later with one FilterClass per thumbnail.
        photoFilterAdapter = PhotoEditorFilterAdapter(this, bitmapFile1.absolutePath, mBitmap, this)
        findViewById<RecyclerView>(R.id.rvFilterView)
            .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        findViewById<RecyclerView>(R.id.rvFilterView).setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.rvFilterView).setAdapter(photoFilterAdapter)
        findViewById<RecyclerView>(R.id.rvFilterView).addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    /**
     * Filters rendered as thumbnails, in setFilter's order. Its trailing NONE is never stored and
     * only marks the end of the pass in getFilter.
     */
    var mPhotoFilterArrayList = ArrayList<PhotoFilter>()
    /**
     * Thumbnail bitmaps with display labels, shared with the filter adapter.
     */
    var mBitmap: ArrayList<FilterClass> = ArrayList()
    /**
     * Renders thumbnails one index at a time. Each callback starts the next render before adding
     * the current result to mBitmap. For indices 0 to 23, the label comes from pairList_1 with
     * underscores turned into spaces, so AUTO_FIX becomes AUTO FIX. Index 24, the trailing NONE,
     * is not stored and instead hides the splash overlay. A null bitmap ends the chain at that
     * point and leaves the overlay up.
     */
    private fun getFilter(i: Int) {
        photoEditor.setFilterEffect3(mPhotoFilterArrayList.get(i), object : BitmapReturn {
            override fun returnBit(bitmap: Bitmap?, mPogstion: Int) {
                if (bitmap != null) {
                    // size - 1 is 24, so this branch covers positions 0 to 23.
                    if (mPhotoFilterArrayList.size - 1 > mPogstion) {
                        val fc =
                            FilterClass(bitmap, pairList_1.get(mPogstion).second.name.replace("_", " "))
                        getFilter(mPogstion + 1)
                        mBitmap.add(fc)
                    } else {
                        rl_main.visibility = View.GONE
                        iv_main_image.visibility = View.GONE
                    }
                }
            }
        }, i)
    }

    /**
     * Position of the filter that is previewed but not yet confirmed. Confirm copies it into
     * mPogition.
     */
    var mPogition2 = -1
    var mFlag_1 = false
    /**
     * Previewed filter waiting for confirm. It is null until the first tap in the strip.
     */
    var photoFilter_1: PhotoFilter? = null
    /**
     * Splash pieces that cover the editor from initData until the last thumbnail render arrives.
     */
    lateinit var splash_icon_image: ImageView

    lateinit var iv_main_image: ImageView
    lateinit var rl_main: RelativeLayout

    /**
     * Twenty-five entries: the 24 filters of pairList_1 in the same order, plus a closing NONE
     * that getFilter treats as the end marker.
     */
    private fun setFilter() {
        mPhotoFilterArrayList.clear()
        mPhotoFilterArrayList.add(PhotoFilter.NONE)
        mPhotoFilterArrayList.add(PhotoFilter.AUTO_FIX)
        mPhotoFilterArrayList.add(PhotoFilter.BRIGHTNESS)
        mPhotoFilterArrayList.add(PhotoFilter.CONTRAST)
        mPhotoFilterArrayList.add(PhotoFilter.DOCUMENTARY)
        mPhotoFilterArrayList.add(PhotoFilter.FILL_LIGHT)
        mPhotoFilterArrayList.add(PhotoFilter.FISH_EYE)
        mPhotoFilterArrayList.add(PhotoFilter.GRAIN)
        mPhotoFilterArrayList.add(PhotoFilter.GRAY_SCALE)
        mPhotoFilterArrayList.add(PhotoFilter.LOMISH)
        mPhotoFilterArrayList.add(PhotoFilter.NEGATIVE)
        mPhotoFilterArrayList.add(PhotoFilter.POSTERIZE)
        mPhotoFilterArrayList.add(PhotoFilter.SATURATE)
        mPhotoFilterArrayList.add(PhotoFilter.SEPIA)
        mPhotoFilterArrayList.add(PhotoFilter.SHARPEN)
        mPhotoFilterArrayList.add(PhotoFilter.TEMPERATURE)
        mPhotoFilterArrayList.add(PhotoFilter.TINT)
        mPhotoFilterArrayList.add(PhotoFilter.VIGNETTE)
        mPhotoFilterArrayList.add(PhotoFilter.CROSS_PROCESS)
        mPhotoFilterArrayList.add(PhotoFilter.BLACK_WHITE)
        mPhotoFilterArrayList.add(PhotoFilter.FLIP_HORIZONTAL)
        mPhotoFilterArrayList.add(PhotoFilter.FLIP_VERTICAL)
        mPhotoFilterArrayList.add(PhotoFilter.ROTATE)
        mPhotoFilterArrayList.add(PhotoFilter.DUE_TONE)
        mPhotoFilterArrayList.add(PhotoFilter.NONE)
    }

    /**
     * Pairs each of the 24 filters with the one given path. The list order sets the thumbnail
     * positions.
     */
    private fun setupFilters(filePath: String) {
        pairList.clear()
        pairList.add(Pair(filePath, PhotoFilter.NONE))
        pairList.add(Pair(filePath, PhotoFilter.AUTO_FIX))
        pairList.add(Pair(filePath, PhotoFilter.BRIGHTNESS))
        pairList.add(Pair(filePath, PhotoFilter.CONTRAST))
        pairList.add(Pair(filePath, PhotoFilter.DOCUMENTARY))
        pairList.add(Pair(filePath, PhotoFilter.FILL_LIGHT))
        pairList.add(Pair(filePath, PhotoFilter.FISH_EYE))
        pairList.add(Pair(filePath, PhotoFilter.GRAIN))
        pairList.add(Pair(filePath, PhotoFilter.GRAY_SCALE))
        pairList.add(Pair(filePath, PhotoFilter.LOMISH))
        pairList.add(Pair(filePath, PhotoFilter.NEGATIVE))
        pairList.add(Pair(filePath, PhotoFilter.POSTERIZE))
        pairList.add(Pair(filePath, PhotoFilter.SATURATE))
        pairList.add(Pair(filePath, PhotoFilter.SEPIA))
        pairList.add(Pair(filePath, PhotoFilter.SHARPEN))
        pairList.add(Pair(filePath, PhotoFilter.TEMPERATURE))
        pairList.add(Pair(filePath, PhotoFilter.TINT))
        pairList.add(Pair(filePath, PhotoFilter.VIGNETTE))
        pairList.add(Pair(filePath, PhotoFilter.CROSS_PROCESS))
        pairList.add(Pair(filePath, PhotoFilter.BLACK_WHITE))
        pairList.add(Pair(filePath, PhotoFilter.FLIP_HORIZONTAL))
        pairList.add(Pair(filePath, PhotoFilter.FLIP_VERTICAL))
        pairList.add(Pair(filePath, PhotoFilter.ROTATE))
        pairList.add(Pair(filePath, PhotoFilter.DUE_TONE))
    }

    /**
     * Same 24 filters as setupFilters, written into pairList_1, which onFilterSelected and
     * getFilter index by position.
     */
    private fun setupFilters_1(filePath: String) {
        pairList_1.clear()
        pairList_1.add(Pair(filePath, PhotoFilter.NONE))
        pairList_1.add(Pair(filePath, PhotoFilter.AUTO_FIX))
        pairList_1.add(Pair(filePath, PhotoFilter.BRIGHTNESS))
        pairList_1.add(Pair(filePath, PhotoFilter.CONTRAST))
        pairList_1.add(Pair(filePath, PhotoFilter.DOCUMENTARY))
        pairList_1.add(Pair(filePath, PhotoFilter.FILL_LIGHT))
        pairList_1.add(Pair(filePath, PhotoFilter.FISH_EYE))
        pairList_1.add(Pair(filePath, PhotoFilter.GRAIN))
        pairList_1.add(Pair(filePath, PhotoFilter.GRAY_SCALE))
        pairList_1.add(Pair(filePath, PhotoFilter.LOMISH))
        pairList_1.add(Pair(filePath, PhotoFilter.NEGATIVE))
        pairList_1.add(Pair(filePath, PhotoFilter.POSTERIZE))
        pairList_1.add(Pair(filePath, PhotoFilter.SATURATE))
        pairList_1.add(Pair(filePath, PhotoFilter.SEPIA))
        pairList_1.add(Pair(filePath, PhotoFilter.SHARPEN))
        pairList_1.add(Pair(filePath, PhotoFilter.TEMPERATURE))
        pairList_1.add(Pair(filePath, PhotoFilter.TINT))
        pairList_1.add(Pair(filePath, PhotoFilter.VIGNETTE))
        pairList_1.add(Pair(filePath, PhotoFilter.CROSS_PROCESS))
        pairList_1.add(Pair(filePath, PhotoFilter.BLACK_WHITE))
        pairList_1.add(Pair(filePath, PhotoFilter.FLIP_HORIZONTAL))
        pairList_1.add(Pair(filePath, PhotoFilter.FLIP_VERTICAL))
        pairList_1.add(Pair(filePath, PhotoFilter.ROTATE))
        pairList_1.add(Pair(filePath, PhotoFilter.DUE_TONE))
    }

    /**
     * Missing extras keep their defaults. A present string extra that holds null fails the !!
     * check and throws.
     */
    private fun getIntentData() {

        if (intent.hasExtra("fromActivity")) {
            fromActivity = intent.extras!!.getString("fromActivity")!!
        }
        if (intent.hasExtra("imagePath")) {
            sourceImage = intent.extras!!.getString("imagePath")!!
        }
        if (intent.hasExtra("type")) {
            type = intent.extras!!.getString("type")!!
        }
        if (intent.hasExtra("fromGallery")) {
            isGallery = intent.extras!!.getBoolean("fromGallery", false)
        }
    }

    /**
     * Shared by every instance and reachable from other classes. onCreate resets only photoFilter
     * among these, so the rest keep earlier values until they are overwritten.
     */
    companion object {
        /**
         * Screenshot of the header row, refreshed before each crop render and each send render.
         */
        lateinit var saveBitmap_1: Bitmap
        var x = 0
        var y = 0
        /**
         * Set when a filter is previewed. It is cleared whenever the strip closes after a
         * selection.
         */
        var mFlag = false
        /**
         * Filter committed by confirm. Cancel, back and crop results restore the preview to it.
         */
        var photoFilter:PhotoFilter? = null
        /**
         * Unfiltered scaled copy written by initData. The preview source is reloaded from it after
         * a crop.
         */
        lateinit var bitmapFile2: File
        var path: String = ""
        /**
         * Position of the committed filter, copied from mPogition2 on confirm.
         */
        var mPogition: Int = -1
        /**
         * Copy of mPogition made whenever the strip closes after a selection. It stays -1 until
         * then.
         */
        var mPogition1: Int = -1
    }

    /**
     * Text view being edited, kept so the dialog callback updates it instead of adding a new view.
     */
    private var rootViewText: View? = null
    /**
     * Called by the editor when a text view is tapped. The dialog opens with that view's text and
     * colours, and onDone passes rootViewText so the existing view is changed.
     */
    override fun onEditTextChangeListener(rootView: View?, text: String, colorCode: Int, backgroundColor: Int) {
        rootViewText = rootView
        textEdit = text
        val textInputDialog =
            TextInputDialog.show(this, text, colorCode, backgroundColor)
        textInputDialog.setOnTextInputCloseListener(this)
        textInputDialog.setOnTextEditorListener(object : TextInputDialog.TextEditor {
            override fun onDone(inputText: String?, colorCode: Int, backgroundColor: Int, typeface: Typeface?) {
                photoEditor.addText(inputText, colorCode, backgroundColor, typeface, rootViewText)
            }
        })
    }

    /**
     * Undo appears once any view exists, and the eraser appears only after a brush stroke. A null
     * viewType fails the !! check.
     */
    override fun onAddViewListener(viewType: ViewType?, numberOfAddedViews: Int) {
        Log.d("photoEditor", "onAddViewListener() called with: viewType = [" + viewType + "]")
        if (numberOfAddedViews > 0) {
            findViewById<ImageView>(R.id.ivUndo).visibility = View.VISIBLE
        }
        if (viewType!!.equals(ViewType.BRUSH_DRAWING) && numberOfAddedViews > 0) {
            findViewById<ImageView>(R.id.ivEraser).visibility = View.VISIBLE
        }
    }

    /**
     * When no added views remain, both undo and the eraser are hidden.
     */
    override fun onRemoveViewListener(numberOfAddedViews: Int) {
        Log.d(
            "photoEditor",
            "onRemoveViewListener() called with: viewType = [" + numberOfAddedViews + "], numberOfAddedViews = [" + numberOfAddedViews + "]"
        )
        if (numberOfAddedViews == 0) {
            findViewById<ImageView>(R.id.ivUndo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivEraser).visibility = View.GONE
        }
    }

    /**
     * Here only the eraser follows the brush count. Undo visibility is left to the single-argument
     * overload.
     */
    override fun onRemoveViewListener(viewType: ViewType?, numberOfAddedViews: Int) {
        Log.d(
            "photoEditor",
            "onRemoveViewListener()brush called with: viewType = [" + numberOfAddedViews + "], numberOfAddedViews = [" + numberOfAddedViews + "]"
        )
        if (viewType!!.equals(ViewType.BRUSH_DRAWING) && numberOfAddedViews == 0) {
            findViewById<ImageView>(R.id.ivEraser).visibility = View.GONE
        }
    }

    override fun onStartViewChangeListener(viewType: ViewType?) {
        Log.d("photoEditor", "onStartViewChangeListener() called with: viewType = [$viewType]")
    }

    override fun onStopViewChangeListener(viewType: ViewType?) {
        Log.d("photoEditor", "onStopViewChangeListener() called with: viewType = [$viewType]")
    }

    /**
     * Tints the size preview and sets the editor's brush to the same colour.
     */
    fun brusgColorChanged(colorCode: Int) {
        findViewById<ImageView>(R.id.brushSizePreview).setColorFilter(colorCode)
        photoEditor.setBrushColor(colorCode)
    }

    /**
     * The editor gets the raw opacity, while the preview alpha never goes below 20 percent.
     * Opacity 10 gives a preview alpha of 255 × 20 / 100 = 51. Opacity 50 gives 127, since 127.5
     * is truncated.
     */
    fun opacityChanged(opacity: Int) {
        if (opacity < 20) {
            findViewById<ImageView>(R.id.brushSizePreview).imageAlpha = (255 * 20 / 100.0f).toInt()
        } else {
            findViewById<ImageView>(R.id.brushSizePreview).imageAlpha = (255 * opacity / 100.0f).toInt()
        }
        photoEditor.setOpacity(opacity)
    }

    /**
     * The preview drawable is picked by bucket from the unclamped value, while the editor brush is
     * clamped to at least 6. Example: 3 shows brush_size_02 and sets size 6. 30 falls in the 17 to
     * 32 bucket, so it shows brush_size_2 and sets size 30. Above 100 the preview stays as it was,
     * but the size still applies.
     */
    fun brushSizeChanged(brushSize: Int) {
        var minBrushSize = brushSize
        Log.d("uchatPhotoEditor", "brush size ::$brushSize")
        if (brushSize < 6) {
            minBrushSize = 6
        }
        if (brushSize <= 4) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_02)
        } else if (brushSize <= 8) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_05)
        } else if (brushSize <= 12) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_1)
        } else if (brushSize <= 16) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_1p5)
        } else if (brushSize <= 32) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_2)
        } else if (brushSize <= 36) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_2p5)
        } else if (brushSize <= 40) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_2p8)
        } else if (brushSize <= 44) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_3)
        } else if (brushSize <= 48) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_3p5)
        } else if (brushSize <= 52) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_4)
        } else if (brushSize <= 56) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_4p5)
        } else if (brushSize <= 60) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_5)
        } else if (brushSize <= 64) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_5p5)
        } else if (brushSize <= 68) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_6)
        } else if (brushSize <= 72) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_6p5)
        } else if (brushSize <= 76) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_7)
        } else if (brushSize <= 80) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_7p5)
        } else if (brushSize <= 84) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_7p8)
        } else if (brushSize <= 88) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_8)
        } else if (brushSize <= 92) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_8p5)
        } else if (brushSize <= 96) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_9)
        } else if (brushSize <= 100) {
            findViewById<ImageView>(R.id.brushSizePreview).setImageResource(R.drawable.brush_size_10)
        }
        photoEditor.brushSize = minBrushSize.toFloat()
    }

    /**
     * A blank or whitespace-only emoji adds nothing and leaves the other buttons locked. The emoji
     * button's highlight is reset either way.
     */
    override fun onEmojiClick(emojiUnicode: String) {
        val emojistring = emojiUnicode.toString()
        if (emojistring.trim().length > 0) {
            photoEditor.addEmoji(emojiUnicode)
            findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
            setClickable()
        }
        if (emojiImageView != null) {
            emojiImageView!!.setBackgroundColor(
                ContextCompat.getColor(
                    getActiveContext(),
                    R.color.photoeditor_background_color
                )
            )
        }
    }

    override fun onCloseClick() {
        setClickable()
    }

    /**
     * Stickers are read from the sticker folder under the app folder on external storage, with
     * stickerPath appended. decodeFile gives null for a missing file, and the non-null Bitmap
     * declaration refuses that.
     */
    override fun onStickerClick(stickerPath: String) {
        val extr = Environment.getExternalStorageDirectory()
        val loc = extr.absolutePath + File.separator + resources.getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator
        val file = File(loc + stickerPath)
        Log.i("tag", "path = $file")
        val stickerbitmap: Bitmap = BitmapFactory.decodeFile(file.absolutePath)
        findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
        photoEditor.addImage(stickerbitmap)
        setClickable()
    }

    /**
     * Previews the tapped filter and records it as pending, while photoFilter stays unchanged
     * until confirm. pairList_1 is empty until the delayed pass in initData fills it, so this
     * relies on that pass having run.
     */
    override fun onFilterSelected(mPog: Int) {
        mFlag = true
        photoEditor.setFilterEffect(pairList_1.get(mPog).second)
        mPogition2 = mPog
        photoFilter_1 = pairList_1.get(mPog).second
    }

    /**
     * Only logs. Preview and pending state change through the Int overload.
     */
    override fun onFilterSelected(photoFilter: PhotoFilter) {
        Log.d("photoEditor", "photo filter selected :: " + photoFilter)
    }

    /**
     * Send path: checks the storage permission, renders the canvas and writes it as a JPEG to the
     * Image folder under the app folder on external storage. It then forwards or uploads the file.
     * Without permission it asks for it, and the flow resumes in onRequestPermissionsResult.
     */
    fun saveMediaToFile1() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_STORAGE
            )
            // The dialog goes away, but sendMedia stays hidden until the permission answer
            // arrives.
            progressDialogImage.dismiss()
        } else {
            // The visible dialog is swapped for a fresh one that is not shown yet. onBitmapReady
            // shows it just before routing.
            progressDialogImage.dismiss()
            progressDialogImage = ProgressDialog(this)
            progressDialogImage.setCancelable(false)
            progressDialogImage.setMessage(resources.getString(R.string.uploading_wait))
            val folder = File(
                "${Environment.getExternalStorageDirectory()}${File.separator}${resources.getString(R.string.app_folder_name)}${File.separator}Image"
            )

            if (!folder.exists()) {
                folder.mkdirs()
            }
            // The file name is the current time in milliseconds, so each send writes a new file.
            val imageFile = File(folder.absolutePath, "${System.currentTimeMillis()}.jpg")
            saveBitmap_1 = ScreenShott.getInstance().takeScreenShotOfJustView(action_bar)
            println("" + saveBitmap_1)
            // The final render clears views and keeps transparency. The crop render has both
            // options off.
            val saveSettings = SaveSettings.Builder()
                .setClearViewsEnabled(true)
                .setTransparencyEnabled(true)
                .build()

            photoEditor.saveAsBitmap(saveSettings, object : OnSaveBitmap {
                override fun onBitmapReady(saveBitmap: Bitmap?) {
                    // When a crop has set mCropRect, cropBitmap cuts the render to that rectangle
                    // before saving. A null render fails the !! check.
                    if (mCropRect != null) {
                        BaseActivityChat.mSaveBitmap = cropBitmap(saveBitmap!!)
                    } else {
                        BaseActivityChat.mSaveBitmap = saveBitmap!!
                    }
                    // Written at quality 100. imageUpload recompresses this file at quality 70,
                    // and the upload task at 90.
                    val fileOutputStream = FileOutputStream(imageFile)
                    BaseActivityChat.mSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.close()
                    filetype = BaseActivityChat.imageTypeDownload

                    progressDialogImage.show()
                    val contact_id = BaseActivityChat.pchatID
                    val number = dBContact.getContactNumber(BaseActivityChat.pchatID)
                    val message = findViewById<EditText>(R.id.edMessage).text.toString()

                    Log.i("tag", "check from =$fromActivity")
                    // Every caller other than the chatroom goes to the forward screen, with the
                    // intent's type and the caption. The chatroom caller uploads right away.
                    if (!fromActivity.equals("chatroomActivity")) {
                        passToForward(imageFile.absolutePath, type, message)
                    } else {
                        imageUpload(imageFile.absolutePath, contact_id, number)
                    }
                }

                // A render failure closes the dialog and shows the send button again so the user
                // can retry.
                override fun onFailure(e: Exception) {
                    println("" + e.message)
                    progressDialogImage.dismiss()
                    findViewById<ImageView>(R.id.sendMedia).visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Variant that lets the editor write the file through saveAsFile instead of rendering a
     * bitmap. It skips the crop rectangle and the header screenshot, and routes the saved path the
     * same way as saveMediaToFile1.
     */
    fun saveMediaToFile() {
        val saveSettings = SaveSettings.Builder()
            .setClearViewsEnabled(true)
            .setTransparencyEnabled(true)
            .build()


        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_STORAGE
            )
            progressDialogImage.dismiss()
        } else {
            progressDialogImage = ProgressDialog(this)
            progressDialogImage.setCancelable(false)
            progressDialogImage.setMessage(resources.getString(R.string.uploading_wait))
            val folder = File(
                "${Environment.getExternalStorageDirectory()}${File.separator}${resources.getString(R.string.app_folder_name)}${File.separator}Image"
            )

            if (!folder.exists()) {
                folder.mkdirs()
            }
            val imageFile = File(folder.absolutePath, "${System.currentTimeMillis()}.jpg")
            photoEditor.saveAsFile(imageFile.absolutePath, saveSettings, object : PhotoEditor.OnSaveListener {
                override fun onFailure(exception: Exception) {
                }

                override fun onSuccess(imagePath: String) {
                    filetype = BaseActivityChat.imageTypeDownload
                    progressDialogImage.show()
                    val contact_id = BaseActivityChat.pchatID
                    val number = dBContact.getContactNumber(BaseActivityChat.pchatID)
                    val message = findViewById<EditText>(R.id.edMessage).text.toString()

                    Log.i("tag", "check from =$fromActivity")
                    if (!fromActivity.equals("chatroomActivity")) {
                        passToForward(imagePath, type, message)
                    } else {
                        imageUpload(imagePath, contact_id, number)
                    }

                }
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the storage request is handled. A grant restarts saveMediaToFile1, which expects
        // progressDialogImage to exist from the earlier send tap.
        if (requestCode == REQUEST_CODE_STORAGE) {
            // A denial asks again unless the user chose not to be asked; then the send button returns.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveMediaToFile1()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                findViewById<ImageView>(R.id.sendMedia).visibility = View.VISIBLE
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_STORAGE
                )
            }
        }
    }

    /**
     * Also runs for setProgress calls made in code, so the labels and the editor follow
     * programmatic changes as well as drags.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.sbOpacity -> {
                opacityChanged(progress)
                findViewById<TextView>(R.id.tvOpacityvalue).text = "$progress%"
            }
            R.id.sbSize -> {
                brushSizeChanged(progress)
                findViewById<TextView>(R.id.tvBrushPercentageValue).text = "$progress%"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Renders the canvas without clearing views or transparency and stores the bitmap in
     * BaseActivityChat.mSaveBitmap for CropImageActivity to read. It then starts that screen for a
     * result. A render failure releases the buttons and the crop guard.
     */
    fun crop() {
        val saveBitmap1 =
            ScreenShott.getInstance().takeScreenShotOfJustView(action_bar)

        saveBitmap_1 = saveBitmap1

        println("" + saveBitmap_1)
        val saveSettings = SaveSettings.Builder()
            .setClearViewsEnabled(false)
            .setTransparencyEnabled(false)
            .build()
        photoEditor.saveAsBitmap(saveSettings, object : OnSaveBitmap {
            override fun onBitmapReady(saveBitmap: Bitmap?) {
                // The intent is built with BaseParentActivity.activeContext, while the result
                // still comes back to this activity through startActivityForResult.
                val intent1 = Intent(BaseParentActivity.activeContext, CropImageActivity::class.java)
                BaseActivityChat.mSaveBitmap = saveBitmap as Bitmap
                intent1.putExtra("requestCode", REQUEST_CROP_IMAGE)
                startActivityForResult(intent1, REQUEST_CROP_IMAGE)
            }

            override fun onFailure(e: Exception) {
                println("" + e.message)
                setClickable()
                isCropClick = false
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Either outcome releases the buttons and the crop guard. Undo is shown only when the
        // editor cache holds entries.
        if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, bitmapDraw's result goes to iv_image, the preview source is reloaded
                // from bitmapFile2, and the committed filter is applied again.
                mBitmapTrans = bitmapDraw()
                findViewById<ImageView>(R.id.iv_image).setImageBitmap(mBitmapTrans)
                println("####" + mBitmapTrans)
                setClickable()
                isCropClick = false
                if (photoEditor.isCacheEmpty) {
                    findViewById<ImageView>(R.id.ivUndo).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivUndo).visibility = View.VISIBLE
                }
                Glide.with(this).load(bitmapFile2).into(findViewById<PhotoEditorView>(R.id.pevPreviewImage).getSource())
                if (photoFilter != null) {
                    photoEditor.setFilterEffect(photoFilter!!)
                }

            } else {
                setClickable()
                isCropClick = false
                if (photoEditor.isCacheEmpty) {
                    findViewById<ImageView>(R.id.ivUndo).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivUndo).visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Mirrors the cancel button with two differences. The caption step tests edMessage's
     * visibility, and it clears the caption and still leaves the screen through super.
     */
    override fun onBackPressed() {
        if (findViewById<ImageView>(R.id.ivConfirmBtn).visibility == View.GONE) {
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            } else if (isBrushOn) {
                isBrushOn = false
                photoEditor.setBrushDrawingMode(false)
                findViewById<ConstraintLayout>(R.id.clBrushTool).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.sendBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBrushSelected).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBrush).visibility = View.VISIBLE
            } else if (findViewById<EditText>(R.id.edMessage).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.clCaption).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvCaption).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.sendMedia).setVisibility(View.VISIBLE)
                findViewById<EditText>(R.id.edMessage).setText("")
                super.onBackPressed()
            } else {
                super.onBackPressed()
            }
        } else {
            findViewById<ConstraintLayout>(R.id.editBar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivConfirmBtn).visibility = View.GONE
            if (photoFilter_1 != null) {
                if (photoFilter != null) {
                    if (photoFilter_1 != photoFilter) {
                        photoEditor.setFilterEffect(photoFilter!!)
                    }
                } else {
                    photoEditor.setFilterEffect(PhotoFilter.NONE)
                }
            }
            if (isFilterOn) {
                findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                if (mPogition1 == -1 && !mFlag) {
                    findViewById<RecyclerView>(R.id.rvFilterView).visibility = View.GONE
                } else {
                    mPogition1 = mPogition
                    mFlag = false
                }
                findViewById<ConstraintLayout>(R.id.captionBar).visibility = View.VISIBLE
                isFilterOn = false
                findViewById<LinearLayout>(R.id.lnSwipeUp).visibility = View.VISIBLE
            }

        }
    }

    /**
     * Stores the image message locally and starts one background upload per recipient, then
     * finishes the active screen. The message body refers to the saved file path, not to encoded
     * bytes.
     */
    fun imageUpload(imagePath: String, contact_id: String, number: String) {
        showLOG("reply message id :: $replymessageID")
        try {
            // The saved file is recompressed at quality 70 and Base64-encoded without line breaks.
            val bitmap = BaseActivity.compressImage(null, imagePath)
            val message = findViewById<EditText>(R.id.edMessage).text.toString()
            val image_storebyte = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, image_storebyte)
            val byte_arr_store = image_storebyte.toByteArray()
            val imagepath = Base64.encodeToString(byte_arr_store, Base64.NO_WRAP)
            var type: String? = null
            type = imageTypeDownload

            // A normal chat stores one outgoing message with status 0. A broadcast stores a status
            // 2 entry and sends a separate copy to each member.
            if (pchatPrivate != BaseActivityChat.groupBroadcast) {
                val created = timeUTC()
                val messageID = generateUUID()
                val body: String = createBodyMessageMedia("Shared Image", type, "", "", "", imagePath, messageID, message, replymessageID)
                ChatroomActivityChat.getDateOfNewMessages(created)
                // The message enters the in-memory list and the chatroom table before the upload
                // starts.
                chatroomObject.add(ChatroomObject(contact_id, number, phoneNumberID, messageID, body, type, created, "", "0"))
                dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageID, body, type, created, "", "0")


                var encryptionKey: String? = null
                encryptionKey = dBChat.getGroupEncryptionKey(contact_id)

                // A known contact gets its chat-list row replaced. Otherwise only the message
                // column of the existing row is updated.
                if (dBContact.checkUser(contact_id)) {
                    dBChat.deleteRecord(contact_id)
                    dBChat.insertRecord(contact_id, contact_id, body, type, number, created, "", "1", encryptionKey, privateFriends)
                } else {
                    dBChat.updateTableValue("message", body, contact_id)
                }
                // A UI refresh failure is logged and does not stop the upload.
                try {
                    chatroomAdapter.notifyDataSetChanged()
                    WebSocket.updateChatAndChatRoom()
                    ChatroomActivityChat.makeChatroomListBottom()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                cleanSystemGarbage()
                val url = urlUpload
                val json_memberKey = JSONObject()
                try {
                    // A private-friend chat sends the contact's member key under the friends part.
                    // Any other chat sends the group encryption key under the groups part.
                    if (dBChat!!.getMemberKey("private", contact_id) == privateFriends) {
                        json_memberKey.put(contact_id, dBContact.getMemberKey(contact_id))
                        val uCHATImageSend = ImageSendAsyntask()
                        uCHATImageSend.execute(url, userID, userPassword, messageID, imagePath, json_memberKey.toString(), "friends", message, replymessageID)
                    } else {
                        json_memberKey.put(contact_id, dBChat!!.getGroupEncryptionKey(contact_id))
                        val uCHATImageSend = ImageSendAsyntask()
                        uCHATImageSend.execute(url, userID, userPassword, messageID, imagePath, json_memberKey.toString(), "groups", message, replymessageID)


                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                val created = timeUTC()
                val messageID = generateUUID()
                val body = createBodyMessageMedia("Shared Image", type, "", "", "", imagePath, messageID, message, replymessageID)
                ChatroomActivityChat.getDateOfNewMessages(created)
                chatroomObject.add(ChatroomObject(contact_id, number, phoneNumberID, messageID, body, type, created, "", "2"))
                dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageID, body, type, created, "", "2")
                dBChat.updateMessageBody(pchatID, body, "2", groupBroadcast, "", created)
                val string_memebers = dBChat.getGroupMember(pchatID)
                val reqEx = Regex(",")
                // Braces, quotes and spaces are stripped, and then the text is split on commas and
                // colons. For example, {"a":"x", "b":"y"} becomes a:x,b:y, which gives member ids
                // a and b.
                val replacedata = string_memebers.replace("{", "").replace("}", "").replace("\"", "").replace(" ", "")
                val dataList = replacedata.split(reqEx.toPattern()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var showmessage = "Shared Image"
                for (i in dataList.indices) {
                    val value = dataList[i]
                    val reqEx = Regex(":")

                    val pieces = value.split(reqEx.toPattern()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // to skip self user id
                    if (pieces[0] != BaseActivityChat.userID) {
                        // Each member gets its own message id, chatroom record and upload, keyed
                        // by that member's member key.
                        val encryptionKey = dBChat.getGroupEncryptionKey(pieces[0])
                        val messageID = generateUUID()
                        showmessage = createBodyMessage("Shared Image", type, "", "", "", imagePath, messageID, replymessageID)
                        dBChatroom.insertRecord(pieces[0], pieces[0], phoneNumberID, messageID, showmessage, type, created, "", "0")

                        val url = urlUpload
                        val json = JSONObject()

                        try {
                            json.put(pieces[0], dBContact.getMemberKey(pieces[0]))
                            val uCHATImageSend = ImageSendAsyntask()
                            uCHATImageSend.execute(url, userID, userPassword, messageID, imagePath, json.toString(), "friends", message, replymessageID)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // The reply id is cleared so the next message is not sent as a reply. The screen
            // finishes while the uploads keep running in the background.
            replymessageID = ""
            val sendMedia = findViewById<ImageView>(R.id.sendMedia)
            sendMedia.visibility = View.VISIBLE
            getActiveContext().finish()
        } catch (e: Exception) {
            // Any failure closes the dialog, brings back the send button and shows the default
            // server error, because failed receives an empty message.
            e.printStackTrace()
            progressDialogImage.dismiss()
            findViewById<ImageView>(R.id.sendMedia).visibility = View.VISIBLE
            failed("")
        }
    }

    /**
     * Parameters by index: 0 URL, 1 id, 2 password, 3 message id, 4 image path, 5 key JSON, 6 part
     * name for the keys (friends or groups), 7 comment, 8 reply id.
     */
    private inner class ImageSendAsyntask : AsyncTask<String?, String?, String?>() {
        private var getResult = ""
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * The response body is stored in getResult, and the value returned is always empty. Any
         * exception is swallowed and leaves getResult empty, so onPostExecute shows the connection
         * dialog.
         */
        override fun doInBackground(vararg params: String?): String? {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            var bitmap = BitmapFactory.decodeFile(params[4], options)
            val factor = 2
            val oprionss = BitmapFactory.Options()
            oprionss.inSampleSize = factor
            val bos = ByteArrayOutputStream()
            // The saved file is decoded as ARGB_8888 and recompressed at quality 90 for the
            // multipart body.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)
            val byte_arr = bos.toByteArray()
            try {
                val client = DefaultHttpClient()
                val post = HttpPost(params[0])
                val entity = MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE)
                val foto = ByteArrayBody(byte_arr, "image.jpg")
                val json = JSONObject(params[5])
                showLOG("image comment :: " + params.get(7))
                entity.addPart("id", StringBody(params[1]))
                entity.addPart("pw", StringBody(params[2]))
                entity.addPart("msgID", StringBody(params[3]))
                entity.addPart("comment", StringBody(params[7]))
                entity.addPart("type", StringBody(imageTypeDownload))
                // The key JSON is sent under the part name taken from params[6].
                entity.addPart(params[6], StringBody(json.toString()))
                entity.addPart("file", foto)
                entity.addPart("reply", StringBody(params[8]))
                post.setEntity(entity)
                val response = client.execute(post)
                val r_entity: HttpEntity = response.entity
                val inputStream = r_entity.content
                getResult = RestClientChat.convertStreamToString(inputStream)
                inputStream.close()
            } catch (e: Exception) {
            }
            return ""
        }

        /**
         * An empty body is treated as no connection. A non-empty blockedRecipients value refreshes
         * the chat room and leaves imageForwardSingle at "0" in both branches. An empty value is
         * reported as a connectivity issue. A body without that key falls into the catch, which
         * only closes the dialog.
         */
        override fun onPostExecute(result: String?) {
            if (getResult == null || getResult.length == 0) {
                nointernetConnection()
            } else {
                val json: JSONObject
                try {
                    json = JSONObject(getResult!!)
                    val blockedRecipients = json.getString("blockedRecipients")

                    if (blockedRecipients.length != 0) {
                        if (imageForwardSingle.equals("0", true)) {
                            BaseActivityChat.imageForwardSingle = "0"
                            ChatroomActivityChat.refreshChatRoom()
                            ChatroomActivityChat.makeChatroomListBottom()
                        } else {
                            ChatroomActivityChat.refreshChatRoom()
                            ChatroomActivityChat.makeChatroomListBottom()
                            BaseActivityChat.imageForwardSingle = "0"
                        }
                        progressDialogImage.dismiss()
                    } else {
                        progressDialogImage.dismiss()
                        failed("Connectivity Issue")
                    }
                } catch (e: Exception) {
                    progressDialogImage.dismiss()
                }
                // Crop Images is emptied once any non-empty response arrives.
                val folder = File(this@UChatPhotoEditorActivity.filesDir, "${getString(R.string.app_folder_name)}${File.separator}Crop Images")
                val listFile: Array<File> = folder.listFiles()
                if (listFile.size != 0) {
                    showLOG("crop image :: delete file inside")
                    for (file in folder.listFiles()) {
                        showLOG("crop image :: ${file.absolutePath} deleted")
                        file.delete()
                    }
                }
                progressDialogImage.dismiss()
                super.onPostExecute(result)
            }
        }
    }

    /**
     * Alert that cannot be cancelled and only closes with OK.
     */
    protected fun nointernetConnection() {
        AlertDialog.Builder(getActiveContext())
            .setCancelable(false)
            .setTitle(getResources().getString(R.string.app_name))
            .setMessage("Something wrong with internet connection.")
            .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).show()
    }

    /**
     * An empty message is replaced with a fixed server-error text. The dialog can only be closed
     * with BACK.
     */
    protected fun failed(getString: String) {
        var message: String = getString
        if (message.length == 0 || message.equals("", true)) {
            message = "Something wrong with Acme server, please report this to the support team."
        }
        AlertDialog.Builder(getActiveContext())
            .setCancelable(false)
            .setTitle(getResources().getString(R.string.app_name))
            .setMessage(message)
            .setPositiveButton("BACK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).show()
    }

    /**
     * Packs the file path, the download type and the caption into the JSON that
     * ForwardMessageActivity reads from path_data. The other fields are left empty, and then this
     * screen finishes.
     */
    private fun passToForward(path: String, type: String, comment: String) {
        val json = JSONObject()
        try {
            json.put("body", path)
            if (type.equals("Video", true)) {
                json.put("type", videoTypeDownload)
            } else {
                json.put("type", imageTypeDownload)
            }

            json.put("status", "")
            json.put("id", "")
            json.put("name", "")
            json.put("others", "")
            json.put("messageID", "")
            json.put("comment", comment)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val forwardMessage = Intent(this@UChatPhotoEditorActivity, ForwardMessageActivity::class.java)
        forwardMessage.putExtra("path_data", json.toString())
        startActivity(forwardMessage)
        finish()
    }

    /**
     * Leaves only the button whose id is viewID clickable. An id not in allButton makes all six
     * unclickable. An empty list does nothing, since the range 1..0 is empty.
     */
    fun setUnClickable(viewID: Int) {
        for (i in 1..allButton.size) {
            if (viewID == allButton.get(i - 1).id) {
                allButton.get(i - 1).isClickable = true
            } else {
                allButton.get(i - 1).isClickable = false
            }
        }
    }

    /**
     * Makes every tool button clickable again. This is the unlock that matches setUnClickable.
     */
    fun setClickable() {
        for (i in 1..allButton.size) {
            allButton.get(i - 1).isClickable = true
        }
    }

    /**
     * Close callback from the text dialog. It releases every tool button.
     */
    override fun onCloseclick() {
        setClickable()
    }

    /**
     * Only orientation and integer ratios decide the size. With isFiltered, a portrait image
     * becomes desiredWidth × (desiredHeight − 300), for example 1080×1620 on a 1080×1920 screen.
     * Otherwise a portrait image becomes desiredWidth by the computed height, which always equals
     * desiredHeight. So a 3000×4000 source gives 1080×1920. A square image also takes the portrait
     * branch.
     */
    private fun scaleBitmap(
        bm: Bitmap,
        desiredWidth: Int,
        desiredHeight: Int,
        isFiltered: Boolean
    ): Bitmap {
        var bitmap: Bitmap
        var width = bm.width
        var height = bm.height
        var isLandscape = false

        Log.v("Pictures", "Width and height are $width--$height")
        Log.v("Pictures", "max Width and height are $desiredWidth--$desiredHeight")

        if (width > height) {
            // Integer division: 4000 wide on a 1080 screen gives 3, so a height of 3000 becomes
            // 1000. An image narrower than 1080 gives 0, and its height becomes desiredHeight.
            val factor = width / desiredWidth
            if (factor == 0) {
                height = desiredHeight
            } else {
                height /= factor
            }
            width = desiredWidth
            isLandscape = true
        } else {
            // For 3000×4000 on a 1920-high screen, 4000 / 1920 = 2, so width becomes 1500. A
            // square image, or a portrait one shorter than desiredHeight, takes the else branch.
            if (height > width && height / desiredHeight != 0) {
                width /= height / desiredHeight
            } else {
                width = desiredWidth
            }
            height = desiredHeight
        }

        Log.v("Pictures", "after scaling Width and height are $width--$height")
        // Landscape images keep their original size
        if (!isLandscape && isFiltered) {
            bitmap = Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeight - 300, true)
        } else if (isLandscape) {
            bitmap = Bitmap.createScaledBitmap(bm, bm.width, bm.height, true)
        } else {
            bitmap = Bitmap.createScaledBitmap(bm, desiredWidth, height, true)
        }
        return bitmap
    }

    /**
     * Left empty. Filter previews go through onFilterSelected(Int).
     */
    override fun onFilterSelected(photoFilter: PhotoFilter, mPog: Int) {

    }
}
