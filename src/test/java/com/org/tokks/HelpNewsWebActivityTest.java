/*
 * Checks HelpNewsWebActivity, the page screen that Settings opens for help and news. The path and
 * title extras choose what the WebView loads and what the header shows. Back steps through the
 * WebView's own history before it closes the screen, and the loading spinner, shown from the
 * chrome client's progress, is dismissed when the screen is destroyed.
 */
package com.org.tokks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HelpNewsWebActivityTest extends TokksTestCase {

	@Test
	public void thePageLoadsUnderItsTitleAndBackWalksItsHistoryFirst() {
		Intent intent = new Intent().putExtra("web_page_path", "file:///android_asset/help.html").putExtra("web_page_title", "Help");
		ActivityController<HelpNewsWebActivity> controller = Robolectric.buildActivity(HelpNewsWebActivity.class, intent).setup();
		HelpNewsWebActivity page = controller.get();
		WebView web = (WebView) page.findViewById(R.id.wv_help_news);
		// The page's URL is loaded exactly as given.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Help", text(page, R.id.tv_title));

		// The web view's own history, as after a tap on a link.
		shadowOf(web).pushEntryToHistory("file:///android_asset/help.html");
		shadowOf(web).pushEntryToHistory("file:///android_asset/news.html");
		// With two history entries, Back goes back once within the page instead of finishing the
		// screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		// Back while a page still loads: the spinner goes with the screen.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// This time Back finishes the screen, even though the page hasn't finished loading.
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
		// The spinner must not outlive the screen; destroying the screen closes it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
