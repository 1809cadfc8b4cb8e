/*
 * Exercises SettingsActivity's buttons: About, Editions, Help and News start their screens, the
 * Facebook button starts the SDK's login, and its minus icon closes the session. The Twitter
 * button runs an OAuth sign-in through the ApiServer. The browser step is played by browse, and
 * its redirect is handed back to the screen as a new intent. The screen then stores the login in
 * the "MyPref" preferences and shows a minus icon that clears them.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.ApiServer;
import stubs.FacebookSignIn;

public class SettingsActivityTest extends TokksTestCase {

	@Test
	public void aboutEditionsHelpAndNewsOpenTheirScreens() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.id.btn_about);
		assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		tap(settings, R.id.btn_editions);
		assertEquals(EditionsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		tap(settings, R.id.btn_help);
		Intent help = nextStarted(settings);
		assertEquals(HelpNewsWebActivity.class.getName(), help.getComponent().getClassName());
		// Help and News share one screen; only the path and title extras differ.
		assertEquals("file:///android_asset/help.html", help.getStringExtra("web_page_path"));
		assertEquals("Help", help.getStringExtra("web_page_title"));
		tap(settings, R.id.btn_news);
		Intent news = nextStarted(settings);
		assertEquals("file:///android_asset/news.html", news.getStringExtra("web_page_path"));
		assertEquals("News", news.getStringExtra("web_page_title"));
	}

	@Test
	public void facebookLoginStartsTheSdkLoginAndLogoutClearsTheSession() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// No session is open after resetApp, so the logout icon starts hidden.
		assertFalse(visible(settings, R.id.iv_minus_facebook));
		tap(settings, R.id.btn_facebook_login);
		// Only the SDK's login screen is started here; FacebookSignIn opens the session below.
		assertEquals("com.facebook.LoginActivity", nextStarted(settings).getComponent().getClassName());

		FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "token-ana");
		// The screen notices the opened session on its own, which shows as the logout icon
		// appearing.
		waitFor(() -> visible(settings, R.id.iv_minus_facebook));

		tap(settings, R.id.iv_minus_facebook);
		// A new Session built on the app that reaches only CREATED, not CREATED_TOKEN_LOADED,
		// shows that nothing is left in the token cache.
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(visible(settings, R.id.iv_minus_facebook));
		// The cached token is gone too.
		assertEquals(SessionState.CREATED, new Session(RuntimeEnvironment.getApplication()).getState());
	}

	/** The browser's part: it opens Twitter's page, which signs in and redirects to the callback. */
	private static Uri browse(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The callback carries the OAuth token and verifier in its query.
		return Uri.parse(page.getHeaderField("Location"));
	}

	@Test
	public void twitterSignInStoresTheLoginAndLogoutClearsIt() throws Exception {
		api = ApiServer.start(DATA);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		tap(settings, R.id.btn_twitter_login);
		// The app's threads start the browser intent only after the request token arrives, hence
		// waitForStarted rather than nextStarted.
		Uri callback = browse(waitForStarted(settings));
		assertTrue(callback.toString().startsWith("tokks://twitter_callback?"));
		// newIntent delivers the callback to the running screen, as the browser's redirect would.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));

		SharedPreferences prefs = settings.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		waitFor(() -> visible(settings, R.id.iv_minus_twitter));
		// The stored values belong to user 11, ana, the "signs_in" user of DATA.
		assertTrue(prefs.getBoolean("isTwitterLogedIn", false));
		assertEquals("access-11", prefs.getString("oauth_token", null));
		assertEquals("secret-11", prefs.getString("oauth_token_secret", null));
		assertEquals("11", prefs.getString("user_id", null));
		assertEquals("ana", prefs.getString("user_screen_name", null));

		tap(settings, R.id.iv_minus_twitter);
		// Logout removes the stored login values, not just the flag.
		assertFalse(prefs.getBoolean("isTwitterLogedIn", false));
		assertNull(prefs.getString("oauth_token", null));
		assertNull(prefs.getString("user_screen_name", null));
		assertFalse(visible(settings, R.id.iv_minus_twitter));
	}

	@Test
	public void aRefusedTwitterSignInAlertsAndStoresNothing() throws Exception {
		api = ApiServer.start(DATA);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		tap(controller.get(), R.id.btn_twitter_login);
		Uri callback = browse(waitForStarted(controller.get()));
		controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(callback.toString().replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"))));
		// The refusal arrives from a background thread, so the test waits for the alert to show.
		waitFor(() -> latestAlert() != null && latestAlert().isShowing());
		assertEquals("Twitter Login Error!", shadowOf(latestAlert()).getTitle().toString());
		// A refused sign-in stores nothing.
		assertFalse(controller.get().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isTwitterLogedIn", false));
	}
}
