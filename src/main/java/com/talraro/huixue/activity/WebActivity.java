/*
 * Opens a web page inside the app. startAction packs a title and URL into an intent and starts the
 * screen with a left slide. onCreate reads both extras back, sets the title bar and loads the URL
 * into the WebView. Back always closes with the right slide animation.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.util.IntentUtil;

/**
 * 网页: shows the page at the "url" extra under the "title" extra (banner pages of type investigate).
 */
public class WebActivity extends Activity {

	public static void startAction(Activity activity, String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		IntentUtil.start_activity_Left(activity, WebActivity.class, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.text_menu_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.image_menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
