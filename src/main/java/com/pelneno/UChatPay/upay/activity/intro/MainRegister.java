/*
 * Runs an account sign-up screen. The register button's handler copies the form into fields,
 * checks the email format and that both password entries match, then asks for confirmation.
 * Proceed starts registerAsyntask: doInBackground posts the fields to the signup endpoint and
 * stores the reply in getResult, and onPostExecute turns that reply into a success, error or
 * generic alert. The fields are shared state, so they must be filled by the click handler before
 * the task runs, which the confirm dialog ensures.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainRegister extends BaseActivity {
	/**
	 * These copies let doInBackground read the form values off the UI thread; getResult hands the
	 * server reply from doInBackground to onPostExecute.
	 */
	private String getResult,getUsername,getEmail,getPassword,getRePassword,getSecretWord;
	private ProgressDialog registerProgress;
	private ImageView iconleft, iconRight,centerTitle;
    private TextView rightTitle,registerTitle,passwordrules,termcondition,showPassword1,showPassword2;
    private EditText username,email,password,repassword,secretword;
    private Button loginButton;
    private View header;
    private FrameLayout headerHeader;
	private LinearLayout mainBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainregister);
		setTopColor(this);
		// The base class keeps this activity as the active context; onPostExecute later passes it
		// to failedAlert through getActivecontext(), and onResume sets it again when the screen
		// returns to the front.
		setActivecontext(this);

		headerSetup();

		mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
		registerTitle = (TextView) findViewById(R.id.registerTitle);
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
        repassword = (EditText) findViewById(R.id.repassword);
		showPassword1 = (TextView) findViewById(R.id.showPassword1);
		showPassword2 = (TextView) findViewById(R.id.showPassword2);
        secretword = (EditText) findViewById(R.id.secretword);
        loginButton = (Button) findViewById(R.id.loginButton);
		passwordrules = (TextView) findViewById(R.id.passwordrules);
		termcondition = (TextView) findViewById(R.id.termcondition);

		// Html.fromHtml renders the font tags as colored spans, so one TextView shows text in
		// several colors.
		registerTitle.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">REGISTER</font></font>" + "<font color=\"#000000\"> AN ACCOUNT</font>"));

		passwordrules.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\"> Click here</font></font>" + "<font color=\"#A0A0A0\"> for Password details</font>"));
        termcondition.setText(Html.fromHtml("<font color=\"#A0A0A0\">By tapping</font>" + "<font color=\"#27AAE2\"> REGISTER</font></font>" + "<font color=\"#A0A0A0\">, you agree to</font>" + "<font color=\"#27AAE2\"> UPay's Term and Condition of User Privacy Policy.</font>"));



		mainBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				hideSoftKeyboard();
			}
		});

		// The label text is the only toggle state: "SHOW" (any case) means the field is masked.
		// HideReturnsTransformationMethod reveals the characters and PasswordTransformationMethod
		// masks them, so the label and the mask must change together.
		showPassword1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (showPassword1.getText().toString().equalsIgnoreCase("SHOW")){
					showPassword1.setText("HIDE");
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					showPassword1.setText("SHOW");
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});

		// Same toggle as above, for the repeat-password field.
		showPassword2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (showPassword2.getText().toString().equalsIgnoreCase("SHOW")){
					showPassword2.setText("HIDE");
					repassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					showPassword2.setText("SHOW");
					repassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});

		passwordrules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				alertPasswordRule("Your password must have: \n\n8 or more characters \n(Example: pa$$w0rD) \n\n"
						+ "Upper and lowercase letters \n(Example: uU) \n\n"
						+ "At least 1 number \n(Example: 3) \n\n"
						+ "At least 1 special character \n(Example: !@#$%^&*)");

			}
		});

		// Opens the terms page at getMainURL() + "/tnc" in whatever app handles ACTION_VIEW for
		// that URL.
		termcondition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String url = getMainURL() + "/tnc";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				getUsername = username.getText().toString();
				// Only the email is trimmed; the other fields are sent exactly as typed, spaces
				// included.
				getEmail = email.getText().toString().trim();
				getPassword = password.getText().toString();
				getRePassword = repassword.getText().toString();
				getSecretWord = secretword.getText().toString();

				boolean hasLowerCase,hasUpperCase,hasNumber,hasSpecial;

				hasLowerCase = getPassword.equals(getPassword.toLowerCase());
				hasUpperCase = getPassword.equals(getPassword.toUpperCase());
				hasNumber = getPassword.matches(".*\\d+.*");
				hasSpecial  = (getPassword.matches("[A-Za-z0-9 ]*"));

				// Checks run in order: the email format first, then whether the two password
				// entries are equal. Only when both pass does the confirm dialog open, and only
				// its Proceed button sends the request. For example, a valid email with passwords
				// "abc1" and "abc2" shows the password toast.
				if( !checkEmail(getEmail) ) {
					showToast(MainRegister.this,"Please enter a valid Email Address");
				}else if( !getPassword.equals(getRePassword)){
					showToast(MainRegister.this,"Please change the password");
				}else{

					alertConfirm("Are you sure?");

				}

			}
		});

	}

	protected void onResume() {
		setActivecontext(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}


	public void hideSoftKeyboard() {
		// The window token comes from the focused view, so with no focus there is nothing to hide
		// and the call is skipped.
		if(getCurrentFocus()!=null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private boolean checkEmail(String email) {
		return email.matches("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w-]+)*(\\.[A-Za-z]{2,})$");
	}

	protected void alertPasswordRule(String message) {
		// Not cancelable, so only Back closes it; Back just dismisses the dialog.
		new AlertDialog.Builder(MainRegister.this).setCancelable(false).setTitle("Password").setMessage(message)
				.setPositiveButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	protected void alertConfirm(String message) {
		new AlertDialog.Builder(MainRegister.this).setCancelable(false).setTitle("Register").setMessage(message)
				.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A new task is built on every Proceed because an AsyncTask instance can
						// run only once. Back dismisses the dialog without sending anything.
						new registerAsyntask().execute();
					}
				}).setNegativeButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	private void headerSetup(){

        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

		// INVISIBLE keeps the left icon's space in the layout, while GONE removes the right icon
		// so the "Login" text can take its place.
		iconleft.setVisibility(View.INVISIBLE);
		iconRight.setVisibility(View.GONE);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText("Login");

		iconleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		iconRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		rightTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Tapping "Login" leaves this screen through onBackPressed.
				onBackPressed();

			}
		});
	}

	private class registerAsyntask extends AsyncTask<String, String, String> {
	    protected void onPreExecute() {
	    	registerProgress = new ProgressDialog(MainRegister.this);
	    	registerProgress.setTitle("Register an Account");
	    	registerProgress.setMessage("Please wait..");
	    	registerProgress.show();
	    	// Cancelation is turned off so the dialog stays up until onPostExecute dismisses it.
	    	registerProgress.setCancelable(false);
	    	registerProgress.setCanceledOnTouchOutside(false);
	        super.onPreExecute();
	    };       
	    @Override
	    protected String doInBackground(String... strings) {
	    	

	    	RestClient restClient = new RestClient(getMainURL() + "/api/auth/signup");
			restClient.AddParam("sk", getSK("auth"));
			restClient.AddParam("uun", getUsername);
			restClient.AddParam("ue", getEmail);
			// The password goes through getCryptPassword before it is added. The three fixed
			// values below are sent unchanged with every signup.
			restClient.AddParam("up", getCryptPassword(getPassword));
			restClient.AddParam("usw", getSecretWord);
			restClient.AddParam("usi", "5");
			restClient.AddParam("uci", "2");
			restClient.AddParam("utc", "1");
	      
	        try {
				restClient.Execute(RestClient.RequestMethod.POST);
				getResult = restClient.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        // The reply is read again after the try, so even when Execute throws, whatever
	        // getResponse holds is used; a null or empty reply leads to the generic alert in
	        // onPostExecute.
	        getResult = restClient.getResponse();
	               
		    // The return value is unused; onPostExecute reads getResult instead.
		    return null;
	    }
	    @Override
	    protected void onPostExecute(String strFromDoInBg) {
	        registerProgress.dismiss();
			String message = "";

			// Shows the generic alert when the reply is null or empty.
			if (getResult == null || getResult.length() == 0) {
				nointernetConnection();
			} else {
				try {

					// Any response that is not JSON lands in the outer catch and shows the generic
					// "try again later" alert; an empty or missing "error" is the success path.
					JSONObject myResult = new JSONObject(getResult);
					String result = myResult.optString("error");

					// For example, {"error":""} or a reply with no "error" key gives an empty
					// string from optString and shows the success dialog.
					if (result.length() == 0) {
						success("Success");
					} else {
						try {

							// The "error" value is itself parsed as JSON and its "message" taken.
							// That message is then read as an object mapping field names to arrays
							// of texts: {"uun":["taken"],"ue":["invalid"]} gives
							// "taken\n\ninvalid", in the order the keys iterator yields.
							result = new JSONObject(result).getString("message");
							try {

								JSONObject jsonObj = new JSONObject(result);

								JSONArray jsonArray;
								String jsonObjval;

								for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
									String keys = iter.next();
									jsonObjval = jsonObj.getString(keys);
									jsonArray = new JSONArray(jsonObjval);

									int arrayLen = jsonArray.length();

									for (int i = 0; i < arrayLen; i++) {
										String varLine = jsonArray.getString(i);

										// The blank-line separator goes only between entries,
										// never before the first one.
										if (message.length() == 0) {
											message = message + varLine;
										} else {
											message = message + "\n\n" + varLine;
										}
									}


								}
							} catch (Exception e) {
								// A message that is not a field-to-array object, such as plain
								// text, is shown as it stands.
								message = result;
							}

						} catch (Exception e) {

							// no "message" field: the alert is shown with an empty message

						}

						// failedAlert receives both the assembled message and the raw reply text.
						failedAlert(getActivecontext(), message, getResult);

					}
				} catch (Exception e) {

					nointernetConnection();

				}
			}
	        super.onPostExecute(strFromDoInBg); 
	    };

	}

	protected void success(String message) {
		// LOGIN leaves this screen through onBackPressed, while Back only closes the dialog and
		// keeps the filled form.
		new AlertDialog.Builder(MainRegister.this)
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onBackPressed();

					}
				})
				.setNegativeButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	protected void nointernetConnection() {
		// Shared generic alert for an empty reply and for a reply that is not valid JSON; Okay
		// only dismisses it.
		new AlertDialog.Builder(MainRegister.this)
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.something_wrong_try_again_later))
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
}
