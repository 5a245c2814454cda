/*
 * Shows the receipt for a finished prepaid reload. The views are bound once in onCreate, but the
 * receipt contents are filled in onResume from state inherited from BaseActivity. When
 * reloadStatus equals SUCCESS ignoring case, checkResult parses paymentDoneJSON for the
 * transaction details; otherwise the stored status is shown in red with the amount from
 * reloadTotalFee and no account or balance rows. If parsing fails, checkResult shows an alert and
 * falls back to the same reduced layout with its own status text. The next button and the header
 * back icon both call onBackPressed, which here only uses the default behaviour.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ReloadDone extends BaseActivity {
	
	private FrameLayout			headerHeader;		
	private View				header;
	private ImageView			centerTitle,iconleft,iconRight;
	private TextView			rightTitle,titleName,reloadPin;
	private LinearLayout		mainBackground;
	/**
	 * Read-only receipt rows that onResume writes; fromAccountNumber and balance are hidden on
	 * every path other than a successful parse.
	 */
	private EditText			amount,service,agency,desc,status,date,transactionID,fromAccountNumber,balance;
	private Button				nextButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloaddone);
        setTopColor(this);
        this.setActivecontext(this);
        
        
        headerSetup();
        
        mainBackground 		= 	(LinearLayout) 		findViewById(R.id.mainBackground);
        
        titleName 			= 	(TextView) 			findViewById(R.id.titleName);
        reloadPin 			= 	(TextView) 			findViewById(R.id.reloadPin);
        
        amount				=	(EditText) 			findViewById(R.id.amount);
        service				=	(EditText) 			findViewById(R.id.service);
        agency				=	(EditText) 			findViewById(R.id.agency);
        desc				=	(EditText) 			findViewById(R.id.desc);
        date				=	(EditText) 			findViewById(R.id.date);
        status				=	(EditText) 			findViewById(R.id.status);
        
        transactionID		=	(EditText) 			findViewById(R.id.transactionID);
        fromAccountNumber	=	(EditText) 			findViewById(R.id.fromAccountNumber);
        balance				=	(EditText) 			findViewById(R.id.balance);
        
        nextButton 			= 	(Button) 			findViewById(R.id.nextButton);
        
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">PAYMENT</font>"
        		+"</font>"+"<font color=\"#000000\"> DONE</font>"));
        
        // The reload number comes from reloadPhone, which ReloadDetails sets once its input passes
        // validation.
        reloadPin.setText("RELOAD PHONE NUMBER"+"\n"+ reloadPhone);
        
        mainBackground.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideSoftKeyboard();
				
			}
		});
        
        nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Unlike the earlier steps, leaving this screen starts no named activity and uses
				// the default back handling.
				onBackPressed();
				
			}
		});
        
    }
    
    @Override
    protected void onResume() 
    {
    	
    	setActivecontext(this);
    	
    	// This branch runs on every resume, so the receipt is rebuilt, and on a parse failure the
    	// alert is shown again, each time the screen returns to the foreground.
    	if(reloadStatus.equalsIgnoreCase("SUCCESS"))
		{
			checkResult();
		}
		else
		{
			// The date shown is the device's current time at resume in yyyy-MM-dd HH:mm:ss form,
			// not a time taken from the payment response.
			Calendar c 					= Calendar.getInstance(); 
			SimpleDateFormat sdf 		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime 			= sdf.format(c.getTime());
			
			status.setText(reloadStatus);
			status.setTextColor(Color.parseColor("#FF0000"));
			// Without a parsed response, the amount shown is the total computed on the fee screen.
			amount.setText(reloadTotalFee);
			service.setText("PREPAID RELOAD");
			agency.setText(reloadName);
			desc.setText(reloadDesc);
			// No transaction ID exists on this path, so a dash is shown.
			transactionID.setText("-");
			date.setText(datetime);
			
			fromAccountNumber.setVisibility(View.GONE);
			balance.setVisibility(View.GONE);
		}
    	
    	super.onResume();
    	
    }
    
    @Override
    public void onBackPressed() 
    {
    	super.onBackPressed();
	}
    
    private void headerSetup()
  	{
  		
  		header 			= 	(FrameLayout) 		findViewById(R.id.header);
        headerHeader 	= 	(FrameLayout) 		header.findViewById(R.id.header);
        centerTitle 	= 	(ImageView) 		header.findViewById(R.id.centerTitle);
        iconleft 		= 	(ImageView) 		header.findViewById(R.id.leftIcon);
        iconRight 		= 	(ImageView) 		header.findViewById(R.id.rightIcon);
        rightTitle 		= 	(TextView) 			header.findViewById(R.id.rightTitle);
        
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");
		
		iconleft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
	  		{
				onBackPressed();
			}
		});
		
		iconRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
	  		{
				
			}
		});
		
		rightTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
	  		{
				
			}
		});
  		
  	}
    
    @Override
    public void hideSoftKeyboard() 
    {
    	 if(getCurrentFocus()!=null)
    	 {
    		 InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	 }	 
   	}
    
    private void checkResult()
   	{
    	
    	try 
   		{	
   			// paymentDoneJSON must hold an object whose "data" member is read as a string and
   			// parsed again; malformed text throws and lands in the catch block.
   			JSONObject responseObject 				= new JSONObject(paymentDoneJSON);
   			
   			String data								= responseObject.getString("data");
   			
   			JSONObject dataObject					= new JSONObject(data);
   			
   			// All six keys are required, because getString throws when a key is absent and the
   			// whole receipt then falls to the catch block.
   			String transactionStatus 				= dataObject.getString("transaction_status");
   			String transactionAmount 				= dataObject.getString("amount");
   			String transacionID 					= dataObject.getString("transaction_id");
   			String getFrom   						= dataObject.getString("account_no");
   			String getBalance   					= dataObject.getString("available_balance");
   			String transactionStatusID 				= dataObject.getString("transaction_status_id");
   			
   			Calendar c 					= Calendar.getInstance(); 
			SimpleDateFormat sdf 		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime 			= sdf.format(c.getTime());
			
			status.setText(transactionStatus);
			amount.setText(transactionAmount);
			service.setText("PREPAID RELOAD");
			agency.setText(reloadName);
			desc.setText(reloadDesc);
			transactionID.setText(transacionID);
			date.setText(datetime);
			fromAccountNumber.setText(getFrom);
			balance.setText(getBalance);
			
			// A transaction_status_id of 65 turns the status text red; any other ID keeps the
			// layout's colour.
			if(transactionStatusID.equalsIgnoreCase("65"))
			{
				status.setTextColor(Color.parseColor("#FF0000"));
			}
   			
   		} 
   		catch (Exception e) 
   		{
   			// The alert comes first, and the screen is then filled from the locally stored reload
   			// values, so the user still sees what was attempted.
   			failedAlert(getActivecontext(),"Failed to retrieve payment details, please report to the support team.","");
			
			Calendar c 					= Calendar.getInstance(); 
			SimpleDateFormat sdf 		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime 			= sdf.format(c.getTime());
			
			status.setText("FAILED RETRIEVE DETAILS");
			status.setTextColor(Color.parseColor("#FF0000"));
			amount.setText(reloadTotalFee);
			service.setText("PREPAID RELOAD");
			agency.setText(reloadName);
			desc.setText(reloadDesc);
			transactionID.setText("-");
			date.setText(datetime);
			
			fromAccountNumber.setVisibility(View.GONE);
			balance.setVisibility(View.GONE);
			
   		}
		
    	
     }

}
