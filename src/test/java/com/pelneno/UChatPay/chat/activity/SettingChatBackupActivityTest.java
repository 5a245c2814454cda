package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.aliceLoggedIn;
import static com.pelneno.UChatPay.chat.activity.ChatScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Chats settings > Chat backup > Back up now: the app's workers zip the chats (password-protected) and put the zip on the user's Drive. */
@RunWith(RobolectricTestRunner.class)
public class SettingChatBackupActivityTest {

    @Test
    public void backUpNowPutsTheEncryptedChatArchiveOnDrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        aliceSignedIn(app);
        startWorkManager(app);
        // her chat with bob, and the chat's photo where the app keeps chat media
        chatWithBob(app);
        File photo = new File(Environment.getExternalStorageDirectory(), "UChat/Image/lunch.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        SettingChatBackupActivity backup = openBackup();
        File onDrive = backUpNow(backup);
        ZipFile zip = new ZipFile(onDrive);
        assertTrue(zip.isEncrypted());
        assertNotNull("the chat photo is in the backup", zip.getFileHeader("Image/lunch.jpg"));
        assertNotNull("the chat database is in the backup", zip.getFileHeader("database/Chat"));
        assertTrue("the local zip is removed", !new File(Environment.getExternalStorageDirectory(), "UChatBackup/Backups/alicetan.zip").exists());
    }

    /** A user who has chats but has never received media (no UChat folder yet) backs up: the databases still reach Drive. */
    @Test
    public void backUpNowWithoutAnyMediaStillPutsTheChatsOnDrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        aliceSignedIn(app);
        startWorkManager(app);
        // her chat with bob, text only
        chatWithBob(app);

        SettingChatBackupActivity backup = openBackup();
        assertFalse("no media received yet", new File(Environment.getExternalStorageDirectory(), "UChat").exists());
        File onDrive = backUpNow(backup);
        assertNotNull("the chat database is in the backup", new ZipFile(onDrive).getFileHeader("database/Chat"));
    }

    /** The account picker returns, but Google cannot give the account (a network error): the wait closes and she is told. */
    @Test
    public void aFailedSignInClosesTheWaitAndTellsTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        aliceSignedIn(app);

        SettingChatBackupActivity backup = openBackup();
        backup.findViewById(R.id.tvBtnBackupNow).performClick();
        Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR));
        shadowOf(backup).receiveResult(signIn, Activity.RESULT_OK, failed);

        assertTrue("the wait shows", ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull("she is told", ShadowToast.getTextOfLatestToast());
    }

    // a phone runs the app in its main process, named after the package; at start Android creates the manifest's
    // androidx.startup provider, which initialises WorkManager
    private static void startWorkManager(Application app) {
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName(); // the default Android gives (Robolectric leaves it null)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.pelneno.UChatPay.androidx-startup");
    }

    // alice signed in, the app allowed to use storage
    private static void aliceSignedIn(Application app) throws Exception {
        aliceLoggedIn(app, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivityChat.userID = "alicetan";
        BaseActivityChat.userPassword = "secret123";
    }

    // alice's chat with bob: contact, chat list entry, one message
    private static void chatWithBob(Application app) {
        new DBContact(app).insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        new DBChat(app).insertRecord("boblim", "Bob Lim", "Lunch at 1?", "1", "alicetan", "2026-12-15 12:00:00", "", "0", "", BaseActivityChat.privateFriends);
        new DBChatroom(app).insertRecord("boblim", "Bob Lim", "alicetan", "m-1", "{\"body\":\"Lunch at 1?\"}", "1", "2026-12-15 12:00:00", "", "1");
    }

    // Chats settings > Chat backup
    private static SettingChatBackupActivity openBackup() {
        ChatWallpaperActivity chats = Robolectric.buildActivity(ChatWallpaperActivity.class).setup().get();
        chats.findViewById(R.id.lin_chat_backup).performClick();
        return Robolectric.buildActivity(SettingChatBackupActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
    }

    // Back up now, the user picks her account in Google's sign-in screen, the backup ends; the zip on her Drive
    private static File backUpNow(SettingChatBackupActivity backup) throws Exception {
        backup.findViewById(R.id.tvBtnBackupNow).performClick();
        Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
        Intent picked = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("alice@gmail.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(backup).receiveResult(signIn, Activity.RESULT_OK, picked);

        TextView lastBackup = backup.findViewById(R.id.tvLastBackup);
        waitFor(() -> lastBackup.getText().toString().startsWith("Last backup :"));
        File onDrive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "google-drive/alice@gmail.com/UChat/alicetan.zip");
        assertTrue("the backup is on Drive", onDrive.isFile());
        return onDrive;
    }
}
