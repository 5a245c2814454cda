/*
 * Builds one searchable list from the recent chats and the chat-type contacts, then narrows it as
 * the user types. onCreate resets the static SearchAdapter.filterString and refills the inherited
 * searchObject list. It adds a "Chat" heading row, every chat except ones with ID "Intro", a
 * "Contact" heading row, and the contacts whose type is "Chat", then notifies the adapter once.
 * The text watcher only sets the static filter string and calls notifyDataSetChanged, leaving the
 * rest to the adapter. Tapping a row reads searchObject at that position and opens
 * ChatroomActivityChat for it, finishing this screen.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatObject;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.SearchAdapter;
import com.pelneno.UChatPay.chat.adapter.SearchObject;

/**
 * Lets the user search through the recent chats and the chat contacts.
 */
public class SearchActivityChat extends BaseActivityChat
{
    //searchText holds the user's search input
    private EditText searchText;
    private ImageView backButton;
    private ListView listView;
    private View header;
    private FrameLayout headerHeader;
    private TextView centerTitle;
    private ImageView iconleft,iconRight;
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchactivity);
        setTopColor(SearchActivityChat.this);

        setActiveContext(SearchActivityChat.this);
        // The filter is a static field, so it is reset here; otherwise text typed on an earlier
        // search screen would still apply when the list first appears.
        SearchAdapter.filterString="";

        headerSetup();

      listView  = (ListView)findViewById(R.id.listView);
      searchText= (EditText)findViewById(R.id.searchText);
      backButton= (ImageView)findViewById(R.id.backButton);
      // searchAdapter and searchObject are inherited from BaseActivityChat rather than declared
      // here.
      searchAdapter=new SearchAdapter(getApplicationContext(),R.layout.contactadapter);
      listView.setAdapter(searchAdapter);
        // Both are cleared before refilling so rows from an earlier visit are not appended to.
        searchAdapter.clear();
        searchObject.clear();
        //Chat values will be added to searchObject arrayList
        searchObject.add(new SearchObject("Chat", "", "", "", "", "", "", "", ""));


        // The "Chat" heading row just added has every other field empty, and the click listener
        // relies on that to tell headings from real chats.
        for (int i=0; i < chatObjectTemp.size(); i++)
        {
            ChatObject element = chatObjectTemp.get(i);
            String chatIDString   = element.chatID;
            String chatNameString = element.chatName;
            String chatMsgString  = element.chatMessage;

            String chatTypeString    = element.chatType;
            String chatNumberString  = element.chatNumber;
            String chatTimeString    = element.chatTime;
            String chatImageString   = element.chatImage;
            String chatPrivateString = element.chatPrivate;
            // Chats whose ID is "Intro", compared ignoring case, are left out; the eighth
            // SearchObject argument is always passed as "".
            if(!chatIDString.equalsIgnoreCase("Intro")) {
                searchObject.add(new SearchObject(chatIDString, chatNameString, chatMsgString, chatTypeString, chatNumberString, chatTimeString, chatImageString, "", chatPrivateString));
            }
        }

        //Contact values will be added to searchObject arrayList
        searchObject.add(new SearchObject("Contact", "", "", "", "", "", "", "", ""));

        // Only contacts whose contactType equals "Chat" ignoring case are added. contactType goes
        // into the last slot, where chats keep chatPrivate, and the number goes into the
        // chatNumber slot.
        for (int i=0; i < contactObjectMain.size(); i++)
        {
            ContactObject element = contactObjectMain.get(i);
            String contactIDString     = element.contactID;
            String contactNameString   = element.contactName;
            String contactNumberString = element.contactNumber;
            String contactTypeString   = element.contactType;
            String contactImageString  = element.contactImage;

            if(contactTypeString.equalsIgnoreCase("Chat")) {
                searchObject.add(new SearchObject(contactIDString, contactNameString, "", "", contactNumberString, "", contactImageString, "", contactTypeString));
            }
        }

        // One notify after both loops redraws the complete list.
        searchAdapter.notifyDataSetChanged();


       // Watches user text in searchBar (which is EditText field) and provide the corresponding value in ListView
         searchText.addTextChangedListener(new TextWatcher()
         {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after){}
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count){}

             @Override
             public void afterTextChanged(Editable s)
             {
                 // If user is typing, then that value will be parsed based on this new string
                 final String str=s.toString().toLowerCase();
                 // Input is lowercased first, so "AnNa" is stored as "anna"; both branches redraw,
                 // and the empty branch only resets the filter to "".
                 if(str.length()>0)
                 {
                     SearchAdapter.filterString=str;
                     searchAdapter.notifyDataSetChanged();
                 }
                 // If user deleted the text or reset the text in search bar
                 else
                 {
                     //The filter is cleared
                     SearchAdapter.filterString="";
                       searchAdapter.notifyDataSetChanged();
                 }
             }
         });

        //Back button closes the search screen
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Listner for clicking ListView items
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                //Based on user's click, searchObject values on that index will be read
                SearchObject search=searchObject.get(position);
                String chatIDString   = search.chatID;
                String chatNameString = search.chatName;
                String chatMsgString  = search.chatMessage;

                String chatTypeString    = search.chatType;
                String chatNumberString  = search.chatNumber;
                String chatTimeString    = search.chatTime;
                String chatImageString   = search.chatImage;
                 String chatPrivateString = search.chatPrivate;

                //The intro item only shows a welcome message
                if(chatIDString.equalsIgnoreCase("Intro"))
                {
                    showToast(SearchActivityChat.this, "Welcome");
                }
                else if((chatIDString.equals("Chat") || chatIDString.equals("Contact"))
                        && "".equals(chatNameString) && "".equals(chatPrivateString))
                {
                    // Section heading rows are not chats; tapping one does nothing.
                }
                else
                {
                  // Reaching here means the row is not a heading: a heading needs ID "Chat" or
                  // "Contact" and both an empty name and an empty private slot. A real chat whose
                  // ID happens to be "Chat" therefore still opens. For private-friend rows the
                  // contact name is looked up through dBContact by chat ID.
                  if(chatPrivateString.equalsIgnoreCase(privateFriends) )
                  {
                      dBContact.getContactName(chatIDString);
                  }
                    // Contact rows carry their type "Chat" in the private slot; it is swapped for
                    // privateFriends so the chat room gets the same extra as a private chat.
                    if(chatPrivateString.equalsIgnoreCase("Chat") )
                    {
                        chatPrivateString = privateFriends;
                    }

                    //Opening the chatroom for the selected ListView item
                    final Intent intent = new Intent(SearchActivityChat.this, ChatroomActivityChat.class);
                    // The chat ID goes under the key held in uChatID_name, and the private value
                    // goes under the key privateFriends itself.
                    intent.putExtra(uChatID_name, search.chatID);
                    intent.putExtra(privateFriends, chatPrivateString);
                    // CLEAR_TOP clears anything above an existing ChatroomActivityChat in the
                    // task. finish() drops this screen, so Back from the chat room does not return
                    // to the search.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                  }
            }
         });
    }


    @Override
    protected void onResume()
    {
        // The active context is set before super.onResume so this activity is registered as
        // current each time it returns to the foreground.
        setActiveContext(SearchActivityChat.this);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Looks up the header views inside the header frame and titles it "Search". The left icon acts
     * as back; the right icon is hidden and its click handler does nothing.
     */
    private void headerSetup(){

        header = (FrameLayout)findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);

        centerTitle = (TextView)header.findViewById(R.id.centerTitle);
        iconleft = (ImageView)header.findViewById(R.id.leftIcon);
        iconRight = (ImageView)header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);

        centerTitle.setText("Search");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
