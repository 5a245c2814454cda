package com.pelneno.UChatPay.chat.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.upay.utility.Utility;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the chat room screen. It records, previews and sends voice messages and reacts to the
 * adapter's playback and contact callbacks.
 */
public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener,ChatroomAdapterNew.OnPlayBackListener,ChatroomAdapterNew.onAddContactListener ,ChatroomAdapterNew.onBlockContactListener,ChatroomAdapterNew.onUnBlockContactListener {



    private EditText inputMessage;
    private static RelativeLayout rlRemoveMessage;
    RelativeLayout  rl_reply_tab;
    ImageView iv_reply_background;
    private ImageView clickPlayback, clickPause;
    private Point size;
    public static RecyclerView rv_chatList;
    /*Recording*/
    public int  showTime;
    /**
     * This is true from the start of recording until doneVoice, and it lets the timer stop
     * recording automatically.
     */
    public boolean startRecording;
    private View layout;
    public AlertDialog recordAudioDialog;
    public MediaRecorder mediaRecorder;
    public String outputFile;
    byte[] audioBytes;
    private Handler mainHandler;
    private long startHTime = 0L;
    public Runnable holdRunnable;
    public Handler holdHandler;
    /**
     * updatedTime holds the length of the last recording in milliseconds.
     */
    long timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L;

    /**
     * Records voice message.
     */
    private void recordVoice() {

        inputMessage.setFocusable(false);
        inputMessage.setHint("00:00 Recording..");

        if (chatroomAdapter.mediaPlayer != null)
        {
            // Any voice message that is playing in the list is stopped before recording starts,
            // and its play icon and seek bar are reset.
            if (chatroomAdapter.isPreviousAudioPlay) {
                if (chatroomAdapter.mediaPlayer.isPlaying()) {
                    chatroomAdapter.mediaPlayer.stop();
                    chatroomAdapter.mediaPlayer.reset();
                    View v = rv_chatList.findViewHolderForAdapterPosition(chatroomAdapter.previousPosition).itemView;
                    ImageView imageView;
                    SeekBar seekBar;
                    if (chatroomAdapter.previousSide) {
                        imageView = v.findViewById(R.id.rightPlay);
                        seekBar = v.findViewById(R.id.rightVoiceBar);
                    } else {
                        imageView = v.findViewById(R.id.leftPlay);
                        seekBar = v.findViewById(R.id.leftVoiceBar);
                    }
                    imageView.setImageResource(R.drawable.ic_play_black);
                    seekBar.setProgress(0);
                    chatroomAdapter.isPreviousAudioPlay = false;
                    chatroomAdapter.previousPosition = -1;
                    chatroomAdapter.notifyItemChanged(chatroomAdapter.previousPosition);
                }
            } else {
                chatroomAdapter.mediaPlayer.stop();
                if (!chatroomAdapter.pausedAudioPosition.isEmpty()) {
                    boolean side = false;
                    for (int i = 0; i < chatroomAdapter.pausedAudioPosition.size(); i++) {
                        for (int j = 0; j < chatroomObject.size(); j++) {
                            // pausedAudioPosition holds adapter positions, and j is autoboxed for
                            // the equals comparison.
                            if (chatroomAdapter.pausedAudioPosition.get(i).equals(j)) {
                                // A message the user sent themselves has side false and uses the
                                // right voice bar. Anyone else's message uses the left bar.
                                side = chatroomObject.get(j).chatFrom.equalsIgnoreCase(phoneNumberID) ? false : true;
                            }
                        }

                        View v = rv_chatList.findViewHolderForAdapterPosition(chatroomAdapter.pausedAudioPosition.get(i)).itemView;
                        SeekBar seekBar = side ? v.findViewById(R.id.leftVoiceBar) : v.findViewById(R.id.rightVoiceBar);
                        seekBar.setProgress(0);
                        chatroomAdapter.notifyItemChanged(i);
                    }
                    chatroomAdapter.pausedAudioPosition.clear();
                }
            }
        }

        startRecording = true;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive() == true) {
            // This is a broadcast asking music players that listen for this command to pause, so
            // the microphone doesn't pick up their audio.
            Intent audioIntent = new Intent("com.android.music.musicservicecommand");
            audioIntent.putExtra("command", "pause");
            sendBroadcast(audioIntent);
        }

        showTime = 0;
        startHTime = SystemClock.uptimeMillis();
        holdHandler = new Handler();
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                showTime++;
                // timeSwapBuff is never changed here, so updatedTime is simply the time since
                // startHTime. For example, 61500 ms gives secs 61, mins 1 and a hint of "01:01".
                // doneVoice and the playback label both read updatedTime later.
                timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                inputMessage.setHint(String.format("%02d", mins) + ":" + String.format("%02d", secs) + " Recording..");
                // Recording stops on its own once it reaches one minute
                if (startRecording && mins > 0) {
                    doneVoice();
                } else {
                    // The runnable reposts itself with no delay, so the hint is refreshed as often
                    // as the main looper allows, not once a second. It only stops when doneVoice
                    // removes it.
                    holdHandler.postDelayed(this, 0);
                }
            }
        };
        holdHandler.postDelayed(holdRunnable, 0);
        File myDir = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File appDir = new File(root, getResources().getString(R.string.app_folder_name));
            // mkdir creates only one level, so the app folder has to exist before the Audio folder
            // is made inside it.
            appDir.mkdir();
            File audioDir = new File(appDir, "Audio");
            audioDir.mkdir();
            myDir = new File(audioDir, "voice" + timeUTCTemp() + ".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        outputFile = myDir.toString();
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, all before prepare() and start().
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the voice recording and shows the playback dialog to send or discard it.
     */
    private void doneVoice() {
        inputMessage.setFocusableInTouchMode(true);
        // The timer callback is removed before the recorder is stopped. Otherwise a queued run
        // could call doneVoice again after mediaRecorder has been released and set to null.
        if (holdHandler != null) {
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler = null;
            holdRunnable = null;
        }
        inputMessage.setHint("Message..");
        hideAttachment();
        try {
            startRecording = false;
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_playback, (ViewGroup) findViewById(R.id.custom));
                LinearLayout clickCancel = layout.findViewById(R.id.clickCancel);
                LinearLayout clickConfrim = layout.findViewById(R.id.clickConfrim);
                clickPlayback = layout.findViewById(R.id.clickPlayback);
                clickPause = layout.findViewById(R.id.clickPause);

                SeekBar songProgressBar = layout.findViewById(R.id.songProgressBar);
                TextView durationLabel = layout.findViewById(R.id.durationLabel);

                MediaPlayer mediaPlayer = new MediaPlayer();
                songProgressBar.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.SRC_IN);
                clickPlayback.setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.MULTIPLY);
                clickPause.setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.MULTIPLY);

                try {
                    // This read only happens after mediaRecorder.stop() and release(), so the
                    // player opens a file that is already finished.
                    mediaPlayer.setDataSource(new FileInputStream(outputFile).getFD());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    int duration = mediaPlayer.getDuration();
                    int seconds = (duration / 1000);
                    songProgressBar.setMax(duration);

                    // convert the recorded time to minutes and seconds
                    int secss = (int) (updatedTime / 1000);
                    int minute = 0;
                    if (secss >= 60) {
                        minute = secss / 60;
                    }
                    int second = secss % 60;
                    durationLabel.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
                    songProgressBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            seekChange(v, mediaPlayer);
                            // Returning false lets the SeekBar still handle the touch and move its
                            // thumb.
                            return false;
                        }
                    });

                    clickPlayback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPlayback.setVisibility(View.GONE);
                            clickPause.setVisibility(View.VISIBLE);
                            playVoice(mainHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
                        }
                    });

                    clickPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            // pause() keeps the current position, so pressing play again resumes
                            // from that point.
                            mediaPlayer.pause();
                        }
                    });

                    clickCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleClickOnly(v);
                            recordAudioDialog.dismiss();
                            mediaPlayer.stop();
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            recordAudioDialog.dismiss();
                            // Discarding the recording deletes its file.
                            if (new File(outputFile).exists()) {
                                new File(outputFile).getAbsoluteFile().delete();
                            }
                        }
                    });
                    final int finalMinute = minute;
                    clickConfrim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleClickOnly(v);
                            recordAudioDialog.dismiss();
                            mediaPlayer.stop();
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            try {
                                ByteArrayOutputStream bytStream = new ByteArrayOutputStream();
                                FileInputStream fileStream = new FileInputStream(new File(outputFile));
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = fileStream.read(buffer)) != -1) {
                                    bytStream.write(buffer, 0, read);
                                }
                                audioBytes = bytStream.toByteArray();
                                Base64.encodeToString(audioBytes, Base64.NO_WRAP);
                                // Broadcast chats return after sending and skip the local list,
                                // the database write and the upload below.
                                if (pchatPrivate.equals(groupBroadcast)) {

                                    String type = voiceTypeDownload;
                                    String timeUTC = timeUTC_store_considering_time_diff();
                                    // A second value of 0 with a nonzero minute can only come from
                                    // a full 60 seconds, which is turned into "01:00". Other
                                    // values are padded: 7 becomes "00:07" and 42 becomes "00:42".
                                    int time = second;
                                    if (time == 0) {
                                        time = finalMinute == 0 ? 0 : 60;
                                    }
                                    String seconds = String.valueOf(time);
                                    seconds = "60".equals(seconds) ? "01:00" : seconds;
                                    if (seconds.length() == 1) {
                                        seconds = "00:0" + seconds;
                                    } else if (seconds.length() == 2) {
                                        seconds = "00:" + seconds;
                                    }
                                    String messageID = generateUUID();
                                    sendBroadCastMessageVoice("Shared Audio", timeUTC, type, messageID, seconds, outputFile);
                                    return;
                                }


                                String type = voiceTypeDownload;
                                String timeUTC = timeUTC_store_considering_time_diff();
                                int time = second;
                                if (time == 0) {
                                    time = finalMinute == 0 ? 0 : 60;
                                }
                                String seconds = String.valueOf(time);
                                seconds = "60".equals(seconds) ? "01:00" : seconds;
                                if (seconds.length() == 1) {
                                    seconds = "00:0" + seconds;
                                } else if (seconds.length() == 2) {
                                    seconds = "00:" + seconds;
                                }
                                String messageID = generateUUID();
                                String message = createBodyMessage("Shared Audio", type, "", "", "" + seconds, outputFile, messageID, replymessageID);
                                getDateOfNewMessages(timeUTC);
                                // The message is added to the list and stored before
                                // notifyAdapter, so the new bubble shows up on that refresh.
                                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageID, message, type, timeUTC, "", "0"));
                                dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageID, message, type, timeUTC, "", "0");

                                // The key is read before deleteRecord so it can be written back
                                // into the replacement row. Reading it after the delete would lose
                                // it.
                                String groupEncryptionKey = dBChat.getGroupEncryptionKey(pchatID);
                                if (pchatPrivate.equals(privateFriends)) {
                                    // For private chats the chat row is deleted and inserted again
                                    // with the new last message. Other chats only have their
                                    // message column updated.
                                    dBChat.deleteRecord(pchatID);
                                    dBChat.insertRecord(pchatID, pchatName, message, type, pchatNumber, timeUTC, "", "1", groupEncryptionKey, pchatPrivate);
                                } else {
                                    dBChat.updateTableValue("message", message, pchatID);
                                }

                                chatroomAdapter.notifyAdapter(chatroomObject);

                                cleanSystemGarbage();
                                rl_reply_tab.setVisibility(View.GONE);
                                iv_reply_background.setVisibility(View.GONE);


                                String urlSendVoice;

                                urlSendVoice = urlUpload;
                                String dURATION = String.valueOf(time);
                                // The upload duration is padded directly from time, so 7 becomes
                                // "00:07".
                                String Duration = dURATION.length() == 1 ? "00:0" + dURATION : "00:" + dURATION;
                                WebSocket.updateChatAndChatRoom();
                                makeChatroomListBottom();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    if (pchatPrivate.equals(privateFriends)) {
                                        jsonObject.put(pchatID, dBContact.getMemberKey(pchatID));
                                        new AudioSendAsyntask().execute(urlSendVoice, userID, userPassword, messageID, audioBytes.toString(), jsonObject.toString(), "friends", Duration);
                                    } else {
                                        jsonObject.put(pchatID, dBContact.getMemberKey(pchatID));
                                        new AudioSendAsyntask().execute(urlSendVoice, userID, userPassword, messageID, audioBytes.toString(), jsonObject.toString(), "groups", Duration);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setView(layout);
                    // The dialog can only be closed by the cancel or confirm buttons, or by the
                    // automatic close for clips under one second.
                    alertDialogBuilder.setCancelable(false);
                    recordAudioDialog = alertDialogBuilder.create();
                    recordAudioDialog.show();
                    // Here seconds is the player duration in whole seconds. A clip shorter than
                    // 1000 ms is opened and then closed at once, and its file is left on disk.
                    if (seconds == 0) {
                        recordAudioDialog.dismiss();
                        showToast(getApplicationContext(), "Voice must more that 1 sec");
                    }
                } catch (Exception exception) {
                    exception.getMessage();
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    /**
     * Plays voice message.
     *
     * @param mainHandler       - the mainHandler
     * @param songProgressBar   - SeekBar which will handle song progress
     * @param mediaPlayer       - MediaPlayer which will play song
     * @param clickPlayback     - playback voice record messaage
     * @param clickPause        - pause voice record messaage
     * @param durationLabel     -  Text View which will handle song time that set by SeekBar
     */
    public void playVoice(Handler mainHandler, SeekBar songProgressBar, MediaPlayer mediaPlayer, ImageView clickPlayback, ImageView clickPause, TextView durationLabel) {
        try {
            // Progress updates run on a new Handler bound to the calling thread's looper. The
            // mainHandler argument is not the one used.
            Handler mHandler = new Handler();
            mediaPlayer.start();
            showToast(getActiveContext(), "Playing");
            startPlayProgressUpdater(mHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
        } catch (IllegalStateException e) {
            mediaPlayer.pause();
        }
    }

    /**
     * Updates progress of the song.
     *
     * @param mainHandler       - the mainHandler
     * @param songProgressBar   - SeekBar which will handle song progress
     * @param mediaPlayer       - MediaPlayer which will play song
     * @param clickPlayback     - playback voice record messaage
     * @param clickPause        - pause voice record messaage
     * @param durationLabel     -  Text View which will handle song time that set by SeekBar
     */
    private void startPlayProgressUpdater(final Handler mainHandler, SeekBar songProgressBar, final MediaPlayer mediaPlayer, ImageView clickPlayback, ImageView clickPause, TextView durationLabel) {
        songProgressBar.setProgress(mediaPlayer.getCurrentPosition());
        final long currentMilliSeconds = mediaPlayer.getCurrentPosition();
        // This is the time left to play, measured from the recorded length. For example,
        // updatedTime 45000 with the position at 12000 gives 33000, and the label below shows
        // "00:32".
        final long finalTime = updatedTime - currentMilliSeconds;
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    int second = (int) (finalTime / 1000) - 1;
                    int minute;
                    if (second > 60) {
                        minute = second / 60;
                    } else {
                        if (second <= 0) {
                            second = 0;
                        }
                        minute = 0;
                    }
                    int finalSecond = second % 60;
                    // Displaying remaining time
                    durationLabel.setText(String.format("%02d", minute) + ":" + String.format("%02d", finalSecond));
                    startPlayProgressUpdater(mainHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
                }
            };
            // While the player is running, each call posts one follow-up a second later. The chain
            // ends on the first call that finds playback stopped.
            mainHandler.postDelayed(notification, 1000);
        } else {
            clickPlayback.setVisibility(View.VISIBLE);
            clickPause.setVisibility(View.GONE);
            mediaPlayer.pause();
            songProgressBar.setProgress(0);
            int seconds = (int) (finalTime / 1000);
            int minutes;
            if (seconds > 60) {
                minutes = seconds / 60;
            } else {
                if (seconds <= 0) {
                    seconds = 0;
                }
                minutes = 0;
            }
            int finalSecond = seconds % 60;
            // When the remaining time rounds to a whole minute or to zero, as it does at the end
            // of a clip, the label goes back to the full recorded length, for example "00:45".
            if (finalSecond == 0) {
                int defaultSeconds = (int) (updatedTime / 1000);
                if (defaultSeconds > 60) {
                    minutes = defaultSeconds / 60;
                } else if (defaultSeconds <= 0) {
                    defaultSeconds = 0;
                }
                int defaultFinalSecond = defaultSeconds % 60;
                durationLabel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", defaultFinalSecond));
                return;
            }
            // Displaying remaining time
            durationLabel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", finalSecond));
        }
    }

    /**
     * Seeks the player to the SeekBar's position while it is playing.
     *
     * @param view          - the view
     * @param mediaPlayer   - MediaPlayer which will play song
     */
    private void seekChange(View view, MediaPlayer mediaPlayer) {
        // Seeking only happens during playback. A drag while paused moves the bar but not the
        // player.
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) view;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    /**
     * This only sends the request. The result arrives through getResponceUserAvilability.
     */
    public void checkUserAvailability() {
        WebSocket.getGroupDetails(pchatID);
    }

    public static void getResponceUserAvilability(boolean status, String target) {

        // This is static so it can be called without an activity instance, and it uses the static
        // rlRemoveMessage. The bar is shown only for a false status whose target is the open chat;
        // every other response hides it.
        if(status == false && target.equals(pchatID)){
            rlRemoveMessage.setVisibility(View.VISIBLE);
        }
        else {
            rlRemoveMessage.setVisibility(View.GONE);
        }
    }
}
