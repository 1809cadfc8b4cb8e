/*
 * Shows the editions layout without a title bar, marks the settings tab as selected by giving it
 * the alternate background, and sends taps on the four tab buttons to the main, contacts, rating
 * and settings screens. setListners depends on initFields having run first, because it registers
 * this activity on the buttons that initFields looks up. Every intent sets
 * FLAG_ACTIVITY_CLEAR_TOP, so a target already in the task is brought back with the activities
 * above it finished.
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

public class EditionsActivity extends Activity implements OnClickListener {

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// CLASS DECLARATIONS
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	private Context				context				= this;

	// buttons
	private Button				btnSendTokks;
	private Button				btnContacts;
	private Button				btnRating;
	private Button				btnSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android throws when a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editions);

		initFields();
		setListners();
	}

	private void initFields() {

		// Buttons
		btnSendTokks = (Button) findViewById(R.id.btn_send_tokks);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);

		btnSettings.setBackgroundResource(R.drawable.settingtab2);

	}

	private void setListners() {

		btnSendTokks.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are compared by reference; a view that matches none of the four is ignored.
		if(v == btnSendTokks) {
			Intent intent = new Intent(context, MainActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(v == btnContacts) {
			Intent intent = new Intent(context, ContactsList.class); 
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
