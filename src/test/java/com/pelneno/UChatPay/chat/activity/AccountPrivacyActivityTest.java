/*
 * Two tests of the privacy screen. The first checks that each choice is written to PrefManager and
 * comes back when the screen is opened again. The second uses live chat sockets to check that,
 * with read receipts off, a read status sent from alice's other device reaches bob as delivered.
 * The first test resets the process state itself; the second gets its connections from
 * ChatScreens.aliceWithBob and Peer.
 */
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Settings > Account > Privacy: last seen, profile photo, status and read receipts; read receipts turned off are sent to no one. */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyActivityTest {

    @Test
    public void choicesAreKeptAndShownAgainNextTime() {
        // The same release build tags that StartApp sets for a device that is not rooted.
        ShadowBuild.setTags("release-keys");
        // Clears static state that earlier tests left in the same JVM.
        AppProcess.fresh();
        AccountPrivacyActivity privacy = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
        // The contact count reads None before any choice is made.
        assertEquals("None", ((TextView) privacy.findViewById(R.id.tvContactCount)).getText().toString());

        // The stored codes follow the choices: Nobody stores "2", My contacts stores "1", and the
        // untouched profile photo keeps "0", which the screen shows as Everyone. Turning read
        // receipts off stores "0".
        privacy.findViewById(R.id.rbNobody).performClick();
        privacy.findViewById(R.id.rbMyContactST).performClick();
        ((Switch) privacy.findViewById(R.id.readReceiptsSwitchButton)).setChecked(false);
        // Runs the work the clicks and the switch posted before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        PrefManager prefs = new PrefManager(privacy);
        assertEquals("2", prefs.getLastSeen());
        assertEquals("1", prefs.getStatusSetting());
        assertEquals("0", prefs.getProfilePhoto());
        assertEquals("0", prefs.getReadReceiptStatusSetting());

        // A new instance has no view state from the first one, so the checked buttons can only
        // come from the stored preferences.
        AccountPrivacyActivity again = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
        assertEquals(R.id.rbNobody, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(R.id.rbMyContactST, ((RadioGroup) again.findViewById(R.id.radioGroupST)).getCheckedRadioButtonId());
        assertEquals(R.id.rbEveryonePP, ((RadioGroup) again.findViewById(R.id.radioGroupPP)).getCheckedRadioButtonId());
        assertFalse(((Switch) again.findViewById(R.id.readReceiptsSwitchButton)).isChecked());
    }

    @Test
    public void readReceiptsTurnedOffReachNoOne() throws Exception {
        Peer bob = ChatScreens.aliceWithBob(RuntimeEnvironment.getApplication());
        Peer aliceTablet = null;
        try {
            AccountPrivacyActivity privacy = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
            ((Switch) privacy.findViewById(R.id.readReceiptsSwitchButton)).setChecked(false);
            shadowOf(Looper.getMainLooper()).idle();
            // A second of real time, because the socket does not run on the main looper that idle
            // drives.
            Thread.sleep(1000); // the setting travels over alice's chat socket

            // alice reads bob's message on her other device: bob is told it was delivered, not that it was read
            aliceTablet = new Peer("alicetan");
            // The same message is marked "2" and then "1". The first m2 bob receives must carry
            // "1", so the "2" never reached him ahead of it.
            aliceTablet.send("1", "m2", new JSONObject().put("msgID", "m-read").put("status", "2").put("target", "boblim"));
            aliceTablet.send("1", "m2", new JSONObject().put("msgID", "m-read").put("status", "1").put("target", "boblim"));
            assertEquals("1", bob.await("m2").getJSONObject("data").getString("status"));
        } finally {
            // 1000 is the WebSocket normal-closure code.
            if (aliceTablet != null) aliceTablet.socket.close(1000, "");
            ChatScreens.closeSockets(bob);
        }
    }

}
