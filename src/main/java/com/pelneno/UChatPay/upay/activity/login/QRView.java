/*
 * Shows a QR code image decoded from the Base64 text in qrCodeBase64, with qrCodeSerialNumber
 * under it, and lets the user share the image. onCreate decodes the image into the decodedByte
 * field. The header's "Share" label passes that bitmap to alertShare, which asks for confirmation,
 * saves the bitmap to the media store and opens a share chooser. The next button and the header's
 * left icon both close the screen.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

public class QRView extends BaseActivity {

    private LinearLayout mainBackground;
    private TextView titleName;
    private TextView serialNumber;
    private ImageView qrImage;
    private Button nextButton;
    /**
     * Kept so sharing sends the same bitmap that is shown; stays null if decoding throws.
     */
    private Bitmap decodedByte;

    private View header;
    private ImageView iconleft, centerTitle, iconRight;
    private TextView rightTitle;
    private FrameLayout headerHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrview);
        setTopColor(this);
        setActivecontext(this);
        headerSetup();
        mainBackground = (LinearLayout)this.findViewById(R.id.mainBackground);
        titleName = (TextView)this.findViewById(R.id.titleName);
        serialNumber = (TextView)this.findViewById(R.id.serialNumber);
        qrImage = (ImageView)this.findViewById(R.id.qrImage);
        nextButton = (Button)this.findViewById(R.id.nextButton);

        // Renders "QR" in red followed by " CODE" in black.
        String htmlString="<font color=\"#000000\"></font><font color=\"#FF0000\">QR</font></font><font color=\"#000000\"> CODE</font>";
        titleName.setText(Html.fromHtml(htmlString));

        serialNumber.setText("Serial Number : " + qrCodeSerialNumber);

        try {
            // Base64.decode throws IllegalArgumentException on malformed input; the catch shows a
            // toast and leaves the screen.
            byte[] decodedString = Base64.decode(qrCodeBase64, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            qrImage.setImageBitmap(decodedByte);
        } catch (Exception e) {
            showToast(getApplicationContext(), "Failed to load QR Code. Please try again");
            onBackPressed();
        }

        // Tapping empty background hides the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        // Marks this activity as the active context again when the user returns to it.
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup(){
        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById checks the view's own id first, and header already has the id header,
        // so this returns header itself.
        headerHeader = (FrameLayout)header.findViewById(R.id.header);
        centerTitle = (ImageView)header.findViewById(R.id.centerTitle);
        iconleft = (ImageView)header.findViewById(R.id.leftIcon);
        iconRight = (ImageView)header.findViewById(R.id.rightIcon);
        rightTitle = (TextView)header.findViewById(R.id.rightTitle);

        // The text label "Share" takes the right-hand slot in place of the icon.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("Share");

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
                // Passes decodedByte as it is at the time of the tap.
                alertShare(decodedByte);
            }
        });
    }

    /**
     * Not cancelable, so the dialog closes only through Yes or Back.
     */
    protected void alertShare(final Bitmap imageBitmap){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Share QR Code")
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the bitmap into the media store and returns its content URI as a
                        // string. It returns null on failure, which ends the share with a toast.
                        String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, "title", null);
                        if (bitmapPath == null) {
                            showToast(getApplicationContext(), "Failed to share QR Code. Please try again");
                            return;
                        }
                        Uri bitmapUri = Uri.parse(bitmapPath);

                        Intent sharePIcture = new Intent(Intent.ACTION_SEND);
                        sharePIcture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharePIcture.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                        // The MIME type tells receiving apps to expect an image from the stream
                        // URI saved above.
                        sharePIcture.setType("image/png");

                        // The format string has no specifiers, so the result is "Share QR Code"
                        // and the "UPAY" argument is ignored.
                        startActivity(Intent.createChooser(sharePIcture, String.format("Share QR Code", "UPAY")));

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.show();
    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus. Otherwise the focused view's window
        // token tells the input method which window to hide the keyboard for.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
