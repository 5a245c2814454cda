/*
 * Logs in as a merchant, taps the dashboard button and opens the QR screen from the intent that
 * tap recorded. It then decodes the bitmap drawn in the image view with the ZXing reader and
 * compares the text. Because the pixels are decoded, the check covers what is rendered, not the
 * string given to an encoder. The after-hook stops and clears the static chat socket, if one
 * exists, so the next test starts without it.
 */
package com.pelneno.UChatPay.upay.fragment.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A merchant shows the shop's QR code to be paid: the QR on screen is the one a customer's scan pays the shop with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the shown QR can be read back
public class MerchantQRCodeTest {

    @After
    public void closeSocket() {
        // The null check lets the hook run after tests that opened no socket. Setting the static
        // field to null keeps a later test from reusing a stopped client.
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void merchantShowsTheShopsPayQr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MerchantDashboardActvityView dashboard = WalletScreens.merchantLogsIn(app);
        dashboard.findViewById(R.id.scan_and_pay_btn).performClick();
        // Robolectric records started activities instead of launching them, so the QR screen is
        // built here from the intent the click recorded.
        PostMainActivity qr = WalletScreens.start(PostMainActivity.class, shadowOf(app).getNextStartedActivity());
        // Runs the work posted while the screen started before the image view is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQrImage)).getDrawable()).getBitmap();
        assertNotNull(shown);
        // getPixels fills ARGB ints row by row, with the stride equal to the width, which is the
        // layout RGBLuminanceSource takes. For example, a 300x300 bitmap gives 90,000 entries.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // decode throws NotFoundException, which fails the test, when no QR can be located in the
        // pixels.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
        assertEquals("2,M1001,1", code); // the shop's pay code, which the scanner routes to merchant pay
    }
}
