/*
 * Robolectric tests for the Friends nearby and Shake it screens, reached from Make new friends.
 * The setup turns on the GPS provider, signs alice in with location permission and launches the
 * app. It then connects a Peer as carolwong, who announces her position with an f6b event. Each
 * test gives alice's phone a GPS fix about 55 m from Carol and opens the screen. It waits for
 * results to come back through the socket, then lays out the list and searches its text views for
 * "Carol Wong". The shake test also takes its screen through stop and restart before Carol and
 * alice shake.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.more.FriendsNearByActivity;
import com.pelneno.UChatPay.chat.activity.more.MakeNewFriendsActivity;
import com.pelneno.UChatPay.chat.activity.more.ShakeItActivity;
import com.pelneno.UChatPay.chat.database.DBOthers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Make new friends > Friends nearby lists the UChat users whose phones are near, by their UChat names. */
@RunWith(RobolectricTestRunner.class)
public class FriendsNearbyTest {

    private Application app;
    private Peer carol;

    @Before
    public void aliceSignedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With the GPS provider on, the location screens can get the fix that fix() supplies.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the phone's GPS is on
        DBOthers others = aliceLoggedIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(others);
        // carol, a few streets away, has her Friends nearby screen open
        carol = new Peer("carolwong");
        // Carol's latitude is 0.0005 degrees north of alice's fix at the same longitude: 0.0005 ×
        // about 111 km per degree, or roughly 55 m.
        carol.send("2", "f6b", new JSONObject().put("id", "carolsrch").put("lat", 3.1395).put("long", 101.6869));
        // Waits for the server's f6b reply, so Carol is registered before alice searches.
        carol.await("f6b");
    }

    @After
    public void closeSockets() {
        if (carol != null) carol.socket.close(1000, "");
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void friendsNearbyListsAUserCloseBy() throws Exception {
        MakeNewFriendsActivity menu = Robolectric.buildActivity(MakeNewFriendsActivity.class).setup().get();
        fix(app, 3.1390, 101.6869); // the phone's GPS gets a fix
        menu.findViewById(R.id.friendsNearByBtn).performClick();
        // Other started intents are skipped until the one for Friends nearby; if none is found,
        // the loop ends at null and the assertion below fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !FriendsNearByActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("Friends nearby opened", next);
        FriendsNearByActivity nearby = Robolectric.buildActivity(FriendsNearByActivity.class, next).setup().get();

        ViewGroup list = nearby.findViewById(R.id.rcvNearby);
        // Results land in BaseActivityChat's static friendsObject, so the wait ends as soon as any
        // nearby user is stored.
        waitFor(() -> BaseActivityChat.friendsObject.size() > 0);
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // at 720 by 2000 before its text is searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertTrue("carol is listed", shows(list, "Carol Wong"));
    }

    /** Make new friends > Shake it: after leaving the screen for a moment and coming back, a shake still finds a user who shook close by. */
    @Test
    public void shakeStillSearchesAfterComingBack() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without a registered accelerometer there would be no sensor for the shake screen to
        // listen to.
        shadowOf(sensors).addSensor(accelerometer); // the phone has an accelerometer
        MakeNewFriendsActivity menu = Robolectric.buildActivity(MakeNewFriendsActivity.class).setup().get();
        fix(app, 3.1390, 101.6869);
        menu.findViewById(R.id.shakeBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ActivityController<ShakeItActivity> shake = Robolectric.buildActivity(ShakeItActivity.class, started(ShakeItActivity.class)).setup();
        // Stop, then restart: the screen must go on listening for shakes after coming back.
        shake.pause().stop(); // the user switches to another app
        shake.restart().start().resume(); // and comes back
        // carol shakes her phone a few streets away, then alice shakes hers
        carol.send("2", "f6", new JSONObject().put("id", "carolshk").put("lat", 3.1395).put("long", 101.6869));
        carol.await("f6");
        // The acceleration vector (30, 0, 9.8) has a magnitude of about 31.6 m/s², more than three
        // times gravity's 9.8.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
        androidx.recyclerview.widget.RecyclerView list = shake.get().findViewById(R.id.rcvShakeIt);
        // Waits until the shake list has an adapter with at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertTrue("carol is listed", shows(list, "Carol Wong"));
    }

    /**
     * Depth-first search for any TextView whose text exactly equals the given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
