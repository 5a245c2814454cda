/*
 * Checks the contact details screen for bob as seen by alice, with no chat server involved. Before
 * each test the process is reset, bob is stored in the contact database, and static ids name alice
 * as the user and bob as the open chat; the screen is built with no intent extras. Connectivity is
 * driven by online(), which changes the shadow ConnectivityManager and broadcasts the connectivity
 * action so the app's static flag follows it. The report tests swap the static report address for
 * a local HttpServer that records request bodies and answers with a chosen status, and they put
 * the address back afterwards.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.more.ReportActivity;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A private chat's header opens the contact's details: profile, mute, block and report. */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailsTest {

    /**
     * Opens the same contact store the screen writes to, so assertions read back what the switches
     * stored.
     */
    private DBContact contacts;

    @Before
    public void chatWithBob() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        try {
            // what Picasso's own manifest entry (PicassoProvider) sets up in a Gradle build
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySetUp) {
            // set up by an earlier test in this JVM
        }
        contacts = new DBContact(RuntimeEnvironment.getApplication());
        // Bob's row provides the name, id, status "Out for lunch" and phone number that the first
        // test expects on screen.
        contacts.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "Out for lunch", "Bob Lim", "k1", "", true, "contact", "0");
        // ViewDetails is built without extras, so these statics are what tell it the signed-in
        // user and the contact.
        BaseActivityChat.userID = "alicetan";
        BaseActivityChat.pchatID = "boblim";
    }

    @Test
    public void showsContactAndKeepsMuteAndBlock() {
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
        // online(true) also asserts the app's flag, so the block switch below is handled as
        // online.
        online(details, true);
        assertEquals("Bob Lim", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals("Zapp ID : boblim", ((TextView) details.findViewById(R.id.uchatid)).getText().toString());
        assertEquals("Out for lunch", ((TextView) details.findViewById(R.id.status)).getText().toString());
        assertEquals("60198765432", ((TextView) details.findViewById(R.id.phoneNumber)).getText().toString());

        ((Switch) details.findViewById(R.id.switch_mute)).setChecked(true);
        ((Switch) details.findViewById(R.id.sw_block)).setChecked(true);
        // Setting a switch checked is enough to write the row: the values are read back with no
        // idle or dialog in between.
        assertEquals("1", contacts.getParticularData("boblim", "mute"));
        assertEquals("1", contacts.getKeyValue("boblim", "block"));

        ((Switch) details.findViewById(R.id.sw_block)).setChecked(false);
        // Unchecking writes "0" back, so while online the block switch works in both directions.
        assertEquals("0", contacts.getKeyValue("boblim", "block"));
    }

    @Test
    public void blockingNeedsTheInternet() {
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back, because online(false) replaces
        // it with null.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        online(details, false);
        ((Switch) details.findViewById(R.id.sw_block)).setChecked(true);
        // Offline, the app shows its connection toast and the stored block stays "0".
        assertEquals(BaseActivityChat.intenetConnectionString, ShadowToast.getTextOfLatestToast());
        assertEquals("0", contacts.getKeyValue("boblim", "block"));

        // back online for whatever runs next in this JVM
        shadowOf(cm).setActiveNetworkInfo(connected);
        // online(true) does not restore the network itself, which is why it comes after the
        // restore on the line before.
        online(details, true);
    }

    @Test
    public void aTapWhileOfflineLeavesTheSwitchShowingTheStoredBlock() {
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        Switch block = details.findViewById(R.id.sw_block);
        online(details, false);
        // performClick toggles the Switch and fires its listener; offline, the screen sets it back
        // to the stored, unblocked state.
        block.performClick();
        assertEquals(false, block.isChecked());

        shadowOf(cm).setActiveNetworkInfo(connected);
        online(details, true);
        block.performClick();
        // Online, the same tap stays checked and stores "1".
        assertEquals(true, block.isChecked());
        assertEquals("1", contacts.getKeyValue("boblim", "block"));
    }

    @Test
    public void aReportWithTextAndNoPictureIsSent() throws Exception {
        // Status 200 and no pictures: the posted body must contain the typed text.
        String body = report(200, "He keeps sending me spam");
        assertNotNull("the report was posted", body);
        assertTrue(body.contains("He keeps sending me spam"));
    }

    @Test
    public void aReportWithMoreThanThreePicturesSendsTheThreeShown() throws Exception {
        File dir = Files.createTempDirectory("picked").toFile();
        Uri[] pictures = new Uri[4];
        for (int i = 0; i < pictures.length; i++) {
            File picture = new File(dir, "shot" + i + ".jpg");
            // Each file is three bytes that differ only in the last one, so the four pictures are
            // distinct files; four are picked although three are sent.
            Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            pictures[i] = Uri.fromFile(picture);
        }
        String body = report(200, "Screenshots of his messages", pictures);
        assertNotNull("the report was posted", body);
        // split with limit -1 keeps trailing empty parts, so the part count minus one counts the
        // screenshot fields; three fields give four parts, which gives 3.
        assertEquals(3, body.split("name=\"screenshot\"", -1).length - 1);
    }

    @Test
    public void aReportTheServerTurnsDownIsNotShownAsSent() throws Exception {
        assertNotNull("the report was posted", report(500, "He keeps sending me spam"));
        // Taken as soon as the post has been recorded; the last check is that this screen is not
        // finishing.
        Activity screen = BaseActivityChat.getActiveContext();
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each time so
        // work posted after the response can show its dialog.
        for (int i = 0; i < 100 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the failure is shown", ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the report screen stays open", screen.isFinishing());
    }

    /** Reports bob through his details' Others, with that text and those pictures picked, the report address answering with that status; returns what the app posted. */
    private static String report(int answer, String text, Uri... pictures) throws Exception {
        // the report address, here a recorder of what the app posts to it
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the report URL.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends no response body, so the status is all the app receives.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        recorder.start();
        // Saved so that finally restores the usual address even when the report steps throw,
        // keeping later tests unaffected.
        String reportAddress = BaseActivityChat.urlUploadReport;
        try {
            BaseActivityChat.userPassword = "secret123";
            BaseActivityChat.urlUploadReport = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/upload/report/";
            ViewDetails details = Robolectric.buildActivity(ViewDetails.class).setup().get();
            online(details, true);
            details.findViewById(R.id.rl_report).performClick();
            // Choosing Others in the report dialog starts ReportActivity, built here from the
            // intent the details screen recorded.
            ShadowDialog.getLatestDialog().findViewById(R.id.othersBtn).performClick();
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
            // The picker started by the plus icon is answered with RESULT_OK and ClipData holding
            // every Uri, the way a multi-select picker returns its choices.
            if (pictures.length > 0) {
                report.findViewById(R.id.iv_report_plus_bg).performClick();
                // The first Uri creates the ClipData, and the loop starting at index 1 adds the
                // rest.
                ClipData picked = ClipData.newRawUri("", pictures[0]);
                for (int i = 1; i < pictures.length; i++) picked.addItem(new ClipData.Item(pictures[i]));
                Intent result = new Intent();
                result.setClipData(picked);
                shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, result);
            }
            ((EditText) report.findViewById(R.id.etText)).setText(text);
            report.findViewById(R.id.reportSubmitBtn).performClick();
            // Waits up to 10 s for a posted body and returns null on timeout, which the callers
            // assert against.
            return posted.poll(10, TimeUnit.SECONDS);
        } finally {
            BaseActivityChat.urlUploadReport = reportAddress;
            // stop(0) shuts the recorder down without waiting for open exchanges.
            recorder.stop(0);
        }
    }

    /** The phone's connection state, as the system reports it to the app. */
    private static void online(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only going offline changes the shadow; going online relies on the caller having restored
        // the network info first.
        if (!connected) shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the app did not handle the broadcast and set its static flag to match.
        assertEquals(connected, BaseActivityChat.intenetConnectionOn);
    }

}
