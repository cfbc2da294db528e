package com.example.truelike.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.truelike.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载类，DownloadManager2 是对应的视频下载类，两者有多行代码不同
 *
 */
public class DownloadManager1 {

	public static final int DOWNLOAD_STATE_NORMAL = 0; // 未开始下载
	public static final int DOWNLOAD_STATE_PAUSE = 1; // 暂停
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2; // 下载中
	public static final int DOWNLOAD_STATE_FINISH = 3; // 下载完成
	public static final int DOWNLOAD_STATE_WAITING = 4; // 等待下载
	public static final int DOWNLOAD_STATE_LOADING = 5; // 正在停止下载
	public static final int DOWNLOAD_STATE_LOADING_END = 6; // 文件下载停止

	private static DownloadManager1 instance;
	public String rootPath = FileUtil.IMAGE_FILE_PATH;
	// The UI thread and the worker both change these, so they are concurrent collections.
	public static Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final Object syncObj = new Object();
	private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();

	private DownloadManager1() {
	};

	private volatile boolean downloadflag = false;
	public static boolean isDownloading = false;
	public static boolean shutDownAll = false;

	public static DownloadManager1 getInstance() {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager1();
			}
		}
		return instance;
	}

	private Handler mHandler;
	private String control = "";

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/** true : 暂停 */
	private boolean suspend = false;
	public ArrayList<DownloadFile> errorFiles = new ArrayList<DownloadFile>();

	/**
	 * Putting an ID that is already present replaces the earlier DownloadFile, and a second task
	 * is still queued for it.
	 */
	public void startDownload(DownloadFile downloadFile) {
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		DownloadTask downloadTask = new DownloadTask(downloadFile.downloadID);
		taskList.add(downloadTask);
		executorService.submit(downloadTask);
	}

	/**
	 * Breaking right after the remove keeps the for-each iterator from being advanced over the
	 * changed list, which would throw ConcurrentModificationException.
	 */
	public void stopDownload(int id) {
		downloadFiles.remove(id);
		for (DownloadTask task : taskList) {
			if (task.downloadId == id) {
				taskList.remove(task);
				break;
			}
		}
	}

	public void stopIngDownload() {
		downloadflag = true;
	}

	/**
	 * shutdownNow drops the queued tasks and the executor rejects further submits, so a new one
	 * takes later downloads.
	 */
	public void stopAllDownloadTask() {
		while (taskList.size() != 0) {
			DownloadTask downloadTask = taskList.remove(0);
			downloadFiles.remove(downloadTask.downloadId);
			downloadTask.stopTask();
		}
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * A single worker thread runs tasks one at a time in submission order, so a task in run that
	 * sees no other task in taskList is the last queued one.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * Both paths are canonicalised so ".." segments or links in the name cannot land outside
	 * rootPath. The trailing separator stops a sibling directory whose name only starts with the
	 * root name from matching.
	 */
	private boolean isInRootPath(File file) throws IOException {
		String base = new File(rootPath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	class DownloadTask implements Runnable {
		private int downloadId;
		private volatile boolean isWorking = true;
		private int currPro = 0;

		public DownloadTask(int downloadId) {
			this.downloadId = downloadId;
		}

		public void stopTask() {
			isWorking = false;
		}

		/**
		 * mHandler must be set through setHandler before any task runs. During transfer
		 * downloadSize holds a percentage, so FINISH is forced only when it equals totalSize.
		 */
		public void update(DownloadFile file) {
			Message msg = mHandler.obtainMessage();
			if (file.totalSize == file.downloadSize) {
				file.downloadState = DOWNLOAD_STATE_FINISH;
			}
			msg.obj = file;
			msg.sendToTarget();
		}

		/** No other task waits: taskList holds this task alone, or nothing once a stop took it out. */
		private boolean isLast() {
			return taskList.size() == (taskList.contains(this) ? 1 : 0);
		}

		/**
		 * Sets the file back to NORMAL with size 0, reports it and drops the task. A file that
		 * stopDownload already removed has nothing to reset.
		 */
		private void reset(DownloadFile file) {
			if (isLast()) {
				isDownloading = false;
				shutDownAll = false;
			}
			if (file != null) {
				file.downloadState = DOWNLOAD_STATE_NORMAL;
				file.downloadSize = 0;
				update(file);
				downloadFiles.remove(file.downloadID);
			}
			taskList.remove(this);
		}

		@Override
		public void run() {
			InputStream input = null;
			DownloadFile downloadFile = downloadFiles.get(downloadId);
			if (downloadFile != null) {
				isDownloading = true;
			}
			try {
				// Once shutDownAll is set, every queued task resets its file to NORMAL with size 0
				// and returns without downloading.
				if (shutDownAll) {

					reset(downloadFile);
					return;
				} else {
					if (downloadFile != null) {
						// 文件不存在下载
						if (downloadFile.localname == null
								|| "".equals(downloadFile.localname)) {
							// A stop that came while no download was reading is dropped here.
							downloadflag = false;
							// 设置正在下载状态
							downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
							update(downloadFile);
							// 获取下载地址
							String filepath = downloadFile.filepath;
							String filepath_real = null;
							// For nvt devices the first three characters of filepath are dropped.
							// The rest, with backslashes turned to slashes, replaces FileNameXXX
							// in the image URL template. Other devices append the converted path
							// to a fixed host.
							if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
								filepath_real = filepath.substring(3,
										filepath.length());
								filepath_real = filepath_real.replace("\\", "/");
								filepath_real = HttpUtils.downLoadImageFile
										.replace("FileNameXXX", filepath_real);

							} else {
								filepath_real = "http://" + HttpUtils.MSTAR_HOST
										+ filepath.replace("\\", "/");
							}

							// 获取连接，失败时最多重试两次
							input = HttpUtils.getInptStream(filepath_real);
							// This allows up to two more attempts after the first. If input is
							// still null, the read below throws and the catch takes the failure
							// path.
							int retries = 2;
							for (int k = 0; k < retries; k++) {
								if (input != null) {
									break;
								}
								input = HttpUtils.getInptStream(filepath_real);
								if (k == retries - 1) {
									break;
								}
							}

							File rootFile = new File(rootPath);
							if (!rootFile.exists()) {
								boolean ret = rootFile.mkdirs();
								Log.i("DownLoadImageHandler", "create:" + ret);
							}
							// 获取新的文件名
							int i = downloadFile.filename.indexOf(".");
							String filetype = i < 0 ? "" : downloadFile.filename
									.substring(i);
							Random ra = new Random();
							int r = ra.nextInt(8999);

							// The local name is the server file name as given, so the target is
							// checked against rootPath before anything is written. Every path that
							// does not finish clears it again, so a retry downloads the file.
							downloadFile.localname = downloadFile.filename;
							
							File file = new File(rootPath + downloadFile.localname);
							if (!isInRootPath(file)) {
								errorFiles.add(downloadFile);
								if (isLast()) {
									isDownloading = false;
									shutDownAll = false;
								}
								downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
								downloadFile.downloadSize = 0;
								downloadFile.localname = null;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking = false;
								if (input != null) {
									input.close();
								}
								return;
							}
							OutputStream output = null;
							try {
								output = new FileOutputStream(file);
								int fileSize = downloadFile.totalSize;
								int blockSize = 8 * 1024;
								byte[] buffer = new byte[blockSize];
								int readCount = 0;
								int writeCount = 0;
								int count = 0;
								while ((readCount = input.read(buffer, 0,
										blockSize)) != -1) {
									writeCount += readCount;
									output.write(buffer, 0, readCount);
									// The percentage is computed in double so writeCount * 100
									// cannot overflow int. For example, 4096 of 8192 bytes gives
									// 50.
									int progress = (int) (Double.valueOf(writeCount)
											* 100 / Double.valueOf(fileSize));
									// Updates start only after 128 blocks of 8 KiB (1 MiB), or at
									// 100. They are sent only when the percentage changed. count
									// is never reset, so after that every change is reported.
									if ((count >= (8 * 16) || progress == 100)
											&& progress != currPro) {
										downloadFile.downloadSize = progress;
										update(downloadFile);
										currPro = progress;
									}
									count++;
									// A shutDownAll raised mid-transfer goes down the same cancel
									// path as stopIngDownload and this task's stopTask.
									if (shutDownAll) {
										downloadflag = true;
									}
									if (downloadflag || !isWorking) {
										break;
									}
								}

								output.close();
								if (isLast()) {
									isDownloading = false;
									shutDownAll = false;
								}
								// On cancel the listener sees LOADING, then NORMAL with size 0
								// once the partial file is gone. downloadflag is cleared so the
								// next task does not start cancelled.
								if (downloadflag || !isWorking) {
									downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
									update(downloadFile);
									if (input != null) {
										input.close();
									}
									file.delete();
									downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
									downloadFile.downloadSize = 0;
									downloadFile.localname = null;
									update(downloadFile);
									downloadFiles.remove(downloadFile.downloadID);
									taskList.remove(this);
									isWorking = false;
									downloadflag = false;
				   				} else {
								// A stream that ends before totalSize bytes is a failed download.
								if (writeCount < fileSize) {
									throw new IOException("Stream ended at " + writeCount + " of " + fileSize);
								}
								// The finish path closes the input on another thread and does not
								// wait for it.
								new Thread(new closeThread(input)).start();
								downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking = false;
								
								Commend.fresh_Local_Image = true;
								}
							} catch (Exception e) {
								errorFiles.add(downloadFile);
								if (isLast()) {
									isDownloading = false;
									shutDownAll = false;
								}
								if (output != null) {
									output.close();
								}
								// If the first delete reports failure, it is tried once more.
								boolean isRet = file.delete();
								if (!isRet) {
									file.delete();
								}
								downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
								downloadFile.downloadSize = 0;
								downloadFile.localname = null;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking = false;
								downloadflag = false;

								e.printStackTrace();
								if (input != null) {
									input.close();
								}
							}
						}
						// 文件存在 ,状态设置为 完成
						else {
							// A non-empty localname is taken as already downloaded, so no request
							// is made.
							downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
							update(downloadFile);

							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
						}
					}
					// 没有 downloadFiles
					else {
						taskList.remove(this);
					}
				}

			} catch (Exception e) {
				// A failure outside the transfer resets the file as well, and closes the stream.
				if (downloadFile != null) {
					errorFiles.add(downloadFile);
					downloadFile.localname = null;
				}
				reset(downloadFile);
				isWorking = false;
				new Thread(new closeThread(input)).start();
			}
		}
	}

	/**
	 * This is only used as a Runnable for a new Thread. Close errors are printed and otherwise
	 * ignored.
	 */
	class closeThread extends Thread {

		InputStream input = null;

		closeThread(InputStream inp) {
			this.input = inp;
		}

		@Override
		public void run() {
			super.run();
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
