package com.pelneno.UChatPay.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.upay.utility.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener,
        StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener,
        ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener, ChatroomAdapterNew.onUnBlockContactListener {
    byte[] audioBytes, videoBytes;
    private ProgressDialog accountDetailsProgress;
    public String getResult;
    /**
     * Runs attachmentSetup off the main thread behind a dialog that cannot be cancelled until it
     * returns.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            attachmentSetup();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            accountDetailsProgress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            // Touches and back presses cannot dismiss the dialog, so only onPostExecute closes it.
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    // Same upload as AudioSendAsyntask, without a progress dialog
    private class AudioSendAsyntaskBroadCast extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpClient client = new DefaultHttpClient();
                // Parameter layout: 0 upload URL, 1 id, 2 pw, 3 msgID, 5 JSON text, 6 the form
                // field name for that JSON, 7 comment. Index 4 is not read here.
                HttpPost post = new HttpPost(params[0]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(audioBytes, "audio.mp3");
                // The JSON text is parsed and re-serialised, so malformed JSON throws before any
                // request is sent.
                JSONObject json = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("comment", new StringBody(params[7]));
                entity.addPart("type", new StringBody(voiceTypeDownload));
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                // replymessageID is read from the shared field at send time, not captured when the
                // task was created.
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }

    private class AudioSendAsyntask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(BaseActivityChat.getActiveContext());
            accountDetailsProgress.setTitle("Audio Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Both audio tasks read the shared audioBytes field, so it must hold the recording
                // before execute() is called.
                ByteArrayBody body = new ByteArrayBody(audioBytes, "audio.mp3");
                JSONObject json = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("comment", new StringBody(params[7]));
                entity.addPart("type", new StringBody(voiceTypeDownload));
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // The shared dialog field is dismissed here. A second task started before this one
            // ends replaces the field, and this call then closes the newer dialog.
            accountDetailsProgress.dismiss();
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }

    public static class downloadAudioFile extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            Context context = null;
            try {
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                // This check comes after the active-context one, so MessagePushNew.mContext takes
                // precedence whenever both are non-null.
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }

                // params[1] is the source URL and params[2] the suffix of the saved "voice" file
                // name.
                String fileName = params[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, context.getResources().getString(R.string.app_folder_name));
                // mkdir creates only one level, so the external storage root must already exist.
                // Its result is not checked, and an existing folder is fine.
                folder.mkdir();
                File VideoFolder = new File(folder, "Audio");
                VideoFolder.mkdir();
                File file = new File(VideoFolder, "voice" + params[2]);
                URL url = new URL(fileName);

                // download the file
                DataInputStream input = new DataInputStream(url.openStream());

                // save the file
                DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
                byte[] data = new byte[8192];
                int count;
                // Only count bytes are written, because the last read usually fills only part of
                // the 8192-byte buffer.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                output.flush();
                output.close();


            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
            return "some message";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }


    public static class downloadVideoFile extends AsyncTask<String, Void, String> {
        private Context context = null;


        @Override
        protected String doInBackground(String... params) {
            try {
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }
                String fileName = params[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory,  context.getString(R.string.app_folder_name));
                folder.mkdir();
                File VideoFolder = new File(folder, "Video");
                VideoFolder.mkdir();
                File file = new File(VideoFolder, "sent" + params[2]);

                URL url = new URL(fileName);

                // download the file
                DataInputStream input = new DataInputStream(url.openStream());

                // save the file
                DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                output.flush();
                output.close();

                // Parameter layout: 0 username, 1 URL, 2 timestamp, 3 message type, 4 media name,
                // 5 message id, 6 group id, 7 chat type, 8 password, 9 reply id.
                String username = params[0];
                String timeStamp = params[2];
                String msgType = params[3];

                String mediaName = params[4];
                String msgId = params[5];
                String chatType = params[7];
                String groupID = params[6];
                String pw = params[8];
                String replyId = params[9];

                try {

                    Bitmap bmp = null;
                    String path = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder_name)
                            + File.separator + "Video" + File.separator + "sent" + timeStamp;
                    File FileOrDirectory = new File(path);
                    // The thumbnail is read from the file just written, so the download must
                    // finish and close before this line.
                    bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                    byte[] imageInByte = stream1.toByteArray();
                    String encoded = Base64.encodeToString(imageInByte, 0);
                    JSONObject json = new JSONObject();
                    json.put("body", "");
                    json.put("type", msgType);
                    json.put("status", "1");
                    json.put("id", "");
                    // "name" holds the Base64 JPEG thumbnail, not a file name. Flag 0 is
                    // Base64.DEFAULT, which inserts line breaks.
                    json.put("name", encoded);
                    // "others" carries the local file name "sent" + timestamp, the same name the
                    // video was saved under above.
                    json.put("others", "sent" + timeStamp);
                    json.put("messageID", mediaName);
                    json.put(replymessageIDString,replyId);
                    String finalString = json.toString();

                    // A chat type equal to privateFriends, ignoring case, goes to a single user by
                    // username. Anything else is treated as a group and sent by groupID.
                    if (privateFriends.equalsIgnoreCase(chatType)) {
                        WebSocket.uploadPrivate(username, finalString, msgId, pw);
                    } else {//group
                        WebSocket.uploadGroup(groupID, finalString, msgId, username, pw);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
            return "some message";
        }

        @Override
        protected void onPostExecute(String message) {
            // The push-service context is checked second in doInBackground, so it wins whenever it
            // is set. Notification data is then handled only when the download ran under that
            // context.
            if(context == MessagePushNew.mContext){
                WebSocket.notificationDataManipulate();
            }
        }
    }


    private class VideoSendAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setTitle("Video Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                // Unlike the audio and image uploads, the URL is taken from params[4], not
                // params[0].
                HttpPost post = new HttpPost(params[4]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The video comes from the shared videoBytes field, which must be filled before
                // execute() is called.
                ByteArrayBody body = new ByteArrayBody(videoBytes, "video.mp4");
                JSONObject jsonObject = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("type", new StringBody(videoTypeDownload));
                entity.addPart(params[6], new StringBody(jsonObject.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();
                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes even if the refresh below throws.
            accountDetailsProgress.dismiss();
            try {
                // The chat and room lists are refreshed and scrolled to the bottom whatever the
                // upload result. A failure here is only logged.
                WebSocket.updateChatAndChatRoom();
                makeChatroomListBottom();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }


    public static class CheckImage extends AsyncTask<String, Integer, String> {
        int progress = 0;
        String msgID = "";
        String sender = "";
        String fileID = "";
        String msgType = "";

        protected String doInBackground(String... params) {
            try {
                Context context = null;
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }

                String url = params[1];
                sender = params[0];
                fileID = params[2];
                msgID = params[3];
                msgType = params[4];
                
                Log.i("tag","url"+url);
                String imgName = "sent" + fileID;
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                InputStream is = new BufferedInputStream(u.openStream(), 10240);
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, context.getResources().getString(R.string.app_folder_name));
                folder.mkdir();
                File ImageFolder = new File(folder, "Image");
                ImageFolder.mkdir();
                File ChatImageFile = new File(ImageFolder, imgName);
                // A "save_camera" value of "1" for the sender first copies the stream to the same
                // image file. The copy below then reads what remains of the stream.
                String checkType = dBContact.getParticularData(params[0], "save_camera");
                if (checkType.equals("1")) {

                    try {
                        File SD = new File(extStorageDirectory, imgName);
                        FileOutputStream f = new FileOutputStream(ChatImageFile);
                        byte data[] = new byte[1024];
                        int count1;
                        while ((count1 = is.read(data)) != -1) {
                            f.write(data, 0, count1);
                        }

                        f.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                FileOutputStream output = new FileOutputStream(ChatImageFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // getContentLength returns -1 when the server sends no length. The computed
                // percentage is then negative and never reaches 100.
                int lengthOfFile = conn.getContentLength();
                while ((count = is.read(data)) != -1) {
                    total += count;

                    DecimalFormat df = new DecimalFormat("0");

                    // The percentage is total over content length, formatted with no decimals. For
                    // example, 4096 of 8192 bytes gives 50 and the full 8192 gives 100. Each chunk
                    // publishes a fresh value.
                    publishProgress(Integer.parseInt(df.format(total / (double) lengthOfFile * 100)));

                    output.write(data, 0, count);
                }

                // flushing output
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "some message";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only an update of exactly 100 is kept, so progress stays 0 unless some chunk
            // completes the reported length.
            if (values[0].equals(100)) {
                progress = values[0];
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // The message content is switched to the local file name only after a complete
            // download. Any other outcome just redraws the list.
            if (progress == 100) {
                // This must match imgName in doInBackground ("sent" + fileID), the file written
                // under the Image folder.
                String content = "sent" + fileID;
                updateContentForMedia(msgID, content, msgType);
            } else {
                if (BaseActivityChat.chatroomAdapter != null) {
                    BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private class ImageSendAsyntask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Decoding happens outside the try, so a failure here is not caught by the handler
            // around the request.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // params[4] is the local image path. The decoded bitmap is sent re-encoded as JPEG at
            // quality 90, not as the original file bytes.
            Bitmap photoBitmap = BitmapFactory.decodeFile(params[4], options);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 2;
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream1);
            byte[] imageByteArray1 = stream1.toByteArray();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(imageByteArray1, "image.jpg");

                JSONObject json = new JSONObject(params[5]);

                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("type", new StringBody(imageTypeDownload));
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));

                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();

            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            String errorStatus = "";
            // getResult is written only when the response body was read, so null or empty means
            // the request did not complete. That case is reported as no connection.
            if ((getResult != null) && (getResult.length() != 0)) {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    String errror = jsonObject.getString("error");

                    // An empty "error" string means success, and failed() is not called.
                    if (errror.length() != 0) {

                        String mesString1 = "";
                        try {
                            // The "error" value is expected to be a JSON string holding an object
                            // with a "message" field. If it does not parse, mesString1 stays
                            // empty.
                            JSONObject errorData = new JSONObject(errror);
                            mesString1 = errorData.getString("message");
                        } catch (Exception e) {

                        }
                        try {


                            // "message" may itself be a JSON object whose values are arrays of
                            // texts. For example, {"file":["too big","bad type"]} gives "too
                            // big\n\nbad type". If it does not parse that way, the raw message
                            // text is shown instead.
                            JSONObject errorData = new JSONObject(mesString1);

                            Iterator<?> keys = errorData.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = errorData.getString(key);
                                JSONArray jsonArray = new JSONArray(value);
                                int totalLength = jsonArray.length();
                                for (int i = 0; i < totalLength; i++) {
                                    String message = jsonArray.getString(i);
                                    if (errorStatus.length() == 0) {
                                        errorStatus = errorStatus + message;

                                    } else {
                                        errorStatus = errorStatus + "\n\n" + message;

                                    }
                                }


                            }

                        } catch (Exception e) {
                            errorStatus = mesString1;
                        }


                        failed(errorStatus);

                    }
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }


}
