/*
 * Shows a grid of prepaid-reload providers. When one is tapped, it stores that provider's IDs,
 * name, image and color in fields inherited from BaseActivity and opens ReloadAmount. onCreate
 * first builds the header and wires the adapter and click listener. It then adds six fixed entries
 * and refreshes the grid once. Tapping the background hides the keyboard, and the left header icon
 * goes back.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter.ReloadAgencyAdapter;
import com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter.ReloadAgencyObject;

public class ReloadAgency extends BaseActivity {

    //Layout
    private View header;
    private TextView titleName;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;

    //GridView
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloadagency);
        setTopColor(ReloadAgency.this);
        setActivecontext(ReloadAgency.this);

        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        gridView = (GridView) findViewById(R.id.gridView);

        // Html.fromHtml renders the title with the first word in red and the second word in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">PREPAID</font></font><font color=\"#000000\"> RELOAD</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Both the new adapter and the inherited reloadAgencyObject list are emptied before the
        // six entries below are added. The click handler indexes reloadAgencyObject by grid
        // position, so that list must hold the entries in the same order as the adapter.
        reloadAgencyAdapter = new ReloadAgencyAdapter(getApplicationContext(), R.layout.adaptertransferhistory);
        reloadAgencyAdapter.clear();
        reloadAgencyObject.clear();
        gridView.setAdapter(reloadAgencyAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position picks the matching entry. For example, tapping the third cell reads
                // the entry whose tID is "2" and whose pID is "2".
                ReloadAgencyObject gridObject = reloadAgencyObject.get(position);
                String teclcoID = gridObject.tID;
                String productID = gridObject.pID;
                String name = gridObject.name;
                int image = gridObject.image;
                int color = gridObject.color;

                // Product ID "99" is ignored, and none of the entries added here uses it. For any
                // other entry, the choice is copied into inherited fields that ReloadAmount reads
                // in onCreate and onResume. Amount, phone and number are reset so that values from
                // an earlier reload are not carried into this one.
                if (!productID.equalsIgnoreCase("99")) {
                    reloadtelcoID = teclcoID;
                    reloadproductID = productID;
                    reloadName = name;
                    reloadImage = image;
                    reloadColor = color;
                    reloadAmount = "";
                    reloadPhone = "";
                    reloadNo = "";

                    Intent intent = new Intent(ReloadAgency.this, ReloadAmount.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a ReloadAmount already sits in the task's
                    // stack, the activities above it are closed instead of a second copy being
                    // stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        //(tID, pID, name, image, color)
        reloadAgencyAdapter.add(new ReloadAgencyObject("1", "14", "HOTLINK", R.drawable.mr_maxis,
                R.color.transparentColor));

        reloadAgencyAdapter.add(new ReloadAgencyObject("3", "5", "CELCOM", R.drawable.mr_xpax,
                R.color.transparentColor));

        reloadAgencyAdapter.add(new ReloadAgencyObject("2", "2", "DIGI", R.drawable.mr_dg,
                R.color.transparentColor));

        reloadAgencyAdapter.add(new ReloadAgencyObject("7", "10", "TUNETALK", R.drawable.mr_tunetalk,
                R.color.transparentColor));

        reloadAgencyAdapter.add(new ReloadAgencyObject("5", "7", "UMOBILE", R.drawable.mr_umobile,
                R.color.transparentColor));

        reloadAgencyAdapter.add(new ReloadAgencyObject("8", "11", "XOX", R.drawable.mr_xox,
                R.color.transparentColor));

        // Called once after all six adds, so the grid redraws a single time with every cell.
        reloadAgencyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // The shared active context is pointed back at this screen before super.onResume, for
        // example when the user returns from ReloadAmount.
        setActivecontext(ReloadAgency.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the left back icon stays visible. The right icon and the "Details" label are hidden,
     * and their listeners do nothing.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);

        // View.findViewById checks the view itself first, so this lookup on the header view for
        // the same id returns that header view again.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        //Setup Header
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view holds focus, and then there is no window token
        // to pass, so hiding is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }
}
