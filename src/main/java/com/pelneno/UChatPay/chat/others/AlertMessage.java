/*
 * A dialog built from the alert_dialog layout, with a header, a message and yes/no buttons whose
 * texts and click listeners are fixed at construction. The static show helpers build and show the
 * dialog only while the given Activity is not finishing, return null otherwise, and then adjust
 * button visibility. Showing it runs onCreate, which finds the views, fills in the stored texts
 * and wires the listeners, in that order. The view getters therefore return null before the first
 * show(). When no no-listener is given, the no button simply dismisses the dialog.
 */
package com.pelneno.UChatPay.chat.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

public class AlertMessage extends AlertDialog
{    
	private String title, message, yesText, noText;
	private View.OnClickListener yesListener, noListener;
	private Activity abstractActivity;
	private TextView tvHeader;
	private TextView txtMessage;
	private Button btnYes;
	private Button btnNo;
	
    /**
     * Both listeners come from the caller, so these buttons close the dialog only if the caller's
     * listeners call dismiss().
     */
    public AlertMessage(Activity abstractActivity, String title, String message, String yesText, String noText, View.OnClickListener yesListener, View.OnClickListener noListener)
    {
        
        super(abstractActivity);
        
        this.abstractActivity = abstractActivity;
        
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.yesListener = yesListener;
        this.noListener = noListener;
        
    }
    
    /**
     * noListener stays null, so setListener gives the no button a listener that only dismisses.
     */
    public AlertMessage(Activity abstractActivity, String title, String message, String yesText, String noText, View.OnClickListener yesListener)
    {
        
        super(abstractActivity);
        
        this.abstractActivity = abstractActivity;
        
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.yesListener = yesListener;
        
    }
    
    /**
     * One-button form: yesText and yesListener stay null, so the yes button shows no text and gets
     * no click listener. The caller hides it.
     */
    public AlertMessage(Activity abstractActivity, String title, String message, String noText, View.OnClickListener noListener)
    {
        
        super(abstractActivity);
        
        this.abstractActivity = abstractActivity;
        
        this.title = title;
        this.message = message;
        this.noText = noText;
        this.noListener = noListener;
        
    }
    
    /**
     * Form without caller listeners: yes dismisses through YesOnClickListener, and no falls back
     * to dismissing in setListener.
     */
    public AlertMessage(Activity abstractActivity, String title, String message, String yesText, String noText)
    {
        
        super(abstractActivity);
        
        this.abstractActivity = abstractActivity;
        
        this.title = title;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.yesListener = new YesOnClickListener();
        
    }
    
    /**
     * Runs on the first show(). The content view must be set before initUI can find the views, and
     * setData and setListener both use the views that initUI found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alert_dialog);
        
        // A touch outside the dialog cancels and dismisses it.
        setCanceledOnTouchOutside(true);
        
        // The window background is made transparent, so only the layout's own drawing shows around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                
        initUI();
        setData();
        setListener();
        
    }
    
    private void initUI()
    {
        
        tvHeader = (TextView) findViewById(R.id.tv_header);
        
        txtMessage = (TextView) findViewById(R.id.tv_message);
        
        btnYes = (Button) findViewById(R.id.btn_ok);
        btnNo = (Button) findViewById(R.id.btn_cancel);
        
    }
    
    /**
     * Returns null until the dialog has been shown once, because initUI runs from onCreate.
     */
    public Button getBtnNo() {
		return btnNo;
	}
    
    public Button getBtnYes() {
		return btnYes;
	}
    
    
    public TextView getTvHeader() {
		return tvHeader;
	}
    
    public TextView getTvMessage() {
		return txtMessage;
	}
    
    private void setData()
    {
        
    	tvHeader.setText(title);
        txtMessage.setText(message);
        
        btnYes.setText(yesText);
        btnNo.setText(noText);
        
    }
    
    private void setListener()
    {
        
        btnYes.setOnClickListener(yesListener);
        
        // A null no-listener is replaced by one that only dismisses, so without a caller listener
        // the no button still closes the dialog.
        if(noListener != null)
            btnNo.setOnClickListener(noListener);
        else
            btnNo.setOnClickListener(new CancelOnClickListener());
        
    }
    
    /**
     * The yes text is "" and the yes button is made INVISIBLE, which keeps its layout space (the
     * listener variant uses GONE instead). The visible no button dismisses on click.
     */
    public static AlertMessage showOneButtonAlert(Activity context, String title, String message, String noText)
    {
    	
    	AlertMessage alertMessage = null;
    	
    	if(!context.isFinishing())
        {
    		
    		alertMessage = new AlertMessage(context, title, message, "", noText);
    		// show() must come before the getters, which are filled only once onCreate has run.
    		alertMessage.show();
    		alertMessage.getBtnYes().setVisibility(View.INVISIBLE);
    		alertMessage.getBtnNo().setVisibility(View.VISIBLE);
    		
    		alertMessage.getBtnNo().getRight();
    		
        }
    	
    	return alertMessage;
    	
    }
    
    /**
     * The no button carries the caller's listener. If listener is null, it falls back to
     * dismissing.
     */
    public static AlertMessage showOneButtonAlertWithListener(Activity context, String title, String message, String noText, View.OnClickListener listener)
    {
    	
    	AlertMessage alertMessage = null;
    	
    	if(!context.isFinishing())
        {
    		
    		alertMessage = new AlertMessage(context, title, message, noText, listener);
    		alertMessage.show();
    		alertMessage.getBtnYes().setVisibility(View.GONE);
    		alertMessage.getBtnNo().setVisibility(View.VISIBLE);
    		
        }
    	
    	return alertMessage;
    	
    }
    
    /**
     * Both buttons only dismiss the dialog.
     */
    public static AlertMessage showTwoButtonAlert(Activity context, String title, String message, String yesText, String noText)
    {
    	
    	AlertMessage alertMessage = null;
    	
    	if(!context.isFinishing())
        {
    		
    		alertMessage = new AlertMessage(context, title, message, yesText, noText);
    		alertMessage.show();
        }
    	
    	return alertMessage;
    	
    }
    
    /**
     * The caller's listener runs on the yes button, and the no button dismisses.
     */
    public static AlertMessage showTwoButtonAlertWithYesListener(Activity context, String title, String message, String yesText, String noText, View.OnClickListener yesListener)
    {
    	
    	AlertMessage alertMessage = null;
    	
    	if(!context.isFinishing())
        {
    		
    		alertMessage = new AlertMessage(context, title, message, yesText, noText, yesListener);
    		alertMessage.show();
        }
    	
    	return alertMessage;
    	
    }

    public static AlertMessage showTwoButtonAlertWithYesNoListener(Activity context, String title, String message, String yesText, String noText, View.OnClickListener yesListener, View.OnClickListener noListener)
    {

        AlertMessage alertMessage = null;

        if(!context.isFinishing())
        {

            alertMessage = new AlertMessage(context, title, message, yesText, noText, yesListener, noListener);
            alertMessage.show();


            // message must be non-null because equals is called on it. An empty message removes
            // the message view with GONE.
            if (message.equals("")){
                alertMessage.getTvMessage().setVisibility(View.GONE);
            }
        }

        return alertMessage;

    }

    /**
     * Used for the no button whenever the caller gave no listener; dismiss() closes the enclosing
     * dialog.
     */
    private class CancelOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

            dismiss();

        }

    }

    /**
     * Default yes action for the constructor without listeners. Like CancelOnClickListener, it
     * only dismisses.
     */
    private class YesOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            dismiss();

        }

    }

}
