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

public class HelpNewsWebActivityTest extends TokksTestCase {

	@Test
	public void thePageLoadsUnderItsTitleAndBackWalksItsHistoryFirst() {
		Intent intent = new Intent().putExtra("web_page_path", "file:///android_asset/help.html").putExtra("web_page_title", "Help");
		HelpNewsWebActivity page = Robolectric.buildActivity(HelpNewsWebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_help_news);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Help", text(page, R.id.tv_title));

		// The web view's own history, as after a tap on a link.
		shadowOf(web).pushEntryToHistory("file:///android_asset/help.html");
		shadowOf(web).pushEntryToHistory("file:///android_asset/news.html");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
