package com.pelneno.UChatPay.chat.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.ViewHolders.ChatroomViewHolder;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.pelneno.UChatPay.chat.activity.ViewDocument;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat message list adapter. Each row's behaviour depends on the "type" field of the message JSON
 * and on whether the bubble is left (received) or right (sent).
 */
public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {
  /**
   * Single player shared by all voice rows. At most one clip is playing at any time through this
   * adapter.
   */
  public  MediaPlayer mediaPlayer;
  //pause seek bar audio Array
  public  ArrayList<Integer> pausedAudioPosition = new ArrayList<>();
  /**
   * When true, a tap on another voice row stops the current track instead of just pausing it.
   */
  public  boolean isPreviousAudioPlay = false;
  /**
   * -1 means no row is recorded as playing. It is reset to -1 after a switch to another row.
   */
  public  int previousPosition = -1;
  /**
   * Side flag handed to onPlayBackChange together with previousPosition.
   */
  public  boolean previousSide = false;
  /**
   * When true, taps on right-side media bubbles show a notice instead of opening the media.
   */
  public  boolean isLongPress = false;
  
  /**
   * Must be set before a reply tab is tapped. If it is null, the call throws and the surrounding
   * catch ends the handler without a callback.
   */
  OnChatroomReplyChangeViewListener onChatroomReplyChangeViewListener;
  /**
   * Must be non-null before one row's audio is switched for another's.
   */
  OnPlayBackListener                onPlayBackListener;
  
  private Context                    c;
  private ArrayList<ChatroomObject>  chatroomObjects;
  
  /**
   * Wires every click and long-press handler for one row. Each handler reads
   * chatroomObjects.get(position) when it fires, so it sees whatever item occupies that slot at
   * click time. Dialogs are built on getActiveContext(), because an AlertDialog needs an activity
   * window, while c only supplies strings and toasts.
   */
  private void bubbleFunction(ChatroomViewHolder holder, int position) {
    holder.rl_reply_tab_left
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            
            BaseActivityChat.singleClickOnly(view);
            
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            String         chatMessage    = chatroomObject.chatMessage;
            
            try {
              JSONObject jsonObject      = new JSONObject(chatMessage);
              int        replyNumberData = -1;
              
              // A reply tab reacts only when the message carries a non-empty reply ID. A missing
              // key or an empty string means no callback.
              if (jsonObject.has(BaseActivityChat.replymessageIDString) && !jsonObject.getString(BaseActivityChat.replymessageIDString)
                  .equals("")) {
                // This searches the shared BaseActivityChat.chatroomObject list, not this
                // adapter's chatroomObjects. The loop does not break, so with duplicate IDs the
                // last match wins. With no match, -1 is passed to the listener.
                for (int i = 0; i < BaseActivityChat.chatroomObject.size(); i++) {
                  if (jsonObject.getString(BaseActivityChat.replymessageIDString)
                      .equals(BaseActivityChat.chatroomObject.get(i).chatMessageID)) {
                    
                    replyNumberData = i;
                  }
                }
                
                // Checks the clicked row's position, not the search result. The listener must
                // handle a replyNumberData of -1.
                if (position != -1) {
                  onChatroomReplyChangeViewListener.onChatroomReplyChangeViewClickListener(replyNumberData);
                }
              }
              
            } catch (Exception e) {
              e.getMessage();
            }
          }
        });
    
    holder.rl_reply_tab_right.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        try {
          JSONObject jsonObject      = new JSONObject(chatMessage);
          int        replyNumberData = -1;
          
          if (jsonObject.has(BaseActivityChat.replymessageIDString) && !jsonObject.getString(BaseActivityChat.replymessageIDString)
              .equals("")) {
            // Same lookup as the left reply tab: the last matching index wins, and -1 means the
            // original message was not found.
            for (int i = 0; i < BaseActivityChat.chatroomObject.size(); i++) {
              if (jsonObject.getString(BaseActivityChat.replymessageIDString)
                  .equals(BaseActivityChat.chatroomObject.get(i).chatMessageID)) {
                
                replyNumberData = i;
              }
            }
            
            if (position != -1) {
              onChatroomReplyChangeViewListener.onChatroomReplyChangeViewClickListener(replyNumberData);
            }
          }
          
        } catch (Exception e) {
          e.getMessage();
        }
      }
    });
    
    holder.rightBubble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessageID  = chatroomObject.chatMessageID;
        String         chatMessage    = chatroomObject.chatMessage;
        
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            // While isLongPress is set, tapping a media bubble shows a notice instead of opening
            // it.
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              openFullScreenImageFresco(chatMessageID, 1);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              // The geo URI uses id both as the point and as the query. For example, id
              // "3.139,101.687" gives "geo:3.139,101.687?q=3.139,101.687".
              String        strUri = "geo:" + id + "?q=" + id;
              Intent        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
              
              BaseActivityChat.getActiveContext()
                  .startActivity(intent);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            try {
              
              if (isLongPress) {
                Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                    .show();
              } else {
                // Only private friend chats add a Call option. Every other chat can only save the
                // contact.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                  String[]             txts  = {"Save Contact", "Call"};
                  final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                  builder.setCancelable(true);
                  
                  builder.setItems(txts, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                      if (i == 0) {
                        
                        // name and the "phone" extra prefill the insert screen. id is used as the
                        // phone number.
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.People.NAME, name);
                        intent.putExtra("phone", id);
                        BaseActivityChat.getActiveContext()
                            .startActivity(intent);
                        
                      } else if (i == 1) {
                        
                        Intent intentC = new Intent(Intent.ACTION_DIAL);
                        intentC.setData(Uri.parse("tel:" + id));
                        // The dial intent is started from the active context with
                        // FLAG_ACTIVITY_NEW_TASK.
                        intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        BaseActivityChat.getActiveContext()
                            .startActivity(intentC);
                      }
                      
                    }
                  });
                  builder.show();
                } else {
                  String[]             txts       = {"Save Contact"};
                  final AlertDialog.Builder builder_one = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                  builder_one.setCancelable(true);
                  
                  builder_one.setItems(txts, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                      if (i == 0) {
                        
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.People.NAME, name);
                        intent.putExtra("phone", id);
                        BaseActivityChat.getActiveContext()
                            .startActivity(intent);
                        
                      }
                      
                    }
                  });
                  
                  builder_one.show();
                }
              }
            } catch (Exception e) {
              
              e.printStackTrace();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              
              BaseActivityChat.viewImage = true;
              // The right (sent) side hands ViewDocument a link taken from others, not a local
              // file.
              Intent videoIntent = new Intent(BaseActivityChat.getActiveContext(), ViewDocument.class);
              videoIntent.putExtra("name", name);
              videoIntent.putExtra("link", others);
              // CLEAR_TOP finishes any activities above an existing ViewDocument instance before
              // it is shown.
              videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              BaseActivityChat.getActiveContext()
                  .startActivity(videoIntent);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            }
          }
          
        } catch (JSONException e) {
          
        }
        
      }
    });
    
    holder.leftBubble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        String         chatMessageID  = chatroomObject.chatMessageID;
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            
            // The second argument is 0 for left (received) images and 1 for right (sent) images.
            openFullScreenImageFresco(chatMessageID, 0);
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            String        strUri = "geo:" + id + "?q=" + id;
            Intent        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
            
            BaseActivityChat.getActiveContext()
                .startActivity(intent);
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            try {
              
              if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                String[]             txt     = {"Save Contact", "Call"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setCancelable(true);
                
                builder.setItems(txt, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                      
                      Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                      intent.putExtra(Contacts.People.NAME, name);
                      intent.putExtra("phone", id);
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                      
                    } else if (i == 1) {
                      
                      Intent intentC = new Intent(Intent.ACTION_DIAL);
                      intentC.setData(Uri.parse("tel:" + id));
                      intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      
                      BaseActivityChat.getActiveContext()
                          .startActivity(intentC);
                    }
                    
                  }
                });
                builder.show();
              } else {
                
                String[]             txtA        = {"Save Contact"};
                final AlertDialog.Builder builder_one = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder_one.setCancelable(true);
                builder_one.setItems(txtA, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                      
                      Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                      intent.putExtra(Contacts.People.NAME, name);
                      intent.putExtra("phone", id);
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                      
                    }
                    
                  }
                });
                
                builder_one.show();
              }
            } catch (Exception e) {
              
              e.getMessage();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            
            BaseActivityChat.viewImage = true;
            try {
              // The left (received) side opens the locally stored PDF for this chat.
              File pdfFile = BaseActivityChat.getPdfFile(BaseActivityChat.pchatID, others);
              // The authority must match a FileProvider declared in the manifest. getUriForFile
              // throws when the file is outside that provider's configured paths, and the error is
              // caught below.
              Uri  path    = FileProvider.getUriForFile(BaseActivityChat.getActiveContext(), "com.pelneno.UChatPay.upay.old.others.GenericFileProvider", pdfFile);
              viewPdf(path);
            } catch (Exception e) {
              e.printStackTrace();
            }
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
          }
          
        } catch (JSONException e) {
          
        }
      }
    });
    
    holder.rightVideo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        // Right videos and right reply videos both go through decodeBase64Video. Left ones use
        // decodeBase64VideoLeft.
        decodeBase64Video(chatMessage);
      }
    });
    
    holder.leftVideo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64VideoLeft(chatMessage);
      }
    });
    
    holder.leftVideo_reply.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64VideoLeft(chatMessage);
      }
    });
    
    holder.rightVideo_reply.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64Video(chatMessage);
      }
    });
    
    holder.leftVideo
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            String         chatFrom       = chatroomObject.chatFrom;
            String         chatMessage    = chatroomObject.chatMessage;
            String         chatStatus     = chatroomObject.chatStatus;
            String         chatMessageID  = chatroomObject.chatMessageID;
            
            try {
              
              // getString throws when a key is missing. All seven keys, including messageID, must
              // be present or no menu is shown.
              JSONObject jsonObject1 = new JSONObject(chatMessage);
              String     body        = jsonObject1.getString("body");
              String     type        = jsonObject1.getString("type");
              String     status      = jsonObject1.getString("status");
              String     id          = jsonObject1.getString("id");
              String     name        = jsonObject1.getString("name");
              String     others      = jsonObject1.getString("others");
              String     messageID   = jsonObject1.getString("messageID");
              
              String[]             txts  = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txts, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                  if (i == 0) {
                    try {
                      String  fullPath = Environment.getExternalStorageDirectory()
                          .toString();
                      File    dir      = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                          .getString(R.string.app_folder_name));
                      File    fileDir  = new File(dir, "Video");
                      File    file     = new File(fileDir, others);
                      // others comes straight from the message JSON and could hold "../" segments.
                      // When the resolved path falls outside the Video folder, the handler returns
                      // and nothing is forwarded, with no message to the user.
                      if (!isWithin(fileDir, file)) {
                        return;
                      }
                      
                      // The forward payload keeps the same seven keys as a chat message, with the
                      // unused ones left blank. ForwardMessageActivity receives it as the
                      // "path_data" extra. For received video, body is the absolute local path.
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", file.getAbsolutePath()
                          .toString());
                      jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
                      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    
                  } else if (i == 1) {
                    deleteMessage(chatMessageID);
                  }
                  
                }
              });
              
              builder.show();
            } catch (Exception e) {
              
              e.getMessage();
            }
            // Returning false leaves the long press unconsumed. Android can then still deliver the
            // view's click listener when the finger is lifted.
            return false;
          }
        });
    
    holder.rightVideo
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            
            String chatID         = chatroomObject.chatID;
            String chatFrom       = chatroomObject.chatFrom;
            String chatMessage    = chatroomObject.chatMessage;
            String chatStatus     = chatroomObject.chatStatus;
            String chatMessageID  = chatroomObject.chatMessageID;
            String chatServerTime = chatroomObject.chatTime;
            
            try {
              
              // Every listed key must exist in the message JSON. A missing one throws, and the
              // catch below ends the handler without a menu.
              JSONObject jsonObject1 = new JSONObject(chatMessage);
              String     body        = jsonObject1.getString("body");
              String     type        = jsonObject1.getString("type");
              String     status      = jsonObject1.getString("status");
              String     id          = jsonObject1.getString("id");
              String     name        = jsonObject1.getString("name");
              String     others      = jsonObject1.getString("others");
              String     messageID   = jsonObject1.getString("messageID");
              
              // This video menu always offers three items, including delete for everyone. The
              // right bubble menus instead gate the third item on timeDifferenceCheck.
              String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txt, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                  if (i == 0) {
                    
                    try {
                      
                      // For sent video the forward body is others as stored, not a path rebuilt
                      // under the Video folder.
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", others);
                      jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
                      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    
                  } else if (i == 1) {
                    deleteMessage(chatMessageID);
                  } else {
                    
                    deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                  }
                  
                }
              });
              
              builder.show();
            } catch (Exception e) {
              
              e.getMessage();
            }
            // Returning false leaves the long press unconsumed, so the click listener for the
            // right video can also run on release.
            return false;
          }
        });
    
    holder.leftPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        // The play button is found through the clicked view's parent and the seek bar through the
        // grandparent, so this depends on the row layout nesting. If a lookup returns null, the
        // resulting exception is caught and shows "Failed to play audio".
        View      inflateOf   = (View) view.getParent();
        View      infalesInflateOf = (View) inflateOf.getParent();
        
        ImageView playB  = inflateOf.findViewById(R.id.leftPlay);
        SeekBar   SeekB = infalesInflateOf.findViewById(R.id.leftVoiceBar);
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          //checking whether the user is trying to pause the stream
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // When isPreviousAudioPlay is false, a tap on any row while audio plays only pauses
            // it. The tapped row's position is recorded and its button shows the play icon, even
            // if a different row is the one sounding.
            if (!isPreviousAudioPlay) {
              //pausing the media player and showing the play icon again
              mediaPlayer.pause();
              // The same position can be added more than once, because add does not check for an
              // existing entry.
              pausedAudioPosition.add(position);
              playB.setImageResource(R.drawable.ic_play_black);
              //we have return to the function
              return;
            }
            // Here isPreviousAudioPlay is true. A tap on the same row pauses. A tap on another row
            // stops the old track first and then starts the new one.
            if (previousPosition != -1) {
              if (previousPosition == position) {
                mediaPlayer.pause();
                pausedAudioPosition.add(position);
                playB.setImageResource(R.drawable.ic_play_black);
                isPreviousAudioPlay = false;
                //we have return to the function
                return;
              } else {
                // The order matters. The old player is stopped and released before the listener
                // and notifyItemChanged use previousPosition, and previousPosition is cleared only
                // after both have seen it. Resetting it earlier would send -1 to onPlayBackChange.
                mediaPlayer.stop();
                mediaPlayer.release();
                onPlayBackListener.onPlayBackChange(previousPosition, previousSide);
                isPreviousAudioPlay = false;
                // Redraws the row that was playing so it is bound again and drops its playing
                // state in the UI.
                notifyItemChanged(previousPosition);
                previousPosition = -1;
              }
            }
          }
          
          //creating a media player
          mediaPlayer = new MediaPlayer();
          try {
            // The left (received) side resolves others as a file name under the current chat's
            // audio location through getAudioFile with pchatID.
            File            mediaFile    = BaseActivityChat.getAudioFile(BaseActivityChat.pchatID, others);
            FileInputStream fileInputStream = new FileInputStream(mediaFile);
            mediaPlayer.setDataSource(fileInputStream.getFD());
            // MediaPlayer requires the stream type to be set before prepare(). Moving this call
            // after prepare() would have no effect.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            
            Handler handler = new Handler();
            // getDuration() is in milliseconds, so the seek bar runs in milliseconds as well. A
            // 12.5 s clip gives a max of 12500.
            SeekB.setMax(mediaPlayer.getDuration());
            // The last argument is the side flag: false here for the left row, true for the right
            // row.
            playVoice(handler, SeekB, mediaPlayer, playB, position, inflateOf, false);
          } catch (Exception e) {
            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
            
          }
        } catch (Exception e) {
          BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
          
        }
        
      }
    });
    
    holder.rightPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        View      inflateOf   = (View) view.getParent();
        View      infalesInflateOf = (View) inflateOf.getParent();
        
        ImageView playB  = inflateOf.findViewById(R.id.rightPlay);
        SeekBar   SeekB = infalesInflateOf.findViewById(R.id.rightVoiceBar);
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          //checking whether the user is trying to pause the stream
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (!isPreviousAudioPlay) {
              //pausing the media player and showing the play icon again
              mediaPlayer.pause();
              pausedAudioPosition.add(position);
              playB.setImageResource(R.drawable.ic_play_black);
              //we have return to the function
              return;
            }
            if (previousPosition != -1) {
              if (previousPosition == position) {
                mediaPlayer.pause();
                pausedAudioPosition.add(position);
                playB.setImageResource(R.drawable.ic_play_black);
                isPreviousAudioPlay = false;
                //we have return to the function
                return;
              } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                onPlayBackListener.onPlayBackChange(previousPosition, previousSide);
                isPreviousAudioPlay = false;
                notifyItemChanged(previousPosition);
                previousPosition = -1;
              }
            }
          }
          
          //creating a media player
          mediaPlayer = new MediaPlayer();
          try {
            // The right (sent) side opens others directly as a file path, with no chat folder
            // lookup.
            FileInputStream fileInputStream = new FileInputStream(others);
            mediaPlayer.setDataSource(fileInputStream.getFD());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            
            Handler handler = new Handler();
            SeekB.setMax(mediaPlayer.getDuration());
            playVoice(handler, SeekB, mediaPlayer, playB, position, inflateOf, true);
          } catch (Exception e) {
            e.getMessage();
            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
            
          }
        } catch (Exception e) {
          e.getMessage();
        }
        
      }
    });
    
    // Consuming every touch stops the user from dragging the voice seek bar. Only playback moves
    // it.
    holder.leftVoiceBar.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    // Same rule as the left bar: touches are swallowed so the position can only change through
    // playback.
    holder.rightVoiceBar.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    holder.rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        
        String chatID         = chatroomObject.chatID;
        String chatFrom       = chatroomObject.chatFrom;
        String chatMessage    = chatroomObject.chatMessage;
        String chatStatus     = chatroomObject.chatStatus;
        String chatMessageID  = chatroomObject.chatMessageID;
        String chatServerTime = chatroomObject.chatTime;
        
        try {
          
          // Parsing must succeed for all seven keys before any menu is built. comment is optional
          // and defaults to an empty string.
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          String     messageID   = jsonObject1.getString("messageID");
          String comment = "";
          if(jsonObject1.has("comment")){
            comment = jsonObject1.getString("comment");
          }
          
          
          if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            
            final String[] txt;
            
            // When timeDifferenceCheck returns false the menu gets a third entry, delete for
            // everyone. Otherwise it has only two. The index handling below relies on this order:
            // index 2 can only be chosen when three items are shown.
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    // A forwarded sticker carries only its body. The other keys are blanked.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
            final String[] txt;
            
            // Text messages add Copy at index 0, so here delete for me is index 2 and delete for
            // everyone is index 3. Any change to this array must be matched in the switch below.
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // The indices follow txt: 0 copy, 1 forward, 2 delete for me. Default is reachable
                // only when the fourth item, delete for everyone, is present.
                switch (i) {
                  case 0:
      
                    ClipboardManager clipboard = (ClipboardManager) BaseActivityChat.getActiveContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData         clip      = ClipData.newPlainText("label", body);
                    clipboard.setPrimaryClip(clip);
      
                    BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copied");

                    break;
                  case 1:
    
                    try {
      
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", body);
                      jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                    break;
                  case 2:
                    deleteMessage(chatMessageID);
    
                    break;
                  default:
                    deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
    
                    break;
                }
              }

            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            
            // comment is reassigned above, so it is not effectively final. This copy lets the
            // dialog listener capture it.
            String finalComment = comment;
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    // For sent images the forward body is others, and the caption travels in
                    // comment.
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    jsonObject.put("comment", finalComment);
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    // Files keep their display name in name so the receiver can show it. The body
                    // is the stored others value.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    // A forwarded contact keeps body, id and name. Only status, others and
                    // messageID are blanked.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    // A forwarded location is the only payload that keeps others alongside body,
                    // id and name.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", others);
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
            
            
          } else {
            final String[] txt;
            
            // For unknown types the menu has no forward entry. Index 0 deletes locally, and any
            // other index deletes for everyone, which only appears when timeDifferenceCheck is
            // false.
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{"Delete for me", "Delete for everyone"};
            } else {
              txt = new String[]{"Delete for me"};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  deleteMessage(chatMessageID);
                  
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          }
          
        } catch (Exception e) {
          
          e.getMessage();
        }
        // Returning false does not consume the long press, so the right bubble click handler can
        // also run on release.
        return false;
      }
    });
    
    holder.leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatFrom       = chatroomObject.chatFrom;
        String         chatMessage    = chatroomObject.chatMessage;
        String         chatStatus     = chatroomObject.chatStatus;
        String         chatMessageID  = chatroomObject.chatMessageID;
        
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          
          String body      = jsonObject1.getString("body");
          String type      = jsonObject1.getString("type");
          String status    = jsonObject1.getString("status");
          String id        = jsonObject1.getString("id");
          String name      = jsonObject1.getString("name");
          String others    = jsonObject1.getString("others");
          String messageID = jsonObject1.getString("messageID");
          // optString returns an empty string when comment is absent, matching the has() check
          // used on the right side.
          String comment = jsonObject1.optString("comment");
          
          if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            
            // Received stickers use the plain delete label, and index 1 deletes locally only.
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
            // Text messages in the TrasactionHistory chat get no long-press menu at all.
            if (!BaseActivityChat.pchatPrivate.equals(BaseActivityChat.TrasactionHistory)) {
              String[]             txt   = {c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                 // No default case: index 2 (delete) is the last item in this menu.
                 switch (i){
                   case 0:

                     ClipboardManager clipboard = (ClipboardManager) BaseActivityChat.getActiveContext()
                         .getSystemService(Context.CLIPBOARD_SERVICE);
                     ClipData         clip      = ClipData.newPlainText("label", body);
                     clipboard.setPrimaryClip(clip);

                     BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copied");

                     break;
                   case 1:

                     try {

                       JSONObject jsonObject = new JSONObject();
                       jsonObject.put("body", body);
                       jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                       jsonObject.put("status", "");
                       jsonObject.put("id", "");
                       jsonObject.put("name", "");
                       jsonObject.put("others", "");
                       jsonObject.put("messageID", "");

                       Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                       intent.putExtra("path_data", jsonObject.toString());
                       BaseActivityChat.getActiveContext()
                           .startActivity(intent);
                     } catch (JSONException e) {
                       e.printStackTrace();
                     }

                     break;
                   case 2:
                     deleteMessage(chatMessageID);

                     break;
                 }

                }
              });
              
              builder.show();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            
            // Received items never offer delete for everyone. Index 1 only removes the local copy.
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            // Captured copy of comment for the forward payload of the image.
            String finalComment = comment;
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    File           fileDir      = new File(dir, "Image");
                    File           file         = new File(fileDir, others);
                    // Same containment rule as the other forward paths, here against the Image
                    // folder. On failure nothing is forwarded.
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    
                    // A received image is forwarded from its local path under the Image folder,
                    // with its caption in comment.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    jsonObject.put("comment", finalComment);
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    File           fileDir      = new File(dir, "Video");
                    File           file         = new File(fileDir, others);
                    // Containment check against the Video folder. It must run before the path is
                    // put into the forward payload.
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    File           fileDir      = new File(dir, "File");
                    File           file         = new File(fileDir, others);
                    // Containment check against the File folder. It must come before the path is
                    // used in the forward payload.
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    final Uri      path         = Uri.fromFile(new File(file.toURI()));
                    
                    // A received file is forwarded by absolute local path, keeping name for
                    // display.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    File           fileDir      = new File(dir, "Audio");
                    File           file         = new File(fileDir, others);
                    // Containment check against the Audio folder. It must come before the path is
                    // used in the forward payload.
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    final Uri      path         = Uri.fromFile(new File(file.toURI()));
                    
                    // A received voice note is forwarded by absolute local path under the Audio
                    // folder.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", others);
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
            
            
          } else {
            String[]             txt   = {"Delete for me"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  deleteMessage(chatMessageID);
                  
                }
                
              }
            });
            
            builder.show();
          }
        } catch (Exception e) {
          
          e.getMessage();
        }
        
        // Returning false does not consume the long press, so the left bubble click handler can
        // also run on release.
        return false;
      }
    });
    
    holder.btnRequestAccept.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        // chatID of the row is the peer username for friend request actions. The three buttons
        // differ only in the response constant sent.
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendResponse);
      }
    });
    
    holder.btnRequestBlock.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendBlockFutureRequest);
      }
    });
    
    holder.btnRequestReject.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendReject);
      }
    });
    
  }
  
  /**
   * Tells whether file lies strictly inside dir once both are resolved to canonical paths, so ".."
   * segments and symbolic links are followed before the comparison. Callers use it to keep a file
   * name taken from message JSON from reaching outside the media folder. Any IOException while
   * resolving counts as outside.
   */
  private static boolean isWithin(File dir, File file) {
    try {
      // The trailing separator stops a sibling folder that shares the prefix from matching. With
      // dir "/sdcard/App/Video" the base is "/sdcard/App/Video/", so "/sdcard/App/Video2/a.mp4" is
      // rejected. "Video/a.mp4" passes, and "Video/../Image/a.jpg" resolves to
      // "/sdcard/App/Image/a.jpg" and is rejected. A file equal to dir itself has no trailing
      // separator and is also rejected.
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }
}
