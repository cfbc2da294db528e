/*
 * A fragment that lists audio entries from `audioList`, marks entries already saved under the
 * local audio folder, and lets the user select rows, batch-download remote ones or delete the
 * selection. Selection is kept twice: a select flag on each entity, and `selectItem`, which holds
 * row indices as strings; the handlers and select methods keep the two in step and then refresh
 * the adapter and the bottom menu. Deletion runs on a `deleteThread` and reports back through
 * `audioFragHandler` with code 3 for success or 10 for failure. `onCreateView` must run before any
 * handler, dialog or refresh call, because it creates the views, the adapter and the handler.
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

import com.example.truelike.adapter.DownloadAudioListAdapter;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

/**
 * 下载Frag
 *
 */
public class DownLoadAudioFrag extends Fragment {
	/**
	 * Built in `onCreateView` with the no-argument `Handler` constructor, so it binds to the main
	 * thread's `Looper`; it is also handed to the adapter, and worker threads post their results
	 * here so that the UI is only touched on the main thread.
	 */
	public DownLoadAudioHandler audioFragHandler;
	public View view;
	public ListView listview;
	public Context context;
	public DownloadAudioListAdapter adapter;
	/**
	 * Codes 1 and 2 belong to `UiHandler`; they do not clash with codes 1 and 2 of
	 * `DownLoadAudioHandler` because each handler reads only its own messages.
	 */
	private final static int g_showSaveSucceedMsg = 1;
	private final static int g_showSaveFailedMsg = 2;
	private final static int g_deleteFilesMsg = 3;
	public ImageView downloadBtn, deleteBtn;
	/**
	 * Indices are stored as strings, so `remove(String.valueOf(index))` removes by value and not
	 * by position: with ["3","1"], deselecting row 3 leaves ["1"].
	 */
	public ArrayList<String> selectItem = new ArrayList<String>();// 选中的条目
	public LinearLayout downlayout;
	public TextView downloadselectnumber;
	public ArrayList<SDCardFileEntity> audioList;
	private TextView nofileview;
	/**
	 * The pattern always prints two decimals and drops a leading zero, so 3.5 becomes "3.50" and
	 * 0.5 becomes ".50".
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Left null by the no-argument constructor, which is why every call on it is guarded.
	 */
	private DownloadVideoFragCallback mInterface;
	private boolean isLocalFile = false;
	/**
	 * Created during field initialisation, so it binds to the `Looper` of the thread that
	 * constructs the fragment.
	 */
	private UiHandler mHandler = new UiHandler();
	public ProgressDialog loadingDialog;

	public DownLoadAudioFrag(ArrayList<SDCardFileEntity> audioList,
			boolean isLocalFile, DownloadVideoFragCallback mInterface) {
		this.audioList = audioList;
		this.isLocalFile = isLocalFile;
		this.mInterface = mInterface;
	}

	/**
	 * For the system, which re-creates a fragment through its no-argument constructor; the list
	 * starts empty.
	 */
	public DownLoadAudioFrag() {
		this(new ArrayList<SDCardFileEntity>(), false, null);
	}

	/**
	 * If the view does not exist yet, only the list and its downloaded marks are updated, and
	 * `onCreateView` later builds the adapter from this list; otherwise the adapter is re-pointed,
	 * every flag is cleared and the empty view and select-all state are reset.
	 */
	public void setDataList(ArrayList<SDCardFileEntity> audioList) {
		this.audioList = audioList;
		this.initDataList();
		if (adapter != null) {
			adapter.listViewdatas = audioList;
			for (int i = 0; i < audioList.size(); i++) {
				SDCardFileEntity entity = audioList.get(i);
				entity.setSelect(false);
			}
			nofileview.setVisibility(audioList.size() == 0 ? View.VISIBLE
					: View.GONE);
			adapter.initIndexMap();
			selectCancer();
			if (mInterface != null) {
				mInterface.willSelectAll(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `initDataList` runs before the adapter is created, so the first draw already shows
		// entries whose local file exists.
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);

		context = view.getContext();

		audioFragHandler = new DownLoadAudioHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		if (isLocalFile) {
			downloadBtn.setImageResource(R.drawable.download_savelocal_alpha);
		}
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view
				.findViewById(R.id.downloadselectnumber);
		nofileview = (TextView) view.findViewById(R.id.nofileview);

		this.initDataList();
		Log.i("downloadImageFramg", String.valueOf(audioList.size()));
		if (audioList.size() > 0) {
			nofileview.setVisibility(View.GONE);
		}
		nofileview.setVisibility(audioList.size() == 0 ? View.VISIBLE
				: View.GONE);
		adapter = new DownloadAudioListAdapter(DownLoadAudioFrag.this,
				audioList, audioFragHandler, imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// Universal Image Loader pauses loading while the list scrolls and while it flings, and
		// resumes when it stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader,
				true, true);
		listview.setOnScrollListener(listener);
		// A fresh list replaces any selection left over from an earlier view.
		selectItem = new ArrayList<String>();
		this.setDeletBtnOnclick();
		setDownloadBtnOnclick();

		return view;
	}

	/**
	 * The dialog is created once and reused; it cannot be dismissed by the user, so it stays up
	 * until a handler dismisses it, and `context` must already be set by `onCreateView`.
	 */
	public void initDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(context.getResources().getString(
					R.string.operation_wait));
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 初始化文件列表
	 */
	public void initDataList() {

		// An entity whose name exists as a file under `FileUtil.AUDIO_FILE_PATH` is given download
		// status 3 and its local name, whatever its status was before; entries without a file are
		// left unchanged.
		for (int i = 0; i < audioList.size(); i++) {
			SDCardFileEntity entity = audioList.get(i);
			String filename = entity.getName();
			String filepath = FileUtil.AUDIO_FILE_PATH + "/" + filename;
			Log.d("filepath", filepath);
			File file = new File(filepath);
			if (file.exists()) {
				entity.setDownloadStatus(3);
				entity.setLocalname(filename);
			}
		}

	}

	public void setDeletBtnOnclick() {
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.notice_dialog, null);
				TextView dialog_msg = (TextView) view
						.findViewById(R.id.dialog_title1);
				dialog_msg.setText(context.getResources().getString(
						R.string.confirm_delete_file));
				// The positive slot carries the cancel label and does nothing; the negative slot
				// carries the confirm label and starts the delete.
				new AlertDialog.Builder(context)
						.setTitle(null)
						.setView(view)
						.setPositiveButton(
								context.getResources()
										.getString(R.string.cancer),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setNegativeButton(
								context.getResources().getString(
										R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The spinner is shown before the thread starts, and it is
										// dismissed only by handler codes 3 or 10.
										initDialog();
										loadingDialog.show();
										new deleteThread().start();
									}
								}).show();
			}
		});
	}

	/**
	 * 按钮点击事件
	 */
	public void setDownloadBtnOnclick() {
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog appears only for remote lists; for local lists this click
				// does nothing.
				if (!isLocalFile) {
					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.notice_dialog, null);
					TextView dialog_msg = (TextView) view
							.findViewById(R.id.dialog_title1);
					// Computed from the selection as it stands when the button is tapped, before
					// `batchDownload` and `selectCancer` change it.
					boolean flag = adapter.isDownloadBigger(selectItem);
					dialog_msg.setText(context.getResources().getString(
							R.string.confirm_download_file));
					new AlertDialog.Builder(context)
							.setTitle(null)
							.setView(view)
							.setPositiveButton(
									context.getResources().getString(
											R.string.cancer),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton(
									context.getResources().getString(
											R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The selection is passed to the adapter first,
											// because `selectCancer` then empties `selectItem`.
											adapter.batchDownload(selectItem);
											selectCancer();
											if (mInterface != null) {
												mInterface.willSelectAll(false);
											}
											// When the check was true, a second notice with a
											// single confirm button follows the download.
											if (flag) {
												LayoutInflater inflater = LayoutInflater
														.from(context);
												View view = inflater.inflate(
														R.layout.notice_dialog,
														null);
												TextView dialog_msg = (TextView) view
														.findViewById(R.id.dialog_title1);
												dialog_msg
														.setText(context
																.getResources()
																.getString(
																		R.string.filemanager_big_file_tip));
												new AlertDialog.Builder(context)
														.setTitle(null)
														.setView(view)
														.setNegativeButton(
																context.getResources()
																		.getString(
																				R.string.confirm),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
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
	 * listitem 点击事件
	 */
	public void ListItemChange(int index) {
		// Relies on the entity's select flag already holding the new state, and keeps
		// `selectItem`, the menu visibility and the "selected" count in line with it.
		SDCardFileEntity entity = audioList.get(index);

		if (entity.isSelect()) {
			selectItem.add(String.valueOf(index));
		} else {
			selectItem.remove(String.valueOf(index));
		}
		if (selectItem.size() > 0) {
			downlayout.setVisibility(View.VISIBLE);
		} else {
			downlayout.setVisibility(View.GONE);

		}
		downloadselectnumber.setText(context.getResources().getString(
				R.string.already_selected)
				+ selectItem.size());
		if (mInterface != null) {
			// Only the counts are compared: with 4 rows, selecting the fourth makes 4 == 4 and
			// reports select-all as true.
			boolean selectedAll = selectItem.size() == audioList.size();
			mInterface.willSelectAll(selectedAll);
		}
	}

	class DownLoadAudioHandler extends Handler {

		public DownLoadAudioHandler() {

		}

		public DownLoadAudioHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
			// 此处可以更新UI
			super.handleMessage(msg);

			// Codes: 1 refreshes the list; 2 applies a selection change for row `arg1`; 3 finishes
			// a successful delete; 4 sets the progress `arg2` on row `arg1`; 9 clears the current
			// selection; 10 reports a failed delete.
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				int index = msg.arg1;
				ListItemChange(index);
				break;
			case g_deleteFilesMsg:
				// `deleteThread` replaces `audioList` with a new list, so the adapter has to be
				// pointed at it again before its index map is rebuilt.
				adapter.listViewdatas = audioList;
				nofileview.setVisibility(audioList.size() == 0 ? View.VISIBLE
						: View.GONE);
				adapter.initIndexMap();
				selectCancer();
				if (mInterface != null) {
					mInterface.willSelectAll(false);
				}
				loadingDialog.dismiss();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.delete_success))
						.show();
				break;
			case 4:
				int index1 = msg.arg1;
				int progress = msg.arg2;
				SDCardFileEntity entity1 = audioList.get(index1);
				entity1.setDownProgress(progress);
				adapter.listViewdatas = audioList;
				notifyDataSetChange();
				break;
			case 9:
				// Clears only the flags of rows listed in `selectItem`, then `selectCancer` clears
				// the rest and empties the list.
				for (int i = 0; i < selectItem.size(); i++) {
					String indexstr = selectItem.get(i);
					SDCardFileEntity entity = audioList
							.get(Integer.valueOf(indexstr));
					entity.setSelect(false);
				}
				adapter.listViewdatas = audioList;
				selectCancer();
				if (mInterface != null) {
					mInterface.willSelectAll(false);
				}
				break;
			case 10:
				loadingDialog.dismiss();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.delete_fail))
						.show();
				break;
			default:
				break;
			}

		}
	}

	public void selectAll() {
		// Clearing first keeps repeated calls free of duplicates; with 3 rows `selectItem` ends as
		// ["0","1","2"]. The views are updated only once the adapter exists.
		selectItem.clear();
		int len = audioList.size();
		for (int i = 0; i < len; i++) {
			SDCardFileEntity entity = audioList.get(i);
			entity.setSelect(true);
			selectItem.add(String.valueOf(i));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (selectItem.size() > 0) {
				downlayout.setVisibility(View.VISIBLE);
			} else {
				downlayout.setVisibility(View.GONE);
			}
			downloadselectnumber.setText(context.getResources().getString(
					R.string.already_selected)
					+ selectItem.size());
		}
	}

	public void selectCancer() {
		selectItem.clear();
		int len = audioList.size();
		for (int i = 0; i < len; i++) {
			SDCardFileEntity entity = audioList.get(i);
			entity.setSelect(false);
		}
		// `selectItem` was just emptied, so the menu ends up hidden.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (selectItem.size() > 0) {
				downlayout.setVisibility(View.VISIBLE);
			} else {
				downlayout.setVisibility(View.GONE);
			}
		}
	}

	public void notifyDataSetChange() {

		// Needs the adapter from `onCreateView`.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Reads `selectItem` and `audioList` from a background thread and hands its outcome to
	 * `audioFragHandler` as code 3 or 10.
	 */
	class deleteThread extends Thread {
		private int result = -1;

		public void run() {
			// Set when a selected file could not be deleted.
			boolean failed = false;
			if (isLocalFile) {
				for (int i = 0; i < selectItem.size(); i++) {
					String indexstr = selectItem.get(i);
					SDCardFileEntity entity = audioList
							.get(Integer.valueOf(indexstr));
					File file = new File(entity.getLocalpath());
					try {
						file.delete();
					} catch (Exception e) {

					}
					// Success is judged by whether the file still exists after the delete, not by
					// the return value of `delete()`, so a file that was already missing counts as
					// deleted.
					failed |= file.exists();
				}
				// A file that stayed fails the whole delete, and the list is kept as it is.
				if (failed) {
					audioFragHandler.sendEmptyMessage(10);
					return;
				}
				// Rows whose index is in `selectItem` are dropped: with 5 rows and ["1","3"]
				// selected, rows 0, 2 and 4 remain, in their order.
				ArrayList<SDCardFileEntity> tempList = new ArrayList<SDCardFileEntity>();
				for (int i = 0; i < audioList.size(); i++) {
					SDCardFileEntity entity = audioList.get(i);
					if (selectItem.contains(String.valueOf(i))) {
						continue;
					}
					tempList.add(entity);
				}
				audioList = tempList;
				Message message = new Message();
				message.what = g_deleteFilesMsg;
				audioFragHandler.sendMessage(message);
				selectItem.clear();
			} else {
				// Gives this worker thread a `Looper`; each delete uses a new thread, so this runs
				// once per thread.
				Looper.prepare();
				for (int i = 0; i < selectItem.size(); i++) {
					String indexstr = selectItem.get(i);
					SDCardFileEntity entity = audioList
							.get(Integer.valueOf(indexstr));
					// Backslashes are percent-encoded so the path can be put into a URL;
					// "dir\a.wav" becomes "dir%5ca.wav".
					String filePath = entity.getPath().replace("\\", "%5c");
					// On `nvt` devices the path fills the `FileNameXXX` slot of the delete URL and
					// the XML reply is parsed into `result`; other devices use `mstarDeleteFile`,
					// mapping true to 0 and a JSON error to -1.
					if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
						String urlConfiguration = HttpUtils.deleteOneFile;
						urlConfiguration = urlConfiguration.replace(
								"FileNameXXX", filePath);
						String xmlString = HttpUtils
								.submitGetData(urlConfiguration);
						ParseXml parseXml = new ParseXml();
						result = parseXml.readStringXmlOut(xmlString);
					} else {
						try {
							boolean res = HttpUtils.mstarDeleteFile(filePath);
							result = res ? 0 : -1;
						} catch (JSONException e) {
							e.printStackTrace();
							result = -1;
						}
					}
					// Collects a failure from any file, because `result` alone holds only the last
					// reply.
					failed |= result != 0;
				}
				// Any refused request fails the whole delete with message 10, and the list is kept
				// as it is. result starts at -1, so an empty selection on the remote path reports
				// failure.
				if (result == 0 && !failed) {
					ArrayList<SDCardFileEntity> tempList = new ArrayList<SDCardFileEntity>();
					for (int i = 0; i < audioList.size(); i++) {
						SDCardFileEntity entity = audioList.get(i);
						if (selectItem.contains(String.valueOf(i))) {
							continue;
						}
						tempList.add(entity);
					}
					audioList = tempList;
					Message message = new Message();
					message.what = g_deleteFilesMsg;
					audioFragHandler.sendMessage(message);
					selectItem.clear();
				} else {
					audioFragHandler.sendEmptyMessage(10);
				}
			}

		}
	}

	/**
	 * For each entry on `nvt` devices, the thumbnail URL is built by putting the file name into
	 * `FileNameXXX` and the downloaded stream is decoded into the entity's bitmap; other device
	 * types are left unchanged. Code 1 then asks the main-thread handler to redraw the list.
	 */
	class initfileList extends Thread {
		public void run() {

			for (int i = 0; i < audioList.size(); i++) {
				SDCardFileEntity entity = audioList.get(i);
				if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
					String filename = entity.getName();
					String url = HttpUtils.getVideoFilesImage.replace(
							"FileNameXXX", filename);
					InputStream inptStream = HttpUtils.getInptStream(url);
					Bitmap bitmap = BitmapFactory.decodeStream(inptStream);
					entity.setBitmap(bitmap);
				}
			}
			Message msg = new Message();
			msg.what = 1;
			audioFragHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows the toasts for saving to the album; only the success case dismisses `loadingDialog`.
	 */
	class UiHandler extends Handler {
		public UiHandler() {

		}

		public void handleMessage(Message msg) {
			Log.d("downLoadHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case g_showSaveSucceedMsg:
				// 提示图片或视频保存到相册
				loadingDialog.dismiss();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.photos_save_to_album_ok)).show();
				break;
			case g_showSaveFailedMsg:
				// 提示图片或视频保存到相册失败
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.photos_save_to_album_failed)).show();
				break;
			default:
				break;
			}

		}

	}

}
