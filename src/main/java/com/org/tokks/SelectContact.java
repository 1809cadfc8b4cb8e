/*
 * Lets the user fill one saved contact slot, chosen by the launching intent's "contact_no" extra,
 * with a phone-book contact and optional Facebook and Twitter accounts. Each pick starts another
 * activity for a result, and onActivityResult dispatches on the request code and writes the choice
 * into ContactsTable. updateView then re-reads that row and redraws the name, picture, selection
 * labels and deselect icons, so the database row, not the widgets, holds the state. Before the
 * Twitter list opens, a worker thread fills TwitterContactsTable with the ids found among both the
 * user's friends and followers, but only when that table is empty. Deselect icons confirm through
 * a dialog and then clear one account or delete the whole row, and the tab buttons and Back move
 * to other screens.
 */
package com.org.tokks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.org.tokks.data.ContactsData;
import com.org.tokks.database.ContactsTable;
import com.org.tokks.database.TwitterContactsTable;
import com.org.tokks.facebook.TokksFriendPickerApplication;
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
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class SelectContact extends Activity implements View.OnClickListener
{
	private Button btnSendTokk;
	private Button btnContacts;
	private Button btnRating;
	private Button btnSettings;
	private Button btnSelectContact;
	private Button btnSelectFbContact;
	private Button btnSelectTwContact;
	private ImageView ivDeselectFbContact;
	private ImageView ivDeselectTwContact;
	private ImageView ivDeselectContact;
	private EditText etContact;
	private ImageView ivContactDp;
	/**
	 * Request codes tell onActivityResult which picker answered; any code not listed there is
	 * passed to the active Facebook session.
	 */
	private final int PICK_CONTACT = 999;
	private static final int PICK_FRIENDS_ACTIVITY = 1;
	public static final int PICK_TWITTER_CONTACT = 2;
	public static final int PICK_FACEBOOK_CONTACT = 3;
	/**
	 * Holds the activity itself so that anonymous listeners and worker runnables can open tables
	 * and start intents.
	 */
	private Context context = this;
	/**
	 * Key of the slot being edited; every ContactsTable read, update and delete in this class uses
	 * it as the row id.
	 */
	private int contactNo;
	/**
	 * Created by createDialog, and dismissed on the UI thread by worker callbacks once their
	 * loading ends.
	 */
	private ProgressDialog progDialog;
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * Set when friend picking was requested before a Facebook session was open;
	 * onSessionStateChanged consumes it once the session opens.
	 */
	boolean pickFriendsWhenSessionOpened;
	/**
	 * Set true when a Facebook or Twitter pick arrives with a picture, false when it arrives
	 * without one.
	 */
	public static boolean isChanged = false;
	
	/**
	 * Assigned in onCreate; supplies the Twitter OAuth token, token secret, screen name and login
	 * flag.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Raw JSON bodies written by the Twitter worker thread and read back in its runOnUiThread
	 * callback.
	 */
	private String serviceResponse;
	/**
	 * Created on first use and appended to on each parse, never cleared in this class.
	 */
	private List<Integer> twitterContactsIds = null;
	private String servResFollowers;
	/**
	 * Written by the profile-picture worker thread and read by its UI callback; each download
	 * overwrites them.
	 */
	private Bitmap fbProfilePic;
	private URL img_value = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order of these steps matters: initFields and setListeners need the inflated layout,
		// and getExtras must run before updateView because getContact looks the row up by
		// contactNo.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_contact);
		mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		
		initFields();
		setListeners();
		getExtras();
		updateView();
		
		// Facebook session state changes reach onSessionStateChanged through this callback, which
		// also drives the deferred friend picking.
		lifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				onSessionStateChanged(session, state, exception);
			}
		});
		
		// Hands the saved instance state to the Facebook helper so it can restore its session.
		lifecycleHelper.onCreate(savedInstanceState);
	}
	
	private void initFields()
	{
		btnSelectContact = (Button) findViewById(R.id.btn_select_contact);
		btnSelectFbContact = (Button) findViewById(R.id.btn_select_facebook_contact);
		btnSelectTwContact = (Button) findViewById(R.id.btn_select_twitter_contact);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnSendTokk = (Button) findViewById(R.id.btn_send_tokks);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		ivContactDp = (ImageView) findViewById(R.id.iv_contact_dp);
		ivDeselectFbContact = (ImageView) findViewById(R.id.iv_minus_facebook_contact);
		ivDeselectTwContact = (ImageView) findViewById(R.id.iv_minus_twitter_contact);
		ivDeselectContact = (ImageView) findViewById(R.id.iv_minus_contact);
		etContact = (EditText) findViewById(R.id.et_contact_name);
		
		// Shows the contacts tab as the selected one.
		btnContacts.setBackgroundResource(R.drawable.contacttab2);
	}
	
	private void setListeners()
	{
		btnSelectContact.setOnClickListener(this);
		btnSelectFbContact.setOnClickListener(this);
		btnSelectTwContact.setOnClickListener(this);
		btnSendTokk.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		ivDeselectFbContact.setOnClickListener(this);
		ivDeselectTwContact.setOnClickListener(this);
		ivDeselectContact.setOnClickListener(this);
	}
	
	private void getExtras()
	{
		// The intent must carry an extras bundle; getInt returns 0 if the "contact_no" key is
		// missing.
		contactNo = getIntent().getExtras().getInt("contact_no");
	}
	
	/**
	 * Redraws everything from the stored row; when getContact returns null the views keep whatever
	 * they showed before.
	 */
	private void updateView()
	{
		ContactsData obj = getContact();
		if(obj != null)
		{
			btnSelectFbContact.setVisibility(View.VISIBLE);
			btnSelectTwContact.setVisibility(View.VISIBLE);
			int contactId = obj.getContactId();
			String fbId = obj.getContactFacebookId();
			String twId = obj.getContactTwitterId();
			// A contact id of -1 marks a row without a linked phone contact, so the remove icon
			// stays hidden.
			if(contactId != -1)
			{
				ivDeselectContact.setVisibility(View.VISIBLE);
			}
			else
			{
				ivDeselectContact.setVisibility(View.INVISIBLE);
			}
			// An account counts as linked only if its id is non-null and non-empty; either case
			// shows the default label and hides the remove icon.
			if(fbId != null && fbId.length() > 0)
			{
				btnSelectFbContact.setText(getString(R.string.LBL_FACEBOOK_CONTACT_SELECTED));
				btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
				ivDeselectFbContact.setVisibility(View.VISIBLE);
			}
			else
			{
				btnSelectFbContact.setText(getString(R.string.LBL_SELECT_FACEBOOK_CONTACT));
				btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				ivDeselectFbContact.setVisibility(View.INVISIBLE);
			}
			if(twId != null && twId.length() > 0)
			{
				btnSelectTwContact.setText(getString(R.string.LBL_TWITTER_CONTACT_SELECTED));
				btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
				ivDeselectTwContact.setVisibility(View.VISIBLE);
			}
			else
			{
				btnSelectTwContact.setText(getString(R.string.LBL_SELECT_TWITTER_CONTACT));
				btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				ivDeselectTwContact.setVisibility(View.INVISIBLE);
			}
			
			// Rows written by insertContacts always store this string from the picked contact's
			// photo URI.
			Uri imgUri = Uri.parse(obj.getContactProfilePicUri());
			if (imgUri != null)
			{
					ivContactDp.setImageURI(imgUri);
					// setImageURI leaves the view without a drawable when the URI cannot be
					// loaded, for example a contact with no photo, so the stored account picture
					// is tried next and the placeholder image last.
					if (ivContactDp.getDrawable() == null)
					{
						Bitmap dp = getBitmapDp(obj);
						if (dp != null)
						{
							ivContactDp.setImageBitmap(dp);
							// Also falls back to the placeholder if the view still ends up without
							// a drawable after the decoded bitmap is set.
							if (ivContactDp.getDrawable() == null)
							{
								ivContactDp.setImageBitmap(null);
								ivContactDp.setImageResource(R.drawable.facescontact2);
							}
						}
						else
						{
							ivContactDp.setImageBitmap(null);
							ivContactDp.setImageResource(R.drawable.facescontact2);
						}
					}
			}
			else
			{
				Bitmap dp = getBitmapDp(obj);
				if (dp != null)
				{
					ivContactDp.setImageBitmap(dp);
					if (ivContactDp.getDrawable() == null)
					{
						ivContactDp.setImageBitmap(null);
						ivContactDp.setImageResource(R.drawable.facescontact2);
					}
				}
				else
				{
					ivContactDp.setImageBitmap(null);
					ivContactDp.setImageResource(R.drawable.facescontact2);
				}
			}
			
			etContact.setText(obj.getContactName());
		}
	}
	/**
	 * Each lookup opens its own table helper and closes it before returning.
	 */
	private ContactsData getContact()
	{
		ContactsTable db = new ContactsTable(context);
		ContactsData obj = db.getContactWrtId(contactNo);
		db.closeDb();
		return obj;
	}
	

	/**
	 * Picks which stored picture to decode. With a Facebook id only the Facebook bytes are used;
	 * without one but with a Twitter id, the Twitter bytes; with neither, the Facebook bytes if
	 * present, else the Twitter bytes. For example fbId null and twId "42" decodes
	 * getContactTwitterDp. A null check is used here, so an empty-string id still counts as set,
	 * unlike updateView's length check. Any exception is printed and null returned, and
	 * undecodable bytes also give null.
	 */
	private Bitmap getBitmapDp(ContactsData obj)
	{
		Bitmap bitmap = null;
		try
		{
			byte[] image = obj.getContactFacebookDp();
			String fbId = obj.getContactFacebookId();
			String twId = obj.getContactTwitterId();
			if(fbId != null)
			{
				if (image != null)
				{
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			}
			else if(twId != null)
			{
				image = obj.getContactTwitterDp();
				if (image != null){
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			}
			else
			{
				if (image != null)
				{
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
				else
				{
					image = obj.getContactTwitterDp();
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	private byte[] getBytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; bm must be non-null.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();
		return data;
	}
	
	
	@Override
	public void onClick(View v)
	{
		if (v == btnSelectContact)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
		}
		else if (v == btnSelectFbContact)
		{
			Session session = Session.getActiveSession();
			// The Facebook list opens only when the active session is open; otherwise an alert
			// asks the user to log in.
			if (session.isOpened())
			{
				Intent intent = new Intent(context, FacebookContactsList.class);
				startActivityForResult(intent, PICK_FACEBOOK_CONTACT);
			}
			else
			{
				AlertDialogManager alert = new AlertDialogManager();
	        	alert.showAlertDialog(context, "Alert!", "Please login to Facebook in Settings.", true);
			}
		}
		else if (v == btnSelectTwContact)
		{
			// Three gates in order: network connection, the stored Twitter login flag, then
			// whether the local id cache already has rows.
			ConnectionDetector internet = new ConnectionDetector(context);
			AlertDialogManager alert = new AlertDialogManager();
			if (internet.isConnectingToInternet())
			{
				if (isTwitterLoggedInAlready())
				{
					TwitterContactsTable db = new TwitterContactsTable(context);
					int count = db.countContacts();
					db.closeDb();
					// An empty cache triggers a fresh download; otherwise the list opens at once
					// from the cached ids.
					if(count <= 0)
					{
						// Disabling the button stops repeated taps from starting more downloads
						// while one runs.
						btnSelectTwContact.setText("Loading...");
						btnSelectTwContact.setEnabled(false);
						Thread t = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// Network calls run on this worker thread because Android forbids
								// them on the main thread. The cache is cleared first, then the
								// friends and followers lists are fetched one after the other.
								TwitterContactsTable db = new TwitterContactsTable(context);
								db.deleteRecord();
								db.closeDb();
								serviceResponse = callWebServiceForTwIds("friends");
								servResFollowers = callWebServiceForTwIds("followers");
								// Parsing, the database write and starting the list activity run
								// back on the UI thread, where Toasts and startActivityForResult
								// must be called.
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (progDialog != null && progDialog.isShowing())
										{
											progDialog.dismiss();
										}
										try
										{
											// Throws JSONException if either body lacks an "ids"
											// array, for example an error response.
											getDataFromServiceResponse(serviceResponse, servResFollowers);
											Intent intent = new Intent(context, TwitterContactsList.class);
											startActivityForResult(intent, PICK_TWITTER_CONTACT);
											btnSelectTwContact.setText(getString(R.string.LBL_SELECT_TWITTER_CONTACT));
											btnSelectTwContact.setEnabled(true);
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
								});
							}
						});
						t.start();
					}
					else
					{
						Intent intent = new Intent(context, TwitterContactsList.class);
						startActivityForResult(intent, PICK_TWITTER_CONTACT);
					}
				}
				else
				{
					alert.showAlertDialog(context, "Alert!", "Please login to twitter in Settings.", true);
				}
			}
			else
			{
				alert.showAlertDialog(context, "Internet Connection Error!", "Please enable data network or Wifi in settings.", false);
			}
		}
		else if (v == btnSendTokk)
		{
			Intent intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity instance in the task and finishes the
			// activities stacked above it; the other tabs use the same flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (v == btnRating)
		{
			Intent intent = new Intent(context, RatingTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (v == btnSettings)
		{
			Intent intent = new Intent(context, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (v == btnContacts)
		{
			Intent intent = new Intent(context, ContactsList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (v == ivDeselectFbContact)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(getString(R.string.ALERT_DELETE_CONTACT));
			alertDialog.setMessage(getString(R.string.MSG_DELETE_FB));
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Builds a partial row holding only the slot id and null Facebook fields, so
					// updateFacebookContact clears the Facebook link for this slot.
					ContactsData contact = new ContactsData();
					contact.setContactId(contactNo);
					contact.setContactFacebookDp(null);
					contact.setContactFacebookId(null);
					contact.setContactFacebookName(null);
					ContactsTable db = new ContactsTable(context);
					db.updateFacebookContact(contact);
					db.closeDb();
					btnSelectFbContact.setText(getString(R.string.LBL_SELECT_FACEBOOK_CONTACT));
					btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					ivDeselectFbContact.setVisibility(View.INVISIBLE);
					
					// Re-reading the row redraws the picture, which may have come from the removed
					// account.
					updateView();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		else if (v == ivDeselectTwContact)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(getString(R.string.ALERT_DELETE_CONTACT));
			alertDialog.setMessage(getString(R.string.MSG_DELETE_TW));
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Same partial update as the Facebook case, applied to the Twitter fields.
					ContactsData contact = new ContactsData();
					contact.setContactId(contactNo);
					contact.setContactTwitterDp(null);
					contact.setContactTwitterId(null);
					contact.setContactTwitterName(null);
					ContactsTable db = new ContactsTable(context);
					db.updateTwitterContact(contact);
					db.closeDb();
					btnSelectTwContact.setText(getString(R.string.LBL_SELECT_TWITTER_CONTACT));
					btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					ivDeselectTwContact.setVisibility(View.INVISIBLE);
					
					updateView();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		else if (v == ivDeselectContact)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(getString(R.string.ALERT_DELETE_CONTACT));
			alertDialog.setMessage(getString(R.string.MSG_DELETE_CONTACT));
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Removes the whole row; the views are then reset one by one rather than
					// through updateView.
					ContactsTable db = new ContactsTable(context);
					db.deleteContact(contactNo);
					db.closeDb();
					btnSelectFbContact.setVisibility(View.INVISIBLE);
					btnSelectTwContact.setVisibility(View.INVISIBLE);
					ivDeselectContact.setVisibility(View.INVISIBLE);
					ivDeselectFbContact.setVisibility(View.INVISIBLE);
					ivDeselectTwContact.setVisibility(View.INVISIBLE);
					etContact.setText("");
					// Uses the facescontact drawable here, while updateView's fallback uses
					// facescontact2.
					ivContactDp.setImageResource(R.drawable.facescontact);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Builds the endpoint from the query word, so "friends" gives twitterUrl() +
	 * "1.1/friends/ids.json" and "followers" gives the followers form. The request is signed with
	 * OAuth 1.0a through Scribe, using the YelpApi2 provider, the consumer key and secret from
	 * Configuration, and the token pair stored in preferences. send() blocks, so this must run off
	 * the UI thread. The body is returned without checking the HTTP status.
	 */
	private String callWebServiceForTwIds(String query)
	{
		String aToken = mSharedPreferences.getString("oauth_token", null);
		String accessTokenSecret = mSharedPreferences.getString("oauth_token_secret", null);
		String screenName = mSharedPreferences.getString("user_screen_name", null);
		
		String endpoint = Configuration.twitterUrl() + "1.1/"+ query +"/ids.json";
		
		OAuthService service = new ServiceBuilder().provider(YelpApi2.class).apiKey(Configuration.TWITTER_CONSUMER_KEY).apiSecret(Configuration.TWITTER_CONSUMER_SECRET).build();
		Token accessToken = new Token(aToken, accessTokenSecret);
		OAuthRequest request = new OAuthRequest(Verb.GET, endpoint);
		
		// The screen name comes from preferences and may be null if nothing was stored under
		// "user_screen_name".
		request.addQuerystringParameter("screen_name", screenName);
		request.addQuerystringParameter("skip_status", "true");
		request.addQuerystringParameter("include_user_entities", "false");
		
		service.signRequest(accessToken, request);
        Response response = request.send();
        return response.getBody();
	}
	
	// Stores the ids that appear both among the friends and the followers
	private void getDataFromServiceResponse(String serviceRes, String servResFollowers) throws JSONException
	{
		// Lazily created; since it is never cleared here, a second parse in the same activity
		// appends to the ids already held.
		if(twitterContactsIds == null)
		{
			twitterContactsIds = new ArrayList<Integer>();
		}
		List<Integer> tempFriendsList = new ArrayList<Integer>();
		List<Integer> tempFollowersList = new ArrayList<Integer>();
		
		JSONObject jObject = new JSONObject(serviceRes);
		JSONObject jObjectFollowers = new JSONObject(servResFollowers);
		
		// The Toast only informs the user; parsing continues, and getJSONArray then throws if
		// "ids" is missing.
		if(jObject.length() <= 0)
		{
			Toast.makeText(this, "No Record Found.", Toast.LENGTH_LONG).show();
		}
			JSONArray ids = jObject.getJSONArray("ids");
			Log.i("", "" + ids);
			for (int i = 0; i < ids.length(); i++)
			{
				int id = ids.getInt(i);
				Log.i("", "" + id);
				tempFriendsList.add(id);
			}
			
			JSONArray idsFollowers = jObjectFollowers.getJSONArray("ids");
			Log.i("", "" + ids);
			for (int i = 0; i < idsFollowers.length(); i++)
			{
				int id = idsFollowers.getInt(i);
				Log.i("", "" + id);
				tempFollowersList.add(id);
			}
			
			// Nested loops compare every friend id with every follower id. For example, friends
			// [5, 7, 9] and followers [7, 9, 11] add 7 and 9. A friend id that matches several
			// equal follower entries is added once per match.
			for (int i = 0; i < tempFriendsList.size(); i++)
			{
				int id = tempFriendsList.get(i);
				for (int j = 0; j < tempFollowersList.size(); j++)
				{
					int idFollower = tempFollowersList.get(j);
					if (id == idFollower)
					{
						twitterContactsIds.add(id);
					}
				}
			}
			// Writes the whole accumulated list to the Twitter cache, which the list activity
			// reads.
			TwitterContactsTable db = new TwitterContactsTable(context);
			db.addContactIds(twitterContactsIds);
			db.closeDb();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each case ends up writing to ContactsTable under contactNo; the locals below are
		// gathered only for the phone-book pick.
		super.onActivityResult(requestCode, resultCode, data);
		
		String phone_home = null;
		String phone_mob = null;
		String phone_work = null;
		
		String name = "";
		String email = "";
		String contactOrgId = null;
		Uri image=null;
		byte[] dp = null;
		switch (requestCode)
		{
		case PICK_CONTACT:
			// A cancelled phone-book pick leaves the row and views unchanged.
			if (resultCode == RESULT_OK)
			{
				btnSelectFbContact.setVisibility(View.VISIBLE);
				btnSelectTwContact.setVisibility(View.VISIBLE);
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				// Queries the single row behind the URI returned by the system contact picker.
				Cursor c = cr.query(contactData, null, null, null, null);
				if (c.moveToFirst())
				{
					name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// A null or empty display name is stored and shown as "Unknown".
					if (name != null && !name.equals(""))
					{
						etContact.setText(name);
					}
					else
					{
						name = "Unknown";
						etContact.setText(name);
					}
					String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					contactOrgId = contactId;
					
					// Builds the photo URI from the contact id, for example id "17" gives the
					// contacts URI for 17 followed by "/photo".
					Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
					
					image = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					// HAS_PHONE_NUMBER is "1" when the contact has at least one number.
					if (hasPhone.equals("1"))
					{
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
						while (phones.moveToNext())
						{
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							
							Log.i("Number: ", phoneNumber);
							// Loads the same photo URI once for each number. If it produced a
							// drawable, the bitmap is kept as PNG bytes; otherwise the placeholder
							// is shown and dp stays null. The cast assumes the view holds a
							// BitmapDrawable.
							ivContactDp.setImageURI(image);
							ivDeselectContact.setVisibility(View.VISIBLE);
							if(ivContactDp.getDrawable() == null)
							{
								ivContactDp.setImageResource(R.drawable.facescontact2);
							}
							else
							{
								Drawable d = ivContactDp.getDrawable();
								Bitmap bm = ((BitmapDrawable) d).getBitmap();
								if (bm != null)
								{
									dp = getBytes(bm);
								}
							}
						}
						phones.close();
					}
					
					// A second query by display name only gates the number lookup; the numbers
					// themselves are fetched by contact id. If no contact has exactly this name,
					// such as a nameless one renamed "Unknown" here, the three numbers stay null.
					Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?", new String[] { name }, null);
					if (cursor.moveToFirst())
					{
						Cursor phone_crsr = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);

						while (phone_crsr.moveToNext())
						{
							int phone_type = phone_crsr.getInt(phone_crsr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							
							// For each of home, mobile and work the last matching number wins;
							// other phone types are ignored.
							switch (phone_type)
							{
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							phone_home = phone_crsr.getString(phone_crsr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							break;
							
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							phone_mob = phone_crsr.getString(phone_crsr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));							
							break;
							
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							phone_work = phone_crsr.getString(phone_crsr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));							
							break;
							}
						}
						phone_crsr.close();
					}
					cursor.close();
					
					Log.i("Name: ", name);
					
					// Only the last email address returned is kept; the value stays "" when the
					// contact has none.
					Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
					while (cur1.moveToNext())
					{
						email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						Log.e("Email", email);
					}
					cur1.close();
				}
				c.close();
				// Saves everything gathered, even if the cursor returned no row.
				insertContacts(name, phone_mob, email, image, contactOrgId, dp, phone_home, phone_work);
			}
			break;
		case PICK_FRIENDS_ACTIVITY:
			displaySelectedFriends(resultCode);
			break;
		case PICK_TWITTER_CONTACT:
			displaySelectedTwitterContact(data, resultCode);
			break;
		case PICK_FACEBOOK_CONTACT:
			displayFacebookContact(data, resultCode);
			break;
		default:
			// Passes unclaimed request codes, such as those from Facebook login, to the active
			// session.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * The Twitter picker reports a choice with result code 2 (PICK_TWITTER_CONTACT); any other
	 * code, including a cancel, only resets the Twitter button and redraws.
	 */
	private void displaySelectedTwitterContact(Intent data, int resultCode)
	{
		if(resultCode == PICK_TWITTER_CONTACT)
		{
		    int id = data.getIntExtra("contact_id", -1);
			String screenName = data.getStringExtra("screen_name");
			byte[] contactDp = data.getByteArrayExtra("contact_dp");
			btnSelectTwContact.setText(getString(R.string.LBL_TWITTER_CONTACT_SELECTED));
			btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
			ivDeselectTwContact.setVisibility(View.VISIBLE);
			ContactsData contact = new ContactsData();
			contact.setContactId(contactNo);
			contact.setContactTwitterName(screenName);
			// The numeric id is stored as text; a result without "contact_id" is stored as "-1".
			contact.setContactTwitterId(""+id);
			contact.setContactTwitterDp(contactDp);
			// The display-picture id is 2 for Twitter, 1 for Facebook (displayFacebookContact,
			// insertIntoDatabase) and 0 for a phone-book contact (insertContacts).
			contact.setDisplayPicId(2);
			
			if (contactDp != null)
			{
				isChanged = true;
				// A Twitter picture, when sent, also becomes the contact's main picture.
				contact.setContactDp(contactDp);
			}
			else
			{
				isChanged = false;
			}
			
			ContactsTable db = new ContactsTable(context);
			db.updateTwitterContact(contact);
			db.closeDb();
			btnSelectTwContact.setText(getString(R.string.LBL_TWITTER_CONTACT_SELECTED));
			btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
			ivDeselectTwContact.setVisibility(View.VISIBLE);
			
			updateView();
		}
		else
		{
			btnSelectTwContact.setText(getString(R.string.LBL_SELECT_TWITTER_CONTACT));
			btnSelectTwContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			ivDeselectTwContact.setVisibility(View.INVISIBLE);
			updateView();
		}
	}
	
	/**
	 * Replaces the slot's row: the old row is deleted and a new one added, so any Facebook or
	 * Twitter link on the slot is dropped and those fields are saved as null. The main picture
	 * bytes are set only when the phone photo could be read. displayPic must be non-null because
	 * its string form is stored.
	 */
	private void insertContacts(String name, String phoneMobile, String email, Uri displayPic, String contactOrgId, byte[] dp, String phoneHome, String phoneWork)
	{
		ContactsTable cTable = new ContactsTable(context);
		ContactsData contacts = new ContactsData();
		contacts.setContactId(contactNo);
		contacts.setContactOrgId(contactOrgId);
		contacts.setContactName(name);
		contacts.setContactFacebookId(null);
		contacts.setContactTwitterId(null);

		contacts.setContactProfilePicUri(displayPic.toString());
		contacts.setContactPhoneMobile(phoneMobile);
		contacts.setContactPhoneWork(phoneWork);
		contacts.setContactPhoneHome(phoneHome);
		
		contacts.setContactEmail(email);
		contacts.setContactFacebookName(null);
		contacts.setContactFacebookDp(null);
		contacts.setContactTwitterName(null);
		contacts.setContactTwitterDp(null);
		
		contacts.setDisplayPicId(0);
		if (dp != null)
		{
			contacts.setContactDp(dp);
		}
		cTable.deleteContact(contactNo);
		cTable.addContact(contacts);
		cTable.closeDb();
		updateView();
	}
	
	@SuppressWarnings("unused")
	private void startPickFriendsActivity()
	{
		
		if (ensureOpenSession())
		{
			TokksFriendPickerApplication application = (TokksFriendPickerApplication) getApplication();
			// Set application level data to the selected users
			application.setSelectedUsers(null);

			// Launch PickFriendsActivity
			Intent intent = new Intent(this, PickFriendsActivity.class);
			PickFriendsActivity.populateParameters(intent, null, false , true );

			startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
		}
		else
		{
			pickFriendsWhenSessionOpened = true;
		}
	}

	/**
	 * Returns true only for an already open session. Otherwise it starts Session.openActiveSession
	 * with allowLoginUI false, so no login screen is shown, and returns false; the result comes
	 * later through the callback.
	 */
	private boolean ensureOpenSession()
	{
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened())
		{
			Session.openActiveSession(this, false, new Session.StatusCallback()
			{

				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					onSessionStateChanged(session, state, exception);
				}
			});
			return false;
		}
		return true;
	}
	
	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		// The flag is cleared before calling back so that later state changes cannot start the
		// picker again.
		if (pickFriendsWhenSessionOpened && state.isOpened()) {
			pickFriendsWhenSessionOpened = false;
			
			startPickFriendsActivity();
		}
	}
	
	/**
	 * The Facebook list reports a choice with result code 3 (PICK_FACEBOOK_CONTACT); any other
	 * code resets the Facebook button without touching the row.
	 */
	private void displayFacebookContact(Intent data, int resultCode)
	{
		if (resultCode == PICK_FACEBOOK_CONTACT)
		{
			String id = data.getStringExtra("contact_id");			
			String screenName = data.getStringExtra("screen_name");
			String username = data.getStringExtra("username");
			
			byte[] contactDp = data.getByteArrayExtra("contact_dp");
			btnSelectFbContact.setText(getString(R.string.LBL_FACEBOOK_CONTACT_SELECTED));
			btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
			ivDeselectFbContact.setVisibility(View.VISIBLE);
			ContactsData contact = new ContactsData();
			contact.setContactId(contactNo);
			contact.setContactFacebookId(id);
			contact.setContactFacebookName(screenName);
			contact.setContactFacebookUserName(username);
			contact.setContactFacebookDp(contactDp);
			contact.setDisplayPicId(1);
			// As with Twitter, a picture sent by the list also becomes the contact's main picture.
			if(contactDp != null)
			{
				isChanged = true;
				contact.setContactDp(contactDp);
			}
			else
			{
				isChanged = false;
			}
			ContactsTable db = new ContactsTable(context);
			db.updateFacebookContact(contact);
			db.closeDb();
			
			updateView();
		}
		else
		{
			btnSelectFbContact.setText(getString(R.string.LBL_SELECT_FACEBOOK_CONTACT));
			btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			ivDeselectFbContact.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Starts one picture download for each selected user. Every download writes to the same slot,
	 * so the last to finish decides the stored Facebook data, and link keeps the last user's link.
	 * updateView runs here before the downloads finish and again in each download's callback.
	 */
	private void displaySelectedFriends(int resultCode)
	{
		String link = "";
		TokksFriendPickerApplication application = (TokksFriendPickerApplication) getApplication();
		Collection<GraphUser> selection = application.getSelectedUsers();
		if (selection != null && selection.size() > 0)
		{
			ArrayList<String> names = new ArrayList<String>();
			for (GraphUser user : selection)
			{
				names.add(user.getName());
				String id = user.getId();
				link = user.getLink();
				String username = user.getUsername();
				getProfilePicOfUser(id, username);
				
			}
			String results = TextUtils.join(", ", names);
			Log.i("Tokks!", results + " - " + link);
			
			btnSelectFbContact.setText(getString(R.string.LBL_FACEBOOK_CONTACT_SELECTED));
			btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okvisto2, 0);
			ivDeselectFbContact.setVisibility(View.VISIBLE);
			updateView();
		}
		else
		{
			btnSelectFbContact.setText(getString(R.string.LBL_SELECT_FACEBOOK_CONTACT));
			btnSelectFbContact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			ivDeselectFbContact.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows a blocking progress dialog, then on a worker thread downloads and decodes the user's
	 * large picture from facebookUrl() + id + "/picture?type=large". Back on the UI thread it
	 * dismisses the dialog, saves the id, name and picture, and redraws. A failed download is
	 * printed and leaves fbProfilePic as it was.
	 */
	private void getProfilePicOfUser(final String id, final String name)
	{
		createDialog();
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					img_value = new URL(Configuration.facebookUrl()+ id +"/picture?type=large");
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				try
				{
					InputStream in = img_value.openConnection().getInputStream();
					fbProfilePic = BitmapFactory.decodeStream(in);
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (progDialog != null && progDialog.isShowing())
						{
							progDialog.dismiss();
						}
						
						byte[] dp = null;
						if(fbProfilePic != null)
						{
							dp = getBytes(fbProfilePic);
						}
						insertIntoDatabase(fbProfilePic, id, name, dp);
						updateView();
					}
				});
			}
		});
		t.start();
	}
	
	/**
	 * With a null bitmap the stream stays empty, so the Facebook picture is saved as a zero-length
	 * array while the main picture dp stays null. With a bitmap, both fields hold the same PNG
	 * bytes.
	 */
	private void insertIntoDatabase(Bitmap fbProfilePic, String id, String name, byte[] dp)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if(fbProfilePic != null)
		{
			fbProfilePic.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		byte[] byteArray = stream.toByteArray();
		
		ContactsData contact = new ContactsData();
		contact.setContactId(contactNo);
		contact.setContactFacebookId(id);
		contact.setContactFacebookName(name);
		contact.setContactFacebookDp(byteArray);
		contact.setDisplayPicId(1);
		contact.setContactDp(dp);
		ContactsTable db = new ContactsTable(context);
		db.updateFacebookContact(contact);
		db.closeDb();
	}
	
	private void createDialog()
	{
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setMessage("Loading Contact ...");
		// Not cancellable, so the user waits until the worker's callback dismisses it.
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}
	
/**
 * Reads the "isTwitterLogedIn" flag, defaulting to false. Any exception, such as a
 * ClassCastException when the key holds a value of another type, is printed and treated as not
 * logged in.
 */
private boolean isTwitterLoggedInAlready() {
		
		boolean isLogedIn = false;
		try {
			isLogedIn = mSharedPreferences.getBoolean("isTwitterLogedIn", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogedIn;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Back always opens ContactsList instead of the default behaviour; if ContactsList is already
	 * lower in the task, CLEAR_TOP finishes this activity along with any others above it.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(context, ContactsList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
