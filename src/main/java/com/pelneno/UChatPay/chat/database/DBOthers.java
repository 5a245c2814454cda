/*
 * Keeps string values under string keys in a single SQLite table, OtherTable, as a small
 * persistent store. Writers either insert a new key/value row or update the value of existing rows
 * for a key. updateRecord's returned row count lets a caller see that a key is absent and insert
 * it instead. getRecord returns the first matching row's value, or "" when the key is absent.
 */
package com.pelneno.UChatPay.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOthers extends SQLiteOpenHelper {


    /**
     * At version 1 the platform has no reason to call the empty onUpgrade; a schema change with a
     * higher version would need migration steps there.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Others";

    private static final String TABLE_DATABASE = "OtherTable";

    private static final String KEY_ID = "id";
    /**
     * Not unique, so insertRecord with an existing key adds a second row rather than replacing the
     * first.
     */
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";
    public SQLiteDatabase db;

    public DBOthers(Context contex) {
        super(contex, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_TABLE = "CREATE TABLE " + TABLE_DATABASE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_KEY + " TEXT,"
                + KEY_VALUE + " TEXT"
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase databaseWrite() {
        db = this.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase databaseRead() {
        db = this.getReadableDatabase();
        return db;
    }

    public void databaseClose(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }

    }

    /*INSERT RECORD*/
    public void insertRecord(String key, String value) {
        // No check for an existing key; callers that want one value per key use updateRecord
        // first.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_KEY, key);
        contentValues.put(KEY_VALUE, value);
        databaseWrite().insert(TABLE_DATABASE, null, contentValues);
    }


    /*DELETE RECORD*/
    public void deleteRecord(String key) {
        try {
            databaseWrite().delete(TABLE_DATABASE, KEY_KEY + " = ?",
                    new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*UPDATE RECORD*/
    public int updateRecord(String key, String value) {
        // Returns how many rows carry this key; 0 means the key is absent and nothing was written.
        int affected_rows = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_VALUE, value);
        affected_rows = databaseWrite().update(TABLE_DATABASE, contentValues, KEY_KEY + " = ?",
                new String[]{key});
        return affected_rows;
    }

    /*GET RECORD*/
    public String getRecord(String key) {
        Cursor cursor = null;
        StringBuffer stringBuffer = null;
        try {
            // Only the first row's value is used if a key was inserted more than once; the cursor
            // is closed in finally on every path, including the early "" return.
            cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                            KEY_ID,
                            KEY_KEY,
                            KEY_VALUE},
                    KEY_KEY + "=?",
                    new String[]{key},
                    null,
                    null,
                    null,
                    null);
            stringBuffer = new StringBuffer();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stringBuffer.toString();
    }

    /*DELETE ALL RECORD*/
    public void deleteAllRecord() {
        databaseWrite().delete(TABLE_DATABASE, null, null);
    }
}
