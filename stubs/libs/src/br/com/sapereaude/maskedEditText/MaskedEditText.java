// Stand-in for MaskedEditText (br.com.sapereaude.maskedEditText.MaskedEditText): an EditText whose raw text is what the user typed, without mask characters.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** No mask is set (the app's layouts give none), so the raw text is the whole text. */
public class MaskedEditText extends AppCompatEditText {

    public MaskedEditText(Context context) {
        super(context);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getRawText() {
        return getText() == null ? "" : getText().toString();
    }
}
