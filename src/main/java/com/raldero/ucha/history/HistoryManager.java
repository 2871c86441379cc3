package com.raldero.ucha.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.raldero.ucha.util.CharacterUtil;
import com.raldero.ucha.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Manages functionality related to history and persistence of the history to the SQLite database.
 * 
 */
public final class HistoryManager {
  /**
   * Upper bound on stored rows, enforced only when trimHistory runs.
   */
  private static final int MAX_ITEMS = 500;

  private static final String[] COLUMNS = {
      DBHelper.TEXT_COL, 
      DBHelper.FORMAT_COL, 
      DBHelper.TYPE_COL,
      DBHelper.TIMESTAMP_COL,
      DBHelper.IMAGE_COL,
      DBHelper.ALIAS_COL
      };
  /**
   * Returns a single row holding the match count.
   */
  private static final String[] COUNT_COLUMN = { "COUNT(1)" };
  private static final String[] ID_COL_PROJECTION = { DBHelper.ID_COL };
  
  private final Activity activity;

  public HistoryManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * Check if a history item really exist and avoid duplicated record in database
   */
  private boolean hasHistoryItem(String id) {
    // Every method opens its own helper and closes the database before returning.
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      // The text column serves as the item identity; id is compared with stored text exactly.
      cursor = db.query(DBHelper.TABLE_NAME, COUNT_COLUMN, DBHelper.TEXT_COL + "=?",
                        new String[] { String.valueOf(id) }, null, null, null);
      cursor.moveToFirst();
      return cursor.getInt(0) > 0;
    } finally {
      close(cursor, db);
    }
  }
  
  /**
   * Build a list of history items as what is stored in database
   * @param type	indicate which items will be included(0:text or alias matches;1:timestamp matches;otherwise all)
   * @param str	query string
   * @return	a list of history items
   */
  public ArrayList<HashMap<String, Object>> buildHistoryItems(int type, String str) {
	SQLiteOpenHelper helper = new DBHelper(activity);
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	SQLiteDatabase db = null;
	Cursor cursor = null;
	String selection = null;
	String[] selectionArgs = null;
	String like = " like ?";
	// With a null str this becomes "%null%"; it is used only when type is 0 or 1. Arguments are
	// bound, but % and _ inside str still act as LIKE wildcards.
	String pattern = "%" + str + "%";
	if(type == HistoryRecord.NAME){
		selection = DBHelper.TEXT_COL + like + " or " + DBHelper.ALIAS_COL + like;
		selectionArgs = new String[] { pattern, pattern };
	}else if(type == HistoryRecord.TIME){
		selection = DBHelper.TIMESTAMP_COL + like;
		selectionArgs = new String[] { pattern };
	}
	try {
     db = helper.getWritableDatabase();
     cursor = db.query(DBHelper.TABLE_NAME,
     		  COLUMNS, 
            	      selection,
            	      selectionArgs,
            	      null,
            	      null,
            	      DBHelper.TIMESTAMP_COL + " DESC");
     while (cursor.moveToNext()) {
    	 HashMap<String, Object> hm = new HashMap<String, Object>();
    	 String text = cursor.getString(0);
         String format = cursor.getString(1);
         String stype = cursor.getString(2);
         String timestamp = cursor.getString(3);
         int image = cursor.getInt(4);
         String alias = cursor.getString(5);
         hm.put("image", image);
         hm.put("text", text);
         hm.put("format", format);
         hm.put("type", stype);
         hm.put("time", timestamp);
         // An empty alias falls back to the text, so the alias is only null when the text is null.
         if(TextUtils.isEmpty(alias)){
        	 alias = text;
         }
         hm.put("alias", alias);
         items.add(hm);
     }
    } finally {
      close(cursor, db);
    }
    return items;
  }
  
  /**
   * Update history item as a new result come
   * @param id item identify
   */
  public void updateHistoryItemTime(String id , String timestamp) {
	    SQLiteOpenHelper helper = new DBHelper(activity);
	    ContentValues values = new ContentValues();
	    // Writes the current time, moving every row whose text equals id to the top.
	    values.put(DBHelper.TIMESTAMP_COL, DateUtil.formatDatetime(new Date(), "yyyy-MM-dd HH:mm:ss"));
	    SQLiteDatabase db = null;
	    try {
	      db = helper.getWritableDatabase();
	      db.update(DBHelper.TABLE_NAME, values, DBHelper.TEXT_COL + "=?", new String[] { String.valueOf(id) });
	    } finally {
	      close(null, db);
	    }
  }
  
  /**
   * Update history item alias
   * @param id	item identity
   */
  public void updateHistoryItemAlias(String id, String alias) {
	    SQLiteOpenHelper helper = new DBHelper(activity);
	    ContentValues values = new ContentValues();
	    values.put(DBHelper.ALIAS_COL, alias);
	    SQLiteDatabase db = null;
	    try {
	      db = helper.getWritableDatabase();
	      db.update(DBHelper.TABLE_NAME, values, DBHelper.TEXT_COL + "=?", new String[] { String.valueOf(id) });
	    } finally {
	      close(null, db);
	    }
  }
  
  /**
   * Delete a history item
   * @param timestamp	datetime which can be considered as the primary key of a history item
   */
  public void deleteHistoryItem(String timestamp) {
	    SQLiteOpenHelper helper = new DBHelper(activity);
	    SQLiteDatabase db = null;
	    try {
	      db = helper.getWritableDatabase();
	      // Removes every row with this exact timestamp; at one-second resolution that can be more
	      // than one row.
	      db.delete(DBHelper.TABLE_NAME, DBHelper.TIMESTAMP_COL + "=?", new String[] { String.valueOf(timestamp) });
	    } finally {
	      close(null, db);
	    }
  }
  
  /**
   * Delete history items
   */
  public void deleteHistoryItems(ArrayList<String> timestamps){
	  for(int i = 0;i < timestamps.size();i++){
		  deleteHistoryItem(timestamps.get(i));
	  }
  }
  
  /**
   * Add History Item into database
   * @param result	zxing result
   */
  public void addHistoryItem(Result result,String type,int image) {
    ContentValues values = new ContentValues();
    // Lookups by text must use this transformed value, with single quotes replaced by underscores,
    // because that is what gets stored.
    String text = CharacterUtil.getFittableString(result.getText().replaceAll("'", "_"));
    values.put(DBHelper.TEXT_COL, text);
    values.put(DBHelper.FORMAT_COL, result.getBarcodeFormat().toString());
    values.put(DBHelper.TYPE_COL, type);
    String newTime = DateUtil.formatDatetime(new Date(), "yyyy-MM-dd HH:mm:ss");
    values.put(DBHelper.TIMESTAMP_COL, newTime);
    values.put(DBHelper.IMAGE_COL, image);
    
    values.put(DBHelper.ALIAS_COL, text);
    
    //if item exists, only update timestamp
    if(hasHistoryItem(text)){
    	updateHistoryItemTime(text,newTime);
    }else{
        SQLiteOpenHelper helper = new DBHelper(activity);
        SQLiteDatabase db = null;
        try {
          db = helper.getWritableDatabase();
          // TIMESTAMP_COL is the null-column hack for an empty insert; values here always hold
          // every column.
          db.insert(DBHelper.TABLE_NAME, DBHelper.TIMESTAMP_COL, values);
        } finally {
          close(null, db);
        }
    }
  }
  
  // Never let the user see more than the MAX_ITEMS most recent items
  public void trimHistory() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getWritableDatabase();
      cursor = db.query(DBHelper.TABLE_NAME,
                        ID_COL_PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        DBHelper.TIMESTAMP_COL + " DESC");
      // skip the newest MAX_ITEMS rows and delete every older one
      cursor.move(MAX_ITEMS);
      while (cursor.moveToNext()) {
        db.delete(DBHelper.TABLE_NAME, DBHelper.ID_COL + "=" + cursor.getString(0), null);
      }
    } finally {
      close(cursor, db);
    }
  }

  void clearHistory() {
    SQLiteOpenHelper helper = new DBHelper(activity);
    SQLiteDatabase db = null;
    try {
      db = helper.getWritableDatabase();
      db.delete(DBHelper.TABLE_NAME, null, null);
    } finally {
      close(null, db);
    }
  }

  /**
   * The cursor is closed before its database.
   */
  private static void close(Cursor cursor, SQLiteDatabase db) {
    if (cursor != null) {
      cursor.close();
    }
    if (db != null) {
      db.close();
    }
  }

}
