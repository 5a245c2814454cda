/*
 * Builds a three-tab screen listing one chat's images and videos, documents and links, and lets
 * the user delete or share what is selected. onCreate scans the Image, Video and File folders
 * under the app folder on external storage, keeping only files that dBChatroom.checkMediaAvailable
 * ties to pchatID. It also reads every stored message of the chat to collect the URLs that Linkify
 * finds in text messages. Results sit in static lists and static adapters that the nested
 * fragments read when the ViewPager builds them, so onCreate fills them before the pager adapter
 * is set. The public static selection lists drive the header delete and share buttons through the
 * two hide/show methods, and alertDelete deletes files, rewrites the matching messages and
 * refreshes the chat room list.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.FileShowAdapter;
import com.pelneno.UChatPay.chat.adapter.LinkShowAdapter;
import com.pelneno.UChatPay.chat.adapter.LinkShowAdapterNew;
import com.pelneno.UChatPay.chat.adapter.MediaAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.json.JSONObject;

public class MediaDetailsActivityChat extends BaseActivityChat {
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static nested fragments can attach them without holding the activity; each
     * onCreate replaces them.
     */
    public static MediaAdapter mediaAdapter;
    public static LinkShowAdapterNew linkShowAdapterNew;
    public static FileShowAdapter fileShowAdapter;
    public static  LinkShowAdapter linkShowAdapter;
    /**
     * Holds images and videos together, images first then videos, each in folder listing order,
     * and the media tab shows them in one grid.
     */
    public static ArrayList<ImageVideoModel> sdCardImagesList = new ArrayList<>();
    public static ArrayList<ImageVideoModel> sdCardFileList = new ArrayList<>();
    public static ArrayList<LinkModel> linksarrayList = new ArrayList<>();
    public static ArrayList<String> sdcardDelete = new ArrayList<>();
    /**
     * Absolute paths of selected images or videos; alertDelete deletes every one, while share
     * sends only the first.
     */
    public static ArrayList<String> shareOrDeleteImage = new ArrayList<String>();
    /**
     * Absolute paths of selected documents; imgShare checks this list before the media and link
     * selections.
     */
    public static ArrayList<String> docFileDelete = new ArrayList<String>();
    /**
     * Selected links; deletion matches them against linksarrayList by date, not by link text.
     */
    public static ArrayList<LinkModel> linkDelete = new ArrayList<LinkModel>();
    /**
     * Closed inside onCreate on both the rows and the no-rows branch once the link scan ends.
     */
    public static Cursor cCursor;


    /**
     * Static so the static hide/show methods can toggle them without an activity reference.
     */
    public static ImageView imgDelete, imgShare;

    public ImageView iv_contact, iv_search, iv_center, imglogo;
    public RelativeLayout rl_search_tab, iconLeft, iconRight;
    public TextView txt_upaychat, txt_search;
    public View header;
    public PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_details);
        setActiveContext(this);
        imgDelete = findViewById(R.id.imgDelete);
        imgShare = findViewById(R.id.imgShare);
        newHeaderSetup();
        // The selection list is static and outlives the activity, so it is emptied here to stop an
        // earlier selection from carrying over.
        shareOrDeleteImage.clear();

        // When pchatPrivate differs from privateFriends the title is the group name with newlines
        // removed, or pchatName if that lookup is empty; otherwise it is the contact name, or the
        // raw pchatID when no name is stored.
        if (!pchatPrivate.equals(privateFriends)) {
            String groupName = dBChat.getGroupName(pchatID);
            if (groupName.equals("")) {
                txt_upaychat.setText(pchatName);

            } else {
                String trimText = groupName.toString();
                String trimmedString = trimText.replace("\n", "");
                txt_upaychat.setText(trimmedString.toString());
            }
        } else {
            txt_upaychat.setText(dBContact.getContactName(pchatID));
            if (dBContact.getContactName(pchatID).equals("")) {
                txt_upaychat.setText(pchatID);
            }
        }

        // Titles longer than 15 characters get side margins of _40sdp and a top margin of _10sdp.
        if (txt_upaychat.getText().length() > 15) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt_upaychat.getLayoutParams();

            float marginStart = getActiveContext().getResources().getDimension(R.dimen._40sdp);
            // getDimension already returns pixels, so applyDimension with COMPLEX_UNIT_PX returns
            // the value unchanged and the cast only truncates, e.g. 52.5 becomes 52.
            int marginStartPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, marginStart, null);
            float marginEnd = getActiveContext().getResources().getDimension(R.dimen._40sdp);
            int marginEndPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, marginEnd, null);
            float marginTop = getActiveContext().getResources().getDimension(R.dimen._10sdp);
            int marginTopPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, marginTop, null);
            params.setMargins(marginStartPx,marginTopPx,marginEndPx,0);
            txt_upaychat.setLayoutParams(params);
        }

        sdcardDelete.clear();
        sdCardImagesList.clear();
        docFileDelete.clear();
        linkDelete.clear();
        try {

            // Path is the external storage root, then the app_folder_name string, then Image.
            String filepath = Environment.getExternalStorageDirectory()+ File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "Image" ;
            File filesDir = new File(filepath);
            if (filesDir.exists() && filesDir.isDirectory()) {
                File folder = new File(filepath);
                ImageFileFilter imgREgex = new ImageFileFilter();
                // The filter keeps only .jpg and .png names. A null listing makes the loop throw,
                // and the catch below then skips the remaining images and the whole Video folder.
                File[] allFiles = folder.listFiles(imgREgex);
                for (File files : allFiles) {
                    showLOG(files.getAbsolutePath());
                    // Lookup is by image type, chat id and absolute path; a non-empty result is
                    // kept as the message id and admits the file to the list.
                    String msgID = dBChatroom.checkMediaAvailable(imageTypeDownload, pchatID, files.getAbsoluteFile().toString());
                    String getAllFileImage = dBChatroom.checkMediaAvailable(imageTypeDownload, pchatID, files.getAbsoluteFile().toString());
                    if (!getAllFileImage.equalsIgnoreCase("")) {
                        sdCardImagesList.add(new ImageVideoModel(files.getAbsolutePath().toString(), imageTypeDownload, msgID));
                    }
                }
            }

            String filepathVideo = Environment.getExternalStorageDirectory()+ File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "Video" ;
            File filesDirVideo = new File(filepathVideo);
            if (filesDirVideo.exists() && filesDirVideo.isDirectory()) {
                File folder = new File(filepathVideo) ;
                VideoFileFilter imgREgex = new VideoFileFilter();
                File[] allFiles = folder.listFiles(imgREgex);
                for (File files : allFiles) {
                    showLOG(files.getAbsolutePath());
                    String msgID = dBChatroom.checkMediaAvailable(videoTypeDownload, pchatID, files.getAbsoluteFile().toString());
                    String lastRecored = dBChatroom.checkMediaAvailable(videoTypeDownload, pchatID, files.getAbsoluteFile().toString());
                    if (!lastRecored.equalsIgnoreCase("")) {
                        // Videos go into the same list as images, so the media grid shows both.
                        sdCardImagesList.add(new ImageVideoModel(files.getAbsolutePath().toString(), videoTypeDownload, msgID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdCardFileList.clear();
        try {

            // Documents are looked up by file name alone, unlike images and videos, which use the
            // absolute path.
            String filepath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "File";
            File getAllFile = new File(filepath);
            if (getAllFile.exists() && getAllFile.isDirectory()) {
                File folder = new File(filepath);
                // No filter here, so every entry in the folder is checked against the chat.
                File[] allFiles = folder.listFiles();
                for (File files : allFiles) {
                    String messageID = dBChatroom.checkMediaAvailable(fileTypeDownload, pchatID, files.getName());
                    String lastRecored = dBChatroom.checkMediaAvailable(fileTypeDownload, pchatID, files.getName());
                    if (!lastRecored.equalsIgnoreCase("")) {
                        sdCardFileList.add(new ImageVideoModel(files.getAbsolutePath(), fileTypeDownload, messageID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getAllRecord returns the chat's stored rows; moveToFirst below is false when there are
        // none, and the else branch then only closes the cursor.
        cCursor = dBChatroom.getAllRecord(pchatID);
        linksarrayList.clear();
        cCursor.moveToFirst();

        if(cCursor.moveToFirst()){
            try {
                do {
                    // Each row's message column holds JSON with body, messageID, id and type keys.
                    String rawMsg = cCursor.getString(cCursor.getColumnIndex("message"));

                    JSONObject msgObj = null;
                    String fnlMsg = "";
                    // A row whose JSON lacks any of these keys throws, and the catch ends the
                    // whole scan, keeping only links found before that row.
                    msgObj = new JSONObject(rawMsg);
                    fnlMsg = msgObj.getString("body");
                    String msgID = msgObj.getString("messageID");
                    String dateTime = msgObj.getString("id");
                    String type = msgObj.getString("type");
                    // Only messages of type messageTypeDownload are searched for links.
                    if (type.equals(messageTypeDownload)){
                        SpannableString spannableString;
                        spannableString = new SpannableString(fnlMsg);
                        Linkify.addLinks(spannableString, Linkify.ALL);
                        URLSpan[] spans = spannableString.getSpans(0, fnlMsg.length(), URLSpan.class);
                        String[] words = fnlMsg.split(" ");
                        ArrayList<String> links = new ArrayList<String>();
                        links.clear();



                        for (URLSpan span : spans) {
                            links.add(span.getURL());
                            // Each span becomes its own LinkModel whose date is the message's id
                            // field, so a message with two URLs gives two entries sharing one
                            // date.
                            linksarrayList.add(new LinkModel(msgID,dateTime,span.getURL(),false));
                        }

                    }

                } while (cCursor.moveToNext());

            }
            catch (Exception e){
                String logmessage = e.getMessage();

            } finally {
                cCursor.close();
            }
        } else {
            cCursor.close();
        }

        // Built after all three lists are filled; the fragments attach these same instances rather
        // than creating their own.
        mediaAdapter = new MediaAdapter(getActiveContext(), sdCardImagesList);
        fileShowAdapter = new FileShowAdapter(getActiveContext(),sdCardFileList);
        linkShowAdapterNew = new LinkShowAdapterNew(getActiveContext(), linksarrayList);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               alertDelete();
            }
        });
        // Shares one category only, in priority order: documents, then media, then links.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (docFileDelete.size()>0){
                  // sharefile attaches only the first selected document.
                  sharefile(docFileDelete);
              }
              else if (shareOrDeleteImage.size()>0){
                  share(shareOrDeleteImage);
              }
              else if (linkDelete.size()>0){
                  // All selected links are joined with newlines, e.g. two links a and b become the
                  // text "a\nb".
                  StringBuilder linkText = new StringBuilder();
                  for (LinkModel linkModel : linkDelete) {
                      if (linkText.length() > 0) {
                          linkText.append("\n");
                      }
                      linkText.append(linkModel.getLink());
                  }
                  Intent linkIntent = new Intent(Intent.ACTION_SEND);
                  linkIntent.setType("text/plain");
                  linkIntent.putExtra(Intent.EXTRA_TEXT, linkText.toString());
                  startActivity(Intent.createChooser(linkIntent, "Share Using"));
              }

            }
        });


        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners keep tab and page in step both ways: swiping moves the tab and tapping
        // a tab moves the page.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));


    }

    /**
     * Shows a YES/NO dialog; YES works through media, then document, then link selections in that
     * order, and NO only dismisses it.
     */
    public void alertDelete(){
        alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to delete?", "", "YES", "NO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // A message is rewritten only after its file is deleted; a missing file or a
                // failed delete leaves both the message and its list entry as they were.
                if (!shareOrDeleteImage.isEmpty()) {
                    int count = shareOrDeleteImage.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            File splitFilePath = new File(shareOrDeleteImage.get(i));
                            if (splitFilePath.exists()) {
                                if (splitFilePath.delete()) {
                                    for (int j = 0; j < sdCardImagesList.size(); j++) {
                                        if (sdCardImagesList.get(j).getPath().equalsIgnoreCase(shareOrDeleteImage.get(i))) {
                                            // Marks the message deleted in dBChatroom, then passes
                                            // the value getKeyValue returns for it to
                                            // updateChatMessageNew.
                                            dBChatroom.updateMessageDelete(createSenderDeleteMessageBody("You deleted this message."), sdCardImagesList.get(j).getMsg_id());
                                            String count1 = dBChatroom.getKeyValue("message_id", "chat_id", sdCardImagesList.get(j).getMsg_id());
                                            updateChatMessageNew(count1);
                                            sdCardImagesList.remove(j);


                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // removeAll on the list itself empties the selection.
                    shareOrDeleteImage.removeAll(shareOrDeleteImage);
                    mediaAdapter.notifyDataSetChanged();
                    // getItemPosition returns POSITION_NONE, so this makes the pager rebuild its
                    // fragments, which read the static lists again.
                    mViewPager.getAdapter().notifyDataSetChanged();


                }
                if (!docFileDelete.isEmpty()) {
                    int count = docFileDelete.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            File fileDeleteChat = new File(docFileDelete.get(i));

                            if (fileDeleteChat.exists()) {
                                if (fileDeleteChat.delete()) {
                                    for (int j = 0; j < sdCardFileList.size(); j++) {

                                        if (sdCardFileList.get(j).getPath().equalsIgnoreCase(docFileDelete.get(i))) {
                                            dBChatroom.updateMessageDelete(createSenderDeleteMessageBody("You deleted this message."), sdCardFileList.get(j).getMsg_id());
                                            String count1 = dBChatroom.getKeyValue("message_id", "chat_id", sdCardFileList.get(j).getMsg_id());
                                            updateChatMessageNew(count1);
                                            sdCardFileList.remove(j);
                                        }

                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    fileShowAdapter.notifyDataSetChanged();
                    docFileDelete.removeAll(docFileDelete);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
                // Link entries have no file, so only the messages are rewritten; every entry
                // sharing a selected link's date goes, so all links of one message are removed
                // together.
                if (!linkDelete.isEmpty()){
                    int count = linkDelete.size();
                    for (int i = 0; i < count; i++) {

                        try {
                            for (int j = 0; j < linksarrayList.size(); j++) {
                                if (linksarrayList.get(j).getDate().equalsIgnoreCase(linkDelete.get(i).getDate())) {
                                    dBChatroom.updateMessageDelete(createSenderDeleteMessageBody("You deleted this message."), linksarrayList.get(j).getMsg_id());
                                    String count1 = dBChatroom.getKeyValue("message_id", "chat_id", linksarrayList.get(j).getMsg_id());
                                    updateChatMessageNew(count1);
                                    linksarrayList.remove(j);
                                    // stay on this index, the next link shifted into it
                                    j--;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    linkShowAdapterNew.notifyDataSetChanged();
                    linkDelete.removeAll(linkDelete);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
                // Both buttons are hidden because every selection list has just been emptied.
                imgDelete.setVisibility(View.GONE);
                imgShare.setVisibility(View.GONE);
                try {
                    // Rebuilds ChatroomActivityChat's list through its static members; any
                    // exception is printed and ignored so the dialog still closes.
                    ChatroomActivityChat.rv_chatList.removeAllViews();
                    ChatroomActivityChat.refreshChatRoom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alertMessage.dismiss();

            }

        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertMessage.dismiss();
            }
        });
    }

    /**
     * Serves three fixed pages: 0 is media, 1 is documents and 2 is links.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            switch (position) {
                case 0:
                    return new PlaceholderFragment();


                case 1:
                    return new DocumentFragment();


                case 2:
                    return new LinkFragment();



            }
            // Not reached by the pager, because getCount limits positions to 0 through 2.
            return null;
        }



        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate the pages, so
            // they pick up the changed lists.
            return POSITION_NONE;
        }


    }

    /**
     * Media tab, showing sdCardImagesList through the shared mediaAdapter.
     */
    public static class PlaceholderFragment extends Fragment {
        public PlaceholderFragment() { }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_media_details, container, false);
            RecyclerView lv_media_image = rootView.findViewById(R.id.lv_media_image);
            Activity myActivity = getActiveContext();

            // With an empty list the RecyclerView gets no layout manager or adapter and stays
            // blank.
            if (sdCardImagesList.size() != 0) {
                // Three columns per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(myActivity, 3);
                lv_media_image.setLayoutManager(gridLayoutManager);
                lv_media_image.setAdapter(mediaAdapter);
            }
            return rootView;
        }
    }
    /**
     * Links tab, a vertical list over linksarrayList.
     */
    public static class LinkFragment extends Fragment {
        public LinkFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_media_details, container, false);
            RecyclerView lv_media_image = rootView.findViewById(R.id.lv_media_image);
            if (linksarrayList.size() != 0) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActiveContext(), RecyclerView.VERTICAL, false);
                lv_media_image.setLayoutManager(linearLayoutManager);
                lv_media_image.setAdapter(linkShowAdapterNew);
                // Hands the adapter the same static list it was built with, after the adapter is
                // attached.
                linkShowAdapterNew.notifyAdapter(linksarrayList);

            }
            return rootView;
        }
    }
    /**
     * Documents tab, a three-column grid over sdCardFileList that stays blank when the list is
     * empty.
     */
    public static class DocumentFragment extends Fragment {
        public DocumentFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_media_details, container, false);
            RecyclerView lv_media_image = rootView.findViewById(R.id.lv_media_image);
            Activity myActivity = getActiveContext();

            if (sdCardFileList.size() != 0) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(myActivity, 3);
                lv_media_image.setLayoutManager(gridLayoutManager);
                lv_media_image.setAdapter(fileShowAdapter);
            }


            return rootView;
        }
    }



    /**
     * Inner, not static, because accept calls the activity's isImageFile.
     */
    public class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (isImageFile(pathname.getAbsolutePath()))
                return true;
            return false;
        }
    }

    /**
     * Inner, not static, because accept calls the activity's isVideoFile.
     */
    public class VideoFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (isVideoFile(pathname.getAbsolutePath()))
                return true;
            return false;
        }
    }

    /**
     * The suffix match is case-sensitive and covers only .jpg and .png, so "a.JPG" or "a.jpeg" is
     * not listed.
     */
    public boolean isImageFile(String filePath) {
        if (filePath.endsWith(".jpg") || filePath.endsWith(".png"))
            return true;
        else
            return false;
    }

    /**
     * Case-sensitive like isImageFile, so "clip.MP4" is not listed.
     */
    public boolean isVideoFile(String filePath) {
        if (filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".mkv") || filePath.endsWith(".webm") || filePath.endsWith(".mov"))
            return true;
        else
            return false;
    }

    /**
     * One listed file: its absolute path, the download type it was found under, and the message id
     * from checkMediaAvailable. Deletion uses the path to match and the id to rewrite the message;
     * as an inner class it needs an activity instance to create.
     */
    public class ImageVideoModel {
        private String path = "";
        private String file_type = "";
        private String msg_id = "";

        public ImageVideoModel(String path, String file_type, String msg_id ) {
            this.path = path;
            this.file_type = file_type;
            this.msg_id = msg_id;

        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

    }
    /**
     * One URL found in a message; date holds the message JSON's id field and is the key deletion
     * matches on, and onCreate always creates it unselected.
     */
    public static class LinkModel {
        private String msg_id = "";
        private String date = "";
        private String link;
        private boolean selected;

        public LinkModel(String msg_id, String date, String link, boolean selected ) {
            this.msg_id = msg_id;
            this.date = date;
            this.link = link;

            this.selected = selected;

        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Binds the header views, loads the theme image into iv_center with Glide and turns iconLeft
     * into a back button. It sets the title to the app name, so onCreate must call it before
     * choosing the chat title or that title is overwritten.
     */
    public  void newHeaderSetup(){
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);

        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);
        iv_center = header.findViewById(R.id.iv_center);
        prefManager = new PrefManager(this);
        String BgImg = PrefManager.getThemeSetting();
        Glide.with(getActiveContext())
                .load(BgImg)
                .into(iv_center);

        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        imglogo = header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        txt_upaychat.setVisibility(View.VISIBLE);

        txt_upaychat.setText(getString(R.string.app_name));

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // Closes the screen; singleClickOnly runs first on the tapped view.
                finish();
            }
        });
    }

    /**
     * Delete shows when any media or document is selected; share shows only when exactly one item
     * is selected across both lists. Trace: one image and no document shows share; two images, or
     * one image and one document, reach the final else and hide it. Link selections are not
     * consulted.
     */
    public static void shareImageHideShow() {
        if(docFileDelete.isEmpty()&&shareOrDeleteImage.isEmpty()) {
            imgDelete.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        }else {
            imgDelete.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
        }
        if(shareOrDeleteImage.size() > 1 && docFileDelete.size() > 1) {
            imgShare.setVisibility(View.GONE);
        }
        else if (shareOrDeleteImage.size() == 1 && docFileDelete.size() == 0) {
            imgShare.setVisibility(View.VISIBLE);
        }
        else if(shareOrDeleteImage.size()== 0 && docFileDelete.size() ==1){
            imgShare.setVisibility(View.VISIBLE);
        }
        else {
            imgShare.setVisibility(View.GONE);
        }
    }
    /**
     * The first block is always overridden by the chain below: both buttons show only when links
     * are selected and no media or document is, and any media or document selection hides both.
     */
    public static void LinkshareImageHideShow() {
        if(docFileDelete.isEmpty()&&shareOrDeleteImage.isEmpty()&&linkDelete.isEmpty()) {
            imgDelete.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        }else {
            imgDelete.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
        }
        if(shareOrDeleteImage.size() > 0){
                imgDelete.setVisibility(View.GONE);
                imgShare.setVisibility(View.GONE);
        }
        else if(docFileDelete.size()>0){
            imgDelete.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        } else if (linkDelete.size()>0) {
            imgShare.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);

            }
        else {
            imgShare.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        }

    }
    private void share(ArrayList<String> selected_image_list) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String type = "image/*";
        if (selected_image_list.get(0).toString().endsWith(".jpg")|| selected_image_list.get(0).toString().endsWith(".jpeg") ||selected_image_list.get(0).toString().endsWith(".png"))
            {
                type = "image/*";
                shareIntent.setType(type);
            }
            else {
                type = "video/*";
                shareIntent.setType(type);
            }

            // Sends a FileProvider content URI rather than a raw file path, so the receiving app
            // reads the file through this app's provider.
            Uri fileUri = FileProvider.getUriForFile(this,
                    "com.pelneno.UChatPay.provider",
                    new File(selected_image_list.get(0)));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        startActivity(Intent.createChooser(shareIntent, "Share Video Using"));

    }

    /**
     * Always declares application/pdf whatever the file's extension, and attaches only the first
     * selected path.
     */
    private void sharefile(ArrayList<String> selected_image_list) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        Uri fileUri = FileProvider.getUriForFile(this,
                "com.pelneno.UChatPay.provider",
                new File(selected_image_list.get(0)));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }
}
