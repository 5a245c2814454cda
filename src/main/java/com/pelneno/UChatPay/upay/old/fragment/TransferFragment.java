/*
 * Shows the fund transfer menu: one button opens TransferDetails and the other opens
 * InterbankDetails, both with FLAG_ACTIVITY_CLEAR_TOP. Tapping the background or scrolling the
 * ScrollView hides the soft keyboard through hideSoftKeyboard. The scroll listener is added in
 * onCreateView and removed in onDestroyView. The pager found in the layout is kept in a public
 * static field.
 */
package com.pelneno.UChatPay.upay.old.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.login.InterbankDetails;
import com.pelneno.UChatPay.upay.activity.login.TransferDetails;

public class TransferFragment extends Fragment {

    /**
     * Static, so every instance shares it and it holds the pager from the most recent
     * onCreateView.
     */
    public static ViewPager viewPager;
    private TextView titleName;
    private LinearLayout mainBackground;
    private Button nextButton, interbankButton;
    private ScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.transferfragment, container, false);

        titleName=(TextView)rootView.findViewById(R.id.titleName);
        mainBackground=(LinearLayout)rootView.findViewById(R.id.mainBackground);
        nextButton = (Button)rootView.findViewById(R.id.nextButton);
        interbankButton = (Button)rootView.findViewById(R.id.interbankButton);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        viewPager =  (ViewPager) rootView.findViewById(R.id.pager);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">TRANSFER</font></font><font color=\"#000000\"> FUND</font>"));


        // A tap on the background is the way to close the keyboard without scrolling.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                hideSoftKeyboard();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(getContext(), TransferDetails.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        interbankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(getContext(), InterbankDetails.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // manage the keyboard
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                hideSoftKeyboard();
            }
        };
        // Kept in a field so that onDestroyView can remove this exact listener from the observer.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the listener registered in onCreateView before the base class tears down the
        // view.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDestroyView();
    }


    /**************************************************************************************** Function to hide the keyboard
     */
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token lookup below needs a
        // focused view; the window used is BaseActivity.getActivecontext(), not this fragment's
        // host.
        if(BaseActivity.getActivecontext().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.getActivecontext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(BaseActivity.getActivecontext().getCurrentFocus().getWindowToken(),
                    0);
        }
    }

}
