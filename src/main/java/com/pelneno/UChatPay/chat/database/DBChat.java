package com.pelneno.UChatPay.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

 public class DBChat extends SQLiteOpenHelper {
	 public static final String DATABASE_NAME = "Chat";
	 public static final String TABLE_DATABASE = "ChatTable";
	 public static final String KEY_ID = "id";
	 public static final String KEY_CHAT_ID = "chat_id";
	 public static final String KEY_NAME = "name";
	 public static final String KEY_MESSAGE = "message";
	 public static final String KEY_TYPE = "type";
	 public static final String KEY_NUMBER = "number";
	 public static final String KEY_TIME = "time";
	 public static final String KEY_IMAGE = "image";
	 public static final String KEY_UNREAD = "unread";
	 public static final String KEY_ENCRYPTION_KEY = "encryption_key";
	 public static final String KEY_PRIVATE = "private";
	 public static final String KEY_MUTE = "mute";
	 public static final String KEY_MUTE_OPTION = "mute_option";
	 public static final String KEY_GROUP_OPERATION_BY = "group_operation_by";
	 public static final String KEY_GROUP_OPERATION_WHOM = "group_operation_to_whom";

	 /**
	  * Rows that exist when the column is added get 0 through the DEFAULT.
	  */
	 private static final String DATABASE_ALTER_MUTE = "ALTER TABLE "
            + TABLE_DATABASE + " ADD COLUMN " + KEY_MUTE + " TEXT DEFAULT 0";

    private static final String DATABASE_ALTER_ADD_DONE_BY = "ALTER TABLE "
            + TABLE_DATABASE + " ADD COLUMN " + KEY_GROUP_OPERATION_BY + " TEXT";

	private static final String DATABASE_ALTER_ADD_WHOM = "ALTER TABLE "
			+ TABLE_DATABASE + " ADD COLUMN " + KEY_GROUP_OPERATION_WHOM + " TEXT";



     public static final int DB_VERSION_ADD_BY_WHOM_COLUMN = 5;

    /**
     * Raising this value triggers onUpgrade on existing installs.
     */
    public static final int DATABASE_VERSION = DB_VERSION_ADD_BY_WHOM_COLUMN;

	 public SQLiteDatabase db;

	 public DBChat(Context context) {
		  super(context,DATABASE_NAME,null,DATABASE_VERSION);


	 }
	 @Override
	 public void onCreate(SQLiteDatabase db) {

		  db.execSQL("CREATE TABLE " + TABLE_DATABASE + "(" 
	                + KEY_ID + " INTEGER PRIMARY KEY," 
	                + KEY_CHAT_ID + " TEXT,"
					+ KEY_NAME + " TEXT,"
					+ KEY_MESSAGE + " TEXT,"
					+ KEY_TYPE + " TEXT,"
					+ KEY_NUMBER + " TEXT,"
					+ KEY_TIME + " TEXT,"
					+ KEY_IMAGE + " TEXT,"
	              + KEY_UNREAD + " TEXT,"
					+ KEY_ENCRYPTION_KEY + " TEXT,"
					+ KEY_PRIVATE + " TEXT," 
					+ KEY_MUTE + " TEXT," 
					+ KEY_GROUP_OPERATION_BY +" TEXT,"
					+ KEY_GROUP_OPERATION_WHOM + " TEXT" +")");


	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		 // Fresh installs never reach onUpgrade; onCreate already builds every column.
		 if(oldVersion < 4) {
			 db.execSQL(DATABASE_ALTER_MUTE);
		 }
         // A database at version 3 or lower runs both blocks in order. Each ALTER must run only
         // for versions that lack its column, because re-adding an existing column fails. A new
         // column needs a new block here, the column in onCreate and a higher DATABASE_VERSION.
         if(oldVersion < DB_VERSION_ADD_BY_WHOM_COLUMN) {

             db.execSQL(DATABASE_ALTER_ADD_DONE_BY);
			 db.execSQL(DATABASE_ALTER_ADD_WHOM);

         }


	 }

		// Checks whether the given table has a column with the given name.
		private boolean isFieldExist(String tableName, String fieldName) {
			boolean isExist = false;
    		SQLiteDatabase db = this.getWritableDatabase();
			Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")",null);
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
	  * The helper returns its cached open database, so repeated calls do not open new connections.
	  */
	 public  SQLiteDatabase databaseWrite() {  
	     db=this.getWritableDatabase();
	     return db;  
	   }  
	 
	 public  SQLiteDatabase databaseRead() {  
		 db=this.getReadableDatabase();
	     return db;  
	   }  
	 
	 public void databaseClose(Cursor c) {  
	   if( c != null)  
		 c.close();  
	 }
	 
	 public void insertRecord(String chat_id, String name,String message,String type, 
			  String number,String time,String image,String unread,String encryption_key,String group_status) 
	 {  
		 
	   ContentValues cv = new ContentValues();
	   cv.put(KEY_CHAT_ID, chat_id);
		   cv.put(KEY_NAME, name);
		   cv.put(KEY_MESSAGE, message);
		   cv.put(KEY_TYPE, type);
		   cv.put(KEY_NUMBER, number);
		   cv.put(KEY_TIME, time);
		   cv.put(KEY_IMAGE, image);
		   cv.put(KEY_UNREAD, unread);
		   cv.put(KEY_ENCRYPTION_KEY, encryption_key);
		   cv.put(KEY_PRIVATE, group_status);
	   databaseWrite().insert(TABLE_DATABASE, null, cv);  
	  
	 }  
	 
	 public Cursor getAllRecord()  
	  {
	     // time is TEXT, so this order is lexical. It is chronological only if stored times share
	     // one fixed-width format.
	     return databaseRead().rawQuery("SELECT * FROM "+TABLE_DATABASE+" ORDER BY time COLLATE NOCASE ASC", null);
	   
	 }
	 
	 public Cursor getAllRecordUsingKey(String key)  
	  {  
		 String query ="SELECT * FROM "+TABLE_DATABASE+" where chat_id = ?";
		 
	     // String.valueOf turns a null key into the text "null", so null matches rows whose
	     // chat_id is literally "null".
	     return databaseRead().rawQuery(query, new String[] {String.valueOf(key)});
	   
	 }
	 
	 /**
	  * field_to_search and key_field_name go straight into the SQL and must be column names. The
	  * values of all matching rows are joined with no separator: rows "a" and "b" give "ab". No
	  * match gives "". A NULL value adds "null".
	  */
	 public String getCurrentRecord(String field_to_search,String key_field_name,String key_field_value)  
	  {
		 Cursor mCursor = databaseRead().query(TABLE_DATABASE, new String[] { field_to_search },  key_field_name+ "=?",
				 new String[] { key_field_value }, null, null, null, null);
		 StringBuffer sb = new StringBuffer();  
		 try
		 {
			 while(mCursor.moveToNext())
			   {  
			   int index = mCursor.getColumnIndex(field_to_search);  
		       sb=sb.append(mCursor.getString(index));  
			   } 
		 }
	    finally
	    {
		 mCursor.close();  
	    }
	     return sb.toString();
	   
	 }
	 public void updateStatus(String chat_id,String image)
	  {  
	   ContentValues cv = new ContentValues();  
	   // This rewrites chat_id with the value it is matched on, so the key stays unchanged. Every
	   // row with that chat_id is updated.
	   cv.put(KEY_CHAT_ID,chat_id);
	   // The second argument is stored in the unread column.
	   cv.put(KEY_UNREAD, image);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	    
	 } 
	 
	 public void updateImage(String chat_id,String image)
	  {  
	   ContentValues cv = new ContentValues();  
	   cv.put(KEY_CHAT_ID,chat_id);
	   cv.put(KEY_IMAGE, image);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	    
	 } 
	 
	 public void updateType(String chat_id,String type, String status, String group_status)
	  {  
	   ContentValues cv = new ContentValues();  
	   cv.put(KEY_CHAT_ID,chat_id);
	   cv.put(KEY_TYPE,type);
	   cv.put(KEY_UNREAD, status);
	   cv.put(KEY_PRIVATE, group_status);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	    
	 } 
	 
	 public void updateName(String chat_id,String name)
	  {  
	   ContentValues cv = new ContentValues();  
	   cv.put(KEY_CHAT_ID,chat_id);
	   cv.put(KEY_NAME, name);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	    
	 } 

	public void updateMessageBody(String chat_id,String message,String status,String type,
			  String encryption_key, String time)
	 {
	  ContentValues cv = new ContentValues();
	  cv.put(KEY_MESSAGE, message);
	  cv.put(KEY_UNREAD, status);
	  cv.put(KEY_TIME,time);
	  databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});

	 }


	public void updateMessageBodyWithType(String chat_id,String message,String status,String type,
							String encryption_key, String time, String privt, String operation_by,String whom)
	 {
	  ContentValues cv = new ContentValues();
	  cv.put(KEY_MESSAGE, message);
	  cv.put(KEY_UNREAD, status);
	  cv.put(KEY_TIME,time);
	  // privt is stored in the type column.
	  cv.put(KEY_TYPE,privt);
	  cv.put(KEY_GROUP_OPERATION_BY,operation_by);
	  cv.put(KEY_GROUP_OPERATION_WHOM,whom);
	  databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});

	 }
	 
	 public String getImage(String chat_id)  
	  {
		 Cursor mCursor = databaseRead().query(TABLE_DATABASE, new String[] { KEY_CHAT_ID, KEY_IMAGE},  KEY_CHAT_ID + "=?",
				 new String[] { chat_id }, null, null, null, null);  
		 StringBuffer sb = new StringBuffer();  
		 try
		 {
			 while(mCursor.moveToNext())
			   {  
			   int index = mCursor.getColumnIndex(KEY_IMAGE);  
		       sb=sb.append(mCursor.getString(index));  
			   } 
		 }
	    finally 
	    {
	     mCursor.close();  
	    }
	     return sb.toString();
	  }  
	 
	  public void deleteRecord(String id)  
	  {  
	    // Removes every row with this chat_id.
	    databaseWrite().delete(TABLE_DATABASE, KEY_CHAT_ID + " = ?",  new String[] {id}); 
	  
	  }
	  
	  public void changeGroupRecordStatus(String id,String status)  
	  {  
	    ContentValues values = new ContentValues();
	    values.put(KEY_PRIVATE, status);        
	    databaseWrite().update(TABLE_DATABASE, values, KEY_CHAT_ID + " = ?", new String[] {id}); 
	  }
	  
	  
	  public void  deleteAllRecord()  
	  {  
	    databaseWrite().delete(TABLE_DATABASE, null, null);  
	  }  
	  
	  
	  public  int countRecord(String status)
	    {  
	        String query="";
	        String[] args=null;
	        	
	             // An empty status counts all rows. A null status throws before the query runs.
	             if (status.length()>0)
	             {
	            	  query = "SELECT * FROM "+TABLE_DATABASE+" WHERE "+ KEY_UNREAD +" = ?";
	            	  args = new String[] {status};
	             }
	             else
	             {
	            	  query = "SELECT * FROM "+TABLE_DATABASE;
	             }
	            
	        Cursor c = databaseRead().rawQuery(query,args);
	        int recordCount=c.getCount();
			c.close();
	      return recordCount;
	    }
	  
	  public String getGroupName(String chat_id)  
	  {  
	   
		  String query ="SELECT * FROM "+TABLE_DATABASE+" where chat_id = ?";
		  Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(chat_id)}); 
		  String group_name="";
		  try
			{
				// If several rows share the chat_id, the last one read wins. No row gives "".
				while(c.moveToNext())
	             {      
					group_name = c.getString(c.getColumnIndex(KEY_NAME));
	             }
			}
	    finally 
	    {
	    	c.close();
	    }
	  return group_name;
	  }

	  
	  public String getGroupTime(String chat_id)  
	  {  
	   
		  String query ="SELECT * FROM "+TABLE_DATABASE+" where chat_id = ?";
		  Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(chat_id)}); 
		  String group_time="";
		  try
			{
				while(c.moveToNext())
	             {      
					group_time = c.getString(c.getColumnIndex(KEY_TIME));
	             }
			}
	    finally
	    {
	    	c.close();
	    }
	  return group_time;
	  }

public String getGroupMember(String chat_id)
	  {  
	   
		  String query ="SELECT * FROM "+TABLE_DATABASE+" where "+KEY_CHAT_ID+" = ? ";
		  Cursor c = databaseRead().rawQuery( query, new String[] {String.valueOf(chat_id)} );
		  String group_number="";
		  try
		  {
		  while(c.moveToNext())
	             {      
					group_number = c.getString(c.getColumnIndex(KEY_NUMBER));
					
	             }
		  }
		     finally 
		     {
		    	 c.close();
		      
		     }
	
	  return group_number;
	  }
	  
	    public void updateGroupName(String chat_id,String name)  
	  {  
	   ContentValues cv = new ContentValues();  
	   cv.put(KEY_NAME,name);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	   
	 }
	  
	  
	    public void updateGroupMembers(String chat_id,String number)  
	  {  
	   ContentValues cv = new ContentValues();  
	   cv.put(KEY_NUMBER,number);  
	   databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});  
	   
	 } 
	    
	    public void updateGroupDetails(String chat_id,String number,String groupName,String encryptionKey,String time,String image)
		{
		  ContentValues cv = new ContentValues();
		  cv.put(KEY_NUMBER,number);
		  cv.put(KEY_NAME,groupName);
		  cv.put(KEY_ENCRYPTION_KEY,encryptionKey);
		  // An empty time leaves the stored time unchanged. A null time throws.
		  if(!time.equals("")) {
			  cv.put(KEY_TIME, time);
		  }
		  cv.put(KEY_IMAGE,image);

		  // private is always reset to BaseActivityChat.groupFriends, whatever it held before.
		  cv.put(KEY_PRIVATE,BaseActivityChat.groupFriends);

		  databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chat_id});

		 }
	    
	    public boolean checkUserAvilability (String key)  
		  {
		    String query = "SELECT * FROM "+TABLE_DATABASE+" where "+ KEY_CHAT_ID +" = ?";
		    Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)}); 
		   StringBuffer buffer=new StringBuffer();
		   try
		    {	    
		     // The buffer grows across rows. The first row already equals key because the query
		     // filters on it, so this returns true exactly when at least one row exists. A second
		     // row would compare "keykey".
		     while(c.moveToNext())
		     {      
				   
		       int index =c.getColumnIndex(KEY_CHAT_ID);      
		       buffer=buffer.append(c.getString(index));
		       if (buffer.toString().equals(key))
		       {
					  return true;
		       }
		     }
		     
		    }  finally 
		    {
			     c.close();
		    	
		    }
		   return false; 
		 }
	    
	    
	    
	    public boolean checkMessageAvilability (String number,String key)  
		  {
			   String query = "SELECT * FROM "+TABLE_DATABASE+" where "+  KEY_CHAT_ID +" = ? ";
			   Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)});
		   StringBuffer buffer=new StringBuffer();
		   String groupMember="";
		   try
		   {	    
		     // number is not used. This returns true when a row with this chat_id exists and that
		     // chat_id is not empty.
		     while(c.moveToNext())
		     {      
		    	groupMember=c.getString(c.getColumnIndex(KEY_CHAT_ID));
		    	buffer.append(groupMember);
		    	if(!groupMember.equals(""))
		    	{
		    		 return true;
		    	}
		    	            
		     }
		     
		    }  finally 
		    {
		    	c.close();
		      
		    }
		   return false; 
		 } 
	    
	    public boolean checkUserAvilabilityNearBy (String key)  
		  {
		    // This matches on name, not chat_id.
		    String query = "SELECT * FROM "+TABLE_DATABASE+" where "+ KEY_NAME +" = ?";
		    Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)}); 
		   StringBuffer buffer=new StringBuffer();
		   try
		    {	    
		     while(c.moveToNext())
		     {      
				   
		       int index =c.getColumnIndex(KEY_NAME);      
		       buffer=buffer.append(c.getString(index));
		       if (buffer.toString().equals(key))
		       {
					  return true;
		       }
		     }
		     
		    }  finally 
		    {
			     c.close();
		      
		    }
		   return false; 
		 }
	    
	    
	    public  String getGroupEncryptionKey(String  key) 
		{
				  // Only rows whose private value is 'group' count, and their keys are joined
				  // together.
				  String query ="SELECT * FROM "+TABLE_DATABASE+" where "+  KEY_CHAT_ID +" = ?"
						   +" and "+ KEY_PRIVATE +"= 'group'  ";
					Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)});
			  StringBuffer buffer=new StringBuffer();
			  try
			  {
		          while(c.moveToNext())
		             {      
		        	 buffer=buffer.append(c.getString(c.getColumnIndex(KEY_ENCRYPTION_KEY)));
		             }
				}
		    finally 
		    {
				c.close();
		    } 
		    return buffer.toString();
		}
	    
	    
	    
	    
	    /**
	     * field_name must be an existing column, since getColumnIndex gives -1 otherwise.
	     */
	    public  String getMemberKey(String field_name,String  key) 
		{
				  String query ="SELECT * FROM "+TABLE_DATABASE+" where "+  KEY_CHAT_ID +" = ? ";
				  Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)});
			  String name="";
			  try
			  {
		          while(c.moveToNext())
		             {      
		        	 name = c.getString(c.getColumnIndex(field_name));
		             }
				}
		    finally 
		    {
				c.close();
		    } 
		    return name;
		}
	    
	    
	    public void updateTableValue (String field_name,String name,String key) 
		{
			 ContentValues cv = new ContentValues();  
			 cv.put(field_name, name);  
			 // Unlike updateTableValueNew, this also refreshes time from
			 // BaseActivityChat.timeUTC().
			 cv.put(KEY_TIME, BaseActivityChat.timeUTC());
			 databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {key});  
	    }

	public void updateTableValueAfterDelete (String field_name, String name, String key,
											 String msg,String time)
	{
		ContentValues cv = new ContentValues();
		cv.put(field_name, name);
		cv.put(KEY_TIME, time);
		// msg is stored in the type column.
		cv.put(DBChat.KEY_TYPE, msg);
		databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {key});

	}
	    
	    public void updateTableValueNew (String field_name,String name,String key) 
		{
			 ContentValues cv = new ContentValues();  
			 cv.put(field_name, name);  
			 databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {key});  
	    }
	    
	    public String getCountNearBy()
	    {  
	    	// The BaseActivityChat values are spliced into the SQL as quoted literals, so they
	    	// must not contain a single quote. count(*) always yields one row. On any exception
	    	// the result is "0".
	    	Cursor c = databaseRead().rawQuery("select count(*) from "+TABLE_DATABASE+" where  "+ KEY_UNREAD +"='1' and "+
	    			KEY_ENCRYPTION_KEY+"='"+BaseActivityChat.newBuddiesReceiver+"' and ("+
	    	        	KEY_PRIVATE+"='"+BaseActivityChat.nearBy+"'"+" or "+ KEY_PRIVATE+"='"+BaseActivityChat.shakeIt+"') ", null); 
	     int  member_number=0;
	     try
	     {
	    		 c.moveToFirst();
	    		 member_number=c.getInt(0);
	     }
	     catch(Exception e) 
	     {
	    	 e.printStackTrace();
	     }
	     finally 
	     {
	    	 c.close();
	     }
	     return String.valueOf(member_number) ;

	    }
	    
	    
	    public boolean pendingMessageUser (String key)  
		  {
			   String query = "SELECT * FROM "+TABLE_DATABASE+" where "+  KEY_CHAT_ID +" = ?  "
			    + "  and "+" ( "+ KEY_PRIVATE +" = '"+BaseActivityChat.privateFriendsPending+"'  )" ;
			   Cursor c = databaseRead().rawQuery(query,new String[] {String.valueOf(key)});
		   StringBuffer buffer=new StringBuffer();
		   
		   try
		   {	    
			   while(c.moveToNext())
		     {      
				   
			       int index =c.getColumnIndex(KEY_CHAT_ID);      
			       buffer=buffer.append(c.getString(index));
			       if (buffer.toString().equals(key))
			       {
						  return true;
			       }
		     }
		     
		  }  finally 
		    {
			    c.close();
		      
		    }
		   return false; 
		 }
	    
	    
	    /**
	     * chatId comes last here, unlike the other update methods.
	     */
	    public void updateMsgBodyNType(String message,String type,String chatId)
		{
		  ContentValues cv = new ContentValues();
		  cv.put(KEY_MESSAGE, message);
		  cv.put(KEY_TYPE, type);
		  databaseWrite().update(TABLE_DATABASE, cv, KEY_CHAT_ID + " = ?", new String[] {chatId});

		}
}
