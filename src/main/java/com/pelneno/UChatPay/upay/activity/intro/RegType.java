/*
 * Greets the user by user_name and lets them pick an individual or business account, each through
 * a dialog that warns the choice can't be changed. Yes opens PersonalDetails or CompanyDetails
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Back, whether from the system key or the
 * header's left icon, does not simply close the screen. It asks to log out, and a yes deletes the
 * records in BaseActivityChat.dBOthers and restarts the app from its launch activity.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.business.CompanyDetails;
import com.pelneno.UChatPay.upay.activity.individual.PersonalDetails;

public class RegType extends BaseActivity {

    private LinearLayout mainBackground;
    private TextView welcomeWord;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private FrameLayout clickIndividual;
    private FrameLayout clickBusiness;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regtype);
        setTopColor(RegType.this);
        // The logout dialog finishes and restarts through getActivecontext(), so that value must
        // point at this screen; onResume sets it again.
        setActivecontext(RegType.this);
        headerSetup();
        mainBackground   = (LinearLayout) findViewById(R.id.mainBackground);
        welcomeWord      = (TextView) findViewById(R.id.welcomeWord);
        clickIndividual  = (FrameLayout) findViewById(R.id.clickIndividual);
        clickBusiness    = (FrameLayout) findViewById(R.id.clickBusiness);


        // user_name comes from BaseActivity and is read once here; onResume does not refresh the
        // greeting.
        welcomeWord.setText("Hi " + user_name);

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        clickIndividual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tile only opens the confirmation; the details screen starts only after
                // Yes.
                alertConfirmIndividual("The selected account type is unchangeable. Are you sure to proceed?");

            }
        });
        clickBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertConfirmBusiness("The selected account type is unchangeable. Are you sure to proceed?");

            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(RegType.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Replaces the normal back behaviour. super is not called, so the system back key only
        // opens the logout prompt instead of closing the screen.
        alertConfirmLogout("Are you sure?");
    }

    protected void alertConfirmLogout(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Logout")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Clears the records held in dBOthers before the restart, so the
                        // relaunched app starts without them.
                        BaseActivityChat.dBOthers.deleteAllRecord();


                        // Uses the package's own launch intent with CLEAR_TOP to bring the entry
                        // activity back on top. The active screen is finished first, then the
                        // launch activity is started from that same context.
                        Intent i = getActivecontext().getPackageManager().getLaunchIntentForPackage( getActivecontext().getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivecontext().finish();
                        getActivecontext().startActivity(i);

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    protected void alertConfirmIndividual(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Individual Account")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(RegType.this, PersonalDetails.class);
                        // The finish() after startActivity takes this screen off the stack, so
                        // back from the details screen does not return to the type choice.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    protected void alertConfirmBusiness(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Businesss Account")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(RegType.this, CompanyDetails.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    private void headerSetup(){
        header      = (FrameLayout) findViewById(R.id.header);
        // View.findViewById returns the view itself when its own id matches, so this resolves to
        // header when that view carries R.id.header.
        headerHeader= (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft    = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight   = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle  = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left icon is shown, and it leads into the logout prompt through onBackPressed.
        // The right title text is set, but the title stays hidden.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Back");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public  void hideSoftKeyboard() {
        // A focused view is needed for its window token, so this does nothing when no view has
        // focus.
        if(getCurrentFocus() !=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
