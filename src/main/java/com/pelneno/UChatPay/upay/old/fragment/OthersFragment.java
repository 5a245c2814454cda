/*
 * Shows a menu of other services in which each button starts another screen: QR generation, QR
 * scanning, bill agencies or reload agencies. QR generation opens only when
 * BaseActivity.checkLoginType is Business. The scan, bill and reload buttons first clear
 * BaseActivity.qrCodeResult, and every launch adds FLAG_ACTIVITY_CLEAR_TOP. alertInstall asks for
 * confirmation and then opens a given URL with a view intent.
 */
package com.pelneno.UChatPay.upay.old.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.login.QRGenerate;
import com.pelneno.UChatPay.upay.activity.login.QRScan;
import com.pelneno.UChatPay.upay.old.payment.billpayment.activity.BilAgency;
import com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity.ReloadAgency;

public class OthersFragment extends Fragment {

    private TextView titleName;
    private Button qrButton, scanButton, mybilButton, myreloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.otherfragment, container, false);

        titleName=(TextView)rootView.findViewById(R.id.titleName);

        qrButton=(Button)rootView.findViewById(R.id.qrButton);
        scanButton=(Button)rootView.findViewById(R.id.scanButton);
        mybilButton=(Button)rootView.findViewById(R.id.mybilButton);
        myreloadButton=(Button)rootView.findViewById(R.id.myreloadButton);


        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">OTHER</font></font><font color=\"#000000\"> SERVICES</font>"));

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The login type is compared ignoring case; any other value only shows a toast,
                // and no screen opens.
                if(BaseActivity.checkLoginType.equalsIgnoreCase("Business")){
                    Intent intent = new Intent(getContext(), QRGenerate.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else{
                    BaseActivity.showToast(getContext(), "Generate QR Code is for Business Account type only");
                }
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the scanner with an empty result in BaseActivity.qrCodeResult.
                BaseActivity.qrCodeResult="";

                Intent intent = new Intent(getContext(), QRScan.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        mybilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same reset is done before the bill agency screen and, below, before the
                // reload screen.
                BaseActivity.qrCodeResult="";

                Intent intent = new Intent(getContext(), BilAgency.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        myreloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivity.qrCodeResult="";

                Intent intent = new Intent(getContext(), ReloadAgency.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        return rootView;
    }


    /**
     * gotName appears only in the prompt text; gotURL is parsed as the intent data and opened with
     * ACTION_VIEW in a new task once Proceed is tapped. The dialog can't be cancelled, and Back
     * only closes it.
     */
    protected void alertInstall(String gotName,final String gotURL) {

        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle("Application")
                .setMessage("Are you sure want to install "+gotName+"?")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(gotURL));
                        getContext().startActivity(intent);


                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }

}
