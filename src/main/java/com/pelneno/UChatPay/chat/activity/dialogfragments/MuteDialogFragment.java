/*
 * Shows a dialog where the user picks a mute length of eight hours, one week or one year, and
 * reports the end time through a listener. The host calls passValue with an Activity context
 * before the dialog starts, because onStart casts that context to size the window. The host must
 * also assign callback before any button is pressed. OK turns the checked radio button into an
 * absolute epoch-millisecond timestamp string and passes it to onMuteOkListeners. Cancel calls
 * onMuteCancelListeners, and both buttons then dismiss the dialog.
 */
package com.pelneno.UChatPay.chat.activity.dialogfragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelneno.UChatPay.R;

import java.util.Objects;

public class MuteDialogFragment extends DialogFragment {
    public static String TAG = "MuteDialogFragment";
    private Context context = null;
    private String val_old = "", val_hrs = "hrs", val_week = "week", val_year = "year";
    /**
     * Receives the button results; both click handlers call it directly, so it has to be assigned
     * before the dialog is shown.
     */
    public MuteOperationListeners callback;

    private RadioGroup radioGroup;
    private RadioButton rbtn_eight_hrs, rbtn_week, rbtn_year;
    private CheckBox chkbx_show_notification;
    private Button btn_cancel, btn_ok;

    public interface MuteOperationListeners {
        void onMuteOkListeners(String muteUntil);
        void onMuteCancelListeners();
    }

    /**
     * Stores the context that onStart uses, plus the earlier mute value; the context has to be an
     * Activity because onStart casts it.
     */
    public void passValue(Context context, String val_old) {
        this.context = context;
        this.val_old = val_old;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps dismiss the dialog without calling either listener method.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_fragment_mute, container, false);

        radioGroup = view.findViewById(R.id.rbt_group);
        rbtn_eight_hrs = view.findViewById(R.id.rbtn_eight_hrs);
        rbtn_week = view.findViewById(R.id.rbtn_week);
        rbtn_year = view.findViewById(R.id.rbtn_year);
        chkbx_show_notification = view.findViewById(R.id.chkbx_show_notification);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_ok = view.findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMuteCancelListeners();
                dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String muteForm = "", muteTo = "";
                String nowTime = String.valueOf(System.currentTimeMillis());

                // Each branch adds a fixed span to the current time: 8*60*60*1000 = 28,800,000 ms
                // for eight hours, and 7*24*60*60*1000 = 604,800,000 ms for a week, which still
                // fits in an int. For a year, 365L*24*60*60*1000 = 31,536,000,000 ms, and the L
                // makes the product long so it does not overflow.
                if(rbtn_eight_hrs.isChecked()) {
                    muteForm = val_hrs;
                    muteTo = String.valueOf(Long.parseLong(nowTime) + 8*60*60*1000);
                } else if(rbtn_week.isChecked()) {
                    muteForm = val_week;
                    muteTo = String.valueOf(Long.parseLong(nowTime) + 7*24*60*60*1000);
                } else if(rbtn_year.isChecked()) {
                    muteForm = val_year;
                    muteTo = String.valueOf(Long.parseLong(nowTime) + 365L*24*60*60*1000);
                }

                // If no radio button is checked, muteTo stays empty and the listener receives an
                // empty string.
                callback.onMuteOkListeners(String.valueOf(muteTo));
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Width is 90% of the screen, so a 1080 px wide display gives 972 px, while the height
        // wraps the content.
        Objects.requireNonNull(getDialog().getWindow()).setLayout((int) ((double)width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rounded_white_bg);
    }
}
