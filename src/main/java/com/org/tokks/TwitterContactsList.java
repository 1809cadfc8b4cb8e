/*
 * Shows the signed-in user's Twitter contacts as a searchable list and returns the tapped contact
 * to the calling screen as an activity result. Contact ids come from a local table, and a
 * background task fills in any missing details from the Twitter users lookup endpoint and saves
 * them back. It appends each contact to a static, name-sorted list that the adapter shows. When
 * that task ends, a second task downloads profile pictures into the same list by index. Because
 * the list is static it outlives the activity, so a later launch reuses it instead of downloading
 * again. Typing in the search box fills a separate list that row taps then read from, and the
 * lifecycle callbacks cancel and restart both tasks.
 */
package com.org.tokks;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.org.tokks.adapters.ContactsListAdapter;
import com.org.tokks.data.TwitterContact;
import com.org.tokks.database.TwitterContactsTable;
import com.org.tokks.util.AlertDialogManager;
import com.org.tokks.util.Configuration;
import com.org.tokks.util.ConnectionDetector;
import com.org.tokks.util.YelpApi2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Acts as its own listener for row taps, clicks on the search button and on both tabs, and changes
 * to the search text.
 */
public class TwitterContactsList extends ListActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private Button btnSearch;
	private EditText etSearch;
	private TextView tvFollowers;
	private TextView tvFollowing;

	private ListView lvContacts;
	private ProgressDialog progDialog;

	/**
	 * Shared by both tasks, the filter and onItemClick; being static, it keeps loaded contacts and
	 * pictures across instances, which onCreate checks to skip the download.
	 */
	public static List<TwitterContact> twitterContactsArray = null;

	AsyncTask<Void, ImageView, Void> imagesTask = null;
	/**
	 * Set back to null only in onPostExecute, so a non-null value means a load was started and has
	 * not finished; onRestart relies on this.
	 */
	AsyncTask<Void, TwitterContact, Void> contactsTask = null;

	/**
	 * Rebuilt by setAdapter whenever the list being shown changes between the full and the
	 * filtered one.
	 */
	private ContactsListAdapter contactAdptr = null;

	static String PREFERENCE_NAME = "twitter_oauth";

	// Twitter Preference Key - oauth token
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	static final String PREF_KEY_USER_ID = "user_id";
	static final String PREF_KEY_USER_SCREEN_NAME = "user_screen_name";

	/**
	 * Opened in onCreate and read for the login flag and the stored OAuth token pair.
	 */
	private static SharedPreferences mSharedPreferences = null;
	private Context context = TwitterContactsList.this;
	ProgressDialog pDialog;

	/**
	 * Holds the matches of the last search; while it is non-empty, row positions index into it
	 * rather than into the full list.
	 */
	private List<TwitterContact> tempContactsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_contact_list);
		initFields();
		setListeners();
		
		// Must be opened before the login check, which reads from it.
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		
		// When the flag is false nothing loads and the list stays empty.
		if (isTwitterLoggedInAlready()) {
			// A non-empty list from an earlier instance is shown as it is, and only the missing
			// pictures are fetched.
			if (twitterContactsArray == null || twitterContactsArray.size() <= 0) {

				ConnectionDetector internet = new ConnectionDetector(context);
				
				if (internet.isConnectingToInternet()) {					
					putDetailInView();
				}else{
					AlertDialogManager alert = new AlertDialogManager();
					alert.showAlertDialog(
							context,
							"Internet Connection Error!",
							"Please enable data network or Wifi.",
							false);
				}
			}else{
				setAdapter(twitterContactsArray);
				startAsyncTaskForImages();
			}
		}
	}

	private void initFields() {
		btnSearch = (Button) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		tvFollowers = (TextView) findViewById(R.id.tvFollowers);
		tvFollowing = (TextView) findViewById(R.id.tvFollowing);
		lvContacts = (ListView) findViewById(android.R.id.list);
		if (tempContactsList == null) {
			tempContactsList = new ArrayList<TwitterContact>();
		}
	}

	private void setListeners() {
		lvContacts.setOnItemClickListener(this);
		btnSearch.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		tvFollowers.setOnClickListener(this);
		tvFollowing.setOnClickListener(this);
	}

	private void putDetailInView() {
		createDialog();
		// Emptied in place when it exists, so the list object that other code already refers to is
		// reused.
		if (twitterContactsArray == null) {
			twitterContactsArray = new ArrayList<TwitterContact>();
		}else{
			twitterContactsArray.clear();
		}
		// The adapter is bound before the task starts so that each notifyDataSetChanged from the
		// task reaches it.
		setAdapter(twitterContactsArray);
		// Cancels earlier downloads so two tasks never append to the same list, and no picture
		// lands on an index of the old list.
		if (contactsTask != null) {
			contactsTask.cancel(true);
		}
		if (imagesTask != null) {
			imagesTask.cancel(true);
		}
		contactsTask = new DownloadTwitterContacts();
		contactsTask.execute((Void[]) null);
	}

	private boolean isTwitterLoggedInAlready() {
		boolean isLogedIn = false;
		try {
			// Any failure while reading falls back to false, meaning not logged in.
			isLogedIn = mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogedIn;
	}

	/**
	 * Function to create dialog
	 * */
	private void createDialog() {
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setMessage("Loading Contacts! Please wait...");
		// The user cannot close the spinner; the first published contact or onPostExecute
		// dismisses it.
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	private void setAdapter(List<TwitterContact> arrayContacts) {
		contactAdptr = null;
		contactAdptr = new ContactsListAdapter(context,
				R.layout.twitter_contact_list_row, R.id.tv_tw_name, arrayContacts);
		lvContacts.setAdapter(contactAdptr);
	}

	/**
	 * GET contacts detail by calling contact detail api
	 */
	private String callServiceContactDetail(int contactId) {

		// Either value is null when nothing was stored under its key.
		String aToken = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, null);
		String accessTokenSecret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, null);

		final String endpoint = Configuration.twitterUrl() + "1.1/users/lookup.json";
		OAuthService service = new ServiceBuilder()
				.provider(YelpApi2.class)
				.apiKey(Configuration.TWITTER_CONSUMER_KEY)
				.apiSecret(Configuration.TWITTER_CONSUMER_SECRET).build();
		Token accessToken = new Token(aToken, accessTokenSecret);
		OAuthRequest request = new OAuthRequest(Verb.GET, endpoint);
		// Looks up one user per call; skip_status and include_user_entities trim the status and
		// entity parts from each returned user.
		request.addQuerystringParameter("user_id", "" + contactId);
		request.addQuerystringParameter("skip_status", "true");
		request.addQuerystringParameter("include_user_entities", "false");
		service.signRequest(accessToken, request);

		// Blocking network call, made only from DownloadTwitterContacts.doInBackground; the raw
		// JSON array text is returned unparsed.
		return request.send().getBody();

	}

	private void startAsyncTaskForImages() {
		// Walks the static list in order and hands each picture to the UI thread, because only the
		// UI thread may change the list and the adapter.
		imagesTask = new AsyncTask<Void, ImageView, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				TwitterContact contact;
				// Index i is stored as the view's tag so that onProgressUpdate knows which contact
				// to update; the loop ends early once the task is cancelled.
				for (int i = 0; i < twitterContactsArray.size() && !isCancelled(); i++) {
					contact = twitterContactsArray.get(i);
					Bitmap dpBmap = contact.getProfilePic();

					// Only contacts without a picture are downloaded, using the http
					// profile_image_url rather than the https one.
					if (dpBmap == null) {
						String url = contact.getProfileDp();
						Bitmap c_dp = null;
						URL imageUrl = null;

						try {
							imageUrl = new URL(url);
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}

						try {
							InputStream in = imageUrl.openConnection().getInputStream();
							c_dp = BitmapFactory.decodeStream(in);
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						// The bitmap travels wrapped in an ImageView because that is the task's
						// progress type.
						ImageView iv = new ImageView(context);
						iv.setImageBitmap(c_dp);
						iv.setTag(i);
						// A failed download leaves no bitmap; publishing null makes
						// onProgressUpdate skip this contact.
						if (c_dp == null) {
							iv = null;
						}
						publishProgress(iv);
					} else {
						// Contacts that already have a picture are published again and redrawn
						// through the same path.
						ImageView iv = new ImageView(context);
						iv.setImageBitmap(dpBmap);
						iv.setTag(i);
						publishProgress(iv);
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(ImageView... ivs) {
				ImageView iv;
				Bitmap bmap;

				for (int i = 0; i < ivs.length; i++) {
					iv = ivs[i];
					// A picture published before a cancel belongs to the old list.
					if (iv != null && !isCancelled()) {
						iv.setDrawingCacheEnabled(true);
						// Measuring with UNSPECIFIED specs lets the view take the image's own
						// size, so the bitmap built from the drawing cache keeps those dimensions.
						iv.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
								.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						iv.layout(0, 0, iv.getMeasuredWidth(),
								iv.getMeasuredHeight());
						iv.buildDrawingCache(true);
						bmap = Bitmap.createBitmap(iv.getDrawingCache());
						iv.setDrawingCacheEnabled(false);
						// The tag is the index taken in doInBackground; it stays valid because
						// this task only starts once the list has stopped growing and being
						// re-sorted.
						twitterContactsArray.get((Integer) iv.getTag())
								.setProfilePic(bmap);
						contactAdptr.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	// sort alphabetical ascending order by using comparator
	public void sortList(List<TwitterContact> contactsArray) {
		// Sorts in place and ignores case, so "alice" comes before "Bob".
		Collections.sort(contactsArray, new Comparator<TwitterContact>() {
			public int compare(TwitterContact object1, TwitterContact object2) {
				String name1 = object1.getName();
				String name2 = object2.getName();
				return name1.compareToIgnoreCase(name2);
			}
		});
	}

	// call service if needed otherwise get data from database
	private class DownloadTwitterContacts extends
			AsyncTask<Void, TwitterContact, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// All stored ids are read over one connection; each contact is then read through its
			// own table object.
			TwitterContactsTable db = new TwitterContactsTable(context);
			List<Integer> contactIds = db.getContactsIds();
			db.closeDb();
			
				for (int i = 0; i < contactIds.size(); i++) {
					int id = contactIds.get(i);
					TwitterContactsTable contactDb = new TwitterContactsTable(context);
					TwitterContact checkContact = contactDb.getContactWrtId(id);
					contactDb.closeDb();
					// means contact details are not yet stored in DB Table
					if (checkContact.getName() == null
							&& checkContact.getScreenName() == null) {
						try {
							// Each returned user is saved back to the table, so the next load
							// finds its details there and skips the network call.
							String res = callServiceContactDetail(id);
							JSONArray jArray = new JSONArray(res);
							for (int j = 0; j < jArray.length(); j++) {
								JSONObject user = jArray.getJSONObject(j);
								int userId = user.getInt("id");
								String idStr = user.getString("id_str");
								String name = user.getString("name");
								String screenName = user.getString("screen_name");
								String profileDp = user.getString("profile_image_url");
								String profileDpHttps = user.getString("profile_image_url_https");
								TwitterContact contact = new TwitterContact();
								contact.setId(userId);
								contact.setIdStr(idStr);
								contact.setName(name);
								contact.setScreenName(screenName);
								contact.setProfileDp(profileDp);
								contact.setProfileDpHttps(profileDpHttps);
								contact.setProfilePic(null);
								TwitterContactsTable table = new TwitterContactsTable(context);
								table.updateContacts(contact);
								table.closeDb();
								publishProgress(contact);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (OAuthConnectionException e) {
							e.printStackTrace();
						}

					} else {
						publishProgress(checkContact);
					}
				}
			return null;
		}

		@Override
		protected void onProgressUpdate(TwitterContact... contacts) {
			TwitterContact contact = null;
			for (int i = 0; i < contacts.length; i++) {
				contact = contacts[i];
				if (contact != null) {
					// The spinner closes on the first contact that arrives, so the list shows
					// while it is still loading.
					if (progDialog != null && progDialog.isShowing()) {
						progDialog.dismiss();
					}
					twitterContactsArray.add(contact);
					// Sorting after each insert keeps the list ordered as it grows; with n
					// contacts the list is sorted n times.
					sortList(twitterContactsArray);
					contactAdptr.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the spinner when no contact came.
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
			}
			// Done, so onRestart does not load the list again.
			contactsTask = null;
			// Pictures are fetched only after every contact is in place, so the indexes used by
			// the image task no longer shift through sorting.
			startAsyncTaskForImages();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TwitterContact contact;
		// An empty filtered list means no search has run, so the position refers to the full list.
		if (tempContactsList != null && tempContactsList.size() > 0) {
			contact = tempContactsList.get(position);
		} else {
			contact = twitterContactsArray.get(position);
		}
		// The result goes back on the intent that started this activity, and
		// SelectContact.PICK_TWITTER_CONTACT is passed as the result code.
		Intent intent = getIntent();
		intent.putExtra("contact_id", contact.getId());
		intent.putExtra("screen_name", contact.getScreenName());
		Bitmap twDp = contact.getProfilePic();
		byte[] byteArray = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// With no picture, the contact_dp extra is null; otherwise it holds the picture as
		// lossless PNG bytes.
		if (twDp != null) {
			twDp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
		}
		intent.putExtra("contact_dp", byteArray);
		setResult(SelectContact.PICK_TWITTER_CONTACT, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			
		}else if (v == tvFollowing) {
			// Styles Following as the selected tab and Followers as the unselected one.
			tvFollowing.setBackgroundResource(R.drawable.gradient_white);
			tvFollowing.setTextColor(Color.parseColor("#000000"));
			tvFollowers.setBackgroundResource(R.drawable.gradient_grey);
			tvFollowers.setTextColor(Color.parseColor("#FFFFFF"));
			// Clears the shown rows before the list is reloaded from the table; there are none
			// when nothing was loaded at start.
			if (contactAdptr != null) {
				contactAdptr.clear();
			}
			putDetailInView();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	int textLength = 0;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the length and text of the box matter; the callback arguments are not used.
		textLength = etSearch.getText().length();
		String text = etSearch.getText().toString();
		// Rebuilt from the full list on every change, so deleting characters widens the result
		// again.
		tempContactsList.clear();
		// No contacts loaded yet (not logged in or offline), nothing to filter
		if (twitterContactsArray == null)
			return;
		TwitterContact contact;
		for (int i = 0; i < twitterContactsArray.size(); i++) {
			contact = twitterContactsArray.get(i);
			// A contact is checked only if the search text is no longer than its name or its
			// screen name; for example, "ann" (3) against name "Jo" (2) and screen name "annabel"
			// (7) passes this check, then matches on the screen name.
			if (textLength <= contact.getName().length() || textLength <= contact.getScreenName().length()) {
				// Lowercasing with a fixed locale keeps the case folding the same on devices in
				// any language.
				if (contact
						.getName()
						.toLowerCase(Locale.ENGLISH)
						.contains(
								text.toLowerCase(Locale.ENGLISH))
						|| contact
								.getScreenName()
								.toLowerCase(Locale.ENGLISH)
								.contains(
										text.toLowerCase(Locale.ENGLISH))) {
					tempContactsList.add(contact);
				}
			}
		}
		// Empty search text matches every contact, so clearing the box shows all of them again
		// through the filtered list.
		setAdapter(tempContactsList);
	}
	
	@Override
    protected void onPause() {
          super.onPause();
    }
 
	@Override
    protected void onStop() {
          super.onStop();
          // Cancelled tasks no longer deliver progress updates or run onPostExecute, so they stop
          // changing the list once the activity is hidden; onRestart starts them again.
          if (imagesTask != null) {
				imagesTask.cancel(true);
			}
          if (contactsTask != null) {
				contactsTask.cancel(true);
			}
    }
 
	@Override
	protected void onRestart() {
		super.onRestart();
		// A list still loading is loaded again, else the missing pictures are fetched.
		if (contactsTask != null) {
			// progDialog is created in putDetailInView before contactsTask is set, so it exists
			// whenever this branch runs.
			progDialog.dismiss();
			contactAdptr.clear();
			putDetailInView();
		} else if (imagesTask != null) {
			// imagesTask is never set back to null, so once a list has loaded every restart walks
			// all the pictures again.
			startAsyncTaskForImages();
		}
	}

    @Override
    protected void onDestroy() {
          super.onDestroy();
          // Cancelling here stops a task that is still running from calling back into this
          // instance after it is destroyed.
          if (imagesTask != null) {
				imagesTask.cancel(true);
			}
          if (contactsTask != null) {
				contactsTask.cancel(true);
			}
    }
}
