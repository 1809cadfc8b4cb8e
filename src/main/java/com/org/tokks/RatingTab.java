/*
 * Opens on a dialog asking the user to rate the app: OK opens the app's store page, and Cancel
 * returns to MainActivity. The other tab buttons navigate with CLEAR_TOP, and Back is ignored, so
 * the user leaves through the dialog or the tabs.
 */
package com.org.tokks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RatingTab extends Activity implements View.OnClickListener {
	private Button btnSendTokks, btnContacts, btnRating, btnSettings;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_tab);
		initFields();
		setListners();
		showAlertDialog("Please rate this app! Would you take a moment to rate this app?");
	}
	
	private void initFields() {
		btnSendTokks = (Button) findViewById(R.id.btn_send_tokks);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		// Shows the rating tab as selected; setListners gives it no click listener, so tapping it
		// does nothing.
		btnRating.setBackgroundResource(R.drawable.ratetab2);
	}

	private void setListners() {
		btnSendTokks.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	// Alert Dialog
	public void showAlertDialog(String message) {
		// The dialog keeps the default cancelable setting, so Back can close it without either
		// button running.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Tries the market: scheme first; when no activity handles it, the web
						// store address opens instead.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.org.tokks")));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.org.tokks")));
						}
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves this tab for MainActivity, clearing any activities above
						// it.
						Intent intent = new Intent(context, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

		alertDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnSendTokks){
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if(v == btnContacts){
			Intent intent = new Intent(context, ContactsList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if(v == btnSettings){
			Intent intent = new Intent(context, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
	}
}
