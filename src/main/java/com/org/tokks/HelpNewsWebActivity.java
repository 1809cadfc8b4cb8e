/*
 * Shows a web page whose address and title come from the launching intent's extras, under a tab
 * bar that jumps to the app's other main screens. onCreate must read the extras before initFields
 * sets the title and before setUpWebView loads the path. Page progress drives a spinner dialog,
 * and error-like page titles or a missing connection at full load raise a connection alert. Back
 * steps through the web history before the screen finishes.
 */
package com.org.tokks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.org.tokks.util.AlertDialogManager;
import com.org.tokks.util.ConnectionDetector;

public class HelpNewsWebActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle = null;
	private WebView wvHelpNews = null;
	private Button btnSendTokks, btnContacts, btnRating, btnSettings;
	private Context context = this;
	private AlertDialogManager alert = new AlertDialogManager();
	private String path, title;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_activity);
		getExtras();
		initFields();
		setListners();
		setUpWebView();
	}

	private void getExtras() {
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		// Both extras are read from the bundle directly, so the launching intent must carry a
		// bundle with these keys.
		path = extras.getString("web_page_path");
		title = extras.getString("web_page_title");
	}

	private void initFields() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		wvHelpNews = (WebView) findViewById(R.id.wv_help_news);
		btnSendTokks = (Button) findViewById(R.id.btn_send_tokks);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		btnRating = (Button) findViewById(R.id.btn_rating);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		// Marks the settings tab as the selected one.
		btnSettings.setBackgroundResource(R.drawable.settingtab2);
		tvTitle.setText(title);
	}

	private void setListners() {
		btnSendTokks.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		wvHelpNews.getSettings().setJavaScriptEnabled(true);
		// The cache is cleared each time the screen opens, so the page is fetched fresh.
		wvHelpNews.clearCache(true);
		wvHelpNews.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setCancelable(true);

		wvHelpNews.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.i("Tokks", "Message: " + title);
				// Titles are matched case-sensitively against these fragments to spot an error
				// page.
				if (title.contains("connection lost")
						|| title.contains("not available")
						|| title.contains("your404page.html") || 
						title.contains("page not found")) {
					alert.showAlertDialog(context, "Connection Error!",
							"Please connect to WiFi or Data Network.", null);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// show is called on every progress change. Only at 100 is the dialog dismissed,
				// and a device without a connection then gets the alert.
				progressDialog.show();
				progressDialog.setProgress(0);
				progressDialog.incrementProgressBy(progress);
				if (progress == 100 && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ConnectionDetector con = new ConnectionDetector(context);
					if (!con.isConnectingToInternet()) {
						alert.showAlertDialog(context, "Connection Error!",
								"Please connect to WiFi or Data Network.", null);
					}
				}
			}
		});

		wvHelpNews.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Every clicked link loads inside this view instead of being handed to another
				// app.
				view.loadUrl(url);
				return true;
			}
		});

		wvHelpNews.loadUrl(path);
	}

	@Override
	public void onClick(View v) {
		// Each tab starts its screen with CLEAR_TOP, so an existing instance in the task comes
		// forward and the activities above it are removed.
		if (v == btnSendTokks) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnContacts) {
			Intent intent = new Intent(context, ContactsList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnRating) {
			Intent intent = new Intent(context, RatingTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btnSettings) {
			Intent intent = new Intent(context, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page may still be loading when Back finishes this screen.
		wvHelpNews.stopLoading();
		// Dismissing here keeps the dialog from staying attached to the destroyed activity's
		// window.
		progressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back walks the web history first and finishes the activity only when no page is
				// left; returning true consumes the key in both cases.
				if (wvHelpNews.canGoBack()) {
					wvHelpNews.goBack();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
