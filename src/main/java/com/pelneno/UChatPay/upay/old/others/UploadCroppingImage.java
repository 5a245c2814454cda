/*
 * Lets the user take or pick a photo, crop it, save the crop as a JPEG and pass its path to other
 * screens through their static fields. onCreate reads the static source flags on BaseActivity. If
 * the camera permission check passes, it opens the camera at once. Otherwise it asks for
 * permissions, and onRequestPermissionsResult opens the camera or the gallery picker.
 * onActivityResult decodes, scales and rotates the image through compressImage and loads it into
 * the crop view. The done icon starts an async crop, and onCropImageComplete writes the file and
 * closes the screen, where onBackPressed clears the source flags.
 */
package com.pelneno.UChatPay.upay.old.others;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.business.CompanyAttachment1;
import com.pelneno.UChatPay.upay.activity.business.CompanyAttachment2;
import com.pelneno.UChatPay.upay.activity.individual.PersonalAttachment;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadCroppingImage extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {

    CropImageView ivCrop;
    private ImageView doneIcon, leftIcon;
    /**
     * Set from outside this class and read in onCreate and compressImage: when false the crop is
     * locked to 3:4 and EXIF rotation applies; when true there is no fixed ratio and only portrait
     * images are turned.
     */
    public static boolean bottomImage = false;
    /**
     * Holds either a filesystem path or, after a camera capture with an output uri, the uri's
     * string form; compressImage decodes and reads EXIF from it.
     */
    private String picturePath;
    /**
     * Set just before the camera is launched and read back in onActivityResult; when it is null
     * the image uri is taken from the result intent instead.
     */
    private Uri mImageUri;
    /**
     * Written by compressImage as "landscape" or "portrait" and read there to decide the
     * bottom-image rotation.
     */
    private String imageType;
    /**
     * The same codes tag both the permission requests and the activity launches, so each one ties
     * a permission result to the matching activity result.
     */
    private static final int CAMERA_REQUEST = 10;
    private static final int GALLERY_REQUEST = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropping_circle);

        doneIcon = findViewById(R.id.doneIcon);
        leftIcon = findViewById(R.id.leftIcon);
        ivCrop = findViewById(R.id.cropImageView);
        // Registering here routes the result of getCroppedImageAsync to onCropImageComplete.
        ivCrop.setOnCropImageCompleteListener(this);
        if (!bottomImage) {
            ivCrop.setAspectRatio(3, 4);
        }

        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once; the cropped bitmap arrives later in onCropImageComplete.
                ivCrop.getCroppedImageAsync();
            }
        });
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed so the source flags are reset.
                onBackPressed();
            }
        });

        // The camera wins when both flags are set; when neither is set nothing is launched and the
        // crop view stays empty.
        if (BaseActivity.useCamera) {
            if (PermissionsCheck.checkCameraPermission(UploadCroppingImage.this)) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Lollipop up the camera writes to a FileProvider content uri with a read
                // grant; below that it gets a plain file uri to a temp file on external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mImageUri = getOutputMediaFileUri();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.quickCapture", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                } else {
                    File tempFile = null;
                    try {
                        tempFile = createTemporaryFile(getResources().getString(R.string.app_folder_name), ".jpg");
                        // createTempFile makes the file to reserve a unique name; deleting it
                        // leaves only the path for the camera to write to. If creation fails the
                        // screen closes before launching anything.
                        tempFile.delete();
                    } catch (Exception e) {
                        onBackPressed();
                        return;
                    }
                    mImageUri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                }
                // The capture result comes back to onActivityResult under CAMERA_REQUEST.
                startActivityForResult(intent, CAMERA_REQUEST);

            } else {
                ActivityCompat.requestPermissions(UploadCroppingImage.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, CAMERA_REQUEST);

            }
        } else if (BaseActivity.useGallery) {
            // The gallery is never opened directly; the picker starts only from
            // onRequestPermissionsResult after storage permission is granted.
            ActivityCompat.requestPermissions(UploadCroppingImage.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_REQUEST);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Bitmap bitmap = result.getBitmap();
        FileOutputStream fos = null;
        File file = null;
        try {
            String extr = getFilesDir().toString();
            // The crop is written to <filesDir>/<app_folder_name>/Upload/uploadtest.jpg, one mkdir
            // per level with the parent first, so each crop overwrites the previous one.
            File mFolder = new File(extr, getResources().getString(R.string.app_folder_name));
            mFolder.mkdir();
            File mFolderUpload = new File(mFolder, "Upload");
            mFolderUpload.mkdir();
            file = new File(mFolderUpload, "uploadtest.jpg");
            fos = new FileOutputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100; the JPEG is built in memory and written to the file in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            fos.write(byteArrayOutputStream.toByteArray());
            // The stream is closed here and again in finally; closing an already closed
            // FileOutputStream has no effect.
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing file on any failure stops the finally block from handing out a path to a
            // missing or partial image.
            file = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // The saved path is handed back through static fields, and every attachment screen
                // whose marker field is non-null receives it, so more than one can be set. This
                // runs in finally, but only hands the path on when writing the file succeeded.
                if (file != null && PersonalAttachment.checkAttachment != null) {
                    PersonalAttachment.picturePath = file.toString();
                }
                if (file != null && CompanyAttachment1.attachment1 != null) {
                    CompanyAttachment1.picturePath = file.toString();
                }
                if (file != null && CompanyAttachment2.attachment1 != null) {
                    CompanyAttachment2.picturePath = file.toString();
                }
                // Closes the screen whether or not the save worked.
                onBackPressed();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less gallery pick matches neither this branch nor the camera branch,
        // so it falls to the last else and closes the screen.
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                // Reads the DATA column of the first returned row as the picked image's file path.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);

                cursor.close();
                // A null or empty path closes the screen, since compressImage first tries to
                // decode straight from this path.
                if (picturePath == null || picturePath.equalsIgnoreCase("")) {
                    onBackPressed();
                } else {
                    try {
                        Bitmap bm = compressImage(selectedImage, picturePath);
                        ivCrop.setImageBitmap(bm);
                    } catch (Exception e) {
                        onBackPressed();
                    }
                }
            } else {
                onBackPressed();
            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (mImageUri != null) {
                    getContentResolver().notifyChange(mImageUri, null);
                    // This is a uri string, not a file path, so decodeFile in compressImage
                    // returns null and the bitmap is loaded through the content resolver instead.
                    picturePath = mImageUri.toString();
                    try {
                        Bitmap bm = compressImage(mImageUri, picturePath);
                        ivCrop.setImageBitmap(bm);
                        // On Samsung devices the crop view gets a further fixed 90 degree turn on
                        // top of whatever compressImage applied.
                        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            ivCrop.setRotatedDegrees(90);
                        }
                    } catch (Exception e) {
                        onBackPressed();
                    }
                } else {
                    // With no output uri, the image location comes from the result intent and is
                    // resolved to a file path through the media store.
                    Uri selectImageUri = data.getData();
                    picturePath = getRealPathFromUri(getApplicationContext(), selectImageUri);
                    try {
                        Bitmap bm = compressImage(selectImageUri, picturePath);
                        ivCrop.setImageBitmap(bm);
                    } catch (Exception e) {
                        onBackPressed();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onBackPressed();
            } else {
                onBackPressed();
            }
        } else {
            // Any other request code closes the screen.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit from this screen goes through here, so the next launch starts with neither
        // source selected unless the caller sets one again.
        BaseActivity.useCamera = false;
        BaseActivity.useGallery = false;
        super.onBackPressed();
    }

    private Uri getOutputMediaFileUri() {
        // The authority passed is the package name, so FileProvider needs a provider declared with
        // that authority or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                this,
                getApplicationContext()
                        .getPackageName(), getOutputMediaFile());
    }

    /**
     * Builds, but does not create, a path under the public Pictures/MyCameraApp folder; returns
     * null if that folder cannot be made.
     */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // The name is "UPAY_" plus yyyyMMdd_HHmmss plus ".jpg", so two captures in the same second
        // share one path.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "UPAY_" + timeStamp + ".jpg");
        return mediaFile;
    }


    // Call to create temp File upon capture of image file
    private File createTemporaryFile(String part, String ext) throws Exception {

        // The temp folder is <external storage root>/<app_folder_name>/Temp, made one level at a
        // time.
        File extr = Environment.getExternalStorageDirectory();
        File mFolder = new File(extr.toString(), getResources().getString(R.string.app_folder_name));
        mFolder.mkdir();

        File mFolderTemp1 = new File(mFolder, "Temp");
        if (!mFolderTemp1.exists()) {
            mFolderTemp1.mkdir();
        }

        File tempDir = mFolderTemp1;
        // createTempFile puts generated characters between prefix and suffix, and throws
        // IllegalArgumentException if the prefix is under three characters.
        File tempFile = File.createTempFile(part, ext, tempDir);
        return tempFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST:
                // The first result, WRITE_EXTERNAL_STORAGE in both request arrays, is checked,
                // and the camera permission must also be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(UploadCroppingImage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // Same camera launch as in onCreate, now that permissions are granted.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mImageUri = getOutputMediaFileUri();
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extra.quickCapture", true);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    } else {
                        File tempFile = null;
                        try {
                            tempFile = createTemporaryFile(getResources().getString(R.string.app_folder_name), ".jpg");
                            tempFile.delete();
                        } catch (Exception e) {
                        }
                        mImageUri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

                    }
                    startActivityForResult(intent, CAMERA_REQUEST);

                } else {
                    // Only a toast is shown; the screen stays open with an empty crop view.
                    BaseActivity.showToast(UploadCroppingImage.this, "Permissions Denied.");
                }
                break;

            case GALLERY_REQUEST:
                // Only the first result, WRITE_EXTERNAL_STORAGE, is checked before opening the
                // picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The picked image comes back to onActivityResult under GALLERY_REQUEST.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, GALLERY_REQUEST);
                } else {
                    BaseActivity.showToast(UploadCroppingImage.this, "Permissions Denied.");
                }
                break;
        }
    }

    /**
     * Scales so the shorter side is 1080 and the aspect ratio is kept. For example, 4000x3000 has
     * ratio 1.333, so it is landscape and becomes 1440x1080. 3000x4000 has ratio 0.75 and becomes
     * 1080x1440, and a square image counts as portrait and becomes 1080x1080.
     */
    private Bitmap compressImage(Uri selectedImage, String cameraPath) {
        int new_width = 1080;
        int new_height = 1080;
        Bitmap bitmap = BitmapFactory.decodeFile(cameraPath);
        if (bitmap == null) {
            ContentResolver cr = getContentResolver();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Float division keeps the fractional ratio; if both decodes failed the bitmap is null,
        // this throws, and each caller's catch closes the screen.
        float aspect_ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        // Aspect ration is lanscape if ratio > 1.0
        if (aspect_ratio > 1.0f) {
            imageType = "landscape";
            new_width = (int) (new_width * aspect_ratio);
        } else {
            imageType = "portrait";
            new_height = (int) (new_height / aspect_ratio);
        }

        Bitmap new_bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);

        try {
            // Orientation is read from the path string, falling back to ORIENTATION_NORMAL when
            // the tag is absent.
            int orientation = new ExifInterface(cameraPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationDegrees = exifToDegrees(orientation);
            Matrix matrix = new Matrix();
            // ORIENTATION_UNDEFINED is 0, so an undefined orientation gets no rotation here even
            // though exifToDegrees maps it to 90.
            if (orientation != 0) {
                matrix.preRotate(rotationDegrees);
            }
            String manufacturer = Build.MANUFACTURER;
            if (bottomImage) {
                // Portrait images for the bottom slot are always turned as for a 270 degree EXIF rotation
                Matrix bottomMatrix = new Matrix();
                if (imageType.equalsIgnoreCase("portrait")) {
                    bottomMatrix.preRotate(exifToDegrees(ExifInterface.ORIENTATION_ROTATE_270));
                }
                // The EXIF matrix is ignored for the bottom image, so a landscape bottom image
                // goes through an identity matrix and is returned unturned.
                new_bitmap = Bitmap.createBitmap(new_bitmap, 0, 0, new_width, new_height, bottomMatrix, true);
            } else {
                // Rotating by 90 or 270 swaps the output size, for example 1080x1440 becomes
                // 1440x1080.
                new_bitmap = Bitmap.createBitmap(new_bitmap, 0, 0, new_width, new_height, matrix, true);
            }
        } catch (IOException e) {
            // No readable EXIF data at this path; the scaled bitmap is returned unrotated
        }
        return new_bitmap;
    }

    /**
     * Returns the DATA column of the first row. getColumnIndexOrThrow throws
     * IllegalArgumentException when that column is missing, and the finally block closes the
     * cursor on every path.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared image store under the title "Title" and
        // returns the new entry's uri as a string, which is parsed back into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    // Maps an EXIF orientation value to degrees; an undefined orientation counts as 90
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return 90;
        }
        // ORIENTATION_NORMAL and the flip and transpose values all fall through to 0 degrees.
        return 0;
    }
}
