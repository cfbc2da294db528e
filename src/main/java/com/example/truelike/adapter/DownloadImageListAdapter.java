/*
 * Fills a ListView with image entries from a camera device or local storage, binds each row's
 * thumbnail, name, time, size and download state, and routes row buttons to downloading, sharing,
 * saving to the album and a full-screen pager. Downloads are queued on the DownloadManager1
 * singleton, and the constructor registers mHandler to receive its progress messages. mHandler
 * matches each message back to a row through listIndexMap, keyed by name plus timecode, and
 * redraws that row in place with updateView. setListView must be called before the first progress
 * message arrives, because updateView reads the list's visible range. Thumbnail taps toggle
 * selection and report the row position to the caller's handler.
 */
package com.example.truelike.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.truelike.activity.ImagePager2Activity;
import com.example.truelike.fragment.DownLoadImageFrag;
import com.example.truelike.util.DownloadManager1;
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

public class DownloadImageListAdapter extends BaseAdapter{
	private LayoutInflater inflater=null; 
	private DownLoadImageFrag fragment;
	private ImageLoadingListener animateFirstListener = new  AnimateFirstDisplayListener();
	/**
	 * Maps name+timecode to the entity's index in listViewdatas; initIndexMap builds it and
	 * mHandler reads it to find the row a download update belongs to.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	private ProgressDialog dialog;

	/**
	 * Receives the result of the share button's Wi-Fi check: arg1 above 0 means the device Wi-Fi
	 * check was positive (1 and 2 pick which reconnect request is sent), anything else carries the
	 * entity in obj to share.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) { 
			if (msg.arg1 > 0) {
				final int isDevWiFi = msg.arg1;
				//提示用户已经连接设备的WIFI
				Utils.showDialog(fragment.view.getContext(), fragment.view.getContext().getString(R.string.is_connect_device_wifi), new Utils.LuDialogCallback() {
					
					@Override
					public void onConfirmClicked() {
						// 确定
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if (isDevWiFi == 2) {
									HttpUtils.submitGetData(HttpUtils.MstarReconnectWiFi);
								} else if (isDevWiFi == 1) {
									HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
								}
								
							}
						}).start();
						fragment.view.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						
					}
					
					@Override
					public void onCancelClicked() {
						// 取消
					}
				});
			} else {
				// Only the entity's local path is shared, wrapped in a one-element list.
				SDCardFileEntity entity = (SDCardFileEntity) msg.obj;
				//分享
				ArrayList<String> imagelist = new ArrayList<String>();
				imagelist.add(entity.getLocalpath());
				Utils.shareMedia(fragment.view.getContext(), imagelist, 2);
			}
		
        }
	};

	/**
	 * Row positions are indexes into this list and also serve as download IDs, so if the caller
	 * replaces or reorders it, initIndexMap must be run again or progress updates miss their rows.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	private Handler handler;
	public DownloadManager1 downloadManager;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private ListView listView;
	
	public DownloadImageListAdapter(
			DownLoadImageFrag fragment,
			ArrayList<SDCardFileEntity> sdCardImageDatas,
			Handler handler,
			ImageLoader imageLoader) {
		super();
		// The context comes from the fragment's view, so that view must already exist when the
		// adapter is built.
		this.inflater = (LayoutInflater) fragment.view.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = sdCardImageDatas;
	
		this.handler = handler;
		downloadManager = DownloadManager1.getInstance();
		// Progress from the shared manager is delivered to mHandler, which maps it back onto this
		// adapter's rows.
		downloadManager.setHandler(mHandler);
		this.imageLoader = imageLoader;
		// Pending, missing and failed thumbnails all show picture_no; loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder() 
        .showStubImage(R.drawable.picture_no)          // resource or drawable  
        .showImageForEmptyUri(R.drawable.picture_no)  // resource or drawable   
        .showImageOnFail(R.drawable.picture_no)       // resource or drawable   
        .cacheInMemory(true)
        .cacheOnDisc(true)   
        .build(); 
		
		this.initIndexMap();

	}
	/**
	 * Rebuilds the lookup from scratch: an entry named a.jpg with timecode 123 at index 5 gives
	 * key "a.jpg123" → 5. Keys join without a separator, so if two entries produce the same
	 * string, the later index wins.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity data = listViewdatas.get(i);
				listIndexMap.put(data.getName()+data.getTimecode(), i);
			}
		}
	}
	
	public void setListView(ListView listView){
		this.listView = listView;
	}
	
	/**
	 * images holds row positions as decimal strings. Sizes of entries not yet downloaded (status
	 * 3) are summed in a long and compared with 3*1024*1024*50 = 157,286,400 bytes; two 100 MB
	 * files give 209,715,200 and return true. Each size must parse as an int or Integer.valueOf
	 * throws.
	 */
	public boolean isDownloadBigger(ArrayList<String> images) { 
		long totalSize = 0l;
		for (int i = 0; i < images.size(); i++) {
			String imageIndex = images.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer
					.valueOf(imageIndex));
			if (entity.getDownloadStatus() != 3) {
				totalSize+=Integer.valueOf(entity.getSize());
			}

		}
		//150MB
		if (totalSize > 3*1024*1024*50) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Runs in two passes: the first marks every entry not yet downloaded as waiting (4) and
	 * refreshes the list so those rows show waiting before anything is queued; the second builds a
	 * DownloadFile for each and hands it to the manager.
	 */
	public void batchDownload(ArrayList<String> images) {
		for (int i = 0; i < images.size(); i++) {
			String imageIndex = images.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer
					.valueOf(imageIndex));
			if (entity.getDownloadStatus() != 3) {
				// 添加到下载列表
				entity.setDownloadStatus(4);
			}

		}
		this.notifyDataSetChanged();
		for (int i = 0; i < images.size(); i++) {
			String imageIndex = images.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer
					.valueOf(imageIndex));
			if (entity.getDownloadStatus() != 3) {

				// The row position becomes the download ID, matching what the single-row download
				// button does.
				entity.setId(Integer.valueOf(imageIndex));
				// 添加到下载列表
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();// 文件名称
				downloadFile.downloadID = entity.getId();// 下载序号
				downloadFile.downloadState = 4;// 等待下载
				// Queued with the entity's current progress as the starting size.
				downloadFile.downloadSize = entity.getDownProgress();// 下载进度
				downloadFile.totalSize = Integer.valueOf(entity.getSize());

				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();

				downloadManager.startDownload(downloadFile);
			}

		}
	}
	
	@Override
	public int getCount() {
		return listViewdatas.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	/**
	 * Rows are not clickable through the ListView's item click; taps are handled by listeners set
	 * on the row and its child views in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Recycled rows keep their ViewHolder in the view tag. Every view and listener is set again on
	 * each call, because a recycled row still shows the previous entry's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
	
		final SDCardFileEntity entity = listViewdatas.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_listitem,null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView)convertView.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView)convertView.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView)convertView.findViewById(R.id.file_tag_img);
			
			holder.timeText = (TextView)convertView.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView)convertView.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView)convertView.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView)convertView.findViewById(R.id.download_btn_img);
			holder.save_btn_img = (ImageView)convertView.findViewById(R.id.save_btn_img);
			holder.download_alreay_text = (TextView)convertView.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout)convertView.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar)convertView.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView)convertView.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.drawable.download_tag_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		//换成Mb
		float value = Float.valueOf(entity.getSize()).floatValue();
		int result = Math.round((value/(1024*1024))*100);
		float Msize = (float)result/100;
		holder.sizeText.setText(""+Msize+"Mb");
	
		// Resetting to the placeholder first stops a recycled row from showing the old thumbnail
		// while the new one loads.
		holder.file_thumb_img.setImageResource(R.drawable.picture_no);
		//do loadimage
		if(entity.isLocalFile()){
			// Local files are loaded through the Uri that Utils.getUriForFile returns for the
			// path.
			String imagePath = Utils.getUriForFile(fragment.view.getContext(), entity.getLocalpath()).toString();
			 imageLoader.displayImage(imagePath, holder.file_thumb_img, options, animateFirstListener); 
		}else{
			//根据设备类型拼接缩略图地址
			String url = null;
			String devicePath = entity.getPath();
			// For nvt devices, the first three characters of the path are dropped and backslashes
			// become slashes before it replaces FileNameXXX in the template; a path like
			// A:\PHOTO\x.jpg becomes PHOTO/x.jpg. Other devices append the whole slash-converted
			// path to MSTAR_HOST over http.
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_nvt){
				String fileimage = devicePath.substring(3,devicePath.length()).replace("\\", "/");
				url = HttpUtils.getImageFilesImage.replace("FileNameXXX", fileimage);
			}else{
				String tmpPath = devicePath.replace("\\", "/");
				url = "http://" + HttpUtils.MSTAR_HOST+tmpPath;
			}
			
			imageLoader.displayImage(url, holder.file_thumb_img, options, animateFirstListener); 
		}

		

		if (entity.isSelect()) {
			holder.select_img.setVisibility(ImageView.VISIBLE);
		} else {
			holder.select_img.setVisibility(ImageView.GONE);

		}
		// The tap flips the entity's flag and the marker directly, without redrawing the list,
		// then reports the row to the caller's handler as what=2 with the position in arg1.
		holder.file_thumb_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (entity.isSelect()) {
					holder.select_img.setVisibility(ImageView.GONE);
					entity.setSelect(false);
				} else {
					holder.select_img.setVisibility(ImageView.VISIBLE);
					entity.setSelect(true);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		// For local files the download button becomes a share button; both the share and save
		// listeners act only when the entity's status is 3.
		if (entity.isLocalFile()) {
			holder.download_btn_img.setImageResource(R.drawable.share_btn_img);
			// 已下载
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
			convertView.setOnClickListener(new LookImageListener(entity.getLocalname()));
			
			holder.download_btn_img.setOnClickListener(new shareBtnOnClickListener(
					entity, holder, position));
				holder.save_btn_img
						.setOnClickListener(new saveBtnOnClickListener(entity,holder, position));
		} else {
			int status = entity.getDownloadStatus();
			holder.save_btn_img
					.setImageResource(R.drawable.download_savelocal_dis);
			// 未下载
			if (status == 0) {
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				convertView.setOnClickListener(null);

			}
			else if (status == 1) {
				convertView.setOnClickListener(null);
			}
			// 正在下载
			else if (status == 2) {
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_progressbar.setProgress(entity.getDownProgress());
				holder.download_progress_text.setText(entity.getDownProgress()+"%");
				convertView.setOnClickListener(null);
			}
			//等待下载
			else if (status == 4) {
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				convertView.setOnClickListener(null);

			} else if(status == 3){
				
				holder.download_btn_img
						.setImageResource(R.drawable.download_already_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
				convertView.setOnClickListener(new LookImageListener(entity.getLocalname()));
			}
		
			// The download and save listeners are attached for every status and read the status
			// only when tapped, so they follow changes made later by mHandler without being
			// rebound.
			holder.download_btn_img
					.setOnClickListener(new downloadBtnOnClickListener(entity,
							holder, position));
			holder.save_btn_img
					.setOnClickListener(new saveBtnOnClickListener(entity,
							holder, position));
		}
		return convertView;
	}

	

	class ViewHolder{

		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;
		public ImageView save_btn_img;
		
		
		public ImageView file_thumb_img;
		public ImageView select_img;
	
		public ImageView tag_image;
		public TextView nameText;
		public TextView timeText;
		public TextView sizeText;
	}
	
	/**
	 * Acts on the status at tap time: 0 queues the file and shows waiting at once, 2 stops the
	 * running download, 4 cancels the queued entry and reverts to not downloaded. Other statuses
	 * are ignored.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == 0) {
				// The row position becomes the download ID; the same position is passed to
				// stopDownload when a waiting entry is cancelled.
				entity.setId(position);
				// 添加到下载列表
				entity.setDownloadStatus(4);
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();// 文件名称
				downloadFile.downloadID = entity.getId();// 下载序号
				downloadFile.downloadState = 4;// 等待下载
				downloadFile.downloadSize = entity.getDownProgress();// 下载进度
				downloadFile.totalSize = Integer.valueOf(entity.getSize());
				
				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();
				
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				downloadManager.startDownload(downloadFile);

			} else if (status == 2) {// 停止下载
				// Neither the entity nor the row is changed here; the new state appears only when
				// the manager reports it through mHandler.
				downloadManager.stopIngDownload();

			} else if (status == 4) {
				entity.setDownloadStatus(0);
				// 从下载列表删除
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				downloadManager.stopDownload(position);

			} 

		}
	}
	
	class shareBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public shareBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only downloaded entries (status 3) are shared. The network rebind and Wi-Fi check
			// run off the UI thread, and their result goes to mUIHandler with the entity attached
			// so the share branch can use it.
			int status = entity.getDownloadStatus();
			if (status == 3) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Utils.rebindNetwork(fragment.view.getContext());
						int isDevWiFi = Utils.isDeviceWiFi(fragment.view.getContext());
						Message msg = new Message();
						msg.arg1 = isDevWiFi;
						msg.obj = entity;
						mUIHandler.sendMessage(msg);
						
					}
				}).start();
			} 

		}
	}

	
	class saveBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public saveBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == 3) {
				// The file is found by the entity's local name under IMAGE_FILE_PATH. Any
				// exception while copying it into the album shows the failure toast instead of
				// propagating.
				String filepath =FileUtil.IMAGE_FILE_PATH + entity.getLocalname();
				File mediaFile = new File(filepath);
				try {
					FileUtil.saveFileToDCIMCamera(fragment.view.getContext(), mediaFile);
					xToast.makeText(fragment.view.getContext(), fragment.getResources().getString(R.string.photos_save_to_album_ok)).show();
				} catch (Exception e) {
					xToast.makeText(fragment.view.getContext(), fragment.getResources().getString(R.string.photos_save_to_album_failed)).show();
				}
			} 
		}
	}
	
	

	// 查看大图
	class LookImageListener implements View.OnClickListener {
		String filename;

		public LookImageListener(String filename) {
			this.filename = filename;
		}

		public void onClick(View v) {
			ArrayList<String> imageList = new ArrayList<String>();
			int position = 0;
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity entity = listViewdatas.get(i);
				if (entity.getDownloadStatus() == 3) {
					imageList.add("file://" + FileUtil.IMAGE_FILE_PATH
							+ entity.getLocalname());

					if (filename.equals(entity.getLocalname())) {
						position = i;
					}
				} else {
					imageList.add("NOIMAGE");
				}

			}
			String[] dataArray = imageList.toArray(new String[imageList.size()]);	
			Intent data = new Intent(fragment.getActivity(), ImagePager2Activity.class);
			data.putExtra("dataArray", dataArray);
			data.putExtra("dataPosition", position);
			fragment.startActivity(data);

		}

	}
	
	/**
	 * Each message must carry a DownloadFile in obj. Its key is built the same way initIndexMap
	 * builds keys; keys not in the map are ignored. Progress, state and local name are copied onto
	 * the entity, then only that row is redrawn.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			DownloadFile downloadFile = (DownloadFile) msg.obj;
			String key = downloadFile.filename+downloadFile.timecode;
			Integer index = listIndexMap.get(key);
			if (index != null) {
				SDCardFileEntity entity = listViewdatas.get(index);
				entity.setDownProgress(downloadFile.downloadSize);
				entity.setDownloadStatus(downloadFile.downloadState);
				entity.setLocalname(downloadFile.localname);
				updateView(index);
			}
		}

	};


	/**
	 * Only a visible row is redrawn. Its child index is counted from the first visible position:
	 * with rows 10–15 on screen, index 12 is child 2. Rows off screen pick up the new values on
	 * their next getView.
	 */
	private void updateView(Integer index) {
		int visiblepos = listView.getFirstVisiblePosition();
		int lastvisiblepos = listView.getLastVisiblePosition();
		if (index >= visiblepos && index <= lastvisiblepos) {
			View view = listView.getChildAt(index - visiblepos);
			SDCardFileEntity entity = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			// The save button is disabled first and turned back on only for status 3.
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal_dis);
			int status = entity.getDownloadStatus();
			 if (status == 0) {
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(entity.getDownProgress());
				
			} else if(status==2){
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);

				
				holder.download_progressbar.setProgress(entity.getDownProgress());
				holder.download_progress_text.setText(entity.getDownProgress()+"%");

			}
			else if (status == 3) {
				// 已下载
				holder.download_btn_img
						.setImageResource(R.drawable.download_already_btn);
				holder.save_btn_img
						.setImageResource(R.drawable.download_savelocal);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				view.setOnClickListener(new LookImageListener(entity
						.getLocalname()));
			} else {
				//进度条
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
			}
			 

		}

	}
	
	/**
	 * Fades in a thumbnail only the first time its URI finishes loading. The URI list is static,
	 * so it is shared by every listener instance, and it is wrapped as a synchronized list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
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
