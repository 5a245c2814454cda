/*
 * Android screen in an applicant flow where the user uploads two images, an IC/passport and an
 * "other document", before going on to PersonalDisclaimer. Tapping an upload label saves both
 * fields' text into BaseActivity statics, records the slot in the static checkAttachment, clears
 * picturePath and opens UploadCroppingImage in camera or gallery mode. Back in onResume, the
 * fields are restored from those statics, and a non-empty picturePath brings up a confirmation
 * dialog. On Proceed, pAttachmentAsyntask posts the image as a base64 JPEG; success writes
 * "Uploaded" into the matching field, and the Next button only moves on when both fields read
 * "Uploaded".
 */
package com.pelneno.UChatPay.upay.activity.individual;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.old.others.UploadCroppingImage;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields double as status indicators. Their text is what the Next button checks, and it
 * survives trips to other screens only through BaseActivity.attachment_type1OLD and
 * attachment_type2OLD.
 */
public class PersonalAttachment extends BaseActivity {
	private LinearLayout mainBackground;
	private FrameLayout headerHeader;
	private View header;
	private ImageView iconleft, iconRight;
	private TextView titleName, rightTitle, uploadAttactment1, uploadAttactment2;
	private Button nextButton;
	private ImageView centerTitle;
	/**
	 * Hold the status text, which is "Uploaded" after a successful upload and whatever
	 * BaseActivity last stored otherwise.
	 */
	public static EditText attachment1, attachment2;
	private String getAttachment1, getAttachment2;
	/**
	 * A non-empty picturePath means an image is waiting to be confirmed and uploaded, and every
	 * cancel, failure, success or exit path clears it. checkAttachment ("Attachment1" or
	 * "Attachment2") picks both the field to mark and the parameters sent.
	 */
	public static String picturePath = "", checkAttachment ="";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalattachment);
		setTopColor(this);
		setActivecontext(this);

		headerSetup();
		mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
		titleName = (TextView) findViewById(R.id.titleName);
		attachment1 = (EditText) findViewById(R.id.attachment1);
		attachment2 = (EditText) findViewById(R.id.attachment2);
		uploadAttactment1 = (TextView) findViewById(R.id.uploadAttactment1);
		uploadAttactment2 = (TextView) findViewById(R.id.uploadAttactment2);
		nextButton = (Button) findViewById(R.id.nextButton);

		titleName.setText(Html.fromHtml("<font color=\"#000000\">5.</font><font color=\"#FF0000\"> ATTACHMENT</font></font>" +
				"<font color=\"#000000\"> DETAILS</font>"));

		mainBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
			}
		});

		uploadAttactment1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();

				// Save the current field text before leaving, because onResume overwrites both
				// fields from these statics; skipping this would restore stale values.
				BaseActivity.attachment_type1OLD = getAttachment1;
				BaseActivity.attachment_type2OLD = getAttachment2;

				CharSequence[] dialogList = { "Camera", "Gallery" };
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(PersonalAttachment.this);
				builderDialog.setItems(dialogList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows dialogList order, 0 for Camera and 1 for Gallery. The two
						// branches differ only in the useCamera/useGallery flags.
						if (which == 0) {
							// Camera.
							Intent intent = new Intent(PersonalAttachment.this, UploadCroppingImage.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							useCamera = true;
							useGallery = false;
							checkAttachment = "Attachment1";
							// Cleared so that onResume only asks for confirmation if a new picture
							// path is filled in while the cropping screen is open.
							picturePath = "";
							startActivity(intent);
							
						} else if (which == 1) {
							// Gallery.
							Intent intent = new Intent(PersonalAttachment.this, UploadCroppingImage.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							useCamera = false;
							useGallery = true;
							checkAttachment = "Attachment1";
							picturePath = "";
							startActivity(intent);
						}
					}
				});
				builderDialog.show();
			}
		});

		uploadAttactment2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();

				// Same snapshot as for the first slot, so returning from this slot's picker does
				// not reset the other field.
				BaseActivity.attachment_type1OLD = getAttachment1;
				BaseActivity.attachment_type2OLD = getAttachment2;

				CharSequence[] dialogList = { "Camera", "Gallery" };
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(PersonalAttachment.this);
				builderDialog.setItems(dialogList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Camera.
							Intent intent = new Intent(PersonalAttachment.this, UploadCroppingImage.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							useCamera = true;
							useGallery = false;
							checkAttachment = "Attachment2";
							picturePath = "";
							startActivity(intent);
							
						} else if (which == 1) {
							// Gallery.
							Intent intent = new Intent(PersonalAttachment.this, UploadCroppingImage.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							useCamera = false;
							useGallery = true;
							checkAttachment = "Attachment2";
							picturePath = "";
							startActivity(intent);
						}
					}
				});
				builderDialog.show();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();

				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();

				// Checks run in order and stop at the first failure. For example, "uploaded"
				// passes because the comparison ignores case, but an empty second field then shows
				// the second toast.
				if (!getAttachment1.equalsIgnoreCase("Uploaded")) {
					showToast(PersonalAttachment.this, "IC / Passport empty");
				} else if (!getAttachment2.equalsIgnoreCase("Uploaded")) {
					showToast(PersonalAttachment.this, "Please upload Other necessary documents");
				} else {

					// Store the confirmed state so a later visit to this screen restores both
					// "Uploaded" fields.
					BaseActivity.attachment_type1OLD = getAttachment1;
					BaseActivity.attachment_type2OLD = getAttachment2;
					picturePath = "";

					Intent intent = new Intent(PersonalAttachment.this, PersonalDisclaimer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});

		// Reset at the end of onCreate so static values left from an earlier visit cannot trigger
		// the confirmation dialog in the first onResume.
		picturePath = "";
		checkAttachment = "";
	}

	@Override
	protected void onResume() {
		setActivecontext(this);

		// Restore the status text from the statics. This is what keeps "Uploaded" visible after
		// returning from the picker.
		attachment1.setText(BaseActivity.attachment_type1OLD);
		attachment2.setText(BaseActivity.attachment_type2OLD);

		// A picture was picked: ask before uploading it
		if (picturePath.length() > 0) {
			alertConfirmAttachment("Are you sure?");
		}

		super.onResume();
	}

	// CONFIRMATION ATTACHMENT UPLOAD DIALOG
	protected void alertConfirmAttachment(String msg) {

		// The dialog cannot be dismissed without a choice. Cancel clears picturePath so the next
		// onResume does not ask again for the same image.
		new AlertDialog.Builder(PersonalAttachment.this).setCancelable(false).setTitle("Upload Attachment").setMessage(msg)
				.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new pAttachmentAsyntask().execute();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						picturePath = "";
					}
				}).show();

	}

	@Override
	public void onBackPressed() {
		// Back always returns to PersonalEmployment and finishes this screen rather than popping
		// the stack.
		Intent intent = new Intent(PersonalAttachment.this, PersonalEmployment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void headerSetup() {
		header = (FrameLayout) findViewById(R.id.header);
		headerHeader = (FrameLayout) header.findViewById(R.id.header);
		centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
		iconleft = (ImageView) header.findViewById(R.id.leftIcon);
		iconRight = (ImageView) header.findViewById(R.id.rightIcon);
		rightTitle = (TextView) header.findViewById(R.id.rightTitle);

		iconleft.setVisibility(View.VISIBLE);
		iconRight.setVisibility(View.GONE);
		rightTitle.setVisibility(View.GONE);
		rightTitle.setText("Skip");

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

		// Moves on to PersonalDisclaimer without the "Uploaded" checks the Next button makes.
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picturePath = "";

				Intent intent = new Intent(PersonalAttachment.this, PersonalDisclaimer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void hideSoftKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * resultResponse is not read. Only checkAttachment decides which field is marked, and if it
	 * matches neither slot, no field changes.
	 */
	protected void success(String resultResponse) {
		try {
			if (checkAttachment.equalsIgnoreCase("Attachment1")) {
				attachment1.setText("Uploaded");
				picturePath = "";
			} else if (checkAttachment.equalsIgnoreCase("Attachment2")) {
				attachment2.setText("Uploaded");
				picturePath = "";
			}
		} catch (Exception e) {
		}

		
		getAttachment1 = attachment1.getText().toString();
		getAttachment2 = attachment2.getText().toString();

		// Sync the statics after marking, otherwise the next onResume would put the old text back.
		BaseActivity.attachment_type1OLD = getAttachment1;
		BaseActivity.attachment_type2OLD = getAttachment2;

		new AlertDialog.Builder(PersonalAttachment.this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
				.setMessage("Upload Success").setPositiveButton("BACK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Clearing picturePath means a retry needs the user to pick an image again.
	 */
	protected void nointernetConnection() {
		picturePath = "";

		new AlertDialog.Builder(PersonalAttachment.this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * doInBackground returns null, so the response travels to onPostExecute through getResult
	 * instead of the task's result value.
	 */
	private String getResult;
	private ProgressDialog pAttachmentProgress;
	private class pAttachmentAsyntask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is non-cancelable, which blocks further taps until onPostExecute
			// dismisses it.
			pAttachmentProgress = new ProgressDialog(PersonalAttachment.this);
			pAttachmentProgress.setTitle("Attachment Details");
			pAttachmentProgress.setMessage("Please wait..");
			pAttachmentProgress.show();
			pAttachmentProgress.setCancelable(false);
			pAttachmentProgress.setCanceledOnTouchOutside(false);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			RestClient restClientPost = new RestClient(getMainURL() + "/api/iapplicant/ad");
			restClientPost.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
			restClientPost.AddHeader("Accept", "application/json");

			
			// The image at picturePath is loaded through compressImage and re-encoded as JPEG at
			// quality 70. NO_WRAP keeps the base64 text free of line breaks inside the form
			// parameter.
			Bitmap bitmapImage = compressImage(null, picturePath);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			byte[] byteFormat = stream.toByteArray();
			String imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);

			String UAATI = "";
			String UAD = "";

			// The slot chooses uaati and uad. If checkAttachment matches neither slot, both are
			// sent empty.
			if(checkAttachment.equalsIgnoreCase("Attachment1")) {
				UAATI = "72";
				UAD = "IC";
			} else if(checkAttachment.equalsIgnoreCase("Attachment2")) {
				UAATI = "74";
				UAD = "Other Document";
			}

			restClientPost.AddParam("sk", getSK("iapplicant"));
			// Sent as a data URI, so the JPEG prefix is placed before the base64 payload.
			restClientPost.AddParam("upfile", "data:image/jpg;base64," + imgString);
			restClientPost.AddParam("uaati", UAATI);
			restClientPost.AddParam("uaasi", "50");
			restClientPost.AddParam("uad", UAD);
			

			// A failed request is only printed, and the response is still read. A null or empty
			// response is then handled in onPostExecute.
			try {
				restClientPost.Execute(RestClient.RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}
			getResult = restClientPost.getResponse();

			return null;
		}

		@Override
		protected void onPostExecute(String file_path) {
			pAttachmentProgress.dismiss();
			
			// No response body at all is reported with the generic try-again dialog.
			if (getResult == null || getResult.length() == 0) {
				nointernetConnection();
			} else {
				try {
					JSONObject obj = new JSONObject(getResult);
					// optString returns "" when "error" is absent, so the missing case and the
					// empty case lead to the same success path.
					String error = obj.optString("error");

					// An empty or missing "error" means the upload was accepted.
					if (error.length() == 0) {
						success(getResult);

					} else {
						String message = "";

						String getMessage = "";
						// "error" is itself parsed as JSON to pull out its "message". If that
						// fails, getMessage stays empty.
						try{
							JSONObject jObject2 = new JSONObject(error);
							getMessage = jObject2.getString("message");
						}catch(Exception ex){ } 
						
						// message is expected to map keys to arrays of strings, and every string
						// is joined with a blank line between them. For example,
						// {"upfile":["a","b"]} gives "a\n\nb". If parsing fails, the raw
						// getMessage is shown instead.
						try {
							JSONObject jObject = new JSONObject(getMessage);

							Iterator<String> iter = jObject.keys();
							while (iter.hasNext()) {
								String key = iter.next();

								String mid = jObject.getString(key);
								JSONArray midArray = new JSONArray(mid);

								int max = midArray.length();
								for (int i = 0; i < max; i++) {
									String Detail = midArray.getString(i);
									if (message.length() == 0) {
										message = message + Detail;
									} else {
										message = message + "\n\n" + Detail;
									}
								}
							}
						} catch (Exception ex) {
							message = getMessage;
						}

						// Clear the pending image before showing the error, so onResume does not
						// offer to upload the same file again.
						picturePath = "";
						failedAlert(getActivecontext(), message, getResult);
					}
				} catch (Exception e) {
					// A response that is not valid JSON is reported like a missing connection.
					nointernetConnection();
				}

				super.onPostExecute(file_path);
			}
		}
	}
}
