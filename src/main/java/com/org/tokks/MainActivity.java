/*
 * Launches the app on the Send Tokks tab and sends taps on the other three tab buttons to their
 * screens. onCreate hides the title bar, sets the layout, looks up the buttons and only then makes
 * this activity their single click listener. onClick tells the buttons apart by comparing the
 * tapped view with the stored fields.
 */
package com.org.tokks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * The launcher and the Send Tokks tab. btnSendTokks gets no listener because this is the current
 * tab; the other tabs open their screens.
 */
public class MainActivity extends Activity implements OnClickListener {

	private Context				context				= this;

	// buttons
	private Button				btnSendTokks;
	private Button				btnContacts;
	private Button				btnRating;
	private Button				btnSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// initFields must come first, because setListners uses the button fields that it assigns
		// and would meet nulls otherwise.
		initFields();
		setListners();
	}

	private void initFields() {
		btnSendTokks = (Button) findViewById(R.id.btn_send_tokks);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);

		// The tab's own button gets the highlighted background, which marks it as the current tab.
		btnSendTokks.setBackgroundResource(R.drawable.sendingtab2);
	}

	private void setListners() {
		btnContacts.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == btnContacts) {
			Intent intent = new Intent(context, ContactsList.class); 
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above the target tab when that tab is
			// already in the task, so switching back and forth between tabs does not pile up
			// copies.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(v == btnRating) {
			Intent intent = new Intent(context, RatingTab.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if(v == btnSettings) {
			Intent intent = new Intent(context, SettingsActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 
	}

}
