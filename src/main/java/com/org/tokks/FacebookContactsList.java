/*
 * Builds a friend picker around a static list, facebookContactsArray, that outlives any one
 * instance. When that list already holds contacts, onCreate binds it at once. Otherwise, if a
 * connection is detected, onCreate fetches the friend list on a worker thread. The fetched text is
 * parsed into contacts on the UI thread, sorted by name and bound to the list, and then an
 * AsyncTask downloads any missing profile pictures and stores each one on its contact by index.
 * Typing in the search box rebuilds tempContactsList and rebinds the adapter to it, and a tap
 * reads the contact from that filtered list before it is returned through the activity result.
 */
package com.org.tokks;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.facebook.Session;
import com.facebook.SessionState;
import com.org.tokks.adapters.FacebookContactAdapter;
import com.org.tokks.data.FacebookContact;
import com.org.tokks.util.AlertDialogManager;
import com.org.tokks.util.Configuration;
import com.org.tokks.util.ConnectionDetector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the user's friends from a Graph API query, filters them by name as the search text
 * changes, and hands the tapped contact back to the launching activity with the result code
 * SelectContact.PICK_FACEBOOK_CONTACT.
 */
public class FacebookContactsList extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private ListView lvContacts = null;
	private Button btnSearch = null;
	private EditText etSearch = null;
	/**
	 * Static, so parsed contacts and their downloaded pictures survive this activity being
	 * finished and opened again; onCreate skips the network fetch whenever this list is non-empty.
	 */
	public static List<FacebookContact> facebookContactsArray = null;
	private ProgressDialog progDialog = null;
	/**
	 * Raw body of the last friend query. callWebService writes it on the worker thread, and the UI
	 * thread reads it afterwards. It stays null when the request fails, which selects the network
	 * error dialog.
	 */
	private String serviceResponse = null;
	private FacebookContactAdapter contactAdptr = null;
	private Context context = this;
	/**
	 * Current search matches; onItemClick reads from this list instead of the full one whenever it
	 * has entries.
	 */
	private List<FacebookContact> tempContactsList = null;
	/**
	 * Passed to session restore and open; its call method has an empty body, so session state
	 * changes have no effect on this screen.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_contact_list);
		initFields();
		setListeners();
		initFacebook(savedInstanceState);
		// Reuses contacts from an earlier instance; the image task then downloads only the
		// pictures that are still null.
		if(facebookContactsArray != null && facebookContactsArray.size() > 0){
			setAdapter(facebookContactsArray);
			startAsyncTaskForImages();
		}
		else{
			ConnectionDetector internet = new ConnectionDetector(context);
			if(internet.isConnectingToInternet()){
				putDetailInView();
			}
			else{
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(context, "Internet Connection Error!", "Please enable data network or Wifi.", false);
			}
			
		}
	}

	private void initFields() {
		btnSearch = (Button) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		lvContacts = (ListView) findViewById(android.R.id.list);
		if(tempContactsList == null)
			tempContactsList = new ArrayList<FacebookContact>();
		
	}

	private void initFacebook(Bundle savedInstanceState) {
		// A session is restored from saved state or created, then made active, only when none is
		// active; an existing active session is used as is.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// The session is opened for reading only when a saved token was loaded; callWebService
			// later reads the access token from the active session.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
	}

	private void setListeners() {
		lvContacts.setOnItemClickListener(this);
		btnSearch.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
	}

	private void putDetailInView() {
		// The dialog is shown on the UI thread before the worker starts and is dismissed in the
		// posted runnable, so it blocks input for the whole fetch.
		createDialog();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				callWebService();
				// Parsing, binding and dialogs touch views, so they run back on the UI thread once
				// the blocking request has returned.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progDialog != null && progDialog.isShowing())
							progDialog.dismiss();
						if (serviceResponse != null) {
							getDataFromResponse();							
							setAdapter(facebookContactsArray);
							startAsyncTaskForImages();
						} else {
							AlertDialogManager alert = new AlertDialogManager();
							alert.showAlertDialog(context, "Network Error!",
									"Tokks is facing problems with the network. Please try again or check your internet connection.", false);
						}
					}
				});
			}
		});
		t.start();
	}

	private void callWebService() {
		/* Calling webservice for Getting contacts */
		HttpClient httpclient = new DefaultHttpClient();
		
		String url = null;
		try{
            //Get fql result
            url = Configuration.facebookUrl() + "fql?q=" +"SELECT+uid,name,username+FROM+user+where+uid+IN+(SELECT+uid2+FROM+friend+WHERE+uid1=me())";
            url = url + "&access_token=";
	        // Only the token is URL-encoded, so characters in it cannot break the query string.
	        url = url + URLEncoder.encode(Session.getActiveSession().getAccessToken(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
        }
		HttpGet httpGet = new HttpGet(url);
		try {
			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse = "", s;

			// Reads the whole body line by line and appends a newline after each line, so the text
			// ends with one; an exception skips the assignment and leaves serviceResponse as it
			// was.
			while ((s = reader.readLine()) != null) {
				sResponse = sResponse + s + "\n";
			}
			serviceResponse = sResponse;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getDataFromResponse() {
		// Clears the shared list in place instead of allocating a new one.
		if (facebookContactsArray == null)
			facebookContactsArray = new ArrayList<FacebookContact>();
		else
			facebookContactsArray.clear();
		try{
			
			JSONObject jsonResponse = null;
			JSONArray arrayDataList = null;
			jsonResponse = new JSONObject(new JSONTokener(serviceResponse));
			// Expects a top-level object with a data array whose entries each carry name, uid and
			// username strings; a missing key throws, ends the loop and keeps only the contacts
			// added before that entry.
			arrayDataList = jsonResponse.getJSONArray("data");
			int len = arrayDataList.length();
			for (int i = 0; i < len; i++) {
				JSONObject currentResult = arrayDataList.getJSONObject(i);
				String name = currentResult.getString("name");
				String id = currentResult.getString("uid");
				String username = currentResult.getString("username");
				FacebookContact contact = new FacebookContact();
				contact.setId(id);
				contact.setName(name);
				contact.setUsername(username);
				facebookContactsArray.add(contact);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		// Sorting also runs after a parse error, so whatever was parsed is still shown in name
		// order.
		sortList(facebookContactsArray);
	}
	private void setAdapter(List<FacebookContact> arrayContacts){
		// A fresh adapter is built on each call, so filtering rebinds the list view instead of
		// updating the old adapter; contactAdptr always refers to the bound one, which the image
		// task notifies.
		contactAdptr = null;
		contactAdptr = new FacebookContactAdapter(context,
				R.layout.twitter_contact_list_row, R.id.tv_tw_name, arrayContacts);
		setListAdapter(contactAdptr);
	}
	/**
	 * Downloads profile pictures one by one in the background. Each picture is published with its
	 * index in facebookContactsArray as the tag, so the UI thread can store it on the matching
	 * contact. A failed download publishes null, and the contact keeps no picture.
	 */
	private void startAsyncTaskForImages(){
		AsyncTask<Void, ImageView, Void> at = new AsyncTask<Void, ImageView, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Size is read again on each pass. Indices serve as tags, so the list must keep
				// its order while the task runs.
				for (int i = 0; i < facebookContactsArray.size(); i++) {
					FacebookContact contact = facebookContactsArray.get(i);
					Bitmap dp = contact.getProfilePic();
					if (dp == null) {
						String id = contact.getId();
						
						Bitmap profileDp = null;
						URL imageUrl = null;
						try {
							// The picture address is built from the contact id, with type=large.
							imageUrl = new URL(Configuration.facebookUrl()+id+"/picture?type=large");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						
						try {
							InputStream in = imageUrl.openConnection().getInputStream();
							profileDp = BitmapFactory.decodeStream(in);
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// The ImageView only carries the bitmap and its index across
						// publishProgress; it is never attached to a layout.
						ImageView iv = new ImageView(context);
						iv.setImageBitmap(profileDp);
						iv.setTag(i);
						// A failed download publishes null, and onProgressUpdate skips it.
						if (profileDp == null) {
							iv = null;
						}
						publishProgress(iv);
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(ImageView... values) {
				for (ImageView iv : values) {
					// The detached view is measured and laid out at its bitmap's size, and its
					// drawing cache is copied into a new Bitmap before caching is switched off
					// again.
					if (iv != null) {
						// Enable view for drawing
						iv.setDrawingCacheEnabled(true);

						// Measure the view
						iv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

						// Set layout for the view
						iv.layout(0, 0, iv.getMeasuredWidth(), iv.getMeasuredHeight());

						// true forces the cache to be redrawn
						iv.buildDrawingCache(true);

						// set the bitmap
						Bitmap bmap = Bitmap.createBitmap(iv.getDrawingCache());

						// Disable Cache
						iv.setDrawingCacheEnabled(false);

						// The Integer tag is the index set in doInBackground; notifying the
						// current adapter redraws the row with its new picture.
						facebookContactsArray.get((Integer) iv.getTag()).setProfilePic(bmap);
						contactAdptr.notifyDataSetChanged();
					} 
				}
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		};
		// Nothing runs on completion; each picture is applied as it arrives.
		at.execute((Void) null);
	}

	public void sortList(List<FacebookContact> contactsArray) {
		// Orders names without regard to case; for example, "alice" sorts before "Bob" because
		// compareToIgnoreCase returns a negative value.
		Collections.sort(contactsArray, new Comparator<FacebookContact>() {
			@Override
			public int compare(FacebookContact object1, FacebookContact object2) {
				String name1 = object1.getName();
				String name2 = object2.getName();
				return name1.compareToIgnoreCase(name2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		

	}

	private void createDialog() {
		// Not cancelable and not dismissed by an outside touch, so only the runnable posted by
		// putDetailInView closes it.
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setMessage("Loading Contacts! Please wait...");
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FacebookContact contact = null;
		// When the filtered list has entries, the list view is bound to it, so the position is
		// looked up there; otherwise the full list is used.
		if(tempContactsList != null && tempContactsList.size() > 0)
			contact = tempContactsList.get(position);
		else
			contact = facebookContactsArray.get(position);
		
		// The launching intent is reused as the result data.
		Intent intent = getIntent();
		intent.putExtra("contact_id", contact.getId());
		intent.putExtra("screen_name", contact.getName());
		intent.putExtra("username", contact.getUsername());
		Bitmap facebookDp = contact.getProfilePic();
		// The picture goes back as PNG bytes; with no picture, the contact_dp extra is null.
		byte byteArray[] = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if(facebookDp != null){
			facebookDp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
		}
		intent.putExtra("contact_dp", byteArray);
		// The caller recognises a Facebook pick by this result code itself rather than RESULT_OK.
		setResult(SelectContact.PICK_FACEBOOK_CONTACT, intent);
		finish();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	int textLength=0;
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke filters the full list again from scratch and rebinds, so an empty query
		// copies every contact into tempContactsList.
		textLength = etSearch.getText().length();
		String text = etSearch.getText().toString();
		tempContactsList.clear();
		// No contacts loaded yet (e.g. offline), nothing to filter
		if (facebookContactsArray == null)
			return;
		for (int i = 0; i < facebookContactsArray.size(); i++) {
			FacebookContact contact = facebookContactsArray.get(i);
			// A name shorter than the query cannot contain it, so the length test only skips
			// checks that cannot match. Matching is a substring test after lowercasing with
			// English rules; for example, the query "ann" matches "Joanna".
			if (textLength <= contact.getName().length()) {
				if (contact.getName().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH)))
					tempContactsList.add(contact);
			}
		}
		setAdapter(tempContactsList);
	}
	private class SessionStatusCallback implements Session.StatusCallback {
        
        @Override
        public void call(Session session, SessionState state, Exception exception) {
                
        }
    }
}
