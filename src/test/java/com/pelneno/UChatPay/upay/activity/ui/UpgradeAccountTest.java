/*
 * Signs up a Basic user, signs in and opens PostMainActivity on the upgrade fragment with the
 * Malaysian extra. After a name and card number are typed, takePhoto fills each card side by
 * choosing the first picker item and answering the camera request with a small JPEG written to the
 * cache directory. The Next tap must bring up the in-process dialog and its done button must lead
 * home, while the account endpoint shows the group changed from Basic to Premium.
 */
package com.pelneno.UChatPay.upay.activity.ui;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** A Basic Malaysian user upgrades to Premium with the MyKad number and photos of both sides of the card. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAccountTest {


    @Test
    public void myKadPhotosAndNumberSendTheUpgrade() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the camera choice starts its activity without a runtime permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = "upg" + (System.nanoTime() % 1000000);
        String token = new JSONObject(call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&utp=123456&umn=6019" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        WalletScreens.signIn(app, id);
        // Checked before the flow, so the final Premium value comes from this upgrade.
        assertEquals("Basic", account(token).getString("account_group_type"));

        // the profile's "upgrade now" for a Malaysian
        Intent open = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "upgrade_fragment").putExtra("nationality", "Malaysian");
        PostMainActivity screen = WalletScreens.start(PostMainActivity.class, open);
        ((EditText) screen.findViewById(R.id.upgradeAccNameEdtText)).setText("Siti Aminah");
        ((EditText) screen.findViewById(R.id.upgradeAccIcNumberEdtText)).setText("900101145678");
        takePhoto(screen, R.id.upgradeAccClFrontImage, "front");
        takePhoto(screen, R.id.upgradeAccClBackImage, "back");

        screen.findViewById(R.id.upgradeAccNextBtn).performClick();
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.succesDoneBtn) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Premium Account Upgrade Is In Process", ((TextView) sent.findViewById(R.id.successTvStatus)).getText().toString());
        sent.findViewById(R.id.succesDoneBtn).performClick();
        assertEquals(HomeScreenActivityViewNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Read from the server with the signup token after the dialog closes.
        assertEquals("Premium", account(token).getString("account_group_type"));
    }

    /** Taps a card side, picks "Camera" and returns the camera screen's picture. */
    private static void takePhoto(Activity screen, int side, String name) throws Exception {
        screen.findViewById(side).performClick();
        // Item 0 of the picker dialog that the side tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The intent the app started for a result; receiveResult below needs it to route the
        // answer to the same request.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // A 64 by 40 blue image, compressed to JPEG at quality 90, gives a readable file for the
        // screen to load.
        Bitmap picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) { picture.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // The path is sent as a file URI under the imagePath extra, the key this result intent
        // carries back.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("imagePath", Uri.fromFile(photo).toString()));
        // Lets the screen handle the result before the next side is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JSONObject account(String token) throws Exception {
        return new JSONObject(call("/api/account/dt", null, token)).getJSONObject("data").getJSONObject("attributes");
    }
}
