/*
 * Subclasses give a title, a command prefix and a list through the constructor and getDataList.
 * onCreate reads the current value, marks the matching row and binds the list to
 * GraphicListAdapter. A tap moves the mark and starts an updateStatus thread, which sends the
 * request, logs the parsed reply and then closes the screen from that thread.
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
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * One setting picked from a list, as in DeviceRecordCycle: the row whose name matches the
 * "fenbianlv" extra is marked, and a tap sends the row's id appended to the command, then
 * finishes.
 */
public abstract class DeviceListSetting extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private Context context;
	private String currItemStr;
	private int titleId;
	private String command;

	/**
	 * titleId is the string resource shown in the action bar; command is the prefix that every
	 * chosen id is appended to.
	 */
	protected DeviceListSetting(int titleId, String command) {
		this.titleId = titleId;
		this.command = command;
	}

	/** The Commend list shown; each item's id is the value the camera takes. */
	protected abstract List<GraphicItem> getDataList();

	/** The CN, TW or default list, chosen by the locale country. */
	protected List<GraphicItem> byCountry(List<GraphicItem> cn, List<GraphicItem> tw, List<GraphicItem> other) {
		// getCountry gives the region part of the locale. zh_CN picks cn, zh_TW picks tw, and any
		// other region picks other.
		String countryStr = getResources().getConfiguration().locale.getCountry();
		if (countryStr.equals("CN")) {
			return cn;
		} else if (countryStr.equals("TW")) {
			return tw;
		}
		return other;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources resources = this.getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(context.getResources().getString(titleId));
		setContentView(R.layout.graphic_listview);

		// The launching intent must carry this extra, because initDataList calls equals on it;
		// that is why it is read before initDataList runs.
		currItemStr = this.getIntent().getExtras().getString("fenbianlv");

		initDataList();

		listView =(ListView) findViewById(R.id.graphiclistview);
		adapter=new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initDataList(){
		// The list returned is the shared Commend list itself, so the select flags set here and in
		// onItemClick stay on those items.
		datalist = getDataList();
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			// Rows are matched by display name, not id, so the extra must hold the row's shown
			// text, e.g. "+1" on the exposure list.
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen without sending anything.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onItemClick(AdapterView<?> parent, View currView, int position, long id) {

		// Every flag is cleared first, so only the tapped row shows as selected after
		// notifyDataSetChanged.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem currItem = datalist.get(position);
		currItem.setSelect(true);
		adapter.notifyDataSetChanged();
		// The request runs on its own thread to keep the network call off the UI thread. The
		// screen stays open until that thread finishes it.
		new updateStatus(currItem.getId()).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Sends the value off the UI thread, then finishes the activity whatever the response was.
	 */
	class updateStatus extends Thread{

		String value;

		public updateStatus(String paramValue) {
			this.value = paramValue;
		}

		public void run(){
			// The id is appended with no separator. For example, id "2" on the exposure list
			// requests HttpUtils.setExposure + "2".
			String readerXml = HttpUtils.submitGetData(command+value);
			ParseXml parseXml = new ParseXml();
			Log.i("info", "set:"+parseXml.readStringXmlOut(readerXml));
			((Activity)context).finish();
		}

	}

}
