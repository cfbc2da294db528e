/*
 * Shows a fixed web page in a WebView under an action bar whose title becomes the page title once
 * known. Links open inside the same view, and Back steps through the page history before leaving
 * the screen.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mykj.zfxf.R;

public class ActivityPrivacyWebview extends
		BaseActivity {

	private static final String TAG = "ActivityPrivacyWebview";

	private Context context;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar bar = getActionBar();
		Resources resource = getResources();
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setBackgroundDrawable(resource
				.getDrawable(R.drawable.actionBarColor));
		String title = context.getResources()
				.getString(R.string.setting_config_help);
		bar.setTitle(title);

		setContentView(R.layout.activity_privacy_webview);
		
		webView = (WebView) findViewById(R.id.privacy_webview);
		// Loading every clicked link in this view and returning true keeps navigation inside the
		// app instead of an external browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {  
	        @Override  
	        public void onReceivedTitle(WebView view, String title) {  
	                // Replaces the help title set above with the loaded page's own title.
	                setTitle(title);  
	        }  
	    });
		
		webView.loadUrl("http://www.vendor.example/NewsDetail/1500746.html?view=1");
	}

	@Override
	public void onBackPressed() {

		// Back goes to the previous page while there is one; only at the first page does it close
		// the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	
	}
}
