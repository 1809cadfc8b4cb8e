/*
 * Drives the Twitter linking of a contact slot. SelectContact's button checks the login stored in
 * "MyPref" and the network. It then fetches the ids of the contacts Ana both follows and is
 * followed by, stores them in TwitterContactsTable and starts TwitterContactsList. The list looks
 * up each stored id's details and picture from the ApiServer into the static twitterContactsArray
 * and returns the pick to SelectContact, which saves it in the slot. Later tests cover reloading
 * with Following, failed pictures, empty or unreachable sources, and leaving the screen while it
 * loads.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.org.tokks.database.TwitterContactsTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;

/** Linking a slot to a Twitter contact, and unlinking it. */
public class TwitterTest extends TokksTestCase {

	/** What the Twitter login in Settings stores. */
	private static void logInAsAna() {
		// commit writes synchronously, so the login is stored before any screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putBoolean("isTwitterLogedIn", true).putString("oauth_token", "access-11")
				.putString("oauth_token_secret", "secret-11").putString("user_id", "11")
				.putString("user_screen_name", "ana").commit();
	}

	private static List<Integer> storedIds() {
		TwitterContactsTable db = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		// The ids are read through the app's own table, which is opened and closed on each call.
		List<Integer> ids = db.getContactsIds();
		db.closeDb();
		return ids;
	}

	private static void storeIds(Integer... ids) {
		TwitterContactsTable db = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		// Storing ids first lets a list skip the follower requests and start at the lookup.
		db.addContactIds(Arrays.asList(ids));
		db.closeDb();
	}

	private static boolean spinnerShown() {
		// True while any dialog that was shown, such as the loading spinner, is still open.
		return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
	}

	@Test
	public void notLoggedInTheButtonAlerts() {
		storeContact(1, "Ana", null, null);
		SelectContact screen = openSlot(1);
		tap(screen, R.id.btn_select_twitter_contact);
		// Without "isTwitterLogedIn", the button alerts and starts nothing.
		assertEquals("Please login to twitter in Settings.", shadowOf(latestAlert()).getMessage().toString());
		assertNull(nextStarted(screen));
	}

	@Test
	public void offlineTheButtonAlerts() {
		logInAsAna();
		goOffline();
		storeContact(1, "Ana", null, null);
		SelectContact screen = openSlot(1);
		tap(screen, R.id.btn_select_twitter_contact);
		// A login alone isn't enough: offline, the button alerts too.
		assertEquals("Internet Connection Error!", shadowOf(latestAlert()).getTitle().toString());
		assertNull(nextStarted(screen));
	}

	@Test
	public void aMutualContactIsListedSearchedChosenAndUnlinked() throws Exception {
		api = ApiServer.start(DATA);
		logInAsAna();
		storeContact(2, "Bob", null, null);
		SelectContact screen = openSlot(2);
		tap(screen, R.id.btn_select_twitter_contact);
		// The ids are fetched on a background thread before the list starts, so the intent arrives
		// later.
		Intent started = waitForStarted(screen);
		assertEquals(TwitterContactsList.class.getName(), started.getComponent().getClassName());
		// Only those both followed and following: bob and dan_t, not cy nor eve.
		assertEquals(Arrays.asList(12, 14), storedIds());

		TwitterContactsList list = Robolectric.buildActivity(TwitterContactsList.class, started).setup().get();
		waitFor(() -> shownNames(list).size() == 2);
		// Rows show the name, not the screen name: "bob Reis" for bob and "Dan" for dan_t.
		assertEquals(Arrays.asList("bob Reis", "Dan"), shownNames(list));
		waitFor(() -> TwitterContactsList.twitterContactsArray.stream().allMatch(c -> c.getProfilePic() != null));

		EditText search = (EditText) list.findViewById(R.id.et_search);
		// "DAN_" matches only the screen name dan_t, so the filter covers screen names as well as
		// names, and ignores case.
		search.setText("DAN_");
		assertEquals(Arrays.asList("Dan"), shownNames(list));
		// "reis" matches Bob's name "bob Reis", again ignoring case.
		search.setText("reis");
		assertEquals(Arrays.asList("bob Reis"), shownNames(list));
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals(SelectContact.PICK_TWITTER_CONTACT, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();

		// Fed back to SelectContact, the result saves id "12" and screen name "bob" in slot 2.
		shadowOf(screen).receiveResult(started, SelectContact.PICK_TWITTER_CONTACT, result);
		assertEquals("12", slot(2).getContactTwitterId());
		assertEquals("bob", slot(2).getContactTwitterName());
		assertEquals(screen.getString(R.string.LBL_TWITTER_CONTACT_SELECTED), text(screen, R.id.btn_select_twitter_contact));

		// A second pick reuses the stored ids.
		int asked = api.requests.size();
		tap(screen, R.id.btn_select_twitter_contact);
		// With ids already stored, the list starts at once without waiting, and the request count
		// stays the same.
		assertEquals(TwitterContactsList.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(asked, api.requests.size());

		tap(screen, R.id.iv_minus_twitter_contact);
		assertEquals(screen.getString(R.string.MSG_DELETE_TW), shadowOf(latestAlert()).getMessage().toString());
		// Confirming clears the slot's Twitter id and hides the minus icon.
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(slot(2).getContactTwitterId());
		assertFalse(visible(screen, R.id.iv_minus_twitter_contact));
	}

	@Test
	public void followingReloadsTheListFromTheStoredDetails() throws Exception {
		api = ApiServer.start(DATA);
		logInAsAna();
		// The ids are stored in the order 14, 12, yet the list still shows bob before Dan.
		storeIds(14, 12);
		TwitterContactsList list = Robolectric.buildActivity(TwitterContactsList.class).setup().get();
		waitFor(() -> shownNames(list).size() == 2);
		long lookups = api.requests.stream().filter(p -> p.endsWith("lookup.json")).count();
		// This lookup count is the baseline that Following must not raise.
		assertEquals(2, lookups);

		// A filter is on, and a picture waits for the main thread when Following is tapped.
		((EditText) list.findViewById(R.id.et_search)).setText("dan");
		assertEquals(Arrays.asList("Dan"), shownNames(list));
		// Waits up to 500 times 10 ms for a task to be posted to the main looper, so Following is
		// tapped while a picture result is pending.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		tap(list, R.id.tvFollowing);
		// Following rebuilds the whole list from details already held, so the filter no longer
		// applies and no lookup is made.
		waitFor(() -> shownNames(list).size() == 2);
		assertEquals(Arrays.asList("bob Reis", "Dan"), shownNames(list));
		assertEquals(lookups, api.requests.stream().filter(p -> p.endsWith("lookup.json")).count());
		waitFor(() -> TwitterContactsList.twitterContactsArray.stream().allMatch(c -> c.getProfilePic() != null));
		shadowOf(list.getListView()).performItemClick(0);
		// Here the id arrives as an int extra: 12, for bob at row 0.
		assertEquals(12, shadowOf(list).getResultIntent().getIntExtra("contact_id", 0));
	}

	@Test
	public void aContactWhosePictureFailsIsChosenWithoutOne() throws Exception {
		// Dan's picture fails; everything else matches DATA.
		api = ApiServer.start(DATA.replace("'name': 'Dan'}", "'name': 'Dan', 'picture': false}"));
		logInAsAna();
		storeIds(14, 12);
		TwitterContactsList list = Robolectric.buildActivity(TwitterContactsList.class).setup().get();
		// imagesTask finishing means every picture has been tried, failed ones included.
		waitFor(() -> list.imagesTask != null && list.imagesTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(Arrays.asList("bob Reis", "Dan"), shownNames(list));
		assertNotNull(TwitterContactsList.twitterContactsArray.get(0).getProfilePic());
		shadowOf(list.getListView()).performItemClick(1);
		// Row 1 is Dan, whose result carries no picture bytes.
		assertNull(shadowOf(list).getResultIntent().getByteArrayExtra("contact_dp"));
	}

	@Test
	public void withNoContactToShowTheScreenStaysUsable() throws Exception {
		// Not logged in: there is no list to search or reload.
		TwitterContactsList idle = Robolectric.buildActivity(TwitterContactsList.class).setup().get();
		((EditText) idle.findViewById(R.id.et_search)).setText("a");
		// With no login the list stays empty, and searching it doesn't break the screen.
		assertTrue(shownNames(idle).isEmpty());
		tap(idle, R.id.tvFollowing);
		// Following with nothing to load still closes its spinner.
		waitFor(() -> !spinnerShown());
		assertTrue(shownNames(idle).isEmpty());

		// No stored ids: the spinner closes.
		api = ApiServer.start(DATA);
		logInAsAna();
		// Logged in but with no stored ids, the list has nothing to look up and closes the
		// spinner.
		Robolectric.buildActivity(TwitterContactsList.class).setup();
		waitFor(() -> !spinnerShown());

		// The server can't be reached: the spinner closes on an empty list.
		storeIds(14, 12);
		// A server that was started and then stopped answers nothing, so the lookup fails.
		ApiServer.start(DATA).stop();
		TwitterContactsList unreached = Robolectric.buildActivity(TwitterContactsList.class).setup().get();
		waitFor(() -> !spinnerShown());
		// The unreachable server leaves the list empty rather than partly filled.
		assertTrue(shownNames(unreached).isEmpty());
	}

	@Test
	public void leavingWhileTheListLoadsLoadsItOnReturn() throws Exception {
		api = ApiServer.start(DATA);
		logInAsAna();
		storeIds(14, 12);
		// Holding the server's request log keeps it from answering while the screen is left.
		ActivityController<TwitterContactsList> screen;
		synchronized (api.requests) {
			// The screen is built, paused and stopped while the server is held, so the load can't
			// complete before the screen is left.
			screen = Robolectric.buildActivity(TwitterContactsList.class).setup().pause().stop();
		}
		// After the lock is released the screen returns, and it must end with both rows and no
		// spinner.
		screen.restart().resume();
		waitFor(() -> shownNames(screen.get()).size() == 2 && !spinnerShown());

		screen.pause().stop().destroy();

		// A new list, left as the pictures load, with the details stored.
		TwitterContactsList.twitterContactsArray = null;
		ActivityController<TwitterContactsList> again;
		synchronized (api.requests) {
			again = Robolectric.buildActivity(TwitterContactsList.class).setup();
			// contactsTask returning to null marks the details step as over, so the screen is left
			// with only the pictures outstanding.
			waitFor(() -> again.get().contactsTask == null);
			again.pause().stop();
		}
		again.restart().resume();
		// After the return, every picture has loaded.
		waitFor(() -> TwitterContactsList.twitterContactsArray.stream().allMatch(c -> c.getProfilePic() != null));
	}
}
