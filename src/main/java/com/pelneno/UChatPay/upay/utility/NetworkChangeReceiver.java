/*
 * Responds to connectivity broadcasts by keeping the shared online flag in BaseActivityChat up to
 * date. When the network is up but the web socket is down, it marks the socket as not connected in
 * the database and starts a reconnect. Reconnects are skipped on the login, splash and register
 * screens and while a socket login is in progress. The already-online branch also skips the main
 * chat screen. Any exception, including one from a null active context, ends the handling after
 * printing its stack trace.
 */
package com.pelneno.UChatPay.upay.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.LoginActivityChat;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;
import com.pelneno.UChatPay.chat.activity.RegisterActivityChat;
import com.pelneno.UChatPay.chat.activity.SplashScreenChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            BaseActivityChat.initializeDatabase();
            BaseActivityChat.showLOG("-status-" + NetworkUtil.getConnectivityStatusString(context));
            // Status 0 is treated as no connection, and any other value as online.
            int status = NetworkUtil.getConnectivityStatus(context);
            if (status == 0){
                BaseActivityChat.intenetConnectionOn = false;
            }else{

                // Only the offline-to-online transition enters here, because an earlier status 0
                // broadcast cleared the flag.
                if(!BaseActivityChat.intenetConnectionOn){
                    BaseActivityChat.intenetConnectionOn = true;
                    BaseActivityChat.reconnectingSocket = false;
                    if(!BaseActivityChat.webSocketClient.isWsConnected()){
                        if(!(BaseActivityChat.getActiveContext().getClass().equals(LoginActivityChat.class)) && !(BaseActivityChat.getActiveContext().getClass().equals(SplashScreenChat.class)) && !(BaseActivityChat.getActiveContext().getClass().equals(RegisterActivityChat.class)) && !(WebSocket.wsLoggingUnderProgress)){
                            // The status record is rewritten to the not-connected value before
                            // connectWebSocket runs.
                            BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
                            BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString,BaseActivityChat.webSocket_NotConnected);
                            WebSocket.connectWebSocket("Network change listener Screen ");
                        }
                    }
                }else if(!BaseActivityChat.webSocketClient.isWsConnected()){
                    if(!(BaseActivityChat.getActiveContext().getClass().equals(LoginActivityChat.class)) && !(BaseActivityChat.getActiveContext().getClass().equals(SplashScreenChat.class)) && !(BaseActivityChat.getActiveContext().getClass().equals(RegisterActivityChat.class)) && !(BaseActivityChat.getActiveContext().getClass().equals(MainActivityChatNew.class))){
                        BaseActivityChat.showLOG("-Network-"+BaseActivityChat.getActiveContext().getClass().toString());
                        if(!(WebSocket.wsLoggingUnderProgress)){
                            BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
                            BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString,BaseActivityChat.webSocket_NotConnected);
                            WebSocket.connectWebSocket("Network change listener Screen internet on");
                        }
                    }
                }
                try {
                    // This call is wrapped on its own so that a failure hiding the dialog is
                    // swallowed without reaching the outer handler.
                    BaseActivityChat.getInstent().hideDialog();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }
}
