/*
 * Array-backed list adapter for chatroom messages. Its add override copies each message into the
 * shared chatroomObject list in BaseActivityChat before adding it to the adapter's own data, so
 * both lists grow in the same order. It holds view references for the left and right message
 * bubbles, a public selection list and long-press flag, and the context captured at construction.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBContact;

import java.util.ArrayList;

public class ChatroomAdapter extends ArrayAdapter<ChatroomObject> {

    private TextView leftMessageName;
    private TextView leftMessage;
    private TextView leftTime;
    private TextView leftName;
    private TextView leftDuration;
    private TextView rightMessageName;
    private TextView rightMessage;
    private TextView rightTime;
    private LinearLayout leftContact;
    private TextView leftContactName;
    private TextView leftContactNumber;
    private LinearLayout rightContact;
    private TextView rightContactName;
    private TextView rightContactNumber;
    private LinearLayout leftDocument;
    private ImageView leftDocumentImage;
    private TextView leftDocumentName;
    private LinearLayout rightDocument;
    private TextView rightDocumentName;
    private TextView rightDuration;
    private LinearLayout leftVoice;
    private RelativeLayout leftVideo;
    private LinearLayout rightVoice;
    private SeekBar leftVoiceBar;
    private SeekBar rightVoiceBar;
    private RelativeLayout leftMessageLayout;
    private FrameLayout leftBubble;
    private RelativeLayout rightMessageLayout;
    private FrameLayout rightBubble;
    private TextView invitationUpay;
    private TextView acceptUpay;
    private TextView rejectUpay;
    private TextView transferUpay;
    private TextView transferUpayCancel;
    /**
     * Long-press mode flag, public and false at start.
     */
    public boolean isLongPress = false;
    private ImageView leftLocation;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView rightLocation;
    private ImageView leftPlay;
    private ImageView rightPlay;
    private RelativeLayout rl_left_img;
    private RelativeLayout rl_right_img;
    private MediaPlayer mediaPlayer;
    private ImageView leftStickers;
    private ImageView rightStickers;
    private TableRow decisionUpay;
    private TableRow invitationUpayLogin;
    private ImageView rightVideoPath;
    private ImageView leftVideoPath;
    private ImageView rightTickImage;

    private FrameLayout friendRequestBubble;
    private Button btnRequestAccept;
    private Button btnRequestBlock;
    private Button btnRequestReject;

    /**
     * Public selection list; it starts empty.
     */
    public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();

    private TableRow proceedUpay;
    private TableRow proceedUpayCancel;
    private FrameLayout flMessageRow;

    private FrameLayout upayBubble;
    private TextView upayMessage;
    private TextView upayTime;
    private TextView upayName;
    private TextView upayAccName;
    private TextView upayAccNumber;
    private ImageView upayBubbleImageIcon;
    private int radius_img_corners = 8;

    DBContact dbChat;
    private Context context;

    /**
     * textViewResourceId goes to ArrayAdapter as the row layout resource, and the adapter starts
     * with no items.
     */
    public ChatroomAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId );

        this.context = context;
    }

    @Override
    public void add(final ChatroomObject object) {
        // The two lists stay in step only through this method. ArrayAdapter's insert, addAll and
        // remove are not overridden here and change only the adapter's own list.
        BaseActivityChat.chatroomObject.add(object);

        // super.add also notifies attached views when notifyOnChange is on, which is the
        // ArrayAdapter default.
        super.add(object);
    }
}
