/*
 * On each broadcast received, reconnects or resyncs the chat WebSocket according to the stored
 * connection state. It first makes sure the shared preference manager exists and gives the push
 * handler this context. Then, while a chat screen context is active and no login is in progress,
 * the state record decides the step: login done requests server time, not connected starts a
 * connection, connected starts a login.
 */
package com.pelneno.UChatPay.chat.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class TimeChangedReceiver extends BroadcastReceiver
{
    Context context;

    @Override
    public void onReceive(Context mcontext, Intent intent)
    {
        this.context = mcontext;

        if (BaseActivityChat.prefManagerAllsetting == null)
        {
            BaseActivityChat.prefManagerAllsetting = new PrefManager(context);
        }
        MessagePushNew.mContext = context;
        // The first group adds nothing, because the whole test holds exactly when an active
        // context exists and no login is in progress.
        if ((BaseActivityChat.getActiveContext() != null || WebSocket.wsLoggingUnderProgress) && BaseActivityChat.getActiveContext() != null && !WebSocket.wsLoggingUnderProgress)
        {
            if (BaseActivityChat.dBOthers.getRecord(BaseActivityChat.connectedSocketString).equals(BaseActivityChat.webSocket_LoginDone)) {
                WebSocket.getServerTime();
            } else if (BaseActivityChat.dBOthers.getRecord(BaseActivityChat.connectedSocketString).equals(BaseActivityChat.webSocket_NotConnected)) {
                WebSocket.connectWebSocket("time Change listener......");
            } else if (BaseActivityChat.dBOthers.getRecord(BaseActivityChat.connectedSocketString).equals(BaseActivityChat.webSocket_Connected)) {
                WebSocket.login("TimeChangeReceiver");
            }
        }


    }
}
