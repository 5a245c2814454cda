/*
 * Lists PDF files found on external storage and sends the one the user picks into the current
 * chat. When the static path list is empty, onCreate asks for storage permissions, and on grant
 * shareAsyntask walks external storage in the background and fills the list adapter. Tapping a row
 * asks for confirmation; the file is then read into fileBytes, copied into the app folder, written
 * as a message to the local chat databases and uploaded by an AsyncTask. Broadcast chats get one
 * record and one upload per member rather than one for the whole chat.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.ShareDocumentAdapter;
import com.pelneno.UChatPay.chat.adapter.ShareDocumentObject;
import com.pelneno.UChatPay.chat.others.RestClientChat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDocument extends BaseActivityChat {
	private ImageView iconleft, iconRight;
	private TextView centerTitle;
	/**
	 * Request code that onRequestPermissionsResult matches to start the storage scan.
	 */
	private static final int GALLERY_REQUEST = 20;
	private FrameLayout headerHeader;
	private ProgressDialog shareProgress;
	/**
	 * Static, so found paths outlive this activity: once filled, later openings skip both the
	 * permission request and the scan and show the same list. Search_Dir only appends to it.
	 */
	public static ArrayList<String> arrayList = new ArrayList<String>();
	private View header;
	private ListView listFile;
	/**
	 * Path of the file picked in the confirmation dialog.
	 */
	private String outputFile;
	/**
	 * Whole content of the picked file. The upload tasks read this field in doInBackground, not a
	 * task parameter, so they send whatever it holds when they run.
	 */
	private byte[] fileBytes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedocument);
		setTopColor(this);
		setActiveContext(this);
		headerSetup();
		listFile = (ListView) findViewById(R.id.listFile);
		shareDocumentAdapter = new ShareDocumentAdapter(getApplicationContext(), R.layout.sharedocumentadapter);
		// Both are cleared so the list starts empty before rows from arrayList or the scan are
		// added.
		shareDocumentAdapter.clear();
		shareDocumentObject.clear();

		listFile.setAdapter(shareDocumentAdapter);

		listFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Each row holds the full file path in nameUri and the shown name in namePdf, and
				// both go to the confirmation dialog.
				TextView uri = (TextView) view.findViewById(R.id.nameUri);
				TextView name = (TextView) view.findViewById(R.id.namePdf);
				String name2 = name.getText().toString();
				String url = uri.getText().toString();
				alertDialog(url, name2);
			}

		});

		// An empty list means no scan has run yet, so permission is requested first and the scan
		// starts from onRequestPermissionsResult.
		if (arrayList == null || arrayList.size() == 0) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, GALLERY_REQUEST);
		} else {
			for (int i = 0; i < arrayList.size(); i++) {
				shareDocumentAdapter.add(new ShareDocumentObject(arrayList.get(i)));
			}
			shareDocumentAdapter.notifyDataSetChanged();
		}

	}

	// Recursively collects the paths of all .pdf files under dir
	private void Search_Dir(File dir) {
		String pdfPattern = ".pdf";

		try {
			// listFiles returns null for unreadable entries, which the check below skips. An
			// exception ends the scan of this directory only, and paths already added stay in the
			// list.
			File FileList[] = dir.listFiles();

			if (FileList != null) {
				for (int i = 0; i < FileList.length; i++) {
					if (FileList[i].isDirectory()) {
						Search_Dir(FileList[i]);
					} else {
						// The match is case-sensitive, so a name ending in ".PDF" is not listed.
						if (FileList[i].getName().endsWith(pdfPattern)) {
							String mp3fileName = FileList[i].toString();
							arrayList.add(mp3fileName);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	protected void alertDialog(final String uri, final String pdfName) {
		@SuppressWarnings("unused")
		AlertDialog dialog = new AlertDialog.Builder(ShareDocument.this)
				.setCancelable(true)
				.setTitle("Share Document")
				.setMessage("Are you sure you want to share this document?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						File f = new File(uri);
						outputFile = f.toString();

						// Integer division rounds down to whole megabytes: a 10.9 MB file gives 10
						// and is sent, while an 11 MB file gives 11 and is refused.
						int file_size = Integer.parseInt(String.valueOf(f.length() / 1048576));
						if (file_size > 10) {
							BaseActivityChat.showToast(getApplicationContext(), "File is too big");
						} else {
							try {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								FileInputStream fis = new FileInputStream(new File(outputFile));
								byte[] buf = new byte[1024];
								int n;
								// Reads 1024-byte chunks until read returns -1 at end of file, so
								// the whole file ends up in memory.
								while (-1 != (n = fis.read(buf)))
									bos.write(buf, 0, n);
								fis.close();
								fileBytes = bos.toByteArray();
								String encodedString = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
								
								
								//Directory
								File myFile;

								String filepath = android.os.Environment.getExternalStorageDirectory().toString();
								// The copy goes to <external
								// storage>/<app_folder_name>/File/<pdfName>, and mkdir leaves
								// folders that already exist untouched.
								File direct = new File(filepath, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));

								direct.mkdir();
								File fileDirectory = new File(direct, "File");
								fileDirectory.mkdir();
								myFile = new File(fileDirectory, pdfName);
								try {
									// The copy is made only when no file of that name exists, so
									// an older file with the same name is kept and its path goes
									// into the message.
									if (!myFile.exists()) {
										myFile.createNewFile();
										ViewImage.copyFile(new File(outputFile), myFile);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								
								
								// For any chat that is not a broadcast, one local record with
								// status "0" is stored and one upload is made for the chat itself.
								if (!pchatPrivate.equals(groupBroadcast)) {
									String messageType = fileTypeDownload;
									String messageTime = timeUTC();
									String messagekey = generateUUID();
									String messageBody = createBodyMessage("Share Document", messageType, "", "", pdfName, myFile.getAbsolutePath(), messagekey, replymessageID);

									ChatroomActivityChat.getDateOfNewMessages(messageTime);
									final ChatroomObject obj = new ChatroomObject(pchatID, pchatNumber, phoneNumberID,
											messagekey, messageBody, fileTypeDownload, messageTime, "", "0");
									chatroomObject.add(obj);
									dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messagekey, messageBody, fileTypeDownload, messageTime, "", "0");

									// A private chat's summary row is deleted and inserted again,
									// while group chats update their row in place.
									if (pchatPrivate.equals(privateFriends)) {
										dBChat.deleteRecord(pchatID);
										dBChat.insertRecord(pchatID, pchatName, messageBody, fileTypeDownload, pchatNumber, messageTime, pchatImage, "1", "", pchatPrivate);
									} else {
										dBChat.updateMessageBody(pchatID, messageBody, "1", groupFriends, "", messageTime);
									}
									try {
										chatroomAdapter.notifyDataSetChanged();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									cleanSystemGarbage();
									WebSocket.updateChatAndChatRoom();
									ChatroomActivityChat.makeChatroomListBottom();					

									String urlupload = urlUpload;
									JSONObject pubEncKey = new JSONObject();
									try {
										// The key JSON maps pchatID to that member's key, and the
										// "friends" or "groups" argument becomes the name of the
										// multipart field that carries it.
										if (pchatPrivate.equals(privateFriends)) {
											pubEncKey.put(pchatID, dBContact.getMemberKey(pchatID));
											new DocumentSendAsyntask().execute(urlupload, userID, userPassword, messagekey, fileBytes.toString(), pubEncKey.toString(),	"friends", pdfName, replymessageID);

										} else { 
											pubEncKey.put(pchatID, dBContact.getMemberKey(pchatID));
											new DocumentSendAsyntask().execute(urlupload, userID, userPassword, messagekey, fileBytes.toString(), pubEncKey.toString(), "groups", pdfName, replymessageID);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The activity closes right after the upload is queued, and
									// the task finishes in the background.
									onBackPressed();

								}

								else {
									String messageType = fileTypeDownload;
									String messageTime = timeUTC();
									String messagekey = generateUUID();
									String messageBody = createBodyMessage("Share Document", messageType, "", "", pdfName, myFile.getAbsolutePath(), messagekey, replymessageID);

									ChatroomActivityChat.getDateOfNewMessages(messageTime);
									// The broadcast chat keeps a single summary record with status
									// "2", and each member gets a separate record below.
									final ChatroomObject obj = new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messagekey, messageBody, fileTypeDownload, messageTime, "", "2");
									chatroomObject.add(obj);
									dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messagekey, messageBody, fileTypeDownload, messageTime, "", "2");
									dBChat.updateMessageBody(pchatID, messageBody, "2", groupBroadcast, "", messageTime);

									String groupmembers = dBChat.getGroupMember(pchatID);
									// Turns the stored member map into id:value pairs, for example
									// {"a":"x", "b":"y"} becomes a:x,b:y, then ["a:x","b:y"],
									// which gives the member ids a and b.
									groupmembers = groupmembers.replace("{", "").replace("}", "").replace("\"", "").replace(" ", "");
									String[] arrayIds = groupmembers.split(",");
									String messageBody2 = "Share Document";

									for (int i = 0; i < arrayIds.length; i++) {
										String uniqueMsgId = arrayIds[i];
										String[] splitKey = uniqueMsgId.split(":");
										// The sender's own id is skipped, so one record and one
										// upload with a new message id are made for each other
										// member.
										if (!splitKey[0].equals(userID)) {
											String encryptionKey = dBChat.getGroupEncryptionKey(splitKey[0]);
											String messageid = generateUUID();
											messageBody2 = createBodyMessage("Share Document", messageType, "", "", pdfName, myFile.getAbsolutePath(), messageid, replymessageID);
											dBChatroom.insertRecord(splitKey[0], splitKey[0], phoneNumberID, messageid, messageBody2, fileTypeDownload, messageTime, "", "0");
											String urlupload = urlUpload;
											JSONObject pubEncKey2 = new JSONObject();
											try {
												pubEncKey2.put(splitKey[0], dBContact.getMemberKey(splitKey[0]));
												new DocumentSendAsyntaskBroadCast().execute(urlupload, userID, userPassword, messageid, fileBytes.toString(), pubEncKey2.toString(), "friends", pdfName, replymessageID);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									cleanSystemGarbage();
									WebSocket.updateChatAndChatRoom();
									ChatroomActivityChat.makeChatroomListBottom();
									onBackPressed();
								}
								
								// Cleared so the next message sent is not marked as a reply.
								replymessageID = "";

							} catch (Exception e) {
								// Any failure while reading, copying or recording is only logged,
								// and the dialog is already gone.
								showLOG(e.getMessage());
							}

						}

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Set before super so getActiveContext, which the share flow uses to look up resources,
		// points at this activity.
		setActiveContext(ShareDocument.this);
		super.onResume();
	}

	private void headerSetup() {
		header = findViewById(R.id.header);
		headerHeader = (FrameLayout) header.findViewById(R.id.header);
		centerTitle = (TextView) header.findViewById(R.id.centerTitle);
		iconleft = (ImageView) header.findViewById(R.id.leftIcon);
		iconRight = (ImageView) header.findViewById(R.id.rightIcon);
		iconleft.setVisibility(View.VISIBLE);
		iconRight.setVisibility(View.GONE);
		centerTitle.setText("Share Document");
		iconleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleClickOnly(v);
				onBackPressed();
			}
		});
		iconRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case GALLERY_REQUEST: {
			// Only the first result, the write permission, decides whether the scan starts.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new shareAsyntask().execute();
			} else {
				showToast(ShareDocument.this,"Permission is Denied");
			}
			return;
		}
		}
	}

	private class shareAsyntask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be dismissed, so the list stays hidden until the whole
			// scan is done.
			shareProgress = new ProgressDialog(ShareDocument.this);
			shareProgress.setTitle("Share Document");
			shareProgress.setMessage("Please wait..");
			shareProgress.show();
			shareProgress.setCancelable(false);
			shareProgress.setCanceledOnTouchOutside(false);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The scan runs on a worker thread and fills only the static list, and the adapter is
			// changed in onPostExecute on the UI thread.
			Search_Dir(Environment.getExternalStorageDirectory());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			shareProgress.dismiss();
			for (int i = 0; i < arrayList.size(); i++) {
				shareDocumentAdapter.add(new ShareDocumentObject(arrayList.get(i)));
			}
			shareDocumentAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	protected void nointernetConnection() {
		@SuppressWarnings("unused")
		AlertDialog dialog = new AlertDialog.Builder(ShareDocument.this)
				.setCancelable(false)
				.setTitle(getActiveContext().getResources().getString(R.string.app_name))
				.setMessage("Something wrong with connection.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {

					}
				}).show();

	}

	private class DocumentSendAsyntaskBroadCast extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Params: 0 is the URL, 1 the user id, 2 the password, 3 the message id, 5 the key
				// JSON, 6 the field name for the keys, 7 the document name sent as comment, and 8
				// the reply id.
				HttpPost httpPost = new HttpPost(params[0]);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				JSONObject pubekey = new JSONObject(params[5]);
				// The file part always carries the name "document.pdf", and the real name travels
				// in the "comment" field.
				ByteArrayBody bab = new ByteArrayBody(fileBytes, "document.pdf");

				entity.addPart("id", new StringBody(params[1]));
				entity.addPart("pw", new StringBody(params[2]));
				entity.addPart("msgID", new StringBody(params[3]));
				entity.addPart("comment", new StringBody(params[7]));
				entity.addPart("type", new StringBody(fileTypeDownload));
				entity.addPart(params[6], new StringBody(pubekey.toString()));
				entity.addPart("file", bab);
				entity.addPart("reply", new StringBody(params[8]));

				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseentity = response.getEntity();
				InputStream instream = responseentity.getContent();

				// Each task checks its own response, so one member's failed upload is not hidden
				// by another member's earlier answer.
				result = RestClientChat.convertStreamToString(instream);

				instream.close();
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The chat room is refreshed before the result is checked, so the list is redrawn
			// whether or not the upload succeeded.
			ChatroomActivityChat.refreshChatRoom();
			ChatroomActivityChat.makeChatroomListBottom();
			// A null or empty response, including an upload that threw, shows the connection
			// dialog.
			if (result == null || result.length() == 0) {
				nointernetConnection();
			} else {
				super.onPostExecute(result);
			}
		}
	}

	private class DocumentSendAsyntask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// The key string is parsed back into JSON, and a parse failure falls into the
				// catch, so null is returned.
				JSONObject pubekey = new JSONObject(params[5]);
				ByteArrayBody bab = new ByteArrayBody(fileBytes, "document.pdf");

				entity.addPart("id", new StringBody(params[1]));
				entity.addPart("pw", new StringBody(params[2]));
				entity.addPart("msgID", new StringBody(params[3]));
				entity.addPart("comment", new StringBody(params[7]));
				entity.addPart("type", new StringBody(fileTypeDownload));
				entity.addPart(params[6], new StringBody(pubekey.toString()));
				entity.addPart("file", bab);
				entity.addPart("reply", new StringBody(params[8]));

				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseentity = response.getEntity();
				InputStream instream = responseentity.getContent();

				result = RestClientChat.convertStreamToString(instream);

				instream.close();
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The chat room list is refreshed and scrolled to the bottom before the result is
			// checked. A null or empty response then opens the connection dialog.
			ChatroomActivityChat.refreshChatRoom();
			ChatroomActivityChat.makeChatroomListBottom();
			if (result == null || result.length() == 0) {
				nointernetConnection();
			} else {
				super.onPostExecute(result);
			}
		}
	}
}
