/*
 * Shows a single-choice list of GraphicItem entries, chosen by device locale, with the entry whose
 * name equals the "fenbianlv" extra marked as selected. Tapping a row moves the mark to it,
 * redraws the list and starts an updateStatus thread that sends the row position over HTTP GET and
 * parses the XML reply. When that request returns, the thread closes this screen.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.truelike.adapter.GraphicListAdapter;
import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceRecordCycle extends BaseActivity implements AdapterView.OnItemClickListener{

	
	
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
		actionBar.setTitle(context.getResources().getString(R.string.xunhuanluying));
		setContentView(R.layout.graphic_listview);
		
		// The extras must exist and hold a non-null "fenbianlv" string, because initDataList calls
		// equals on it; it is read before initDataList for that reason.
		currItemStr = this.getIntent().getExtras().getString("fenbianlv");
		
		initDataList();
		
		listView =(ListView) findViewById(R.id.graphiclistview);
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		

	}

	/**
	 * Picks the list by the configuration locale's country code: a zh_TW locale gives "TW" and so
	 * cycleRecord_tw, while any other country, or an empty one, falls back to cycleRecord.
	 * datalist is the Commend list itself, not a copy, so selection flags set here stay on those
	 * shared items.
	 */
	public void initDataList(){
		String countryStr =  getResources().getConfiguration().locale.getCountry();
		if (countryStr.equals("CN")) {//中国
			datalist = Commend.cycleRecord_cn;
		}else if (countryStr.equals("TW")) {//台湾
			datalist = Commend.cycleRecord_tw;
		}else {//英文
			datalist = Commend.cycleRecord;
		}
		
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			}
		}
	
	}
	
	/**
	 * Home is the up arrow enabled in onCreate and closes the screen; the event is still passed on
	 * to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {  
	     case android.R.id.home:  
	    	 finish();
	    	 break;
	     } 
		return super.onOptionsItemSelected(item);
	}
	
	public void onItemClick(AdapterView<?> parent, View currView, int position, long id) {
		
		// Clears every flag before marking the tapped row, so only that row shows as selected.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem currItem = datalist.get(position);
		currItem.setSelect(true);
		adapter.notifyDataSetChanged();
		new updateStatus(position).start();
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
		
		int position = 0;
		
		public updateStatus(int paramPosition) {
			this.position = paramPosition;
		}
		
		public void run(){
			// The zero-based row index is appended to SetCyclicRecord to form the request, e.g.
			// tapping the third row appends 2.
			String readerXml = HttpUtils.submitGetData(HttpUtils.SetCyclicRecord+position);
			ParseXml parseXml = new ParseXml();
			parseXml.readStringXmlOut(readerXml);
			((Activity)context).finish();
		}
		
	}
		
	
}
