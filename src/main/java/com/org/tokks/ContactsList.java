/*
 * Shows fifteen numbered contact slots and fills each slot from the stored contact whose contact
 * id equals the slot number. Each onResume reloads the list: putDetailInView shows a blocking
 * spinner, reads ContactsTable on a worker thread, then returns to the UI thread to dismiss the
 * spinner and rebuild the rows in updateUI. Tapping a row opens SelectContact with the slot number
 * as "contact_no". The tab buttons navigate with FLAG_ACTIVITY_CLEAR_TOP. arrayContacts is written
 * by the worker and is read only after runOnUiThread hands control back.
 */
package com.org.tokks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.org.tokks.data.ContactsData;
import com.org.tokks.database.ContactsTable;

import java.util.ArrayList;

public class ContactsList extends Activity implements OnClickListener{

	// ==============================================================================================================
	// Class Declarations
	// ==============================================================================================================
	private Context												context	= this;

	/**
	 * Parent of the fifteen inflated rows; updateUI clears it and fills it again on every load.
	 */
	private LinearLayout											llDynamicRows;
	/**
	 * These three fields always point at the views of the row inflated most recently; setSrNo
	 * reads ivSNo, so ivSNo must be assigned before setSrNo is called for that row.
	 */
	private ImageView												ivSNo;
	private ImageView												ivFbSync;
	private ImageView												ivTwSync;

	private ProgressDialog	 										progDialog;
	/**
	 * Filled by the worker thread in putDetailInView and read by updateUI on the UI thread.
	 */
	private ArrayList<ContactsData> 								arrayContacts;

	// UI Components
	private Button 											btnContacts;
	private Button 											btnRating;
	private Button											btnSettings;
	private Button											btnTokks;

	@Override
	protected void onResume() {
		// onResume also runs when the user comes back from SelectContact, so slot edits made there
		// show up without restarting this screen.
		super.onResume();
		putDetailInView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_list_main);

		initFields();
	}

	/**
	 * Because super is not called, Back does not finish this activity.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	private void initFields() {

		// Dynamic Rows Layout
		llDynamicRows 		= (LinearLayout) findViewById(R.id.ll_dynamic_rows);

		// UI Components
		btnTokks			= (Button) findViewById(R.id.btn_send_tokks);
		btnRating			= (Button) findViewById(R.id.btn_rating);
		btnSettings			= (Button) findViewById(R.id.btn_settings);
		btnContacts			= (Button) findViewById(R.id.btn_contacts);

		// Put Listeners
		btnTokks.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		
		// The contacts tab is highlighted, and it gets no click listener because it would only
		// lead back to this screen.
		btnContacts.setBackgroundResource(R.drawable.contacttab2);
	}

	// Put Detail in View
	// ==============================================================================================================
	private void putDetailInView() {
		// The dialog is shown before the worker starts, so the user cannot interact with the old
		// rows while the database read runs.
		createDialog();

		Thread t = new Thread(new Runnable() {
			public void run() {

				arrayContacts = getDataFromDatabase();
				runOnUiThread(new Runnable() {
					public void run() {
						// Checked before dismissing, so a dialog that is no longer showing is not
						// dismissed again.
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.dismiss();
						}
						updateUI();
					}
				});
			}
		});
		t.start();
	}

	// Method to get contacts data from the database
	// ==============================================================================================================
	private ArrayList<ContactsData> getDataFromDatabase() {
		// The table is closed right after the read, so no connection stays open between resumes.
		ContactsTable db = new ContactsTable(context);
		ArrayList<ContactsData> arrayContact = db.getContacts();
		db.closeDb();
		return arrayContact;
	}

	// Update UI
	// ==============================================================================================================
	private void updateUI() {
		// Rows from an earlier resume are rebuilt, not appended
		llDynamicRows.removeAllViews();

		// All fifteen slots are built whatever the number of contacts; a slot with no matching
		// contact keeps the row layout's default name, image and icons.
		for (int i = 1; i <= 15; i++) {
			// Inflate the Row
			View v 				= View.inflate(context, R.layout.contacts_list_row, null);

			// Initialize View Components
			// ==========================================================================================================
			ivSNo 				= (ImageView) v.findViewById(R.id.iv_sno); 	
			ImageView ivProfilePic 		= (ImageView) v.findViewById(R.id.iv_contact_image); 	
			ImageView ivAddOrArrow 		= (ImageView) v.findViewById(R.id.iv_add_arrow);
			ivFbSync 			= (ImageView) v.findViewById(R.id.iv_fb_sync);
			ivTwSync 			= (ImageView) v.findViewById(R.id.iv_tw_sync);
			TextView tvContactName 		= (TextView) v.findViewById(R.id.tv_name); 

			setSrNo(i);

			// Set Id of Each Row and Set Listener
			v.setId(i);
			v.setOnClickListener(this);

			// Add to the Parent Layout
			llDynamicRows.addView(v);

			if(arrayContacts.size() > 0) {
			// Every contact is checked against every slot, so 15 slots with n contacts means 15 ×
			// n comparisons; if two contacts share an id, the later one's values overwrite the
			// earlier one's in that row.
			for (int j = 0; j < arrayContacts.size(); j++) {

				ContactsData contact = arrayContacts.get(j);
				int contactId = contact.getContactId();
				if (contact != null && contactId == i) {

					// Contact Name
					tvContactName.setText(contact.getContactName());

					// Arrow for a filled slot
					ivAddOrArrow.setImageResource(R.drawable.btn_arrow);

					// The icon is shown only for a non-null, non-empty name; otherwise it is
					// removed from the layout.
					if (contact.getContactFacebookName() != null && !contact.getContactFacebookName().equals("")) {
						// Facebook Ids
						ivFbSync.setVisibility(ImageView.VISIBLE);
					} else {
						ivFbSync.setVisibility(ImageView.GONE);			
					}
					if (contact.getContactTwitterName() != null && !contact.getContactTwitterName().equals("")) {
						// Twitter Ids
						ivTwSync.setVisibility(ImageView.VISIBLE);
					} else {
						ivTwSync.setVisibility(ImageView.GONE);
					}

					// Contact Profile Pic
					Uri imgUri = Uri.parse(contact.getContactProfilePicUri());
					// Images are tried in this order: the stored URI, then the bytes decoded by
					// getBitmapDp, then the facescontact2 placeholder; a null drawable after a
					// setter means that source gave nothing to show.
					if(imgUri != null) {
						ivProfilePic.setImageURI(imgUri);

						if(ivProfilePic.getDrawable()==null) {
							Bitmap dp = getBitmapDp(contact);
							if(dp != null) {
								ivProfilePic.setImageBitmap(dp);
								if(ivProfilePic.getDrawable()==null) {
									ivProfilePic.setImageBitmap(null);
									ivProfilePic.setImageResource(R.drawable.facescontact2);	
								}
							} else {
								ivProfilePic.setImageBitmap(null);
								ivProfilePic.setImageResource(R.drawable.facescontact2);	
							}
						}

					}else {
						Bitmap dp = getBitmapDp(contact);
						if(dp != null) {
							ivProfilePic.setImageBitmap(dp);
							if(ivProfilePic.getDrawable()==null) {
								ivProfilePic.setImageBitmap(null);
								ivProfilePic.setImageResource(R.drawable.facescontact2);	
							}
						} else {
							ivProfilePic.setImageBitmap(null);
							ivProfilePic.setImageResource(R.drawable.facescontact2);
						}	
					}

				}
			}
			}
		}
	}

	// Set Rotational Serial Number
	// ==============================================================================================================
	private void setSrNo(int i) {
		// Slots 1 to 15 each get their own numeral drawable; any other value leaves the image
		// unchanged.
		if (i == 1) {
			ivSNo.setImageResource(R.drawable.uno);
		} else if (i == 2) {
			ivSNo.setImageResource(R.drawable.dos);
		} else if (i == 3) {
			ivSNo.setImageResource(R.drawable.tres);
		} else if (i == 4) {
			ivSNo.setImageResource(R.drawable.cuatro);
		} else if (i == 5) {
			ivSNo.setImageResource(R.drawable.cinco);
		} else if (i == 6) {
			ivSNo.setImageResource(R.drawable.seis);
		} else if (i == 7) {
			ivSNo.setImageResource(R.drawable.siete);
		} else if (i == 8) {
			ivSNo.setImageResource(R.drawable.ocho);
		} else if (i == 9) {
			ivSNo.setImageResource(R.drawable.nueve);
		} else if (i == 10) {
			ivSNo.setImageResource(R.drawable.diez);
		} else if (i == 11) {
			ivSNo.setImageResource(R.drawable.once);
		} else if (i == 12) {
			ivSNo.setImageResource(R.drawable.doce);
		} else if (i == 13) {
			ivSNo.setImageResource(R.drawable.trece);
		} else if (i == 14) {
			ivSNo.setImageResource(R.drawable.catorce);
		} else if (i == 15) {
			ivSNo.setImageResource(R.drawable.quince);
		}
	}

	// Create Dialog Window
	// ==============================================================================================================
	private void createDialog() {
		// Neither Back nor a touch outside can cancel the spinner, so it stays until the worker's
		// UI callback dismisses it.
		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setMessage("Loading Contacts");
		progDialog.setCancelable(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	// Get binary image from database and convert it to a displayable Bitmap
	// ==============================================================================================================
	private Bitmap getBitmapDp(ContactsData obj) {
		// The image source depends on the ids: a non-null Facebook id means only the Facebook
		// bytes are used; otherwise a non-null Twitter id means only the Twitter bytes are used;
		// if both ids are null, the Facebook bytes are used, falling back to the Twitter bytes.
		// For example, a Facebook id with null Facebook bytes returns null even when Twitter bytes
		// exist. Any exception is printed and null is returned.
		Bitmap bitmap = null;

		try {
			byte[] image 	= obj.getContactFacebookDp();
			String fbId 	= obj.getContactFacebookId();
			String twId 	= obj.getContactTwitterId();
			if (fbId != null) { 
				if (image != null) {
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			} else if(twId!= null) {
				image = obj.getContactTwitterDp();
				if (image != null) {
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			}else {
				if (image != null) {
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}else {
					image = obj.getContactTwitterDp();
					bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// A row whose id is 1 to 15 opens SelectContact with that slot number, so tapping row 3
		// sends contact_no = 3.
		for (int i = 1; i <= 15; i++) {
			if (v.getId() == i) {
				Intent intent = new Intent(context, SelectContact.class);
				intent.putExtra("contact_no", i);
				startActivity(intent);
			}
		} 
		
		if(v == btnTokks) {
			Intent intent = new Intent(context, MainActivity.class); 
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
