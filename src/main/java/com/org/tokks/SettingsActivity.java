/*
 * Runs the Settings tab: tab navigation, the About, Editions, Help and News pages, and logging in
 * to and out of Facebook and Twitter. Facebook state lives in the SDK's active Session;
 * UiLifecycleHelper keeps it in step with this activity's lifecycle and reports every change
 * through statusCallback. Twitter login is a browser round trip with OAuth 1.0a that ends in
 * onNewIntent and leaves the tokens in the shared "MyPref" preferences. updateView reads both
 * states and redraws the login row after each change. onNewIntent depends on loginToTwitter having
 * run first on the same instance, because it reuses the service and request token that
 * loginToTwitter left in fields.
 */
package com.org.tokks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.org.tokks.util.AlertDialogManager;
import com.org.tokks.util.Configuration;
import com.org.tokks.util.ConnectionDetector;
import com.org.tokks.util.YelpApi2;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The Settings tab: About, Editions, Help and News, and the Facebook and Twitter logins that the
 * Facebook and Twitter pickers of SelectContact need. btnSettings gets no listener because this is
 * the current tab.
 */
public class SettingsActivity extends Activity implements OnClickListener {

	/**
	 * Twitter's sign-in page in the browser returns here; the manifest routes this scheme to this
	 * activity, which is singleTask, so the callback arrives in onNewIntent.
	 */
	static final String TWITTER_CALLBACK_URL = "tokks://twitter_callback";

	/**
	 * The inner Runnables and listeners use this field, because inside them `this` would be the
	 * anonymous class, not the activity.
	 */
	private Context context = this;
	private Button btnSendTokks, btnContacts, btnRating, btnSettings;
	private Button btnAbout, btnEditions, btnHelp, btnNews;
	private Button btnFacebookLogin, btnTwitterLogin;
	private ImageView ivMinusFacebook, ivMinusTwitter;
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * Every session state change, whether from restore, login or logout, redraws the login row.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	};
	private SharedPreferences mSharedPreferences;
	/**
	 * twitterService and requestToken exist only in memory on this instance: loginToTwitter sets
	 * them and the callback in onNewIntent reads them.
	 */
	private OAuthService twitterService;
	/**
	 * Written on a background thread in loginToTwitter, then read on the UI thread and again on
	 * the callback's background thread.
	 */
	private Token requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		// The same preferences that SelectContact and TwitterContactsList read the Twitter login from.
		mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		// initFields must precede setListners, because the listeners are attached to the fields it
		// assigns.
		initFields();
		setListners();
		// Restores or creates the active Facebook session, and opens it from a cached token on resume.
		lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
		// Gets the same Bundle that onSaveInstanceState filled through the helper, so a saved
		// session can be restored.
		lifecycleHelper.onCreate(savedInstanceState);
	}

	private void initFields() {
		btnSendTokks = (Button) findViewById(R.id.btn_send_tokks);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		btnAbout = (Button) findViewById(R.id.btn_about);
		btnEditions = (Button) findViewById(R.id.btn_editions);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnNews = (Button) findViewById(R.id.btn_news);
		btnFacebookLogin = (Button) findViewById(R.id.btn_facebook_login);
		btnTwitterLogin = (Button) findViewById(R.id.btn_twitter_login);
		ivMinusFacebook = (ImageView) findViewById(R.id.iv_minus_facebook);
		ivMinusTwitter = (ImageView) findViewById(R.id.iv_minus_twitter);

		// Highlights the Settings tab button.
		btnSettings.setBackgroundResource(R.drawable.settingtab2);
	}

	private void setListners() {
		btnSendTokks.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnEditions.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnFacebookLogin.setOnClickListener(this);
		btnTwitterLogin.setOnClickListener(this);
		ivMinusFacebook.setOnClickListener(this);
		ivMinusTwitter.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The helper may reopen the Facebook session from a cached token here. The updateView that
		// follows also picks up a Twitter login stored while the activity was in the background.
		lifecycleHelper.onResume();
		updateView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the session state into the Bundle that onCreate later hands back to the helper.
		lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result of the SDK's LoginActivity goes to the active session.
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A logged-in account shows as SelectContact shows a linked one: okvisto2 on its button and
	 * its minus icon visible.
	 */
	private void updateView() {
		// getActiveSession can return null before any session exists, so the check below treats
		// null as logged out.
		Session session = Session.getActiveSession();
		showLogin(btnFacebookLogin, ivMinusFacebook, session != null && session.isOpened());
		// Twitter counts as logged in on the stored flag alone; a missing key reads as false.
		showLogin(btnTwitterLogin, ivMinusTwitter,
				mSharedPreferences.getBoolean(TwitterContactsList.PREF_KEY_TWITTER_LOGIN, false));
	}

	private void showLogin(Button button, ImageView ivMinus, boolean loggedIn) {
		// Sets only the right-hand drawable; 0 clears it. Logged in shows okvisto2 at the right
		// edge, logged out shows none.
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, loggedIn ? R.drawable.okvisto2 : 0, 0);
		// INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when the
		// login state changes.
		ivMinus.setVisibility(loggedIn ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Resolves the title from a string resource and passes it with the path under the keys
	 * "web_page_path" and "web_page_title", which the receiving screen has to read.
	 */
	private void openPage(String path, int title) {
		Intent intent = new Intent(context, HelpNewsWebActivity.class);
		intent.putExtra("web_page_path", path);
		intent.putExtra("web_page_title", getString(title));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSendTokks) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnContacts) {
			Intent intent = new Intent(context, ContactsList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnRating) {
			Intent intent = new Intent(context, RatingTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnAbout) {
			// About and Editions open without CLEAR_TOP, so they stack over this tab and Back
			// returns here.
			startActivity(new Intent(context, AboutActivity.class));
		} else if (v == btnEditions) {
			startActivity(new Intent(context, EditionsActivity.class));
		} else if (v == btnHelp) {
			openPage("file:///android_asset/help.html", R.string.LBL_HELP);
		} else if (v == btnNews) {
			openPage("file:///android_asset/news.html", R.string.LBL_NEWS);
		} else if (v == btnFacebookLogin) {
			// Starts the SDK's LoginActivity; its result comes back through onActivityResult.
			Session.openActiveSession(this, true, statusCallback);
		} else if (v == ivMinusFacebook) {
			Session session = Session.getActiveSession();
			if (session != null) {
				// Also clears the cached token, so the helper's next onResume does not reopen the
				// session.
				session.closeAndClearTokenInformation();
			}
			// Redraws at once instead of relying only on the status callback.
			updateView();
		} else if (v == btnTwitterLogin) {
			// Checks for a network before starting the request-token thread, which could not reach
			// Twitter without one.
			if (new ConnectionDetector(context).isConnectingToInternet()) {
				loginToTwitter();
			} else {
				new AlertDialogManager().showAlertDialog(context, "Internet Connection Error!",
						"Please enable data network or Wifi in settings.", false);
			}
		} else if (v == ivMinusTwitter) {
			// Removes every Twitter key, not only the flag, so the next login starts empty. commit
			// writes synchronously, so updateView already sees the flag gone.
			mSharedPreferences.edit().remove(TwitterContactsList.PREF_KEY_TWITTER_LOGIN)
					.remove(TwitterContactsList.PREF_KEY_OAUTH_TOKEN)
					.remove(TwitterContactsList.PREF_KEY_OAUTH_SECRET)
					.remove(TwitterContactsList.PREF_KEY_USER_ID)
					.remove(TwitterContactsList.PREF_KEY_USER_SCREEN_NAME).commit();
			updateView();
		}
	}

	/**
	 * OAuth 1.0a: the request token is fetched off the UI thread, then Twitter's authorize page
	 * opens in the browser, which returns to TWITTER_CALLBACK_URL.
	 */
	private void loginToTwitter() {
		// Builds a new service on each tap. Its callback makes Twitter send the browser back to
		// TWITTER_CALLBACK_URL, and YelpApi2 supplies the endpoints.
		twitterService = new ServiceBuilder().provider(YelpApi2.class).apiKey(Configuration.TWITTER_CONSUMER_KEY)
				.apiSecret(Configuration.TWITTER_CONSUMER_SECRET).callback(TWITTER_CALLBACK_URL).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A network call, so it runs on this worker thread; Android forbids network on
					// the main thread.
					requestToken = twitterService.getRequestToken();
				} catch (RuntimeException e) {
					showTwitterError(e);
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(twitterService.getAuthorizationUrl(requestToken))));
					}
				});
			}
		}).start();
	}

	/**
	 * The browser's return from Twitter's sign-in: the verifier is traded for the access token off
	 * the UI thread, and the login is stored where SelectContact and TwitterContactsList read it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Only intents whose data starts with the callback URL are handled; any other new intent
		// passes through unhandled.
		if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			// getQueryParameter returns null when the callback carries no oauth_verifier.
			final Verifier verifier = new Verifier(uri.getQueryParameter("oauth_verifier"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					Token accessToken;
					try {
						accessToken = twitterService.getAccessToken(requestToken, verifier);
					} catch (RuntimeException e) {
						showTwitterError(e);
						return;
					}
					// The response also names the user: user_id=...&screen_name=...
					Uri response = Uri.parse("?" + accessToken.getRawResponse());
					// The values come from response, the raw form-encoded body with "?" put in
					// front so that it parses as a query. For example,
					// "oauth_token=a&user_id=7&screen_name=ana" gives "7" for user_id.
					mSharedPreferences.edit()
							.putString(TwitterContactsList.PREF_KEY_OAUTH_TOKEN, accessToken.getToken())
							.putString(TwitterContactsList.PREF_KEY_OAUTH_SECRET, accessToken.getSecret())
							.putString(TwitterContactsList.PREF_KEY_USER_ID, response.getQueryParameter("user_id"))
							.putString(TwitterContactsList.PREF_KEY_USER_SCREEN_NAME, response.getQueryParameter("screen_name"))
							.putBoolean(TwitterContactsList.PREF_KEY_TWITTER_LOGIN, true).commit();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Views may be touched only on the UI thread, hence runOnUiThread.
							updateView();
						}
					});
				}
			}).start();
		}
	}

	private void showTwitterError(RuntimeException e) {
		// Callers run on worker threads, so the dialog is posted to the UI thread.
		e.printStackTrace();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialogManager().showAlertDialog(context, "Twitter Login Error!",
						"Tokks could not reach Twitter. Please try again.", false);
			}
		});
	}
}
