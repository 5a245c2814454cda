/*
 * Builds four tabs and shows one fragment at a time in the container, creating a new fragment on
 * every tab change. On recreation the fragment restored in the container decides which tab is
 * selected, and only a fresh start shows the first tab itself.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.fragment.AccountFragment;
import com.pelneno.UChatPay.upay.old.fragment.DepositFragment;
import com.pelneno.UChatPay.upay.old.fragment.OthersFragment;
import com.pelneno.UChatPay.upay.old.fragment.TransferFragment;

/**
 * The older wallet's home after login or a finished application: four tabs (Account, Transfer,
 * Deposit, Others), each showing its fragment in the container. Account is shown first.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        setTopColor(this);
        setActivecontext(this);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tabs are added before the listener, so the automatic selection of the first tab
        // calls nothing.
        tabLayout.addTab(tabLayout.newTab().setText("Account"));
        tabLayout.addTab(tabLayout.newTab().setText("Transfer"));
        tabLayout.addTab(tabLayout.newTab().setText("Deposit"));
        tabLayout.addTab(tabLayout.newTab().setText("Others"));
        if (savedInstanceState != null) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
            // Maps the restored fragment back to its tab: a DepositFragment gives 2, while an
            // AccountFragment or an empty container gives 0.
            int restored = current instanceof TransferFragment ? 1
                    : current instanceof DepositFragment ? 2
                    : current instanceof OthersFragment ? 3 : 0;
            TabLayout.Tab restoredTab = tabLayout.getTabAt(restored);
            if (restoredTab != null) {
                restoredTab.select();
            }
        }
        // Registered after the restored selection, so restoring does not replace the fragment that
        // came back.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager brings back the container's fragment, so only a fresh
        // start shows one.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 1) {
            fragment = new TransferFragment();
        } else if (position == 2) {
            fragment = new DepositFragment();
        } else if (position == 3) {
            fragment = new OthersFragment();
        } else {
            // Any position other than 1 to 3 falls back to Account.
            fragment = new AccountFragment();
        }
        // replace drops the previous fragment, so a tab shown again starts from a new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        // The active context is set before the base class resumes.
        setActivecontext(this);
        super.onResume();
    }
}
