/*
 * Lets the user pick a place from a list and post it into the open chat as a location message.
 * onCreate builds the header, binds a LocationAdapter to the list and calls getLocation, which
 * opens the system location settings when no provider is enabled and then calls initilizeMap. The
 * retrieveGoogleApi task reverse-geocodes doubleLatitude/doubleLongtitude and adds one
 * LocationObject per result to the adapter. Tapping a row builds a message body, stores it in the
 * chatroom and chat tables, refreshes the chatroom list, sends it over WebSocket and closes the
 * screen. All of this works on fields inherited from BaseActivityChat, such as locationObject,
 * chatroomObject, the pchat values and replymessageID.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.LocationAdapter;
import com.pelneno.UChatPay.chat.adapter.LocationObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareLocation extends BaseActivityChat {

    private TextView centerTitle;
    private ImageView iconleft, iconRight;
    private View header;
    private FrameLayout headerHeader;

    private ListView listLocation;
    private boolean currentLocation=false;

    /**
     * Coordinates the geocode task looks up. They start at 0,0, so a request made before they are
     * set asks about that point.
     */
    private double doubleLatitude=0,doubleLongtitude=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharelocation);
        BaseActivityChat.setTopColor(this);
        setActiveContext(this);
        headerSetup();
        listLocation=findViewById(R.id.listLocation);
        locationAdapter = new LocationAdapter(getApplicationContext(), R.layout.locationadapter);
        // Both the adapter and the shared locationObject list are cleared, so rows left from an
        // earlier opening of this screen are not shown or picked.
        locationAdapter.clear();
        locationObject.clear();
        listLocation.setAdapter(locationAdapter);
        getLocation();
        listLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseActivityChat.singleClickOnly(view);
                // The tapped position is used as an index into locationObject, so that list must
                // hold the rows in the same order the adapter displays them.
                LocationObject object=locationObject.get(position);
                String placeID=object.placeID;
                String placeName=object.placeName;
                String address=object.address;
                // Concatenating with "" turns the float coordinates into text. They are joined
                // below as "lat,lng", e.g. "3.1,101.6".
                String lat=object.lat+"";
                String lng=object.lng+"";
                String messageType = locationTypeDownload;
                String timeNow = timeUTC();
                String messageID = generateUUID();
                // replymessageID carries the id of the message being replied to, if any. It is
                // cleared after sending so the next message is not also marked as a reply.
                String messageBody = createBodyMessage("Shared Location", messageType, placeID, lat+","+lng, placeName, address, messageID, replymessageID);
                ChatroomActivityChat.getDateOfNewMessages(timeNow);
                // The message goes into the in-memory chatroom list and the chatroom table with
                // the same id and time, so the open chat and the stored history agree.
                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageID, messageBody, messageType, timeNow, "", "0"));
                dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageID, messageBody, messageType, timeNow, "", "0");
                // For a private chat the chat row is deleted and inserted again with the new last
                // message. For a group, only the message body, flag and time of the existing row
                // are updated.
                if (pchatPrivate.equals(privateFriends)) {
                    dBChat.deleteRecord(pchatID);
                    dBChat.insertRecord(pchatID, pchatName, messageBody, messageType, pchatNumber, timeNow, pchatImage, "1", "", pchatPrivate);
                } else {
                    dBChat.updateMessageBody(pchatID, messageBody, "1", groupFriends, "", timeNow);
                }
                // The refresh is wrapped so that a failure updating the chatroom list cannot stop
                // the message from being sent below.
                try {
                    chatroomAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
                //Removing reply ID
                replymessageID = "";
                // The message is sent only after it has been stored locally, and the screen then
                // returns to the chatroom.
                com.pelneno.UChatPay.chat.activity.WebSocket.sendMessage(messageBody, pchatID, messageID, messageType, pchatPrivate);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        // The shared active context is pointed back at this screen on every resume, e.g. after
        // returning from the location settings page.
        setActiveContext(this);
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup() {
        // header title and icon setup,
        header = findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (TextView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        centerTitle.setText("Share Location");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void getLocation() {
        // LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers. Null or
        // empty means none is on, so the user is sent to the location settings first.
        String provider=android.provider.Settings.Secure.getString(ShareLocation.this.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if(provider==null||provider.equals("")){
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
        // Any exception from map setup is swallowed, so the screen still opens with an empty list.
        try {
            initilizeMap();
        } catch (Exception e) {

        }
    }

    private void initilizeMap() {

    }

    /**
     * Fetches the reverse-geocode JSON on a background thread, then parses it on the UI thread
     * into rows for the adapter.
     */
    private class retrieveGoogleApi extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The coordinates are narrowed to float before being put in the query, so the
                // request uses fewer digits than the stored doubles.
                float latitude = (float) doubleLatitude;
                float longtitude = (float) doubleLongtitude;

                URL googlePlace = new URL("http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longtitude + "&sensor=true");
                HttpURLConnection connection = (HttpURLConnection) googlePlace.openConnection();

                try {
                    // The body is read line by line into one string. The connection is closed in
                    // finally, and any failure returns null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line ;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    return stringBuilder.toString();
                } finally {
                    connection.disconnect();
                }

            } catch (Exception e) {

                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                // A null result is replaced with text that is not JSON, so the JSONObject
                // constructor throws, the catch below runs and the list stays as it was.
                if (jsonString == null) {
                    jsonString = "THERE WAS AN ERROR";
                }

                JSONObject o1 = new JSONObject(jsonString);

                String jsonResults = o1.getString("results");

                JSONArray jsonArray = new JSONArray(jsonResults);

                int jsonLength = jsonArray.length();

                for (int i = 0; i < jsonLength; i++) {

                    String Data = jsonArray.getString(i);

                    JSONObject object = new JSONObject(Data);

                    String readableAddress = object.getString("formatted_address");

                    String address_components = object.getString("address_components");

                    String place_id = object.getString("place_id");

                    String geometry = object.getString("geometry");

                    JSONArray jsonAddress = new JSONArray(address_components);

                    // The loop bound is fixed at 1, so placeName is always the long_name of the
                    // first address component only.
                    int jsonAddressLenght = 1;

                    String placeName = "";

                    for (int j = 0; j < jsonAddressLenght; j++) {

                        String Data2 = jsonAddress.getString(j);

                        JSONObject object2 = new JSONObject(Data2);

                        placeName = object2.getString("long_name");
                    }

                    JSONObject type = new JSONObject(geometry);

                    JSONObject object6 = new JSONObject(type.getString("location"));

                    // Latitude and longitude come from geometry.location of each result and are
                    // stored as floats in the row.
                    double Lat = object6.getDouble("lat");

                    double Long = object6.getDouble("lng");

                    locationAdapter
                            .add(new LocationObject(readableAddress, placeName, place_id, (float) Lat, (float) Long));


                }
                // The adapter is refreshed once, after the loop. If a JSONException stops parsing
                // partway, rows already added stay but this refresh is skipped.
                locationAdapter.notifyDataSetChanged();
            } catch (JSONException j) {

            }
        }

    }

}
