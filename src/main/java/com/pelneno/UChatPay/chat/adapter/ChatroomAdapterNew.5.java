package com.pelneno.UChatPay.chat.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.ViewHolders.ChatroomViewHolder;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.ViewVideo;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import org.json.JSONObject;

    public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {
        /**
         * Corner radius in pixels, shared by the Picasso and Glide rounded-corner transforms so
         * all thumbnails match.
         */
        private int radius_img_corners = 12;
        public boolean isLongPress = false;
        /**
         * Each item's select flag and its presence in this list are kept in step, so change them
         * together.
         */
        public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();
        private Context c;
        private ArrayList<ChatroomObject> chatroomObjects;

        // Handles long-press / click selection of downloadable message rows
        private void multiSelectRow(final ChatroomViewHolder holder, final int position) {
            final ChatroomObject item = chatroomObjects.get(position);
            holder.flMessageRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (item.chatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                        // Only a long press on a download message turns on selection mode, and
                        // nothing here clears it. From then on, plain clicks also toggle
                        // selection.
                        if (isLongPress == false) {
                            isLongPress = true;
                        }

                        if (item.isSelect()) {
                            item.setSelect(false);

                            // Entries are matched by chatMessageID, ignoring case, not by object
                            // identity, so a re-created ChatroomObject for the same message is
                            // still removed. The first match is removed.
                            for (int i = 0; i < selectedItem.size(); i++) {
                                if (selectedItem.get(i).chatMessageID.equalsIgnoreCase(item.chatMessageID)) {
                                    selectedItem.remove(i);
                                    break;
                                }
                            }

                        } else {
                            item.setSelect(true);
                            selectedItem.add(item);
                        }

                        // The new count is pushed to the activity after every toggle so its
                        // selection UI follows the list.
                        ChatroomActivityChat.updateChatroom(getSelectedItemCount());
                    } else {
                        if (isLongPress) {
                            Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });

            holder.flMessageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks only change selection while selection mode is on. The count update
                    // and repaint below run on every click.
                    if (isLongPress == true) {
                        if (item.chatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                            if (item.isSelect()) {
                                item.setSelect(false);

                                for (int i = 0; i < selectedItem.size(); i++) {
                                    if (selectedItem.get(i).chatMessageID.equalsIgnoreCase(item.chatMessageID)) {
                                        selectedItem.remove(i);

                                    }
                                }


                            } else {
                                item.setSelect(true);
                                selectedItem.add(item);
                            }

                        } else {
                            Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG).show();
                        }

                    }
                    ChatroomActivityChat.updateChatroom(getSelectedItemCount());
                    // Repaints using the flag stored in the list at position, so the row reflects
                    // the state just set.
                    toggleSelectedView(holder, position);
                }

            });
        }

        /**
         * Reads the flag from the list at pos, so the holder must currently be bound to pos.
         * Setting the foreground to null clears the overlay a recycled holder may still carry from
         * an earlier row.
         */
        public void toggleSelectedView(ChatroomViewHolder holder, int pos) {

            if (chatroomObjects.get(pos).isSelect()) {
                holder.flMessageRow.setForeground(new ColorDrawable(c.getResources().getColor(R.color.multiselectRowColor)));
            } else {
                holder.flMessageRow.setForeground(null);
            }
        }

        private void upayFunction(ChatroomViewHolder holder, final int position) {
            holder.upayBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only encryption notice messages react to a tap on this bubble. Other types
                    // do nothing.
                    if (chatroomObjects.get(position).chatType.equals(BaseActivityChat.messageEncryptionTypeDownload)) {
                        try {
                            BaseActivityChat.singleClickOnly(v);
                            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                            AlertDialogBuilder.setTitle(R.string.app_name);
                            AlertDialogBuilder.setMessage("Messages and calls via this chat are secured with end-to-end encryption, which means Acme and third parties can't read or listen to them.");
                            AlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                }
                            });
                            AlertDialogBuilder.show();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }
            });
        }

        /**
         * Canonical paths resolve ".." segments and symlinks before the prefix test. The separator
         * is appended so a sibling such as "sticker2" does not count as inside "sticker", and the
         * base folder itself never counts as inside. A path that cannot be resolved counts as
         * outside.
         */
        private static boolean isInsideFolder(File base, File file) {
            try {
                String basePath = base.getCanonicalPath();
                return file.getCanonicalPath().startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        private void setSticker(ImageView ivSticker, String imageName) {
            String mFolder = Environment.getExternalStorageDirectory() + File.separator + c.getResources().getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator;
            File stickerFolder = new File(mFolder);
            File individualFolder = new File(stickerFolder, "individual");
            // A name with a slash is treated as a folder and file under the sticker folder. A bare
            // name is looked up in one fixed subfolder of "individual".
            if (imageName.split("/").length > 1) {
                File file = new File(mFolder + imageName);
                String messageId = imageName.split("/")[imageName.split("/").length - 1];
                File messageIdFile = new File(mFolder + "individual" + File.separator + imageName);
                // Both candidate paths must stay inside their folders, or nothing is loaded and no
                // download starts. For example, "pack/a.png" resolves to sticker/pack/a.png and
                // sticker/individual/pack/a.png, and both pass.
                if (!isInsideFolder(stickerFolder, file) || !isInsideFolder(individualFolder, messageIdFile)) {
                    return;
                }
                // Lookup order is sticker/<imageName>, then sticker/individual/<imageName>, then a
                // download. When the download is started, ivSticker is not touched in this call.
                if (file.exists()) {
                    Glide.with(BaseActivityChat.getActiveContext()).load(mFolder + imageName).placeholder(R.drawable.loadingbg).into(ivSticker);
                } else {
                    if (messageIdFile.exists()) {
                        Glide.with(BaseActivityChat.getActiveContext()).load(mFolder + "individual" + File.separator + imageName).placeholder(R.drawable.loadingbg).into(ivSticker);
                    } else {

                        ResourceDownloadModel download = new ResourceDownloadModel("https://cdn.example/sticker/" + imageName, "sticker");

                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), MyDownloadIntentService.class);
                        // tell the service which file to download
                        intent.putExtra("resource_model", download);
                        BaseActivityChat.getActiveContext().startService(intent);
                    }
                }

            } else {
                // only a sticker name: look it up in the default individual folder

                File file = new File(mFolder + "individual" + File.separator + "830151d94cb4482ab38140f44c7cba94" + File.separator + imageName);
                // The bare-name branch uses the same fixed subfolder name for the local path check
                // and for the download URL, so both must change together.
                if (!isInsideFolder(new File(individualFolder, "830151d94cb4482ab38140f44c7cba94"), file)) {
                    return;
                }
                if (file.exists()) {
                    Glide.with(BaseActivityChat.getActiveContext()).load(file).placeholder(R.drawable.loadingbg).into(ivSticker);

                } else {
                    ResourceDownloadModel download = new ResourceDownloadModel("https://cdn.example/sticker/" + "830151d94cb4482ab38140f44c7cba94" + "/" + imageName, "sticker");

                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), MyDownloadIntentService.class);
                    // tell the service which file to download
                    intent.putExtra("resource_model", download);
                    BaseActivityChat.getActiveContext().startService(intent);
                }

            }
        }

        private void checkVoice(ChatroomViewHolder holder, String msgType, String duration, boolean is_reply_from_adapter) {

            // For voice messages, is_reply_from_adapter selects the right-hand bar and label,
            // otherwise the left-hand ones. Non-voice types still style the left bar, with a white
            // thumb.
            if (msgType.contains("voice")) {
                if (is_reply_from_adapter) {
                    holder.rightVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    holder.rightVoiceBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    // A single character is taken as seconds and padded, so "5" shows as "00:05".
                    // Longer values are parsed as seconds: "42" shows as "00:42", and anything
                    // above 59, such as "75", shows as "01:00". Non-numeric text is shown as
                    // given, except "00:60", which becomes "01:00".
                    if (duration.length() == 1) {
                        holder.rightDuration.setText("00:0" + duration);
                    } else {
                        try {
                            int tempTime = Integer.valueOf(duration);
                            if (tempTime > 59)
                                holder.rightDuration.setText("01:00");
                            else
                                holder.rightDuration.setText("00:" + duration);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            if (duration.equals("00:60"))
                                holder.rightDuration.setText("01:00");
                            else
                                holder.rightDuration.setText(duration);
                        }
                    }
                } else {

                    holder.leftVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    holder.leftVoiceBar.getThumb().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    // On this side a single digit is shown exactly as received, without padding.
                    if (duration.length() == 1) {
                        holder.leftDuration.setText(duration);
                    } else if (duration.equals("00:60"))
                        holder.leftDuration.setText("01:00");
                    else {
                        holder.leftDuration.setText(duration);
                    }
                }
            } else {
                holder.leftVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                holder.leftVoiceBar.getThumb().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                if (duration.length() == 1) {
                    holder.leftDuration.setText("00:0" + duration);
                } else if (duration.equals("00:60"))
                    holder.leftDuration.setText("01:00");
                else {
                    holder.leftDuration.setText(duration);
                }
            }
        }


        private void checkImage(ImageView image, String msgAbsolutePath, String where) {
            // A value starting with "sent" is a file name under <app folder>/Image. Any other
            // value is taken as a full path and loaded only while WRITE_EXTERNAL_STORAGE is
            // granted.
            if (msgAbsolutePath.startsWith("sent")) {

                String root = Environment.getExternalStorageDirectory().toString();
                File folder = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File image_folder = new File(folder, "Image");
                File image_file = new File(image_folder, msgAbsolutePath);
                Uri imgUri = Uri.fromFile(new File(image_file.toURI()));
                Log.d("getImagePath..", "" + image_file.getAbsolutePath());
                try {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                    Picasso.get().load(imgUri).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (ContextCompat.checkSelfPermission(BaseActivityChat.getActiveContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File image_file = new File(msgAbsolutePath);
                Log.d("getImagePath", "" + image_file.getAbsolutePath());
                Uri imgUri = Uri.fromFile(new File(image_file.toURI()));
                try {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                    Picasso.get().load(imgUri).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clears the view so a recycled row does not keep a previous picture.
                image.setImageResource(0);
            }
        }

        /**
         * Returns null for input that is not valid Base64. BitmapFactory also returns null when
         * the bytes are not a decodable image, so callers get null in both cases.
         */
        public Bitmap StringToBitMap(String encodedString) {
            try {
                byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                return bitmap;
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        }

        private void checkLocation(ChatroomViewHolder holder, String where, String msgAbsolutePath) {
            String location = msgAbsolutePath;
            // The location text is appended to the query as it is, with no encoding. The
            // incoming-side branch loads the same image into both the normal and the reply views.
            String imageURLLatLongLocation = "https://maps.googleapis.com/maps/api/staticmap?center="
                    + location + "&zoom=16&size=250x150&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY";

            if (where.equalsIgnoreCase("left")) {
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.leftLocation);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.leftLocation_reply);
            } else {

                RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.rightLocation);

                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.rightLocationReply);
            }
        }

        private void checkLocationReplyMessage(ImageView leftLocation, String msgAbsolutePath, String where) {
            String location = msgAbsolutePath;
            // Same request as checkLocation but with a square 250x250 image for the reply preview.
            String imageURLLatLongLocation = "https://maps.googleapis.com/maps/api/staticmap?center="
                    + location + "&zoom=16&size=250x250&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY";

            RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
            Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(leftLocation);
        }

        private void checkVideoReplyMessage(ImageView leftVideo, String msgAbsolutePath) {

            try {

                // A null bitmap makes compress throw. The catch below absorbs that, and leftVideo
                // keeps whatever it showed.
                Bitmap bitmap = StringToBitMap(msgAbsolutePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes to PNG bytes so Glide can apply its own crop and corner transforms.
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);


                Glide.with(c)
                        .load(stream.toByteArray())
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius_img_corners)))
                        .into(leftVideo);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        private void checkContact(ChatroomViewHolder holder, String where, String msgAbsolutePath, String name, String number) {
            if (where.equalsIgnoreCase("left")) {
                holder.leftContactName.setText(name);
                holder.leftContactNumber.setText(number);
            } else {
                holder.rightContactName.setText(name);
                holder.rightContactNumber.setText(number);
            }
        }

        private void checkDocument(ChatroomViewHolder holder, String where, String msgAbsolutePath, String name) {
            if (where.equalsIgnoreCase("left")) {
                holder.leftDocumentImage.setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                holder.leftDocumentName.setText(name);
            } else {
                holder.rightDocumentName.setText(name);
            }
        }

        /**
         * Any failure to start a viewer, such as no app handling PDFs, falls through to a dialog
         * offering a store page instead.
         */
        private void viewPdf(Uri pdf) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(pdf, "application/pdf");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                BaseActivityChat.getActiveContext().startActivity(i);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setTitle("No Application Found to open file");
                builder.setMessage("Download pdf viewer?");
                builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }
                });
                // A null listener makes this button just dismiss the dialog.
                builder.setNegativeButton("No, Thanks", null);
                AlertDialog al = builder.create();
                al.show();

                e.printStackTrace();
            }
        }

        private void decodeBase64Video(final String videoJson_send) {

            try {
                // The "others" field holds the video location. If it is missing or the JSON is
                // malformed, nothing opens and the error is dropped.
                JSONObject jsonObject = new JSONObject(videoJson_send);

                File videoPath = new File(jsonObject.getString("others"));
                // ViewVideo reads the path from this static field, so it must be set before the
                // activity is started.
                BaseActivityChat.downloadVideoPath = videoPath;

                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                BaseActivityChat.getActiveContext().startActivity(intent);

            } catch (Exception e) {
                e.getMessage();

            }

        }

        /**
         * Unlike decodeBase64Video, "others" is resolved relative to <app folder>/Video. For
         * example, "clip.mp4" becomes <app folder>/Video/clip.mp4.
         */
        private void decodeBase64VideoLeft(final String videoJson_send) {

            try {

                JSONObject jsonObject = new JSONObject(videoJson_send);
                String localPath = jsonObject.getString("others");
                String root = Environment.getExternalStorageDirectory().toString();
                File folder = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File videoPath = new File(folder, "Video");

                File videoFile = new File(videoPath, localPath);
                // Names that escape the Video folder, such as "../x.mp4", leave the stored path
                // unchanged and start nothing.
                if (!isInsideFolder(videoPath, videoFile)) {
                    return;
                }

                // Set before startActivity because ViewVideo reads it from this static field.
                BaseActivityChat.downloadVideoPath = videoFile;

                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                BaseActivityChat.getActiveContext().startActivity(intent);

            } catch (Exception e) {
            }

        }


    }
