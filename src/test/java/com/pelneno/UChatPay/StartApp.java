/*
 * Starts the app's launcher activity under Robolectric with native graphics, draws the window into
 * a PNG, and prints every visible non-empty text in tree order. main runs the class through JUnit
 * so it can be started from the command line. It prints each failure's trace and exits with 0 only
 * when the run succeeds. Before launching, launch sets up what a real device would already
 * provide.
 */
package com.pelneno.UChatPay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileOutputStream;

/** The README's start: launches the app the way Android does, writes a PNG of the screen and prints its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Set before runClasses so that the Robolectric runner sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // a release build on a device that isn't rooted (Robolectric's default build says test-keys)
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start; Robolectric creates them only when asked
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.pelneno.UChatPay.firebaseinitprovider");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.pelneno.UChatPay.com.squareup.picasso");
        com.pelneno.UChatPay.chat.activity.ChatScreens.deviceTones(app); // a phone has a default ringtone and notification tone
        // The activity is found from the manifest's launcher entry and loaded by name, so
        // whichever activity the manifest names is the one started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup drives create, start, resume and visibility. The looper idle then runs the work
        // those steps posted, such as first-layout callbacks.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The output path can be overridden with the start.png system property.
        String out = System.getProperty("start.png", "target/start.png");
        // Each side is at least 1 px, because createBitmap rejects a zero size if the window has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + out);
        printText(root);
    }

    private static void printText(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks depth first, visiting children in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
