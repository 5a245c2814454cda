/*
 * Robolectric tests drive the wallet's KYC screens against a running server. Each test logs in
 * through WalletScreens and follows the activity that each screen starts. It fills fields by
 * typing text or by picking items from list dialogs, then clicks Next. The individual test reads
 * the saved personal details back from /api/applicant, using the access token held in
 * BaseActivity. The company test walks seven screens in order, reads a TAC out of the server's SMS
 * inbox, and feeds a camera photo through the crop screen for each attachment. Dialogs are found
 * as the latest one shown, so each step must finish before the next dialog opens.
 */
package com.pelneno.UChatPay.upay.activity.individual;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.business.CompanyAddress;
import com.pelneno.UChatPay.upay.activity.business.CompanyAttachment1;
import com.pelneno.UChatPay.upay.activity.business.CompanyAttachment2;
import com.pelneno.UChatPay.upay.activity.business.CompanyContact;
import com.pelneno.UChatPay.upay.activity.business.CompanyDetails;
import com.pelneno.UChatPay.upay.activity.business.CompanyDisclaimer;
import com.pelneno.UChatPay.upay.activity.business.CompanyEmployment;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.intro.RegType;
import com.pelneno.UChatPay.upay.activity.login.MainActivity;
import com.pelneno.UChatPay.upay.old.others.UploadCroppingImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * A user without a KYC profile logs in and is taken to the application: picks "individual" and sends the personal details, the
 * first form; a business owner goes through every company form (details, contact with TAC, address, two directors, their ICs, the
 * company documents, the declaration).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsKycTest {


    /** The user, whose application isn't done (needs a fresh server), logs in, is taken to the account-type choice and picks one, confirming it. */
    private static Intent chooses(String user, int type) {
        // This composes logsIn with picks, so the user's login must land on RegType, or the
        // assertion in picks fails.
        return picks(WalletScreens.logsIn(RuntimeEnvironment.getApplication(), user), type);
    }

    /** At the account-type choice the login opened, the user picks one, confirming it. */
    private static Intent picks(Intent login, int type) {
        assertEquals(RegType.class.getName(), login.getComponent().getClassName());
        RegType choice = WalletScreens.start(RegType.class, login);
        choice.findViewById(type).performClick();
        // Clicking the account type opens a confirmation alert, and its positive button confirms
        // it. Idling the main looper runs the posted work, so the started activity is recorded
        // before getNextStartedActivity takes it off the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(choice).getNextStartedActivity();
    }

    @Test
    public void individualApplicationSendsPersonalDetails() throws Exception {
        // This only passes while dianalee has not yet sent personal details; otherwise the login
        // skips RegType and the assertion in picks fails.
        Intent next = chooses("dianalee", R.id.clickIndividual);
        assertEquals(PersonalDetails.class.getName(), next.getComponent().getClassName());

        PersonalDetails details = WalletScreens.start(PersonalDetails.class, next);
        // pick selects by position in the list dialog, so each number follows the order of the
        // list the screen shows, and the trailing note names the item expected there.
        pick(details, R.id.salutation, 1); // Ms.
        ((EditText) details.findViewById(R.id.fullname)).setText("Nur Aisyah binti Ahmad");
        pick(details, R.id.nationality_local, 0); // Malaysian, from the bundled country list
        pick(details, R.id.identificationType, 0); // New NRIC
        ((EditText) details.findViewById(R.id.identificationNumber)).setText("950314105678");
        // With a New NRIC, the click fills the date from the number instead of asking for it. The
        // number 950314105678 starts with 950314, and the date field reads 1995-03-14; the gender
        // field is filled too, as the next assertion checks.
        details.findViewById(R.id.dateofBirth).performClick(); // read off the NRIC
        assertEquals("1995-03-14", ((EditText) details.findViewById(R.id.dateofBirth)).getText().toString());
        assertEquals("Female", ((EditText) details.findViewById(R.id.gender)).getText().toString());
        details.findViewById(R.id.nextButton).performClick();

        // peekNextStartedActivity leaves the Intent in place, so the waiting does not consume it
        // and getNextStartedActivity on the next line still returns it.
        WalletScreens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent contactDetails = shadowOf(details).getNextStartedActivity();
        assertEquals(PersonalContact.class.getName(), contactDetails.getComponent().getClassName());
        // The server stores the ids of the chosen items, not their labels: Ms. is saved as 32,
        // Malaysian as 600, New NRIC as 36 and Female as 35.
        JSONObject saved = new JSONObject(call("/api/applicant", null, BaseActivity.passAccessToken)).getJSONObject("data")
                .getJSONObject("attributes").getJSONObject("personal_details");
        assertEquals("Nur Aisyah binti Ahmad", saved.getString("full_name"));
        assertEquals("32", saved.getString("salutation_id"));
        assertEquals("600", saved.getString("nationality"));
        assertEquals("36", saved.getString("identification_type_id"));
        assertEquals("950314105678", saved.getString("identification"));
        assertEquals("1995-03-14", saved.getString("dob"));
        assertEquals("35", saved.getString("gender"));

        // startKeeping hands back the controller, so the test can drive the lifecycle. A second
        // receiver registered on resume would make the count below 2 instead of 1.
        ActivityController<PersonalContact> contact = WalletScreens.startKeeping(PersonalContact.class, contactDetails);
        contact.pause().resume(); // the user leaves the screen and comes back: it listens for the TAC's SMS once
        assertEquals(1, smsReceivers(contact.get()));
    }

    /** An Old NRIC holds no birth date: after correcting the ID type from New NRIC, the user picks the date on the calendar, shown as picked. */
    @Test
    public void birthDatePickedOnTheCalendar() throws Exception {
        Intent next = WalletScreens.logsIn(RuntimeEnvironment.getApplication(), "dianalee");
        // Another test may already have sent dianalee's details, in which case the login goes
        // straight on; picks runs only when the login lands on the account-type choice.
        if (RegType.class.getName().equals(next.getComponent().getClassName())) next = picks(next, R.id.clickIndividual); // personal details not sent yet
        PersonalDetails details = WalletScreens.start(PersonalDetails.class, next);
        // This waits until no progress dialog is showing, so loading saved details cannot
        // overwrite the fields set below.
        WalletScreens.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())); // saved details, if any
        pick(details, R.id.identificationType, 0); // New NRIC
        // Picking New NRIC first and then Old NRIC replays the correction. An Old NRIC such as
        // A1234567 carries no date, so the click on the date field opens the calendar.
        pick(details, R.id.identificationType, 1); // Old NRIC
        type(details, R.id.identificationNumber, "A1234567");
        details.findViewById(R.id.dateofBirth).performClick();
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 1990, 0, 5 is 5 January 1990, shown as
        // 1990-01-05.
        calendar.updateDate(1990, 0, 5);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-05", ((EditText) details.findViewById(R.id.dateofBirth)).getText().toString());
    }

    @Test
    public void companyApplicationGoesThroughEveryForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The granted permissions let the screens' checks for camera, SMS reading and storage pass
        // without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // a phone's Pictures folder lies on its external storage
        CompanyDetails details = WalletScreens.start(CompanyDetails.class, chooses("ethanng", R.id.clickBusiness));
        // The company details screen opens an alert when it starts, and it must be dismissed
        // before the fields are filled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the verification note
        type(details, R.id.registrationNumber, "201901012345");
        type(details, R.id.companyName, "Ng Trading Sdn Bhd");
        pick(details, R.id.typebusiness, 15); // Restaurants
        type(details, R.id.natureBusiness, "Cafe");
        details.findViewById(R.id.nextButton).performClick();

        // next is given the class the previous Next click must have started, and startKeeping
        // keeps the controller for the receiver check below.
        ActivityController<CompanyContact> contactScreen = WalletScreens.startKeeping(CompanyContact.class, WalletScreens.next(app, CompanyContact.class));
        contactScreen.pause().resume(); // the owner leaves the screen and comes back: it listens for the TAC's SMS once
        assertEquals(1, smsReceivers(contactScreen.get()));
        CompanyContact contact = contactScreen.get();
        type(contact, R.id.mphoneNumber, "60174445555");
        contact.findViewById(R.id.requestTac).performClick();
        // String.valueOf turns a missing message into the text "null", which fails the comparison
        // and keeps the wait going until the server's confirmation is shown.
        WalletScreens.waitFor(() -> "We have sent a TAC to the mobile number.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The server's SMS inbox for the number holds the sent text; the pattern takes the digits
        // after "TAC is", and find must succeed before group(1) can be read.
        Matcher tac = Pattern.compile("TAC is (\\d+)").matcher(call("/sms/inbox/60174445555", null, null));
        assertTrue(tac.find());
        type(contact, R.id.tacNumber, tac.group(1));
        contact.findViewById(R.id.nextButton).performClick();

        CompanyAddress address = WalletScreens.start(CompanyAddress.class, WalletScreens.next(app, CompanyAddress.class));
        type(address, R.id.address1, "12 Jalan Sultan");
        type(address, R.id.postalCode, "50000");
        type(address, R.id.city, "Kuala Lumpur");
        pick(address, R.id.country, 0);
        pick(address, R.id.state, 13); // Wilayah Persekutuan
        address.findViewById(R.id.checkSame).performClick();
        address.findViewById(R.id.nextButton).performClick();

        CompanyEmployment directors = WalletScreens.start(CompanyEmployment.class, WalletScreens.next(app, CompanyEmployment.class));
        type(directors, R.id.fullname1, "Ethan Ng");
        pick(directors, R.id.nationality1, 0); // Malaysian
        pick(directors, R.id.identificationType1, 0); // New NRIC
        type(directors, R.id.identificationNumber1, "880101145001");
        type(directors, R.id.fullname2, "Grace Ng");
        pick(directors, R.id.nationality2, 0);
        pick(directors, R.id.identificationType2, 0);
        type(directors, R.id.identificationNumber2, "900202145002");
        directors.findViewById(R.id.nextButton).performClick();

        // buildActivity(...).setup() returns a controller rather than the activity, because upload
        // must pause and resume the screen once the crop is done.
        ActivityController<CompanyAttachment1> ics = Robolectric.buildActivity(CompanyAttachment1.class, WalletScreens.next(app, CompanyAttachment1.class)).setup();
        upload(ics, R.id.uploadAttactment1, R.id.attachment1);
        upload(ics, R.id.uploadAttactment2, R.id.attachment2);
        ics.get().findViewById(R.id.nextButton).performClick();

        ActivityController<CompanyAttachment2> documents = Robolectric.buildActivity(CompanyAttachment2.class, WalletScreens.next(app, CompanyAttachment2.class)).setup();
        upload(documents, R.id.uploadAttactment1, R.id.attachment1); // business registration
        type(documents.get(), R.id.description2, "Bank statement");
        upload(documents, R.id.uploadAttactment2, R.id.attachment2);
        documents.get().findViewById(R.id.nextButton).performClick();

        CompanyDisclaimer declaration = WalletScreens.start(CompanyDisclaimer.class, WalletScreens.next(app, CompanyDisclaimer.class));
        declaration.findViewById(R.id.nextButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Proceed
        WalletScreens.next(app, MainActivity.class);
        JSONObject held = new JSONObject(call("/api/applicant", null, BaseActivity.passAccessToken)).getJSONObject("data").getJSONObject("attributes");
        assertEquals("company", held.getString("type"));
        assertEquals("Ng Trading Sdn Bhd", held.getJSONObject("company").getJSONObject("details").getString("cn"));
    }

    /** Takes a picture for an attachment: Camera, the camera's photo, the crop's done, then Proceed to upload it. */
    private static void upload(ActivityController<? extends Activity> screen, int button, int field) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The upload button opens a chooser list, and item 0 is taken as Camera.
        screen.get().findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Camera
        UploadCroppingImage crop = WalletScreens.start(UploadCroppingImage.class, WalletScreens.next(app, UploadCroppingImage.class));
        Intent camera = shadowOf(crop).getNextStartedActivity(); // taken off the started screens, where next() would find it before a later screen
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream(); // the camera's photo, at the address the app gave it
        // A blank 300 by 400 bitmap compressed to JPEG at quality 90 gives the camera a real image
        // file for the crop screen to decode.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The bytes are registered under the Uri the crop screen put in EXTRA_OUTPUT, so opening
        // that Uri through the content resolver yields this photo.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK is delivered with an empty Intent, because the photo is read from the output
        // Uri, not from the result data.
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, new Intent());
        crop.findViewById(R.id.doneIcon).performClick();
        // The crop screen must finish before the attachment screen is resumed; waitFor's result is
        // asserted so a stalled crop fails here.
        assertTrue(WalletScreens.waitFor(crop::isFinishing));
        screen.pause().resume(); // back on the attachment screen, which asks to upload the picture
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field reads "Uploaded" only after the server accepts the picture, so this waits for
        // the upload to finish.
        assertTrue(WalletScreens.waitFor(() -> "Uploaded".equals(((EditText) screen.get().findViewById(field)).getText().toString())));
    }

    /** The registered SMS receivers that the screen made (the manifest's own receiver aside). */
    private static long smsReceivers(Activity screen) {
        // Only receivers whose class is nested in the screen's class are counted, which leaves out
        // the manifest's receiver and those of other screens.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).stream()
                .filter(r -> r.getClass().getEnclosingClass() == screen.getClass()).count();
    }

    /**
     * This sets the text directly, with no focus change or key events.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void pick(Activity screen, int field, int item) {
        // Clicking the field opens a list AlertDialog, and clickOnItem chooses by position. Idling
        // the main looper lets the choice reach the field before the next step reads or changes
        // the screen.
        screen.findViewById(field).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
