/*
 * Declares the Intent extra keys for the friend picker and a static helper that writes a user id
 * and two flags under those keys, so a caller fills the launch Intent in one call.
 */
package com.org.tokks;

import android.app.Activity;
import android.content.Intent;

/**
 * The Facebook friend picker that SelectContact names.
 */
public class PickFriendsActivity extends Activity {
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_MULTI_SELECT = "multi_select";
	public static final String EXTRA_SHOW_TITLE_BAR = "show_title_bar";

	/**
	 * Writes into the given Intent in place; the caller still sets the target and starts it. The
	 * two flags go in as booleans.
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_MULTI_SELECT, multiSelect);
		intent.putExtra(EXTRA_SHOW_TITLE_BAR, showTitleBar);
	}
}
