package com.pelneno.UChatPay.upay.activity.individual;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.intro.RegType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;


/** J5: a user without a KYC profile logs in and is taken to the application: picks "individual" and sends the personal details, the first form. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsKycTest {


    @Test
    public void individualApplicationSendsPersonalDetails() throws Exception {
        ShadowBuild.setTags("release-keys");
        // dianalee has no application yet: her login opens the account-type choice (needs a fresh server)
        Intent login = WalletScreens.logsIn(RuntimeEnvironment.getApplication(), "dianalee");
        assertEquals(RegType.class.getName(), login.getComponent().getClassName());

        RegType type = WalletScreens.start(RegType.class, login);
        type.findViewById(R.id.clickIndividual).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(type).getNextStartedActivity();
        assertEquals(PersonalDetails.class.getName(), next.getComponent().getClassName());

        PersonalDetails details = WalletScreens.start(PersonalDetails.class, next);
        pick(details, R.id.salutation, 1); // Ms.
        ((EditText) details.findViewById(R.id.fullname)).setText("Nur Aisyah binti Ahmad");
        pick(details, R.id.nationality_local, 0); // Malaysian, from the bundled country list
        pick(details, R.id.identificationType, 0); // New NRIC
        ((EditText) details.findViewById(R.id.identificationNumber)).setText("950314105678");
        details.findViewById(R.id.dateofBirth).performClick(); // read off the NRIC
        assertEquals("1995-03-14", ((EditText) details.findViewById(R.id.dateofBirth)).getText().toString());
        assertEquals("Female", ((EditText) details.findViewById(R.id.gender)).getText().toString());
        details.findViewById(R.id.nextButton).performClick();

        WalletScreens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(PersonalContact.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = new JSONObject(call("/api/applicant", null, BaseActivity.passAccessToken)).getJSONObject("data")
                .getJSONObject("attributes").getJSONObject("personal_details");
        assertEquals("Nur Aisyah binti Ahmad", saved.getString("full_name"));
        assertEquals("32", saved.getString("salutation_id"));
        assertEquals("600", saved.getString("nationality"));
        assertEquals("36", saved.getString("identification_type_id"));
        assertEquals("950314105678", saved.getString("identification"));
        assertEquals("1995-03-14", saved.getString("dob"));
        assertEquals("35", saved.getString("gender"));
    }

    private static void pick(PersonalDetails screen, int field, int item) {
        screen.findViewById(field).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
