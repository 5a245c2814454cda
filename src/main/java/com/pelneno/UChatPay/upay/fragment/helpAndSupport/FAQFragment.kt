/*
 * Shows a list of help topics and opens a bundled PDF for the tapped one in a full-screen dialog.
 * Inflating the view wires one shared click listener to eight topic rows. A tap stores a short
 * topic key, and displayDialog maps that key to an asset file name, starts copying the asset into
 * the cache directory and shows the dialog. The copy reports back through the CopyAsset.Listener
 * methods: success builds a PDFViewPager from the stored asset name and sets it as the dialog
 * content, while failure shows a toast. Because dialogPdf and ASSET_FILENAME are shared between
 * these steps, displayDialog must run before either callback.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.upaytransfer.UpayTransferFragmentMenuViewModel
import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.asset.CopyAsset
import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl
import java.io.File

/**
 * Implements CopyAsset.Listener so that this fragment receives the asset copy result directly.
 */
class FAQFragment : Fragment(), UpayTransferFragmentMenuViewModel.OnResponseCompleted, CopyAsset.Listener {


    /**
     * Root view set in onCreateView; every findViewById call in initView and initLayouts reads it,
     * so those methods must run after inflation.
     */
    internal lateinit var mView: View
    var mContext: Context? = null
    lateinit var relativeOne: RelativeLayout
    lateinit var relativeSecond: RelativeLayout
    lateinit var whatis_upay_layout: LinearLayout
    lateinit var account_type_layout: LinearLayout
    lateinit var purchase_and_pay_layout: LinearLayout
    lateinit var deposit_layout: LinearLayout
    lateinit var funds_transfer_layout: LinearLayout
    lateinit var upoints_layout: LinearLayout
    lateinit var charges_layout: LinearLayout
    lateinit var security_layout: LinearLayout

    lateinit var dialogPdf: Dialog
    lateinit var copyAsset: CopyAsset
    private val TAG = FAQFragment::class.java.simpleName
    lateinit var pdfViewPager: PDFViewPager
    /**
     * Topic key from the most recent tap, such as deposit, which is also passed to displayDialog
     * as its argument.
     */
    var PDF_FILENAME: String = ""
    /**
     * Set by displayDialog and read later by success, so the viewer opens whichever name the
     * latest displayDialog call stored.
     */
    var ASSET_FILENAME: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_faq, container, false)
        // Runs before the view is returned, so every lateinit row is assigned and has its listener
        // before the user can tap.
        initView()
        return mView
    }

    fun initView() {
        val imageView: ImageView = mView.findViewById(R.id.imageView2)
        relativeOne = mView.findViewById(R.id.relative_one)
        relativeSecond = mView.findViewById(R.id.relative_two)
        initLayouts()

        // Tapping the image swaps which of the two panels is visible.
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                relativeOne.setVisibility(View.GONE)
                relativeSecond.setVisibility(View.VISIBLE)


            }
        })
    }

    /**
     * method to initialize layouts
     */
    private fun initLayouts() {
        whatis_upay_layout = mView.findViewById(R.id.whatis_upay_layout);
        account_type_layout = mView.findViewById(R.id.account_type_layout);
        purchase_and_pay_layout = mView.findViewById(R.id.purchase_and_pay_layout);
        deposit_layout = mView.findViewById(R.id.deposit_layout);
        funds_transfer_layout = mView.findViewById(R.id.funds_transfer_layout);
        upoints_layout = mView.findViewById(R.id.upoints_layout);
        charges_layout = mView.findViewById(R.id.charges_layout);
        security_layout = mView.findViewById(R.id.security_layout);

        // One listener serves all eight rows and tells them apart by view id.
        whatis_upay_layout.setOnClickListener(clickListener)
        account_type_layout.setOnClickListener(clickListener)
        purchase_and_pay_layout.setOnClickListener(clickListener)
        deposit_layout.setOnClickListener(clickListener)
        funds_transfer_layout.setOnClickListener(clickListener)
        upoints_layout.setOnClickListener(clickListener)
        charges_layout.setOnClickListener(clickListener)
        security_layout.setOnClickListener(clickListener)


    }

    /**
     * Maps each row id to a topic key; for example, a tap on deposit_layout stores deposit and
     * calls displayDialog with it. A view id outside the eight listed matches no branch and does
     * nothing.
     */
    private val clickListener: View.OnClickListener = object :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.whatis_upay_layout -> {
                    PDF_FILENAME = "upay"
                    displayDialog(PDF_FILENAME)
                }

                R.id.account_type_layout -> {
                    PDF_FILENAME = "account"
                    displayDialog(PDF_FILENAME)
                }

                R.id.purchase_and_pay_layout -> {
                    PDF_FILENAME = "purchase"
                    displayDialog(PDF_FILENAME)

                }

                R.id.deposit_layout -> {
                    PDF_FILENAME = "deposit"

                    displayDialog(PDF_FILENAME)
                }

                R.id.funds_transfer_layout -> {
                    PDF_FILENAME = "funds"
                    displayDialog(PDF_FILENAME)
                }

                R.id.upoints_layout -> {
                    PDF_FILENAME = "upoints"

                    displayDialog(PDF_FILENAME)
                }

                R.id.charges_layout -> {
                    PDF_FILENAME = "charges"
                    displayDialog(PDF_FILENAME)
                }

                R.id.security_layout -> {
                    PDF_FILENAME = "security"
                    displayDialog(PDF_FILENAME)
                }


            }

        }

    }

    private fun displayDialog(pdfFilename: String) {
        // Each call creates a new dialog and a new copier, replacing the references held in the
        // fields.
        dialogPdf = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialogPdf.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPdf.setCancelable(true)
        // Handler() binds to the calling thread's looper, which is the main thread here because
        // this runs from a click; this fragment is passed as the listener for success or failure.
        copyAsset = CopyAssetThreadImpl(activity, Handler(), this)

        // An empty or unmatched key starts no copy, but the dialog below is still shown, with no
        // PDF content.
        if (pdfFilename.isNotEmpty()) {
            when (pdfFilename) {

                "upay" -> {
                    ASSET_FILENAME = "whats_upay.pdf"
                    // Copies the asset to the cache directory under the same name; for example,
                    // the deposit key copies deposit.pdf to cacheDir/deposit.pdf. activity!!
                    // requires the fragment to be attached.
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }

                "account" -> {
                    ASSET_FILENAME = "account_type.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


                "purchase" -> {
                    ASSET_FILENAME = "purchase.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)

                }


                "deposit" -> {
                    ASSET_FILENAME = "deposit.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


                "funds" -> {
                    ASSET_FILENAME = "funds_transfer.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


                "upoints" -> {
                    ASSET_FILENAME = "upoints.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


                "charges" -> {
                    ASSET_FILENAME = "charges.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


                "security" -> {
                    ASSET_FILENAME = "security.pdf"
                    copyAsset.copy(ASSET_FILENAME, File(activity!!.cacheDir, ASSET_FILENAME).absolutePath)
                }


            }

        }
        // The dialog appears at once, and its content is set only when success runs.
        dialogPdf.show()

    }

    override fun success(
        assetName: String?,
        destinationPath: String?
    ) {
        // Builds the viewer from the name stored in ASSET_FILENAME and makes it the dialog
        // content, so dialogPdf must already exist from displayDialog.
        pdfViewPager = PDFViewPager(activity, ASSET_FILENAME)
        dialogPdf.setContentView(pdfViewPager)

    }

    override fun failure(e: java.lang.Exception?) {
        // When e is null, e?.message yields null and the concatenation prints the text null after
        // the prefix.
        Toast.makeText(activity, "Error opening PDF: " + e?.message, Toast.LENGTH_SHORT)
            .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the context this fragment was attached to.
        mContext = context
    }


    override fun onResponseValid(valid: Boolean) {
        // Only a true result loads the drawable; context!! throws if the fragment is detached when
        // this callback arrives.
        if (valid) {
            context!!.resources.getDrawable(R.drawable.ic_right_circle)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }


}
