/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It holds the contacts that the run adds, in an in-memory database, and answers
 * the queries that SelectContact makes after the contacts picker returns a contact's URI.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

public class PhoneContacts extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT = 2, PHONES = 3, EMAILS = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private SQLiteDatabase db;

	/** Registers the provider with Robolectric's content resolver. */
	public static PhoneContacts register() {
		return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
				+ " WHERE contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW phones AS SELECT contact_id, data1, data2 FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW emails AS SELECT contact_id, data1 FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	/** Adds a contact and returns the URI that the contacts picker gives for it. */
	public Uri addContact(String name) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, values));
	}

	/** type is one of Phone.TYPE_HOME, TYPE_MOBILE, TYPE_WORK. */
	public void addPhone(Uri contact, String number, int type) {
		addData(contact, Phone.CONTENT_ITEM_TYPE, number, type);
	}

	public void addEmail(Uri contact, String address) {
		addData(contact, Email.CONTENT_ITEM_TYPE, address, null);
	}

	private void addData(Uri contact, String mimetype, String data1, Integer data2) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, ContentUris.parseId(contact));
		values.put(Phone.MIMETYPE, mimetype);
		values.put(Phone.NUMBER, data1);
		values.put(Phone.TYPE, data2);
		db.insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Only these four URIs are served, a small part of what the real contacts provider
		// answers, and data rows hold only data1 and data2.
		switch (MATCHER.match(uri)) {
		case CONTACT:
			selection = DatabaseUtils.concatenateWhere(selection, Contacts._ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			// falls through
		case CONTACTS:
			builder.setTables("contacts_view");
			break;
		case PHONES:
			builder.setTables("phones");
			break;
		case EMAILS:
			builder.setTables("emails");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** No MIME type: a photo URI is then read through the resolver's input stream. */
	@Override
	public String getType(Uri uri) {
		// The real provider gives each contacts URI its MIME type here.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The real provider accepts inserts, updates and deletes; in this stub all three throw.
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}
}
