/*
 * Opening screen of a device setup guide: it shows five image buttons, one per device model, and
 * sends the user into the first guide step for the model tapped. onCreate styles the action bar
 * and picks the button images for the device language. btnOnClick turns the tapped view into an
 * integer carried as the "deviceType" extra to GuideStep1Activity. Both ways out, a model tap and
 * the action bar's up arrow, call finish, so this screen does not stay in the back stack.
 */
package com.example.truelike.activity.guide;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mykj.zfxf.R;

public class ConnectManageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stops the soft keyboard from opening by itself when this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //设置actionBar
        ActionBar actionBar = getActionBar();
        Resources resource = getResources();
        actionBar.setDisplayShowTitleEnabled(true);
        // Shows the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(resource.getDrawable(R.drawable.actionBarColor));
        actionBar.setTitle(getResources().getString(R.string.select_model));

        setContentView(R.layout.activity_selectmode);

        ImageView btn_pd50 = (ImageView) findViewById(R.id.btn_pd50);
		ImageView btn_pd60 = (ImageView) findViewById(R.id.btn_pd60);
		ImageView btn_pd70 = (ImageView) findViewById(R.id.btn_pd70);
		ImageView btn_c18 = (ImageView) findViewById(R.id.btn_c18);
		ImageView btn_c19 = (ImageView) findViewById(R.id.btn_c19);
		
		// getLanguage gives only the language code, so regional variants share a branch; for
		// example zh_TW reports "zh" and keeps the layout images, while fr_FR falls through to the
		// English images.
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		if (language.startsWith("ja")) {
			btn_pd50.setImageResource(R.drawable.pd50_ja);
			btn_pd60.setImageResource(R.drawable.pd60_ja);
			btn_pd70.setImageResource(R.drawable.pd70_ja);
			btn_c18.setImageResource(R.drawable.c18_ja);
			btn_c19.setImageResource(R.drawable.c19_ja);
		} else if (language.startsWith("zh")) {
			// Chinese keeps the images set in the layout
		} else {
	        btn_pd50.setImageResource(R.drawable.pd50_en);
	        btn_pd60.setImageResource(R.drawable.pd60_en);
		    btn_pd70.setImageResource(R.drawable.pd70_en);
	        btn_c18.setImageResource(R.drawable.c18_en);
	        btn_c19.setImageResource(R.drawable.c19_en);
		}	
    }
    
    /**
     * Maps the tapped button to a device type: pd50 is 1, pd60 is 2, c18 is 3, c19 is 4 and pd70
     * is 5, so pd70 is not numbered in screen order. The guide steps compare against these same
     * numbers to pick their pictures, so a change here has to be matched there.
     */
    public void btnOnClick (View view) {
        switch (view.getId()) {
            case R.id.btn_pd50:
        		Intent intent = new Intent(ConnectManageActivity.this, GuideStep1Activity.class);
        		intent.putExtra("deviceType", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_pd60:
        		Intent intent2 = new Intent(ConnectManageActivity.this, GuideStep1Activity.class);
        		intent2.putExtra("deviceType", 2);
                startActivity(intent2);
                finish();
                break;
            case R.id.btn_pd70:
            	Intent intent5 = new Intent(ConnectManageActivity.this, GuideStep1Activity.class);
            	intent5.putExtra("deviceType", 5);
                startActivity(intent5);
                finish();
                break;	
            case R.id.btn_c18:
        		Intent intent3 = new Intent(ConnectManageActivity.this, GuideStep1Activity.class);
        		intent3.putExtra("deviceType", 3);
                startActivity(intent3);
                finish();
                break;
            case R.id.btn_c19:
        		Intent intent4 = new Intent(ConnectManageActivity.this, GuideStep1Activity.class);
        		intent4.putExtra("deviceType", 4);
                startActivity(intent4);
                finish();
                break;
        }
        // Runs after every case, so a click from any other view still closes this screen without
        // starting the guide.
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; the item still goes to the superclass, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
