/*
 * Shows a list of SDCardFileEntity videos through DownloadVideoListAdapter, tracks a
 * multi-selection by list position, and runs batch delete, download or save-to-album on the
 * selected entries. isLocalFile picks the mode: local mode deletes files on the phone and copies
 * them into the DCIM camera folder, while device mode sends delete requests over HTTP and starts
 * adapter batch downloads. Background threads report back through DownLoadVideoHandler (refresh,
 * selection change, progress, delete result) and UiHandler (album save result), and those handlers
 * update views, dialogs and the callback. onCreateView must run before any click, handler or
 * dialog path, because it creates the views, the context and videoFragHandler.
 */
package com.example.truelike.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.truelike.adapter.DownloadVideoListAdapter;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

/**
 * Lists the device's or the phone's video files. Selection is kept as list positions in
 * selectItem, so every position there must refer to the current videoList.
 */
public class DownLoadVideoFrag  extends Fragment{

	public DownloadVideoListAdapter adapter;
	public ListView listview;
	public Context context;
	public DownLoadVideoHandler videoFragHandler;
	public View view;
	
	public LinearLayout downlayout;//底部下载删除按钮layout
	public ImageView downloadBtn;//下载按钮
	public ImageView deleteBtn;//删除按钮
	public TextView downloadselectnumber;// 已选择文件个数
	
	public ArrayList<SDCardFileEntity> videoList;
	public ProgressDialog loadingDialog;
	public ArrayList<String> selectItem = new ArrayList<String>();//选择的图片列表
	/**
	 * DecimalFormat with pattern "###.00" always prints two decimals and needs no integer digit,
	 * so 3.5 becomes "3.50" and 0.5 becomes ".50".
	 */
	public DecimalFormat df2  = new DecimalFormat("###.00");
	
	/**
	 * Codes 1 and 2 go to UiHandler, and code 3 goes to DownLoadVideoHandler. Code 1 therefore
	 * means a save succeeded on one handler and only a refresh on the other.
	 */
	private static final int g_showSaveSucceedMsg = 1;
	private static final int g_showSaveFailedMsg = 2;
	private static final int g_deleteFilesMsg = 3;	
	
	private TextView nofileview;// 没有文件时提示
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DownloadVideoFragCallback mInterface;
	/**
	 * Chooses between phone files (true) and files on the device (false) for the delete and
	 * download buttons.
	 */
	private boolean isLocalFile = false;
	private UiHandler mHandler = new UiHandler();
	
	/**
	 * Before onCreateView the adapter is null, so only initDataList runs and the entities' select
	 * flags stay as they were. After it, the flags, the adapter data, the empty-list hint, the
	 * selection and the callback are all reset.
	 */
	public void setDataList(ArrayList<SDCardFileEntity> list)
	{
		videoList = list;
		initDataList();
		if(adapter != null)
		{
			adapter.listViewdatas = videoList;
			for(int i = 0; i < videoList.size(); i++)
			{
				SDCardFileEntity entity = videoList.get(i);
				entity.setSelect(false);
			}
			nofileview.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);

			adapter.initIndexMap();

			// Clears selectItem so that no old position is applied to the new list.
			selectCancer();
			if(mInterface != null){

				mInterface.willSelectAll(false);
			}
		}
	}
	
	
	public DownLoadVideoFrag(ArrayList<SDCardFileEntity> videoList, boolean isLocalFile, DownloadVideoFragCallback mInterface)
	{
		this.videoList = videoList;
		this.isLocalFile = isLocalFile;
		this.mInterface = mInterface;
	}

	/**
	 * For the system, which re-creates a fragment through its no-argument constructor; the list
	 * starts empty.
	 */
	public DownLoadVideoFrag()
	{
		this(new ArrayList<SDCardFileEntity>(), false, null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The handler is created here, on the thread running onCreateView, so its messages are
		// handled on that thread.
		view = inflater.inflate(R.layout.download_listview, container,false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		videoFragHandler = new DownLoadVideoHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		if(isLocalFile)
		{
			downloadBtn.setImageResource(R.drawable.download_savelocal_all);//保存到相册
		}
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileview = (TextView) view.findViewById(R.id.nofileview);
		// Marks entries that are already downloaded before the adapter first reads them.
		initDataList();

Log.i("downloadImageFramg",String.valueOf(videoList.size()));
		
		if(videoList.size()>0){
			nofileview.setVisibility(View.GONE);
		}
		nofileview.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
		
		adapter = new DownloadVideoListAdapter(DownLoadVideoFrag.this,videoList,videoFragHandler, imageLoader);
		adapter.setListView(listview);
		
		listview.setAdapter(adapter);
	    listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true)); 
		// A fresh empty selection is created each time the view is made.
		selectItem = new ArrayList<String>();
		setDeletBtnOnclick();
		setDownloadBtnOnclick();
		return view;
	}

	/**
	 * Builds the spinner dialog once and reuses it. It can't be cancelled, so it stays up until a
	 * handler message dismisses it, and it needs context from onCreateView.
	 */
	public void initDialog()
	// 初始化加载对话框
	{
		if (loadingDialog == null)
		{
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false); // 表示设置对话框是否可以终止的
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * An entry named "a.mp4" is checked as FileUtil.VIDEO_FILE_PATH + "/a.mp4". If that file
	 * exists, it gets status 3 and that local name, and entries without a file are left unchanged.
	 */
	public void initDataList(){
		
		for(int i=0 ;i < videoList.size();i++){
			SDCardFileEntity browfileEntity = videoList.get(i);
			String videoPath = browfileEntity.getName();
			String filepath = FileUtil.VIDEO_FILE_PATH+"/"+videoPath;
			Log.d("filepath",filepath);
			if(new File(filepath).exists()){
				browfileEntity.setDownloadStatus(3);
				browfileEntity.setLocalname(videoPath);
			}
		}
		
	}

	/**
	 * Loads a thumbnail for each entry only on the nvt device type, by putting the entry name in
	 * place of FileNameXXX in the image URL. decodeStream yields null when the stream can't be
	 * decoded.
	 */
	class initfileList extends Thread{
		@Override
		public void run() {
			for(int i=0; i < videoList.size();i++){
				SDCardFileEntity browfileEntity = videoList.get(i);
				if(Utils.g_deviceType == Utils.LuDeviceCenterType_nvt){
					String videoPath = browfileEntity.getName();
					Bitmap bitmap = BitmapFactory.decodeStream(HttpUtils.getInptStream(HttpUtils.getVideoFilesImage.replace("FileNameXXX",videoPath)));
					browfileEntity.setBitmap(bitmap);
				}
			}
			// On this handler, code 1 only refreshes the list.
			Message msg = new Message();
			msg.what = 1;
			videoFragHandler.sendMessage(msg);	
		}
	}

	public void setDeletBtnOnclick(){
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				LayoutInflater inflaterDl = LayoutInflater.from(context); 
				View dialogView = inflaterDl.inflate(R.layout.notice_dialog, null);
				TextView confirmText = (TextView) dialogView.findViewById(R.id.dialog_title1);
				confirmText.setText(context.getResources().getString(R.string.confirm_delete_file));
				
				// The positive button, labelled R.string.cancer, only closes the dialog, and the
				// negative button, labelled R.string.confirm, starts the delete.
				new AlertDialog.Builder(context).setTitle(null).setView(dialogView)
				.setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initDialog();
						loadingDialog.show();
						// The spinner stays up until the handler gets message 3 or 10 from the
						// delete thread.
						new Thread(new deleteThread()).start();
					}
				}).show();
			}
		});
		
	}
	
	class deleteThread extends Thread{
		/**
		 * Holds the result of the latest device delete request, and -1 until one is made.
		 */
		private int result = -1;
		@Override   
		public void run() {
			// Set when a selected file could not be deleted.
			boolean failed = false;
			if(isLocalFile){
				// Local mode deletes files on the phone. A file that is still there fails the
				// whole delete, and the list is kept as it is.
				for(int i=0 ;i<selectItem.size();i++){
					String Strindex = selectItem.get(i);
					// selectItem holds positions as decimal strings, so each one is parsed back to
					// an int before indexing videoList.
					SDCardFileEntity browfileEntity = videoList.get(Integer.valueOf(Strindex));
					String localPath = browfileEntity.getLocalpath();
					File deleteFile = new File(localPath);
					try
					{
						// Success is judged by exists() below, not by the return value, so a file
						// that is still there after delete counts as a failure.
						deleteFile.delete();
					}
					catch (Exception e)
					{
						
					}
					// With three files selected, if only the second one remains, failed becomes
					// true, message 10 is sent, and both videoList and selectItem are kept.
					failed |= deleteFile.exists();
				}
				// With nothing selected, failed stays false, the list is rebuilt unchanged, and
				// success is reported.
				if(failed){
					videoFragHandler.sendEmptyMessage(10);
					return;
				}
	            ArrayList<SDCardFileEntity> resList = new ArrayList<SDCardFileEntity>();
	            for ( int position = 0; position < videoList.size(); position++)
	            {
	            	SDCardFileEntity browFile = videoList.get(position);
	            	// The filter runs against the old videoList by position, so it has to finish
	            	// before videoList is reassigned below.
	            	if (!selectItem.contains(String.valueOf(position)))
	            	{
	            		resList.add(browFile);
	            	}
	            }
	            // The list is swapped on this worker thread, and handler case 3 then gives it to
	            // the adapter.
	            videoList = resList;
	            Message msg = new Message();
				msg.what = g_deleteFilesMsg;
				videoFragHandler.sendMessage(msg);		
				selectItem.clear();
			}else{
				Looper.prepare();
				for(int i=0 ;i<selectItem.size();i++){
					String Strindex = selectItem.get(i);
					// Backslashes in the device path are sent as %5c, so a path like
					// A:\VIDEO\x.mp4 becomes A:%5cVIDEO%5cx.mp4.
					String filePath = videoList.get(Integer.valueOf(Strindex)).getPath().replace("\\", "%5c"); 
					if(Utils.g_deviceType == Utils.LuDeviceCenterType_nvt){
						String response = HttpUtils.submitGetData(HttpUtils.deleteOneFile.replace("FileNameXXX",filePath));
						// A result of 0 counts as success here.
						result = new ParseXml().readStringXmlOut(response);
					}else{
						try {
							// On other device types the boolean reply is mapped to 0 or -1, and a
							// JSONException counts as a failure.
							result = HttpUtils.mstarDeleteFile(filePath)?0:-1;
						} catch (JSONException e) {
							e.printStackTrace();
							result = -1;
						}
					}
					// result is overwritten for each file, so failed keeps an earlier failure from
					// being hidden by a later success.
					failed |= result != 0;
				}
				// The list is rebuilt only when every delete request returned 0; otherwise message
				// 10 reports failure.
				if(result==0 && !failed){
					ArrayList<SDCardFileEntity> resList = new ArrayList<SDCardFileEntity>();
		            for ( int position = 0; position < videoList.size(); position++)
		            {
		            	SDCardFileEntity browFile = videoList.get(position);
		            	if (!selectItem.contains(String.valueOf(position)))
		            	{
		            		resList.add(browFile);
		            	}
		            }
		            videoList = resList;
		            Message msg = new Message();
					msg.what = g_deleteFilesMsg;
					videoFragHandler.sendMessage(msg);		
					selectItem.clear();
				}else{
					videoFragHandler.sendEmptyMessage(10);
				}
			}
		}
	}
	
	/**
	 * Handles messages from the adapter and the worker threads: 1 refreshes, 2 syncs a selection
	 * change, 4 sets progress, 9 clears the selection, 3 finishes a successful delete and 10
	 * reports a failed one.
	 */
	class DownLoadVideoHandler extends Handler{
     	public DownLoadVideoHandler(){}
     	public DownLoadVideoHandler(Looper looper){
     		super(looper);
     	}
		@Override
		public void handleMessage(Message msg) {
			Log.d("DownLoadImageHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
		        // 改变adapter显示界面
				case 1:
					adapter.notifyDataSetChanged();
					break;
				//UI更新
				case 2:
					// arg1 is the position whose select flag was already changed, and
					// ListItemChange brings selectItem in line with it.
					int i = msg.arg1;
					ListItemChange(i);
					break;
				//下载进度				
				case 4:
					int index = msg.arg1;
					int percent = msg.arg2;
					// arg1 is the list position and arg2 the percent, which must point into the
					// current videoList.
					SDCardFileEntity browfileEntity = videoList.get(index);
					browfileEntity.setDownProgress(percent);
					adapter.listViewdatas = videoList;
					notifyDataSetChange();
					break;
				// Clears the flags of the selected entries first, then selectCancer clears the
				// rest and empties selectItem.
				case 9:					
					for(int i1 =0; i1 < selectItem.size();i1++){
						String Strindex = selectItem.get(i1);
						SDCardFileEntity browfileitem = videoList.get(Integer.valueOf(Strindex));
						browfileitem.setSelect(false);
					}
					adapter.listViewdatas = videoList;
					selectCancer();
					if(mInterface!=null){
						mInterface.willSelectAll(false);
					}
					break;
				// 删除文件成功
				case g_deleteFilesMsg:
				
					adapter.listViewdatas = videoList;			
					nofileview.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);

					// Called after listViewdatas is replaced, as in setDataList.
					adapter.initIndexMap();
					
					selectCancer();
					if(mInterface!=null){
						mInterface.willSelectAll(false);
					}
					
					// The dialog was shown by the delete confirm click before the thread started.
					loadingDialog.dismiss();
					xToast.makeText(context,context.getResources().getString(R.string.delete_success)).show();
					
					break;
				case 10:
					loadingDialog.dismiss();
					xToast.makeText(context,context.getResources().getString(R.string.delete_fail)).show();
					break;		
			}
		}
	}

	public void setDownloadBtnOnclick(){
		downloadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (isLocalFile){
					initDialog();
					loadingDialog.show();
					new Thread(new Runnable()
					{
						public void run()
						{
						
							// The first exception stops the loop and reports failure, and files
							// copied before it stay in the album.
							int iResult = 0;
							try
							{
								for (int i =0;i < selectItem.size(); i++)
								{
                                                                String Strindex = selectItem.get(i);
                                                                SDCardFileEntity browfileEntity = videoList.get(Integer.valueOf(Strindex));
                                                            
                                                                String fullName = browfileEntity.getLocalpath();
                                                                File file = new File(fullName);
                                                                
                                                                FileUtil.saveFileToDCIMCamera(context, file);
								}
	
							}
							catch (Exception e)
							{
								iResult = -1;
							}
							// These codes go to UiHandler, where 1 and 2 mean save success and
							// failure.
							mHandler.sendEmptyMessage(iResult == 0 ? g_showSaveSucceedMsg : g_showSaveFailedMsg);
						}
					}).start();
				}else{
					LayoutInflater inflaterDl = LayoutInflater.from(context); 
					View dialogView = inflaterDl.inflate(R.layout.notice_dialog, null);
					TextView confirmText = (TextView) dialogView.findViewById(R.id.dialog_title1);
					// Read from selectItem before the dialog opens, because the confirm callback
					// clears selectItem through selectCancer before the tip check.
					final boolean isBigger = adapter.isDownloadBigger(selectItem);
					confirmText.setText(context.getResources().getString(R.string.confirm_download_file));
					new AlertDialog.Builder(context).setTitle(null).setView(dialogView)
					.setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download is started before selectCancer empties selectItem.
							adapter.batchDownload(selectItem);
							selectCancer();
							if(mInterface!=null){
                                mInterface.willSelectAll(false);
                            }
							// This second dialog is only a notice, and its one button does nothing
							// more.
							if(isBigger == true){
								LayoutInflater inflaterDl = LayoutInflater.from(context); 
								View dialogView = inflaterDl.inflate(R.layout.notice_dialog, null);
								TextView confirmText = (TextView) dialogView.findViewById(R.id.dialog_title1);
								confirmText.setText(context.getResources().getString(R.string.filemanager_big_file_tip));
								new AlertDialog.Builder(context).setTitle(null).setView(dialogView)
								.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										
									}
								}).show();
							}
						}
					}).show();
				}
			}
		});
		
	}
	 
	/**
	 * Expects the entry's select flag to be set already. Passing a String makes remove drop the
	 * value "3" rather than index 3.
	 */
	public void ListItemChange(int i){	
		SDCardFileEntity browFile = videoList.get(i);		
		if(browFile.isSelect()){
			selectItem.add(String.valueOf(i));
		}else{
			selectItem.remove(String.valueOf(i));
		}
		//多选下载，删除菜单显隐
		if(selectItem.size()>0){
			downlayout.setVisibility(View.VISIBLE);
		}else{
			downlayout.setVisibility(View.GONE);
		}	
		// Shows the already_selected text followed by the count, so two picks add "2".
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected) + selectItem.size());
		if(mInterface != null)
		{
			// Reports true only when every position is selected, as with 5 of 5.
			mInterface.willSelectAll(selectItem.size() == videoList.size());
		}
	}

	/**
	 * Rebuilds selectItem as "0" to "n-1". Before onCreateView only the flags and the list change,
	 * and an empty list leaves the menu hidden.
	 */
	public void selectAll(){
		selectItem.clear();
		for(int i =0 ;i < videoList.size(); i++)
		{
			SDCardFileEntity browFile = videoList.get(i);
			browFile.setSelect(true);
			selectItem.add(String.valueOf(i));
		}
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
			//多选下载，删除菜单显隐
			if(selectItem.size() > 0){
				downlayout.setVisibility(View.VISIBLE);
			}else{
				downlayout.setVisibility(View.GONE);
			}
			downloadselectnumber.setText(context.getResources().getString(R.string.already_selected) + selectItem.size());
		}
	}
	
	/**
	 * selectItem is empty before the check below, so the bottom menu is hidden whenever the
	 * adapter exists.
	 */
	public void selectCancer(){
		selectItem.clear();
		for(int i =0 ;i < videoList.size(); i++){
			SDCardFileEntity browFile = videoList.get(i);
			browFile.setSelect(false);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
			//多选下载，删除菜单显隐
			if(selectItem.size()>0){
				downlayout.setVisibility(View.VISIBLE);
			}else{
				downlayout.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Shows the album save result. Codes other than 1 and 2 are only logged.
	 */
	class UiHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			Log.d("downLoadHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what)
			{
				case g_showSaveSucceedMsg:
					loadingDialog.dismiss();
					xToast.makeText(context,context.getResources().getString(R.string.photos_save_to_album_ok)).show();
					break;			
				case g_showSaveFailedMsg:
					loadingDialog.dismiss();
					xToast.makeText(context,context.getResources().getString(R.string.photos_save_to_album_failed)).show();
					break;
			}
		}
	}
	
	/**
	 * Needs the adapter from onCreateView, and handler case 4 uses it to redraw progress.
	 */
	public void notifyDataSetChange()
	{
		adapter.notifyDataSetChanged();
	}
}
