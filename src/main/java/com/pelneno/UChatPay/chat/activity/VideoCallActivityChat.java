/*
 * Runs a one-to-one video call screen over WebRTC: it shows the other party's name and picture,
 * rings and arms a 30-second timeout for an unanswered incoming call, and creates a WebRtcClient
 * once the caller's GL view is ready or the receiver taps accept. The client reports back through
 * the RtcListener callbacks below, which attach local and remote video to renderers, hide the call
 * overlay on CONNECTED and finish the activity on DISCONNECTED or FAILED. Static fields (views,
 * ringtone, listener, flags) let the static videoCallStop and clearFlag end or reset a call from
 * outside this instance. onDestroy tears the call down, restores audio, reports a missed call when
 * an outgoing call was never answered, and resets the shared flags.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Context;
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
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Call screen and WebRTC listener; the client calls onCallReady, onStatusChanged and the stream
 * callbacks on this instance.
 */
public class VideoCallActivityChat extends BaseActivityChat implements WebRtcClient.RtcListener {
    /**
     * Codec names passed to PeerConnectionParameters in init().
     */
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    /**
     * Renderer rectangles are percentages of the GL view. While connecting, the local preview
     * covers 0 to 100 on both axes. Once a remote stream arrives it shrinks to 25 by 25 at 72,72,
     * so it spans 72 to 97 in the bottom-right corner.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Request code for the share chooser opened by call(); onActivityResult matches it to start
     * the camera.
     */
    private static final int VIDEO_CALL_SENT = 666;

    /**
     * Static so the static stop and reset methods and the timers can reach the views; each
     * onCreate replaces them with the newest activity's views.
     */
    public static ImageView videoCallRejectSender;
    public static ImageView videoCallAcceptSender;
    public static TextView videoCallerName;
    public static CircleImageView videoCallImage;
    public static RelativeLayout rltop, rlSwitchCamera, rlRemoveVideo, rlRemoveAudio;

    LinearLayout subScreen;

    private VideoRendererGui.ScalingType scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
    /**
     * Ringtone for an incoming call; stopped by accept and by clearFlag.
     */
    public static Ringtone thePlayer;
    /**
     * Set false by startTimer, true by accept and clearFlag; the 30-second timer checks it on each
     * tick and cancels itself once it is true.
     */
    public static boolean isCanceled;
    /**
     * Latest activity instance, used by the static videoCallStop to report DISCONNECTED.
     */
    public static WebRtcClient.RtcListener mListener;
    /**
     * True from onStart until onDestroy.
     */
    public static boolean active = false;

    /**
     * Stays null until init() succeeds.
     */
    private WebRtcClient client;
    public String callerId = "";
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    public static ImageView iv_camera_change, iv_video_off, iv_audio_remove;


    private GLSurfaceView vsv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActiveContext(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_video_call);

        videoCallImage = findViewById(R.id.videoCallImage);
        videoCallRejectSender = findViewById(R.id.videoCallRejectSender);
        videoCallAcceptSender = findViewById(R.id.videoCallAcceptSender);
        videoCallerName = findViewById(R.id.videoCallerName);
        subScreen = findViewById(R.id.subScreen);

        rlSwitchCamera = findViewById(R.id.rlSwitchCamera);
        rlRemoveVideo = findViewById(R.id.rlRemoveVideo);
        rlRemoveAudio = findViewById(R.id.rlRemoveAudio);
        rltop = findViewById(R.id.rltop);

        iv_camera_change = findViewById(R.id.iv_camera_change);
        iv_video_off = findViewById(R.id.iv_video_off);
        iv_audio_remove = findViewById(R.id.iv_audio_remove);


        // The launching intent must carry extras with "mobileNumber". The same id goes into
        // MessagePushNew.last_caller_id, which onDestroy clears back to "".
        MessagePushNew.last_caller_id = callerId = getIntent().getExtras().getString("mobileNumber");
        callDisconnect = false;
        mListener = this;

        // Shows the stored contact name, and falls back to the raw number when the lookup gives an
        // empty string.
        videoCallerName.setText(dBContact.getCorrectNameOfUser(callerId));
        if (dBContact.getCorrectNameOfUser(callerId).equals("")) {
            videoCallerName.setText(callerId);
        }
        // The contact picture is kept as a Base64 string and decoded to bytes for Glide; any
        // decode or load failure is only logged.
        String imageName = dBContact.getImage(callerId);

        try {
            byte[] b = Base64.decode(imageName, Base64.DEFAULT);
            Glide.with(this).load(b).into(videoCallImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        subScreen.setVisibility(View.VISIBLE);

        // The layout depends on the role. The caller sees only the reject button. A receiver not
        // yet in a call gets the ringtone, the 30-second timeout and both buttons. In any other
        // case neither branch runs.
        if (videoCallSender) {
            videoCallRejectSender.setVisibility(View.VISIBLE);
            videoCallAcceptSender.setVisibility(View.GONE);
        } else if (videoCallReceiver && !startVideoCalling) {
            ringtone();
            startTimer();
            videoCallRejectSender.setVisibility(View.VISIBLE);
            videoCallAcceptSender.setVisibility(View.VISIBLE);
        }

        vsv = (GLSurfaceView) findViewById(R.id.glview_call);
        vsv.setPreserveEGLContextOnPause(true);
        vsv.setKeepScreenOn(true);
        // Runs once the GL surface is ready. Only the caller starts the call automatically here,
        // marking startVideoCalling before init(); the receiver waits for the accept tap.
        VideoRendererGui.setView(vsv, new Runnable() {
            @Override
            public void run() {
                if (videoCallSender) {
                    startVideoCalling = true;
                    init();
                }
            }
        });

        // local and remote render
        remoteRender = VideoRendererGui.create(
                REMOTE_X, REMOTE_Y,
                REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        // The local preview starts full-screen and mirrored (last argument true); the remote
        // renderer above is not mirrored.
        localRender = VideoRendererGui.create(
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            intent.getData().getPathSegments();
        }

        // The startVideoCalling check makes repeat taps do nothing. Setting isCanceled stops the
        // 30-second timer on its next tick, so the timeout cannot cancel an accepted call.
        videoCallAcceptSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!startVideoCalling) {
                    if (thePlayer != null) {
                        thePlayer.stop();
                    }
                    isCanceled = true;
                    startVideoCalling = true;
                    init();
                    rltop.setVisibility(View.GONE);
                    videoCallerName.setVisibility(View.GONE);
                    videoCallImage.setVisibility(View.GONE);
                    videoCallRejectSender.setVisibility(View.GONE);
                    videoCallAcceptSender.setVisibility(View.GONE);
                }
            }
        });

        // Rejecting hides the overlay, sends "cancel" to the peer, then goes through
        // videoCallStop, which reports DISCONNECTED and so finishes the activity.
        videoCallRejectSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rltop.setVisibility(View.GONE);
                        videoCallerName.setVisibility(View.GONE);
                        videoCallImage.setVisibility(View.GONE);
                        videoCallRejectSender.setVisibility(View.GONE);
                        videoCallAcceptSender.setVisibility(View.GONE);

                        subScreen.setVisibility(View.GONE);
                        startVideoCalling = false;
                        commandRequestVideo.clear();
                        openApplicationCalling = false;
                        WebRtcClient.sendMessage(callerId, "cancel", "", "", true);
                        videoCallStop(callerId);
                    }
                });
            }
        });
        // Tapping the video shows the reject button for 3 seconds. Each tap starts its own timer,
        // so the first timer to finish hides the button.
        vsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCallRejectSender.setVisibility(View.VISIBLE);
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        videoCallRejectSender.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
        // Needs client, so init() must have run; the current cameraPositionBackFlag is handed to
        // the client.
        rlSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                client.setCameraChanged(cameraPositionBackFlag);
            }
        });
        rlRemoveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rlRemoveAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = getApplicationContext();
                AudioManager audioManager =
                        (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                // The audio mode is switched to in-communication before the microphone is toggled. The icon
                // is set before the change, so it shows the state the next tap will switch to.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                if (!audioManager.isMicrophoneMute()) {
                    iv_audio_remove.setImageDrawable(getResources().getDrawable(R.drawable.new_video_call_unmuteaudio_new));
                    audioManager.setMicrophoneMute(true);
                } else {
                    iv_audio_remove.setImageDrawable(getResources().getDrawable(R.drawable.new_video_call_muteaudio_new));
                    audioManager.setMicrophoneMute(false);
                }
            }
        });
    }


    /**
     * The display's pixel size is passed as the video width and height for the peer connection.
     */
    public void init() {
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        PeerConnectionParameters params = new PeerConnectionParameters(
                true, false, displaySize.x, displaySize.y, 30, 1, VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);

        try{
            // A failure here leaves client null and ends the call with the FAILED status; onPause,
            // onResume and onDestroy check for that. mListener is also set in onCreate.
            client = new WebRtcClient( this, params, VideoRendererGui.getEGLContext(), callerId, this, true);
             mListener = this;
        }catch (Exception e){
            String msg = e.getMessage();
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
        // The GL view keeps its EGL context while paused, as set in onCreate, so the renderers
        // survive a pause.
        vsv.onPause();
        if (client != null) {
            client.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity again as the active context, so the Toasts and finish() in
        // onStatusChanged and videoCallStop act on it.
        setActiveContext(this);
        vsv.onResume();
        if (client != null) {
            client.onResume();
        }
    }

    @Override
    public void onDestroy() {

        // Order matters: videoCallSender is read for the missed-call check before clearFlag resets
        // it to false. Audio goes back to unmuted and normal mode, undoing the rlRemoveAudio
        // toggle.
        if (client != null) {
            client.onDestroy();
        }
        active = false;
        callDisconnect = false;
        MessagePushNew.last_caller_id = "";
        AudioManager audioManager =
                (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // A "missed" message is sent only by the calling side, and only when no client was created
        // or the client never recorded an answer.
        if (videoCallSender && (client == null || !client.callAnswered)) {
            WebRtcClient.sendMessage(callerId, "missed", "", timeUTCCall(), true);
        }
        clearFlag();
        super.onDestroy();
    }

    @Override
    public void onCallReady(String callId) {
        // callerId starts as "" and is replaced by the intent extra, so call() runs only when
        // getString gave null for a missing "mobileNumber".
        if (callerId != null) {
            try {
                answer(callerId);
                rltop.setVisibility(View.GONE);
                videoCallRejectSender.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            call(callId);
        }
    }

    /**
     * The argument is not used; answering just starts the camera through the client.
     */
    public void answer(String callerId) {
        startCam();

    }

    /**
     * Shares the call id as plain text through the system chooser; onActivityResult starts the
     * camera whatever resultCode comes back.
     */
    public void call(String callId) {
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

    public void startCam() {
        // Requires a non-null client, and passes a fixed name to start.
        client.start("android_test");
    }

    @Override
    public void onStatusChanged(final String newStatus) {
        // The client may report from a non-UI thread, so view changes are posted with
        // runOnUiThread. Statuses other than the three handled here are ignored.
        if (newStatus.equals("CONNECTED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rltop.setVisibility(View.GONE);
                    videoCallerName.setVisibility(View.GONE);
                    videoCallImage.setVisibility(View.GONE);
                    videoCallRejectSender.setVisibility(View.GONE);
                    videoCallAcceptSender.setVisibility(View.GONE);

                    // Shows the raw status string, for example "CONNECTED".
                    Toast.makeText(getActiveContext(), newStatus, Toast.LENGTH_SHORT).show();

                }
            });
        } else if (newStatus.equals("DISCONNECTED") || newStatus.equals("FAILED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getActiveContext(), newStatus, Toast.LENGTH_SHORT).show();
                    try {
                        // Ends the peer connection, clears startVideoCalling, stores the peer in
                        // pchatID and finishes the active activity. Any exception is swallowed, so
                        // the screen may stay open.
                        if (client != null) {
                            client.onDestroy();
                        }
                        startVideoCalling = false;
                        pchatID = callerId;
                        getActiveContext().finish();

                    } catch (Exception error) {
                        String msg = error.getMessage();
                    }
                }
            });
        }
    }

    @Override
    public void onLocalStream(MediaStream localStream) {
        try {
            // Uses the first video track; if there is none, the exception is logged and the
            // preview stays unattached. The layout stays full-screen and mirrored while waiting
            // for the peer.
            localStream.videoTracks.get(0).addRenderer(new VideoRenderer(localRender));
            VideoRendererGui.update(localRender,
                    LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                    LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING,
                    scalingType, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
        // The remote video fills the view and the local preview moves to the corner rectangle.
        // Mirroring is turned off while the back camera is in use (cameraPositionBackFlag true).
        remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
        VideoRendererGui.update(remoteRender,
                REMOTE_X, REMOTE_Y,
                REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        VideoRendererGui.update(localRender,
                LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED,
                LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED,
                scalingType, !cameraPositionBackFlag);


    }

    @Override
    public void onRemoveRemoteStream(int endPoint) {
        // With the remote stream gone, the local preview goes back to full-screen and mirrored.
        VideoRendererGui.update(localRender,
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING,
                LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING,
                scalingType, true);

    }

    /**
     * Static so other code can end the current call. If mListener is null or reporting throws, the
     * error is logged and the active activity is finished directly. The argument is not read.
     */
    public static void videoCallStop(String from) {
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
     * Resets all shared call state to "no call". It stops any ringtone, and setting isCanceled
     * makes a running 30-second timer cancel itself on its next tick.
     */
    public static void clearFlag() {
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
            // Plays the device's default ringtone through the static player. A failure, such as no
            // default ringtone, is only logged and the incoming-call screen still shows.
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActiveContext().getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            thePlayer = RingtoneManager.getRingtone(getActiveContext(), defaultRingtoneUri);
            thePlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cancels an unanswered incoming call after 30 seconds
    public void startTimer() {
        // Ticks once a second. If the user accepts at about 12 seconds, isCanceled turns true and
        // the tick near 13 seconds cancels the timer, so onFinish never runs. Unanswered, onFinish
        // at 30 seconds does the same steps as the reject button.
        isCanceled = false;
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
                if (isCanceled) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                rltop.setVisibility(View.GONE);
                videoCallerName.setVisibility(View.GONE);
                videoCallImage.setVisibility(View.GONE);
                videoCallRejectSender.setVisibility(View.GONE);
                videoCallAcceptSender.setVisibility(View.GONE);

                subScreen.setVisibility(View.GONE);
                commandRequestVideo.clear();
                openApplicationCalling = false;
                WebRtcClient.sendMessage(callerId, "cancel", "", "", true);
                videoCallStop(callerId);
            }
        }.start();
    }


    public VideoCapturer getVideoFrontCapturer() {
        // Builds a capturer from the front-facing camera's device name; the next method does the
        // same for the back camera.
        return VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfFrontFacingDevice());
    }

    public VideoCapturer getVideoBackCapturer() {
        return VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfBackFacingDevice());
    }


}
