/*
 * Stores and reads contact records in one SQLite table whose columns mirror ContactsData. Each
 * instance takes its database handle from a single DatabaseHelper, kept in static state together
 * with the last Context passed in, so all instances share the helper until closeDb discards it.
 * DatabaseHelper calls the static onCreate and onUpgrade to build the table. The instance methods
 * turn ContactsData into ContentValues for inserts and updates, and map cursor rows back to
 * ContactsData by column position. Rows are mostly matched by contact_id, and the Facebook and
 * Twitter updates touch only their own columns plus the picture choice.
 */
package com.org.tokks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.org.tokks.SelectContact;
import com.org.tokks.data.ContactsData;

import java.util.ArrayList;
import java.util.List;

public class ContactsTable {
	public static final String TABLE_CONTACTS = "contacts_table";
	/**
	 * Column order here only defines the table; reads rely on the projection order instead. id
	 * autoincrements, so inserts never supply it.
	 */
	private static final String DATABASE_CREATE = 
	" CREATE TABLE "+TABLE_CONTACTS+" ( "+
		ContactsData.COLUMN_ID+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
		ContactsData.COLUMN_CONTACT_ID+" INTEGER, "+
		ContactsData.COLUMN_CONTACT_NAME+" TEXT, "+
		ContactsData.COLUMN_PHONE_MOBILE+" TEXT, "+
		ContactsData.COLUMN_PHONE_HOME+" TEXT, "+
		ContactsData.COLUMN_PHONE_WORK+" TEXT, "+
		ContactsData.COLUMN_CONTACT_EMAIL+" TEXT, "+
		ContactsData.COLUMN_FACEBOOK_ID+" TEXT, "+
		ContactsData.COLUMN_TWITTER_ID+" TEXT, "+
		ContactsData.COLUMN_CONTACT_PIC_URI+" TEXT, "+
		ContactsData.COLUMN_FB_NAME+" TEXT, "+
		ContactsData.COLUMN_FB_USERNAME+" TEXT, "+
		ContactsData.COLUMN_TWITTER_NAME+" TEXT, "+
		ContactsData.COLUMN_FB_DP+" BLOB, "+
		ContactsData.COLUMN_TWITTER_DP+" BLOB, "+
		ContactsData.COLUMN_CONTACT_ORG_ID+" TEXT, "+
		ContactsData.COLUMN_DP_ID+" INTEGER, "+
		ContactsData.COLUMN_DP+" BLOB "+
	")";
	/**
	 * This is static so every instance and getInstance share one helper; closeDb sets it back to
	 * null.
	 */
	private static DatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mDatabase;
	/**
	 * This is static and overwritten by each constructor, so getInstance and the delete toasts use
	 * whichever Context was passed last.
	 */
	private static Context mContext;

	/**
	 * The context must be stored before getInstance runs, since a missing helper is built from it.
	 * Writes also go through this handle: SQLiteOpenHelper's readable database is the read-write
	 * connection unless that cannot be opened.
	 */
	public ContactsTable(Context c){
		mContext = c;
		mDatabaseHelper = getInstance();
		mDatabase = mDatabaseHelper.getReadableDatabase();
	}

    public static void onCreate(SQLiteDatabase database) {
    	database.execSQL(DATABASE_CREATE);
    	
    }

    /**
     * Drops the table and builds it empty again, so every stored contact is lost on a version
     * increase.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
    	database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(database);
    }
    
    /**
     * The helper is created lazily without locking. The first call needs mContext set, which the
     * constructor does before calling it.
     */
    public static DatabaseHelper getInstance() 
    {
    	if (mDatabaseHelper == null)
    	{
    		mDatabaseHelper = new DatabaseHelper(mContext);
    	}
    	return mDatabaseHelper;
    }

    /**
     * Inserts each item as its own row in list order, with no transaction; an empty list inserts
     * nothing. The result is always 0, and the row ids returned by insert are not kept.
     */
    public int addContacts(List<ContactsData> contactsData){
    	for(ContactsData cd : contactsData){
            ContentValues values = new ContentValues();

            values.put(ContactsData.COLUMN_CONTACT_ID, cd.getContactId());
            values.put(ContactsData.COLUMN_CONTACT_NAME, cd.getContactName());
            values.put(ContactsData.COLUMN_PHONE_MOBILE, cd.getContactPhoneMobile());
            values.put(ContactsData.COLUMN_PHONE_HOME, cd.getContactPhoneHome());
            values.put(ContactsData.COLUMN_PHONE_WORK, cd.getContactPhoneWork());
            values.put(ContactsData.COLUMN_CONTACT_EMAIL, cd.getContactEmail());
            values.put(ContactsData.COLUMN_FACEBOOK_ID, cd.getContactFacebookId());
            values.put(ContactsData.COLUMN_TWITTER_ID, cd.getContactTwitterId());
            values.put(ContactsData.COLUMN_CONTACT_PIC_URI, cd.getContactProfilePicUri());
            values.put(ContactsData.COLUMN_FB_NAME, cd.getContactFacebookName());
            values.put(ContactsData.COLUMN_FB_USERNAME, cd.getContactFacebookUserName());
            values.put(ContactsData.COLUMN_TWITTER_NAME, cd.getContactTwitterName());
            values.put(ContactsData.COLUMN_FB_DP, cd.getContactFacebookDp());
            values.put(ContactsData.COLUMN_TWITTER_DP, cd.getContactTwitterDp());
            values.put(ContactsData.COLUMN_CONTACT_ORG_ID, cd.getContactOrgId());
            values.put(ContactsData.COLUMN_DP_ID, cd.getDisplayPicId());
            values.put(ContactsData.COLUMN_DP, cd.getContactDp());

           	mDatabase.insert(TABLE_CONTACTS, null, values);

    	}
        return 0;
    }
    
    /**
     * Uses the same column mapping as addContacts for one record and returns 0 whatever the insert
     * does.
     */
    public int addContact(ContactsData cd){
            ContentValues values = new ContentValues();

            values.put(ContactsData.COLUMN_CONTACT_ID, cd.getContactId());
            values.put(ContactsData.COLUMN_CONTACT_NAME, cd.getContactName());
            values.put(ContactsData.COLUMN_PHONE_MOBILE, cd.getContactPhoneMobile());
            values.put(ContactsData.COLUMN_PHONE_HOME, cd.getContactPhoneHome());
            values.put(ContactsData.COLUMN_PHONE_WORK, cd.getContactPhoneWork());
            values.put(ContactsData.COLUMN_CONTACT_EMAIL, cd.getContactEmail());
            values.put(ContactsData.COLUMN_FACEBOOK_ID, cd.getContactFacebookId());
            values.put(ContactsData.COLUMN_TWITTER_ID, cd.getContactTwitterId());
            values.put(ContactsData.COLUMN_CONTACT_PIC_URI, cd.getContactProfilePicUri());
            values.put(ContactsData.COLUMN_FB_NAME, cd.getContactFacebookName());
            values.put(ContactsData.COLUMN_FB_USERNAME, cd.getContactFacebookUserName());
            values.put(ContactsData.COLUMN_TWITTER_NAME, cd.getContactTwitterName());
            values.put(ContactsData.COLUMN_FB_DP, cd.getContactFacebookDp());
            values.put(ContactsData.COLUMN_TWITTER_DP, cd.getContactTwitterDp());
            values.put(ContactsData.COLUMN_CONTACT_ORG_ID, cd.getContactOrgId());
            values.put(ContactsData.COLUMN_DP_ID, cd.getDisplayPicId());
            values.put(ContactsData.COLUMN_DP, cd.getContactDp());

            mDatabase.insert(TABLE_CONTACTS, null, values);

        return 0;
    }

    
    /**
     * Removes every row whose contact_id equals id. A failure is reported by a short toast instead
     * of being thrown.
     */
    public void deleteRow(int id)
    {
     try
     {
      mDatabase.delete(TABLE_CONTACTS, "contact_id=?", new String[] {""+id});
      Log.i("Tokks","DB Row Deleted");
     }catch(Exception e)
     {
      Toast.makeText(mContext, "Unable to Delete Row", Toast.LENGTH_SHORT).show();
     }
    }  
    
    /**
     * This order is the contract for getContacts and getContactWrtId, which read columns by index
     * 0 to 17. Moving or inserting a column here shifts every later getter.
     */
    private String[] projection = {
    		ContactsData.COLUMN_ID,
    		ContactsData.COLUMN_CONTACT_ID,
    		ContactsData.COLUMN_CONTACT_NAME,
    		ContactsData.COLUMN_PHONE_MOBILE,
    		ContactsData.COLUMN_PHONE_HOME,
    		ContactsData.COLUMN_PHONE_WORK,
    		ContactsData.COLUMN_CONTACT_EMAIL,
    		ContactsData.COLUMN_FACEBOOK_ID,
    		ContactsData.COLUMN_TWITTER_ID,
    		ContactsData.COLUMN_CONTACT_PIC_URI,
    		ContactsData.COLUMN_FB_NAME,
    		ContactsData.COLUMN_FB_USERNAME,
    		ContactsData.COLUMN_TWITTER_NAME,
    		ContactsData.COLUMN_FB_DP,
    		ContactsData.COLUMN_TWITTER_DP,
    		ContactsData.COLUMN_CONTACT_ORG_ID,
    		ContactsData.COLUMN_DP_ID,
    		ContactsData.COLUMN_DP,
    		
    };
    
	public ArrayList<ContactsData> getContacts(){

		ContactsData data;
		ArrayList<ContactsData> arrayContacts = new ArrayList<ContactsData>();
		
		// Rows come back sorted by contact_id ascending.
		Cursor cursor = mDatabase.query(TABLE_CONTACTS, projection, null, null, null, null, ContactsData.COLUMN_CONTACT_ID);

		// Empty leading entry ahead of the stored contacts
		ContactsData tempdata = new ContactsData();
		// Stored contacts therefore start at index 1. With two rows in the table the list has
		// three items, and the first holds contactId -1 with every other field at its default.
		arrayContacts.add(tempdata);

		// moveToFirst is false on an empty table, which leaves only the leading entry.
		if (cursor.moveToFirst()) {
            do {
            	data = new ContactsData();
            	data.setColumnId(cursor.getInt(0));
            	data.setContactId(cursor.getInt(1));
            	data.setContactName(cursor.getString(2));
            	data.setContactPhoneMobile(cursor.getString(3));
            	data.setContactPhoneHome(cursor.getString(4));
            	data.setContactPhoneWork(cursor.getString(5));
            	data.setContactEmail(cursor.getString(6));
            	data.setContactFacebookId(cursor.getString(7));
            	data.setContactTwitterId(cursor.getString(8));
            	data.setContactProfilePicUri(cursor.getString(9));
            	data.setContactFacebookName(cursor.getString(10));
            	data.setContactFacebookUserName(cursor.getString(11));
            	data.setContactTwitterName(cursor.getString(12));
            	data.setContactFacebookDp(cursor.getBlob(13));
            	data.setContactTwitterDp(cursor.getBlob(14));
            	data.setContactOrgId(cursor.getString(15));
            	data.setDisplayPicId(cursor.getInt(16));
            	data.setContactDp(cursor.getBlob(17));

            	arrayContacts.add(data);
            } while (cursor.moveToNext());
        }
		
		
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
		return arrayContacts;
	}


	/**
	 * Overwrites the contact details, identity ids, org id and dp_id of the rows with this
	 * contact_id. Facebook and Twitter names and all three picture blobs are left as stored. Null
	 * field values are written as NULL, and exceptions are printed and swallowed.
	 */
	public void updateContacts(ContactsData contactsData){
        ContentValues values = new ContentValues();

        values.put(ContactsData.COLUMN_CONTACT_ID, contactsData.getContactId());
        values.put(ContactsData.COLUMN_CONTACT_NAME, contactsData.getContactName());
        values.put(ContactsData.COLUMN_PHONE_MOBILE, contactsData.getContactPhoneMobile());
        values.put(ContactsData.COLUMN_PHONE_HOME, contactsData.getContactPhoneHome());
        values.put(ContactsData.COLUMN_PHONE_WORK, contactsData.getContactPhoneWork());
        values.put(ContactsData.COLUMN_CONTACT_EMAIL, contactsData.getContactEmail());
        values.put(ContactsData.COLUMN_FACEBOOK_ID, contactsData.getContactFacebookId());
        values.put(ContactsData.COLUMN_TWITTER_ID, contactsData.getContactTwitterId());
        values.put(ContactsData.COLUMN_CONTACT_PIC_URI, contactsData.getContactProfilePicUri());
        values.put(ContactsData.COLUMN_DP_ID, contactsData.getDisplayPicId());
        values.put(ContactsData.COLUMN_CONTACT_ORG_ID, contactsData.getContactOrgId());

        try{
	        mDatabase.update(TABLE_CONTACTS, values, ContactsData.COLUMN_CONTACT_ID+" = '"+contactsData.getContactId()+"'", null );
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}


	public void updateContact(ContactsData contactsData){
        ContentValues values = new ContentValues();
        // A null or empty name is skipped, so the stored name is kept.
        if(contactsData.getContactName()!=null && !contactsData.getContactName().equals(""))
        	values.put(ContactsData.COLUMN_CONTACT_NAME, contactsData.getContactName());
        values.put(ContactsData.COLUMN_PHONE_MOBILE, contactsData.getContactPhoneMobile());
        values.put(ContactsData.COLUMN_CONTACT_EMAIL, contactsData.getContactEmail());
        values.put(ContactsData.COLUMN_CONTACT_PIC_URI, contactsData.getContactProfilePicUri());
        // dp_id is written only when it is 0, so other values leave the stored choice alone.
        if(contactsData.getDisplayPicId()==0)
        	values.put(ContactsData.COLUMN_DP_ID, contactsData.getDisplayPicId());

        try{
	        // This matches on contact_org_id, not contact_id. A null org id becomes the text
	        // "null" through String.valueOf.
	        mDatabase.update(TABLE_CONTACTS, values, ContactsData.COLUMN_CONTACT_ORG_ID+" = ?", new String[] {String.valueOf(contactsData.getContactOrgId())} );
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}	
	
	/**
	 * Writes the Facebook columns for the rows with this contact_id, with dp_id written only when
	 * it is 1.
	 */
	public void updateFacebookContact(ContactsData contactsData){
        ContentValues values = new ContentValues();

        values.put(ContactsData.COLUMN_FACEBOOK_ID, contactsData.getContactFacebookId());
        values.put(ContactsData.COLUMN_FB_NAME, contactsData.getContactFacebookName());
        values.put(ContactsData.COLUMN_FB_USERNAME, contactsData.getContactFacebookUserName());
        values.put(ContactsData.COLUMN_FB_DP, contactsData.getContactFacebookDp());
        if(contactsData.getDisplayPicId()==1)
        	values.put(ContactsData.COLUMN_DP_ID, contactsData.getDisplayPicId());
        // dp is written when a picture is present or SelectContact.isChanged is set; with the flag
        // set and no picture, the stored dp becomes NULL. The flag is cleared here, so only the
        // first update call after it is raised sees it.
        if(contactsData.getContactDp()!=null || SelectContact.isChanged){
        	values.put(ContactsData.COLUMN_DP,contactsData.getContactDp());
        	SelectContact.isChanged=false;
        }

        try{
	        // update returns the number of changed rows, which is logged with the id; 0 means no
	        // row had this contact_id.
	        long row = mDatabase.update(TABLE_CONTACTS, values, ContactsData.COLUMN_CONTACT_ID+" = '"+contactsData.getContactId()+"'", null );
	        Log.i("Updated ",contactsData.getContactId()+" - "+row);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}
	
	/**
	 * This is the Twitter counterpart of updateFacebookContact. It writes the Twitter columns,
	 * writes dp_id only when it is 2, and writes dp under the same picture-or-flag rule, which
	 * also clears SelectContact.isChanged.
	 */
	public void updateTwitterContact(ContactsData contactsData){
        ContentValues values = new ContentValues();

        values.put(ContactsData.COLUMN_TWITTER_ID, contactsData.getContactTwitterId());
        values.put(ContactsData.COLUMN_TWITTER_NAME, contactsData.getContactTwitterName());
        values.put(ContactsData.COLUMN_TWITTER_DP, contactsData.getContactTwitterDp());
        if(contactsData.getDisplayPicId()==2)
        	values.put(ContactsData.COLUMN_DP_ID, contactsData.getDisplayPicId());
        if(contactsData.getContactDp()!=null || SelectContact.isChanged){
        	values.put(ContactsData.COLUMN_DP,contactsData.getContactDp());
        	SelectContact.isChanged=false;
        }

        try{
	        long row = mDatabase.update(TABLE_CONTACTS, values, ContactsData.COLUMN_CONTACT_ID+" = '"+contactsData.getContactId()+"'", null );
	        Log.i("Updated ",contactsData.getContactId()+" - "+row);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}	
	
	/**
	 * Writes dp alone, including NULL when the record has no picture, to the rows with this
	 * contact_id.
	 */
	public void updateDp(ContactsData contactsData){
        ContentValues values = new ContentValues();
        values.put(ContactsData.COLUMN_DP,contactsData.getContactDp());

        try{
	        long row = mDatabase.update(TABLE_CONTACTS, values, ContactsData.COLUMN_CONTACT_ID+" = '"+contactsData.getContactId()+"'", null );
	        Log.i("Updated ",contactsData.getContactId()+" - "+row);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}

	/**
	 * Returns null when no row has this contact_id. With several matching rows each pass replaces
	 * data, so the last row read is returned.
	 */
	public ContactsData getContactWrtId(int contactId) {
		ContactsData data = null;		
		Cursor cursor = mDatabase.query(TABLE_CONTACTS, projection, ContactsData.COLUMN_CONTACT_ID+" = "+contactId, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
            	data = new ContactsData();
            	data.setColumnId(cursor.getInt(0));
            	data.setContactId(cursor.getInt(1));
            	data.setContactName(cursor.getString(2));
            	data.setContactPhoneMobile(cursor.getString(3));
            	data.setContactPhoneHome(cursor.getString(4));
            	data.setContactPhoneWork(cursor.getString(5));
            	data.setContactEmail(cursor.getString(6));
            	data.setContactFacebookId(cursor.getString(7));
            	data.setContactTwitterId(cursor.getString(8));
            	data.setContactProfilePicUri(cursor.getString(9));
            	data.setContactFacebookName(cursor.getString(10));
            	data.setContactFacebookUserName(cursor.getString(11));
            	data.setContactTwitterName(cursor.getString(12));
            	data.setContactFacebookDp(cursor.getBlob(13));
            	data.setContactTwitterDp(cursor.getBlob(14));
            	data.setContactOrgId(cursor.getString(15));
            	data.setDisplayPicId(cursor.getInt(16));
            	data.setContactDp(cursor.getBlob(17));

            } while (cursor.moveToNext());
        }
		
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		
		return data;
	}

	/**
	 * Returns the number of rows whose contact_id equals contactId, or 0 when there are none.
	 */
	public int getCountWrtId(int contactId) {
		int count;
		Cursor cursor = mDatabase.query(TABLE_CONTACTS, projection, ContactsData.COLUMN_CONTACT_ID+" = "+contactId, null, null, null, null);
		count = cursor.getCount();
		
		if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
		
		return count;
	}
			
	/**
	 * Closes the shared helper and clears it, so the next constructor builds a new one. Every
	 * instance opened from the old helper shares its connection, so call this only after the last
	 * use of any of them.
	 */
	public void closeDb() {
		mDatabase.close();
		mDatabaseHelper.close();
		mDatabaseHelper = null;
	}


	/**
	 * This is the same delete as deleteRow: all rows with this contact_id are removed, and a
	 * failure shows a toast.
	 */
	public void deleteContact(int contactId) {
        try{
	    	mDatabase.delete(TABLE_CONTACTS, "contact_id=?", new String[] {""+contactId});
	    	Log.i("Tokks","DB Row Deleted");
		}catch(Exception e){
		  Toast.makeText(mContext, "Unable to Delete Row", Toast.LENGTH_SHORT).show();
		}
	}
    
    
    
}
