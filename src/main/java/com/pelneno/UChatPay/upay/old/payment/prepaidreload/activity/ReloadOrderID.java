/*
 * Shows the order ID with the reload amount and phone number and lets the user choose how to pay.
 * The header image, colour and order ID come from state inherited from BaseActivity. onResume
 * copies reloadAmount and reloadPhone into the two inputs each time the screen resumes. The next
 * button opens a one-item list dialog, and picking its only entry leads to ReloadFee and finishes
 * this screen. Back returns to ReloadTermCondition.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ReloadOrderID extends BaseActivity {
	
	private FrameLayout			headerHeader;		
	private View				header;
	private ImageView			centerTitle,iconleft,iconRight,headerImage;
	private TextView			rightTitle,titleName;
	private LinearLayout		mainBackground;
	private EditText			amount,phoneNumber;
	private Button				nextButton;
	private String 				getPhoneNumber,getAmount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloadorderid);
        setTopColor(this);
        this.setActivecontext(this);
        
        headerSetup();
        
        mainBackground 		= 	(LinearLayout) 		findViewById(R.id.mainBackground);
        headerImage 		= 	(ImageView) 		findViewById(R.id.headerImage);
        titleName 			= 	(TextView) 			findViewById(R.id.titleName);
        amount				=	(EditText) 			findViewById(R.id.amount);
        phoneNumber			=	(EditText) 			findViewById(R.id.phoneNumber);
        nextButton 			= 	(Button) 			findViewById(R.id.nextButton);
        
        headerImage.setImageResource(reloadImage);
        headerImage.setBackgroundResource(reloadColor);
        
        // Renders "ORDER ID : " in red, followed by reloadOrderID in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">ORDER ID : </font>"
        		+"</font>"+"<font color=\"#000000\">"+ reloadOrderID +"</font>"));
        
        // Tapping the background outside the inputs dismisses the keyboard.
        mainBackground.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideSoftKeyboard();
				
			}
		});
        
        nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog rows come from this array, so the index passed as which matches a
				// position here, and index 0 is the account option.
				final String[] courses 	= 	{ "UPay ACCOUNT"};
	   
				AlertDialog.Builder builder = new AlertDialog.Builder(ReloadOrderID.this);
				// A cancelable dialog can be closed with back or an outside tap without a choice,
				// which leaves the user on this screen.
				builder.setCancelable(true);
				
				builder.setItems(courses , new DialogInterface.OnClickListener() 
				{       
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The keyboard is hidden before the choice is acted on, so it does not
						// stay open over the next screen or the toast.
						hideSoftKeyboard();
						
						getPhoneNumber 		= phoneNumber.getText().toString();
						
						// Index 0 continues to the fee step; any other index shows a toast and
						// stays here.
						if ( which ==0 )
						{	
							Intent intent=new Intent(ReloadOrderID.this,ReloadFee.class);
							// CLEAR_TOP plus finish() removes this step from the stack; ReloadFee
							// routes back here explicitly.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						else
						{
							showToast(ReloadOrderID.this,"UPay PAYMENT GATEWAY PAGE");
						}
					}
				});
				builder.show();
				
			}
		});
        
    }
    
    @Override
    protected void onResume() 
    {
    	
    	setActivecontext(this);
    	
    	// Because the fields are set in onResume, edits to these inputs are replaced by the shared
    	// values whenever the activity resumes, and this class never writes them back to
    	// reloadAmount or reloadPhone.
    	amount.setText(reloadAmount);
    	phoneNumber.setText(reloadPhone);
    	
    	super.onResume();
    	
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back returns explicitly to the terms screen, the step before this one, since it finished
    	// itself on moving forward.
    	Intent intent=new Intent(ReloadOrderID.this,ReloadTermCondition.class);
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
    	 // The keyboard is hidden only when a view has focus, because with none there is no window
    	 // token to pass.
    	 if(getCurrentFocus()!=null)
    	 {
    		 InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	 }	 
   	}

}
