/*
 * Shows the chat help menu, whose four rows open the about, FAQ, contact and terms screens, under
 * a shared header whose left icon acts as back. onCreate fixes the order: init looks up the rows
 * and the header container, onClickListener then attaches handlers to those rows, and
 * newHeaderSetup resizes the container that init found, so reordering these calls would leave
 * fields null when they are used. Each handler calls singleClickOnly with the tapped view before
 * it starts its screen.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.WallpaperAdapter;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class HelpActivity extends BaseActivityChat{


    private LinearLayout lin_Aboutus,lin_faq,lin_contact_us,lin_termscondition;
    private EditText et_dispname,et_status;
    private CircleImageView civProfilePic;
    private RecyclerView recyclerView;
    private ArrayList<Integer> imagelist = new ArrayList<>();
    private WallpaperAdapter mAdapter;
    private RelativeLayout rel_headermain;
    private PrefManager prefManager;

    public TextView txt_search,txt_upaychat;
    public ImageView iv_search,iv_center;
    public View header;
    public RelativeLayout iconLeft,iconRight,rl_search_tab;
    public  ImageView iv_contact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Registers this screen as the active context, which getActiveContext returns when the
        // about and terms handlers build their intents.
        setActiveContext(this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = (RelativeLayout)findViewById(R.id.rel_headermain);

        lin_Aboutus = (LinearLayout)findViewById(R.id.lin_Aboutus);
        lin_faq = (LinearLayout) findViewById(R.id.lin_faq);
        lin_contact_us = (LinearLayout) findViewById(R.id.lin_contact_us);
        lin_termscondition = (LinearLayout)findViewById(R.id.lin_termscondition);

        prefManager = new PrefManager(this);
    }

    public void onClickListener() {

        lin_Aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                Intent in = new Intent(getActiveContext(), AboutUchatActivity.class);
                // The about screen is opened with tabtype "1"; FLAG_ACTIVITY_CLEAR_TOP closes any
                // screens above an AboutUchatActivity already in the task instead of stacking a
                // second one.
                in.putExtra("tabtype", "1");
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

        lin_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                // FAQ and contact start the same activity with the same fragment key; only the
                // static BaseActivity.HelpType differs ("1" here, "2" for contact), and it is set
                // before startActivity so the value is already in place when the new screen opens.
                BaseActivity.HelpType = "1";
                startActivity(new Intent(HelpActivity.this, PostMainActivity.class).putExtra("key_fragment",
                        "help_n_support_fragment"));
            }
        });

        lin_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                BaseActivity.HelpType = "2";
                startActivity(new Intent(HelpActivity.this, PostMainActivity.class).putExtra("key_fragment",
                        "help_n_support_fragment"));
            }
        });

        lin_termscondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                Intent in = new Intent(getActiveContext(), TermPrivacyActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

    }

    public void newHeaderSetup()
    {
        iv_center = (ImageView)findViewById(R.id.iv_center);
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);

        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        // Loads the header's center image from the theme setting read statically from PrefManager,
        // so the header follows the chosen theme.
        Glide.with(getActiveContext())
                .load(PrefManager.getThemeSetting())
                .into(iv_center);

        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)rel_headermain.getLayoutParams();
        // The height is in raw pixels, so 250 makes a physically taller header on low-density
        // screens than on high-density ones.
        layoutParams.height=250;
        rel_headermain.setLayoutParams(layoutParams);

        // The search icon's slot shows a back arrow and the right icon is hidden, which turns the
        // shared header into a plain back bar; taps on iconLeft go to onBackPressed.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

}
