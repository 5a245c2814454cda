/*
 * Shows the convenience fee and the total for a prepaid reload before payment. onCreate takes the
 * header image and colour from state inherited from BaseActivity. From reloadAmount it computes
 * reloadTotalFee, which ReloadDone later shows when no payment response is available. Next moves
 * forward to ReloadTransfer and back returns to ReloadOrderID, each finishing this screen.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

public class ReloadFee extends BaseActivity {
	
	private FrameLayout			headerHeader;		
	private View				header;
	private ImageView			centerTitle,iconleft,iconRight,headerImage;
	private TextView			rightTitle,titleName;
	private LinearLayout		mainBackground;
	private Button				nextButton;
	private TextView			convenienceFee,totalAmount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloadfee);
        setTopColor(this);
        this.setActivecontext(this);
        
        headerSetup();
        
        mainBackground 		= 	(LinearLayout) 		findViewById(R.id.mainBackground);
        headerImage 		= 	(ImageView) 		findViewById(R.id.headerImage);
        titleName 			= 	(TextView) 			findViewById(R.id.titleName);
        convenienceFee		=	(TextView) 			findViewById(R.id.convenienceFee);
        totalAmount			=	(TextView) 			findViewById(R.id.totalAmount);
        nextButton 			= 	(Button) 			findViewById(R.id.nextButton);
        
        headerImage.setImageResource(reloadImage);
        headerImage.setBackgroundResource(reloadColor);
        
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">CONVENIENCE</font>"
        		+"</font>"+"<font color=\"#000000\"> FEE</font>"));
        
        // Parses the amount, adds zero and appends a literal 0 to the double's string form, e.g.
        // "10" becomes 10.0, then "10.0" plus "0" gives "10.00", and "10.5" gives "10.50". An
        // amount that does not parse as a number throws NumberFormatException here.
        reloadTotalFee					=	(Double.parseDouble(reloadAmount.toString())+0.00) +""+0;
        
        // The fee is a literal in this message and is not part of reloadTotalFee, which is only
        // the amount reformatted.
        convenienceFee.setText("You will be charged RM" + "0.00" + " convenience fee to use our service.");
        totalAmount.setText("Your total will be RM" + reloadTotalFee+" with GST being zero-rated(0%) starting from 1st June 2018.");
        
        // Tapping the background outside any input dismisses the keyboard.
        mainBackground.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideSoftKeyboard();
				
			}
		});
        
        nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// CLEAR_TOP plus finish() keeps this step off the back stack once the user moves
				// on to the transfer screen.
				Intent intent=new Intent(ReloadFee.this,ReloadTransfer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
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
    	// Back is routed explicitly to the order screen, because the previous step finished itself
    	// when it moved forward.
    	Intent intent=new Intent(ReloadFee.this,ReloadOrderID.class);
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
    	 // With no focused view there is no window token to pass, so the keyboard is hidden only
    	 // when something has focus.
    	 if(getCurrentFocus()!=null)
    	 {
    		 InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	 }	 
   	}

}
