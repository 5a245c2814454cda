/*
 * Keeps the screen's list, qRRecentAdapter and qRRecentObject, in fields that are not declared in
 * this class, so the adapter and the list must change together by position. onCreate empties both,
 * attaches the adapter and runs loadAsyntask. Pull-to-refresh and the Clear dialog rerun the same
 * task, whose only effect is to rebind and notify the adapter on the UI thread. A tap hands the
 * entry's url to QRView through the qrCodeBase64 field instead of the intent.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.adapter.QRRecentAdapter;

/**
 * Lists recent QR codes held in the shared qRRecentObject list. Tapping an entry opens it,
 * long-pressing deletes it, and the header "Clear" asks for confirmation before emptying the list.
 */
public class QRRecent extends BaseActivity {
    private LinearLayout mainBackground;
    private TextView titleName;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private Cursor rCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrrecent);
        setTopColor(this);
        // Called again in onResume, so this screen becomes the active context each time it returns
        // to the foreground.
        setActivecontext(this);
        // Must follow setContentView, because headerSetup looks up views in the inflated layout
        // and would get nulls before it.
        headerSetup();
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.listView);

        // Html.fromHtml renders "RECENT" in red and " QR CODE" in black in one TextView.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">RECENT</font></font><font color=\"#000000\"> QR CODE</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // A new adapter is built on each create, replacing whatever the shared field held before.
        qRRecentAdapter = new QRRecentAdapter(getApplicationContext(), R.layout.adaptertransferhistory);
        qRRecentAdapter.clear();
        // Both are emptied so that adapter positions and qRRecentObject indexes start in step; the
        // click handlers index qRRecentObject with the adapter position.
        qRRecentObject.clear();
        listView.setAdapter(qRRecentAdapter);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off by a fixed 2000 ms timer, not by the task finishing,
                // so it can stop before or after the list is rebound.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 2000);  // 2 seconds in milliseconds
                new loadAsyntask().execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The selected entry's url is stored in the shared qrCodeBase64 field rather than
                // put into the intent.
                qrCodeBase64 = qRRecentObject.get(pos).url;
                Intent intent = new Intent(QRRecent.this, QRView.class);
                // With CLEAR_TOP, a QRView already in the task is brought forward and the
                // activities above it are closed, rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                String qrID = qRRecentObject.get(pos).qrID;
                alertDelete(qrID, pos);
                // Returning true consumes the long press, so the item click listener does not also
                // open the entry.
                return true;
            }
        });
        //load data
        new loadAsyntask().execute();
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
        // The right icon is hidden and the "Clear" text takes its place as the header's action.
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("Clear");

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
                alertConfirm("Are you sure?");
            }
        });
    }

    protected void alertConfirm(String msg) {
        new AlertDialog.Builder(QRRecent.this)
                .setCancelable(false)
                .setTitle("Clear Recent")
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing the adapter and the list first means the rerun task rebinds an
                        // empty list.
                        qRRecentAdapter.clear();
                        qRRecentObject.clear();
                        new loadAsyntask().execute();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    protected void alertDelete(String qrCodeID, final int index) {
        new AlertDialog.Builder(QRRecent.this)
                .setCancelable(false)
                .setTitle("Delete Recent")
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removal is by the position captured at long-press time; later entries
                        // shift down, e.g. deleting index 1 of three moves the old index 2 to 1,
                        // and the notify redraws the rows.
                        qRRecentObject.remove(index);
                        qRRecentAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * doInBackground does no work and returns null; the task exists so that onPostExecute rebinds
     * the adapter on the UI thread after each load, refresh or clear.
     */
    private class loadAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Setting the adapter again makes the ListView rebuild its rows from the current
            // contents.
            listView.setAdapter(qRRecentAdapter);
            qRRecentAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return null;
        }
    }
}
