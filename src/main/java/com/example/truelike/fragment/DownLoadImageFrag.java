/*
 * Lists image entries with selection, download and delete actions, either for files already on the
 * phone or for files held by a connected device. The selection is kept twice, as string positions
 * in selectItem and as each entry's select flag, and ListItemChange, selectAll and selectCancer
 * keep the two in step while showing or hiding the bottom menu and the count label. Deletes and
 * album saves run on worker threads, which report back through two Handlers; those handlers update
 * the list and close the shared progress dialog on the UI thread. onCreateView must run before the
 * button and handler paths are used, because it creates the context, the views, the handler and
 * the adapter they rely on.
 */
package com.example.truelike.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.example.truelike.adapter.DownloadImageListAdapter;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

/**
 * State lives in public fields; imageList and selectItem are read by worker threads and changed on
 * the UI thread, and deleteThread replaces imageList itself.
 */
public class DownLoadImageFrag extends Fragment {

	public  Context context;
	public View view;
	public ListView listview;
	public  ArrayList<SDCardFileEntity> imageList;
	public  DownloadImageListAdapter adapter;
	
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public LinearLayout downlayout;
	public ProgressDialog loadingDialog;
	
	/**
	 * Positions in imageList of the selected entries, stored as decimal strings such as "0" and
	 * "3"; lookups use String equality, and the workers turn them back into ints with
	 * Integer.valueOf.
	 */
	public  ArrayList<String> selectItem = new ArrayList<String>();
	public TextView downloadselectnumber;
	
	/**
	 * Always two decimals with no forced integer digit, so 5.5 formats as "5.50" and 0.5 as ".50".
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00");
	
	/**
	 * Picks local mode (delete from storage, save to the album) or device mode (delete through
	 * device requests, download through the adapter); only the constructor sets it.
	 */
	private boolean isLocalFile  = false;

	/**
	 * Built together with the fragment, so its no-argument Handler binds to the looper of the
	 * thread that constructs the fragment; it receives only the album-save result.
	 */
	private UiHandler mHandler = new UiHandler();
	
	/**
	 * May be null; every call through it is guarded, and it is told whether every entry is
	 * selected.
	 */
	private DownloadVideoFragCallback  mInterface;
	/**
	 * Replaces the list and marks the entries already present locally. Before onCreateView the
	 * adapter is null, so only the list is swapped and onCreateView shows it later; after that,
	 * the adapter gets the new list, every select flag and the selection are cleared, the empty
	 * label follows the size and the callback hears that not all entries are selected.
	 */
	public void setDataList(ArrayList<SDCardFileEntity> list)
	{
		imageList = list;
		initDataList();
		if(adapter!=null)
		{
			adapter.listViewdatas = list;
			for(int i = 0; i <list.size();i++)
			{
				SDCardFileEntity entity = list.get(i);
				entity.setSelect(false);
			}		
			nofileview.setVisibility(list.size()==0?View.VISIBLE:View.GONE);
			adapter.initIndexMap();
		
			selectCancer();
			
			if(mInterface != null){
				mInterface.willSelectAll(false);
			}
		}
	}


	/**
	 * Keeps the caller's list by reference, so status and selection changes made here land on the
	 * caller's entry objects.
	 */
	public DownLoadImageFrag(ArrayList<SDCardFileEntity> imageList,boolean isLocalFile,DownloadVideoFragCallback mInterface) {
		super();
		this.imageList = imageList;
		this.isLocalFile = isLocalFile;
		this.mInterface = mInterface;
	}

	/**
	 * For the system, which re-creates a fragment through its no-argument constructor; the list
	 * starts empty.
	 */
	public DownLoadImageFrag() {
		this(new ArrayList<SDCardFileEntity>(), false, null);
	}
	
	/**
	 * Shared singleton loader, handed to the adapter and to the scroll listener and configured
	 * further down in onCreateView.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView nofileview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		// context stays null until this runs, so initDialog, both handlers and the button paths
		// depend on onCreateView having run.
		context = view.getContext();
		
		// Created here on the UI thread, where onCreateView runs, so worker messages are handled
		// where views may be touched; it must exist before the adapter, which receives it.
		imageFragHandler = new  DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		// In local mode the download button shows the save-to-album image instead.
		if(isLocalFile)
			downloadBtn.setImageResource(R.drawable.download_savelocal_all);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileview = (TextView) view.findViewById(R.id.nofileview);

		// Marks the downloaded entries before the adapter is built, so the first drawing already
		// shows their status.
		initDataList();
		Log.i("downloadImageFramg", String.valueOf(imageList.size()));
		if(imageList.size()>0)
		{
			nofileview.setVisibility(View.GONE);
		}
		// Only this line decides the empty label; the check above just hides it early.
		nofileview.setVisibility(imageList.size()==0?View.VISIBLE:View.GONE);
	
		adapter = new DownloadImageListAdapter(DownLoadImageFrag.this,imageList,imageFragHandler, imageLoader);
		adapter.setListView(listview);
		
		listview.setAdapter(adapter);
		
		{
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(view.getContext().getApplicationContext())
                      .build();
            // If the singleton was already initialised, Universal Image Loader keeps the earlier
            // configuration and only logs a warning.
            imageLoader.init(config);
      }
		
		// Pauses image loading while the list scrolls and while it flings, and resumes when it
		// stops.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		// Starts each new view with an empty selection, replacing any list kept from an earlier
		// view.
		selectItem = new  ArrayList<String>();
		setDeletBtnOnclick();
		setDownloadBtnOnclick();
		return  view;
	}
	
	/**
	 * Builds the progress dialog once and reuses it after that; back and outside touches cannot
	 * close it, so only the dismiss calls in the handlers do, on success and failure alike.
	 */
	public void initDialog()
	{
		if(loadingDialog==null)
		{
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);  //设定不能手动取消
			loadingDialog.setCanceledOnTouchOutside(false);  //设定点击外部不能取消
		}

	}
	
	
	/**
	 * For each entry, looks for a file of the same name under FileUtil.IMAGE_FILE_PATH and, if one
	 * exists, sets download status 3 and the local name; entries without a file keep whatever
	 * status they had.
	 */
	public void initDataList()
	{
		for(int i = 0; i <imageList.size();i++)
		{
			SDCardFileEntity entity = imageList.get(i);
			String fileName = entity.getName();
			String filepath  = FileUtil.IMAGE_FILE_PATH+"/"+fileName;
			Log.d("filepath", filepath);
			File f = new File(filepath);
			if(f.exists())
			{
				entity.setDownloadStatus(3);
				entity.setLocalname(fileName);
			}
		}
	}
	
	
	/**
	 * Null until onCreateView; the adapter and the worker threads send through it.
	 */
	public  DownLoadImageHandler imageFragHandler;
	/**
	 * Codes 1 and 2 go to UiHandler for album-save results and 3 goes to DownLoadImageHandler
	 * after a delete; DownLoadImageHandler reads 1 as a plain redraw, since each handler has its
	 * own codes.
	 */
	private final static int g_showSaveSucceedMsg = 1;
	private final static int g_showSaveFailedMsg = 2;
	private final static int g_deleteFilesMsg = 3;		//dismiss对话框 显示删除文件完成信息
	
	/**
	 * Runs list and selection changes on the UI thread: 3 delete finished, 1 redraw, 2 selection
	 * toggled at position arg1, 9 clear selection, 4 progress arg2 for position arg1, and 11 or 10
	 * delete refused or failed.
	 */
	class DownLoadImageHandler extends  Handler {
		public DownLoadImageHandler(){}
        public DownLoadImageHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
          	Log.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
            case g_deleteFilesMsg:
            	{
            	// deleteThread has already swapped imageList for the remaining entries, so the
            	// adapter is pointed at the new list before its index map is rebuilt and the
            	// selection reset.
            	adapter.listViewdatas  = imageList;
            	nofileview.setVisibility(imageList.size()==0?View.VISIBLE:View.GONE);
            	adapter.initIndexMap();
				selectCancer();
				if(mInterface != null){
					mInterface.willSelectAll(false);
				}
				loadingDialog.dismiss();
				xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
            	}
        		break;
           case 1:
        		{
        		notifyDataSetChange();
        		} 
        		break;	
           case 2:
           {
       		// arg1 is the position whose select flag has just changed; ListItemChange reads the
       		// flag and updates selectItem.
       		int index = msg.arg1;
       		ListItemChange(index);
           }
		   break;
           case 9:
           {
        	   // Clears only the selected entries' flags; selectCancer then clears the rest and
        	   // empties selectItem.
        	   for(int i = 0; i <selectItem.size();i++)
        	   {
        		   String v = selectItem.get(i);
        		   imageList.get(Integer.valueOf(v)).setSelect(false);
        	   }

        		adapter.listViewdatas = imageList;
        		selectCancer();		
				if(mInterface != null){
						
					mInterface.willSelectAll(false);
				} 
           }
        	break;	
           case 4:
     	   {
          		int index = msg.arg1;
     		    int progress = msg.arg2;
     		   // Stores the progress on the entry at arg1 and then redraws the whole list.
     		   imageList.get(index).setDownProgress(progress);
     		   adapter.listViewdatas = imageList;
     		   notifyDataSetChange();
     	   	   }
               break;
		 case 11:
		   {
		     // Cases 11 and 10 both close the dialog and leave the list as it is; they differ only
		     // in the message shown.
		     loadingDialog.dismiss();
		     xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
		   }	
			break;
             case 10:
            {
           	 loadingDialog.dismiss();
           	 xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
            }	
            
            	break;
            	
		}
	  }
	}
			
	/**
	 * Deletes the selected entries, then either rebuilds imageList without them and sends 3, or
	 * sends 10 and leaves the list and the selection alone.
	 */
	class deleteThread extends  Thread 
	{
		/**
		 * Status of the latest device request, 0 meaning success; it starts at -1, so an empty
		 * selection in device mode ends in message 10.
		 */
		private int result = -1;
		private int succFlag = -1;

		/**
		 * Positions whose delete did not take effect.
		 */
		private  ArrayList<String> deleteFailList = new  ArrayList<String>();
		public void run() {
			if(isLocalFile)
			{
				for(int i = 0; i <selectItem.size();i++)
				{
					String index = selectItem.get(i);
					SDCardFileEntity entity = imageList.get(Integer.valueOf(index));
					
					final File file = new File(entity.getLocalpath());
					try
					{
						// File.delete reports failure by returning false rather than by throwing,
						// so the exists check below is what decides success.
						file.delete();
					}catch(Exception  e)
					{
						
					}
					if(file.exists())
					{
						deleteFailList.add(index);
					}
				}
				
				
				// A file that is still there fails the whole delete, and the list is kept as it is.
				if(!deleteFailList.isEmpty())
				{
					imageFragHandler.sendEmptyMessage(10);
					return;
				}
				// Keeps, in order, every entry whose position is not selected: with four entries
				// and the selection "1" and "3", entries 0 and 2 remain. The old positions mean
				// nothing after the swap, so selectItem is cleared.
				ArrayList<SDCardFileEntity> templist = new ArrayList<SDCardFileEntity>();
				for(int i = 0; i <imageList.size();i++)
				{
					SDCardFileEntity entity = imageList.get(i);
					if(!selectItem.contains(String.valueOf(i)))
					{
						templist.add(entity);
					}
				}
				// Assigned before the message is sent, so case 3 in the handler reads the new
				// list.
				imageList  = templist;
				
				Message msg = new Message();
				msg.what = g_deleteFilesMsg;
				imageFragHandler.sendMessage(msg); 
				selectItem.clear();
			}
			else
			{
			// Gives this worker thread a Looper; loop is never called, so it processes no
			// messages.
			Looper.prepare();
			for(int i = 0; i <selectItem.size();i++)
			{
				String index = selectItem.get(i);
				// Backslashes in the device path are sent percent-encoded as %5c.
				String filePath = imageList.get(Integer.valueOf(index)).getPath().replace("\\", "%5c"); 
				// The device type picks the request: one path fills the FileNameXXX placeholder of
				// a command and parses the XML reply into a status, the other calls
				// mstarDeleteFile and maps true to 0 and false or a JSON error to -1.
				if(Utils.g_deviceType==Utils.LuDeviceCenterType_nvt)
				{
					String cmd_str = HttpUtils.deleteOneFile.replace("FileNameXXX", filePath);
					String strxml = HttpUtils.submitGetData(cmd_str);	
					result = new ParseXml().readStringXmlOut(strxml);
				}
				else
				{
					try {
						boolean   flag = HttpUtils.mstarDeleteFile(filePath);
						result = flag?0:-1;
					} catch (JSONException e) {
						e.printStackTrace();
						result = -1;
					}
				}
				if(result != 0)
				{
					deleteFailList.add(index);
				}
			}
			
			// Any refused request fails the whole delete with message 10, and the list is kept as
			// it is.
			if(result == 0 && deleteFailList.isEmpty())
			{
			ArrayList<SDCardFileEntity> templist = new ArrayList<SDCardFileEntity>();
			for(int i = 0; i <imageList.size();i++)
			{
				SDCardFileEntity entity = imageList.get(i);
				if(!selectItem.contains(String.valueOf(i)))
				{
					templist.add(entity);
				}
			}
			imageList  = templist;
			
			Message msg = new Message();
			msg.what = g_deleteFilesMsg;
			imageFragHandler.sendMessage(msg);
			
			selectItem.clear();
			}
			else
			{
				imageFragHandler.sendEmptyMessage(10);
			}
		  }
		}
	}
	
	// loads the image bitmaps from the device (nvt only), then refreshes the list
	class initfileList extends  Thread
	{
		/**
		 * Fetches and decodes each bitmap in turn on this thread, so a stream that cannot be
		 * decoded leaves a null bitmap; on other device types no entry changes, but message 1 is
		 * still sent to redraw.
		 */
		public void run() {
			for(int i = 0; i <imageList.size();i++)
			{
				SDCardFileEntity entity = imageList.get(i);
				if(Utils.g_deviceType==Utils.LuDeviceCenterType_nvt)
				{
					String fileName = entity.getName();
					String cmd_str = HttpUtils.getImageFilesImage.replace("FileNameXXX", fileName);
					entity.setBitmap(BitmapFactory.decodeStream(HttpUtils.getInptStream(cmd_str)));
				}
			}
			Message msg = new Message();
			msg.what = 1;
			imageFragHandler.sendMessage(msg);
		}
	}
	
	public  void setDeletBtnOnclick()
	{
		// The positive button is labelled cancel and does nothing; the negative one, labelled
		// confirm, shows the progress dialog and starts the delete.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LayoutInflater inflater = LayoutInflater.from(context);
				final View myitemview = inflater.inflate(R.layout.notice_dialog, null);
				TextView text_title = (TextView) myitemview.findViewById(R.id.dialog_title1);
				text_title.setText(context.getResources().getString(R.string.confirm_delete_file));
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(null).setView(myitemview)  
						.setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
		                     @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                     }
		                }).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		                     @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	 initDialog();	
		                  		loadingDialog.show();
		                  		// deleteThread serves only as a Runnable here, so its run executes
		                  		// on the outer Thread.
		                  		new  Thread(new deleteThread()).start();
		                     	}
		                	 });
		            dialog.show();
		            
			}
		});
	}
	
	public  void setDownloadBtnOnclick()
	{
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isLocalFile)
				{
					initDialog();
					loadingDialog.show();
					// Copies each selected file into the camera album off the UI thread; the first
					// exception ends the loop and reports failure, and files saved before it stay
					// saved.
					new Thread(new Runnable() {
						public void run() {
							int ret = 0;
							try
							{
							for(int i = 0; i <selectItem.size();i++)
							{
								String index = selectItem.get(i);
								SDCardFileEntity entity = imageList.get(Integer.valueOf(index));
								final File file = new File(entity.getLocalpath());
								FileUtil.saveFileToDCIMCamera(context, file);
							}
							
							}
							catch(Exception e)
							{
									ret = -1;
							}
							
							// UiHandler closes the dialog and shows the toast that matches this
							// result.
							mHandler.sendEmptyMessage((ret == 0) ? g_showSaveSucceedMsg
									: g_showSaveFailedMsg);
						}
					}).start();
				}
				else
				{
				LayoutInflater inflater = LayoutInflater.from(context);
				final View myitemview = inflater.inflate(R.layout.notice_dialog, null);
				TextView text_title = (TextView) myitemview.findViewById(R.id.dialog_title1);
				text_title.setText(context.getResources().getString(R.string.confirm_download_file));
				// Measured before the dialog opens, while selectItem still holds the positions
				// that batchDownload will get.
				boolean isBigger = adapter.isDownloadBigger(selectItem);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(null).setView(myitemview)  
						.setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
		                     @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	
		                     	}
		                }).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		                     @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// Must run before selectCancer, which empties this same list.
		                    	adapter.batchDownload(selectItem);
		                    	
		               			selectCancer();
		               			if(mInterface != null){
		               				mInterface.willSelectAll(false);
		               			}
		               			
		               			// When isBigger is true, a second note with only a confirm button
		               			// follows the start of the download.
		               			if(isBigger){
		               				LayoutInflater inflater = LayoutInflater.from(context);
		               				final View myitemview = inflater.inflate(R.layout.notice_dialog, null);
		               				TextView text_title = (TextView) myitemview.findViewById(R.id.dialog_title1);
		               				text_title.setText(context.getResources().getString(R.string.filemanager_big_file_tip));
		               				AlertDialog.Builder tipDialog = new AlertDialog.Builder(context).setTitle(null).setView(myitemview)  
		               						.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		               		                     @Override
		               		                    public void onClick(DialogInterface dialog, int which) {
		               		                    	
		               		                     	}
		               		                });
		               		            tipDialog.show();
		               			}
		               			
		                     	}
		                });
		            dialog.show();
				}
			}
		});
	}
	
	
	/**
	 * Example: with five entries and "0" already selected, switching position 3 on gives
	 * ["0","3"], shows the menu with count 2 and reports false. remove takes the String, so "3" is
	 * removed by value and not as an index.
	 */
	public void ListItemChange(int index)
	{
		SDCardFileEntity file_entity = imageList.get(index);
		
		boolean select =  file_entity.isSelect();
		if(select)
		{
			selectItem.add(String.valueOf(index));
		}
		else
		{
			selectItem.remove(String.valueOf(index));
		}
		
		if(selectItem.size()>0)
		{
		downlayout.setVisibility(View.VISIBLE);
		}
		else
		{
		downlayout.setVisibility(View.GONE);
		}
		
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());

		if(mInterface != null){
			// True only when the count equals the list size, as with 5 of 5.
			mInterface.willSelectAll((selectItem.size() == imageList.size()));
		}
		
	}
	
	/**
	 * Rebuilds selectItem from scratch so each position appears once; the views change only if the
	 * adapter exists, and the callback is not called here.
	 */
	public  void selectAll()
	{
		selectItem.clear();
		for(int i = 0; i <imageList.size();i++)
		{
			SDCardFileEntity entity = imageList.get(i);
			entity.setSelect(true);
			selectItem.add(String.valueOf(i));
		}
		if(adapter!=null)
		{
		adapter.notifyDataSetChanged();
		
		if(selectItem.size()>0)
		{
		downlayout.setVisibility(View.VISIBLE);
		}
		else
		{
		downlayout.setVisibility(View.GONE);
		}
		
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());
		}
	}
	
	
public void selectCancer()
{
	// Emptied first, so the menu branch below always hides the menu.
	selectItem.clear();
	for(int i = 0; i <imageList.size();i++)
	{
		SDCardFileEntity entity = imageList.get(i);
		entity.setSelect(false);
	}
	if(adapter!=null)
	{
		adapter.notifyDataSetChanged();
		if(selectItem.size()>0)
		{
		downlayout.setVisibility(View.VISIBLE);
		}
		else
		{
		downlayout.setVisibility(View.GONE);
		}
	}
}

public void notifyDataSetChange()
{
	adapter.notifyDataSetChanged();
}

/**
 * Handles only the album-save outcome; any other code is ignored.
 */
class UiHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		Log.d("downLoadHandler", "handleMessage......:" + msg.what);
		super.handleMessage(msg);

		switch (msg.what) {
		case g_showSaveSucceedMsg:
			loadingDialog.dismiss();
			xToast.makeText(context, context.getResources().getString(R.string.photos_save_to_album_ok)).show();
			break;
		case g_showSaveFailedMsg:
			loadingDialog.dismiss();
			xToast.makeText(context, context.getResources().getString(R.string.photos_save_to_album_failed)).show();
			break;
		default:
			break;
		}
	}
	}


	/**
	 * Copies in 8192-byte chunks and closes both streams after the copy, also when it fails.
	 * downlength is an int, so the logged count wraps past 2^31-1 bytes.
	 */
	public void inputstreamtofile(InputStream ins,File file) throws Exception {  
	    // in and ins are the same stream, so the resource list closes ins once the copy ends.
	    try (InputStream in = ins; OutputStream os = new FileOutputStream(file)) {
	    int bytesRead = 0;  
	    byte[] buffer = new byte[8192];  
	    int downlength = 0;
	    while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {  
	        os.write(buffer, 0, bytesRead);  
	        downlength+=bytesRead;
	        // Logs the running total after each chunk, for example 8192, then 16384, then that
	        // plus the remainder.
	        Log.i("DownLoadImageHandler", ""+downlength);
	    }  
	    }
	} 
	
}
