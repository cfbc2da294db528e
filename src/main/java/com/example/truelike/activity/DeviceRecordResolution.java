/*
 * Shows the Commend.recordResolutiondatalist entries as a single-choice list, marking the entry
 * whose name equals the "fenbianlv" extra and clearing the rest. A tap moves the mark, redraws the
 * list and starts an updateStatus thread. Its request depends on Utils.g_deviceType: for
 * LuDeviceCenterType_mstar the item id text goes into the URL built by MstarChangeMovieSize.
 * Otherwise the id is parsed to an int, appended to SetRecordSize, and the XML reply is parsed and
 * logged. The thread then closes the screen.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.truelike.adapter.GraphicListAdapter;
import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceRecordResolution extends BaseActivity implements AdapterView.OnItemClickListener{

	
	
	private ListView listView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private Context context;
	private String currItemStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources resources = this.getResources();//通过resources获取Drawable文件
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);//不显示icon
		actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(context.getResources().getString(R.string.luxiang_fenbianlv));
		setContentView(R.layout.graphic_listview);
		
		currItemStr = this.getIntent().getExtras().getString("fenbianlv");
		
		initDataList();
		
		listView =(ListView) findViewById(R.id.graphiclistview);
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		

	}

	public void initDataList(){
		// The Commend list is used directly, not copied, so flags written here persist on its
		// shared items.
		datalist = Commend.recordResolutiondatalist;
		
		// This loop also clears every non-matching item, so flags left on the shared list from an
		// earlier visit are reset.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			}else {
				item.setSelect(false);
			}
		}
	
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {  
	     case android.R.id.home:  
	    	 finish();
	    	 break;
	     } 
		return super.onOptionsItemSelected(item);
	}
	
	public void onItemClick(AdapterView<?> parent, View currView, int position, long id) {
		
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem currItem = datalist.get(position);
		currItem.setSelect(true);
		adapter.notifyDataSetChanged();
		
		// The branch picks the constructor: the String one fills value, the int one fills id. run
		// tests the same device type, so it reads the field that was filled.
		if (Utils.g_deviceType == Utils.LuDeviceCenterType_mstar) {
			new updateStatus(currItem.getId()).start();
		}else{
			// getId yields text here; Integer.valueOf parses it, e.g. "3" becomes 3. A non-numeric
			// id throws NumberFormatException on the UI thread.
			new updateStatus(Integer.valueOf(currItem.getId())).start();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
		
		
	class updateStatus extends Thread{
		
		int id = 0;
		String value;
		
		public updateStatus(String paramValue) {
			this.value = paramValue;
		}
		
		public updateStatus(int paramId) {
			this.id = paramId;
		}
		
		public void run(){
			if (Utils.g_deviceType == Utils.LuDeviceCenterType_mstar) {
				// The reply is discarded, and the 200 ms pause runs before finish closes the
				// screen.
				HttpUtils.submitGetData(HttpUtils.MstarChangeMovieSize(value));
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}else {
				// For example, id 3 appends 3 to SetRecordSize to form the GET request.
				String readerXml = HttpUtils.submitGetData(HttpUtils.SetRecordSize+id);
				ParseXml parseXml = new ParseXml();
				Log.i("info", "ddd:"+parseXml.readStringXmlOut(readerXml));
			}
			((Activity)context).finish();
		}
		
	}
		
	
}
