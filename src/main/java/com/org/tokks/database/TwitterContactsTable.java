/*
 * Stores Twitter contacts in SQLite in two steps: addContactIds inserts one bare row per user id,
 * and updateContacts later fills in the details of the row with a matching id. The constructor
 * opens one writable handle through DatabaseHelper, every method uses that handle, and closeDb
 * must end its use. The static onCreate and onUpgrade are the schema hooks that DatabaseHelper
 * calls.
 */
package com.org.tokks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.org.tokks.data.TwitterContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The Twitter users that are both followed and following, one row each. A row holds the user id
 * and, once looked up, the user's details.
 */
public class TwitterContactsTable {
	public static final String TABLE_TWITTER_CONTACTS = "twitter_contacts_table";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_ID_STR = "id_str";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SCREEN_NAME = "screen_name";
	public static final String COLUMN_PROFILE_DP = "profile_dp";
	public static final String COLUMN_PROFILE_DP_HTTPS = "profile_dp_https";

	/**
	 * The auto-increment id only orders rows. Lookups and updates go by contact_id, which has no
	 * unique constraint.
	 */
	private static final String DATABASE_CREATE =
	" CREATE TABLE "+TABLE_TWITTER_CONTACTS+" ( "+
		COLUMN_ID+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
		COLUMN_CONTACT_ID+" INTEGER, "+
		COLUMN_ID_STR+" TEXT, "+
		COLUMN_NAME+" TEXT, "+
		COLUMN_SCREEN_NAME+" TEXT, "+
		COLUMN_PROFILE_DP+" TEXT, "+
		COLUMN_PROFILE_DP_HTTPS+" TEXT "+
	")";

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;

	public TwitterContactsTable(Context c) {
		mDatabaseHelper = new DatabaseHelper(c);
		// Opening a writable database creates or upgrades the schema on first use; each instance
		// then needs closeDb.
		mDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * An upgrade drops the table; the ids are fetched again when it is empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Dropping discards every row; DatabaseTest checks that the table is empty after an
		// upgrade.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_TWITTER_CONTACTS);
		onCreate(database);
	}

	public int countContacts() {
		// queryNumEntries returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(mDatabase, TABLE_TWITTER_CONTACTS);
	}

	public void deleteRecord() {
		// A null where clause deletes every row and leaves the table in place.
		mDatabase.delete(TABLE_TWITTER_CONTACTS, null, null);
	}

	/**
	 * One row per id, its details empty.
	 */
	public void addContactIds(List<Integer> ids) {
		// Each id is a separate insert with no transaction, and an id that appears twice in the
		// list gives two rows.
		for (int id : ids) {
			ContentValues values = new ContentValues();
			// Only contact_id is set and the detail columns stay NULL, so a fresh row reads back
			// with a null name.
			values.put(COLUMN_CONTACT_ID, id);
			mDatabase.insert(TABLE_TWITTER_CONTACTS, null, values);
		}
	}

	public List<Integer> getContactsIds() {
		List<Integer> ids = new ArrayList<Integer>();
		// Ordering by the auto-increment id returns ids in insertion order: adding [14, 12]
		// returns [14, 12].
		Cursor cursor = mDatabase.query(TABLE_TWITTER_CONTACTS, new String[] { COLUMN_CONTACT_ID }, null, null, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public TwitterContact getContactWrtId(int contactId) {
		TwitterContact contact = null;
		// The id is bound as text; SQLite's INTEGER affinity on contact_id lets "12" match the
		// stored 12.
		Cursor cursor = mDatabase.query(TABLE_TWITTER_CONTACTS, new String[] { COLUMN_CONTACT_ID, COLUMN_ID_STR, COLUMN_NAME,
				COLUMN_SCREEN_NAME, COLUMN_PROFILE_DP, COLUMN_PROFILE_DP_HTTPS }, COLUMN_CONTACT_ID + " = ?",
				new String[] { "" + contactId }, null, null, null);
		// Only the first matching row is read, so any later duplicates are ignored.
		if (cursor.moveToFirst()) {
			contact = new TwitterContact();
			contact.setId(cursor.getInt(0));
			contact.setIdStr(cursor.getString(1));
			contact.setName(cursor.getString(2));
			contact.setScreenName(cursor.getString(3));
			contact.setProfileDp(cursor.getString(4));
			contact.setProfileDpHttps(cursor.getString(5));
		}
		cursor.close();
		return contact;
	}

	/**
	 * Stores the looked-up details on the row of the contact's id.
	 */
	public void updateContacts(TwitterContact contact) {
		ContentValues values = new ContentValues();
		// Null fields are written as NULL and overwrite any detail stored earlier.
		values.put(COLUMN_ID_STR, contact.getIdStr());
		values.put(COLUMN_NAME, contact.getName());
		values.put(COLUMN_SCREEN_NAME, contact.getScreenName());
		values.put(COLUMN_PROFILE_DP, contact.getProfileDp());
		values.put(COLUMN_PROFILE_DP_HTTPS, contact.getProfileDpHttps());
		// Updates every row with this contact_id. When none matches, nothing changes and no row is
		// inserted.
		mDatabase.update(TABLE_TWITTER_CONTACTS, values, COLUMN_CONTACT_ID + " = ?", new String[] { "" + contact.getId() });
	}

	public void closeDb() {
		// Closes the handle and then the helper, after which the object cannot be used.
		mDatabase.close();
		mDatabaseHelper.close();
	}
}
