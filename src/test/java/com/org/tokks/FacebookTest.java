/*
 * Drives the Facebook linking of a contact slot from end to end. SelectContact's button either
 * alerts or starts FacebookContactsList, whose friends come from the ApiServer started with DATA
 * after FacebookSignIn opens a session for token-ana. The list's result intent is fed back to
 * SelectContact, which writes the friend into the slot's ContactsData row, and the minus icon
 * clears it again after a confirming alert. The static facebookContactsArray carries friends from
 * one list to the next within a test, which is why TokksTestCase resets it before each one.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.org.tokks.data.ContactsData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.ApiServer;
import stubs.FacebookSignIn;

/** Linking a slot to a Facebook friend, and unlinking it. */
public class FacebookTest extends TokksTestCase {

	@Test
	public void withoutAFacebookLoginTheButtonAlerts() {
		// Slot 1 has no Facebook link, and no session is open because resetApp cleared the active
		// session.
		storeContact(1, "Ana", null, null);
		SelectContact screen = openSlot(1);
		tap(screen, R.id.btn_select_facebook_contact);
		assertEquals("Please login to Facebook in Settings.", shadowOf(latestAlert()).getMessage().toString());
		// A null here means the alert took the place of any navigation: no activity was started.
		assertNull(nextStarted(screen));
	}

	@Test
	public void aFriendIsListedSearchedChosenAndUnlinked() throws Exception {
		api = ApiServer.start(DATA);
		FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "token-ana");
		storeContact(1, "Ana", null, null);
		SelectContact screen = openSlot(1);
		tap(screen, R.id.btn_select_facebook_contact);
		// nextStarted consumes the intent, so it is kept both to build the list and to hand back
		// later as the request in receiveResult.
		Intent started = nextStarted(screen);
		assertEquals(FacebookContactsList.class.getName(), started.getComponent().getClassName());

		FacebookContactsList list = Robolectric.buildActivity(FacebookContactsList.class, started).setup().get();
		// The friends load on the app's threads, so the rows appear only after waitFor has pumped
		// the main looper.
		waitFor(() -> shownNames(list).size() == 3);
		// In DATA, token-ana is user 100, whose friends are 101, 102 and 103; Max is left out
		// because only Carl knows him. The order is by name ignoring case, since a plain
		// comparison would put "Carl" before "bea".
		assertEquals(Arrays.asList("bea", "Carl", "zoe"), shownNames(list));
		// Pictures load after the names, and waiting for all of them keeps the later pick from
		// racing a late picture.
		waitFor(() -> FacebookContactsList.facebookContactsArray.stream().allMatch(c -> c.getProfilePic() != null));

		((EditText) list.findViewById(R.id.et_search)).setText("CA");
		// Setting "CA" filters the adapter at once and ignores case, which leaves only Carl at row
		// 0.
		assertEquals(Arrays.asList("Carl"), shownNames(list));
		shadowOf(list.getListView()).performItemClick(0);
		// The list answers with SelectContact's request code as its result code.
		assertEquals(SelectContact.PICK_FACEBOOK_CONTACT, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		// The id travels as a String extra, "102" being Carl's uid.
		assertEquals("102", result.getStringExtra("contact_id"));

		// Delivered as the answer to the intent started above, the result makes SelectContact save
		// the slot, so the row read back holds Carl's id, name, username and picture bytes.
		shadowOf(screen).receiveResult(started, SelectContact.PICK_FACEBOOK_CONTACT, result);
		ContactsData stored = slot(1);
		assertEquals("102", stored.getContactFacebookId());
		assertEquals("Carl", stored.getContactFacebookName());
		assertEquals("carl.fb", stored.getContactFacebookUserName());
		assertNotNull(stored.getContactFacebookDp());
		assertEquals(screen.getString(R.string.LBL_FACEBOOK_CONTACT_SELECTED), text(screen, R.id.btn_select_facebook_contact));

		tap(screen, R.id.iv_minus_facebook_contact);
		// The minus icon only asks; nothing is cleared until the positive button is tapped.
		assertEquals(screen.getString(R.string.MSG_DELETE_FB), shadowOf(latestAlert()).getMessage().toString());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the Facebook fields are null again, the icon is hidden and the button
		// label is restored.
		assertNull(slot(1).getContactFacebookId());
		assertNull(slot(1).getContactFacebookName());
		assertFalse(visible(screen, R.id.iv_minus_facebook_contact));
		assertEquals(screen.getString(R.string.LBL_SELECT_FACEBOOK_CONTACT), text(screen, R.id.btn_select_facebook_contact));
	}

	@Test
	public void aFriendWhosePictureFailsIsChosenWithoutOne() throws Exception {
		// The replace marks bea's entry with a failing picture; everything else matches DATA.
		api = ApiServer.start(DATA.replace("'username': 'bea.fb'}", "'username': 'bea.fb', 'picture': false}"));
		FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "token-ana");
		// Built without an intent, since the list needs no extras to load.
		FacebookContactsList list = Robolectric.buildActivity(FacebookContactsList.class).setup().get();
		waitFor(() -> shownNames(list).size() == 3);
		// bea's picture comes first: the last one shown means hers has been handled.
		waitFor(() -> FacebookContactsList.facebookContactsArray.get(2).getProfilePic() != null);
		// Carl's picture still loads, so one failure doesn't stop the rest.
		assertNotNull(FacebookContactsList.facebookContactsArray.get(1).getProfilePic());
		shadowOf(list.getListView()).performItemClick(0);
		// Row 0 is bea, uid 103; her pick still succeeds, but without contact_dp bytes.
		assertEquals("103", shadowOf(list).getResultIntent().getStringExtra("contact_id"));
		assertNull(shadowOf(list).getResultIntent().getByteArrayExtra("contact_dp"));
	}

	@Test
	public void aSecondListReusesTheFriendsWithoutAsking() throws Exception {
		api = ApiServer.start(DATA);
		FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "token-ana");
		FacebookContactsList first = Robolectric.buildActivity(FacebookContactsList.class).setup().get();
		waitFor(() -> shownNames(first).size() == 3);
		// The request count after the first list, so that only the second list's requests are
		// checked.
		int asked = api.requests.size();

		FacebookContactsList second = Robolectric.buildActivity(FacebookContactsList.class).setup().get();
		// The names are shown at once, with no waitFor, because the static array from the first
		// list is reused.
		assertEquals(Arrays.asList("bea", "Carl", "zoe"), shownNames(second));
		// No friends query ("/fql") reaches the server for the second list.
		assertTrue(api.requests.subList(asked, api.requests.size()).stream().noneMatch(p -> p.equals("/fql")));
	}

	@Test
	public void offlineTheListAlertsAndAsksNothing() throws Exception {
		api = ApiServer.start(DATA);
		FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "token-ana");
		// With no active network, the list alerts before it makes any request.
		goOffline();
		FacebookContactsList list = Robolectric.buildActivity(FacebookContactsList.class).setup().get();
		assertEquals("Internet Connection Error!", shadowOf(latestAlert()).getTitle().toString());
		assertTrue(shownNames(list).isEmpty());
		// The server log stays empty, so the connection is checked before any call goes out.
		assertTrue(api.requests.isEmpty());
	}
}
