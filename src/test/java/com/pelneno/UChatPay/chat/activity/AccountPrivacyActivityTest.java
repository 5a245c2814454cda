package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** J23: Settings > Account > Privacy: last seen, profile photo, status and read receipts. */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyActivityTest {

    @Test
    public void choicesAreKeptAndShownAgainNextTime() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        AccountPrivacyActivity privacy = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
        assertEquals("None", ((TextView) privacy.findViewById(R.id.tvContactCount)).getText().toString());

        privacy.findViewById(R.id.rbNobody).performClick();
        privacy.findViewById(R.id.rbMyContactST).performClick();
        ((Switch) privacy.findViewById(R.id.readReceiptsSwitchButton)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();

        PrefManager prefs = new PrefManager(privacy);
        assertEquals("2", prefs.getLastSeen());
        assertEquals("1", prefs.getStatusSetting());
        assertEquals("0", prefs.getProfilePhoto());
        assertEquals("0", prefs.getReadReceiptStatusSetting());

        AccountPrivacyActivity again = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
        assertEquals(R.id.rbNobody, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(R.id.rbMyContactST, ((RadioGroup) again.findViewById(R.id.radioGroupST)).getCheckedRadioButtonId());
        assertEquals(R.id.rbEveryonePP, ((RadioGroup) again.findViewById(R.id.radioGroupPP)).getCheckedRadioButtonId());
        assertFalse(((Switch) again.findViewById(R.id.readReceiptsSwitchButton)).isChecked());
    }

}
