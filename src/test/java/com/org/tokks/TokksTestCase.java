/*
 * Base class of the app's Robolectric tests. Before each test it resets the static state the app
 * keeps between screens, and after it stops any ApiServer the test put in api. The helpers act on
 * a screen and then idle the main looper, so whatever a tap posted has run before the assertions;
 * waitFor does the same in a loop for work posted by the app's own threads. Contacts go into and
 * out of slots through ContactsTable, as the app stores them. shownNames reads a list screen
 * through its adapter, as the list would render it.
 */
package com.org.tokks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.Session;
import com.org.tokks.data.ContactsData;
import com.org.tokks.database.ContactsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ApiServer;
import stubs.PhoneContacts;

/**
 * What the tests share: the app's static state reset between tests, the stand-in server, and
 * waiting for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TokksTestCase {
	/**
	 * Twitter: ana follows bob, cy and dan_t, and is followed by bob, dan_t and eve. Facebook: the
	 * token of Ana (100) and her friends zoe, Carl and bea; Max is Carl's friend only.
	 */
	protected static final String DATA = "{'twitter': {'users': [{'id': 11, 'screen_name': 'ana', 'name': 'Ana'},"
			+ " {'id': 12, 'screen_name': 'bob', 'name': 'bob Reis'}, {'id': 13, 'screen_name': 'cy', 'name': 'Cy'},"
			+ " {'id': 14, 'screen_name': 'dan_t', 'name': 'Dan'}, {'id': 15, 'screen_name': 'eve', 'name': 'Eve'}],"
			+ " 'follows': [[11, 12], [11, 13], [11, 14], [12, 11], [14, 11], [15, 11]], 'signs_in': 'ana'},"
			+ " 'facebook': {'users': [{'uid': '100', 'name': 'Ana', 'username': 'ana.fb'},"
			+ " {'uid': '101', 'name': 'zoe', 'username': 'zoe.fb'}, {'uid': '102', 'name': 'Carl', 'username': 'carl.fb'},"
			+ " {'uid': '103', 'name': 'bea', 'username': 'bea.fb'}, {'uid': '104', 'name': 'Max', 'username': 'max.fb'}],"
			+ " 'friends': [['100', '101'], ['102', '100'], ['100', '103'], ['102', '104']], 'tokens': {'token-ana': '100'}}}";

	/**
	 * Set by tests that need the server and null otherwise, which stopServer allows for.
	 */
	protected ApiServer api;
	/** The phone's contacts provider, which a phone always has. */
	protected PhoneContacts phone;

	@Before
	public void resetApp() throws ReflectiveOperationException {
		// Each test gets a fresh contacts provider.
		phone = PhoneContacts.register();
		// No Facebook session carries over from the last test.
		Session.setActiveSession(null);
		// The SDK keeps the first application it sees, and with it that test's token cache.
		Field staticContext = Session.class.getDeclaredField("staticContext");
		staticContext.setAccessible(true);
		// Clearing the static field makes the SDK take the current test's application again.
		staticContext.set(null, null);
		// These static lists let a second list screen reuse the first one's contacts; if left set,
		// one test's contacts would show in the next.
		FacebookContactsList.facebookContactsArray = null;
		TwitterContactsList.twitterContactsArray = null;
		// isChanged is static too, and would otherwise carry an earlier test's edit.
		SelectContact.isChanged = false;
	}

	@After
	public void stopServer() {
		// Tests without a server leave api null.
		if (api != null) {
			api.stop();
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds away. Each pass idles the looper before it checks, so even a
		// condition that already holds lets posted work run once.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The sleep gives the app's threads time to post their results before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A timeout fails the test rather than returning with the condition false.
		fail("timed out");
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each start is seen once; it
		// returns null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next activity that the app starts, once its threads have started it. */
	protected static Intent waitForStarted(Activity activity) {
		// peek leaves the intent queued, so nextStarted can take it afterwards.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	protected static AlertDialog latestAlert() {
		// Null when no dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps a button of the dialog on screen; its listener runs through the main looper. */
	protected static void answerAlert(int button) {
		latestAlert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a contact in a slot as SelectContact does. */
	protected static void storeContact(int slot, String name, String facebookName, String twitterName) {
		ContactsData contact = new ContactsData();
		contact.setContactId(slot);
		contact.setContactName(name);
		contact.setContactProfilePicUri("content://com.android.contacts/contacts/" + slot + "/photo");
		// The ids follow the slot: slot 2 linked to both services gets Facebook id "fb-2" and
		// Twitter id "2". A null name leaves its id null, as in an unlinked slot.
		contact.setContactFacebookId(facebookName == null ? null : "fb-" + slot);
		contact.setContactFacebookName(facebookName);
		contact.setContactTwitterId(twitterName == null ? null : "" + slot);
		contact.setContactTwitterName(twitterName);
		ContactsTable db = new ContactsTable(RuntimeEnvironment.getApplication());
		// The database is opened and closed on each call, so every helper call sees what the app
		// has written so far.
		db.addContact(contact);
		db.closeDb();
	}

	protected static ContactsData slot(int slot) {
		ContactsTable db = new ContactsTable(RuntimeEnvironment.getApplication());
		// Reads the row whose id is the slot number, since storeContact uses the slot as the
		// contact id.
		ContactsData contact = db.getContactWrtId(slot);
		db.closeDb();
		return contact;
	}

	protected static SelectContact openSlot(int slot) {
		// The "contact_no" extra chooses which slot SelectContact edits.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class).putExtra("contact_no", slot);
		return Robolectric.buildActivity(SelectContact.class, intent).setup().get();
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app finds no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A real PNG, as a phone photo or a server picture is. */
	protected static byte[] png(int size) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank RGB image, size by size pixels, encoded by the JDK's ImageIO.
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected static int drawableRes(ImageView view) {
		// The resource that the view's drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The names that a list screen shows, in order. */
	protected static List<String> shownNames(ListActivity list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getListView().getAdapter();
		// A list with no adapter yet gives an empty list, because the loop tests the adapter
		// first.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no view to recycle, so the names read are the adapter's
			// current, filtered rows.
			View row = adapter.getView(i, null, list.getListView());
			names.add(((TextView) row.findViewById(R.id.tv_tw_name)).getText().toString());
		}
		return names;
	}

	protected static boolean visible(Activity activity, int id) {
		// Both INVISIBLE and GONE count as not visible.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
