/*
 * Keeps a local SQLite list of recent QR code entries, filtered by user, in a single "Recent"
 * table whose values are all text. Callers add rows with insertRecord, read one user's rows as a
 * Cursor from getAllRecord, and remove rows by QR id or all at once. Each call opens the database
 * through the helper and stores the handle in the public db field. Callers must close the Cursors
 * they get back, and databaseClose does this when the Cursor is non-null.
 */
package com.pelneno.UChatPay.upay.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBRecentQRCode extends SQLiteOpenHelper {

    /**
     * Reassigned on every read or write call, so it holds whichever handle was opened last.
     */
    public SQLiteDatabase db;

    //DATABASE REFERENCE
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "QRCode";

    //TABLE
    private static final String TABLE_DATABASE = "Recent";

    //VALUE
    private static final String KEY_ID = "id";
    private static final String KEY_QR_ID = "QR_id";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_URL = "url";
    private static final String KEY_EXPIRED = "expired";
    private static final String KEY_USER = "user";
    private static final String KEY_QRTYPE = "QR_type";

    public DBRecentQRCode(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when insertRecord leaves it out; amount
        // and expired are stored as TEXT.
        String strListQR = "CREATE TABLE " + TABLE_DATABASE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_QR_ID + " TEXT,"
                + KEY_AMOUNT + " TEXT,"
                + KEY_URL + " TEXT,"
                + KEY_EXPIRED + " TEXT,"
                + KEY_USER + " TEXT,"
                + KEY_QRTYPE + " TEXT"
                + ")";
        db.execSQL(strListQR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every stored record whenever DATABASE_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATABASE);
        onCreate(db);
    }

    public SQLiteDatabase databaseWrite() {
        db = this.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase databaseRead() {
        db = this.getReadableDatabase();
        return db;
    }

    public void databaseClose(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /*
    *   INSERT DATA TO SQL TABLE
    * */
    public void insertRecord(String qr_id, String amount, String url, String expired, String user, String type) {
        db = this.databaseWrite();
        ContentValues objCv = new ContentValues();
        objCv.put(KEY_QR_ID, qr_id);
        objCv.put(KEY_AMOUNT, amount);
        objCv.put(KEY_URL, url);
        objCv.put(KEY_EXPIRED, expired);
        objCv.put(KEY_USER, user);
        objCv.put(KEY_QRTYPE, type);
        // QR_id has no unique constraint, so inserting the same id twice gives two rows.
        db.insert(TABLE_DATABASE, null, objCv);
    }

    /*
    *   READ DATA FROM SQL TABLE
    * */
    public Cursor getAllRecord(String user) {
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_USER + " = ?";
        // String.valueOf turns a null user into the text "null", which never matches rows inserted
        // with a null user, since those hold SQL NULL.
        return this.databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(user)});
    }

    /*
    *   DELETE QR RECORD FROM SQL TABLE
    * */
    public void deleteRecord(String qrId) {
        db = this.databaseWrite();
        // Removes every row with this QR id, whatever its user.
        db.delete(TABLE_DATABASE, KEY_QR_ID + " = ?", new String[]{qrId});
    }

    /*
    *   DELETE ALL RECORD FROM SQL TABLE
    * */
    public void deleteAllRecord() {
        db = this.databaseWrite();
        // A null where clause deletes the rows of all users.
        db.delete(TABLE_DATABASE, null, null);
    }
}
