// Stand-in for ATMInput (com.earthling.atminput.ATMEditText): an amount field filled from the right like a cash machine's, "1","2","3" giving 1.23.
package com.earthling.atminput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Only the digits typed count. Decimals: the last two digits are the cents. Delimiter: thousands
 * separated by ",". Spacing: a space between thousands groups (after the comma when both are on).
 * No digits, or only zeros, give an empty field.
 */
public class ATMEditText extends AppCompatEditText {

    public boolean Decimals = true;
    public boolean Delimiter = true;
    public boolean Spacing = false;

    private boolean formatting;

    public ATMEditText(Context context) {
        super(context);
        init();
    }

    public ATMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                setSelection(getText() == null ? 0 : getText().length());
            }
        });
        if (getText() != null && getText().length() > 0) {
            setText(getText().toString());
        }
    }

    private String format(String text) {
        String digits = text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.isEmpty()) {
            return "";
        }
        String whole = digits;
        String cents = null;
        if (Decimals) {
            while (whole.length() < 3) whole = "0" + whole;
            cents = whole.substring(whole.length() - 2);
            whole = whole.substring(0, whole.length() - 2);
        }
        String separator = (Delimiter ? "," : "") + (Spacing ? " " : "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) grouped.append(separator);
            grouped.append(whole.charAt(i));
        }
        return cents == null ? grouped.toString() : grouped + "." + cents;
    }
}
