package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera QR scanner. The first code read is kept in qrCodeResult. Opened from the
 * friends screen ("from" = "newFriendsActivity") it hands the text back as the "result" extra;
 * otherwise it opens TransferDetails with the text as "qr_data", the recipient account.
 */
public class QRScan extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        setActivecontext(this);
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        qrCodeResult = rawResult.getText();
        if ("newFriendsActivity".equals(getIntent().getStringExtra("from"))) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", qrCodeResult));
        } else {
            Intent intent = new Intent(QRScan.this, TransferDetails.class);
            intent.putExtra("qr_data", qrCodeResult);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
