/*
 * Starred-messages screen: it inflates its layout, binds the back button, a "more" button and a
 * RecyclerView, and wires the two buttons. No adapter is attached to the list here.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

public class StarredMessageActivity extends BaseActivityChat {
    public ImageView iv_back;
    public ImageView moreBtn;
    public RecyclerView listItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActiveContext(this);
        setContentView(R.layout.activity_starred_message);

        // init must run after setContentView, because findViewById searches the layout set there.
        init();
    }

    public void init() {
        iv_back = findViewById(R.id.iv_back);
        moreBtn = findViewById(R.id.moreBtn);
        listItem = findViewById(R.id.listItem);

        setupBtnFunction();
    }

    public void setupBtnFunction() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button currently only shows a short "more" toast.
                Toast.makeText(getActiveContext(), "more", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
