/*
 * Runs Tokks once from its launcher intent under Robolectric with native graphics. It uses an
 * ApiServer holding two Twitter users who follow each other and two Facebook friends, plus two
 * phone contacts with mobile numbers. After the main looper has drained, it walks the visible view
 * tree to print every non-empty text. It then draws the window's decor view into a bitmap saved as
 * a PNG, and stops the server at the end.
 */
package com.org.tokks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

import stubs.ApiServer;
import stubs.PhoneContacts;

/**
 * The start: Tokks under Robolectric, its host here, started from the launcher as a phone starts
 * it, with the stand-ins of stubs/ for the phone's contacts and the servers. It prints what the
 * screen shows and saves a picture of it as target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// 'signs_in' picks ana as the Twitter user who signs in, and token-ana maps to Facebook
		// uid 10.
		ApiServer api = ApiServer.start("{'twitter': {'users': [{'id': 1, 'screen_name': 'ana', 'name': 'Ana'},"
				+ " {'id': 2, 'screen_name': 'bob', 'name': 'Bob'}], 'follows': [[1, 2], [2, 1]], 'signs_in': 'ana'},"
				+ " 'facebook': {'users': [{'uid': '10', 'name': 'Ana', 'username': 'ana'}, {'uid': '20', 'name': 'Bob',"
				+ " 'username': 'bob'}], 'friends': [['10', '20']], 'tokens': {'token-ana': '10'}}}");
		PhoneContacts phone = PhoneContacts.register();
		Uri ana = phone.addContact("Ana Lima");
		phone.addPhone(ana, "555-0101", Phone.TYPE_MOBILE);
		phone.addPhone(phone.addContact("Bob Reis"), "555-0201", Phone.TYPE_MOBILE);

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Idling runs the work posted during startup, so the printed screen is the settled one.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Tokks started: " + activity.getClass().getSimpleName() + " (servers at " + api.url() + ")");
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view gets its size from setup's layout, and drawing it into an ARGB bitmap
		// captures what the screen shows.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/start.png");
		api.stop();
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels print as well; empty texts print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		// Children are visited depth first, so the texts print in the order of the view tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
