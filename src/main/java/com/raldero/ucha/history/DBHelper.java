package com.raldero.ucha.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Simple database helper class for the scan history.
 * 
 */
final class DBHelper extends SQLiteOpenHelper {

  // must be incremented when database structure is changed.
  private static final int DB_VERSION = 6;
  private static final String DB_NAME = "tongpai_scanner_history.db";
  static final String TABLE_NAME = "history";
  static final String ID_COL = "id";
  static final String TEXT_COL = "text";
  static final String FORMAT_COL = "format";
  static final String TYPE_COL = "type";
  static final String TIMESTAMP_COL = "timestamp";
  static final String IMAGE_COL = "image";
  static final String ALIAS_COL = "alias";

  DBHelper(Context context) {
    // SQLiteOpenHelper compares the version stored in the file with DB_VERSION; a lower stored
    // version runs onUpgrade, and a new file runs onCreate.
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // INTEGER PRIMARY KEY makes id the SQLite rowid, filled in on insert; trimHistory deletes rows
    // by this id.
    sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
        ID_COL + " INTEGER PRIMARY KEY, " +
        TEXT_COL + " TEXT, " +
        FORMAT_COL + " TEXT, " +
        TYPE_COL + " TEXT, " +
        ALIAS_COL + " TEXT, " +
        TIMESTAMP_COL + " TEXT, " +
        IMAGE_COL + " INTEGER" +
        ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Older databases lack the alias column; add it and keep the existing data.
    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ALIAS_COL + " TEXT");
  }

}
