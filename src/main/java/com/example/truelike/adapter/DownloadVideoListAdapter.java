/*
 * Binds a list of SD-card file entries into rows that show a thumbnail, name, time, size and
 * download controls, and drives their downloads through the shared DownloadManager2 instance. Taps
 * on a row's buttons start, queue or cancel a download, or share or save a finished file; tapping
 * a finished row plays it. Each download is described to the manager as a DownloadFile. Progress
 * comes back through mHandler, which finds the entry by name plus timecode in listIndexMap,
 * updates it and redraws only that row. Selection toggles go to the handler the caller passes in,
 * and the share flow goes through mUIHandler.
 */
package com.example.truelike.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.truelike.fragment.DownLoadVideoFrag;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.DownloadFile;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadVideoListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	public  ArrayList<SDCardFileEntity> listViewdatas;
	private Handler handler;
	protected ImageLoader imageLoader; 
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	/**
	 * Maps an entry's name concatenated with its timecode to its position in listViewdatas;
	 * progress messages carry no position, so this map is how they find their row.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	private DownLoadVideoFrag fragment;
	public DownloadManager2 mDownloadManager;
	private ListView listView;
	/**
	 * Spinner shown while a download reports status 5, kept so that a later status can dismiss it.
	 */
	private ProgressDialog dialog;
	/**
	 * The fragment's view must already exist, because the inflater and every later context lookup
	 * go through fragment.view.
	 */
	public DownloadVideoListAdapter(DownLoadVideoFrag fragment, ArrayList<SDCardFileEntity> dataRef, Handler handler,ImageLoader imageLoader) {
		this.inflater = (LayoutInflater) fragment.view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = dataRef;
		this.handler = handler;
		mDownloadManager = DownloadManager2.getInstance();
		// mHandler is a field initializer, so it is already built when this runs even though it is
		// declared further down; from here on the manager's callbacks reach this adapter.
		mDownloadManager.setHandler(mHandler);
		
		this.imageLoader=imageLoader;
		// The same placeholder is used while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_no)
				.showImageForEmptyUri(R.drawable.picture_no)
				.showImageOnFail(R.drawable.picture_no)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		initIndexMap();
	}
	/**
     * 初始化索引
     */
	public void initIndexMap(){
		// Rebuilds the map from scratch; call it again whenever listViewdatas is replaced or
		// reordered, or progress updates will land on the wrong row or be dropped. If two entries
		// share a name and timecode, the later position wins.
		listIndexMap.clear();
		if(listViewdatas!=null){
			for(int i=0;i<listViewdatas.size();i++){
				SDCardFileEntity entity = listViewdatas.get(i);
				listIndexMap.put(entity.getName()+entity.getTimecode(), i) ;
			}
		}
	}
	/**
	 * Must be set before any download progress arrives, since updateView reads the first and last
	 * visible positions from this list.
	 */
	public void setListView(ListView listView){
		this.listView = listView;
	}
	
	/**
	 * 判断批量下载是否超过150Mb
	 * @param ids
	 * @return
	 */
	public boolean isDownloadBigger(ArrayList<String> ids){
		// The ids are list positions written as decimal strings. Sizes are byte counts parsed with
		// Integer.valueOf, so a non-numeric size throws NumberFormatException.
		long totalSize = 0;
		for(int i=0; i<ids.size(); i++){
			String key = ids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(key));
			// Finished entries (status 3) are skipped. For example, two pending files of 100 MiB
			// each give 209,715,200 bytes, which is over the 157,286,400-byte limit, so the result
			// is true.
			if(entity.getDownloadStatus()!=3){
				totalSize += Integer.valueOf(entity.getSize());
			}
		}
		if(totalSize>150*1024*1024){
        	return true;
        }
        return false;
	}
	
	/***批量下载文件***/
	public void  batchDownload(ArrayList<String> ids){
		// The first pass marks every unfinished entry as waiting (4) and refreshes the list, so
		// the rows show the waiting state before any download is queued.
		for(int i=0; i<ids.size(); i++){
			String key = ids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(key));
			if(entity.getDownloadStatus()!=3){
				entity.setDownloadStatus(4);
			}
		}
		
		this.notifyDataSetChanged();
		// The second pass queues each unfinished entry. Its id is set to its list position so that
		// it matches downloadID, and its current progress is sent as downloadSize.
		for(int i=0; i<ids.size(); i++){
			String key = ids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(key));
			if(entity.getDownloadStatus()!=3){
				entity.setId(Integer.valueOf(key));
				DownloadFile fileinfo = new DownloadFile();
				fileinfo.filename = entity.getName();
				fileinfo.downloadID = entity.getId();
				fileinfo.downloadState = 4;
				fileinfo.downloadSize = entity.getDownProgress();
				fileinfo.totalSize = Integer.valueOf(entity.getSize());
				fileinfo.filepath = entity.getPath();
				fileinfo.timecode = entity.getTimecode();
				mDownloadManager.startDownload(fileinfo);
			}
		}
		
	}

	/*******进度回调******/
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the adapter. Messages whose key is not in
		// listIndexMap are ignored.
		public void handleMessage(Message msg) {
			DownloadFile fileinfo = (DownloadFile) msg.obj;
			String key = fileinfo.filename+fileinfo.timecode;
			Integer index = listIndexMap.get(key);
			if(index!=null){
				SDCardFileEntity entity = listViewdatas.get(index);
				entity.setDownProgress(fileinfo.downloadSize);
				entity.setDownloadStatus(fileinfo.downloadState);
				entity.setLocalname(fileinfo.localname);
				// Status 5 opens a spinner that cannot be cancelled, and any exception while
				// building or showing it is caught and ignored. Any other status closes an open
				// spinner and redraws the row.
				if(entity.getDownloadStatus()==5){
	   				try{
						dialog = new ProgressDialog(fragment.getActivity());  
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
						dialog.setMessage(fragment.getActivity().getString(R.string.operation_wait));
						dialog.setCancelable(false);  
						dialog.setCanceledOnTouchOutside(false);//设置点击对话框外部不消失  
						dialog.show(); 
	   				}
	   				catch(Exception e){
	   				}
				}
				else{
					if(dialog!=null){
						dialog.dismiss();
					}
					updateView(index);
				}
			}
		}

	};
    private Handler mUIHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// arg1 is the value returned by Utils.isDeviceWiFi in the share listener. A positive
    		// value asks the user to reconnect; zero or below shares the entity carried in obj.
    		if(msg.arg1>0){
    			final int isDevWiFi =  msg.arg1;
				Utils.showDialog(fragment.view.getContext(), fragment.view.getContext().getString(R.string.is_connect_device_wifi) , new Utils.LuDialogCallback() {
					@Override
					public void onConfirmClicked() {
						// The reconnect request is kept off the UI thread. A value of 2 or 1 picks
						// one of two request URLs; other positive values send nothing but still
						// open the Wi-Fi settings.
						new Thread(new Runnable(){
							public void run(){
								if(isDevWiFi==2){
									HttpUtils.submitGetData(HttpUtils.MstarReconnectWiFi);
								}
								else if(isDevWiFi==1){
									HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
								}
							}
						}).start();
						// Opens the system Wi-Fi settings at once, without waiting for the request
						// thread to finish.
						fragment.view.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
					@Override
					public void onCancelClicked() { }
				});
    		}
    		else{
    			SDCardFileEntity entity = (SDCardFileEntity)msg.obj;
    			ArrayList<String> videoPathList = new ArrayList<String>();
    			// Shares just this one downloaded file, by its local path.
    			videoPathList.add(entity.getLocalpath());
    			Utils.shareMedia(fragment.view.getContext(), videoPathList , 1);
    		}
    	}
    };
	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false for every row disables the list's own item clicks; taps are handled by
		// listeners set on the row and its child views instead.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SDCardFileEntity entity = this.listViewdatas.get(position);
		final ViewHolder holder;
		// A row is inflated only when no recycled view is passed in, and its child views are
		// cached in a ViewHolder tag. A recycled row reuses its holder, so every field set below
		// must be reset for each position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) convertView.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) convertView.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) convertView.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) convertView.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) convertView.findViewById(R.id.download_btn_img);
			holder.save_btn_img = (ImageView) convertView.findViewById(R.id.save_btn_img);
			holder.download_alreay_text = (TextView) convertView.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) convertView.findViewById(R.id.download_progress_layout);
	    	holder.download_progressbar = (ProgressBar) convertView.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) convertView.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.drawable.download_tag_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// The size string is in bytes; it is turned into MiB and rounded to two decimals. For
		// example, "1500000" gives 1.4305…, round(143.05) is 143, and the text shows "1.43Mb".
		float size = Float.valueOf(entity.getSize()).floatValue()/(1024*1024);
		size = ((float)Math.round(size*100))/100;
		holder.sizeText.setText(String.valueOf(size)+"Mb");
		
		//--------------Start 网络加载显示 Image -----------
		holder.file_thumb_img.setImageResource(R.drawable.picture_no);
		// The placeholder set just above clears any thumbnail left by a recycled row. Local images
		// load through the URI from Utils.getUriForFile, while local videos and other local files
		// keep a fixed icon.
		if(entity.isLocalFile()){
			if(entity.isImage()){//显示图片
				String uriString = Utils.getUriForFile(fragment.view.getContext(), entity.getLocalpath()).toString();
				imageLoader.displayImage(uriString, holder.file_thumb_img, options, animateFirstListener);
			}else if(entity.isVideo()){
				holder.file_thumb_img.setImageResource(R.drawable.picture_no);
			}
			else{
				holder.file_thumb_img.setImageResource(R.drawable.picture_no_audio);
			}
		}
		else{
			String path = entity.getPath();
			// For the nvt device type, the remote thumbnail URL is built in three steps: drop the
			// path's first three characters, turn backslashes into slashes, and put the result in
			// place of "FileNameXXX" in the getVideoFilesImage template. Other device types load
			// no remote thumbnail.
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_nvt){
				path = path.substring(3,path.length());
				path = path.replace("\\", "/");
				path = HttpUtils.getVideoFilesImage.replace("FileNameXXX", path);
				imageLoader.displayImage(path, holder.file_thumb_img, options, animateFirstListener);
			}
			else{
				path = path.replace("\\", "/");
			}
		}
		//--------------end 网络加载显示 Image -----------
		if(entity.isSelect()){
			holder.select_img.setVisibility(View.VISIBLE);
		}
		else{
			holder.select_img.setVisibility(View.GONE);
		}
		// Rebuilt on every bind so that it captures the current entity and position. It flips the
		// selection in both the model and the check mark, then tells the caller's handler with
		// what=2 and arg1=position.
		holder.file_thumb_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(entity.isSelect()){
					holder.select_img.setVisibility(View.GONE);
					entity.setSelect(false);
				}
				else{
					holder.select_img.setVisibility(View.VISIBLE);
					entity.setSelect(true);
				}
				Message msg_select = new Message();
				msg_select.what = 2;
				msg_select.arg1 = position;
				handler.sendMessage(msg_select);
			}
		});
		
		//控制分享按钮和下载按钮显示
		if(entity.isLocalFile()){//为本地文件
			holder.download_btn_img.setImageResource(R.drawable.share_btn_img);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
	    	holder.download_progress_layout.setVisibility(View.GONE);
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
			convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
			
			holder.download_btn_img.setOnClickListener(new shareBtnOnClickListener(entity, holder, position));
			holder.save_btn_img.setOnClickListener(new saveBtnOnClickListener(entity, holder, position));
		}
		else{
			//控制下载按钮
			int downloadState = entity.getDownloadStatus();
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal_dis);
			if(downloadState==0){//表示该文件还未下载,设置下载按钮
				holder.download_btn_img.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
		    	holder.download_progress_layout.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			}
			else if(downloadState==1){
				convertView.setOnClickListener(null);
			}
			else if(downloadState==2){//正在下载,设置停止按钮
				holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
				holder.download_alreay_text.setVisibility(View.GONE);
		    	holder.download_progress_layout.setVisibility(View.VISIBLE);
				// The progress value is used directly as the percent text and as the bar position.
				holder.download_progress_text.setText(entity.getDownProgress()+"%");
				holder.download_progressbar.setProgress(entity.getDownProgress());
				convertView.setOnClickListener(null);
			}
			else if(downloadState==4){//等待下载
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.waitdownload);
		    	holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
				convertView.setOnClickListener(null);
			}
			else if(downloadState==3){//完成下载,表示该文件已下载
				holder.download_btn_img.setImageResource(R.drawable.download_already_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
		    	holder.download_progress_layout.setVisibility(View.GONE);
		    	holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
		    	convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
			}
			
			// Both buttons get new listeners on each bind, so they act on this entry rather than
			// the row's previous one.
			holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));
			holder.save_btn_img.setOnClickListener(new saveBtnOnClickListener(entity, holder, position));
		}
		return convertView;
	}
	//播放本地文件
	class videoPlayerListener implements OnClickListener{
		String filename;
		/**
		 * Captures the local name at bind time; the file played is FileUtil.VIDEO_FILE_PATH
		 * followed by that name.
		 */
		public videoPlayerListener(String filename){
			this.filename = filename;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String downloadPath = FileUtil.VIDEO_FILE_PATH+filename;
			File file = new File(downloadPath);
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		        uri = FileProvider.getUriForFile(fragment.view.getContext(), fragment.view.getContext().getPackageName() + ".fileprovider", file);
		    } else {
		        uri = Uri.fromFile(file);
		    }
			intent.setDataAndType(uri, "video/*");
			fragment.view.getContext().startActivity(intent);
		}
		
	}
	class shareBtnOnClickListener implements OnClickListener{
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;
		public shareBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position){
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only finished downloads (status 3) can be shared; in any other state the tap does
			// nothing.
			int downloadState = entity.getDownloadStatus();
			if(downloadState==3){//完成下载,表示该文件已下载
				// The network rebind and the device Wi-Fi check run on a worker thread. Their
				// result and the entity then go to mUIHandler, which shows the dialog or starts
				// the share on its own thread.
				new Thread(new Runnable(){
					public void run(){
						Utils.rebindNetwork(fragment.view.getContext());
						int isDevWiFi = Utils.isDeviceWiFi(fragment.view.getContext());
						Message msg_dev = new Message();
						msg_dev.arg1 = isDevWiFi;
						msg_dev.obj = entity;
						mUIHandler.sendMessage(msg_dev);
					}
				}).start();
			}
		}
	}
	class saveBtnOnClickListener implements OnClickListener{
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;
		public saveBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position){
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			int downloadState = entity.getDownloadStatus();
			// Copies the downloaded file into the camera album through FileUtil, and only when the
			// status is 3. Any exception shows the failure toast instead of the success one.
			if(downloadState==3){//完成下载,表示该文件已下载
				String downloadPath = FileUtil.VIDEO_FILE_PATH;
				File file = new File(downloadPath+entity.getLocalname());
				try {
					FileUtil.saveFileToDCIMCamera(fragment.view.getContext(),file);
					xToast.makeText(fragment.view.getContext(), fragment.getResources().getString(R.string.photos_save_to_album_ok)).show();
				} catch (Exception e) {
					xToast.makeText(fragment.view.getContext(), fragment.getResources().getString(R.string.photos_save_to_album_failed)).show();
				}
			}
		}
	}
	class downloadBtnOnClickListener implements OnClickListener{
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;
		public downloadBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position){
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int downloadState = entity.getDownloadStatus();
			if(downloadState==0){//表示该文件还未下载
	    		// A file over 150 MiB only shows a notice whose confirm button does nothing; the
	    		// download below is queued anyway.
	    		if(Integer.valueOf(entity.getSize())>150*1024*1024){
	    			LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
	    			View deleteDialog = layoutInflater.inflate(R.layout.notice_dialog, null);
	    			TextView textView = (TextView)deleteDialog.findViewById(R.id.dialog_title1);
	    			textView.setText(fragment.getActivity().getString(R.string.filemanager_big_file_tip));
		    		new AlertDialog.Builder(fragment.getActivity()).setTitle(null).setView(deleteDialog).setNegativeButton(fragment.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
	        			@Override
	        			public void onClick(DialogInterface arg0, int arg1) {
	        				
	        			}}).show();
	    		}
	    		
				// The position becomes the download id, which stopDownload(position) later uses to
				// cancel the queued download.
				entity.setId(position);
				entity.setDownloadStatus(4);
				DownloadFile fileinfo = new DownloadFile();
				fileinfo.filename = entity.getName();
				fileinfo.downloadID = entity.getId();
				fileinfo.downloadState = 4;
				fileinfo.downloadSize = entity.getDownProgress();
				fileinfo.totalSize = Integer.valueOf(entity.getSize());
				fileinfo.filepath = entity.getPath();
				fileinfo.timecode = entity.getTimecode();
				
				// Only this holder's views are updated here, not the whole list; the model already
				// holds status 4, so the next bind shows the same waiting state.
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
				mDownloadManager.startDownload(fileinfo);
			}
			else if(downloadState==2){//正在下载,停止下载
				// Stops the running download through the manager; the entity's status is not
				// changed here.
				mDownloadManager.stopIngDownload();
			}
			else if(downloadState==4){// 等待下载,取消下载
				// Cancelling a queued download resets the entry to 0 here before the manager is
				// asked to stop it.
				entity.setDownloadStatus(0);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.drawable.download_btn_img);
				mDownloadManager.stopDownload(position);//停止文件下载
			}
			
		}
	}
	/**
	 * 刷新指定位置的列表项
	 * @param index
	 */
	private void updateView(int index) {
		// Redraws only a row that is on screen. getChildAt counts from the first visible row, so
		// position 12 with position 10 first on screen is child 2. Rows off screen pick up the new
		// state from the entity on their next getView.
		final int firstVisiblePosition = listView.getFirstVisiblePosition();
		final int lastVisiblePosition = listView.getLastVisiblePosition();
		if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
			View view = this.listView.getChildAt(index - firstVisiblePosition);
			SDCardFileEntity entity = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// Save is reset to its disabled image first, and only status 3 restores it. Statuses
			// other than 0, 2 and 3 fall to the default case, which shows the progress area.
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal_dis);
			int downloadState = entity.getDownloadStatus();
			switch (downloadState) {
			case 0://表示该文件还未下载
				holder.download_btn_img.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
		    	holder.download_progress_layout.setVisibility(View.GONE);
		    	holder.download_progressbar.setProgress(entity.getDownProgress());
				break;
			case 2://正在下载,显示进度
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_text.setText(entity.getDownProgress()+"%");
				holder.download_progressbar.setProgress(entity.getDownProgress());
				break;
			case 3://完成下载,表示该文件已下载
				holder.download_btn_img.setImageResource(R.drawable.download_already_btn);
				holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
		    	holder.download_progress_layout.setVisibility(View.GONE);
		    	view.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
				break;
			default:
				holder.download_alreay_text.setVisibility(View.GONE);
		    	holder.download_progress_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag so that getView and updateView
	 * skip findViewById.
	 */
	class ViewHolder {
		public ImageView file_thumb_img;
		public TextView  nameText;
		public ImageView tag_image;
		public TextView timeText;
		public TextView sizeText;
		public ImageView select_img;
		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
    	public ProgressBar download_progressbar;
		public TextView download_progress_text;
		public ImageView save_btn_img;
	}

	/**
	 * Fades a loaded thumbnail in over 500 ms only the first time its URI finishes loading. The
	 * list is static and synchronized, so it is shared by every adapter and may be touched from
	 * the loader's callback threads; it gains one entry per new URI and is never cleared here.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
