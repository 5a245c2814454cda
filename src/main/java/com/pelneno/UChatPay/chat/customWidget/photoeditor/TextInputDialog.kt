/*
 * Shows a full-screen dialog where the user types text for the photo editor, picks a text color,
 * an optional background color and one of four fonts, then passes the result to a TextEditor
 * callback. The companion show method puts the starting text, text color and background color into
 * the fragment arguments. onViewCreated reads them, paints the preview and wires up the color
 * picker, the background and text-color buttons, the font button and the confirm button. These
 * handlers share currentTextColor, currentBackgroundColor, isTextBackground and typeface, and
 * confirm reports whatever those fields hold at that moment. Both listeners are lateinit: the
 * close listener is read in onStop and the editor listener on confirm, so both setters must be
 * called before then.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pelneno.UChatPay.R
import java.util.ArrayList

/**
 * Built on the platform android.app.DialogFragment, so it is shown through the activity's
 * fragmentManager rather than the support one.
 */
class TextInputDialog : DialogFragment() {
    private lateinit var mInputMethodManager: InputMethodManager
    private lateinit var textEditor: TextEditor
    private lateinit var textInputCloseListener: TextInputCloseListener
    /**
     * Last color parsed from the picker; the picker handler copies it into either the text color
     * or the background color.
     */
    private var mColorCode = 0
    /**
     * Decides where picker colors go: true after the background button is tapped, false after the
     * text-color button; it starts false even when a background color was passed in.
     */
    private var isTextBackground = false
    private var textBackgroundColorCode = Color.WHITE.toString()
    private var textColorCode = Color.WHITE

    /**
     * A value of 0 means no background; the text-color button sets it to 0 and onDone reports it
     * as is.
     */
    private var currentBackgroundColor = 0
    private var currentTextColor = Color.WHITE
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Full-screen window with a transparent background, so only the layout's own views are
            // drawn.
            dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Every stop dismisses the dialog and notifies the close listener, so leaving the screen ends
     * the edit whether or not it was confirmed.
     */
    override fun onStop() {
        dismiss()
        if (textInputCloseListener != null) {
            textInputCloseListener.onCloseclick()
        }
        super.onStop()

    }

    /**
     * Receives the confirmed text with the text color, the background color (0 for none) and the
     * chosen typeface, which is nullable because ResourcesCompat.getFont returns a nullable value.
     */
    interface TextEditor {
        fun onDone(inputText: String?, color: Int, backgroundColor: Int, typeface: Typeface?)
    }

    /**
     * Called from onStop each time the dialog stops, confirmed or not.
     */
    interface TextInputCloseListener {
        fun onCloseclick()
    }

    fun setOnTextEditorListener(textEditor: TextEditor) {
        this.textEditor = textEditor
    }

    fun setOnTextInputCloseListener(textInputCloseListener: TextInputCloseListener) {
        this.textInputCloseListener = textInputCloseListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_photo_editor_text_dialog, container, false)
    }

    private var typeface: Typeface? = null;

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the activity; the keyboard toggle below and the confirm handler both use it.
        mInputMethodManager =
                activity!!.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        getView()!!.findViewById<HorizontalSlideColorPicker>(R.id.hscTextColorPicker)
                .setOnColorChangedListener(object : HorizontalSlideColorPicker.OnColorChangedListener {
                    override fun onColorChanged(colorCode: String) {
                        // The picker delivers a color string, which is parsed here;
                        // Color.parseColor throws on a string it cannot parse.
                        mColorCode = Color.parseColor(colorCode)
                        if (isTextBackground) {
                            currentBackgroundColor = mColorCode
                            // Keeps text readable in background mode. If the new background equals
                            // the text color, the text switches to the default text color, or to
                            // white when the background is that default color itself. Example:
                            // picking the default color while the text is also the default makes
                            // the text white; picking white under white text makes the text the
                            // default color.
                            if (currentBackgroundColor == currentTextColor) {
                                if (currentBackgroundColor == ContextCompat.getColor(
                                                activity!!,
                                                R.color.textBackgroundDefaultTextColor
                                        )
                                        && currentTextColor == ContextCompat.getColor(
                                                activity!!,
                                                R.color.textBackgroundDefaultTextColor
                                        )
                                ) {
                                    currentTextColor = Color.WHITE
                                } else {
                                    currentTextColor = ContextCompat.getColor(
                                            activity!!,
                                            R.color.textBackgroundDefaultTextColor
                                    )
                                }
                            }
                            // Background mode recolors the button face, the text field and both
                            // icons so the preview matches what onDone will report.
                            getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground)
                                    .setBackgroundColor(currentBackgroundColor)
                            getView()!!.findViewById<EditText>(R.id.etTextInput)
                                    .setBackgroundColor(currentBackgroundColor)
                            getView()!!.findViewById<EditText>(R.id.etTextInput)
                                    .setTextColor(currentTextColor)
                            getView()!!.findViewById<EditText>(R.id.etTextInput)
                                    .setHintTextColor(currentTextColor)
                            getView()!!.findViewById<ImageView>(R.id.textBackgroundText)
                                    .setColorFilter(currentTextColor)
                            getView()!!.findViewById<ImageView>(R.id.ivTextColor)
                                    .setColorFilter(currentTextColor)
                        } else {
                            // Text mode changes only the text, hint and icon tints; the background
                            // stays as it was.
                            currentTextColor = mColorCode
                            getView()!!.findViewById<EditText>(R.id.etTextInput)
                                    .setTextColor(currentTextColor)
                            getView()!!.findViewById<EditText>(R.id.etTextInput)
                                    .setHintTextColor(currentTextColor)
                            getView()!!.findViewById<ImageView>(R.id.ivTextColor)
                                    .setColorFilter(currentTextColor)
                            getView()!!.findViewById<ImageView>(R.id.textBackgroundText)
                                    .setColorFilter(currentTextColor)
                        }

                    }
                })
        currentTextColor = Color.WHITE
        getView()!!.findViewById<EditText>(R.id.etTextInput)
                .setText(arguments!!.getString(EXTRA_INPUT_STRING))
        // The argument text color is applied to the text, the hint and the text-color icon before
        // the background is handled.
        currentTextColor = arguments!!.getInt(EXTRA_COLOR_CODE)
        getView()!!.findViewById<EditText>(R.id.etTextInput).setTextColor(currentTextColor)
        getView()!!.findViewById<EditText>(R.id.etTextInput).setHintTextColor(currentTextColor)
        getView()!!.findViewById<ImageView>(R.id.ivTextColor).setColorFilter(currentTextColor)
        // A background argument of 0 means none; show(activity) passes 0.
        currentBackgroundColor = arguments!!.getInt(EXTRA_TEXT_BACKGROUND_COLOR)
        // Opens the keyboard as soon as the view is ready.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)


        // With no background, white is used only to paint the button face. Otherwise the
        // background button gets the selector outline so it looks selected. currentBackgroundColor
        // is set from the arguments again at the end of this method, so this white is never
        // reported.
        if (currentBackgroundColor == 0) {
            currentBackgroundColor = Color.WHITE
        } else {
            getView()!!.findViewById<ImageView>(R.id.ivTextColor).foreground =
                    null
            getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground).setForeground(
                    ContextCompat.getDrawable(
                            context!!,
                            R.drawable.bg_text_photo_editor_selector
                    )
            )
        }
        // White text on a white face would hide the icon, so the preview uses the default text
        // color; the argument color is restored a few lines below.
        if (currentBackgroundColor == Color.WHITE && currentTextColor == Color.WHITE) {
            currentTextColor = ContextCompat.getColor(
                    activity!!,
                    R.color.textBackgroundDefaultTextColor
            )
        }
        getView()!!.findViewById<EditText>(R.id.etTextInput)
                .setBackgroundColor(currentBackgroundColor)
        getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground)
                .setBackgroundColor(currentBackgroundColor)
        getView()!!.findViewById<ImageView>(R.id.textBackgroundText).setColorFilter(currentTextColor)

        // From here the text color is the argument again. onDone reports it until the user picks
        // a color or taps the background button.
        currentTextColor = arguments!!.getInt(EXTRA_COLOR_CODE)
        // Font reported if the user never taps the font button; it matches the first entry of the
        // list below.
        typeface = ResourcesCompat.getFont(activity!!, R.font.montserrat_alternates_medium_0);

        // Raises the three controls above their sibling views in drawing order.
        getView()!!.findViewById<TextView>(R.id.tvFontFamily).bringToFront()
        getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground).bringToFront()
        getView()!!.findViewById<ImageView>(R.id.ivTextColor).bringToFront()
        // Order matters: slot i holds the font for count i + 1 and must match the labels set in
        // the click handler.
        var typefaceType: ArrayList<Typeface?> = ArrayList()
        typefaceType.add(ResourcesCompat.getFont(activity!!, R.font.montserrat_alternates_medium_0))
        typefaceType.add(ResourcesCompat.getFont(activity!!, R.font.couriernew))
        typefaceType.add(ResourcesCompat.getFont(activity!!, R.font.impacted))
        typefaceType.add(ResourcesCompat.getFont(activity!!, R.font.great_vibes_regular))
        // 1-based position in typefaceType, cycled on each tap
        var count = 1;
        getView()!!.findViewById<TextView>(R.id.tvFontFamily).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Worked cycle: count starts at 1, so the first tap gives 2 and selects the second
                // font, labelled Typewritter. Later taps give 3 (Strong) and 4 (Calligraphy, after
                // which count resets to 0), and the next tap gives 1, back to Modern.
                count++
                val size = typefaceType.size
                // Maps count to a list slot; because count is always 1 to 4 here, this is the same
                // as typefaceType[count - 1].
                for (i in 1..size) {
                    if (count == i) {
                        typeface = typefaceType.get(i - 1)
                        break
                    }
                }

                getView()!!.findViewById<TextView>(R.id.tvFontFamily).typeface = typeface
                // Labels are chosen by the same count, so they stay in step with the list order
                // above.
                if (count == 1) {
                    getView()!!.findViewById<TextView>(R.id.tvFontFamily).text = "Modern"
                } else if (count == 2) {
                    getView()!!.findViewById<TextView>(R.id.tvFontFamily).text = "Typewritter"
                } else if (count == 3) {
                    getView()!!.findViewById<TextView>(R.id.tvFontFamily).text = "Strong"
                } else if (count == 4) {
                    getView()!!.findViewById<TextView>(R.id.tvFontFamily).text = "Calligraphy"
                }

                getView()!!.findViewById<EditText>(R.id.etTextInput).typeface = typeface
                // Resetting to 0 after the last font lets the next increment land on 1.
                if (count == 4) {
                    count = 0;
                }


            }
        })

        getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // From now on picker colors go to the background.
                        isTextBackground = true
                        // Setting a foreground on an ImageView needs API 23, hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getView()!!.findViewById<ImageView>(R.id.ivTextColor).foreground =
                                    null
                            getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground).setForeground(
                                    ContextCompat.getDrawable(
                                            context!!,
                                            R.drawable.bg_text_photo_editor_selector
                                    )
                            )
                        }
                        // Entering background mode always starts from white; if the text is also
                        // white, it switches to the default text color so it stays visible.
                        currentBackgroundColor = Color.WHITE
                        if (currentBackgroundColor == Color.WHITE && currentTextColor == Color.WHITE) {
                            currentTextColor = ContextCompat.getColor(
                                    activity!!,
                                    R.color.textBackgroundDefaultTextColor
                            )
                        }
                        getView()!!.findViewById<ImageView>(R.id.ivTextColor)
                                .setColorFilter(currentTextColor)
                        getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground)
                                .setBackgroundColor(currentBackgroundColor)
                        getView()!!.findViewById<EditText>(R.id.etTextInput)
                                .setBackgroundColor(currentBackgroundColor)
                        getView()!!.findViewById<EditText>(R.id.etTextInput)
                                .setTextColor(currentTextColor)
                        getView()!!.findViewById<EditText>(R.id.etTextInput)
                                .setHintTextColor(currentTextColor)
                    }

                })

        getView()!!.findViewById<ImageView>(R.id.ivTextColor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Picker colors go to the text again.
                isTextBackground = false;
                getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground).setForeground(null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getView()!!.findViewById<ImageView>(R.id.ivTextColor).setForeground(
                            ContextCompat.getDrawable(
                                    context!!,
                                    R.drawable.bg_text_photo_editor_selector
                            )
                    )
                }
                // 0 is a fully transparent color int, so the text field loses its background and
                // onDone reports 0 for no background.
                currentBackgroundColor = 0
                getView()!!.findViewById<EditText>(R.id.etTextInput)
                        .setBackgroundColor(currentBackgroundColor)
                if (currentBackgroundColor == 0) {
                    // The button face is painted white for display. Its icon takes the text color,
                    // or the default text color when the text is white, so it shows against the
                    // white face.
                    getView()!!.findViewById<FrameLayout>(R.id.frmTextBackground).setBackgroundColor(Color.WHITE)
                    if (currentTextColor != Color.WHITE) {
                        getView()!!.findViewById<ImageView>(R.id.textBackgroundText).setColorFilter(currentTextColor)
                    } else {
                        getView()!!.findViewById<ImageView>(R.id.textBackgroundText).setColorFilter(
                                ContextCompat.getColor(
                                        activity!!,
                                        R.color.textBackgroundDefaultTextColor
                                )
                        )
                    }
                }
            }

        })

        getView()!!.findViewById<ImageView>(R.id.ivConfirmBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Hides the keyboard first, then dismisses; the text is read from the view after
                // dismiss() has been called.
                mInputMethodManager.hideSoftInputFromWindow(view?.getWindowToken(), 0)
                dismiss()
                val inputText: String = getView()!!.findViewById<EditText>(R.id.etTextInput).text.toString()
                // Empty text sends no callback, so confirming with nothing typed adds nothing. The
                // colors and typeface sent are whatever the handlers above last left in the shared
                // fields.
                if (!TextUtils.isEmpty(inputText) && textEditor != null) {
                    textEditor.onDone(inputText, currentTextColor, currentBackgroundColor, typeface)
                }
            }

        })
        // Runs last so the reported background is the argument value rather than the display white
        // until the user taps a button. With 0, the text field becomes transparent while the
        // button face stays white.
        currentBackgroundColor = arguments!!.getInt(EXTRA_TEXT_BACKGROUND_COLOR)
        getView()!!.findViewById<EditText>(R.id.etTextInput).setBackgroundColor(currentBackgroundColor)
    }

    companion object {
        /**
         * Argument keys, read back in onViewCreated.
         */
        var EXTRA_INPUT_STRING = "extra_input_text"
        /**
         * Used only as the Bundle key for the text color; the value is never parsed as a color.
         */
        var EXTRA_COLOR_CODE = "#ffffff"
        var EXTRA_TEXT_BACKGROUND_COLOR = "extra_text_background_color"
        var TAG = TextInputDialog::class.java.simpleName
        /**
         * Puts the start values into the arguments and shows the dialog under TAG. Colors are ARGB
         * ints, and a textBackGroundColor of 0 means no background.
         */
        fun show(
                appCompatActivity: AppCompatActivity,
                inputText: String,@ColorInt
                colorCode: Int,@ColorInt textBackGroundColor:Int
        ): TextInputDialog {
            val args = Bundle()
            args.putString(EXTRA_INPUT_STRING, inputText)
            args.putInt(EXTRA_COLOR_CODE, colorCode)
            args.putInt(EXTRA_TEXT_BACKGROUND_COLOR, textBackGroundColor)
            val fragment = TextInputDialog()
            fragment.arguments = args
            fragment.show(appCompatActivity.fragmentManager, TAG)
            return fragment
        }

        /**
         * Starts with empty text, white text and no background.
         */
        fun show(appCompatActivity: AppCompatActivity): TextInputDialog {
            return show(
                    appCompatActivity,
                    "",
                    Color.WHITE,
                    0
            )
        }
    }
}
