package com.org.tokks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * What the tests share: the app's static state reset between tests, the stand-in server, and
 * waiting for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TokksTestCase {
	protected ApiServer api;

	@Before
	public void resetApp() {
		Session.setActiveSession(null);
		FacebookContactsList.facebookContactsArray = null;
		TwitterContactsList.twitterContactsArray = null;
		SelectContact.isChanged = false;
	}

	@After
	public void stopServer() {
		if (api != null) {
			api.stop();
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
