/*
 * Shows one chat image full screen and lets the user save it. If the "image" path contains
 * "/storage/", Picasso loads it offline; any other value is a file name under <external
 * storage>/<app_folder_name>/Image. A null path or a missing storage file falls back to base64
 * bytes from dBContact.getImage(pchatID), which Glide shows. The right icon opens a bottom-aligned
 * "Save Image" dialog. The dialog copies the file into the public Pictures folder through
 * copyFile, which then triggers a media scan. After the permission request with code 20 is
 * granted, compressImage scales and rotates the image into zoomImage.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.TouchImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ViewImage extends BaseActivityChat {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int GALLERY_REQUEST = 20;
    /**
     * detailsImage receives the image loaded in onCreate and is the source for the options-menu
     * save; zoomImage only receives the bitmap built after the permission grant.
     */
    public TouchImageView detailsImage;
    public boolean flagImage = false;
    private ImageView leftIcon, rightIcon;
    private TouchImageView zoomImage;
    private AlertDialog alertcustom;
    private ProgressBar progressBar;
    private String imagePath, imageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.viewimage);
        super.onCreate(savedInstanceState);
        setActiveContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blackColor));
            getWindow().setStatusBarColor(getResources().getColor(R.color.blackColor));
        }
        progressBar = findViewById(R.id.progressBar);
        zoomImage = findViewById(R.id.zoomImage);
        leftIcon = findViewById(R.id.leftIcon);
        rightIcon = findViewById(R.id.rightIcon);
        // A fresh launch reads the "image" extra, and recreation reads the value saved in
        // onSaveInstanceState; with no extras imagePath stays null, which selects the database
        // fallback below.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                imagePath = null;
            } else {
                imagePath = extras.getString("image");
            }
        } else {
            imagePath = (String) savedInstanceState.getSerializable("image");
        }
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items = {"Save Image"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewImage.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                // A null path cannot be copied, so the save stops with a message.
                                if (imagePath == null) {
                                    showToast(getApplicationContext(), "Image not found");
                                    break;
                                }
                                try {
                                    String iRoot = Environment.getExternalStorageDirectory().toString();
                                    File myDestFile = null;
                                    // Both branches name the destination after the last segment of
                                    // imagePath; for example, "/storage/emulated/0/x/pic.jpg" and
                                    // "pic.jpg" both give Pictures/pic.jpg.
                                    if (imagePath.contains("/storage")) {
                                        File sourceFile = new File(imagePath);
                                        myDestFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), sourceFile.getName());
                                    } else {
                                        myDestFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), new File(imagePath).getName());
                                    }
                                    File myDir = new File(iRoot, getActiveContext().getResources().getString(R.string.app_folder_name));
                                    File myImageDir = new File(myDir, "Image");
                                    // There are two candidate sources: imagePath as a name inside
                                    // the app's Image folder, then imagePath as a path of its own;
                                    // the first that exists is copied.
                                    File f = new File(myImageDir, imagePath);
                                    File myFile = new File(imagePath);
                                    // An existing file of the same name in Pictures is never
                                    // overwritten; the user is told it already exists.
                                    if (!myDestFile.exists()) {
                                        try {
                                            if (f.exists()) {
                                                copyFile(f, myDestFile);
                                            } else if (myFile.exists()) {
                                                copyFile(myFile, myDestFile);
                                            } else {
                                                showToast(getApplicationContext(), "Image not found");
                                                // This break leaves the switch and skips the "Image
                                                // Saved" toast.
                                                break;
                                            }
                                            showToast(getApplicationContext(), "Image Saved");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            showToast(getApplicationContext(), "Image not saved");
                                        }
                                    } else {
                                        showToast(getApplicationContext(), "Image exist");
                                    }
                                } catch (Exception e) {
                                    showToast(getApplicationContext(), "Permission is Denied");
                                }
                                break;
                        }
                    }
                });
                alertcustom = builder.create();
                alertcustom.show();
                // Pins the dialog to the bottom of the screen.
                Window window = alertcustom.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        });
        detailsImage = findViewById(R.id.detailsImage);
        if (imagePath != null) {
            if (imagePath.contains("/storage/")) {
                try {
                    File fdelete = new File(imagePath);
                    // For an existing local file, the spinner is hidden and Picasso reads the file
                    // without network access, showing a placeholder while it decodes.
                    if (fdelete.exists()) {
                        progressBar.setVisibility(View.GONE);
                        Uri imageUri = Uri.fromFile(new File(fdelete.toURI()));
                        try {
                            Picasso.get().load(imageUri).placeholder(R.drawable.loadingbg).networkPolicy(NetworkPolicy.OFFLINE).into(detailsImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The path points at storage but the file is gone, so the image bytes
                            // stored for pchatID are used instead.
                            byte[] imageByte = Base64.decode(dBContact.getImage(pchatID), Base64.DEFAULT);
                            Glide.with(ViewImage.this).load(imageByte).into(detailsImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String iRoot = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(iRoot, getActiveContext().getResources().getString(R.string.app_folder_name));
                File myImageDir = new File(myDir, "Image");
                // Paths without "/storage/" are resolved as names relative to <external
                // storage>/<app_folder_name>/Image.
                File f = new File(myImageDir, imagePath);
                Uri imageUri = Uri.fromFile(new File(f.toURI()));
                try {
                    Picasso.get().load(imageUri).placeholder(R.drawable.loadingbg).networkPolicy(NetworkPolicy.OFFLINE).into(detailsImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // No path was passed, so only the stored image for pchatID is shown; decoding or
                // loading errors are logged and the view stays empty.
                byte[] byteArray = Base64.decode(dBContact.getImage(pchatID), Base64.DEFAULT);
                Glide.with(getActiveContext()).load(byteArray).into(detailsImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps imagePath so that recreation shows the same image.
        outState.putSerializable("image", imagePath);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save dialog is shown as soon as the menu is created, and returning false keeps the
        // system menu itself from appearing.
        final CharSequence[] items = {"Save Image"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        // Saves whatever detailsImage currently draws, taken from its drawing
                        // cache, under the title <app_folder_name>_saved_image; insertImage
                        // returns null on failure, which selects the failure toast.
                        detailsImage.buildDrawingCache();
                        Bitmap bitmap = detailsImage.getDrawingCache();
                        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getResources().getString(R.string.app_folder_name) + "_saved_image", "No Details");
                        showToast(getApplicationContext(), saved != null ? "Image Saved" : "Image not saved");
                        break;
                }
            }
        });
        alertcustom = builder.create();
        alertcustom.show();
        Window window = alertcustom.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        return false;
    }

    private Bitmap compressImage(Uri selectedImage, String path) {
        // Decodes from the file path first and falls back to reading selectedImage through the
        // content resolver when the path cannot be decoded.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            ContentResolver cr = getContentResolver();
            try {
                bmp = MediaStore.Images.Media.getBitmap(cr, selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        float maxWidth = 1080;
        // Scales so the shorter side becomes 1080 px and keeps the aspect ratio. For example,
        // 4000x3000 has ratio 1.333 and gives 1440x1080 ("landscape"), and 3000x4000 has ratio
        // 0.75 and gives 1080x1440 ("portrait"). A square image counts as portrait at 1080x1080.
        float imgRatio = (float) bmp.getWidth() / bmp.getHeight();
        int rectW;
        int rectH;
        if (imgRatio > 1) {
            imageType = "landscape";
            rectW = (int) (maxWidth * imgRatio);
            rectH = 1080;
        } else {
            imageType = "portrait";
            rectH = (int) (maxWidth / imgRatio);
            rectW = 1080;
        }
        bmp = Bitmap.createScaledBitmap(bmp, rectW, rectH, true);
        //checkExif
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The EXIF orientation defaults to normal when the tag is absent; exifToDegrees turns it
        // into 90, 180 or 270, or 0 for every other value.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // RePositioning
        int value = exifToDegrees(orientation);
        Matrix matrix = new Matrix();
        if (orientation != 0f) {
            matrix.preRotate(value);
        }
        // The rotation is applied while copying the whole scaled bitmap, so a 90 or 270 degree
        // turn swaps the output's width and height.
        return Bitmap.createBitmap(bmp, 0, 0, rectW, rectH, matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GALLERY_REQUEST: {
                // Only a granted first permission builds the bitmap from imagePath and shows it in
                // zoomImage; an empty result, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bitmap = compressImage(null, imagePath);
                    zoomImage.setImageBitmap(bitmap);
                } else {
                    showToast(this, "Permission is Denied");
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. The output is closed before the
     * input, and both close even when a write fails. A missing source returns quietly without
     * copying or scanning.
     */
    public static void copyFile(File from, File to) throws IOException {
        try {
            if (!from.exists())
                return;
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Runs only after a complete copy, so the gallery indexes the finished file.
            refreshAndroidGallery(Uri.fromFile(to));
        } catch (IOException e) {
            // The exception is logged and rethrown so the caller can show its failure message.
            e.printStackTrace();
            throw e;
        }
    }

    public static void refreshAndroidGallery(Uri fileUri) {
        // From KitKat on, only the new file is scanned; older versions announce the whole external
        // storage as remounted, which rescans everything. The broadcast goes through
        // getActiveContext(), so setActiveContext must have run first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(fileUri);
            getActiveContext().sendBroadcast(intent);
        } else {
            getActiveContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }


    /**
     * Only the three pure rotation values map to degrees; mirrored orientations and unknown values
     * give 0, which means no rotation.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
