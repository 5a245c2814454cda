/*
 * Shows a prepaid reload's details, taken from fields inherited from BaseActivity, and lets the
 * user request a TAC and then submit the reload, each by a POST request run in an AsyncTask.
 * Tapping Request TAC runs pContactsTACAsyntask, which ends in TACsuccess, TACfailed or
 * TACnointernetConnection and keeps the user on this screen. Tapping Next copies the form into the
 * get* fields, sets the inherited reload fields and asks for confirmation. Proceed then runs
 * reloadTransferAsyntask, whose success, failed or nointernetConnection handler opens ReloadDone
 * with reloadStatus set. Every way back goes through onBackPressed, which needs a confirmed cancel
 * before it leaves.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReloadTransfer extends BaseActivity {

	private LinearLayout mainBackground;

	private View header;
	private ImageView centerTitle, iconleft, iconRight;
	private TextView rightTitle,titleName;
	
	/**
	 * Snapshots of the form taken on the main thread when Next is tapped and read later by
	 * reloadTransferAsyntask on its worker thread; getResult and getTACResult carry the raw
	 * response body from doInBackground to onPostExecute.
	 */
	private String getAmount,getOrderID,getAgency,getReloadPhone,getEmail,getDesc,getPhone,getResult,getTAC,getTACResult;
	private FrameLayout headerHeader;
	
	private EditText amount,orderid,agency,reloadPhoneNumber,email,description,tacNumber,mphoneNumber;
	private Button nextButton,cancelButton;
	private TextView requestTac;
	
	/**
	 * Set to true only by the cancel dialog's Proceed button, so the next onBackPressed call
	 * passes through to super once.
	 */
	private boolean cancelBoolean = false;
	
	/**
	 * Both progress dialogs are created anew in each task's onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private ProgressDialog reloadTransferProgress;
	private ProgressDialog pContactsTACProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloadtransfer);
		setTopColor(this);
		setActivecontext(ReloadTransfer.this);
		
		headerSetup();
		
		mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
		
		titleName = (TextView)findViewById(R.id.titleName);
		
		amount = (EditText)findViewById(R.id.amount);
		orderid = (EditText)findViewById(R.id.orderid);
		agency = (EditText)findViewById(R.id.agency);
		reloadPhoneNumber = (EditText)findViewById(R.id.reloadPhoneNumber);
		email = (EditText)findViewById(R.id.email);
		description = (EditText)findViewById(R.id.description);
		mphoneNumber = (EditText)findViewById(R.id.mphoneNumber);
		tacNumber = (EditText)findViewById(R.id.tacNumber);
		requestTac = (TextView)findViewById(R.id.requestTac);
		nextButton = (Button)findViewById(R.id.nextButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		
		titleName.setText(Html.fromHtml("<font color=\"" +
				"#000000" + "\"></font>"+
				"<font color=\"" +
				"#FF0000" + "\">PREPAID</font></font>"+
				"<font color=\"" +
				"#000000" + "\"> RELOAD</font>"));
		
		// The form is filled from inherited fields, so whatever screen opens this one must set
		// reloadTotalFee, reloadOrderID, reloadName, reloadPhone, reloadEmail and phoneNumberTAC
		// first.
		amount.setText(reloadTotalFee);
		orderid.setText(reloadOrderID);
		agency.setText(reloadName);
		reloadPhoneNumber.setText(reloadPhone);
		email.setText(reloadEmail);
		// For example, reloadName "DIGI" and reloadTotalFee "10" give the description "DIGI RM10".
		description.setText(reloadName + " RM" + reloadTotalFee);
		// substring(0, 5) throws if phoneNumberTAC has fewer than five characters, which would
		// crash onCreate. A number such as "0123456789" is shown as "01234XXXXXX": six X
		// characters whatever the number's length.
		String frontMPhone = phoneNumberTAC.substring(0, 5);
		mphoneNumber.setText(frontMPhone + "XXXXXX");
		
		mainBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
			}
		});
		
		requestTac.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new task and replaces pContactsTACProgress with a new dialog.
				new pContactsTACAsyntask().execute();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				getAmount = amount.getText().toString();
				getOrderID = orderid.getText().toString();
				getAgency = agency.getText().toString();
				getReloadPhone = reloadPhoneNumber.getText().toString();
				getEmail = email.getText().toString();
				getDesc = description.getText().toString();
				getTAC = tacNumber.getText().toString();

				// Only the TAC is checked here; the other fields are sent exactly as they stand in
				// the form.
				if (getTAC.length() == 0) {
					showToast(ReloadTransfer.this,"The TAC is empty.");
				}else{
					
					try {
						// Any exception in this block is swallowed and the confirmation dialog
						// still appears, so reloadfromAccount and the other inherited fields keep
						// whatever values they held before.
						JSONObject usernameJSON = new JSONObject(accountDetailsJSON);
						
						JSONObject usernameObject = usernameJSON;
						// The returned name is discarded; the call's only effect is that a missing
						// key throws before the assignments below run.
						usernameObject.getString("account_holder_name");
						
						reloadfromAccount = usernameObject.getString("account_number");
						
						reloadDesc = getDesc;
						// PENDING is later replaced by SUCCESS or FAILED when the transfer result
						// is handled.
						reloadStatus = "PENDING";
						reloadPrepaidNumber = " - ";
					} catch (Exception e) {
					}
					alertConfirm("Are you sure?");
				}

			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * Non-cancelable confirmation; only Proceed starts the network request, and Back just closes
	 * the dialog.
	 */
	protected void alertConfirm(String message) {
		AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
	        warningAlert.setCancelable(false)
	        .setTitle("Zapp Payment")
			.setMessage(message)
			.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	           		new reloadTransferAsyntask().execute();
	            }
	        })
			.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	
                }
			})
	        .show();
	}

	protected void alertCancel(String message) {
		AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
	        warningAlert.setCancelable(false)
	        .setTitle("Cancel Payment")
			.setMessage(message)
			.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	           		// The flag must be set before onBackPressed is called, or that call would show
	           		// this dialog again.
	           		cancelBoolean = true;
	           		onBackPressed();
	            }
	        })
			.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	
                }
			})
	        .show();
	}
	
	@Override
	protected void onResume() {
		setActivecontext(ReloadTransfer.this);
		super.onResume();
	}
	
	/**
	 * The hardware back key, the header's left icon and the Cancel button all end up here.
	 */
	@Override
	public void onBackPressed() {

		if (cancelBoolean)
		{
			// The flag is cleared before leaving, so any later back press asks again.
			cancelBoolean = false;
			super.onBackPressed();
			
		}else{
			alertCancel("Are you sure?");
		}
	}
	
	/**
	 * header.findViewById(R.id.header) returns the header view itself, because a view's
	 * findViewById matches its own id first; headerHeader and header are therefore the same
	 * FrameLayout. The right icon and title are hidden and their click listeners do nothing.
	 */
	private void headerSetup()
	{
		header = (FrameLayout)findViewById(R.id.header);
		headerHeader = (FrameLayout) header.findViewById(R.id.header);
		centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
		iconleft = (ImageView) header.findViewById(R.id.leftIcon);
		iconRight = (ImageView) header.findViewById(R.id.rightIcon);
		rightTitle = (TextView)header.findViewById(R.id.rightTitle);
		
		iconleft.setVisibility(View.VISIBLE);
		iconRight.setVisibility(View.GONE);
		rightTitle.setVisibility(View.GONE);
		
		rightTitle.setText("Details");
		
		iconleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		iconRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		rightTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
	 @Override
	 public void hideSoftKeyboard() {
		    // Only a focused view has a window token to pass to hideSoftInputFromWindow, so
		    // nothing happens when no view has focus.
		    if(getCurrentFocus()!=null) {
		        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
	 }
	
	 protected void success(String successJSON) {
		 
		 try {
				// The raw success body is stored in the inherited paymentDoneJSON before
				// ReloadDone is opened.
				paymentDoneJSON = successJSON;
				Intent intent = new Intent(ReloadTransfer.this, ReloadDone.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing ReloadDone
				// instance in the task are removed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				reloadStatus = "SUCCESS";
				finish();
		 } catch (Exception e) {
		 }
	 }

	 protected void failed(String failedJSON) {
		 
		 // An empty message, for example the one passed as failed("") when the body is not JSON,
		 // is replaced by the connection_problem_try_again_later string.
		 failedJSON = failedJSON.length() == 0 || failedJSON.equalsIgnoreCase("") ? getResources().getString(
					R.string.connection_problem_try_again_later) : failedJSON;
		 
		 AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
			// Leaving happens only when BACK is tapped; the user then reaches ReloadDone with
			// reloadStatus FAILED.
			warningAlert.setCancelable(false)
					.setTitle(getString(R.string.app_name))
					.setMessage(failedJSON)
					.setPositiveButton("BACK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ReloadTransfer.this, ReloadDone.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							reloadStatus = "FAILED";
							finish();
						}
					}).show();
	 }
	 
	 /**
	  * Called when the transfer response is null or empty, and still routes to ReloadDone as
	  * FAILED.
	  */
	 protected void nointernetConnection() {
		 
		 	AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
			warningAlert.setCancelable(false)
					.setTitle(getResources().getString(R.string.app_name))
					.setMessage(getResources().getString(R.string.something_wrong_try_again_later))
					.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ReloadTransfer.this, ReloadDone.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					reloadStatus = "FAILED";
					finish();
				}
			}).show();
	 }
	 
/**
 * The response body is ignored; a fixed message is shown and the user stays on the form to type
 * the TAC.
 */
protected void TACsuccess(String successJSON) {
		String successMessage = "We have sent a TAC to the mobile number.";
		  
	 	AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
		warningAlert.setCancelable(false)
				.setTitle(getString(R.string.app_name))
				.setMessage(successMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	 }

	 protected void TACfailed(String failedJSON) {
		 
		 // An empty message becomes a fixed text telling the user to report the SMS problem.
		 failedJSON = failedJSON.length() == 0 || failedJSON.equalsIgnoreCase("") ? "Something wrong with SMS system, please report this to the support team." : failedJSON;
		 
		 AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
			warningAlert.setCancelable(false)
					.setTitle(getResources().getString(R.string.app_name))
					.setMessage(failedJSON)
					.setPositiveButton("BACK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
	 }
	 
	 /**
	  * Unlike nointernetConnection, this only informs the user and stays on the form.
	  */
	 protected void TACnointernetConnection() {
		 
		 	AlertDialog.Builder warningAlert = new AlertDialog.Builder(ReloadTransfer.this);
			warningAlert.setCancelable(false)
					.setTitle(getString(R.string.app_name))
					.setMessage(getResources().getString(R.string.something_wrong_try_again_later))
					.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
	 }

private class pContactsTACAsyntask extends AsyncTask<String, String, String> {

		
		@Override
		protected void onPreExecute() {
			pContactsTACProgress = new ProgressDialog(ReloadTransfer.this);
			pContactsTACProgress.setTitle("TAC Request");
			pContactsTACProgress.setMessage("Please wait..");
			pContactsTACProgress.show();
			pContactsTACProgress.setCancelable(false);
			pContactsTACProgress.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}
		  
		@Override
		protected String doInBackground(String... paramArgs) {
	
			// The request carries the bearer token, the key from getSK("reqtac") and the fixed
			// tact value "13".
			RestClient client = new RestClient(getMainURL() + "/api/reqtac/tactype");
			client.AddHeader("Authorization", "Bearer " + passAccessToken);
			client.AddHeader("Accept", "application/json");
			client.AddParam("sk", getSK("reqtac"));
			client.AddParam("tact", "13");
		    
		    try {
		        // A failed Execute is only logged, so getResponse is still read and may be null,
		        // which onPostExecute treats as no connection.
		        client.Execute(RestClient.RequestMethod.POST);
		        
		    } catch (Exception e) {
		        e.printStackTrace();
		        
		    }
		    
		    getTACResult = client.getResponse();
			return null; 
		}
      
		@Override
		protected void onPostExecute(String result) {
			
			pContactsTACProgress.dismiss();
	
			// A non-empty body is parsed as JSON, and a missing or empty "error" value counts as
			// success because optString returns "" for an absent key.
			if (getTACResult != null && getTACResult.length() != 0) {
				
				try {
					JSONObject jsonMain;
					JSONObject jsonChild;
					JSONArray jsonArray;
					String error,errorDesc="";
					jsonChild = new JSONObject(getTACResult);
					error = jsonChild.optString("error");
					if (error.length() == 0) {
						TACsuccess(getTACResult);
					}else{
						try {
							// If "error" is not a JSON object with a "message" key, the outer
							// catch leaves errorDesc empty and TACfailed shows its default SMS
							// text.
							error = new JSONObject(error).getString("message");
							try {
								// Join every field's error messages into one text
								jsonMain = new JSONObject(error);
								Iterator<String> iter = jsonMain.keys();
								while (iter.hasNext()) {
									String key = iter.next();
									String value = jsonMain.getString(key);
									jsonArray = new JSONArray(value);
									for (int x = 0; x < jsonArray.length(); x++) {
										String jsonArrayString = jsonArray.getString(x);
										
										if (errorDesc.length() == 0) {
											errorDesc += jsonArrayString;
										}else{
											errorDesc += "\n\n" + jsonArrayString;
										}
										
									}
								}
								
							} catch (Exception e) {
								errorDesc = error;
							}
							} catch (Exception e) {
							
						}
						TACfailed(errorDesc);
					
					}
				} catch (Exception e) {
					// A body that is not JSON at all ends up here and gets the default text.
					TACfailed("");
				}
				super.onPostExecute(result);
			}else{
				TACnointernetConnection();
			}
		}
		  
	}



		private class reloadTransferAsyntask extends AsyncTask<String, String, String> {

			
			@Override
			protected void onPreExecute() {
				// Set to non-cancelable only after show(), so a tap can only dismiss it in the
				// instant between the two calls.
				reloadTransferProgress = new ProgressDialog(ReloadTransfer.this);
				reloadTransferProgress.setTitle("Prepaid Reload");
				reloadTransferProgress.setMessage("Please wait..");
				reloadTransferProgress.show();
				reloadTransferProgress.setCancelable(false);
				reloadTransferProgress.setCanceledOnTouchOutside(false);
				super.onPreExecute();
			}
			  
			@Override
			protected String doInBackground(String... paramArgs) {
		
				RestClient client = new RestClient(getMainURL() + "/api/pmr/pv");
				client.AddHeader("Authorization", "Bearer " + passAccessToken);
				client.AddHeader("Accept", "application/json");
				
				// Map the operator name to the agency code the API expects
				if (getAgency.equalsIgnoreCase("HOTLINK")) {
					getAgency = "1";
				}else if (getAgency.equalsIgnoreCase("CELCOM")) {
					getAgency = "3";
				}else if (getAgency.equalsIgnoreCase("DIGI")) {
					getAgency = "2";
				}else if (getAgency.equalsIgnoreCase("TUNETALK")) {
					getAgency = "7";
				}else if (getAgency.equalsIgnoreCase("UMOBILE")) {
					getAgency = "5";
				}else if (getAgency.equalsIgnoreCase("XOX")) {
					getAgency = "8";
				}
				
				
				// pmrc takes reloadDesc, which the Next handler set from the description field,
				// not getDesc directly; the two differ only when that handler's try block threw
				// before the assignment.
				client.AddParam("sk", getSK("pmr"));
				client.AddParam("tac",getTAC);
				client.AddParam("pmoi",getOrderID);
				client.AddParam("pmagency",getAgency);
				client.AddParam("pma",getAmount);
				client.AddParam("pmpn",getReloadPhone);
				client.AddParam("pme",getEmail);
				client.AddParam("pmrc",reloadDesc);
				
			    try {
			        // As in the TAC task, an exception is logged and a null or empty response
			        // falls through to nointernetConnection.
			        client.Execute(RestClient.RequestMethod.POST);
			        
			    } catch (Exception e) {
			        e.printStackTrace();
			        
			    }
			    
			    getResult = client.getResponse();
				return null; 
			}
	       
			@Override
			protected void onPostExecute(String result) {
				
				reloadTransferProgress.dismiss();
		
				if (getResult != null && getResult.length() != 0) {
					
					try {
						JSONObject jsonMain;
						JSONObject jsonChild;
						JSONArray jsonArray;
						String error,errorDesc="";
						jsonChild = new JSONObject(getResult);
						error = jsonChild.optString("error");
						// The same rule as the TAC task applies: a missing "error" value means the
						// reload succeeded.
						if (error.length() == 0) {
							success(getResult);
						}else{
							try {
								error = new JSONObject(error).getString("message");
								try {
									// Join every field's error messages into one text
									jsonMain = new JSONObject(error);
									Iterator<String> iter = jsonMain.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										String value = jsonMain.getString(key);
										jsonArray = new JSONArray(value);
										for (int x = 0; x < jsonArray.length(); x++) {
											String jsonArrayString = jsonArray.getString(x);
											
											if (errorDesc.length() == 0) {
												errorDesc += jsonArrayString;
											}else{
												errorDesc += "\n\n" + jsonArrayString;
											}
											
										}
									}
									
								} catch (Exception e) {
									errorDesc = error;
								}
								} catch (Exception e) {
									errorDesc = error;
							}
							// Every server-reported error leads to ReloadDone with status FAILED
							// once the dialog is dismissed.
							failed(errorDesc);
						
						}
					} catch (Exception e) {
						// A body that is not JSON falls back to the connection-problem string
						// inside failed.
						failed("");
					}
					super.onPostExecute(result);
				}else{
					nointernetConnection();
				}
			}
			  
		}
}
