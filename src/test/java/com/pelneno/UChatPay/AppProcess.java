package com.pelneno.UChatPay;

import static org.robolectric.Shadows.shadowOf;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.Utility;

import org.robolectric.RuntimeEnvironment;

/**
 * A test starts as a new app process would: Robolectric keeps the app's static fields from earlier tests in the JVM
 * (the chat socket and database handles, the logged-in user id, a progress dialog of a gone window, a click time ahead
 * of the reset clock), Android would not. The phone has no Google Play services: binding to its advertising-id
 * service fails at once, as on such a phone (the Facebook SDK's install ping would otherwise wait for it for ever and
 * hold a thread of the app's AsyncTask pool).
 */
public final class AppProcess {

    private AppProcess() {
    }

    public static void fresh() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (BaseActivityChat.webSocketClient != null) BaseActivityChat.webSocketClient.stopConnect();
        BaseActivityChat.webSocketClient = null;
        BaseActivityChat.dBOthers = null;
        BaseActivityChat.dBContact = null;
        BaseActivityChat.dBChat = null;
        BaseActivityChat.dBChatroom = null;
        BaseActivityChat.userID = null; // set by the login
        BaseActivityChat.mLatitude = null; // set by a location fix
        BaseActivityChat.mLongitude = null;
        BaseActivityChat.videoCallSender = false; // set by a call
        BaseActivityChat.videoCallReceiver = false;
        BaseActivityChat.callerNotification = "";
        BaseActivityChat.startVideoCalling = false;
        com.pelneno.UChatPay.chat.fcm.MessagePushNew.mContext = null; // the push service of the process
        com.pelneno.UChatPay.chat.fcm.MessagePushNew.last_caller_id = "";
        Utility.Companion.setMUtility(null);
        com.pelneno.UChatPay.upay.activity.intro.BaseActivity.promotionalStatus = false; // set by a payment's receipt
        try {
            java.lang.reflect.Field progress = AppProgressBar.class.getDeclaredField("instance");
            progress.setAccessible(true);
            progress.set(null, null);
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache"); // the file provider's roots, read from this phone's folders
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
