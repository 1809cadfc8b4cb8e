/*
 * Exercises ContactsList and SelectContact under Robolectric, using helpers that TokksTestCase
 * supplies: storeContact, openSlot, slot, tap, nextStarted, answerAlert and the phone contacts
 * field. Each test stores slot rows or phone contacts first, then builds the screen and checks
 * both its views and what ContactsTable holds. Slots are numbered 1 to 15 and appear at child
 * index slot minus one, so slot 2 is row 1. A phone pick is simulated by delivering a result
 * Intent to the screen, in place of the system contact picker.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.org.tokks.data.ContactsData;
import com.org.tokks.database.ContactsTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** The Contacts tab and a slot's screen: show, fill from the phone, remove. */
public class ContactsTest extends TokksTestCase {

	/**
	 * Returns the list's row container only once all 15 slot rows exist.
	 */
	private static LinearLayout rows(Activity list) {
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_dynamic_rows);
		// The rows may not all exist right after setup, so waitFor polls until there are 15;
		// otherwise child lookups could hit a half-built list.
		waitFor(() -> rows.getChildCount() == 15);
		return rows;
	}

	@Test
	public void storedContactsShowInTheirNumberedSlots() {
		// The last two arguments set a Facebook and a Twitter link: Ana has only Facebook and Bob
		// only Twitter, which the sync icons below reflect.
		storeContact(2, "Ana", "Ana F", null);
		storeContact(5, "Bob", null, "bob_t");
		Activity list = Robolectric.buildActivity(ContactsList.class).setup().get();
		LinearLayout rows = rows(list);

		// Slot n is child n−1: Ana in slot 2 is child 1, Bob in slot 5 is child 4, and child 0 is
		// the empty slot 1.
		View ana = rows.getChildAt(1), bob = rows.getChildAt(4), empty = rows.getChildAt(0);
		assertEquals("Ana", ((TextView) ana.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(R.drawable.btn_arrow, drawableRes((ImageView) ana.findViewById(R.id.iv_add_arrow)));
		assertEquals(View.VISIBLE, ana.findViewById(R.id.iv_fb_sync).getVisibility());
		assertEquals(View.GONE, ana.findViewById(R.id.iv_tw_sync).getVisibility());
		assertEquals(View.GONE, bob.findViewById(R.id.iv_fb_sync).getVisibility());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.iv_tw_sync).getVisibility());
		// No photo at the contact's URI and no stored picture: the placeholder.
		assertEquals(R.drawable.facescontact2, drawableRes((ImageView) ana.findViewById(R.id.iv_contact_image)));

		// An empty slot shows a blank name, the add icon instead of the arrow, and the other
		// placeholder face.
		assertEquals("", ((TextView) empty.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(R.drawable.addicon, drawableRes((ImageView) empty.findViewById(R.id.iv_add_arrow)));
		assertEquals(R.drawable.facescontact, drawableRes((ImageView) empty.findViewById(R.id.iv_contact_image)));
		// Each row shows its slot number as an image: the first row uses uno and the fifteenth
		// uses quince.
		assertEquals(R.drawable.uno, drawableRes((ImageView) empty.findViewById(R.id.iv_sno)));
		assertEquals(R.drawable.quince, drawableRes((ImageView) rows.getChildAt(14).findViewById(R.id.iv_sno)));

		bob.performClick();
		// Tapping a row must start SelectContact with contact_no set to the slot number, 5 here.
		Intent started = nextStarted(list);
		assertEquals(SelectContact.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("contact_no", 0));
	}

	@Test
	public void aSlotShowsItsContactAndLinks() {
		storeContact(3, "Cy", "Cy F", null);
		SelectContact screen = openSlot(3);
		assertEquals("Cy", ((EditText) screen.findViewById(R.id.et_contact_name)).getText().toString());
		// A stored Facebook link shows the "selected" label with its minus icon; a missing Twitter
		// link shows the select label with its minus hidden.
		assertTrue(visible(screen, R.id.iv_minus_contact));
		assertEquals(screen.getString(R.string.LBL_FACEBOOK_CONTACT_SELECTED),
				((TextView) screen.findViewById(R.id.btn_select_facebook_contact)).getText().toString());
		assertTrue(visible(screen, R.id.iv_minus_facebook_contact));
		assertEquals(screen.getString(R.string.LBL_SELECT_TWITTER_CONTACT),
				((TextView) screen.findViewById(R.id.btn_select_twitter_contact)).getText().toString());
		assertFalse(visible(screen, R.id.iv_minus_twitter_contact));
	}

	@Test
	public void anEmptySlotShowsOnlyTheSelectButton() {
		// Slot 7 was never stored.
		SelectContact screen = openSlot(7);
		assertTrue(visible(screen, R.id.btn_select_contact));
		assertFalse(visible(screen, R.id.btn_select_facebook_contact));
		assertFalse(visible(screen, R.id.btn_select_twitter_contact));
		assertFalse(visible(screen, R.id.iv_minus_contact));
	}

	/**
	 * Taps select, checks that a pick on the Contacts URI was started, then returns RESULT_OK with
	 * the chosen contact's URI.
	 */
	private static void pick(SelectContact screen, Uri contact) {
		tap(screen, R.id.btn_select_contact);
		Intent picker = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
	}

	@Test
	public void aPickedPhoneContactFillsTheSlotAndAPickAgainReplacesIt() {
		// Ana has one number of each type, an email and a photo; Bob has only a mobile number, so
		// the second pick shows which fields are replaced and which are cleared.
		Uri ana = phone.addContact("Ana Lima");
		phone.addPhone(ana, "555-0101", Phone.TYPE_MOBILE);
		phone.addPhone(ana, "555-0102", Phone.TYPE_HOME);
		phone.addPhone(ana, "555-0103", Phone.TYPE_WORK);
		phone.addEmail(ana, "ana@example.org");
		byte[] photo = png(10);
		// Makes a photo readable at the contact URI with "/photo" appended, which is the URI
		// stored below.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(Uri.withAppendedPath(ana, "photo"), () -> new ByteArrayInputStream(photo));
		Uri bob = phone.addContact("Bob Reis");
		phone.addPhone(bob, "555-0201", Phone.TYPE_MOBILE);

		SelectContact screen = openSlot(4);
		pick(screen, ana);
		ContactsData stored = slot(4);
		assertEquals("Ana Lima", stored.getContactName());
		assertEquals("555-0101", stored.getContactPhoneMobile());
		assertEquals("555-0102", stored.getContactPhoneHome());
		assertEquals("555-0103", stored.getContactPhoneWork());
		assertEquals("ana@example.org", stored.getContactEmail());
		assertEquals(ana + "/photo", stored.getContactProfilePicUri());
		assertNotNull(stored.getContactDp());
		assertTrue(visible(screen, R.id.btn_select_facebook_contact));
		assertTrue(visible(screen, R.id.iv_minus_contact));

		// Picking again into the same slot overwrites it. The missing home number comes back null,
		// while the missing email comes back as an empty string.
		pick(screen, bob);
		stored = slot(4);
		assertEquals("Bob Reis", stored.getContactName());
		assertEquals("555-0201", stored.getContactPhoneMobile());
		assertNull(stored.getContactPhoneHome());
		assertEquals("", stored.getContactEmail());
		ContactsTable db = new ContactsTable(RuntimeEnvironment.getApplication());
		// One row for slot 4 shows that the second pick replaced the first instead of adding a
		// row.
		assertEquals(1, db.getCountWrtId(4));
		db.closeDb();
	}

	@Test
	public void removingAContactAsksFirst() {
		storeContact(6, "Dan", null, null);
		SelectContact screen = openSlot(6);

		// The minus icon first asks with MSG_DELETE_CONTACT. Declining keeps the row, and
		// confirming deletes it and resets the screen to an empty slot.
		tap(screen, R.id.iv_minus_contact);
		assertEquals(screen.getString(R.string.MSG_DELETE_CONTACT), shadowOf(latestAlert()).getMessage().toString());
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Dan", slot(6).getContactName());

		tap(screen, R.id.iv_minus_contact);
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(slot(6));
		assertEquals("", ((EditText) screen.findViewById(R.id.et_contact_name)).getText().toString());
		assertFalse(visible(screen, R.id.iv_minus_contact));
		assertFalse(visible(screen, R.id.btn_select_facebook_contact));
		assertEquals(R.drawable.facescontact, drawableRes((ImageView) screen.findViewById(R.id.iv_contact_dp)));
	}

	@Test
	public void aPhonePhotoShowsInTheListAndOnTheSlot() {
		// Eve and Flo are stored the same way, but only Eve's photo URI gets a stream registered.
		storeContact(8, "Eve", null, null);
		storeContact(9, "Flo", null, null);
		byte[] photo = png(12);
		// Registers the image at whatever URI storeContact saved for slot 8.
		Uri eve = Uri.parse(slot(8).getContactProfilePicUri());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(eve, () -> new ByteArrayInputStream(photo));

		LinearLayout rows = rows(Robolectric.buildActivity(ContactsList.class).setup().get());
		ImageView listPhoto = (ImageView) rows.getChildAt(7).findViewById(R.id.iv_contact_image);
		assertTrue(listPhoto.getDrawable() instanceof BitmapDrawable);
		// A width of 12 matches png(12), which shows the list decoded Eve's photo. Flo in slot 9,
		// child 8, falls back to the placeholder.
		assertEquals(12, ((BitmapDrawable) listPhoto.getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.facescontact2, drawableRes((ImageView) rows.getChildAt(8).findViewById(R.id.iv_contact_image)));

		ImageView slotPhoto = (ImageView) openSlot(8).findViewById(R.id.iv_contact_dp);
		// The slot screen decodes the same photo from the same URI.
		assertEquals(12, ((BitmapDrawable) slotPhoto.getDrawable()).getBitmap().getWidth());
	}
}
