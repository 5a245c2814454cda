/*
 * Wraps a VideoView in a frame with an optional duration label at the top and a Cancel/Save bar at
 * the bottom. Once the player is prepared, its duration feeds the label and OnK4LVideoListener.
 * Save pauses playback and notifies both listeners. On a new thread it copies the source's encoded
 * samples up to the length limit into a cache MP4 with MediaExtractor and MediaMuxer, without
 * re-encoding. The outcome is posted back to the main thread as getResult or onError. setVideoURI
 * must come before Save, because trimming reads src.
 */
package com.pelneno.UChatPay.chat.customWidget.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnK4LVideoListener;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnSaveCancelClickListener;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Plays a video (tap to play or pause) with Cancel and Save buttons. Save writes the first
 * maxDuration seconds of the video (all of it when shorter) to a new MP4 file in the app's cache
 * folder and hands its Uri to the OnTrimVideoListener; Cancel reports cancelAction.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private VideoView videoView;
    private TextView infoView;
    private Uri src;
    /**
     * Limit in seconds; 0 or less means no limit, both for the label's suffix and for the trim
     * end.
     */
    private int maxDurationSec;
    /**
     * Set only in the prepared callback, so it stays 0 and the label reads 0:00 until the player
     * has loaded the video.
     */
    private int durationMs;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;
    private OnSaveCancelClickListener saveCancelClickListener;
    /**
     * Carries trim results from the worker thread back to the UI thread, where listeners and views
     * may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public K4LVideoTrimmer(Context context) {
        super(context);
        init(context);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        // Added first, so the label and button bar added after it are drawn on top of the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        infoView = new TextView(context);
        infoView.setVisibility(GONE);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button save = new Button(context);
        save.setText("Save");
        // Zero width with weight 1 on both buttons gives each one half of the bar.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Runs once setVideoURI has loaded the media; the duration is not known before this point.
        videoView.setOnPreparedListener(mp -> {
            durationMs = mp.getDuration();
            updateInfo();
            if (onK4LVideoListener != null) {
                onK4LVideoListener.onVideoPrepared();
            }
        });
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        cancel.setOnClickListener(v -> onCancelClicked());
        save.setOnClickListener(v -> onSaveClicked());
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDurationSec = maxDuration;
        updateInfo();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    public void setSaveCancelClickListener(OnSaveCancelClickListener saveCancelClickListener) {
        this.saveCancelClickListener = saveCancelClickListener;
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        videoView.setVideoURI(src);
        videoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Stops playback and releases the player.
     */
    public void destroy() {
        videoView.stopPlayback();
    }

    private void updateInfo() {
        // Whole seconds, truncated: 95500 ms gives 95, shown as 1:35, and with a 60 s limit the
        // label becomes "1:35 (max 1:00)". The suffix appears only when the video is longer than a
        // set limit.
        long sec = durationMs / 1000;
        String text = String.format(Locale.getDefault(), "%d:%02d", sec / 60, sec % 60);
        if (maxDurationSec > 0 && sec > maxDurationSec) {
            text += String.format(Locale.getDefault(), " (max %d:%02d)", maxDurationSec / 60, maxDurationSec % 60);
        }
        infoView.setText(text);
    }

    private void onCancelClicked() {
        videoView.stopPlayback();
        if (saveCancelClickListener != null) {
            saveCancelClickListener.onCancelClicked();
        }
        if (onTrimVideoListener != null) {
            onTrimVideoListener.cancelAction();
        }
    }

    private void onSaveClicked() {
        // Pauses rather than stops, unlike Cancel, so the loaded video stays in the player.
        videoView.pause();
        if (saveCancelClickListener != null) {
            saveCancelClickListener.onSaveClicked();
        }
        if (onTrimVideoListener != null) {
            onTrimVideoListener.onTrimStarted();
        }
        // Prefers the external cache and uses the internal cache when the external one is
        // unavailable (null).
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        // The millisecond timestamp gives each save its own file name.
        final File dst = new File(dir, "trimmed_" + System.currentTimeMillis() + ".mp4");
        // Microseconds, the unit of MediaExtractor sample times: 30 s gives 30,000,000, and the
        // long literal keeps the product from overflowing int. With no limit, Long.MAX_VALUE lets
        // every sample through.
        final long endUs = maxDurationSec > 0 ? maxDurationSec * 1000000L : Long.MAX_VALUE;
        // Copying samples can take long, so it runs off the UI thread; only the posted callbacks
        // come back to it.
        new Thread(() -> {
            try {
                trim(dst, endUs);
                mainHandler.post(() -> {
                    if (onTrimVideoListener != null) {
                        onTrimVideoListener.getResult(Uri.fromFile(dst));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions carry no message; their toString still names the exception
                // class.
                final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                mainHandler.post(() -> {
                    if (onTrimVideoListener != null) {
                        onTrimVideoListener.onError(message);
                    }
                });
            }
        }).start();
    }

    // copies every track's samples from the start up to endUs into dst
    private void trim(File dst, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), src, null);
            int trackCount = extractor.getTrackCount();
            muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each source track index to the index the muxer gave it, because samples from
            // all tracks arrive mixed in one stream.
            int[] targetTrack = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any track declares,
            // so one buffer can hold any sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so readSampleData returns samples from all of them,
                // audio and video alike.
                extractor.selectTrack(i);
                targetTrack[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // start must follow every addTrack; no track can be added after it.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size marks the end of the stream. The first sample later than endUs
                // ends the copy for every track at once, so the file holds only samples timed up
                // to endUs.
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                // Sample times are copied unchanged, so the output keeps the source's own
                // timestamps.
                muxer.writeSampleData(targetTrack[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finishes the MP4 file. It is skipped when an exception escapes, but finally
            // still releases both objects.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
