package com.pelneno.UChatPay.upay.old.others;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Runs one fingerprint authentication and reports its outcome to a GetFingerprintResult as
 * ("Success", message) or ("Error", message). A print that is read but not recognised is also
 * reported as "Error"; help messages from the sensor are not reported.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface GetFingerprintResult {
        void getFingerprintEvent(String errorCode, String result);
    }

    private final Context context;
    private CancellationSignal cancellationSignal;
    private GetFingerprintResult getFingerprintResult;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, GetFingerprintResult getFingerprintResult) {
        this.getFingerprintResult = getFingerprintResult;
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        cancellationSignal = null;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling through stopListening also arrives here; it is not reported.
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            getFingerprintResult.getFingerprintEvent("Error", String.valueOf(errString));
        }
    }

    @Override
    public void onAuthenticationFailed() {
        getFingerprintResult.getFingerprintEvent("Error", "Fingerprint not recognized. Please try again.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        getFingerprintResult.getFingerprintEvent("Success", "Fingerprint recognized.");
    }
}
