/*
 * Drives the employee-attachment step of a company application, which has two slots, each marked
 * "Uploaded" once an ID image has been sent to the server. Tapping a slot's upload label records
 * the slot in checkAttachment, clears picturePath and opens UploadCroppingImage for camera or
 * gallery. When the screen resumes with a non-empty picturePath, a confirmation dialog starts
 * cAttachment1Asyntask, which posts the image and routes the reply to success, failedAlert or
 * nointernetConnection. Slot statuses live in employee_attachment1/2 and are copied back into the
 * fields on every resume, so they must be saved before leaving. Next moves on to
 * CompanyAttachment2 only when both slots read "Uploaded".
 */
package com.pelneno.UChatPay.upay.activity.business;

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

public class CompanyAttachment1 extends BaseActivity{

	private FrameLayout headerHeader;
	private ImageView iconleft,iconRight,centerTitle;
	private TextView titleName,rightTitle,uploadAttactment1,uploadAttactment2;
	private LinearLayout mainBackground;
	private View header;
	private Button nextButton;
	private String getAttachment1,getAttachment2;
	/**
	 * Public static, so these fields, and picturePath and checkAttachment below, outlive a single
	 * instance of the screen.
	 */
	public static EditText attachment1,attachment2;
	/**
	 * picturePath is tested by onResume to decide whether to offer an upload; checkAttachment
	 * tells success which slot to mark.
	 */
	public static String picturePath = "",checkAttachment = "";
	private ProgressDialog cAttachment1Progress;
	/**
	 * Raw server reply, written by doInBackground and read by onPostExecute, which runs afterwards
	 * on the UI thread; the task's own return value is always null.
	 */
	private String getResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyattachment1);
		setTopColor(this);
		setActivecontext(this);
		
		headerSetup();
		
		//TO GET THE VALUE OF EACH ELEMENT
		mainBackground = (LinearLayout)findViewById(R.id.mainBackground);
		titleName =(TextView)findViewById(R.id.titleName);
		attachment1 = (EditText)findViewById(R.id.attachment1);
		attachment2 = (EditText)findViewById(R.id.attachment2);
		uploadAttactment1 = (TextView)findViewById(R.id.uploadAttactment1);
		uploadAttactment2 = (TextView)findViewById(R.id.uploadAttactment2);
		nextButton = (Button)findViewById(R.id.nextButton);
		
		titleName.setText(Html.fromHtml("<font color=\"#000000\">5.</font><font color=\"#FF0000\"> EMPLOYEE</font></font><font color=\"#000000\"> ATTACHMENT</font>"));
		
		mainBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
			}
		});
		
		uploadAttactment1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the current statuses before leaving, because onResume rewrites both fields
				// from employee_attachment1/2 and would otherwise drop a status not yet saved.
				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();
				employee_attachment1 = getAttachment1;
				employee_attachment2 = getAttachment2;
				
				
				// Index 0 is Camera and 1 is Gallery; the two branches differ only in which of
				// useCamera and useGallery is set.
				final CharSequence[] items = {"Camera","Gallery"};
												
				AlertDialog.Builder builder =new AlertDialog.Builder(CompanyAttachment1.this);
				builder.setItems(items,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
     				//If user select Camera
					if(item == 0)
					{
						Intent intent = new Intent(CompanyAttachment1.this, UploadCroppingImage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						useCamera = true;
						useGallery = false;
						// Targets slot 1 and clears any old path, so an earlier path cannot
						// trigger the upload prompt on the next resume.
						checkAttachment = "Attachment1";
						picturePath = "";
						startActivity(intent);			
					}
					//If user select Gallery
					else if(item == 1)
					{
						Intent intent = new Intent(CompanyAttachment1.this, UploadCroppingImage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						useCamera = false;
						useGallery = true;
						checkAttachment = "Attachment1";
						picturePath = "";
						startActivity(intent);			
					}		
					
					}
				});
				builder.show();
				
			}
		});	
		
		
		// Same flow as the first slot, but the chosen image is recorded against Attachment2.
		uploadAttactment2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();
				employee_attachment1 = getAttachment1;
				employee_attachment2 = getAttachment2;

				
				final CharSequence[] items = {"Camera","Gallery"};
												
				AlertDialog.Builder builder =new AlertDialog.Builder(CompanyAttachment1.this);
				builder.setItems(items,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
     				//If user select Camera
					if(item == 0)
					{
						Intent intent = new Intent(CompanyAttachment1.this, UploadCroppingImage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						useCamera = true;
						useGallery = false;
						checkAttachment = "Attachment2";
						picturePath = "";
						startActivity(intent);			
					}
					//If user select Gallery
					else if(item == 1)
					{
						Intent intent = new Intent(CompanyAttachment1.this, UploadCroppingImage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						useCamera = false;
						useGallery = true;
						checkAttachment = "Attachment2";
						picturePath = "";
						startActivity(intent);			
					}		
					
					}
				});
				builder.show();
			
			}
		});	
		
		
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				getAttachment1 = attachment1.getText().toString();
				getAttachment2 = attachment2.getText().toString();
				
				// Slot 1 is checked first, so when both are empty the toast names the first
				// person; the match ignores case, so "uploaded" also passes.
				if(getAttachment1.equalsIgnoreCase("Uploaded"))
				{
					if(getAttachment2.equalsIgnoreCase("Uploaded"))
					{
						employee_attachment1 = getAttachment1;
						employee_attachment2 = getAttachment2;
						picturePath = "";
						
						Intent nextIntent = new Intent(CompanyAttachment1.this, CompanyAttachment2.class);
						nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextIntent);
						finish();
					}
					else
					{
						showToast(CompanyAttachment1.this, "Second Person IC / Passport empty");
					}
				}
				else
				{
					showToast(CompanyAttachment1.this, "First Person IC / Passport empty");
				}
			}
		});	
		
		// On a fresh start the static path and slot left from an earlier visit are cleared before
		// the first onResume, so no stale upload is offered. On recreation from saved state they
		// are kept, and a pending upload is still offered.
		if(savedInstanceState == null)
		{
			picturePath = "";
			checkAttachment = "";
		}
	
	}
	
	@Override
	protected void onResume() {
		setActivecontext(this);
		
		// Both fields are reset from the saved statuses on every resume, which is why each handler
		// that leaves the screen stores them first.
		attachment1.setText(employee_attachment1);
		attachment2.setText(employee_attachment2);
		
		// A picture was picked and cropped; ask before uploading it
		if(picturePath.length()>0)
		{
			alertConfirmAttachment("Are you sure?");
		}
	
		super.onResume();
	}
	
	/**
	 * Cancelable is false, which forces a choice: Proceed uploads the image at the current
	 * picturePath, and Cancel clears it so the next resume does not ask again.
	 */
	protected void alertConfirmAttachment(String message){
		new AlertDialog.Builder(this)
	    .setCancelable(false)
	    .setTitle("Upload Attachment")
	    .setMessage(message)
	    .setPositiveButton("Proceed",new DialogInterface.OnClickListener() {
	        
			public void onClick(DialogInterface dialog, int which) { 
	        	new cAttachment1Asyntask().execute();
	        }
	     })
	    
	    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) { 
	        	picturePath = "";
	        }
	     })
	     
	     .show();  
	}
	
	@Override
	public void onBackPressed() {
		// Back leads to CompanyEmployment with CLEAR_TOP instead of popping the stack, then closes
		// this screen.
		Intent intent = new Intent(CompanyAttachment1.this, CompanyEmployment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	private void headerSetup(){
		header = (FrameLayout)findViewById(R.id.header);
		headerHeader = (FrameLayout) header.findViewById(R.id.header);
		centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
		
		iconleft = (ImageView) header.findViewById(R.id.leftIcon);
		iconRight = (ImageView) header.findViewById(R.id.rightIcon);
		rightTitle = (TextView) header.findViewById(R.id.rightTitle);
		
		iconleft.setVisibility(View.VISIBLE);
		// The right icon and the Skip label start hidden, so their listeners fire only if they are
		// made visible; Skip would move on without the Uploaded checks and without saving the
		// statuses.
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
		
		rightTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picturePath = "";
				
				Intent nextIntent = new Intent(CompanyAttachment1.this, CompanyAttachment2.class);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextIntent);
				finish();
			}
		});
	}
	
	@Override
	public void hideSoftKeyboard() {
	    // getCurrentFocus is null when no view has focus, so the keyboard is hidden only when one
	    // does.
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
	}
	
	/**
	 * Marks the slot named by checkAttachment as Uploaded and clears picturePath. If
	 * checkAttachment names neither slot, no field changes, but the success dialog still shows.
	 * The result argument is not read.
	 */
	protected void success(String result){
		try
		{
			if(checkAttachment.equalsIgnoreCase("Attachment1"))
			{
				attachment1.setText("Uploaded");
				picturePath = "";
			}
			else if(checkAttachment.equalsIgnoreCase("Attachment2"))
			{
				attachment2.setText("Uploaded");
				picturePath = "";
			}	
		}
		catch(Exception e){}
		
		// Saves both statuses so that the next onResume, which rewrites the fields from
		// employee_attachment1/2, keeps the new Uploaded mark.
		getAttachment1 = attachment1.getText().toString();
		getAttachment2 = attachment2.getText().toString();
		employee_attachment1 = getAttachment1;
		employee_attachment2 = getAttachment2;
		
		
		new AlertDialog.Builder(this)
	    .setCancelable(false)
	    .setTitle(getResources().getString(R.string.app_name)).setMessage("Upload Success")
	    .setPositiveButton("BACK",new DialogInterface.OnClickListener() {  
	          public void onClick(DialogInterface dialog, int which) {    
	        	  
	          }
	     }).show();  
	}
	
	protected void nointernetConnection(){
		// Clearing picturePath stops onResume from asking to upload the same image again.
		picturePath = "";
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.something_wrong_try_again_later))
		.setPositiveButton("Okay",new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						
					}  
		}).show();  
	}
	
	/**
	 * Sends the picked image and leaves parsing to onPostExecute; the progress dialog is held in
	 * cAttachment1Progress so onPostExecute can dismiss it.
	 */
	private class cAttachment1Asyntask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			cAttachment1Progress = new ProgressDialog(CompanyAttachment1.this);
			cAttachment1Progress.setTitle("Attachment Employee Details");
			cAttachment1Progress.setMessage("Please wait..");
			cAttachment1Progress.show();
			cAttachment1Progress.setCancelable(false);
			cAttachment1Progress.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params) {
			
			//TO CALL RESTFULL CONSTRUCTOR
			RestClient client = new RestClient(getMainURL() + "/api/capplicant/caed");
			
			client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
			client.AddHeader("Accept", "application/json");
			
			// The image is re-encoded as JPEG at quality 70 and as base64 without line breaks,
			// then sent as a data URI in upfile; cad is fixed to IC and cai is empty.
			Bitmap getBitmpap = BaseActivity.compressImage(null,picturePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			getBitmpap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			byte[] imageBytes = baos.toByteArray();
			String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

			//TO ADD PARAMETERS
			client.AddParam("sk", getSK("capplicant"));
			client.AddParam("upfile", "data:image/jpg;base64,"+base64Image);
			client.AddParam("cai","");
			client.AddParam("cad","IC");
			
			//EXECUTE AND METHOD POST
			try 
			{
				// A failed request is only logged, and whatever getResponse then returns is still
				// handled; a null or empty reply goes to nointernetConnection.
				client.Execute(RestClient.RequestMethod.POST);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			//GET RESULT
			getResult = client.getResponse();
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		
			cAttachment1Progress.dismiss();
			
			String errorMsg = "";
			// An empty "error" string means success, and a non-empty one is turned into a message
			// for failedAlert. A reply that is not JSON, or is null or empty, goes to
			// nointernetConnection.
			if(getResult != null && getResult.length() != 0)
			{
				try
				{
					JSONObject jArray = new JSONObject(getResult);
					String error = jArray.getString("error");
					if(error.length() == 0)
					{
						success(getResult);
					}
					else
					{
						try
						{
							// A non-empty error is read as an object holding "message"; if that
							// parse fails, errorMsg stays empty when failedAlert is called.
							error = new JSONObject(error).getString("message");
							
							try
							{
								// When message is itself an object of string arrays, all entries
								// are joined with a blank line between them, e.g. {"upfile":["too
								// big","wrong type"]} gives "too big", a blank line, then "wrong
								// type". A plain-text message is used as it is.
								JSONObject jsobj = new JSONObject(error);
								Iterator<?> keys = jsobj.keys();
								while(keys.hasNext() )
								{
									String key = (String)keys.next();
									String value = jsobj.getString(key);
									
									JSONArray startArray = new JSONArray(value);
									int startArrayLen = startArray.length();
									for(int x = 0; x < startArrayLen; x++)
									{
										String singleEROR = startArray.getString(x);
										if(errorMsg.length() == 0)
											errorMsg += singleEROR;
										else
											errorMsg += "\n\n" + singleEROR;
									}
								}
							}
							catch(Exception e)
							{
								errorMsg = error;
							}
						}
						catch(Exception e){}
						
						failedAlert(getActivecontext(),errorMsg, getResult);
					}
				}
				catch(Exception e)
				{
					// A reply that is not a JSON object fails; an object without "error" is an upload.
					if(isJsonObject(getResult))
					{
						success(getResult);
					}
					else
					{
						nointernetConnection();
					}
				}
				super.onPostExecute(result);
			}
			else
			{
				nointernetConnection();
			}
		}
	}
}
