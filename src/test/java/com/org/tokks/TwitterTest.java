package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.org.tokks.database.TwitterContactsTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;

/** Linking a slot to a Twitter contact, and unlinking it. */
public class TwitterTest extends TokksTestCase {

	/** What the Twitter login in Settings stores. */
	private static void logInAsAna() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putBoolean("isTwitterLogedIn", true).putString("oauth_token", "access-11")
				.putString("oauth_token_secret", "secret-11").putString("user_id", "11")
				.putString("user_screen_name", "ana").commit();
	}

	private static List<Integer> storedIds() {
		TwitterContactsTable db = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		List<Integer> ids = db.getContactsIds();
		db.closeDb();
		return ids;
	}

	@Test
	public void notLoggedInTheButtonAlerts() {
		storeContact(1, "Ana", null, null);
		SelectContact screen = openSlot(1);
		tap(screen, R.id.btn_select_twitter_contact);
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
		Intent started = waitForStarted(screen);
		assertEquals(TwitterContactsList.class.getName(), started.getComponent().getClassName());
		// Only those both followed and following: bob and dan_t, not cy nor eve.
		assertEquals(Arrays.asList(12, 14), storedIds());

		TwitterContactsList list = Robolectric.buildActivity(TwitterContactsList.class, started).setup().get();
		waitFor(() -> shownNames(list).size() == 2);
		assertEquals(Arrays.asList("bob Reis", "Dan"), shownNames(list));
		waitFor(() -> TwitterContactsList.twitterContactsArray.stream().allMatch(c -> c.getProfilePic() != null));

		EditText search = (EditText) list.findViewById(R.id.et_search);
		search.setText("DAN_");
		assertEquals(Arrays.asList("Dan"), shownNames(list));
		search.setText("reis");
		assertEquals(Arrays.asList("bob Reis"), shownNames(list));
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals(2, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();

		shadowOf(screen).receiveResult(started, 2, result);
		assertEquals("12", slot(2).getContactTwitterId());
		assertEquals("bob", slot(2).getContactTwitterkName());
		assertEquals(screen.getString(R.string.LBL_TWITTER_CONTACT_SELECTED), text(screen, R.id.btn_select_twitter_contact));

		// A second pick reuses the stored ids.
		int asked = api.requests.size();
		tap(screen, R.id.btn_select_twitter_contact);
		assertEquals(TwitterContactsList.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals(asked, api.requests.size());

		tap(screen, R.id.iv_minus_twitter_contact);
		assertEquals(screen.getString(R.string.MSG_DELETE_TW), shadowOf(latestAlert()).getMessage().toString());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(slot(2).getContactTwitterId());
		assertFalse(visible(screen, R.id.iv_minus_twitter_contact));
	}

	@Test
	public void followingReloadsTheListFromTheStoredDetails() throws Exception {
		api = ApiServer.start(DATA);
		logInAsAna();
		TwitterContactsTable db = new TwitterContactsTable(RuntimeEnvironment.getApplication());
		db.addContactIds(Arrays.asList(14, 12));
		db.closeDb();
		TwitterContactsList list = Robolectric.buildActivity(TwitterContactsList.class).setup().get();
		waitFor(() -> shownNames(list).size() == 2);
		waitFor(() -> TwitterContactsList.twitterContactsArray.stream().allMatch(c -> c.getProfilePic() != null));
		long lookups = api.requests.stream().filter(p -> p.endsWith("lookup.json")).count();
		assertEquals(2, lookups);

		tap(list, R.id.tvFollowing);
		waitFor(() -> shownNames(list).size() == 2);
		assertEquals(Arrays.asList("bob Reis", "Dan"), shownNames(list));
		assertEquals(lookups, api.requests.stream().filter(p -> p.endsWith("lookup.json")).count());
	}
}
