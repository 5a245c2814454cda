/*
 * An activity that gets a picture from the camera, the gallery or an album, scales and rotates it,
 * and shows it in a square crop view. onCreate asks for storage permissions, plus camera
 * permission for the camera, according to the useCamera, useGallery and useAlbum flags.
 * onRequestPermissionsResult then starts the capture or pick intent under the same request code.
 * onActivityResult turns the returned image into a path and URI, loads it through compressImage
 * and places it in the crop view, and the done icon starts an asynchronous crop. ImageSendAsyntask
 * posts an image file with credentials and a JSON payload as a multipart request and reports the
 * server's answer through dialogs.
 */
package com.pelneno.UChatPay.chat.others;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CroppingImage extends BaseActivityChat implements CropImageView.OnCropImageCompleteListener
{
	CropImageView ivCrop;

	private ProgressDialog accountDetailsProgress;

	private ImageView doneIcon,leftIcon;
	/**
	 * Raw server response from ImageSendAsyntask, written on the background thread and read in
	 * onPostExecute. It is left untouched when the request throws.
	 */
	public String getResult;

	/**
	 * The URI the camera is told to write to. It is set in onRequestPermissionsResult before the
	 * capture starts and read back in onActivityResult.
	 */
	private Uri mImageUri;

	private String picturePath;

	private File picturePathFile;

	/**
	 * Each code is used both for the permission request and for the activity started after it,
	 * which links the two callbacks.
	 */
	private final static int CAMERA_REQUEST = 10;
	private final static int GALLERY_REQUEST = 20;
	private final static int ALBUM_REQUEST = 30;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.croppingimage);

		{
			doneIcon = (ImageView) findViewById(R.id.doneIcon);
			leftIcon  = (ImageView) findViewById(R.id.leftIcon);
			ivCrop = (CropImageView) findViewById(R.id.cropImageView);
			ivCrop.setOnCropImageCompleteListener(this);
			// A 1:1 ratio fixes the crop window to a square.
			ivCrop.setAspectRatio(1, 1);
			{
				doneIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cropping runs off the UI thread and reports to onCropImageComplete.
						ivCrop.getCroppedImageAsync();
					}
				});
				leftIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onBackPressed();
					}
				});

			}

			{
				// The flags are checked in the order camera, gallery, album, so only the first one
				// set triggers a permission request. With none set, nothing is started.
				if (useCamera) {
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA },
							CAMERA_REQUEST);
				}

				else if (useGallery) {
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
					},
							GALLERY_REQUEST);
				}

				else if (useAlbum) {
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
					},
							ALBUM_REQUEST);
				}
			}
		}



	}



	/**
	 * The crop result is not read here. Completing a crop leaves through onBackPressed and shows a
	 * toast.
	 */
	@Override
	public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
		onBackPressed();
		Toast.makeText(this, "Can't load image", Toast.LENGTH_SHORT).show();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;

		// Gallery picks resolve a file path from the MediaStore DATA column. A missing cursor, a
		// null or empty path, or any loading failure shows a toast and leaves.
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {

			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();

				if (picturePath != null && !picturePath.equalsIgnoreCase("")) {

					try {
						bitmap = compressImage(selectedImage, picturePath);
						ivCrop.setImageBitmap(bitmap);

					} catch (Exception e) {
						showToast(getApplicationContext(), "Cant use that image");
						onBackPressed();
					}
				}

				else {
					showToast(getApplicationContext(), "Cant use that image");
					onBackPressed();
				}
			}

			else {
				showToast(getApplicationContext(), "Cant use that image");
				onBackPressed();
			}
		}

		else if (requestCode == CAMERA_REQUEST) {

			if (resultCode == RESULT_OK) {

				// mImageUri was set before the camera started, so the picture is read from it. Its
				// string form carries the URI scheme rather than a plain file path, so decodeFile
				// in compressImage returns null and the image is loaded through the content
				// resolver.
				if (mImageUri != null) {

					// Tells observers of mImageUri that its content changed after the capture.
					getContentResolver().notifyChange(mImageUri, null);

					picturePath = mImageUri.toString();

					try {

						bitmap = compressImage(mImageUri, picturePath);
						ivCrop.setImageBitmap(bitmap);

					} catch (Exception e) {

						showToast(getApplicationContext(), "Cant use that image");

						onBackPressed();
					}
				}

				else {

					// With no stored output URI, the image URI is taken from the returned Intent
					// and resolved to a file path.
					Uri selectedImageUri = data.getData();

					picturePath = getRealPathFromUri(getApplicationContext(), selectedImageUri);

					try {

						bitmap = compressImage(selectedImageUri, picturePath);
						ivCrop.setImageBitmap(bitmap);

					} catch (Exception e) {

						showToast(getApplicationContext(), "Cant use that image");
						onBackPressed();
					}
				}
			}

			else if (resultCode == RESULT_CANCELED) {
				// A cancelled result and any other non-OK result are handled the same way.
				showToast(this, "Picture was not taken");
				onBackPressed();
			}

			else {
				showToast(this, "Picture was not taken");
				onBackPressed();
			}
		}
		
		else if (requestCode == ALBUM_REQUEST && resultCode == RESULT_OK && data != null) {

			// Album picks follow the same steps as gallery picks, under their own request code.
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();

				if (picturePath != null && !picturePath.equalsIgnoreCase("")) {

					try {
						bitmap = compressImage(selectedImage, picturePath);
						ivCrop.setImageBitmap(bitmap);

					} catch (Exception e) {
						showToast(getApplicationContext(), "Cant use that image");
						onBackPressed();
					}
				}

				else {
					showToast(getApplicationContext(), "Cant use that image");
					onBackPressed();
				}
			}

			else {
				showToast(getApplicationContext(), "Cant use that image");
				onBackPressed();
			}
		}

		else {

			// Any other request code, or a gallery or album result that is not OK or carries no
			// data, just leaves the screen.
			onBackPressed();
		}
	}

	/**
	 * Every failure and cancel path above leaves through here, so the three source flags are reset
	 * whenever the screen is left that way.
	 */
	@Override
	public void onBackPressed()
	{
		useCamera = false;
		useGallery= false;
		useAlbum = false;


		super.onBackPressed();
	}

	/**
	 * The FileProvider authority is the package name, so a provider with exactly that authority
	 * must be declared, or getUriForFile throws.
	 */
	private Uri getOutputMediaFileUri(){
		return FileProvider.getUriForFile(this,this.getApplicationContext().getPackageName(),getOutputMediaFile());
	}

	//create a new file to store the image
	private File getOutputMediaFile(){

		// The file name is fixed as the app folder name plus "_.jpg" under DCIM, so every capture
		// on this path writes to the same file.
		return new File(Environment.getExternalStorageDirectory() + "/DCIM/"
				,getResources().getString(R.string.app_folder_name) +"_" +".jpg");
	}

	/**
	 * Creates the app folder and its Temp subfolder on external storage if they are absent, then a
	 * uniquely named file in Temp. part must be at least three characters, or createTempFile
	 * throws.
	 */
	private File createTemporaryFile(String part, String ext) throws Exception
	{
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root, getResources().getString(R.string.app_folder_name));

		//if app folder doesnt exits, create this.
		myDir.mkdir();

		myDir = new File(myDir, "Temp");

		if (!myDir.exists())
		{
			myDir.mkdir();
		}

		File tempFile = File.createTempFile(part, ext, myDir);
		return tempFile;
	}

	/**
	 * Parameters by index: 0 upload URL, 1 id, 2 pw, 3 msgID, 4 local image path, 5 JSON text, 6
	 * name of the part that carries that JSON.
	 */
	private class ImageSendAsyntask extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute()
		{

			// Built on the context returned by BaseActivityChat.getActiveContext() and made
			// non-cancelable; it is dismissed only in onPostExecute.
			accountDetailsProgress = new ProgressDialog(BaseActivityChat.getActiveContext());
			accountDetailsProgress.setTitle("Image Uploading");
			accountDetailsProgress.setMessage("Please wait..");
			accountDetailsProgress.show();
			accountDetailsProgress.setCancelable(false);
			accountDetailsProgress.setCanceledOnTouchOutside(false);

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The file at arg0[4] is decoded in full and re-encoded as JPEG at quality 90 before
			// upload.
			Bitmap bitmap = BitmapFactory.decodeFile(arg0[4], options);
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = 2;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			byte[] byte_arr = stream.toByteArray();

			InputStream inputStream = null;

			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(arg0[0]);
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayBody bab = new ByteArrayBody(byte_arr, "image.jpg");

				JSONObject json = new JSONObject(arg0[5]);

				// The parts sent are id, pw, msgID, type, the JSON under the caller-chosen part
				// name, the JPEG as "file" named image.jpg, and reply carrying replymessageID.
				reqEntity.addPart("id", new StringBody(arg0[1]));
				reqEntity.addPart("pw", new StringBody(arg0[2]));
				reqEntity.addPart("msgID", new StringBody(arg0[3]));
				reqEntity.addPart("type", new StringBody(imageTypeDownload));
				reqEntity.addPart(arg0[6], new StringBody(json.toString()));
				reqEntity.addPart("file", bab);
				reqEntity.addPart("reply", new StringBody(replymessageID));

				httppost.setEntity(reqEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				// Any exception in the request is swallowed and leaves getResult as it was. The
				// method always returns null, so onPostExecute reads getResult instead of its
				// argument.
				getResult = RestClientChat.convertStreamToString(inputStream);
				inputStream.close();

			} catch (Exception e) {

			}

			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{

			// A null or empty response is reported as a connection failure.
			accountDetailsProgress.dismiss();

			if (getResult == null || getResult.length() == 0)
			{ nointernetConnection(); return; }

			try
			{

				// Any malformed JSON in the response ends handling silently, with no dialog.
				JSONObject jsone = new JSONObject(getResult);

				String parseError = jsone.getString("error");

				// An empty "error" string means success and leads to the two refresh calls below;
				// their failures are only logged.
				if (parseError.length() == 0)
				{

					try { //trys to re-read data from server

						WebSocket.updateChatAndChatRoom();
						ChatroomActivityChat.makeChatroomListBottom();

					}

					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{ //data from server has error

					String error = "";

					try
					{

						// Otherwise error is itself JSON, and its message may be an object whose
						// keys map to arrays of strings. All those strings are joined with blank
						// lines, so {"file":["too big"],"pw":["wrong"]} gives "too big\n\nwrong"
						// in key-iteration order. A message that is not such an object is shown as
						// it is. An error without a message leaves error empty, so failed shows
						// its default text.
						parseError = new JSONObject(parseError).getString("message");

						try
						{

							JSONObject jsoneError = new JSONObject(parseError);

							Iterator<String> keys = jsoneError.keys();

							while(keys.hasNext())
							{

								String key = keys.next();

								JSONArray jsonArray = new JSONArray(jsoneError.getString(key));

								for(int i = 0 ; i < jsonArray.length() ; i++)
								{
									if (error.length() == 0)
										error += jsonArray.getString(i);

									else
										error += "\n\n" + jsonArray.getString(i);
								}

							}

						}

						catch (Exception e)
						{
							error = parseError;
						}

					}

					catch (Exception e)
					{ }

					failed(error);
				}

			}

			catch (Exception e) { }

			super.onPostExecute(result);

		}

	}
	
	/**
	 * Only the three plain rotations map to degrees. Normal, undefined and the flip orientations
	 * all give 0.
	 */
	private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }

        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else {
            return 0;
        }
    }
	
	/**
	 * Scales the image so its shorter side becomes 1080 px while keeping the aspect ratio, then
	 * rotates it by its EXIF orientation.
	 */
	private Bitmap compressImage(Uri selectedImageUri, String imagePath) {

		//Uri to bitmap
		Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePath);

		// decodeFile returns null when imagePath is not a readable file, so the image is loaded
		// through the URI instead. If that also fails, getWidth below throws, and every caller
		// treats that as an unusable image.
		if(bitmapOrg == null) {
			ContentResolver resolver = getContentResolver();
			try {
				bitmapOrg = MediaStore.Images.Media.getBitmap(resolver, selectedImageUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// For example, 4000x3000 gives ratio 1.333, so width is (int)(1080*1.333)=1440 and height
		// 1080. 3000x4000 gives ratio 0.75, so height is 1440 and width 1080. A square takes the
		// else branch as 1080x1080, and smaller images are scaled up.
		float ratio = (float)bitmapOrg.getWidth()/bitmapOrg.getHeight();

		int size = 1080;
		int height;
		int width;

		if(ratio>1){
			width = (int) (size*ratio);
			height = size;
		}
		else{
			height = (int) (size/ratio);
			width = size;
		}

		Bitmap scs = Bitmap.createScaledBitmap(bitmapOrg, width, height, true);

		try {
			// EXIF is read from imagePath, so a path that is not a readable file throws
			// IOException and the scaled bitmap is returned unrotated.
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			final int rotationInDegrees = exifToDegrees(orientation);
			Matrix matrix = new Matrix();
			if (orientation != 0f) {
				matrix.preRotate(rotationInDegrees);
			}
			// Rotating by 90 or 270 swaps the width and height of the result.
			Bitmap rotatedBitmap = Bitmap.createBitmap(scs, 0, 0, width, height, matrix, true);
			scs = rotatedBitmap;

		} catch (IOException e) { }

		return scs;
	}


	/**
	 * Returns the DATA column of the first row. getColumnIndexOrThrow throws if that column is
	 * missing, and the cursor is closed in finally even after the return.
	 */
	private String getRealPathFromUri(Context context, Uri selectedImageUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(selectedImageUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}



	//Failed method
	protected void failed(String reason)
	{

		// An empty reason is replaced by a fixed default message.
		if (reason.length() == 0 || reason.equalsIgnoreCase(""))
			reason = "Something wrong with Zapp server, please report this to the support team.";

		//create a alertdialog
		AlertDialog.Builder alertbox = new AlertDialog.Builder(BaseActivityChat.getActiveContext())
				.setCancelable(false)
				.setTitle(BaseActivityChat.getActiveContext().getResources().getString(R.string.app_name))
				.setMessage(reason)
				.setPositiveButton("BACK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		// The only button has an empty handler, so the dialog simply closes through the default
		// button behavior.
		alertbox.show();

	}

	/**
	 * Shown by ImageSendAsyntask when the response is empty. It is the same non-cancelable
	 * one-button dialog as failed.
	 */
	protected void nointernetConnection()
	{

		//create a alertdialog
		AlertDialog.Builder alertbox = new AlertDialog.Builder(BaseActivityChat.getActiveContext())
				.setCancelable(false)
				.setTitle(BaseActivityChat.getActiveContext().getResources().getString(R.string.app_name))
				.setMessage("Something wrong with internet connection.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {

			case CAMERA_REQUEST:

				// Only grantResults[0], the result for the first permission requested, decides
				// whether to continue.
				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED)
				{

					final Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// From Lollipop on, the output URI comes from FileProvider and the camera app
					// is granted read access to it. Below that, a temp file is created and then
					// deleted, so only its path is kept for the camera to write to.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
						mImageUri = getOutputMediaFileUri();
						takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					}
					else {

						File photo = null;
						try {
							photo = createTemporaryFile(getResources().getString(R.string.app_folder_name), ".jpg");
							photo.delete();
						} catch (Exception e) {

						}
						mImageUri = Uri.fromFile(photo);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					}

					useCamera = false;

					startActivityForResult(takePictureIntent, CAMERA_REQUEST);


				}

				else
					showToast(this, "Permission is Denied");

				break;

			case GALLERY_REQUEST:

				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED)
				{

					// ACTION_PICK on the external images collection; the picked URI comes back in
					// onActivityResult under GALLERY_REQUEST.
					final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					useGallery = false;
					startActivityForResult(intent, GALLERY_REQUEST);

				}

				else
					showToast(this, "Permission is Denied");


				break;

			case ALBUM_REQUEST:

				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED)
				{

					// The same picker as the gallery case, but it returns under ALBUM_REQUEST, so
					// onActivityResult takes the album branch.
					final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					useGallery = false;
					startActivityForResult(intent, ALBUM_REQUEST);

				}

				else
					showToast(this, "Permission is Denied");


				break;
		}
	}
}
