package com.pelneno.UChatPay;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.Utility;

/**
 * A test starts as a new app process would: Robolectric keeps the app's static fields from earlier tests in the JVM
 * (the chat socket and database handles, the logged-in user id, a progress dialog of a gone window, a click time ahead
 * of the reset clock), Android would not.
 */
public final class AppProcess {

    private AppProcess() {
    }

    public static void fresh() {
        if (BaseActivityChat.webSocketClient != null) BaseActivityChat.webSocketClient.stopConnect();
        BaseActivityChat.webSocketClient = null;
        BaseActivityChat.dBOthers = null;
        BaseActivityChat.dBContact = null;
        BaseActivityChat.dBChat = null;
        BaseActivityChat.dBChatroom = null;
        BaseActivityChat.userID = null; // set by the login
        Utility.Companion.setMUtility(null);
        try {
            java.lang.reflect.Field progress = AppProgressBar.class.getDeclaredField("instance");
            progress.setAccessible(true);
            progress.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
