/*
 * Keeps references to every view in one chat row layout, so binding code can show, hide and fill
 * them without looking them up again. The constructor runs one findViewById per field against the
 * row passed in. Most views come as left and right pairs, with extra groups for Upay cards, friend
 * requests, reply previews and add or block controls. The fields mediaPlayer, isLongPress and
 * selectedItem are not views. They hold per-row state that this constructor never sets from the
 * layout.
 */
package com.pelneno.UChatPay.chat.ViewHolders;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;

import java.util.ArrayList;

/**
 * All fields are public and mutable, and the adapter that owns this holder reads and changes them
 * directly. No getters stand between it and the views.
 */
public class ChatroomViewHolder extends RecyclerView.ViewHolder {

    /**
     * Points at the same View as the inherited itemView field. It is a public alias set once in
     * the constructor.
     */
    public View viewHolderTemp;
    /**
     * Never assigned here, so it is null until other code sets it. RecyclerView reuses holders for
     * other positions, so a player set here stays attached to the holder when it is rebound to a
     * different message.
     */
    public MediaPlayer mediaPlayer;

    /**
     * For the left and right pairs below, left fields are bound to ids ending in _first and right
     * fields to ids ending in _second, where the ids have a suffix.
     */
    public RelativeLayout mainRelativeLayout;
    public FrameLayout leftBubble,rightBubble;
    public RelativeLayout leftMessageLayout,rightMessageLayout;
    public TextView leftName,leftMessageName,leftMessage,leftTime,rightMessageName,rightMessage,rightTime;
    public ImageView rightTickImage;
    public FrameLayout flMessageRow;
    public ImageView leftImageRetry;
    public RelativeLayout rl_left_img,rl_right_img;
    public ImageView leftImage,rightImage,rightVideoPath,leftVideoPath,rightStickers,leftStickers;
    public RelativeLayout rightVideo,leftVideo;
    public LinearLayout rightContact,leftContact;
    public TextView leftContactName,leftContactNumber,rightContactName,rightContactNumber;
    public ImageView rightLocation,leftLocation;
    public LinearLayout rightVoice,leftVoice;
    public TextView rightDuration,leftDuration;
    public SeekBar rightVoiceBar,leftVoiceBar;
    public ImageView rightPlay,leftPlay;
    public LinearLayout rightDocument,leftDocument;
    public TextView rightDocumentName,leftDocumentName;
    public ImageView leftDocumentImage;

    //Upay
    public FrameLayout upayBubble;
    public TextView upayAccName,upayAccNumber,upayName,upayMessage,upayTime;
    public ImageView upayBubbleImageIcon;
    public TableRow decisionUpay;
    public TextView acceptUpay,rejectUpay;
    public TableRow proceedUpay;
    public TableRow invitationUpayLogin,proceedUpayCancel;
    public TextView transferUpay,invitationUpay,transferUpayCancel;

    /**
     * Starts false in each new holder. Nothing here clears it when the holder is reused for
     * another position.
     */
    public boolean isLongPress = false;
    /**
     * Each holder gets its own empty list, so rows do not share selections unless other code hands
     * them the same list.
     */
    public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();

    //Friend Request
    public FrameLayout friendRequestBubble;
    public Button btnRequestAccept,btnRequestReject,btnRequestBlock;

    //Reply Tab
    public RelativeLayout rl_reply_tab_right,rl_reply_tab_left;
    public TextView txt_reply_from_right,txt_reply_right,txt_reply_from_left,txt_reply_left;
    public ImageView iv_reply_image_right,iv_reply_right,iv_reply_image_left,iv_reply_left;
    public TextView tvRightImgComment,tvLeftImgComment;
    public ConstraintLayout clRightImage,clLeftImage;

    public RelativeLayout rl_right_img_reply;
    public ImageView rightImage_second_reply;
    public TextView tvRightImgComment_reply;
    public ImageView rightLocationReply;
    public RelativeLayout rl_left_img_reply;
    public ImageView leftImage_first_reply,rightVideoPath_reply,leftVideoPath_reply,leftLocation_reply;
    public TextView tvLeftImgComment_reply;

    public RelativeLayout rightVideo_reply, leftVideo_reply;

    public ConstraintLayout clAddContactTop,clAddOrBlockTop,clAddContact,clBlockContact;
    public TextView tvBlockCol,tvAddCol;
    public FrameLayout flAddBlock;
    public TextView flTvBlockStatus;
    public LinearLayout llMessageTimeRight;

    public TextView leftMessageName_first_sticker;

    public RelativeLayout rlRightImageLocation;
    public RelativeLayout rlLeftImageLocation;
    public TextView tvRightImageLocationTitle,tvRightImageLocationAddress,
            tvLeftImageLocationTitle,tvLeftImageLocationAddress;


    /**
     * The RecyclerView.ViewHolder constructor rejects a null itemView with
     * IllegalArgumentException. The row must already be inflated, because every field below is
     * resolved from it here and only here.
     */
    public ChatroomViewHolder(View itemView) {
        // Must come first as the superclass constructor call. It also stores the row in the
        // inherited itemView field.
        super(itemView);

        viewHolderTemp = itemView;

        // findViewById returns null for an id absent from this row's layout. Any field whose view
        // the inflated layout lacks stays null, so binding code must only touch fields for views
        // the layout contains.
        mainRelativeLayout = itemView.findViewById(R.id.mainRelativeLayout);
        leftBubble = itemView.findViewById(R.id.leftBubble_first);
        rightBubble = itemView.findViewById(R.id.rightBubble_second);

        leftMessageLayout = itemView.findViewById(R.id.leftMessageLayout_first);
        rightMessageLayout = itemView.findViewById(R.id.rightMessageLayout_second);

        leftName = itemView.findViewById(R.id.leftName_first);
        leftMessageName = itemView.findViewById(R.id.leftMessageName_first);
        leftMessage = itemView.findViewById(R.id.leftMessage_first);
        leftTime = itemView.findViewById(R.id.leftTime_first);

        rightMessageName = itemView.findViewById(R.id.rightMessageName_second);
        rightMessage = itemView.findViewById(R.id.rightMessage_second);
        rightTime = itemView.findViewById(R.id.rightTime_second);
        rightTickImage = itemView.findViewById(R.id.rightTickImage);
        flMessageRow = itemView.findViewById(R.id.flMessageRow);
        leftImageRetry = itemView.findViewById(R.id.leftImageRetry);

        // These containers wrap the image views looked up next. Hiding a container hides its image
        // along with it.
        rl_left_img = itemView.findViewById(R.id.rl_left_img);
        rl_right_img = itemView.findViewById(R.id.rl_right_img);

        leftImage = itemView.findViewById(R.id.leftImage_first);
        rightImage = itemView.findViewById(R.id.rightImage_second);
        rightVideo = itemView.findViewById(R.id.rightVideo);
        leftVideo = itemView.findViewById(R.id.leftVideo);
        rightVideoPath = itemView.findViewById(R.id.rightVideoPath);
        leftVideoPath = itemView.findViewById(R.id.leftVideoPath);
        rightStickers = itemView.findViewById(R.id.rightStickers);
        leftStickers = itemView.findViewById(R.id.leftStickers);

        rightContact = itemView.findViewById(R.id.rightContact);
        leftContact = itemView.findViewById(R.id.leftContact);
        leftContactName = itemView.findViewById(R.id.leftContactName);
        leftContactNumber = itemView.findViewById(R.id.leftContactNumber);
        rightContactName = itemView.findViewById(R.id.rightContactName);
        rightContactNumber = itemView.findViewById(R.id.rightContactNumber);

        rightLocation = itemView.findViewById(R.id.rightLocation);
        leftLocation = itemView.findViewById(R.id.leftLocation);

        // Each voice group binds four views: container, duration text, play icon and seek bar.
        // Binding code can drive playback display per side through these.
        rightVoice = itemView.findViewById(R.id.rightVoice);
        rightDuration = itemView.findViewById(R.id.rightDuration);
        rightPlay = itemView.findViewById(R.id.rightPlay);
        rightVoiceBar = itemView.findViewById(R.id.rightVoiceBar);

        leftVoice = itemView.findViewById(R.id.leftVoice);
        leftDuration = itemView.findViewById(R.id.leftDuration);
        leftPlay = itemView.findViewById(R.id.leftPlay);
        leftVoiceBar = itemView.findViewById(R.id.leftVoiceBar);

        rightDocument = itemView.findViewById(R.id.rightDocument);
        rightDocumentName = itemView.findViewById(R.id.rightDocumentName);

        leftDocument = itemView.findViewById(R.id.leftDocument);
        leftDocumentName = itemView.findViewById(R.id.leftDocumentName);
        leftDocumentImage = itemView.findViewById(R.id.leftDocumentImage);

        //Upay
        upayBubble = itemView.findViewById(R.id.upayBubble);
        upayAccName = itemView.findViewById(R.id.upayAccName);
        upayAccNumber = itemView.findViewById(R.id.upayAccNumber);
        upayName = itemView.findViewById(R.id.upayName);
        upayMessage = itemView.findViewById(R.id.upayMessage);
        upayTime = itemView.findViewById(R.id.upayTime);

        upayBubbleImageIcon = itemView.findViewById(R.id.upayBubbleImageIcon);
        // decisionUpay is a TableRow holding the acceptUpay and rejectUpay texts looked up next.
        // Toggling the row shows or hides both at once.
        decisionUpay = itemView.findViewById(R.id.decisionUpay);
        acceptUpay = itemView.findViewById(R.id.acceptUpay);
        rejectUpay = itemView.findViewById(R.id.rejectUpay);

        proceedUpay = itemView.findViewById(R.id.proceedUpay);

        invitationUpayLogin = itemView.findViewById(R.id.invitationUpayLogin);
        proceedUpayCancel = itemView.findViewById(R.id.proceedUpayCancel);

        transferUpay = itemView.findViewById(R.id.transferUpay);
        invitationUpay = itemView.findViewById(R.id.invitationUpay);
        transferUpayCancel = itemView.findViewById(R.id.transferUpayCancel);

        //Friend Request
        friendRequestBubble = itemView.findViewById(R.id.friendRequestBubble);
        btnRequestAccept = itemView.findViewById(R.id.btnRequestAccept);
        btnRequestReject = itemView.findViewById(R.id.btnRequestReject);
        btnRequestBlock = itemView.findViewById(R.id.btnRequestBlock);

        //Reply Tab
        rl_reply_tab_right = itemView.findViewById(R.id.rl_reply_tab_right);
        txt_reply_from_right = itemView.findViewById(R.id.txt_reply_from_right);
        txt_reply_right = itemView.findViewById(R.id.txt_reply_right);
        iv_reply_image_right = itemView.findViewById(R.id.iv_reply_image_right);
        iv_reply_right = itemView.findViewById(R.id.iv_reply_right);

        rl_reply_tab_left = itemView.findViewById(R.id.rl_reply_tab_left);
        txt_reply_from_left = itemView.findViewById(R.id.txt_reply_from_left);
        txt_reply_left = itemView.findViewById(R.id.txt_reply_left);
        iv_reply_image_left = itemView.findViewById(R.id.iv_reply_image_left);
        iv_reply_left = itemView.findViewById(R.id.iv_reply_left);

        tvRightImgComment = itemView.findViewById(R.id.tvRightImgComment);
        tvLeftImgComment = itemView.findViewById(R.id.tvLeftImgComment);
        clRightImage = itemView.findViewById(R.id.clRightImage);
        clLeftImage = itemView.findViewById(R.id.clLeftImage);

        // These _reply fields are separate views from the non-reply image, video and location
        // views above. Binding one set does not update the other.
        rl_right_img_reply = itemView.findViewById(R.id.rl_right_img_reply);
        rightImage_second_reply = itemView.findViewById(R.id.rightImage_second_reply);
        tvRightImgComment_reply = itemView.findViewById(R.id.tvRightImgComment_reply);
        rightLocationReply = itemView.findViewById(R.id.rightLocationReply);

        rightVideo_reply = itemView.findViewById(R.id.rightVideo_reply);
        rightVideoPath_reply = itemView.findViewById(R.id.rightVideoPath_reply);

        rl_left_img_reply = itemView.findViewById(R.id.rl_left_img_reply);
        leftImage_first_reply = itemView.findViewById(R.id.leftImage_first_reply);
        leftLocation_reply = itemView.findViewById(R.id.leftLocation_reply);

        leftVideo_reply = itemView.findViewById(R.id.leftVideo_reply);
        leftVideoPath_reply = itemView.findViewById(R.id.leftVideoPath_reply);
        tvLeftImgComment_reply = itemView.findViewById(R.id.tvLeftImgComment_reply);

        // The add or block controls have no left or right split, so one set serves the whole row.
        clAddContactTop = itemView.findViewById(R.id.clAddContactTop);
        clAddOrBlockTop = itemView.findViewById(R.id.clAddOrBlockTop);
        clAddContact = itemView.findViewById(R.id.clAddContact);
        clBlockContact = itemView.findViewById(R.id.clBlockContact);
        tvBlockCol = itemView.findViewById(R.id.tvBlockCol);
        tvAddCol = itemView.findViewById(R.id.tvAddCol);
        flAddBlock = itemView.findViewById(R.id.flAddBlock);
        flTvBlockStatus = itemView.findViewById(R.id.flTvBlockStatus);
        llMessageTimeRight = itemView.findViewById(R.id.llMessageTimeRight);
        leftMessageName_first_sticker = itemView.findViewById(R.id.leftMessageName_first_sticker);

        // Each side's image location block is a container plus a title and an address text.
        rlRightImageLocation = itemView.findViewById(R.id.rlRightImageLocation);
        rlLeftImageLocation = itemView.findViewById(R.id.rlLeftImageLocation);

        tvRightImageLocationTitle = itemView.findViewById(R.id.tvRightImageLocationTitle);
        tvRightImageLocationAddress = itemView.findViewById(R.id.tvRightImageLocationAddress);

        tvLeftImageLocationTitle = itemView.findViewById(R.id.tvLeftImageLocationTitle);
        tvLeftImageLocationAddress = itemView.findViewById(R.id.tvLeftImageLocationAddress);

    }

}
