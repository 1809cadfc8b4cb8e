/*
 * Checks the rating screen, which greets the user with an alert. OK opens the app's store page,
 * and Cancel starts the Send Tokks screen, MainActivity.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RatingTabTest extends TokksTestCase {

	@Test
	public void okOpensTheStorePageAndCancelGoesToSendTokks() {
		RatingTab rating = Robolectric.buildActivity(RatingTab.class).setup().get();
		// The alert shows as soon as setup is done, without any tap.
		assertEquals("Please rate this app! Would you take a moment to rate this app?",
				shadowOf(latestAlert()).getMessage().toString());
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		Intent store = nextStarted(rating);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The market URI carries the app's package name.
		assertEquals("market://details?id=com.org.tokks", store.getDataString());

		// A fresh screen is built, because the first alert has already been answered.
		rating = Robolectric.buildActivity(RatingTab.class).setup().get();
		answerAlert(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), nextStarted(rating).getComponent().getClassName());
	}
}
