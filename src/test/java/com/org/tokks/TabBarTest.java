/*
 * Checks the four-tab bar on every screen. The screen's own tab uses its selected background, and
 * tapping a tab starts that tab's screen with FLAG_ACTIVITY_CLEAR_TOP. A tab's root screen has no
 * listener on its own tab. A screen reached within a tab, such as a contact slot or About, goes
 * back to the tab's root from that tab.
 */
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
	/**
	 * TABS and SCREENS pair by index: tab i must open SCREENS[i].
	 */
	private static final int[] TABS = { R.id.btn_send_tokks, R.id.btn_contacts, R.id.btn_rating, R.id.btn_settings };
	private static final Class<?>[] SCREENS = { MainActivity.class, ContactsList.class, RatingTab.class, SettingsActivity.class };

	/**
	 * The screen's own tab shows its current background; each tab opens its screen, but for the
	 * screen's own tab where it has no listener.
	 */
	private static void checkTabs(Activity screen, int ownTab, int ownBackground, boolean ownTabOpens) {
		// getCreatedFromResId identifies the drawable by its resource, for example sendingtab2 on
		// the Send Tokks screen.
		assertEquals(ownBackground, shadowOf(screen.findViewById(TABS[ownTab]).getBackground()).getCreatedFromResId());
		for (int i = 0; i < TABS.length; i++) {
			tap(screen, TABS[i]);
			// nextStarted consumes each start, so a tab that starts nothing yields null rather
			// than the previous tab's intent.
			Intent started = nextStarted(screen);
			if (i == ownTab && !ownTabOpens) {
				assertNull(started);
			} else {
				assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
				// The mask tests just this one flag, so other flags may be set as well.
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
	}

	@Test
	public void theLauncherOpensSendTokksAndEachTabOpensItsScreen() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.org.tokks");
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The launcher intent resolves to MainActivity, the Send Tokks tab.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		checkTabs(main, 0, R.drawable.sendingtab2, false);
	}

	@Test
	public void everyScreenHasTheTabBar() {
		checkTabs(Robolectric.buildActivity(ContactsList.class).setup().get(), 1, R.drawable.contacttab2, false);
		// A slot screen sits under Contacts, so its Contacts tab does open ContactsList.
		checkTabs(openSlot(1), 1, R.drawable.contacttab2, true);
		checkTabs(Robolectric.buildActivity(RatingTab.class).setup().get(), 2, R.drawable.ratetab2, false);
		checkTabs(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 3, R.drawable.settingtab2, false);
		checkTabs(Robolectric.buildActivity(AboutActivity.class).setup().get(), 3, R.drawable.settingtab2, true);
		checkTabs(Robolectric.buildActivity(EditionsActivity.class).setup().get(), 3, R.drawable.settingtab2, true);
		Intent page = new Intent().putExtra("web_page_path", "file:///android_asset/help.html").putExtra("web_page_title", "Help");
		checkTabs(Robolectric.buildActivity(HelpNewsWebActivity.class, page).setup().get(), 3, R.drawable.settingtab2, true);
	}
}
