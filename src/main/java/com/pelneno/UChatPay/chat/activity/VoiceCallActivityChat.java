/*
 * Runs the voice-call screen for both outgoing and incoming calls. onCreate reads the caller
 * number from the intent, fills in the name and photo from the contact store, and shows either a
 * reject button alone (sender flag set) or a ringing accept button with a 30-second timer
 * (receiver not yet calling). init builds the WebRtcClient, either from the GL view's ready
 * callback for a sender or from the accept tap; the client reports back through the RtcListener
 * methods, and onStatusChanged finishes the screen on DISCONNECTED or FAILED. Call state sits in
 * static fields, which clearFlagAudio resets from onDestroy; the static voiceCallStop reaches the
 * live screen through mListener.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.chat.webrtcclient.PeerConnectionParameters;
import com.pelneno.UChatPay.chat.webrtcclient.WebRtcClient;

import de.hdodenhof.circleimageview.CircleImageView;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import java.util.List;

/**
 * Voice call screen: shows the caller, handles accept/reject, speaker and
 * microphone toggles, and drives the WebRTC client.
 */
public class VoiceCallActivityChat extends BaseActivityChat implements WebRtcClient.RtcListener {

    /**
     * Renderer rectangles are given to VideoRendererGui.create as percentages of the GL view, so
     * 0, 0, 100, 100 makes the remote video fill the whole surface.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final String VIDEO_CODEC_VP9 = "VP9";


    /**
     * Request code for the chooser that call starts; onActivityResult matches it before starting
     * the camera.
     */
    private static final int VIDEO_CALL_SENT = 666;
    private static final String AUDIO_CODEC_OPUS = "opus";
    public static ImageView videoCallAcceptSender, videoCallRejectSender, videoCallImage1;
    /**
     * active is true from onStart until onDestroy. Setting isCanceled stops the 30-second ring
     * timer at its next tick, and its end then leaves the call alone.
     */
    public static boolean active = false, isCanceled = false;
    public static CircleImageView videoCallImage;
    public static TextView videoCallerName;

    LinearLayout subScreen;
    public static RelativeLayout rltop, rlSwitchCamera, rlRemoveVideo, rlRemoveAudio;
    public static ImageView iv_audio_speaker, iv_audio_remove, iv_camera_change;
    private VideoRenderer.Callbacks localRender, remoteRender;
    private GLSurfaceView vsv;
    private WebRtcClient client;
    /**
     * Filled from the "mobileNumber" extra. onCallReady takes the answer path whenever this is
     * non-null and the call path only when it is null.
     */
    public String callerId = "";
    private VideoRendererGui.ScalingType scalingType;
    /**
     * Static so that the static clearFlagAudio can stop ringing no matter which instance started
     * it.
     */
    public static Ringtone thePlayer;
    private CountDownTimer ringTimer;
    /**
     * Points at the most recent instance, set in both onCreate and init, so the static
     * voiceCallStop can raise DISCONNECTED on the live screen.
     */
    public static WebRtcClient.RtcListener mListener;

    public VoiceCallActivityChat() {
        // Aspect-fill crops the video to fill each renderer rectangle instead of letterboxing it.
        this.scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let an incoming call switch the display on and show over the lock screen,
        // and keep it on while the screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_voice_call);

        videoCallImage = findViewById(R.id.videoCallImage);
        videoCallImage1 = findViewById(R.id.videoCallImage1);
        videoCallRejectSender = findViewById(R.id.videoCallRejectSender);
        videoCallAcceptSender = findViewById(R.id.videoCallAcceptSender);
        videoCallerName = findViewById(R.id.videoCallerName);
        subScreen = findViewById(R.id.subScreen);
        rlSwitchCamera = findViewById(R.id.rlSwitchCamera);
        rlRemoveVideo = findViewById(R.id.rlRemoveVideo);
        rlRemoveAudio = findViewById(R.id.rlRemoveAudio);
        rltop = findViewById(R.id.rltop);
        iv_audio_speaker = findViewById(R.id.iv_audio_speaker);
        iv_audio_remove = findViewById(R.id.iv_audio_remove);

        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the intent must carry extras; getString returns
        // null if "mobileNumber" is absent.
        callerId = extras.getString("mobileNumber");
        MessagePushNew.last_caller_id = callerId;
        mListener = this;
        callDisconnect = false;

        // If the contact lookup returns an empty name, the raw number replaces it. For example, an
        // unknown "5551234" looks up as "" and is shown as 5551234.
        videoCallerName.setText(dBContact.getCorrectNameOfUser(callerId));

        if (dBContact.getCorrectNameOfUser(callerId).equals("")) {
            videoCallerName.setText(callerId);
        }

        String image = dBContact.getImage(callerId);

        // The contact photo is stored as Base64 text. A decode or load failure is caught, so the
        // layout's default image stays.
        try {
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);

            Glide.with(this).load(decodedString).into(videoCallImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        subScreen.setVisibility(View.VISIBLE);

        // Outgoing call: only reject is offered. Incoming call not yet started: ring, start the
        // timeout and offer accept. If neither flag is set, nothing rings.
        if (videoCallSender) {
            videoCallRejectSender.setVisibility(View.VISIBLE);
            videoCallAcceptSender.setVisibility(View.GONE);
        } else if (videoCallReceiver && !startVideoCalling) {
            ringtone();
            startTimer();
            videoCallAcceptSender.setVisibility(View.VISIBLE);
        }

        vsv = (GLSurfaceView) findViewById(R.id.glview_call);
        vsv.setPreserveEGLContextOnPause(true);
        vsv.setKeepScreenOn(true);
        // The callback runs once the GL surface is ready. That way an outgoing call calls init,
        // which passes VideoRendererGui.getEGLContext() to the client, only after that context
        // exists.
        VideoRendererGui.setView(vsv, new Runnable() {
            @Override
            public void run() {
                if (videoCallSender) {
                    startVideoCalling = true;
                    init();
                }
            }
        });

        // While connecting, both the remote and the local renderer cover the full surface.
        remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        localRender = VideoRendererGui.create(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action)) {
            List<String> segments = data.getPathSegments();

        }

        videoCallAcceptSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The startVideoCalling guard makes a second tap, or a tap after the call has
                // started, do nothing.
                if (startVideoCalling == false) {
                    if (thePlayer != null) {
                        thePlayer.stop();
                    }
                    // Setting isCanceled makes the ring timer cancel at its next tick, and also
                    // stops its onFinish from tearing the call down.
                    isCanceled = true;
                    startVideoCalling = true;
                    init();
                    videoCallRejectSender.setVisibility(View.GONE);
                    videoCallAcceptSender.setVisibility(View.GONE);
                    byte[] decodedString = Base64.decode(dBContact.getImage(callerId), Base64.DEFAULT);
                    Glide.with(getActiveContext()).load(decodedString).into(videoCallImage1);
                }

            }
        });

        // Reject hides the call UI, sends "cancel" to the other side, then goes through
        // voiceCallStop. That raises DISCONNECTED, whose handler finishes the screen.
        videoCallRejectSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoCallerName.setVisibility(View.GONE);
                        videoCallImage.setVisibility(View.GONE);
                        videoCallRejectSender.setVisibility(View.GONE);
                        videoCallAcceptSender.setVisibility(View.GONE);
                        subScreen.setVisibility(View.GONE);
                        startVideoCalling = false;
                        commandRequestVideo.clear();
                        openApplicationCalling = false;
                        WebRtcClient.sendMessage(callerId, "cancel", "", "", false);
                        voiceCallStop(callerId);
                    }
                });
            }
        });
        vsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video area brings the reject button back so the call can be ended.
                videoCallRejectSender.setVisibility(View.VISIBLE);
                CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            }
        });
        rlSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This handler toggles the speakerphone. With the speaker on, it turns it off, shows the
        // speaker icon and sets the music stream to 0; otherwise it turns the speaker on, shows
        // the speaker-off icon and sets the music stream to 100.
        rlRemoveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Audio speaker
                AudioManager audio_remove = (AudioManager) getActiveContext().getSystemService(getActiveContext().AUDIO_SERVICE);
                // In-communication mode is set first so the speakerphone switch applies to call audio.
                audio_remove.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (audio_remove.isSpeakerphoneOn()) {
                    iv_audio_speaker.setImageDrawable(getResources().getDrawable(R.drawable.new_voice_call_speaker));
                    audio_remove.setSpeakerphoneOn(false);
                    audio_remove.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    audio_remove.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                } else {
                    iv_audio_speaker.setImageDrawable(getResources().getDrawable(R.drawable.new_voice_call_speakeroff));
                    audio_remove.setSpeakerphoneOn(true);
                    audio_remove.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    audio_remove.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);

                }
            }
        });

        // Toggles the system microphone mute; the icon changes to match the new state.
        rlRemoveAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager mgr = null;
                mgr = (AudioManager) getApplicationContext().getSystemService(getActiveContext().AUDIO_SERVICE);
                mgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (!mgr.isMicrophoneMute()) {
                    iv_audio_remove.setImageDrawable(getResources().getDrawable(R.drawable.new_video_call_muteaudio_new));
                    mgr.setMicrophoneMute(true);
                } else {
                    iv_audio_remove.setImageDrawable(getResources().getDrawable(R.drawable.new_video_call_unmuteaudio_new));
                    mgr.setMicrophoneMute(false);
                }
            }
        });
    }

    /**
     * Builds the WebRTC client sized to the screen. If construction throws, client stays null and
     * the call ends with the FAILED status. mListener is also set in onCreate.
     */
    public void init() {
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Video size is the display size in pixels, for example 1080 by 2220 on such a screen, at
        // 30 fps with VP9 video and opus audio.
        PeerConnectionParameters params = new PeerConnectionParameters(
                true, false, displaySize.x, displaySize.y, 30, 1, VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);

        try {
            client = new WebRtcClient(this, params, VideoRendererGui.getEGLContext(), callerId, VoiceCallActivityChat.this, false);
            mListener = this;

        } catch (Exception e) {
            e.printStackTrace();
            onStatusChanged("FAILED");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL view and the client pause together. The EGL context survives the pause because
        // setPreserveEGLContextOnPause was set in onCreate.
        vsv.onPause();
        if (client != null) {
            client.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the active context, the one that getActiveContext-based code
        // such as onStatusChanged and voiceCallStop will finish.
        setActiveContext(this);
        vsv.onResume();
        if (client != null) {
            client.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Order matters. The client is torn down first. The ring timer is cancelled so its
        // onFinish cannot send "cancel" after the screen is gone. The "missed" check runs before
        // clearFlagAudio clears videoCallSender.
        if (client != null) {
            client.onDestroy();
        }
        if (ringTimer != null) {
            ringTimer.cancel();
        }
        active = false;
        callDisconnect = false;
        // A "missed" message with a timestamp is sent only when this side placed the call and it
        // was never answered, either because no client was built or because callAnswered is false.
        if (videoCallSender && (client == null || !client.callAnswered)) {
            WebRtcClient.sendMessage(callerId, "missed", "", timeUTCCall(), false);
        }

        MessagePushNew.last_caller_id = "";
        AudioManager audioManager =
                (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // Mute and audio mode are system-wide AudioManager settings, so they are restored here or
        // they would outlast the call.
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        clearFlagAudio();
        super.onDestroy();
    }


    @Override
    public void onCallReady(String callId) {
        // Because callerId comes from the intent, the normal path is answer; an exception from it
        // is only logged.
        if (callerId != null) {
            try {
                answer(callerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            call(callId);
        }
    }

    /**
     * The caller argument is ignored; answering just starts the client.
     */
    public void answer(String caller) {
        startCam();
    }


    public void call(String callId) {
        // Shares callId as plain text through a chooser. onActivityResult starts the camera on
        // return whatever the result code.
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_TEXT, callId);
        msg.setType("text/plain");
        startActivityForResult(Intent.createChooser(msg, "Call someone :"), VIDEO_CALL_SENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VIDEO_CALL_SENT) {
            startCam();
        }
    }

    /**
     * Needs client to have been built by init first.
     */
    public void startCam() {
        client.start("android_test");

    }

    @Override
    public void onAddRemoteStream(MediaStream arg0, int endPoint) {

    }

    @Override
    public void onRemoveRemoteStream(int endPoint) {

    }

    @Override
    public void onStatusChanged(final String newStatus) {

        // Status can arrive off the UI thread, so all view work is posted with runOnUiThread.
        // CONNECTED hides accept and toasts the status text.
        if (newStatus.equals("CONNECTED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoCallAcceptSender.setVisibility(View.GONE);
                    Toast.makeText(getActiveContext(), newStatus, Toast.LENGTH_SHORT).show();
                }
            });

        } else if (newStatus.equals("DISCONNECTED") || newStatus.equals("FAILED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (client != null) {
                            client.onDestroy();
                        }
                        startVideoCalling = false;
                        pchatID = callerId;
                        getActiveContext().finish();
                    } catch (Exception e) {
                        getActiveContext().finish();
                        e.getMessage();
                    }

                }
            });
        }
    }

    @Override
    public void onLocalStream(final MediaStream arg0) {


    }

    /**
     * Static so other code can end the current call. If mListener is null or onStatusChanged
     * throws, the exception is caught and the active context is finished directly.
     */
    public static void voiceCallStop(String senderID) {
        try {
            commandRequestVideo.clear();
            openApplicationCalling = false;
            mListener.onStatusChanged("DISCONNECTED");
        } catch (Exception e) {
            e.printStackTrace();
            getActiveContext().finish();
        }
    }

    /**
     * Resets every shared call flag and queue so the next call starts clean. Setting isCanceled
     * also stops any ring timer still running.
     */
    public static void clearFlagAudio() {
        if (thePlayer != null) {
            thePlayer.stop();
        }
        isCanceled = true;
        callDisconnect = false;
        videoCallReceiver = false;
        videoCallSender = false;
        requestVideo = "";
        payload = null;
        commandRequestVideo.clear();
        commandCandidate.clear();
        commandCandidateFlag = false;
        startVideoCalling = false;
        cameraPositionBackFlag = false;
    }

    public void ringtone() {
        try {
            // Plays the user's default ringtone. Any failure, such as no ringtone being available,
            // is caught, and the call continues without sound.
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActiveContext().getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            thePlayer = RingtoneManager.getRingtone(getActiveContext(), defaultRingtoneUri);
            thePlayer.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rings for 30 s and checks isCanceled each second and at the end, so accept or reject stops
     * it within about a second, and an accept in the last second is not undone. cancel() skips
     * onFinish; onDestroy cancels it, as a newer call's startTimer resets the shared flag.
     */
    public void startTimer() {
        isCanceled = false;
        ringTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick ends the countdown and skips onFinish.
                if (isCanceled) {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isCanceled) {
                    return;
                }
                // A timeout with no accept does the same teardown as reject. For example, an
                // incoming call left unanswered for 30000 ms sends "cancel", raises DISCONNECTED
                // and closes the screen.
                videoCallerName.setVisibility(View.GONE);
                videoCallImage.setVisibility(View.GONE);
                videoCallRejectSender.setVisibility(View.GONE);
                videoCallAcceptSender.setVisibility(View.GONE);
                subScreen.setVisibility(View.GONE);
                openApplicationCalling = false;
                commandRequestVideo.clear();
                WebRtcClient.sendMessage(callerId, "cancel", "", "", false);
                voiceCallStop(callerId);
            }
        }.start();
    }
}
