/*
 * Collects and confirms the phone number for a prepaid reload, then stores it in the shared reload
 * state and moves on to the terms screen. onCreate fills the header image, colour and title from
 * fields inherited from BaseActivity (reloadImage, reloadColor, reloadName, reloadAmount) and
 * pre-fills the number from reloadPhone. The contact button opens a phone-number picker. Its
 * result arrives in onActivityResult and is cleaned before it replaces the number field. The next
 * button validates both fields, and only when they pass does it write BaseActivity.reloadPhone, so
 * later screens see the new number; back always returns to ReloadAmount.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

public class ReloadDetails extends BaseActivity {
	
	private FrameLayout			headerHeader;		
	private View				header;
	private ImageView			centerTitle,iconleft,iconRight,headerImage;
	private TextView			rightTitle,titleName;
	private LinearLayout		mainBackground;
	/**
	 * Snapshots of the two text fields, taken each time the next button is pressed.
	 */
	private String				getPhoneNumber,getPhoneConfirm;
	private EditText			phoneNumber,phoneConfirm;
	private Button				contactButton,nextButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including the ones inside
        // headerSetup.
        setContentView(R.layout.reloaddetails);
        setTopColor(this);
        this.setActivecontext(this);
        
        headerSetup();
        
        mainBackground 		= 	(LinearLayout) 		findViewById(R.id.mainBackground);
        headerImage 		= 	(ImageView) 		findViewById(R.id.headerImage);
        titleName 			= 	(TextView) 			findViewById(R.id.titleName);
        
        phoneNumber			=	(EditText) 			findViewById(R.id.phoneNumber);
        phoneConfirm		=	(EditText) 			findViewById(R.id.phoneConfirm);
        
        contactButton 		= 	(Button) 			findViewById(R.id.contactButton);
        nextButton 			= 	(Button) 			findViewById(R.id.nextButton);
        
        headerImage.setImageResource(reloadImage);
        headerImage.setBackgroundResource(reloadColor);
        // Pre-filling from reloadPhone makes a return to this screen show the last saved number;
        // the confirmation field starts empty, so it must be typed again.
        phoneNumber.setText(reloadPhone);
        
        // Renders the operator name from reloadName in red, followed in black by the amount from
        // reloadAmount prefixed with RM.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">"+ reloadName + "</font>"
        		+"</font>"+"<font color=\"#000000\"> RM"+ reloadAmount +"</font>"));
        
        // Tapping the background outside the inputs dismisses the keyboard.
        mainBackground.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideSoftKeyboard();
				
			}
		});
        
        contactButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Asks for a single phone entry from the contacts; request code 1 is not checked
				// when the result comes back.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
	            startActivityForResult(intent, 1);
				
			}
		});
        
        nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
           		hideSoftKeyboard();
        		
        		getPhoneNumber 		= phoneNumber.getText().toString();
	        	getPhoneConfirm		= phoneConfirm.getText().toString();
        		
        		// The empty check applies only while the number field is visible, and the
        		// confirmation must then match ignoring case, so with the field hidden an empty
        		// number and an empty confirmation pass.
        		if(phoneNumber.getVisibility()==View.VISIBLE && getPhoneNumber.length() == 0)
        		{
        			showToast(ReloadDetails.this,"Please fill in the required information");	 
        		}
        		else if ( !getPhoneNumber.equalsIgnoreCase(getPhoneConfirm))
        		{
        			showToast(ReloadDetails.this,"Invalid information. Please try re-check again");
		        }
        		else
        		{
        			// Writing this static field hands the number to later screens such as
        			// ReloadOrderID and ReloadDone, which read reloadPhone.
        			BaseActivity.reloadPhone = getPhoneNumber;
        			Intent intent=new Intent(ReloadDetails.this,ReloadTermCondition.class);
            		// CLEAR_TOP together with finish() keeps this step off the back stack, which
            		// is why going back is routed explicitly in onBackPressed.
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		finish();
        		}
				
			}
		});
        
    }
    
    @Override
    protected void onResume() 
    {
    	
    	setActivecontext(this);
    	super.onResume();
    	
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back goes explicitly to the amount screen rather than popping the stack, because each
    	// step finishes itself when it moves forward.
    	Intent intent=new Intent(ReloadDetails.this,ReloadAmount.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
    
    private void headerSetup()
  	{
  		
  		header 			= 	(FrameLayout) 		findViewById(R.id.header);
        headerHeader 	= 	(FrameLayout) 		header.findViewById(R.id.header);
        centerTitle 	= 	(ImageView) 		header.findViewById(R.id.centerTitle);
        iconleft 		= 	(ImageView) 		header.findViewById(R.id.leftIcon);
        iconRight 		= 	(ImageView) 		header.findViewById(R.id.rightIcon);
        rightTitle 		= 	(TextView) 			header.findViewById(R.id.rightTitle);
        
        // Only the left back icon is shown; the right icon and the right title stay hidden.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");
		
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
    	 // getCurrentFocus() returns null when no view has focus, and this guard avoids asking a
    	 // null view for its window token.
    	 if(getCurrentFocus()!=null)
    	 {
    		 InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	 }	 
   	}
    
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		// Only data and its URI are checked; the request and result codes are not, so any returned
		// contact URI fills the number field.
		if(data!=null)
		{	
			Uri uri = data.getData();
		    if (uri != null) 
		    {
		        Cursor c = null;
		        try {
		            // Column 0 of the projection is NUMBER, which is the column read below.
		            c = getContentResolver().query(uri, new String[]{ 
		                ContactsContract.CommonDataKinds.Phone.NUMBER,  
		                ContactsContract.CommonDataKinds.Phone.TYPE }, null, null, null);
		            
		            if (c != null && c.moveToFirst()) 
		            {
		            	// Strips whitespace, hyphens, plus signs, asterisks and parentheses, e.g.
		            	// "+6 (012) 345-678" becomes "6012345678", which the check below turns
		            	// into "012345678".
		            	String phone 				= c.getString(0).replaceAll("[\\s\\- +*()]","");
		            	
		            	// a leading "6" is the country code prefix and is dropped
		            	if(phone.substring(0, 1).equalsIgnoreCase("6"))
		            	{
				        	phoneNumber.setText(phone.substring(1));
		            	}
		            	else
		            	{
		            		phoneNumber.setText(phone);
		            	}
		            	
		            }
		        } 
		        finally 
		        {
		            // Closing in finally releases the cursor even when reading the row throws.
		            if (c != null)
		                c.close();
		        }
		    }
		}	
	}

}
