/*
 * Opens Help and support on its FAQ page by setting the static help type before the activity
 * starts. It then taps the account-type topic and waits for a dialog that holds a PDF viewer with
 * a page in it. The test checks that the PDF was written to the cache directory, that the viewer
 * has one page, and that the page bitmap holds at least one dark pixel. pdfViewer finds the viewer
 * inside the dialog's view tree.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import es.voghdev.pdfviewpager.library.PDFViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Help and support opened on the FAQ page; a tapped topic shows its PDF page in the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the shown page can be read back
public class FaqTopicPdfTest {

    @Test
    public void topicOpensItsPdf() {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // The field is static and read while the screen is built, so it has to be set before
        // start.
        BaseActivity.HelpType = "1"; // as HelpActivity sets it for the FAQ
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getHELP_N_SUPPORT_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the pager is the FAQ page.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        activity.findViewById(R.id.account_type_layout).performClick();
        // A one-element array lets the lambda below store the viewer it found, since a lambda can
        // only read effectively final locals.
        PDFViewPager[] viewer = {null};
        // The && chain short-circuits, so the search only runs once a dialog exists; a child count
        // above zero means a page view has been added.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && (viewer[0] = pdfViewer(ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null && viewer[0].getChildCount() > 0));
        assertTrue(new File(app.getCacheDir(), "account_type.pdf").exists());
        assertEquals(1, viewer[0].getAdapter().getCount());
        // the page is drawn: its title and line are dark on white
        Bitmap page = ((BitmapDrawable) ((ImageView) viewer[0].getChildAt(0)).getDrawable()).getBitmap();
        // One int per pixel, width times height.
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // A white pixel has red 255, so any pixel with red below 100 shows that something dark was
        // drawn.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> Color.red(p) < 100));
    }

    /**
     * Searches depth-first, checking the view itself before its children in child order, and
     * returns the first PDFViewPager it meets, or null when the tree has none.
     */
    private static PDFViewPager pdfViewer(View view) {
        if (view instanceof PDFViewPager) return (PDFViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PDFViewPager found = pdfViewer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
