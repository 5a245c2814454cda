// Stand-in for CountryCodePicker (com.rilixtech.CountryCodePicker): shows the chosen country's calling code, lets the user pick another, and formats a registered phone field for it.
package com.rilixtech;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Countries and codes come from libphonenumber; the first choice is the SIM's country, else the locale's. */
public class CountryCodePicker extends RelativeLayout {

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final TextView label;
    private String nameCode;
    private TextView phoneNumberTextView;
    private PhoneNumberFormattingTextWatcher formatter;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The picker attributes from layout XML, such as a default country, are not read here: attrs
     * only reaches RelativeLayout, unlike the library, which reads them.
     */
    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        select(initialCountry(context));
        setOnClickListener(v -> showPicker());
    }

    private String initialCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = telephony == null ? null : telephony.getSimCountryIso();
        if (sim != null && phoneUtil.getSupportedRegions().contains(sim.toUpperCase(Locale.US))) {
            return sim.toUpperCase(Locale.US);
        }
        String locale = Locale.getDefault().getCountry();
        if (phoneUtil.getSupportedRegions().contains(locale)) {
            return locale;
        }
        return sortedRegions().get(0);
    }

    private List<String> sortedRegions() {
        List<String> regions = new ArrayList<>(phoneUtil.getSupportedRegions());
        Collections.sort(regions, (a, b) -> displayName(a).compareToIgnoreCase(displayName(b)));
        return regions;
    }

    private static String displayName(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    private void select(String region) {
        nameCode = region;
        // The label is plain text, for example "+60 MY" for region MY, with no flag image, unlike
        // the library, which shows the flag by default.
        label.setText(getSelectedCountryCodeWithPlus() + " " + region);
        if (phoneNumberTextView != null) {
            if (formatter != null) phoneNumberTextView.removeTextChangedListener(formatter);
            formatter = new PhoneNumberFormattingTextWatcher(region);
            phoneNumberTextView.addTextChangedListener(formatter);
        }
    }

    private void showPicker() {
        final List<String> regions = sortedRegions();
        String[] items = new String[regions.size()];
        for (int i = 0; i < items.length; i++) {
            String region = regions.get(i);
            items[i] = displayName(region) + " (+" + phoneUtil.getCountryCodeForRegion(region) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> select(regions.get(which)))
                .show();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + phoneUtil.getCountryCodeForRegion(nameCode);
    }

    /** The ISO 3166 code of the chosen country, such as "MY". */
    public String getSelectedCountryNameCode() {
        return nameCode;
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberTextView = textView;
        select(nameCode);
    }
}
