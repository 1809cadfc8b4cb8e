package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TabBarTest extends TokksTestCase {

	private static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.org.tokks");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void theLauncherOpensSendTokksAndEachTabOpensItsScreen() {
		Activity main = launch();
		assertEquals(R.drawable.sendingtab2, shadowOf(main.findViewById(R.id.btn_send_tokks).getBackground()).getCreatedFromResId());
		tap(main, R.id.btn_send_tokks);
		assertNull(nextStarted(main));

		int[] tabs = { R.id.btn_contacts, R.id.btn_rating, R.id.btn_settings };
		Class<?>[] screens = { ContactsList.class, RatingTab.class, SettingsActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			tap(main, tabs[i]);
			Intent started = nextStarted(main);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}
}
