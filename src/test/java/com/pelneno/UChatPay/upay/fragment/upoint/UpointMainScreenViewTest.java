/*
 * Checks that UpointBaseActivity shows the gold and silver coin counts the loyalty server reports
 * for alicetan. It fetches /api/loyalty-points/details directly with the signed-in token and
 * formats both values with one DecimalFormat before comparing them with the screen.
 */
package com.pelneno.UChatPay.upay.fragment.upoint;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.text.DecimalFormat;

/** The U-Point screen shows the user's gold and silver coin balances from the loyalty server. */
@RunWith(RobolectricTestRunner.class)
public class UpointMainScreenViewTest {

    @Test
    public void showsCoinBalances() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        JSONObject points = new JSONObject(call("/api/loyalty-points/details", null, BaseActivity.passAccessToken));

        Activity activity = start(UpointBaseActivity.class, new Intent(app, UpointBaseActivity.class));
        // This pattern groups thousands and drops fractions, so 12345.0 becomes "12,345".
        DecimalFormat format = new DecimalFormat("#,###,###");
        String gold = format.format(points.getDouble("balance_gold_coins"));
        // The gold count is used as the readiness signal; waitFor's result is not asserted, so the
        // assertEquals below reports the mismatch if it never appears.
        waitFor(() -> {
            TextView shown = activity.findViewById(R.id.txt_upoint);
            return shown != null && gold.contentEquals(shown.getText());
        });
        assertEquals(format.format(points.getDouble("balance_gold_coins")), ((TextView) activity.findViewById(R.id.txt_upoint)).getText().toString());
        // Silver is read only after gold has shown, on the assumption that both come from the same
        // response.
        assertEquals(format.format(points.getDouble("balance_silver_coins")), ((TextView) activity.findViewById(R.id.txt_silver)).getText().toString());
    }
}
