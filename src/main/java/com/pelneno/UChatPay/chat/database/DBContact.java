/*
 * Stores the app's chat contacts in one SQLite table, ContactTable, and wraps each read and write
 * on it in a small method keyed by contact_id, by username or by a column name passed in by the
 * caller. The platform opens the file lazily on the first databaseRead or databaseWrite call. For
 * a new file it runs onCreate, and for a file at an older schema version it runs onUpgrade, before
 * any query. Methods that return a Cursor leave closing it to the caller. Those that return a
 * String or boolean close their own cursor, and because contact_id is not unique they read over
 * every matching row.
 */
package com.pelneno.UChatPay.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class DBContact extends SQLiteOpenHelper {


    /**
     * Raising this makes the platform call onUpgrade on existing files, passing the stored version
     * as oldVersion; the branches in onUpgrade are written against the value 5.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "Contact";
    /**
     * Applied by onUpgrade to files older than version 3. The '0' default gives existing rows
     * is_friend 0, so they stay out of getAllFriends and checkFriend until updated.
     */
    private static final String DATABASE_ALTER_IS_FRIEND_MODIFIED = "ALTER TABLE " + DBContact.TABLE_DATABASE + " ADD COLUMN " + DBContact.KEY_IS_FRIEND + " BOOLEAN DEFAULT '0'";
    /**
     * Applied to files older than version 5; existing rows get friend_from 'contact', which
     * getContactFrom then returns for them.
     */
    private static final String DATABASE_ALTER_FRIEND_FROM = "ALTER TABLE " + DBContact.TABLE_DATABASE + " ADD COLUMN " + DBContact.KEY_FRIEND_FROM + " TEXT DEFAULT 'contact'";
    private static final String DATABASE_ALTER_IS_FRIEND = "ALTER TABLE " + DBContact.TABLE_DATABASE + " ADD COLUMN " + DBContact.KEY_IS_FRIEND + " BOOLEAN DEFAULT '0'";
    private static final String DATABASE_DROP_IS_FRIEND = "ALTER TABLE " + DBContact.TABLE_DATABASE + " DROP COLUMN " + DBContact.KEY_IS_FRIEND;

    public static final String TABLE_DATABASE = "ContactTable";

    public static final String KEY_ID = "id";
    /**
     * Not declared unique, so several rows can share one contact_id. Readers below either join the
     * values of all matches, or take the first or the last match.
     */
    public static final String KEY_CONTACT_ID = "contact_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_IMAGE = "image";
    /**
     * The column is named username although the constant says UCHAT_ID; the friend, block and
     * member-key methods key on it rather than on contact_id.
     */
    public static final String KEY_UCHAT_ID = "username";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_CONTACT_STATUS = "status";
    /**
     * Text flag: insertRecord always writes "A", and checkFriendRequest and
     * checkFriendRequestStatus test for that value.
     */
    public static final String KEY_FRIEND = "friend";
    public static final String KEY_UCHAT_NAME = "uchat_name";
    public static final String KEY_USER_KEY = "user_key";
    public static final String KEY_USER_ALIAS = "alias";
    public static final String KEY_BLOCK = "block";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_SAVE_TO_CAMERA = "save_camera";
    public static final String KEY_MUTE_OPTION = "mute_option";
    public static final String KEY_IS_FRIEND = "is_friend";
    public static final String KEY_FRIEND_FROM = "friend_from";
    /**
     * Process-wide flag shared by all instances; nothing in this class reads or sets it except the
     * two accessors below.
     */
    public static boolean dbContactUpatedFlag = false;
    /**
     * Points at whichever handle databaseRead or databaseWrite returned last.
     */
    public SQLiteDatabase db;
    /**
     * Kept so onUpgrade can build a PrefManager, since the platform passes no Context to that
     * callback.
     */
    private Context mContext;

    public static boolean isDbContactUpatedFlag() {
        return dbContactUpatedFlag;
    }

    public static void setDbContactUpatedFlag(boolean dbContactUpatedFlag) {
        DBContact.dbContactUpatedFlag = dbContactUpatedFlag;
    }

    public DBContact(Context contex) {
        super(contex, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = contex;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Schema for new installs at the current version, already including is_friend and
        // friend_from. onUpgrade adds those same two columns to older files, so both paths end
        // with the same columns.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_DATABASE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONTACT_ID + " TEXT,"
                + KEY_NAME + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_NUMBER + " TEXT,"
                + KEY_IMAGE + " TEXT,"
                + KEY_CONTACT_STATUS + " TEXT,"
                + KEY_UCHAT_ID + " TEXT,"
                + KEY_FRIEND + " TEXT,"
                + KEY_UCHAT_NAME + " TEXT,"
                + KEY_USER_KEY + " TEXT,"
                + KEY_USER_ALIAS + " TEXT,"
                + KEY_BLOCK + " TEXT,"
                + KEY_MUTE + " TEXT,"
                + KEY_SAVE_TO_CAMERA + " TEXT,"
                + KEY_GROUP_ID + " TEXT,"
                + KEY_FRIEND_FROM + " TEXT,"
                + KEY_IS_FRIEND + " BOOLEAN DEFAULT '0'"
                + ")";

        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step is guarded by the old version so a file only gets columns it lacks. Upgrading
        // from 2 to 5 adds is_friend, resets the preference and adds friend_from; upgrading from 4
        // to 5 only resets the preference and adds friend_from. Adding an existing column again
        // would make ALTER TABLE throw and abort the upgrade.
        if (oldVersion < 3) {
            db.execSQL(DATABASE_ALTER_IS_FRIEND_MODIFIED);
        }
        // With DATABASE_VERSION at 5 this holds on every upgrade, so any schema upgrade also
        // resets this preference to "0".
        if (newVersion >= 4) {
            PrefManager pref = new PrefManager(mContext);
            pref.setSocketF0aSuccess("0");
        }
        if (oldVersion < 5) {
            db.execSQL(DATABASE_ALTER_FRIEND_FROM);
        }
    }

    private boolean isFieldExist(String tableName, String fieldName) {
        boolean isExist = false;
        SQLiteDatabase db2 = this.getWritableDatabase();

        Cursor res = db2.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        res.moveToFirst();

        do {
            String currentColumn = res.getString(1);
            if (currentColumn.equals(fieldName)) {
                isExist = true;
            }
        } while (res.moveToNext());
        res.close();
        return isExist;
    }

    /**
     * SQLiteOpenHelper caches the opened database, so repeated calls return the same handle; the
     * first call may create or upgrade the file.
     */
    public SQLiteDatabase databaseWrite() {
        db = this.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase databaseRead() {
        db = this.getReadableDatabase();
        return db;
    }

    /**
     * Null-tolerant close for the cursors that getAllRecord and the other Cursor-returning methods
     * hand to callers.
     */
    public void databaseClose(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /*INSERT RECORD*/
    public void insertRecord(String contact_id,
                             String name,
                             String type,
                             String number,
                             String image,
                             String uchat_id,
                             String group_id,
                             String status,
                             String uchat_name,
                             String user_key,
                             String user_alias,
                             Boolean is_friend,
                             String friend_from,
                             String block) {


        // is_friend is a Boolean, which the platform binds as 1 or 0, matching the is_friend=1
        // tests in getAllFriends and checkFriend. friend is forced to "A" and mute and save_camera
        // to "0" on every new row. Neither an exception nor a -1 result from insert reaches the
        // caller, and a duplicate contact_id is added as another row.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CONTACT_ID, contact_id);
            contentValues.put(KEY_NAME, name);
            contentValues.put(KEY_TYPE, type);
            contentValues.put(KEY_NUMBER, number);
            contentValues.put(KEY_IMAGE, image);
            contentValues.put(KEY_UCHAT_ID, uchat_id);
            contentValues.put(KEY_GROUP_ID, group_id);
            contentValues.put(KEY_FRIEND, "A");
            contentValues.put(KEY_CONTACT_STATUS, status);
            contentValues.put(KEY_UCHAT_NAME, uchat_name);
            contentValues.put(KEY_USER_KEY, user_key);
            contentValues.put(KEY_USER_ALIAS, user_alias);
            contentValues.put(KEY_BLOCK, block);
            contentValues.put(KEY_MUTE, "0");
            contentValues.put(KEY_SAVE_TO_CAMERA, "0");
            contentValues.put(KEY_IS_FRIEND, is_friend);
            contentValues.put(KEY_FRIEND_FROM, friend_from);
            databaseWrite().insert(TABLE_DATABASE, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get All Records*/
    public Cursor getAllRecord(String type) {
        // Sorted by alias ignoring case, so "bob" and "Bob" sort together; the caller owns the
        // returned cursor and must close it.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_TYPE + " = ? ORDER BY " + KEY_USER_ALIAS + " COLLATE NOCASE ASC ";
        Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(type)});
        return cursor;
    }

    /*Get All Friends*/
    public Cursor getAllFriends(String type) {
        // Same as getAllRecord but limited to rows whose is_friend was stored as 1; rows that got
        // the column from the version-3 upgrade default to 0.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_TYPE + " = ? AND " + KEY_IS_FRIEND + "=1" + " ORDER BY " + KEY_USER_ALIAS + " COLLATE NOCASE ASC ";
        Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(type)});
        return cursor;
    }

    /*check if friend*/
    public boolean checkFriend(String contact_id) {
        // Only the row count matters; the cursor is closed in finally on both return paths.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_CONTACT_ID + " = ?" + " AND " + KEY_IS_FRIEND + "=1";
        Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(contact_id)});
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /*Get Personal Record based on contact id*/
    public Cursor getPersonalRecord(String contact_id) {
        // Unlike getAllRecord this order is case-sensitive, so uppercase aliases sort before
        // lowercase ones when several rows share the contact_id.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_CONTACT_ID + " = ? ORDER BY " + KEY_USER_ALIAS + " ASC";
        Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(contact_id)});
        return cursor;
    }

    /*Get Block Record*/
    public Cursor getBlockRecord() {
        // Compares block with the text '1', the string value that updateFriendBlockStatus callers
        // pass in.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_BLOCK + " = " + "'" + 1 + "' ORDER BY " + KEY_USER_ALIAS + " ASC";
        Cursor cursor = databaseRead().rawQuery(selectQuery, null);
        return cursor;
    }

    /*Get UnBlock Record*/
    public Cursor getUnblockRecord() {
        // Rows whose block is NULL or any value other than '0' or '1' appear neither here nor in
        // getBlockRecord.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_BLOCK + " = " + "'" + 0 + "' ORDER BY " + KEY_USER_ALIAS + " ASC";
        Cursor cursor = databaseRead().rawQuery(selectQuery, null);
        return cursor;
    }

    /*Delete Record*/
    public void deleteRecord(String contact_id) {
        // Removes every row with this contact_id, not only the first.
        databaseWrite().delete(TABLE_DATABASE, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});
    }

    /*Update Record*/
    public void updateRecord(String contact_id, String type, String image, String alias) {
        // Writing contact_id back to the value it is matched on leaves it unchanged. All rows
        // sharing the contact_id get the same type, image and alias.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_ID, contact_id);
        contentValues.put(KEY_TYPE, type);
        contentValues.put(KEY_IMAGE, image);
        contentValues.put(KEY_USER_ALIAS, alias);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});
    }

    /*Update Record*/
    public void updateRecord(String contact_id, String type, String image, String alias, boolean is_friend) {
        // Same update as the four-argument overload, plus is_friend stored as 1 or 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_ID, contact_id);
        contentValues.put(KEY_TYPE, type);
        contentValues.put(KEY_IMAGE, image);
        contentValues.put(KEY_USER_ALIAS, alias);
        contentValues.put(KEY_IS_FRIEND, is_friend);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});
    }

    /*Update particular record using key pair value*/
    public void updateRecordUsingKey(String key, String value, String contact_id) {
        // key is used as a column name; a name not in ContactTable makes update throw, and nothing
        // here catches it.
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});
    }

    /*Update Image*/
    public void updateImage(String contact_id, String image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_ID, contact_id);
        contentValues.put(KEY_IMAGE, image);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});
    }

    /*Delete All Record*/
    public void deleteAllRecord() {
        // Deletes all rows but keeps the table and its schema version.
        databaseWrite().delete(TABLE_DATABASE, null, null);
    }

    /*Get Image*/
    public String getImage(String contact_id) {

        // Projects contact_id and image but reads only image. Values of every matching row are
        // appended in cursor order, so two rows holding "a.png" and "b.png" give "a.pngb.png"; no
        // match gives "". A NULL image is appended as the text null by StringBuffer.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_CONTACT_ID,
                        KEY_IMAGE},
                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Get Contact Name*/
    public String getContactName(String contact_id) {

        // Returns the username column despite the method name, joined over all rows with this
        // contact_id, or "" when none match.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_CONTACT_ID,
                        KEY_UCHAT_ID},
                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_UCHAT_ID)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Get Key Value*/
    public String getKeyValue(String contact_id, String key) {

        // Projects only the requested column, so getColumnIndex finds it. An unknown column name
        // fails inside query, before the inner catch, which only guards reading each row.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        key},

                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                try {
                    stringBuffer.append(cursor.getString(cursor.getColumnIndex(key)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Get Contact Number*/
    public String getContactNumber(String contact_id) {

        // Selects number and username but reads only number, joined over the matching rows.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_NUMBER,
                        KEY_UCHAT_ID},
                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Get Contact Status*/
    public String getContactStatus(String contact_id) {

        // Joins status over all rows with this contact_id; "" when none match.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_CONTACT_ID,
                        KEY_CONTACT_STATUS},

                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_CONTACT_STATUS)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Get Member Key*/
    public String getMemberKey(String username_id_group) {

        // Matches on username, not contact_id, and joins user_key across those rows;
        // updateMemberKey writes the same rows.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_CONTACT_ID,
                        KEY_USER_KEY},
                KEY_UCHAT_ID + "=?",
                new String[]{username_id_group},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_USER_KEY)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }


    /*Update Member Key*/
    public void updateMemberKey(String username_id_group, String member_key) {
        // Sets user_key on every row with this username; errors are printed and not passed on.
        try {
            //Update the key
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_USER_KEY, member_key);
            databaseWrite().update(TABLE_DATABASE, contentValues, KEY_UCHAT_ID + " = ?",
                    new String[]{username_id_group});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*Record Count*/
    public int countRecord(String type) {
        int record_count = 0;
        String sql = null;
        String[] args = null;
        // An empty type counts all rows: with three rows of any type, "" gives 3. A non-empty type
        // counts only rows of that type. type must not be null, since length() is called on it.
        if (type.length() > 0) {
            sql = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_TYPE + " = ?";
            args = new String[]{type};
        } else {
            sql = "SELECT * FROM " + TABLE_DATABASE;
        }
        Cursor c1 = databaseRead().rawQuery(sql, args);
        // Counts by running the full SELECT * and taking the cursor's row count; the cursor is
        // closed before returning.
        record_count = c1.getCount();
        c1.close();

        return record_count;
    }

    /*Update Group ID*/
    public void updateGroupId(String contact_id, String group_id) {
        ContentValues contentValues = new ContentValues();
        // Writes group_id on every row with this contact_id; contact_id is rewritten with its own
        // value.
        contentValues.put(KEY_CONTACT_ID, contact_id);
        contentValues.put(KEY_GROUP_ID, group_id);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                new String[]{contact_id});

    }

    /*Get Group Id*/
    public String getGroupId(String contact_id) {
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_CONTACT_ID + " = ?";
        // Reads through the writable handle. group_id is overwritten in each pass of the loop, so
        // with several matching rows the last one returned wins; no match leaves "".
        Cursor c = databaseWrite().rawQuery(selectQuery, new String[]{String.valueOf(contact_id)});
        String group_id = "";
        while (c.moveToNext()) {
            group_id = c.getString(c.getColumnIndex(KEY_GROUP_ID));
        }
        c.close();
        return group_id;
    }


    /*Update Status*/
    public void updateStatus(String contact_id, String status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CONTACT_ID, contact_id);
            contentValues.put(KEY_CONTACT_STATUS, status);
            databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?",
                    new String[]{contact_id});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*Check Number*/
    public boolean checkNumber(String number) {

        // SQL equality already limits the rows to this number, so the first row's value equals it
        // and the method returns true. Later rows would be compared against the growing
        // concatenated buffer and could not match. No row gives false.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_NUMBER + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(number)});
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (c.moveToNext()) {
                stringBuffer.append(c.getString(c.getColumnIndex(KEY_NUMBER)));
                if (stringBuffer.toString().equals(number)) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /*Check Users*/
    public boolean checkUser(String ucId) {
        // Any exception, including one from opening the database, is printed and reported as
        // false, the same result as no matching username.
        try {
            String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_UCHAT_ID + " = ?";
            Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(ucId)});
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /*Check Friend Request*/
    public boolean checkFriendRequest(String username_id) {

        // Only the first row can match. With two rows for one username holding "B" then "A", the
        // buffer becomes "B" then "BA", so the result is false. The result is true when that first
        // row's friend is "A".
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_UCHAT_ID + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(username_id)});
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (c.moveToNext()) {
                stringBuffer.append(c.getString(c.getColumnIndex(KEY_FRIEND)));
                if (stringBuffer.toString().equals("A")) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /*Check Friend Request Status*/
    public boolean checkFriendRequestStatus(String friend) {
        // Rows are selected where friend equals the argument, so the result is true only when the
        // argument is "A" and at least one row has it; any other argument returns false. The
        // cursor is closed by hand on both exits.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_FRIEND + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(friend)});
        StringBuffer stringBuffer = new StringBuffer();
        while (c.moveToNext()) {
            stringBuffer.append(c.getString(c.getColumnIndex(KEY_FRIEND)));
            if (stringBuffer.toString().equals("A")) {
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /*Update Friend Status*/
    public void updateFriendStatus(String username_id, String friend) {
        // Updates every row with this username; failures are printed and not passed on.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_FRIEND, friend);
            databaseWrite().update(TABLE_DATABASE, contentValues, KEY_UCHAT_ID + " = ?",
                    new String[]{username_id});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Update Friend Block Status*/
    public void updateFriendBlockStatus(String username_id, String block) {
        // getBlockRecord, getUnblockRecord and checkBlockStatus only recognise the values '1' and
        // '0' written here.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_BLOCK, block);

            databaseWrite().update(TABLE_DATABASE, contentValues, KEY_UCHAT_ID + " = ?",
                    new String[]{username_id});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Update data using Key Value*/
    public void updateData(String contact_id, String key, String value) {
        // Same update as updateRecordUsingKey, with the arguments in a different order.
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        databaseWrite().update(TABLE_DATABASE, contentValues, KEY_CONTACT_ID + " = ?", new String[]{contact_id});
    }

    /*Retrieve data using Key Value*/
    public String getParticularData(String contact_id, String key) {
        StringBuffer stringBuffer = new StringBuffer();
        // Uses the writable handle and joins the column over all matching rows like getKeyValue.
        // The result string is returned after the cursor has been closed.
        Cursor cursor = databaseWrite().query(TABLE_DATABASE, new String[]{key},
                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                try {
                    stringBuffer.append(cursor.getString(cursor.getColumnIndex(key)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return stringBuffer.toString();
    }

    /*Retrieve Data with Key Value*/
    public boolean getParticularDataWithKey(String type, String key) {
        boolean particularDataExists = false;
        // key is placed into the SQL text as a column name, while type is bound as a parameter.
        // The SQL match is case-sensitive, so the first returned row already passes
        // equalsIgnoreCase; true means at least one row has key equal to type.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + key + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(type)});
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (c.moveToNext()) {
                stringBuffer.append(c.getString(c.getColumnIndex(key)));
                if (stringBuffer.toString().equalsIgnoreCase(type)) {
                    particularDataExists = true;
                    return particularDataExists;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }


    /*Retrieve Correct Name*/
    public String getCorrectNameOfUser(String contactId) {
        // Picks the first non-empty name in the order alias, uchat_name, username. For example,
        // alias "", uchat_name "Bo" and username "u7" returns "Bo". A row with all three empty is
        // skipped and the next row tried; "" is returned when no row yields a name.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_CONTACT_ID + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(contactId)});
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (c.moveToNext()) {
                int nameIndex = c.getColumnIndex(DBContact.KEY_UCHAT_ID);
                int ucNameIndex = c.getColumnIndex(DBContact.KEY_UCHAT_NAME);
                int aliasIndex = c.getColumnIndex(DBContact.KEY_USER_ALIAS);

                if (!c.getString(aliasIndex).equals("")) {
                    return c.getString(aliasIndex);
                } else if (!c.getString(ucNameIndex).equals("") && c.getString(aliasIndex).equals("")) {
                    return c.getString(ucNameIndex);
                } else if (!c.getString(nameIndex).equals("") && c.getString(aliasIndex).equals("") && c.getString(ucNameIndex).equals("")) {
                    return c.getString(nameIndex);
                }
            }
        } finally {
            c.close();
        }
        return "";
    }

    /*Retrieve Correct Name*/
    public String getCorrectNameOfUser2(String contactId) {
        String selectQuery;
        // The signed-in user's own id, held in BaseActivityChat.userID, short-circuits to "You"
        // without touching the database.
        if (BaseActivityChat.userID.equals(contactId)) {
            return "You";
        }
        // Same name priority as getCorrectNameOfUser, but when nothing is found it returns
        // contactId itself instead of "".
        selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_CONTACT_ID + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(contactId)});
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (c.moveToNext()) {
                int nameIndex = c.getColumnIndex(DBContact.KEY_UCHAT_ID);
                int ucNameIndex = c.getColumnIndex(DBContact.KEY_UCHAT_NAME);
                int aliasIndex = c.getColumnIndex(DBContact.KEY_USER_ALIAS);

                if (!c.getString(aliasIndex).equals("")) {
                    return c.getString(aliasIndex);
                } else if (!c.getString(ucNameIndex).equals("") && c.getString(aliasIndex).equals("")) {
                    return c.getString(ucNameIndex);
                } else if (!c.getString(nameIndex).equals("") && c.getString(aliasIndex).equals("") && c.getString(ucNameIndex).equals("")) {
                    return c.getString(nameIndex);
                }
            }
        } finally {
            c.close();
        }
        return contactId;
    }


    /*Retrieve Username from Alias*/
    public String getUserNameFromUChatName(String uchat_name) {
        String username_id = "";
        // Matches the alias column, not uchat_name, and returns the username of the last matching
        // row, or "" when none match.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_USER_ALIAS + " = ?";
        Cursor c = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(uchat_name)});
        StringBuffer stringBuffer = new StringBuffer();
        while (c.moveToNext()) {
            username_id = c.getString(c.getColumnIndex(KEY_UCHAT_ID));
        }
        c.close();
        return username_id;
    }

    /*Get From*/
    public String getContactFrom(String contact_id) {

        // Joins friend_from over the matching rows; rows that gained the column through the
        // version-5 upgrade read 'contact'.
        Cursor cursor = databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_CONTACT_ID,
                        KEY_FRIEND_FROM},

                KEY_CONTACT_ID + "=?",
                new String[]{contact_id},
                null,
                null,
                null,
                null);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                stringBuffer.append(cursor.getString(cursor.getColumnIndex(KEY_FRIEND_FROM)));

            }
            return stringBuffer.toString();
        } finally {
            cursor.close();
        }

    }

    /*Checkblock*/
    public boolean checkBlockStatus(String username_id) {
        // True when any row with this username has block '1'. A failure after the cursor exists is
        // printed and reported as false.
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where " + KEY_UCHAT_ID + " = ? AND " + KEY_BLOCK + " = " + "'" + "1" + "' ";
        Cursor cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(username_id)});
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            cursor.close();
        }
    }


}
