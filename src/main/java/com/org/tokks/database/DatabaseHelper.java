/*
 * Opens the app's SQLite file at schema version 3 and passes table work on. On first creation it
 * creates the contacts and Twitter contacts tables. On a version increase it calls both tables'
 * upgrade, which for ContactsTable drops the table and recreates it empty.
 */
package com.org.tokks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tokks.db";
    private static final int DATABASE_VERSION = 3;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    	Log.i( "DATABASE", "Creating database");
        ContactsTable.onCreate(database);
        TwitterContactsTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	Log.i( "DATABASE", "Upgrading database");
        ContactsTable.onUpgrade(database, oldVersion, newVersion);
        TwitterContactsTable.onUpgrade(database, oldVersion, newVersion);
    }
  


}
