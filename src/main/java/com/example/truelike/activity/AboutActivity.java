/*
 * Shows the About screen: an action bar with a back arrow that closes the screen, and a background
 * image chosen by locale language and display class. Chinese and Japanese get their own images,
 * every other language the English one, and each has an HD variant used when Utils.needHDResource
 * returns true.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

public class AboutActivity extends BaseActivity {

	private Context context;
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
		String title = context.getResources().getString(R.string.about);
		bar.setTitle(title);
	
		setContentView(R.layout.activity_about);
		// about_bg_layout must exist in activity_about, otherwise setBackgroundResource below
		// throws.
		RelativeLayout about_bg_layout = (RelativeLayout)this.findViewById(R.id.about_bg_layout);
		
		
		// Only the language code is checked, so zh_CN and zh_TW both match the zh branch.
		String language = getResources().getConfiguration().locale.getLanguage();
		
		Log.d("language", "language = " + language);
		
		if (language.startsWith("zh")) {
			
			if(Utils.needHDResource(context)){
				about_bg_layout.setBackgroundResource(R.drawable.about_info_hd);
			}else{
				about_bg_layout.setBackgroundResource(R.drawable.about_info);
			}
			
		} else if (language.startsWith("ja")) {
			
			if(Utils.needHDResource(context)){
				about_bg_layout.setBackgroundResource(R.drawable.about_info_hd_ja);
			}else{
				about_bg_layout.setBackgroundResource(R.drawable.about_info_ja);
			}
		} else {
			
			if(Utils.needHDResource(context)){
				about_bg_layout.setBackgroundResource(R.drawable.about_info_hd_en);
			}else{
				about_bg_layout.setBackgroundResource(R.drawable.about_info_en);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's up arrow finishes the screen instead of navigating to a parent.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
