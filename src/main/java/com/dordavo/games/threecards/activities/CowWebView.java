package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dordavo.games.threecards.R;

/**
 * The cow points store: the payment page given in the "URL" extra.
 */
public class CowWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		WebView webview = (WebView) findViewById(R.id.webview);
		// The starting intent must carry extras with "URL"; with no extras getExtras returns null
		// here.
		webview.loadUrl(getIntent().getExtras().getString("URL"));
	}
}
