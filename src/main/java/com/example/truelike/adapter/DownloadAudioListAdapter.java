/*
 * Shows a list of audio files from the device as rows with name, time, size in MB, a selection
 * mark and a download state, and drives their downloads through the shared DownloadManager3
 * instance. Buttons in each row start a download, cancel a queued one, stop the running one, play
 * a finished file or share it. Progress reports from the manager arrive on mHandler, which finds
 * the row through listIndexMap by name plus timecode, copies progress, state and local name into
 * the entity, and redraws only that row through updateView. setListView must be called before any
 * report reaches updateView, and initIndexMap must be rerun whenever listViewdatas changes, or
 * reports land on the wrong row or are dropped.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.truelike.fragment.DownLoadAudioFrag;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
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

public class DownloadAudioListAdapter extends BaseAdapter {

	private DownLoadAudioFrag fragment;
	/**
	 * Each entity's position in this list is also used as its download ID when a download is
	 * started or cancelled.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	private LayoutInflater inflater = null;

	private Handler handler;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DownloadManager3 mDownloadManager;

	public DownloadAudioListAdapter(DownLoadAudioFrag fragment,
			ArrayList<SDCardFileEntity> list, Handler handler,
			ImageLoader imageLoader) {
		// The fragment's view must already exist, since its context supplies the inflater here and
		// the context for every dialog and intent later.
		inflater = (LayoutInflater) fragment.view.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = list;
		this.handler = handler;
		mDownloadManager = DownloadManager3.getInstance();
		// Registers this adapter's mHandler with the shared manager so that progress reports come
		// back to this list.
		mDownloadManager.setHandler(mHandler);

		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_no_audio)
				.showImageForEmptyUri(R.drawable.picture_no_audio)
				.showImageOnFail(R.drawable.picture_no_audio).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Built at once so that the first progress report can already be matched to a row.
		initIndexMap();
	}

	/**
	 * Maps file name + timecode to the item's position in the list.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();

	/**
	 * The key is the name joined directly to the timecode, e.g. "a.mp3" and "1200" give
	 * "a.mp31200"; if two entries share a key, the later position wins.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity entity = listViewdatas.get(i);
				listIndexMap.put(entity.getName() + entity.getTimecode(), i);
			}
		}
	}

	private ListView listView;

	public void setListView(ListView lv) {
		listView = lv;
	}

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI is shown; the list of shown
	 * URIs is static, so it is shared by every instance for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	/**
	 * The ids are list positions written as decimal strings. Sizes are parsed from strings with
	 * Integer.valueOf, so a non-numeric size throws. Entries in state 3 are left out of the total.
	 */
	public boolean isDownloadBigger(ArrayList<String> choseDownloadIds) {
		long totalsize = 0;
		for (int i = 0; i < choseDownloadIds.size(); i++) {
			String index = choseDownloadIds.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(index));
			if(entity.getDownloadStatus() != 3){
				// The total is a long, so many large files can be summed without overflow.
				totalsize += Integer.valueOf(entity.getSize());
			}
		}
		// The limit is 150 MiB, 157,286,400 bytes; two files of 100 MiB each total 209,715,200 and
		// give true.
		if (totalsize > 150 * 1024 * 1024)
			return true;
		return false;
	}

	/**
	 * Works in two passes. The first pass marks every chosen entry not in state 3 as waiting (4)
	 * and redraws, so all rows show waiting before any work starts. The second pass hands each of
	 * them to the manager.
	 */
	public void batchDownload(ArrayList<String> choseDownloadIds) {
		for (int i = 0; i < choseDownloadIds.size(); i++) {
			String index = choseDownloadIds.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(index));
			if (entity.getDownloadStatus() != 3) {
				entity.setDownloadStatus(4);
			}
		}
		notifyDataSetChanged();
		for (int i = 0; i < choseDownloadIds.size(); i++) {
			String index = choseDownloadIds.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(index));
			// This check passes for the same entries as in the first pass, since those were all
			// set to 4, not 3.
			if (entity.getDownloadStatus() != 3) {
				// The list position becomes the download ID, which stopDownload later receives to
				// cancel a queued file.
				entity.setId(Integer.valueOf(index));
				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = 4;
				// The progress so far, in percent, is passed on.
				file.downloadSize = entity.getDownProgress();
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();
				mDownloadManager.startDownload(file);
			}
		}

	}

	public int getCount() {
		return listViewdatas.size();
	}

	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With every item disabled the ListView's own item click and selection are off; all
	 * interaction comes from the listeners set in getView.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are recycled through the ViewHolder kept in the view's tag, so visibility, images and
	 * click listeners are set on each bind rather than only when a row is inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final SDCardFileEntity entity = listViewdatas.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) convertView
					.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) convertView
					.findViewById(R.id.file_tag_img);

			holder.timeText = (TextView) convertView
					.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) convertView
					.findViewById(R.id.select_tag_img);
			
			holder.download_btn_img = (ImageView) convertView
					.findViewById(R.id.download_btn_img);
			holder.save_btn_img = (ImageView) convertView.findViewById(R.id.save_btn_img);
			holder.download_alreay_text = (TextView) convertView
					.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) convertView
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) convertView
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			// The tag image is the same on every row, so it is set only when the row is inflated.
			holder.tag_image.setImageResource(R.drawable.download_tag_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// The size string is bytes; dividing by 1,048,576 and rounding to two places turns
		// 3,500,000 into 3.33786, then round(333.786) = 334, shown as "3.34Mb".
		float s_size = Float.valueOf(entity.getSize())
				/ (1024 * 1024);
		s_size = (float) (Math.round(s_size * 100)) / 100;

		holder.sizeText.setText(String.valueOf(s_size) + "Mb");
		
		
		// The thumbnail always shows the static audio picture; tapping it toggles selection
		// instead of opening anything.
		holder.file_thumb_img.setImageResource(R.drawable.picture_no_audio);
		if(entity.isSelect()){
			holder.select_img.setVisibility(View.VISIBLE);
		} else {
			holder.select_img.setVisibility(View.GONE);
		}
		// A final copy is needed for the anonymous listener; because the listener is set again on
		// each bind, it always refers to the row's current entity and holder.
		final ViewHolder holder1 = holder;
		holder.file_thumb_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(entity.isSelect()){
					 holder1.select_img.setVisibility(View.GONE);
					 entity.setSelect(false);
					 }else{
						 holder1.select_img.setVisibility(View.VISIBLE);
						 entity.setSelect(true);
					 }
					 // Tells the fragment's handler, as what 2 with the position in arg1, that
					 // this row's selection changed.
					 Message message = new Message();
					 message.what = 2;
					 message.arg1 = position;
					 handler.sendMessage(message);
					
			}
		});
		// The save button is hidden on every row, although its listener is still attached below.
		holder.save_btn_img.setVisibility(View.GONE);
		// For a local file the download button shows the share icon and its listener shares the
		// file instead.
		if (entity.isLocalFile()) {
			holder.download_btn_img.setImageResource(R.drawable.share_btn_img);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
			convertView.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
			holder.download_btn_img.setOnClickListener(new shareBtnOnClickListener(entity, holder,position));
			holder.save_btn_img.setOnClickListener(new saveBtnOnClickListener(entity, holder,position));
		} else {
			final int state = entity.getDownloadStatus();
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal_dis);
			if (state == 0) {
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				convertView.setOnClickListener(null);
			} else if (state == 4) {
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text
						.setText(R.string.waitdownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				convertView.setOnClickListener(null);

			} else if (state == 1) {
				convertView.setOnClickListener(null);
			} else if (state == 2) {
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_progressbar.setProgress(entity.getDownProgress());
				holder.download_progress_text.setText(entity.getDownProgress() + "%");
				convertView.setOnClickListener(null);
			} else if (state == 3) {
				holder.download_btn_img
						.setImageResource(R.drawable.download_already_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text
						.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
				convertView.setOnClickListener(new videoPlayerListener(entity
						.getLocalname()));
			}
			// Attached in every remote state; the listener reads the entity's state at click time
			// to decide what to do.
			holder.download_btn_img
					.setOnClickListener(new downloadBtnOnClickListener(entity,
							holder,position));
			holder.save_btn_img.setOnClickListener(new saveBtnOnClickListener(entity, holder,position));

		}
		return convertView;
	}

	class ViewHolder {
		public ImageView file_thumb_img;
		public ImageView tag_image;
		public ImageView select_img;
		public TextView nameText;
		public TextView timeText;
		public TextView sizeText;

		public ImageView download_btn_img;
		public ImageView save_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;
	}

	class videoPlayerListener implements View.OnClickListener {
		String filename;

		public videoPlayerListener(String name) {
			filename = name;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String songFile = FileUtil.AUDIO_FILE_PATH + filename;
			File file = new File(songFile);

			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				uri = FileProvider.getUriForFile(fragment.view.getContext(),
						fragment.view.getContext().getPackageName()
								+ ".fileprovider", file);
			else
				uri = Uri.fromFile(file);
			it.setDataAndType(uri, "video/*");
			fragment.view.getContext().startActivity(it);
		}
	}

	class shareBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public shareBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder,int p) {
			this.entity = entity;
			this.holder = holder;
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			// Only a finished download (state 3) is shared; a click in any other state does
			// nothing.
			if (entity.getDownloadStatus() == 3) {
					// The network rebind and Wi-Fi check run on a new thread, and the result, with
					// the entity, is posted to mUIHandler to act on.
					final Thread checkWifi = new Thread(new Runnable() {
						@Override
						public void run() {
							Utils.rebindNetwork(fragment.view.getContext());
							int isDevWiFi = Utils.isDeviceWiFi(fragment.view.getContext());
							Message msg = new Message();
							msg.arg1 = isDevWiFi;
							msg.obj = entity;
							mUIHandler.sendMessage(msg);
						}
					});
					checkWifi.start();
			}
		}
		
	}
	
	private ProgressDialog dialog;
	/**
	 * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * builds the adapter. A positive arg1 from isDeviceWiFi stops sharing and asks the user to
	 * confirm instead; zero or below shares the entity's local path.
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			if(msg.arg1 > 0){
				final int isDevWiFi = msg.arg1;
				Utils.showDialog(fragment.view.getContext(),
						fragment.view.getContext().getString(R.string.is_connect_device_wifi), new Utils.LuDialogCallback() {
					@Override
					public void onConfirmClicked() {
						new Thread(new Runnable(){
							@Override
							public void run() {
								// The reconnect request runs on its own thread; any value other
								// than 1 or 2 sends no request but still opens the Wi-Fi settings.
								if(isDevWiFi == 2){
									HttpUtils.submitGetData(HttpUtils.MstarReconnectWiFi);
								}else if(isDevWiFi == 1){
									HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
								}
							}
						}).start();
						fragment.view.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}

					@Override
					public void onCancelClicked() {
					}
				});
			}else{
				SDCardFileEntity entity = (SDCardFileEntity)msg.obj;
				ArrayList<String> audioFileList = new ArrayList<String>();
				audioFileList.add(entity.getLocalpath());
				Utils.shareMedia(fragment.view.getContext(),audioFileList, 3);
			}
		}
	};
	
	class saveBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public saveBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder,int p) {
			this.entity = entity;
			this.holder = holder;
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			// Unlike the share button, this shares the path built from AUDIO_FILE_PATH and the
			// local name, and runs no Wi-Fi check first.
			if (entity.getDownloadStatus() == 3) {
				ArrayList<String> audioFileList = new ArrayList<String>();
				audioFileList.add(FileUtil.AUDIO_FILE_PATH+entity.getLocalname());
				Utils.shareMedia(fragment.view.getContext(),audioFileList, 3);
			}
		}
		
	}

	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder,int p) {
			this.entity = entity;
			this.holder = holder;
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			// State 0 starts a download, 2 stops the running one, 4 cancels a queued one; any
			// other state ignores the click.
			int state = entity.getDownloadStatus();
			if (state == 0) {
				// A file over 150 MiB only gets an information dialog whose button does nothing;
				// the download below starts either way.
				if (Integer.valueOf(entity.getSize()) > 150 * 1024 * 1024) {
					LayoutInflater factory1 = LayoutInflater.from(fragment
							.getActivity());
					View view1 = factory1.inflate(
							R.layout.notice_dialog, null);
					TextView head = (TextView) view1
							.findViewById(R.id.dialog_title1);
					head.setText(fragment.getActivity().getString(
							R.string.filemanager_big_file_tip));
					new AlertDialog.Builder(fragment.getActivity())
							.setTitle(null)
							.setView(view1)
							.setNegativeButton(
									fragment.getResources().getString(
											R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
				entity.setId(position);
				entity.setDownloadStatus(4);
				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = 4;
				file.downloadSize = entity.getDownProgress();
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();
				// The row is updated directly rather than through notifyDataSetChanged, so only
				// this row redraws.
				holder.download_alreay_text
						.setText(R.string.waitdownload);
				holder.download_btn_img
						.setImageResource(R.drawable.stop_btn_img);
				mDownloadManager.startDownload(file);
			} else if (state == 2) {
				// No ID is passed, so the manager stops whichever download is running.
				mDownloadManager.stopIngDownload();
			} else if (state == 4) {
				entity.setDownloadStatus(0);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img
						.setImageResource(R.drawable.download_btn_img);
				// The position was used as the download ID when the file was queued, so it names
				// the same file here.
				mDownloadManager.stopDownload(position);
			}
		}
	}

	/**
	 * Redraws one row in place when a report arrives; a row off screen is skipped because getView
	 * will draw it from the entity when it scrolls in.
	 */
	private void updateView(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		// The index becomes a child offset: with the first visible position 10, index 13 is child
		// 3.
		int offset = index - visiblePos;
		if ((index < visiblePos) || (index > listView.getLastVisiblePosition()))
			return;

		View convertView = listView.getChildAt(offset);
		SDCardFileEntity entity = listViewdatas.get(index);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.save_btn_img.setImageResource(R.drawable.download_savelocal_dis);
		int state = entity.getDownloadStatus();
		if (state == 0) {
			holder.download_btn_img
					.setImageResource(R.drawable.download_btn_img);

			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_progressbar.setProgress(entity.getDownProgress());
		} else if (state == 2) {
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_text.setText(entity.getDownProgress()
					+ "%");

			holder.download_progressbar.setProgress(entity.getDownProgress());
		} else if (state == 3) {
			holder.download_btn_img
					.setImageResource(R.drawable.download_already_btn);
			holder.save_btn_img.setImageResource(R.drawable.download_savelocal);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			convertView.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
		} else {
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each message from the manager carries a DownloadFile in obj.
			DownloadFile file = (DownloadFile) msg.obj;
			// Must be built the same way as the keys in initIndexMap; an unknown key means the
			// report is ignored.
			String key = file.filename + file.timecode;
			Integer index = listIndexMap.get(key);
			if (null != index) {

				SDCardFileEntity entity = listViewdatas.get(index);

				entity.setDownProgress(file.downloadSize);
				entity.setDownloadStatus(file.downloadState);
				entity.setLocalname(file.localname);
				// State 5 shows a spinner the user cannot cancel; the next report in any other
				// state dismisses it and redraws the row.
				if(entity.getDownloadStatus() == 5){
					try{
					dialog = new ProgressDialog(fragment.getActivity());
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(fragment.getActivity()
							.getString(R.string.operation_wait));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					}catch(Exception e){}
				}else{
					if(dialog != null)
						dialog.dismiss();
				updateView(index);
				}
			}

		}

	};

}
