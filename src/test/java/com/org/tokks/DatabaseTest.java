/*
 * Checks the schema and the Twitter table through DatabaseHelper under Robolectric. The first test
 * puts two rows in each table, calls onUpgrade directly and expects both tables to be empty,
 * showing that an upgrade recreates them. The second follows one Twitter row from bare id to
 * stored details to deletion.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.org.tokks.data.TwitterContact;
import com.org.tokks.database.DatabaseHelper;
import com.org.tokks.database.TwitterContactsTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class DatabaseTest extends TokksTestCase {

	private static long rows(SQLiteDatabase db, String table) {
		return android.database.DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void bothTablesAreCreatedAndAnUpgradeRecreatesThem() {
		storeContact(1, "Ana", null, null);
		storeContact(2, "Bob", null, null);
		TwitterContactsTable twitter = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		twitter.addContactIds(Arrays.asList(12, 14));
		// Closes this handle before the test opens its own helper on the same database.
		twitter.closeDb();

		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		assertEquals(2, rows(db, "contacts_table"));
		assertEquals(2, rows(db, "twitter_contacts_table"));
		// TwitterContactsTable.onUpgrade ignores the version numbers, so 3 and 4 only need to
		// reach the helper.
		helper.onUpgrade(db, 3, 4);
		assertEquals(0, rows(db, "contacts_table"));
		assertEquals(0, rows(db, "twitter_contacts_table"));
		helper.close();
	}

	@Test
	public void aTwitterRowHoldsItsIdUntilItsDetailsAreStored() {
		TwitterContactsTable table = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		table.addContactIds(Arrays.asList(14, 12));
		// Ids come back in insertion order, not sorted.
		assertEquals(Arrays.asList(14, 12), table.getContactsIds());
		// Id 12 has a row with a null name, while 99 has no row at all, so the lookup returns
		// null.
		assertNull(table.getContactWrtId(12).getName());
		assertNull(table.getContactWrtId(99));

		TwitterContact bob = new TwitterContact();
		bob.setId(12);
		bob.setName("bob Reis");
		bob.setScreenName("bob");
		bob.setProfileDp("http://127.0.0.1/12.png");
		// Only the row for 12 changes, and the unset https picture URL is stored as NULL.
		table.updateContacts(bob);
		assertEquals("bob", table.getContactWrtId(12).getScreenName());
		assertEquals("http://127.0.0.1/12.png", table.getContactWrtId(12).getProfileDp());
		assertNull(table.getContactWrtId(14).getName());

		// deleteRecord empties the table but keeps it, so countContacts returns 0.
		table.deleteRecord();
		assertEquals(0, table.countContacts());
		table.closeDb();
	}
}
