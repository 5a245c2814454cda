/*
 * Stores chat messages and downloadable resources (stickers, themes, wallpapers) in one SQLite
 * database, using two tables that share a single SQLiteOpenHelper. onCreate builds both tables at
 * the current schema, and onUpgrade applies each migration whose threshold the stored version
 * falls below. Every other method reaches the database through databaseWrite or databaseRead,
 * which also store the handle in the shared db field. Methods that return a Cursor leave closing
 * it to the caller, while the count and lookup helpers close their own cursors. Many message
 * queries keep only rows with is_decrypted = 1, and they compare messagefrom with
 * BaseActivityChat.phoneNumberID to separate the device owner's messages from everyone else's.
 */
package com.pelneno.UChatPay.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.fragment.ViewDetailDocumentFragment;
import com.pelneno.UChatPay.chat.fragment.ViewDetailLinkFragment;
import com.pelneno.UChatPay.chat.fragment.ViewDetailMediaFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls onCreate for a new database file and onUpgrade when the stored version is
 * below DATABASE_VERSION. Either call happens on the first getWritableDatabase or
 * getReadableDatabase call, not when the helper is constructed.
 */
public class DBChatroom extends SQLiteOpenHelper {
    /**
     * Holds whichever handle databaseWrite or databaseRead returned last. Each call overwrites it,
     * so it does not stay in a fixed read or write mode.
     */
    public SQLiteDatabase db ;
    /**
     * Equals DB_VERSION_ADD_BY_WHOM_COLUMN. Raising it needs a new branch in onUpgrade and a
     * matching change to the CREATE statement in onCreate, so that new and upgraded databases end
     * up with the same columns.
     */
    public static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "ChatroomDatabase";
    /**
     * Each migration runs when oldVersion is below its constant. For example, a database stored at
     * version 8 runs the version 9 and version 10 steps but skips the resource table creation.
     */
    public static final int DB_VERSION_ADD_RESOURSE_TABLE = 8;
    public static final int DB_VERSION_ADD_URI_TO_PREVIOUS_RECEIVED_IMGS = 9;
    public static final int DB_VERSION_ADD_BY_WHOM_COLUMN = 10;
    public static final String TABLE_DATABASE = "ChatroomTable" ;
    public static final String INDIVIDUAL = "individual";

    // used column of database
    public static final String KEY_ID = "id" ;
    /**
     * These column names are used in the CREATE statement, as ContentValues keys and inside raw
     * SQL strings. Changing one changes only new SQL, not the columns already stored on a device.
     */
    public static final String KEY_CHAT_ID = "chat_id" ;
    public static final String KEY_NAME = "name" ;
    public static final String KEY_MESSAGE_ID ="message_id" ;
    public static final String KEY_MESSAGE = "message" ;
    public static final String KEY_TYPE = "type" ;
    public static final String KEY_TIME = "time" ;
    public static final String KEY_STATUS = "status" ;
    public static final String KEY_IMAGE ="image" ;
    /**
     * Queries compare this column with BaseActivityChat.phoneNumberID to leave out messages the
     * owner sent.
     */
    public static final String KEY_FROM = "messagefrom";
    /**
     * Stored as 1 or 0. Queries compare it with both 1 and '1', and SQLite's column affinity
     * converts the text form before comparing.
     */
    public static final String KEY_IS_DECRYPTED = "is_decrypted";
    public static final String KEY_GROUP_OPERATION_BY = "group_operation_by";
    public static final String KEY_GROUP_OPERATION_WHOM = "group_operation_to_whom";

    //alter queries
    private static final String DATABASE_ALTER_MESSAGE_ID_UNIQUE = "CREATE UNIQUE INDEX `` ON `ChatroomTable` (`message_id`);";
    /**
     * The default '1' marks every row that existed before the column was added as decrypted.
     */
    private static final String DATABASE_ALTER_HAVE_KEY = "ALTER TABLE ChatroomTable ADD COLUMN is_decrypted BOOLEAN DEFAULT '1'";
    /**
     * Added at version 10, together with the next column. Rows that already exist get NULL in both
     * columns.
     */
    private static final String DATABASE_ALTER_ADD_DONE_BY = "ALTER TABLE ChatroomTable ADD COLUMN group_operation_by TEXT";
    private static final String DATABASE_ALTER_ADD_WHOM = "ALTER TABLE ChatroomTable ADD COLUMN group_operation_to_whom TEXT";

    // resource database table
    public static final String TABLE_RESOURCES = "resourceTable" ;

    // used column of resource database
    public static final String KEY_PACK_ID = "pack_id" ;
    public static final String KEY_PACK_NAME = "pack_name";
    public static final String KEY_VERSION = "version" ;
    public static final String KEY_TAGS = "tags" ;
    public static final String KEY_IS_THUMBNAIL = "is_thumbnail";
    public static final String KEY_RES_TYPE = "res_type" ;
    public static final String KEY_IS_GIF = "is_gif";
    public static final String KEY_CATEGORY = "category" ;
    public static final String KEY_IS_STANDARD = "is_standard" ;
    public static final String KEY_IS_DOWNLOADED = "is_downloaded" ;
    public static final String KEY_USED_COUNT = "used_count" ;
    public static final String KEY_IS_ACTIVE = "is_active" ;
    public static final String KEY_CREATION_TIME = "creation_time" ;

    /**
     * These res_type values are written into the SQL of getStickersByPackId,
     * getTagsByStickerIdAndPackId, getStickersByTag and getWallpapersByPackId, and
     * getFirstDataOnResType compares with them ignoring case.
     */
    public static final String KEY_RES_TYPE_THEME = "theme" ;
    public static final String KEY_RES_TYPE_WALLPAPER = "wallpaper";
    public static final String KEY_RES_TYPE_STICKER = "sticker" ;

    public static final String special_pack_for_old_stickers = "830151d94cb4482ab38140f44c7cba94" ;

    /**
     * An instance field, so both onCreate and the version 8 migration run the same statement.
     * Every flag and count is TEXT, so queries compare against the strings '1' and '0' and callers
     * have to parse used_count themselves. The only unique column is the generated id.
     */
    String CREATE_RESOURCE_TABLE = "CREATE TABLE resourceTable(" +"id INTEGER PRIMARY KEY," +
            "name TEXT,"+"pack_id TEXT,"+"pack_name TEXT,"+"version TEXT,"+
            "tags TEXT,"+"is_thumbnail TEXT,"+"res_type TEXT,"+"is_gif TEXT,"+"category TEXT,"+"is_standard TEXT,"+"is_downloaded TEXT,"+
            "used_count TEXT,"+"is_active TEXT,"+"creation_time TEXT"+")";

    /**
     * The number of rows per page in getAllRecordPageWise.
     */
    int page_limit = 10;

    /**
     * Only records the name and version. The file is opened and migrated later, by the first
     * databaseWrite or databaseRead call.
     */
    public DBChatroom(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // message_id is UNIQUE, so the replace() call in insertRecord first deletes any row that
        // has the same message_id and then inserts a new one. The new row gets a fresh id, which
        // moves it to the end of every ordering by id.
        String CREATE_TABLE_DATABASE = "CREATE TABLE " + TABLE_DATABASE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CHAT_ID + " TEXT,"
                + KEY_NAME + " TEXT," + KEY_FROM + " TEXT," + KEY_MESSAGE_ID + " TEXT UNIQUE," + KEY_MESSAGE + " TEXT,"
                + KEY_TYPE + " TEXT," + KEY_TIME + " TEXT," + KEY_IMAGE + " TEXT," + KEY_STATUS + " TEXT," + KEY_IS_DECRYPTED + " BOOLEAN DEFAULT '1',"+KEY_GROUP_OPERATION_BY+ " TEXT,"+KEY_GROUP_OPERATION_WHOM+" TEXT)";
        // Both tables are created in the same onCreate call, so a new install never passes through
        // the version 8 migration.
        db.execSQL(CREATE_TABLE_DATABASE);
        db.execSQL(CREATE_RESOURCE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rewrites message ids that parse as "yyyy-MM-dd HH:mm:ss" date-times into random UUIDs,
        // so the unique index added below can be built. SimpleDateFormat.parse reads from the
        // start of the string, so an id is also rewritten when it only begins with such a
        // date-time. Ids that do not parse throw ParseException and are kept.
        if(oldVersion <= 5) {
            //Checking existing message id
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DATABASE, null);
            try {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    while (true) {
                        // The primary key is read as a string so that it can be passed as the
                        // WHERE argument of the update below.
                        String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
                        String msg_id = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));
                        TimeZone utc = TimeZone.getTimeZone("UTC");
                        // The parsed date is not stored; only whether parsing succeeds matters.
                        // The time zone of the formatter therefore does not change which rows are
                        // rewritten.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = dateFormat.parse(msg_id);
                            if (date != null && !date.equals("")) {
                                // Message id is a timestamp; replace it with a new UUID.
                                ContentValues updateKeyValues = new ContentValues();
                                updateKeyValues.put(KEY_MESSAGE_ID, UUID.randomUUID().toString());
                                // Updating by primary key rewrites only the row under the cursor,
                                // and the cursor goes on to the remaining rows.
                                db.update(TABLE_DATABASE, updateKeyValues, KEY_ID + " = ?", new String[]{id});
                            }
                        } catch (Exception e) {
                            // not a timestamp id, keep it
                        }

                        // The loop ends when moveToNext returns false after the last row.
                        if (!cursor.moveToNext())
                            break;
                    }
                }
            } catch (Exception e) {
                // A failure here stops rewriting ids partway, but the column and index statements
                // below still run after the cursor is closed.
                e.printStackTrace();
            }finally {
                cursor.close();
            }
            // The column is added first and the unique index second. The index needs the UUID
            // rewrite above to have removed repeated timestamp ids.
            db.execSQL(DATABASE_ALTER_HAVE_KEY);
            db.execSQL(DATABASE_ALTER_MESSAGE_ID_UNIQUE);
        }

        // Only a database stored at exactly version 6 has is_decrypted values saved as the text
        // 'TRUE' or 'FALSE'. These are turned into '1' and '0' so that the later = 1 and = '1'
        // filters match them. Versions at or below 5 get the column just above, filled with '1'.
        if(oldVersion == 6){
            // changing true & false of decrypted to 1 & 0
            db.execSQL("UPDATE "+TABLE_DATABASE+" set "+KEY_IS_DECRYPTED+"='1' WHERE "+KEY_IS_DECRYPTED+"='TRUE'");
            db.execSQL("UPDATE "+TABLE_DATABASE+" set "+KEY_IS_DECRYPTED+"='0' WHERE "+KEY_IS_DECRYPTED+"='FALSE'");
        }

        // Any database older than version 8 has no resource table yet.
        if (oldVersion < DB_VERSION_ADD_RESOURSE_TABLE){
            db.execSQL(CREATE_RESOURCE_TABLE);
        }

        // Needs the owner's phone number to find received images, so it sets the static
        // BaseActivityChat.dBOthers from BaseActivityChat.getActiveContext(). An active context
        // must therefore be available while the upgrade runs.
        if (oldVersion < DB_VERSION_ADD_URI_TO_PREVIOUS_RECEIVED_IMGS){
            BaseActivityChat.dBOthers = new DBOthers(BaseActivityChat.getActiveContext());
            /*Store imageURI to previous received messages*/
            Cursor cursor = db.rawQuery("SELECT * FROM "+ TABLE_DATABASE + " WHERE "+KEY_TYPE+" = '"+ BaseActivityChat.imageTypeDownload + "' AND "+KEY_FROM+" != ? AND "+KEY_IS_DECRYPTED+" = 1", new String[]{String.valueOf(BaseActivityChat.dBOthers.getRecord("PhoneNumber"))});
            try {
                if (cursor.moveToFirst()){
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
                        String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));   //JSON object
                        // Each message column holds JSON. getString throws a JSONException if any
                        // of the seven keys is missing, and the outer catch then stops the
                        // migration for all the rows that remain.
                        JSONObject jsonObject = new JSONObject(message);
                        String body = jsonObject.getString("body");
                        String type = jsonObject.getString("type");
                        String status = jsonObject.getString("status");
                        String idIS = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String others = jsonObject.getString("others");   //stores name of file
                        String messageID = jsonObject.getString("messageID");

                        // Only "others" values that start with "sent" are rewritten. For example,
                        // "sent_x.jpg" becomes the external storage path, then the app_folder_name
                        // string, then Image, then sent_x.jpg, joined with File.separator.
                        if (others.startsWith("sent")){
                            String imageURI = Environment.getExternalStorageDirectory().toString()
                                    + File.separator
                                    + BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name)
                                    + File.separator
                                    + "Image"
                                    + File.separator
                                    + others;
                            // Changing "others" to imageURI and updating message.
                            jsonObject = new JSONObject();
                            jsonObject.put("body", body);
                            jsonObject.put("type", type);
                            jsonObject.put("status", status);
                            jsonObject.put("id", idIS);
                            jsonObject.put("name", name);
                            jsonObject.put("others", imageURI);
                            jsonObject.put("messageID", messageID);
                            // The new JSON is bound as an argument, so quotes inside it need no
                            // escaping.
                            db.execSQL("UPDATE "+ TABLE_DATABASE + " set "+KEY_MESSAGE+"=? WHERE id=?", new Object[]{jsonObject.toString(), String.valueOf(id)});
                        }
                    } while (cursor.moveToNext());
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                cursor.close();
            }
        }

        // Adds the two group operation columns, which are filled only by the twelve-argument
        // insertRecord.
        if (oldVersion < DB_VERSION_ADD_BY_WHOM_COLUMN){
            db.execSQL(DATABASE_ALTER_ADD_DONE_BY);
            db.execSQL(DATABASE_ALTER_ADD_WHOM);
        }
    }


    /**
     * Every write method reaches the database through this call. The first open also runs onCreate
     * or onUpgrade, and SQLiteOpenHelper keeps the opened database for later calls.
     */
    public SQLiteDatabase databaseWrite(){
        db = this.getWritableDatabase();
        return db ;
    }

    /**
     * Every query method reaches the database through this call. It also replaces the db field.
     */
    public SQLiteDatabase databaseRead (){
        db = this.getReadableDatabase();
        return db ;
    }

    /**
     * Tolerates null, so callers can pass a cursor that may never have been assigned.
     */
    public void databaseClose(Cursor cursor){
        if (cursor != null) cursor.close();
    }

    /**
     * Keeps the older signature working by marking the message as decrypted.
     */
    public void insertRecord(String chatId,String name,String messagefrom,String messageId, String message, String type, String time, String image, String status){
        insertRecord(chatId,name,messagefrom,messageId, message, type, time, image, status, true);
    }

    /**
     * replace() keys on the unique message_id, so inserting an existing id swaps out the whole
     * row. Because the group operation columns are not set here, they become NULL on the replaced
     * row.
     */
    public void insertRecord(String chatId,String name,String messagefrom,String messageId, String message, String type, String time, String image, String status, boolean is_decry){

        ContentValues values = new ContentValues();

        values.put(KEY_CHAT_ID, chatId);
        values.put(KEY_NAME, name);
        values.put(KEY_FROM, messagefrom);
        values.put(KEY_MESSAGE_ID, messageId);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_TYPE, type);
        values.put(KEY_TIME, time);
        values.put(KEY_IMAGE, image);
        values.put(KEY_STATUS, status);
        // ContentValues keeps the Boolean, and SQLite binds it as 1 or 0, which is what the
        // is_decrypted filters compare against.
        values.put(KEY_IS_DECRYPTED, is_decry);

        databaseWrite().replace(TABLE_DATABASE, null, values);

    }

    /**
     * The same replace as above, but it also fills the two group operation columns, so a replaced
     * row keeps them.
     */
    public void insertRecord(String chatId, String name, String messagefrom, String messageId, String message, String type, String time, String image, String status,boolean is_decrypted, String group_operation_by, String group_operation_to_whom){
        ContentValues values = new ContentValues();

        values.put(KEY_CHAT_ID, chatId);
        values.put(KEY_NAME, name);
        values.put(KEY_FROM, messagefrom);
        values.put(KEY_MESSAGE_ID, messageId);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_TYPE, type);
        values.put(KEY_TIME, time);
        values.put(KEY_IMAGE, image);
        values.put(KEY_STATUS, status);
        values.put(KEY_IS_DECRYPTED, is_decrypted);
        values.put(KEY_GROUP_OPERATION_BY, group_operation_by);
        values.put(KEY_GROUP_OPERATION_WHOM, group_operation_to_whom);

        databaseWrite().replace(TABLE_DATABASE, null, values);
    }


    /**
     * Returns only decrypted rows of one chat, leaving out id and is_decrypted. The query has no
     * ORDER BY, so it does not fix the row order. The caller closes the cursor.
     */
    public Cursor getAllRecord(String chatID){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS+","+KEY_GROUP_OPERATION_BY+","+KEY_GROUP_OPERATION_WHOM+" FROM " + TABLE_DATABASE + " WHERE " + KEY_CHAT_ID + " = ? AND "+KEY_IS_DECRYPTED+" = 1";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(chatID)});
    }

    /**
     * The argument is matched against the type column, not chat_id. ORDER BY time compares the
     * stored text.
     */
    public Cursor getInboxMessage(String chatID){
        String query = "SELECT *  FROM " + TABLE_DATABASE + " WHERE " + KEY_TYPE + " = ? " +" ORDER BY "+KEY_TIME+" DESC" ;
        return  databaseRead().rawQuery(query, new String[]{String.valueOf(chatID)});
    }

    /**
     * Returns the status of the first row with this message_id. If no row matches, getString on
     * the unpositioned cursor throws, the catch logs it, and the method returns "".
     */
    public String messageReadStatus(String message_id){
        String query = "SELECT " + KEY_STATUS + " FROM " + TABLE_DATABASE + " WHERE " + KEY_MESSAGE_ID + " = ? ";
        Cursor cursor = databaseRead().rawQuery(query, new String[]{String.valueOf(message_id)});
        String read_status = "";
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                read_status = cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return read_status;
    }

    /**
     * Counts the rows of one type whose status is '1', across all chats.
     */
    public int getUnreadInboxMessageCount(String type){
        String query = "select count(*) from " + TABLE_DATABASE + " WHERE " + KEY_TYPE + " = ?" +" AND "+ KEY_STATUS +" = '1'";
        Cursor cursor = databaseRead().rawQuery(query, new String[]{String.valueOf(type)});
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                count = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Looks up one message by its unique message_id and returns the same columns as the other
     * message queries, except the group operation columns. The caller closes the cursor.
     */
    public Cursor getMessageRecord(String message_id){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS +" FROM " + TABLE_DATABASE + " WHERE " + KEY_MESSAGE_ID + " = ? " ;
        return databaseRead().rawQuery(query, new String[]{String.valueOf(message_id)});
    }

    /**
     * Takes the newest rows by id, then reverses them so that each page reads oldest to newest.
     * For example, page 2 gives start_row 20, the inner query takes the 21st to 30th newest
     * decrypted rows, and the outer query returns those 10 in ascending id order.
     */
    public Cursor getAllRecordPageWise(String chatID, int page){
        int start_row = page*page_limit;
        String query = "SELECT * FROM ("+"SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_CHAT_ID + " = ? AND "+KEY_IS_DECRYPTED+" = 1 ORDER BY "+KEY_ID+ " DESC LIMIT "+start_row+", "+page_limit+") ORDER BY "+KEY_ID+" ASC";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(chatID)});
    }

    /**
     * The counterpart of getAllRecord for rows stored with is_decrypted = 0.
     */
    public Cursor getAllUndecryptedRecord(String chatID){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS+" FROM " + TABLE_DATABASE + " WHERE " + KEY_CHAT_ID + " = ? AND "+KEY_IS_DECRYPTED+" = 0";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(chatID)});
    }

    /**
     * Returns every row with status '0', from all chats.
     */
    public Cursor getAllRecordPending(){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS+" FROM " + TABLE_DATABASE + " WHERE " + KEY_STATUS + " = '0'";
        return databaseRead().rawQuery(query, null);
    }

    /**
     * The same as getAllRecordPending, limited to one chat_id.
     */
    public Cursor getAllRecordPendingOfASpecificUser(String senderID){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS+" FROM " + TABLE_DATABASE + " WHERE " + KEY_STATUS + " = '0' AND "+KEY_CHAT_ID+" = ?";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(senderID)});
    }


    /**
     * Sets the status of every row in the chat, including messages sent by the owner.
     */
    public void updateStatusALL(String chatID,String status){
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, status);

        databaseWrite().update(TABLE_DATABASE, values, KEY_CHAT_ID + " = ?", new String[]{chatID});
    }

    /**
     * Changes only rows in the chat whose messagefrom differs from the static
     * BaseActivityChat.phoneNumberID, so messages the owner sent keep their status.
     */
    public void updateStatusALLOther(String chatID,String messagefrom,String status){
        String update="update "+TABLE_DATABASE+" set status = ? where "+KEY_CHAT_ID+" = ? and "+KEY_FROM+" != '"+ BaseActivityChat.phoneNumberID+"' " ;
        databaseWrite().execSQL(update, new Object[]{String.valueOf(status), String.valueOf(chatID)});
    }

    /**
     * Counts rows in one chat with status '1' that were not sent by
     * BaseActivityChat.phoneNumberID. It opens its own readable database instead of calling
     * databaseRead, so the db field is not updated.
     */
    public int countUnreadMessage(String chatId) {
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_CHAT_ID+" = ? and "+KEY_STATUS+" = '1' and "+KEY_FROM+" != '"+ BaseActivityChat.phoneNumberID+"' " ;
        Cursor cursor = getReadableDatabase().rawQuery(count, new String[]{String.valueOf(chatId)});
        int count1 = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                count1 = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count1;
    }

    /**
     * The same count as countUnreadMessage, taken across every chat.
     */
    public int totalCountUnreadMessage(){
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_STATUS+" = '1' and "+KEY_FROM+" != '"+ BaseActivityChat.phoneNumberID+"' " ;
        Cursor cursor = getReadableDatabase().rawQuery(count, null);
        int totalCount = 0 ;
        if (cursor!= null){
            cursor.moveToFirst();
            totalCount = cursor.getInt(0);
        }
        cursor.close();
        return totalCount ;
    }
    /**
     * Returns the value of column key for the row with message_id id, or "" when no row matches.
     * Since message_id is unique, at most one row contributes. A NULL value is appended as the
     * text "null" by StringBuffer.
     */
    public String getParticularData(String id,String key){
        db=this.databaseWrite();
        Cursor cursor =db.query(TABLE_DATABASE, new String[]{
                        key
                }, KEY_MESSAGE_ID + "=?",
                new String[] { id },null,null,null,null);
        StringBuffer bf=new StringBuffer();
        while (cursor.moveToNext())
        {
            try
            {
                String id1 =cursor.getString(cursor.getColumnIndex(key));
                bf.append(id1);
            }
            catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            }finally {
                cursor.close();
            }
        }

        return bf.toString();
    }

    /**
     * Sets a new status only on rows in the chat that currently have status '1' and were not sent
     * by BaseActivityChat.phoneNumberID.
     */
    public void UpadeteUnreadMessageNew(String chatID,String status){
        String update="update "+TABLE_DATABASE+" set status = ? where "+KEY_CHAT_ID+" = ? and "+KEY_STATUS+" = '1' and "+KEY_FROM+" != '"+ BaseActivityChat.phoneNumberID+"' " ;
        databaseWrite().execSQL(update, new Object[]{String.valueOf(status), String.valueOf(chatID)});
    }

    /**
     * message_id is written back with the same value, so the row keeps its key and only status
     * changes.
     */
    public void updateStatus(String message_id,String status){
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ID, message_id);
        values.put(KEY_STATUS, status);

        databaseWrite().update(TABLE_DATABASE, values, KEY_MESSAGE_ID + " = ?", new String[]{message_id});
    }

    /**
     * Like updateStatus, this writes message_id back unchanged and changes only the type column.
     */
    public void updateType(String message_id,String type){
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ID, message_id);
        values.put(KEY_TYPE, type);

        databaseWrite().update(TABLE_DATABASE, values, KEY_MESSAGE_ID + " = ?", new String[]{message_id});
    }

    /**
     * Keeps the row and its id, so a deleted message keeps its place in the chat order. Only its
     * content and type change, with the type set to BaseActivityChat.deletedMessageTypeDownload.
     */
    public void updateMessageDelete(String message,String message_id){
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, message);
        values.put(KEY_TYPE, BaseActivityChat.deletedMessageTypeDownload);
        databaseWrite().update(TABLE_DATABASE, values, KEY_MESSAGE_ID + " = ?", new String[]{message_id});
    }

    /**
     * Works like compare-and-set: the update applies only while the row's type still equals
     * typeWhere. If another call has already changed the type, nothing is updated.
     */
    public void updateMsgForMedia(String message,String message_id,String typeWhere, String typeToChange){
        db = this.databaseWrite();
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, message);
        values.put(KEY_TYPE, typeToChange);
        db.update(TABLE_DATABASE, values, KEY_MESSAGE_ID + " = ? AND " + KEY_TYPE +" = ?", new String[]{message_id,typeWhere});
    }

    /**
     * Removes every message of one chat_id.
     */
    public void deleteRecord(String chatID){
        databaseWrite().delete(TABLE_DATABASE, KEY_CHAT_ID + " = ?", new String[]{chatID});
    }

    /**
     * Removes the single row with this unique message_id, from whichever chat it belongs to.
     */
    public void deleteMessage(String message_id){
        databaseWrite().delete(TABLE_DATABASE, KEY_MESSAGE_ID + " = ?", new String[]{message_id});
    }

    /**
     * Removes a row only when both message_id and chat_id match.
     */
    public void deleteMessageUsingId(String messageId,String chatId){
        databaseWrite().delete(TABLE_DATABASE, KEY_MESSAGE_ID + " = ? and " + KEY_CHAT_ID + " = ?", new String[]{messageId,chatId});
    }

    /**
     * Empties both tables but keeps their schema and the database version.
     */
    public void deleteAllRecord(){
        databaseWrite().delete(TABLE_DATABASE,null,null);
        databaseWrite().delete(TABLE_RESOURCES,null,null);
    }


    /**
     * Joins the message_id of every row of the given type with no separator. For example, two rows
     * "a" and "b" give "ab", and no rows give "".
     */
    public String getMessageId(String type){
        Cursor cursor =databaseRead().query(TABLE_DATABASE, new String[]{
                        KEY_MESSAGE_ID
                }, KEY_TYPE + "=?",
                new String[]{type},null,null,null,null);
        StringBuffer bf=new StringBuffer();

        while (cursor.moveToNext())
        {
            try
            {
                String id =cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));
                bf.append(id);
            }
            catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            }
        }
        cursor.close();

        return bf.toString();
    }

    /**
     * key and keyvalue are column names written into the SQL, and valueResponse is the bound
     * value. Matching values are joined with no separator, as in getMessageId.
     */
    public String getKeyValue(String key,String keyvalue,String valueResponse){
        Cursor cursor =databaseRead().query(TABLE_DATABASE, new String[]{
                        keyvalue
                }, key + "=?",
                new String[]{valueResponse},null,null,null,null);
        StringBuffer bf=new StringBuffer();

        while (cursor.moveToNext())
        {
            try
            {
                String id =cursor.getString(cursor.getColumnIndex(keyvalue));
                bf.append(id);
            }
            catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            }
        }
        cursor.close();

        return bf.toString();
    }

    /**
     * Counts only decrypted rows, so an id stored with is_decrypted = 0 returns false.
     * insertRecord can then replace that row with the decrypted copy.
     */
    public boolean checkDublicateMessage(String msg_id){
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where "+KEY_MESSAGE_ID +" = ? AND "+KEY_IS_DECRYPTED +" ='1'";
        Cursor cursor =databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(msg_id)});
        StringBuffer bf=new StringBuffer();

        while (cursor.moveToNext())
        {
            try
            {
                String id = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));
                bf.append(id);
                if (bf.toString().equals(msg_id)) return true;
            }
            catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            }finally {
                cursor.close();

            }
        }
        return false;
    }

    /**
     * Compares only the last path segment of name. For example, "a/b/c.jpg" gives "c.jpg", and
     * "a/b/" gives "b" because split drops trailing empty strings. It returns the message_id of
     * the first row whose JSON "others" or "name" contains that segment. A row with unparsable
     * JSON, or one missing either key, makes the method return "" at once.
     */
    public String checkMediaAvailable(String messageType, String id, String name){
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " where "+KEY_CHAT_ID +" = ? and "+ KEY_TYPE +" = ?";
        Cursor cursor =databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(messageType)});
        StringBuffer bf=new StringBuffer();

        try {
        while (cursor.moveToNext())
        {
            String messageJsonStr = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
            try
            {
                JSONObject messageObj = new JSONObject(messageJsonStr);
                if (messageObj.getString("others").toString().contains(name.split("/")[name.split("/").length-1]) || messageObj.getString("name").toString().contains(name.split("/")[name.split("/").length-1])){
                    return cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));
                }
            }
            catch (Exception e) {
                return "";
            }
        }
        } finally {
            cursor.close();
        }
        return "";
    }

    /**
     * Returns the messagefrom of the row with this message_id. If no row matches, getString
     * throws, the exception is logged, and the method returns "".
     */
    public String getMessageFromUserName(String message_id) {
        String query = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_MESSAGE_ID + " = ? " ;
        Cursor cursor = databaseRead().rawQuery(query, new String[]{String.valueOf(message_id)});
        cursor.moveToFirst();
        String username = "";
        try {
            if (cursor != null)
                username = cursor.getString(cursor.getColumnIndex(KEY_FROM));
        }catch (Exception e) {
            BaseActivityChat.showLOG(e.toString());
        }finally {
            cursor.close();                                     // CLOSE CURSOR
        }
        return username;
    }

    /**
     * True when any row has both this message_id and this chat_id, based only on the cursor's row
     * count.
     */
    private  boolean checkMsgIdExist(String messageID,String jid) {
        String query = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + KEY_MESSAGE_ID + "=? AND " +
                KEY_CHAT_ID + "=?";
        Cursor cursor = databaseRead().rawQuery(query, new String[]{String.valueOf(messageID), String.valueOf(jid)});
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }else {
            cursor.close();
            return  false;
        }

    }

    /**
     * Gives one row, chosen by primary key, a new random UUID message_id.
     */
    private void updateMsgIdUUID(String primaryKey){
        ContentValues updateKeyValues = new ContentValues();
        updateKeyValues.put(KEY_MESSAGE_ID, UUID.randomUUID().toString());
        databaseWrite().update(TABLE_DATABASE, updateKeyValues, KEY_ID + " = ?", new String[]{primaryKey});
    }

    /**
     * Returns at most the 7 newest rows by id with status '1' that are decrypted, not sent by the
     * owner, and not of type BaseActivityChat.TrasactionHistory. LIMIT 0,7 means offset 0 and at
     * most 7 rows.
     */
    public Cursor getAllUnreadMsgs() {
        return getReadableDatabase().rawQuery("select * from " + TABLE_DATABASE + " where " + KEY_STATUS + " = '1' and " + KEY_FROM + " != '" + BaseActivityChat.phoneNumberID + "' AND "+KEY_IS_DECRYPTED+"='1' AND "+KEY_TYPE + "!='"+BaseActivityChat.TrasactionHistory+"' ORDER BY " + KEY_ID + " DESC LIMIT 0,7" ,
                null);
    }

    /**
     * Counts with the same filter as getAllUnreadMsgs but no limit, so the result can be greater
     * than 7.
     */
    public int getAllUnreadMsgsCount(){
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_STATUS+" = '1' AND "+ KEY_FROM +" != '"+ BaseActivityChat.phoneNumberID+"' AND "+ KEY_IS_DECRYPTED +"='1' AND "+KEY_TYPE + "!='"+BaseActivityChat.TrasactionHistory+"'" ;
        Cursor cursor = getReadableDatabase().rawQuery(count, null);
        int count1 = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                count1 = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count1;
    }

    /**
     * The complement of getAllUnreadMsgs: it keeps only the TrasactionHistory type, with the same
     * limit of 7.
     */
    public Cursor getAllUnreadEwalletMsgs() {
        return getReadableDatabase().rawQuery("select * from " + TABLE_DATABASE + " where " + KEY_STATUS + " = '1' and " + KEY_FROM + " != '" + BaseActivityChat.phoneNumberID + "' AND "+KEY_IS_DECRYPTED+"='1' AND "+KEY_TYPE + "='"+BaseActivityChat.TrasactionHistory+"' ORDER BY " + KEY_ID + " DESC LIMIT 0,7" ,
                null);
    }

    /**
     * Counts with the same filter as getAllUnreadEwalletMsgs but no limit.
     */
    public int getAllUnreadEwalletMsgsCount(){
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_STATUS+" = '1' AND "+ KEY_FROM +" != '"+ BaseActivityChat.phoneNumberID+"' AND "+ KEY_IS_DECRYPTED +"='1' AND "+KEY_TYPE + "='"+BaseActivityChat.TrasactionHistory+"'" ;
        Cursor cursor = getReadableDatabase().rawQuery(count, null);
        int count1 = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                count1 = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count1;
    }

    /**
     * Counts the chat's rows from the marker row onward. For example, if the row with
     * lastUnreadMessageId has id 40 and rows 40 to 45 came from others, the result is 6. If no row
     * has that message_id, the subquery gives NULL, no row passes the >= test, and the count is 0.
     */
    public int countUnreadMessageForChatRoom(String chatId, String lastUnreadMessageId) {
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_CHAT_ID+" = ? and "+KEY_ID+" >= (select "+KEY_ID+" from "+TABLE_DATABASE+" where "+ KEY_MESSAGE_ID +"=?) and "+KEY_FROM+" != '"+ BaseActivityChat.phoneNumberID+"' " ;
        Cursor cursor = getReadableDatabase().rawQuery(count, new String[]{String.valueOf(chatId), String.valueOf(lastUnreadMessageId)});
        int count1 = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                count1 = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count1;
    }

    /**
     * Counts every row of the chat, whatever its status, sender or decryption state.
     */
    public int msgCount(String chatId){
        String count="select count(*) from "+TABLE_DATABASE+" where "+KEY_CHAT_ID+" = ? " ;
        Cursor cursor = getReadableDatabase().rawQuery(count, new String[]{String.valueOf(chatId)});
        int count1 = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                count1 = cursor.getInt(0);
            } catch (Exception e) {
                BaseActivityChat.showLOG(e.toString());
            } finally {
                cursor.close();
            }
        }
        return count1;
    }

//    ============================  Methods for resource table   ================================================

    public void insertResourceRecord(String name,String pack_id,String pack_name,String version,String tags,String is_thumbnail,String res_type,
                                     String is_gif,String category,String is_standard, String is_downloaded,String used_count,String is_active,String creation_time){

        // The table's only unique column is the generated id, so replace() here always adds a new
        // row. Repeated calls for the same name and pack_id therefore leave several rows.
        // checkResourceExists and checkThumbnailExists can detect an existing row.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PACK_ID, pack_id);
        values.put(KEY_PACK_NAME, pack_name);
        values.put(KEY_VERSION, version);
        values.put(KEY_TAGS, tags);
        values.put(KEY_IS_THUMBNAIL, is_thumbnail);
        values.put(KEY_RES_TYPE, res_type);
        values.put(KEY_IS_GIF, is_gif);
        values.put(KEY_CATEGORY, category);
        values.put(KEY_IS_STANDARD, is_standard);
        values.put(KEY_IS_DOWNLOADED, is_downloaded);
        values.put(KEY_USED_COUNT, used_count);
        values.put(KEY_IS_ACTIVE, is_active);
        values.put(KEY_CREATION_TIME, creation_time);

        databaseWrite().replace(TABLE_RESOURCES, null, values);
    }

    /**
     * Sets one column on every resource row where column equals condition. For example, key
     * used_count, value "3", column name and condition "x" updates every row named "x", in all
     * packs.
     */
    public void updateResTableByKey(String key,String value, String column,String condition){
        String table = TABLE_RESOURCES;
        ContentValues values = new ContentValues();
        values.put(key, value);
        databaseWrite().update(table, values, column + " = ?", new String[]{condition});
    }



    /**
     * Returns column which from rows matching two equality conditions, joined with no separator.
     * It returns "" when none match.
     */
    public String getResTableValueByKey(String which,String column,String value,String column2,String value2){
        Cursor cursor = databaseRead().query(TABLE_RESOURCES, new String[]{ which }, column + "=? AND " + column2 + "=?", new String[]{value ,value2}, null, null, null, null);
        StringBuffer bf = new StringBuffer();
        try {
            while (cursor.moveToNext()) {
                String used_count = cursor.getString(cursor.getColumnIndex(which));
                bf.append(used_count);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bf.toString();
    }


    /**
     * True when at least one row has this name and pack_id, whether or not it is a thumbnail.
     */
    public boolean checkResourceExists(String name, String pack_id){
        String selectQuery = "SELECT * FROM " + TABLE_RESOURCES + " where "+KEY_NAME+" = ? AND "+KEY_PACK_ID+" = ?" ;
        Cursor cursor =databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(name), String.valueOf(pack_id)});
        StringBuffer bf = new StringBuffer();

        try
        {
            if (cursor.getCount() > 0) return true;
        }
        catch (Exception e) {
            BaseActivityChat.showLOG(e.toString());
        }finally {
            cursor.close();
        }

        return false;
    }

    /**
     * Like checkResourceExists, but counts only rows with is_thumbnail '1'.
     */
    public boolean checkThumbnailExists(String name, String pack_id){
        String selectQuery = "SELECT * FROM " + TABLE_RESOURCES + " where "+KEY_NAME+" = ? AND "+KEY_PACK_ID+" = ? AND " + KEY_IS_THUMBNAIL + " = '1'" ;
        Cursor cursor =databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(name), String.valueOf(pack_id)});
        StringBuffer bf = new StringBuffer();
        try
        {
            if (cursor.getCount() > 0) return true;
        }finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Returns thumbnail rows of one res_type that are downloaded and active, newest creation_time
     * first. The comparison is on the stored text.
     */
    public Cursor getStickerPacksHeader(String resOfType){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ? AND "+ KEY_IS_THUMBNAIL + " = '1' AND " + KEY_IS_DOWNLOADED +" = '1' AND "+ KEY_IS_ACTIVE +" = '1'"+" ORDER BY "+KEY_CREATION_TIME+" DESC";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType)});
    }

    /**
     * GROUP BY name turns rows that repeat a name within the pack into one row each, which covers
     * the duplicates that insertResourceRecord can create.
     */
    public Cursor getStickersByPackId(String pack_id){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = '" + KEY_RES_TYPE_STICKER +
                "' AND "+ KEY_PACK_ID +" =? AND " + KEY_IS_DOWNLOADED +" = '1' AND "+KEY_IS_THUMBNAIL+"!='1' "+" AND "+ KEY_IS_ACTIVE +" = '1'"+" GROUP BY " + KEY_NAME;

        return databaseRead().rawQuery(query, new String[]{String.valueOf(pack_id)});
    }

    /**
     * Returns only the tags column, for downloaded and active sticker rows with this name and
     * pack.
     */
    public Cursor getTagsByStickerIdAndPackId(String name, String pack_id){
        String query = "SELECT "+ KEY_TAGS +" FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = '" + KEY_RES_TYPE_STICKER + "' AND "+ KEY_NAME +" =? AND "+ KEY_PACK_ID +" =? AND " + KEY_IS_DOWNLOADED +" = '1'"+ " AND "+ KEY_IS_ACTIVE +" = '1'";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(name), String.valueOf(pack_id)});
    }

    /**
     * Matches the tag as a substring of the tags text. For example, "cat" also matches rows whose
     * tags contain "cats". Any % or _ inside tagName act as LIKE wildcards.
     */
    public Cursor getStickersByTag(String tagName){
        String query = "SELECT *  FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = '" + KEY_RES_TYPE_STICKER + "' AND "+ KEY_TAGS +" like ? AND " + KEY_IS_DOWNLOADED +" = '1'"+ " AND "+ KEY_IS_ACTIVE +" = '1'";
        return databaseRead().rawQuery(query, new String[]{"%" + tagName + "%"});
    }

    /**
     * Returns used_count from the last matching row, or "" when none match. The value is text, so
     * the caller parses it.
     */
    public String getCountOfSticker(String pack_id,String sticker_name){
        String selectQuery = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_PACK_ID + " = ? AND " + KEY_NAME + " = ?" ;
        Cursor cursor =databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(pack_id), String.valueOf(sticker_name)});
        String used_count = "";
        try {
            while (cursor.moveToNext()) {
                used_count = cursor.getString(cursor.getColumnIndex(KEY_USED_COUNT));
            }
        }finally {
            cursor.close();
        }
        return used_count;
    }

    /**
     * Deletes every row of one pack of the given res_type, thumbnails included.
     */
    public void deleteResPackByPackId(String res_type,String pack_id){
        databaseWrite().delete(TABLE_RESOURCES, KEY_PACK_ID + " = ? and " + KEY_RES_TYPE + " = ?", new String[]{pack_id, res_type});
    }

    /**
     * Deletes every row of one res_type, across all packs.
     */
    public void deleteResByResType(String res_type){
        databaseWrite().delete(TABLE_RESOURCES, KEY_RES_TYPE + " = ?", new String[]{res_type});
    }

    /**
     * Returns downloaded non-thumbnail rows of a type. There is no is_active filter, unlike the
     * sticker and wallpaper queries.
     */
    public Cursor getAllDataOnResType(String resOfType){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_IS_THUMBNAIL + "  = '0' ";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType)});
    }

    /**
     * Groups by the part of the name before the first underscore. For example,
     * "ocean_header_portrait" groups under "ocean". SQLite then returns one row per group, and the
     * query does not choose which one. In LIKE, _ matches any single character, so '%_header%'
     * matches any name with a character before "header".
     */
    public Cursor getCountAllDataOnResTypeHeaderAndFooter(String resOfTypeOnly){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_IS_THUMBNAIL + "  = '0' and "
                + KEY_NAME + " like '%_header%'group by substr(name, 1,instr(name,'_')-1) ORDER BY "+KEY_CREATION_TIME+" DESC";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfTypeOnly)});
    }

    /**
     * Keeps names that start with changeValue and contain orientation anywhere. For example,
     * "ocean" and "portrait" match "ocean_header_portrait".
     */
    public Cursor getParticularHeaderAndFooter(String resOfType, String changeValue,String orientation){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_IS_THUMBNAIL + "  = '0' and "
                + KEY_NAME + " like ?  and "+KEY_NAME+" like ?";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType), changeValue + "%", "%" + orientation + "%"});
    }

    /**
     * Like getCountAllDataOnResTypeHeaderAndFooter, but it takes header or footer names and has no
     * ordering, still giving one row per name prefix.
     */
    public Cursor getAllDataOnResTypeHeaderAndFooter(String resOfType){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_IS_THUMBNAIL + "  = '0' and "
                + "(" + KEY_NAME + " like '%_header%' or "+KEY_NAME+" like '%_footer%')group by substr(name, 1,instr(name,'_')-1)";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType)});
    }

    /**
     * Keeps names containing neither "header" nor "footer", newest creation_time first.
     */
    public Cursor getAllDataOnResTypeHeaderOnly(String resOfTypeOnly){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + " = '1'  and "+ KEY_IS_THUMBNAIL + " = '0' and "
                + KEY_NAME + " not like '%_header%' AND " + KEY_NAME + " not like '%_footer%'" + "ORDER BY "+KEY_CREATION_TIME+" DESC";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfTypeOnly)});
    }

    /**
     * Uses the same filter and order as getStickersPackHeader, for any res_type.
     */
    public Cursor getAllPackOnResType(String resOfType){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ? AND "+ KEY_IS_THUMBNAIL + " = '1' AND " + KEY_IS_DOWNLOADED +" = '1' AND "+ KEY_IS_ACTIVE +" = '1'"+" ORDER BY "+KEY_CREATION_TIME+" DESC";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType)});
    }

    /**
     * The wallpaper version of getStickersByPackId, with the same duplicate-collapsing GROUP BY
     * name.
     */
    public Cursor getWallpapersByPackId(String pack_id){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = '" + KEY_RES_TYPE_WALLPAPER +
                "' AND "+ KEY_PACK_ID +" =? AND " + KEY_IS_DOWNLOADED +" = '1' AND "+KEY_IS_THUMBNAIL+"!='1' "+" AND "+ KEY_IS_ACTIVE +" = '1'"+" GROUP BY " + KEY_NAME;
        return databaseRead().rawQuery(query, new String[]{String.valueOf(pack_id)});
    }


    /**
     * Only the theme and wallpaper types build a query. For a theme it picks the lowest-id
     * downloaded header row; for a wallpaper, the lowest-id downloaded non-thumbnail row.
     */
    public Cursor getFirstDataOnResType(String resOfType){
        String query = "";
        String[] args = null;

        if (resOfType.equalsIgnoreCase(DBChatroom.KEY_RES_TYPE_THEME)){
            query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_NAME +" like '%_header%' and " + KEY_IS_THUMBNAIL + "  = '0'  " + "ORDER BY "+KEY_ID + "  ASC LIMIT 1";
            args = new String[]{resOfType};
        }
        else if(resOfType.equalsIgnoreCase(DBChatroom.KEY_RES_TYPE_WALLPAPER)){
            query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and " + KEY_IS_THUMBNAIL + "  = '0'  " + "ORDER BY "+KEY_ID + "  ASC LIMIT 1";
            args = new String[]{resOfType};
        }

        return databaseRead().rawQuery(query, args);
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 returns one downloaded non-thumbnail row of the type, chosen at
     * random on each call.
     */
    public Cursor getFirstDataOnResTypeRandom(String resOfType){
        String query = "SELECT * FROM " + TABLE_RESOURCES + " WHERE " + KEY_RES_TYPE + " = ?  and "+ KEY_IS_DOWNLOADED + "  = '1'  and "+ KEY_IS_THUMBNAIL + "  = '0' "+ "ORDER BY RANDOM() LIMIT 1 ";

        return databaseRead().rawQuery(query, new String[]{String.valueOf(resOfType)});
    }

    /**
     * Returns decrypted rows of the chat whose type equals BaseActivityChat.imageTypeDownload.
     */
    public Cursor getAllImagesFromChat(String chatID){
        String query = "SELECT "+KEY_CHAT_ID+","+KEY_NAME+","+KEY_FROM+","+KEY_MESSAGE_ID+","+KEY_MESSAGE+","+KEY_TYPE+","+KEY_TIME+","+ KEY_IMAGE+","+KEY_STATUS+" FROM " + TABLE_DATABASE + " WHERE " + KEY_CHAT_ID + " = ? AND ("+KEY_TYPE+" = '"+BaseActivityChat.imageTypeDownload + "') AND "+KEY_IS_DECRYPTED+" = 1";
        return databaseRead().rawQuery(query, new String[]{String.valueOf(chatID)});
    }

    /**
     * Picks the row with the greatest time text in the chat. The caller gets an empty cursor when
     * the chat has no rows.
     */
    public Cursor getLastMessge(String chatId){
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE "+ KEY_CHAT_ID +" = ? ORDER BY "+KEY_TIME+" DESC LIMIT 1 ";
        cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(chatId)});
        return cursor;
    }

    /**
     * Returns the status of the first row with this message_id. Unlike messageReadStatus, nothing
     * is caught here, so a missing row makes getString throw after the finally block has closed
     * the cursor.
     */
    public String getStatusFromMessageID(String message_id){
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE "+ KEY_MESSAGE_ID +" = ? ";
        Cursor cursor = null;
        cursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(message_id)});
        cursor.moveToFirst();
        String status = "";
        try
        {
            status =cursor.getString(cursor.getColumnIndex(KEY_STATUS));
        }finally {
            cursor.close();
        }
        return status;
    }

    /**
     * Collects rows of type '2' or '3', newest first by datetime(time), which parses the stored
     * text. A JSONException stops the loop and returns the objects collected so far. Each object
     * takes the message_id, the JSON "others" value and the time.
     */
    public List<ViewDetailMediaFragment.MediaObject> getImageVideoFromChatID(String id){
        List<ViewDetailMediaFragment.MediaObject> mediaObjectList = new ArrayList<>();
        Cursor mCursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE "+ KEY_CHAT_ID +" = ? AND ("+KEY_TYPE+" = '2' OR "+KEY_TYPE+"= '3')  ORDER BY datetime("+KEY_TIME+") DESC";
        mCursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(id)});
        try{
            while (mCursor.moveToNext()){
                String messageId = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE_ID));
                String message = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE));
                JSONObject jsonObject = new JSONObject(message);
                String time = mCursor.getString(mCursor.getColumnIndex(KEY_TIME));
                ViewDetailMediaFragment.MediaObject mediaObject = new ViewDetailMediaFragment.MediaObject(messageId,jsonObject.getString("others"),time);
                mediaObjectList.add(mediaObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            mCursor.close();    // CLOSE CURSOR
        }
        return mediaObjectList;
    }

    /**
     * Builds the same kind of list as getImageVideoFromChatID, for rows of type '7'.
     */
    public List<ViewDetailDocumentFragment.DocumentObject> getDocumentFromChatID(String id){
        List<ViewDetailDocumentFragment.DocumentObject> mediaObjectList = new ArrayList<>();
        Cursor mCursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE "+ KEY_CHAT_ID +" = ? AND "+KEY_TYPE+" = '7' ORDER BY datetime("+KEY_TIME+") DESC";
        mCursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(id)});
        try{
            while (mCursor.moveToNext()){
                String messageId = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE_ID));
                String message = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE));
                JSONObject jsonObject = new JSONObject(message);
                String time = mCursor.getString(mCursor.getColumnIndex(KEY_TIME));
                ViewDetailDocumentFragment.DocumentObject mediaObject = new ViewDetailDocumentFragment.DocumentObject(messageId,jsonObject.getString("others"),time);
                mediaObjectList.add(mediaObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            mCursor.close();    // CLOSE CURSOR
        }
        return mediaObjectList;
    }

    /**
     * Reads rows of type '0', taking the JSON "body" instead of "others". A JSONException ends the
     * list early, as in the other two methods.
     */
    public List<ViewDetailLinkFragment.LinkObject> getTextFromChatID(String id){
        List<ViewDetailLinkFragment.LinkObject> mediaObjectList = new ArrayList<>();
        Cursor mCursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_DATABASE + " WHERE "+ KEY_CHAT_ID +" = ? AND "+KEY_TYPE+" = '0' ORDER BY datetime("+KEY_TIME+") DESC";
        mCursor = databaseRead().rawQuery(selectQuery, new String[]{String.valueOf(id)});
        try{
            while (mCursor.moveToNext()){
                String messageId = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE_ID));
                String message = mCursor.getString(mCursor.getColumnIndex(KEY_MESSAGE));
                JSONObject jsonObject = new JSONObject(message);
                String time = mCursor.getString(mCursor.getColumnIndex(KEY_TIME));
                ViewDetailLinkFragment.LinkObject mediaObject = new ViewDetailLinkFragment.LinkObject(messageId,jsonObject.getString("body"),time);
                mediaObjectList.add(mediaObject);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            mCursor.close();    // CLOSE CURSOR
        }
        return mediaObjectList;
    }
}
