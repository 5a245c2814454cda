/*
 * Plays the video file found at the inherited downloadVideoPath full screen, with playback
 * controls and black system bars. The player is set up and started as soon as the screen is
 * created; if that throws, the user sees a short toast and the screen closes. The back icon leaves
 * through the normal back handling, and the right icon is hidden.
 */
package com.pelneno.UChatPay.chat.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;

import java.io.File;

public class ViewVideo extends BaseActivityChat {

    private VideoView video_player_view;
    private MediaController media_Controller;
    /**
     * Filled with the default display's pixel size and used as the player's minimum width and
     * height.
     */
    DisplayMetrics dm;
    private ImageView leftIcon, rightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the views exist when findViewById runs
        // below.
        setContentView(R.layout.viewvideo);
        super.onCreate(savedInstanceState);
        setActiveContext(ViewVideo.this);
        // The setters for the navigation bar and status bar colors exist only from API 21, so
        // older devices keep their default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blackColor));
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackColor));
        }

        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        leftIcon = findViewById(R.id.leftIcon);
        rightIcon = findViewById(R.id.rightIcon);
        getInit();
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rightIcon.setVisibility(View.GONE);
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {


            }
        });
    }

    /**
     * The minimum size is set to the display's pixel size so the player fills the screen. Any
     * exception is logged, the user is told the video cannot be played and the screen closes.
     */
    public void getInit() {
        try {
            media_Controller = new MediaController(this);
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            video_player_view.setMinimumWidth(width);
            video_player_view.setMinimumHeight(height);
            video_player_view.setMediaController(media_Controller);
            Uri video = Uri.fromFile(new File(downloadVideoPath.getAbsolutePath()));
            video_player_view.setVideoPath(String.valueOf(video));
            video_player_view.start();

        } catch (Exception e) {
            showLOG("Unable to play video: " + e.getMessage());
            Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * Closes the screen when called; the completion listener set in onCreate doesn't call it.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
