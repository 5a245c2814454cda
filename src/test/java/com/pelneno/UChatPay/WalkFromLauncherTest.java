package com.pelneno.UChatPay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.internal.FacebookInitProvider;
import com.pelneno.UChatPay.chat.activity.ChatScreens;
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.fragment.gift.GiftMainPageFragmentView;
import com.pelneno.UChatPay.upay.fragment.home.HomeScreenFragmentView;
import com.pelneno.UChatPay.upay.fragment.inbox.InboxFragmentView;
import com.pelneno.UChatPay.upay.fragment.transactionHistory.TransactionHistoryFragmentView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A new user's way in on a phone of 360 x 740 dp, by touch from the launcher: the disclosure, the login, the wallet home
 * and its tabs, then the transfer and the chat home from its first tab. Each control that the screens wire must show
 * with a size, on the window, and answer a finger's tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeSocket() {
        ChatScreens.closeSockets(null);
    }

    @Test
    public void newUserWalksFromLauncherThroughLoginToWalletTabs() throws Exception {
        ChatScreens.newPhone(app);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelneno.UChatPay.FacebookInitProvider");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launcher);
        tap(splash.findViewById(R.id.bnt_continue));

        Activity login = start(ChatScreens.started(LoginActivityChatNew.class));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.signUpButton)); // the disclosure's Allow
        tap(login.findViewById(R.id.rdfragZapID));
        type(login.findViewById(R.id.txt_zapp_id), "alicetan");
        type(login.findViewById(R.id.password), "secret123");
        tap(login.findViewById(R.id.loginButton));
        ChatScreens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Activity home = start(ChatScreens.started(HomeScreenActivityViewNew.class));
        Dialog disclosure = ShadowDialog.getLatestDialog();
        tap(disclosure.findViewById(R.id.btn_allow));
        allow(home); // the phone's own permission dialog: the user allows
        Object[][] tabs = {{R.id.txt_history, TransactionHistoryFragmentView.class}, {R.id.txt_inbox, InboxFragmentView.class},
                {R.id.txt_gifts, GiftMainPageFragmentView.class}, {R.id.txt_home, HomeScreenFragmentView.class}};
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        for (Object[] tab : tabs) {
            tap(home.findViewById((Integer) tab[0]));
            ChatScreens.waitFor(() -> tab[1].equals(fragments.findFragmentById(R.id.fragment_container).getClass()));
            settle();
            controlsShow(home.getWindow().getDecorView());
        }
        tap(home.findViewById(R.id.txt_transfer_title));
        start(ChatScreens.started(PostMainActivity.class));
        tap(home.findViewById(R.id.img_zap_chat));
        start(ChatScreens.started(MainActivityChatNew.class));
    }

    /** Android starts the screen that intent names; returns it once it has drawn and its wired controls show. */
    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        controlsShow(activity.getWindow().getDecorView());
        return activity;
    }

    /** The server's answers arrive (a second of real time). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone's permission dialog for the last request: every permission allowed, the answer handed to the screen. */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions asked", request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the centre of the view, through its window as a real touch goes; a second later, as users tap. */
    private static void tap(View view) {
        assertNotNull(view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // the user scrolls to it
        shadowOf(Looper.getMainLooper()).idle();
        onWindow(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void type(EditText field, String text) {
        tap(field);
        field.setText(text);
    }

    /** Shown, not 0 px, and wholly inside the window. */
    private static void onWindow(View view) {
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " shown", view.isShown());
        Rect visible = new Rect();
        assertTrue(name + " is 0 px or off the window",
                view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth() && visible.height() == view.getHeight());
    }

    /** Every shown control that code wires (a click listener or a text field) has a size and, unless it scrolls, lies on the window. */
    private static void controlsShow(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() != View.NO_ID && (view.hasOnClickListeners() || view instanceof EditText)) {
            String name = view.getResources().getResourceEntryName(view.getId());
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            if (!scrolls(view)) onWindow(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) controlsShow(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).canScrollVertically(1) || ((View) p).canScrollVertically(-1) || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager) return true;
        }
        return false;
    }
}
