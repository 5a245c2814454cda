/*
 * Serves as the base activity for the payment screens and as a global store of session state held
 * in public static fields: login tokens, transfer, request, bill, reload and deposit details, KYC
 * answers, and the lists and adapters that back several screens. Its static helpers build daily
 * signature strings from nested MD5 and SHA-1 hex digests, encrypt and decrypt passwords through
 * MCrypt, show toasts and error dialogs, and load, scale and rotate picked images. changeFont,
 * compressImage and loadJSONFromAsset read assets or content through the activity returned by
 * getActivecontext, so setActivecontext must be called with a live activity before any of them
 * runs. cleanAll wipes the chat database records and resets most session fields, and
 * BaseActivityChat shares both its database handle and its transaction history list with this
 * class.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelneno.UChatPay.BaseParentActivity;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.old.adapter.CountryListObject;
import com.pelneno.UChatPay.upay.old.adapter.FavouriteListAdapter;
import com.pelneno.UChatPay.upay.old.adapter.FavouriteListObject;
import com.pelneno.UChatPay.upay.old.adapter.QRRecentAdapter;
import com.pelneno.UChatPay.upay.old.adapter.QRRecentObject;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryAdapter;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryObject;
import com.pelneno.UChatPay.upay.old.others.MCrypt;
import com.pelneno.UChatPay.upay.old.payment.billpayment.adapter.BilAgencyAdapter;
import com.pelneno.UChatPay.upay.old.payment.billpayment.adapter.BilAgencyObject;
import com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter.ReloadAgencyAdapter;
import com.pelneno.UChatPay.upay.old.payment.prepaidreload.adapter.ReloadAgencyObject;
import com.pelneno.UChatPay.upay.utility.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends BaseParentActivity {

    /**
     * Base address for server calls, taken directly from AppConfig's production setting on every
     * call rather than cached here.
     */
    public static String getMainURL() {
        return AppConfig.Companion.getPRODUCTION_URL();
    }

    /** True when the text parses as a JSON object. */
    public static boolean isJsonObject(String text) {
        // A successful parse returns true and the parsed object is discarded. A null input, text
        // for a JSON array such as "[1]", or any malformed text throws inside the constructor and
        // is turned into false by the broad catch.
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showLOG(String message) {
    }

    public static int SOAPTIMEOUT = 30000;

    public static int ActiveStatus = 3;
    public static int DisableStatus = 4;
    public static int PendingStatus = 5;
    public static int CompleteStatus = 6;
    public static int FailedStatus = 7;
    public static int RejectStatus = 705;
    public static final String KEY = "KEY";

    public static String getCID() {
        return "2";
    }

    public static String getCP() {
        return "YOUR_CLIENT_SECRET";
    }

    /**
     * Builds the alternate server base through AppConfig.serverURL, so any rewriting of the
     * address happens there and not in this class.
     */
    public static String getUATURL() {
        return AppConfig.Companion.serverURL("http://192.168.0.230:8000");
    }

    /**
     * Produces a signature string that changes once per calendar day. It is derived from a fixed
     * private value and the caller's phone number, each combined with today's date. A caller and a
     * verifier agree only if they hash the same phone text and format the same local date.
     */
    public static String getSK(String userPhone) {

        String SHAPrivateKey = "YOUR_SK_PRIVATE_KEY";

        //For SHA-1 calculation
        Calendar c = Calendar.getInstance();

        // The date uses the device's default time zone and the yyyy-MM-dd pattern, always ten
        // characters, so the result changes at local midnight. A device whose clock or zone
        // differs from the verifier's will get a different value near day boundaries.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        String SK = "";
        try {

            // Evaluated inside out: the key half is md5(key+date), then SHA1 of that, then md5
            // again, giving 32 hex characters. The phone half is SHA1(md5(phone+date)), giving 40
            // hex characters. Their 72-character concatenation is hashed once more with SHA1, so a
            // successful result is always 40 lowercase hex characters.
            SK = SHA1(md5(SHA1(md5(SHAPrivateKey + formattedDate))) + SHA1(md5(userPhone + formattedDate)));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SK = e.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SK = e.toString();
        }
        return SK;

    }

    /**
     * Same construction and date handling as getSK, but seeded with a separate private value. The
     * two signatures therefore differ for the same phone on the same day.
     */
    public static String getSKChat(String userPhone) {

        //For SHA-1 calculation
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        String SHAPrivateKey = "YOUR_SK_CHAT_PRIVATE_KEY";

        String SK = "";
        try {

            SK = SHA1(md5(SHA1(md5(SHAPrivateKey + formattedDate))) + SHA1(md5(userPhone + formattedDate)));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SK = e.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SK = e.toString();
        }
        return SK;

    }

    /**
     * Wraps MCrypt.encrypt and turns the returned bytes into a String using the platform default
     * charset. Any exception is printed and the method returns null, so callers must handle a null
     * result.
     */
    public static String getCryptPassword(String password) {
        MCrypt mcrypt = new MCrypt();
        /* Encrypt */
        String encrypted = null;
        try {
            // new String(byte[]) decodes with the default charset, so the string form depends on
            // what bytes MCrypt.encrypt returns.
            encrypted = new String( mcrypt.encrypt(password) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Mirror of getCryptPassword: it passes the stored text to MCrypt.decrypt and returns null
     * when decryption throws.
     */
    public static String getDecrypt(String encryptPassword) {
        MCrypt mcrypt = new MCrypt();
        /* Decrypt */
        String decrypted=null;
        try {
            decrypted = new String( mcrypt.decrypt( encryptPassword ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    //variable for logo responses msg
    public static String checkLogin;
    public static String checkTransfer;
    public static String checkrequest;
    public static String checkDeposit;
    public static String checkLoginType;
    public static String checkUpoint;
    public static String checkPowStatus = "";
    public static String checkStampStatus = "";
    public static String checkSweetTreatStatus = "";
    public static String loginUsername;
    public static String loginSecretWord;
    public static String loginPassKey = "";
    public static String loginPhoneID;
    public static String passAccessToken;
    public static String passRefreshToken;
    public static String url_home_bg = "";
    public static String accountDetailsJSON;
    public static String profileDetailsJSON;
    public static String favouriteListJSON;
    public static String interbankfavouriteListJSON;
    public static String transferDoneJSON;
    public static String paymentDoneJSON;
    public static String requestDoneJSON;
    public static String phoneNumberTAC;
    public static String transferAmount;
    public static String transferFromName;
    public static String transferToName;
    public static String transferFrom;
    public static String transferTo;
    public static String transferRef;
    public static String transferPhone;
    public static String transferUpayID;
    public static String requestAmount;
    public static String requestFromName;
    public static String requestToName;
    public static String requestFrom;
    public static String requestTo;
    public static String requestRef;
    public static String requestPhone;
    public static String requestUpayID = "";
    public static String clickonBillsuceessButton = "";
    public static String recipienttname;
    public static String merchantname;
    public static String bankTransferChaegesText = "";
    public static int can_add_favorite = -1;

    public static String available_balance = "";
    public static String transactionID = "";
    public static String eventID;
    public static String greetings = "";

    public static String spinAndWinStatus = "";
    public static String spendAndWinTransferStatus = "";
    public static String specialMerchantStatus = "";
    public static String securityImage = "";
    public static String uba_account_size = "";
    public static String upa_account_size = "";
    public static String countrycode;

    public static String upayOrderID = "";
    public static String upayAmount = "";
    public static String upayAccountNumber = "";
    public static String upayReference = "";
    public static String upayUserID = "";
    public static String upayHolderName = "";
    public static String upayEmail = "";
    public static String upayPaymentMethod = "";
    public static String upayBankID = "";
    public static String upayfavBankID = "";

    public static ArrayList<String> BankName = new ArrayList<String>();
    public static ArrayList<String> BankID = new ArrayList<String>();
    public static ArrayList<String> BankImage = new ArrayList<String>();
    public static ArrayList<String> BankCode = new ArrayList<String>();

    public static ArrayList<String> ProductID = new ArrayList<String>();
    public static ArrayList<String> ProductName = new ArrayList<String>();
    public static ArrayList<String> ProductImage = new ArrayList<String>();
    public static ArrayList<String> ProductThambImage = new ArrayList<String>();

    public static ArrayList<String> ProductPoint = new ArrayList<String>();
    public static ArrayList<String> ProductDescription = new ArrayList<String>();
    public static ArrayList<String> ProductCashConverter = new ArrayList<String>();
    public static ArrayList<String> ProductConversionRate = new ArrayList<String>();
    public static ArrayList<String> ProductMinimumAmount = new ArrayList<String>();
    public static ArrayList<String> ProductIncrementalAmount = new ArrayList<String>();
    public static ArrayList<String> ProductStatusID = new ArrayList<String>();
    public static ArrayList<String> ProductPromo = new ArrayList<String>();
    public static String ProductImageURL = "";
    public static ArrayList<String> StateID = new ArrayList<String>();
    public static ArrayList<String> StateName = new ArrayList<String>();
    public static ArrayList<String> CountryName = new ArrayList<String>();

    public static String MerchantCompanyID = "";


    public static String intertransferAmount;
    public static String intertransferBankName;
    public static String intertransferAccName;
    public static String intertransferAccNumber;
    public static String intertransferIDType;
    public static String intertransferIDNumber;
    public static String friendsID;
    public static String intertransferRef;
    public static String intertransferDesc;
    public static String intertransferDate;
    public static String intertransferEmail;

    public static String upayID = "";

    //variable for KYC
    public static String full_nameOLD;
    public static String salutationOLD;

    public static String identification_type_idOLD;
    public static String identificationOLD;
    public static String nationalityOLD;
    public static String passportOLD;
    public static String residence_statusOLD;
    public static String dobOLD;
    public static String genderOLD;
    public static String streetOLD;
    public static String addressOLD;
    public static String cityOLD;
    public static String postal_codeOLD;
    public static String stateOLD;
    public static String countryOLD;
    public static String maddressOLD;
    public static String mstreetOLD;
    public static String mcityOLD;
    public static String mpostal_codeOLD;
    public static String mstateOLD;
    public static String mcountryOLD;
    public static String occupation_typeOLD;
    public static String monthly_incomeOLD;
    public static String employerOLD;
    public static String type_of_businessOLD;
    public static String other_type_of_businessOLD;
    public static String attachment_type1OLD = "";
    public static String attachment_type2OLD = "";
    public static String user_mobile_number;
    public static String user_name;
    public static String user_email;


    public static String company_registration_noOLD;
    public static String company_nameOLD;
    public static String ctype_of_businessOLD;
    public static String cother_type_of_businessOLD;

    public static String cstreetOLD;
    public static String caddressOLD;
    public static String ccityOLD;
    public static String cpostal_codeOLD;
    public static String cstateOLD;
    public static String ccountryOLD;

    public static String cmstreetOLD;
    public static String cmaddressOLD;
    public static String cmcityOLD;
    public static String cmpostal_codeOLD;
    public static String cmstateOLD;
    public static String cmcountryOLD;

    public static String cfull_name1;
    public static String cnationality1 = "";
    public static String cidentification_type_id1;
    public static String cidentification1;
    public static String cresidenceType1;
    public static String cpassport1;
    public static String cfull_name2;
    public static String cnationality2 = "";
    public static String cidentification_type_id2;
    public static String cidentification2;
    public static String cresidenceType2;
    public static String cpassport2;

    public static boolean useGallery = false;
    public static boolean useCamera = false;
    public static boolean flashLight = false;
    public static int accountFingerprint;

    /**
     * Written by compressImage as "landscape" or "portrait" from the source bitmap's shape before
     * any EXIF rotation is applied.
     */
    public static String imageType;
    public static String accountType;
    public static String userStatusMsg;

    //kyc
    public static String upgradeStatusType;

    public static String nationalityType = "";
    public static String malaysianFlag = "600";
    public static String nonMalaysianFlag = "601";
    public static String displayname;

    public static String employee_attachment1;
    public static String employee_attachment2;
    public static String employee_attachment_desc1;
    public static String employee_attachment_desc2;

    public static String company_attachment1;
    public static String company_attachment2;

    public static String company_attachment_desc1;
    public static String company_attachment_desc2;

    public static boolean firstDeposit;
    public static String depositStatusID;
    public static String depositRefNumber;
    public static String depositAmount;
    public static String depositAccountNumber;
    public static String depositBalance;
    public static String depositReference;
    public static String depositTime;
    public static String depositPremiumUpdate;
    public static String depositPremiumAmount;

    public static String bilID;
    public static String bilName;
    public static int bilImage = 0;
    public static int bilColor = 0;

    public static String bilAccount;
    public static String bilAmount;
    public static String bilPhone;
    public static String bilNo;
    public static String bilEmail;
    public static String bilTotalFee;
    public static String bilOrderID;
    public static String bilDesc;
    public static String bilStatus;
    public static String bilfromAccount;

    public static String mDenomination;
    public static String mProduct;

    public static String reloadtelcoID;
    public static String reloadproductID;
    public static String reloadName;
    public static int reloadImage = 0;
    public static int reloadColor = 0;

    public static String reloadAmount;
    public static String reloadPhone;
    public static String reloadNo;
    public static String reloadTotalFee;
    public static String reloadOrderID;
    public static String reloadEmail;
    public static String reloadDesc;
    public static String reloadStatus;
    public static String reloadfromAccount;
    public static String reloadPrepaidNumber;

    /**
     * Holds the most recent toast so showToast can cancel it before showing a new one; it is null
     * until the first toast.
     */
    public static Toast createToast = null;
    public static Camera mCamera;
    public static Camera.Parameters mParameters;

    /**
     * cleanAll clears records through BaseActivityChat.dBOthers, not through this field, so the
     * two handles are independent references.
     */
    public static DBOthers dBOthers;

    /**
     * Recolours the status and navigation bars of the given activity. Any exception, including a
     * null activity, is swallowed and the bars keep their current colours.
     */
    public static void setTopColor(Activity context) {
        try {

            // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
            // devices skip the recolouring entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = context.getWindow();
                window.setNavigationBarColor(context.getResources().getColor(R.color.new_orange_app_color));
                window.setStatusBarColor(context.getResources().getColor(R.color.new_app_color));
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns the SHA-1 digest of the text as 40 lowercase hex characters. A null text throws
     * NullPointerException, which is not caught here.
     */
    public static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // The string is encoded as ISO-8859-1, one byte per character, so characters outside
        // Latin-1 become '?' before hashing. The hex inputs produced by md5 are pure ASCII and are
        // unaffected.
        sha1hash = text.getBytes("iso-8859-1");
        md.update(sha1hash, 0, sha1hash.length);
        sha1hash = md.digest();
        String result = convertToHex(sha1hash);
        return result;
    }

    /**
     * Returns the MD5 digest of the text as 32 lowercase hex characters. Unlike SHA1, it encodes
     * the text with the platform default charset.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            // getBytes() without a charset uses the device default encoding, so non-ASCII text can
            // hash differently from SHA1's ISO-8859-1 path.
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (final byte aByte : bytes) {

                // Masking with 0xFF turns a negative byte into 0–255 before formatting. For
                // example, byte -1 becomes 255 and prints as "ff" rather than a sign-extended
                // value.
                String s = Integer.toHexString(aByte & 0xFF);
                // toHexString drops leading zeros, so a byte of 0x05 yields "5"; left-padding
                // restores "05" and keeps every byte at exactly two characters.
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);

            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable. Callers such as getSK then hash an
        // empty string and do not fail.
        return "";
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. No leading zero is ever
     * lost because both nibbles are always emitted.
     */
    private static String convertToHex(byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (final byte aData : data) {
            // Byte -93 (0xA3) widens to int 0xFFFFFFA3; >>> 4 gives 0x0FFFFFFA, and masking with
            // 0x0F leaves 0xA, which prints as 'a'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append(halfbyte >= 0 && halfbyte <= 9 ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                // The second pass takes the low nibble; continuing the same example, 0xA3 & 0x0F
                // is 3, which prints as '3'. The counter stops the loop after exactly two passes.
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns at most the last six characters of the id, so "ABC1234567" (length 10) becomes
     * substring(4), which is "234567". Ids of six characters or fewer are returned unchanged, and
     * a null id throws.
     */
    public String getLastCharacter(String id) {
        String new_id = id;
        if (new_id.length() > 6) {
            new_id = new_id.substring(new_id.length() - 6);
        }
        return new_id;
    }

    /**
     * Resets session state, typically on logout. Most string fields become "", image and colour
     * ids become 0, and a few references become null. Fields not assigned here, such as
     * loginPhoneID, checkUpoint and the static ArrayLists other than favouriteListObject, keep
     * their current values.
     */
    public static void cleanAll() {

        // Chat records are deleted first and only when the chat database handle has been created.
        // A null handle skips the deletion without error.
        if (BaseActivityChat.dBOthers != null) {
            BaseActivityChat.dBOthers.deleteAllRecord();
        }

        checkLogin = "";
        checkTransfer = "";
        checkrequest = "";
        checkDeposit = "";
        checkLoginType = "";
        loginUsername = "";
        loginSecretWord = "";
        loginPassKey = "";

        passAccessToken = "";
        passRefreshToken = "";

        url_home_bg = "";

        accountDetailsJSON = "";
        profileDetailsJSON = "";
        favouriteListJSON = "";
        transferDoneJSON = "";
        requestDoneJSON = "";
        phoneNumberTAC = "";

        transferAmount = "";
        transferFromName = "";
        transferToName = "";
        transferFrom = "";
        transferTo = "";
        transferRef = "";
        transferPhone = "";

        transactionID = "";
        eventID = "";
        // Reset to "0", not "" like the surrounding fields, so code that reads this status sees a
        // numeric-looking default after logout.
        spinAndWinStatus = "0";

        intertransferAmount = "";
        intertransferBankName = "";
        intertransferAccName = "";
        intertransferAccNumber = "";
        intertransferIDType = "";
        intertransferIDNumber = "";
        friendsID = "";
        intertransferRef = "";
        intertransferDesc = "";
        intertransferDate = "";
        intertransferEmail = "";


        upayOrderID = "";
        upayAmount = "";
        upayAccountNumber = "";
        upayReference = "";
        upayUserID = "";
        upayHolderName = "";
        upayEmail = "";
        upayBankID = "";

        depositStatusID = "";
        depositRefNumber = "";
        depositAmount = "";
        depositAccountNumber = "";
        depositBalance = "";
        depositReference = "";
        depositTime = "";
        depositPremiumUpdate = "";
        depositPremiumAmount = "";

        full_nameOLD = "";
        salutationOLD = "";
        identification_type_idOLD = "";
        identificationOLD = "";
        nationalityOLD = "";
        dobOLD = "";
        genderOLD = "";
        streetOLD = "";
        addressOLD = "";
        cityOLD = "";
        postal_codeOLD = "";
        stateOLD = "";
        countryOLD = "";
        mstreetOLD = "";
        maddressOLD = "";
        mcityOLD = "";
        mpostal_codeOLD = "";
        mstateOLD = "";
        mcountryOLD = "";
        occupation_typeOLD = "";
        monthly_incomeOLD = "";
        employerOLD = "";
        type_of_businessOLD = "";
        other_type_of_businessOLD = "";
        attachment_type1OLD = "";
        attachment_type2OLD = "";
        user_mobile_number = "";
        user_name = "";
        user_email = "";

        company_registration_noOLD = "";
        company_nameOLD = "";
        ctype_of_businessOLD = "";
        cother_type_of_businessOLD = "";

        cstreetOLD = "";
        caddressOLD = "";
        ccityOLD = "";
        cpostal_codeOLD = "";
        cstateOLD = "";
        ccountryOLD = "";

        cmstreetOLD = "";
        cmaddressOLD = "";
        cmcityOLD = "";
        cmpostal_codeOLD = "";
        cmstateOLD = "";
        cmcountryOLD = "";

        cfull_name1 = "";
        cnationality1 = "";
        cidentification_type_id1 = "";
        cidentification1 = "";
        cfull_name2 = "";
        cnationality2 = "";
        cidentification_type_id2 = "";
        cidentification2 = "";

        employee_attachment1 = "";
        employee_attachment2 = "";
        employee_attachment_desc1 = "";
        employee_attachment_desc2 = "";

        company_attachment1 = "";
        company_attachment2 = "";

        company_attachment_desc1 = "";
        company_attachment_desc2 = "";

        bilID = "";
        bilName = "";
        bilImage = 0;
        bilColor = 0;

        bilAccount = "";
        bilAmount = "";
        bilPhone = "";
        bilNo = "";
        bilOrderID = "";
        bilDesc = "";
        bilStatus = "";
        bilfromAccount = "";

        mDenomination = "";
        mProduct = "";
        reloadtelcoID = "";
        reloadproductID = "";
        reloadName = "";
        reloadImage = 0;
        reloadColor = 0;

        reloadAmount = "";
        reloadPhone = "";
        reloadNo = "";
        reloadOrderID = "";
        reloadEmail = "";
        reloadDesc = "";
        reloadStatus = "";
        reloadfromAccount = "";
        reloadPrepaidNumber = "";
        qrCodeAccount = "";
        qrCodeResult = "";

        USER_ID = "";
        upayID = "";
        accountPhoneNumber = "";
        accountEmail = "";
        // accountQRCode and interbankfavouriteListJSON are set to null rather than "", so readers
        // must null-check them after cleanAll.
        accountQRCode = null;
        qrCodeBase64 = "";
        available_balance = "";
        interbankfavouriteListJSON = null;
        paymentDoneJSON = "";
        // The list is emptied in place, so any adapter built over this same list object sees it
        // empty without being recreated.
        favouriteListObject.clear();
        transferUpayID = "";
        requestAmount = "";
        requestFromName = "";
        requestToName = "";
        requestFrom = "";
        requestTo = "";
        requestRef = "";
        requestPhone = "";
        requestUpayID = "";


    }

    /**
     * Returns the activity registered through setActivecontext. Helpers that call getAssets or
     * getContentResolver on it throw NullPointerException if none has been set.
     */
    public static Activity getActivecontext() {
        return activeContext;
    }

    /**
     * Stores a shared static reference. The stored activity stays reachable until another call
     * replaces it.
     */
    public static void setActivecontext(Activity activeContext) {
        BaseActivity.activeContext = activeContext;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Uses the window token of the currently focused view; when nothing has focus there is no
     * token to pass, so the call is skipped.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline; with no
     * focused view nothing is requested.
     */
    public void openSoftkeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Chooses a dialog from the error text. The error is expected to be a JSON object whose
     * "error" member is itself JSON text carrying "http_code". A 401 shows a fixed timeout dialog
     * and a 500 shows the message. Every other code, a missing member or unparseable text falls
     * through to the generic dialog below.
     */
    public static void failedAlert(Context context, String message, String error) {
        try {

            if (error != null && error.length() > 0) {
                // For example, an error of {"error":"{\"http_code\":\"401\"}"} parses twice to
                // reach "401". JSONObject.getString also converts a numeric 401 to "401", so
                // either form matches.
                JSONObject obj = new JSONObject(error);
                String errorMsg = obj.getString("error");
                if (errorMsg.length() > 0) {
                    JSONObject http_objError = new JSONObject(errorMsg);
                    String errorHTTPCode = http_objError.getString("http_code");
                    // equalsIgnoreCase on a digit string behaves like equals. The return after
                    // each dialog keeps the generic dialog from also appearing.
                    if (errorHTTPCode.equalsIgnoreCase("401")) {


                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("Zapp")
                                .setMessage("Login Timeout")
                                .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setNegativeButton("Close",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).show();

                        return;
                    } else if (errorHTTPCode.equalsIgnoreCase("500")) {
                        // The 500 case shows the caller's message as given, even when it is empty,
                        // because the empty-message replacement happens only in the generic path.
                        new AlertDialog.Builder(context)
                                .setCancelable(false).setTitle("Zapp")
                                .setMessage(message)
                                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Separate try so that a parse failure above still reaches this dialog. A null message
        // throws here and is swallowed, so no dialog appears in that case.
        try {

            String errorMessage = message;

            // An empty caller message is replaced by the localized connection-problem string.
            if (errorMessage.length() == 0 || errorMessage.equalsIgnoreCase("")) {
                errorMessage = context.getResources().getString(R.string.connection_problem_try_again_later);
            }


            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("Zapp")
                    .setMessage(errorMessage)
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }


    /**
     * Shows msg as a long toast. A null context does nothing, and exceptions from Toast are
     * swallowed.
     */
    public static void showToast(Context context, String msg) {
        if (context != null) {
            try {
                // Cancelling the previous toast first means rapid successive calls replace each
                // other instead of queueing one after another.
                if (createToast != null) {
                    createToast.cancel();
                }

                createToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

                createToast.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads the typeface from the asset path on every call, using the active activity's
     * AssetManager. A missing asset makes createFromAsset throw, and nothing here catches it.
     */
    public static void changeFont(TextView textView, String asset) {
        Typeface typeface = Typeface.createFromAsset(getActivecontext().getAssets(), asset);
        textView.setTypeface(typeface);
    }


    /**
     * Decodes a picked image, scales it so the shorter side is 1080 pixels, and rotates it to
     * match its EXIF orientation. It returns null when neither the path nor the Uri decodes. The
     * picturePath parameter shadows the static field of the same name, so only the argument is
     * used.
     */
    public static Bitmap compressImage(Uri selectedImage, String picturePath) {
        Bitmap rotate_bitmap = null;

        // The file path is tried first; if it is null, unreadable or not an image, decodeFile
        // returns null and the content Uri is tried next.
        Bitmap selectedBitmap = BitmapFactory.decodeFile(picturePath);
        if (selectedBitmap == null) {
            // The Uri fallback needs the active activity's ContentResolver. An IOException is
            // printed and leaves the bitmap null.
            ContentResolver getContent = getActivecontext().getContentResolver();
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContent, selectedImage);

            } catch (IOException ex) {
                ex.printStackTrace();
            }


        }

        // Returns early so that the width and height reads below never run on a null bitmap.
        if (selectedBitmap == null) {
            return rotate_bitmap;
        }

        // Width over height as a float. For example, 4000x3000 gives 1.333 and 3000x4000 gives
        // 0.75.
        float mRatioBounds = (float) selectedBitmap.getWidth() / selectedBitmap.getHeight();

        int newWidth = 0;
        int newHeight = 0;

        // Scale the shorter side to 1080 while keeping the aspect ratio
        if (mRatioBounds > 1) {
            // For 4000x3000, height becomes 1080 and width becomes (int)(1080 × 1.333) = 1440.
            // Sources smaller than 1080 on their short side are enlarged the same way.
            newHeight = 1080;
            newWidth = (int) (newHeight * mRatioBounds);

            // Recorded before rotation, so a landscape-stored photo with a 90-degree EXIF tag is
            // still marked "landscape" even though the returned bitmap is upright portrait.
            imageType = "landscape";
        } else {
            newWidth = 1080;
            newHeight = (int) (newWidth / mRatioBounds);

            imageType = "portrait";
        }

        // The final true enables bilinear filtering. A square image takes the else branch and
        // becomes 1080x1080.
        selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, newWidth, newHeight, true);

        ExifInterface exif = null;
        try {
            // EXIF is read from the file path only. If the image came through the Uri fallback and
            // the path cannot be opened, the exception is printed and orientation defaults to
            // normal.
            exif = new ExifInterface(picturePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without the null check, a failed ExifInterface construction would throw here;
        // ORIENTATION_NORMAL gives an angle of 0.
        int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
        int angle = 0;

        angle = exifToDegrees(orientation);
        Matrix mat = new Matrix();
        // Orientation constants are nonzero, so this branch normally runs; rotating by
        // exifToDegrees' 0 for normal images leaves them unchanged.
        if (orientation != 0f) {
            mat.preRotate(angle);
        }

        // createBitmap applies the matrix to the full scaled bitmap, so a 90 or 270 rotation of a
        // 1440x1080 bitmap yields 1080x1440.
        rotate_bitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, newWidth, newHeight, mat, true);

        return rotate_bitmap;
    }


    /**
     * Maps only the three pure-rotation EXIF tags to degrees. Mirrored, transposed, undefined or
     * unknown values return 0, so those images are not flipped or rotated.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else return 0;
    }

    /**
     * Returns the file-system path stored in the MediaStore DATA column for the Uri. It returns
     * null if the query yields no cursor or no rows.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            // getColumnIndexOrThrow raises IllegalArgumentException when the provider lacks the
            // DATA column; it propagates to the caller after the finally block closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result moves no row, so null is returned instead of reading from an invalid
            // position.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            // Closing in finally releases the cursor on every exit, including the early returns
            // and a thrown exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the bundled country.json asset into a string using the active activity's assets. It
     * returns null on an IOException.
     */
    public static String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivecontext().getAssets().open("country.json");
            // The buffer is sized from available() and filled with a single read, so the returned
            // text covers only the bytes that one read delivers.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes as UTF-8 regardless of the device default charset, so non-ASCII country
            // names come through intact.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Parses the JSON with the shared Gson instance into a single CountryListObject. The context
     * argument is not used, and malformed JSON makes Gson throw to the caller.
     */
    public static CountryListObject getCountryListObject(Context context, String json) {
        return gson.fromJson(json, CountryListObject.class);
    }


    /**
     * Copies the list reference from BaseActivityChat when this class is initialized, so both
     * names refer to the same list. If BaseActivityChat later assigns a new list, this field keeps
     * the old one.
     */
    public static List<TransactionHistoryObject> transactionHistoryObject = BaseActivityChat.transactionHistoryObject;
    /**
     * cleanAll empties this list in place; it is never replaced with a new list here.
     */
    public static List<FavouriteListObject> favouriteListObject = new ArrayList<FavouriteListObject>();
    public static ArrayList<CountryListObject> countryMasterModels = new ArrayList<CountryListObject>();
    /**
     * One Gson instance shared by getCountryListObject. Static fields initialize before any static
     * method can run, so it is ready by the time that method is called.
     */
    public static Gson gson = new Gson();
    public static List<QRRecentObject> qRRecentObject = new ArrayList<QRRecentObject>();
    public static List<BilAgencyObject> bilAgencyObject = new ArrayList<BilAgencyObject>();
    public static List<ReloadAgencyObject> reloadAgencyObject = new ArrayList<ReloadAgencyObject>();

    public static TransactionHistoryAdapter transactionHistoryAdapter;
    public static FavouriteListAdapter favouriteListAdapter;
    public static QRRecentAdapter qRRecentAdapter;
    public static BilAgencyAdapter bilAgencyAdapter;
    public static ReloadAgencyAdapter reloadAgencyAdapter;
    public static String PER_DAY_LIMIT = "per_day_limit";
    public static String PER_TRANS_LIMIT = "per_trans_limit";

    public static String mLatitude = "";
    public static String mLongitude = "";

    public static boolean openTransfer = false;
    public static String qrCodeBase64;
    public static String qrCodeAccount;
    public static String qrCodeSerialNumber;
    public static String qrCodeResult = "";
    public static String accountPhoneNumber;
    public static String accountEmail;
    public static String accountQRCode;
    public static String USER_ID = "";
    public static String SET_RAYA = "1";
    /**
     * Separate from the picturePath parameter of compressImage; that method never reads or writes
     * this field.
     */
    public static String picturePath = "";

    public static ArrayList<String> UserBankName = new ArrayList<String>();
    public static ArrayList<String> USerBankID = new ArrayList<String>();
    public static ArrayList<String> UserBankImage = new ArrayList<String>();
    public static ArrayList<String> UserBankCode = new ArrayList<String>();
    public static ArrayList<Boolean> UserBankSelected = new ArrayList<Boolean>();


    public static ArrayList<String> FavCardHolderName = new ArrayList<String>();
    public static ArrayList<String> FavUSerCardID = new ArrayList<String>();
    public static ArrayList<String> FavUsercardCode = new ArrayList<String>();
    public static ArrayList<String> FavUsercardExpMonth = new ArrayList<String>();
    public static ArrayList<String> FavUsercardExpYear = new ArrayList<String>();
    public static ArrayList<String> FavUsercardScheme = new ArrayList<String>();
    public static ArrayList<String> FavUsercardType = new ArrayList<String>();
    public static ArrayList<Boolean> FavUsercardSelected = new ArrayList<Boolean>();

    public static Boolean promotionalStatus = false;
    public static Boolean keyvoucherpagefragment = false;
    public static Boolean keyVoucherClaimFragment = false;
    public static String coming_from = "";

    public static ArrayList<String> CategoryName = new ArrayList<String>();
    public static ArrayList<String> CategoryID = new ArrayList<String>();
    public static ArrayList<String> CategoryImage = new ArrayList<String>();
    public static ArrayList<String> CategoryBackgroundImage = new ArrayList<String>();
    public static ArrayList<String> CategorySkipSubCategory = new ArrayList<String>();

    public static String CategoryHeaderTitle = "";
    public static String CategoryBackgroundImagePath = "";

    public static String HelpType = "0";

    public static ArrayList<String> SubCategoryName = new ArrayList<String>();
    public static ArrayList<String> SubCategoryID = new ArrayList<String>();
    public static ArrayList<String> SubCategoryImage = new ArrayList<String>();
    public static ArrayList<String> SubCategoryBackgroundImage = new ArrayList<String>();
    public static String SubCategoryBackgroundImagePath = "";

    public static ArrayList<String> MerchantName = new ArrayList<String>();
    public static ArrayList<String> MerchantID = new ArrayList<String>();
    public static ArrayList<String> MerchantImage = new ArrayList<String>();
    public static ArrayList<String> MerchantDescription = new ArrayList<String>();
    public static ArrayList<String> MerchantRating = new ArrayList<String>();

    public static ArrayList<String> ShahriahCategory = new ArrayList<String>();

    public static ArrayList<String> MerchantPhoneNumber = new ArrayList<String>();
    public static ArrayList<String> MerchantLatitude = new ArrayList<String>();
    public static ArrayList<String> MerchantLongitude = new ArrayList<String>();
    public static ArrayList<String> MerchantDistance = new ArrayList<String>();
    public static ArrayList<String> MerchantAddress = new ArrayList<String>();
    public static ArrayList<String> MerchantDisable = new ArrayList<String>();

    public static ArrayList<String> MoreMerchantName = new ArrayList<String>();
    public static ArrayList<String> MoreMerchantImage = new ArrayList<String>();
    public static ArrayList<String> MoreMerchantRating = new ArrayList<String>();

    public static ArrayList<String> UserNameReview = new ArrayList<String>();
    public static ArrayList<String> UserMessageReview = new ArrayList<String>();
    public static ArrayList<String> UserRatingReview = new ArrayList<String>();
    public static ArrayList<String> UserTimeReview = new ArrayList<String>();
    public static ArrayList<String> UserImageReview = new ArrayList<String>();

    public static String selected_circlemenu_category_id = "";
    public static String is_redirect = "";
    public static String qr_ref = "";
    public static String txn_id = "";

    public static Boolean SHOW_EVENT = true;
}
