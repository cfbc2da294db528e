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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager3 {

    private DownloadManager3() {}

    private static DownloadManager3 instance;
    // The UI thread and the worker both change these, so they are concurrent collections.
    public static Map<Integer, DownloadFile> downloadFiles = new ConcurrentHashMap<Integer, DownloadFile>();
    private static final Object syncObj = new Object();

    //0下载状态-没有下载 1-下载暂停 2下载中 3下载完成
    public static final int DOWNLOAD_STATE_NORMAL = 0;// 0 下载未开始
    public static final int DOWNLOAD_STATE_PAUSE =  1;//1 下载暂停
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;//2 正在下载
    public static final int DOWNLOAD_STATE_FINISH =  3;//3 下载完成
    public static final int DOWNLOAD_STATE_WAITING = 4;//4 等待下载
    public static final int DOWNLOAD_STATE_LOADING = 5;//5 正在取消下载
    public static final int DOWNLOAD_STATE_LOADING_END = 6;

    public static boolean isDownloading = false;//是否正在下载
    public static boolean shutDownAll = false;//关闭所有下载


    public static DownloadManager3 getInstance(){
        if(instance == null){
            synchronized (syncObj) {
                instance = new DownloadManager3();
            }
        }
        return instance;
    }

    private Handler mHandler;

    public void setHandler(Handler handler){
        this.mHandler = handler;
    }

    public String rootPath = FileUtil.AUDIO_FILE_PATH;
    public DecimalFormat df2= new DecimalFormat("###.00");
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    private List<DownloadTask> taskList = new CopyOnWriteArrayList<DownloadTask>();

    class DownloadTask implements Runnable {
        public int downloadId;
        private int currentProgress = 0;
        private volatile boolean isWorking = true;

        public DownloadTask(int downloadId) {
            this.downloadId = downloadId;
        }

        public void stopTask(){
            this.isWorking = false;
        }

        /**
         * setHandler must be called before any task runs. msg.obj is the same DownloadFile the
         * worker keeps changing.
         */
        public void update(DownloadFile downloadFile){
            Message msg = mHandler.obtainMessage();
            if(downloadFile.totalSize == downloadFile.downloadSize){
                downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
            }
            msg.obj = downloadFile;
            msg.sendToTarget();
        }

        /** No other task waits: taskList holds this task alone, or nothing once a stop took it out. */
        private boolean isLast(){
            return taskList.size() == (taskList.contains(this) ? 1 : 0);
        }

        /**
         * Sets the file back to NORMAL with size 0, reports it and drops the task. A file that
         * stopDownload already removed has nothing to reset.
         */
        private void reset(DownloadFile file){
            if(isLast()){
                isDownloading = false;
                shutDownAll = false;
            }
            if(file != null){
                file.downloadState = DOWNLOAD_STATE_NORMAL;
                file.downloadSize = 0;
                update(file);
                downloadFiles.remove(file.downloadID);
            }
            taskList.remove(this);
        }

        @Override
        public void run() {
            // The file is looked up by id when the task runs, not when it is submitted.
            DownloadFile downloadFile = downloadFiles.get(downloadId);
            if(downloadFile != null) {//开始下载
                isDownloading = true;
            }
            Log.i("downloadManager","run:"+taskList.size());
            InputStream input = null;
            try {
            // A task reached after a global shutdown does not download. It resets its entry,
            // notifies, and removes itself.
            if(shutDownAll){//如果要求关闭所有下载
                reset(downloadFile);
            }else {
                if (downloadFile != null) {
                    Log.i("DownLoadVideoManager", "download file:" + downloadFile.filename);
                    // A stop that came while no download was reading is dropped here.
                    downloadflag = false;
                    downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;//设置当前下载状态
                    update(downloadFile);//当前状态更新
                    final String filepath = downloadFile.filepath;
                    String url = "";
                    // On nvt devices, filepath must be at least 3 characters long. Otherwise
                    // substring throws.
                    if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
                        // 去掉路径前三个字符并转换分隔符
                        final String path = filepath.substring(3, filepath.length()).replace("\\", "/");
                        url = HttpUtils.downLoadVideoFile.replace("FileNameXXX", path);
                    } else {
                        String path = filepath.replace("\\", "/");
                        url = "http://" + HttpUtils.MSTAR_HOST + path;
                    }


                    input = HttpUtils.getInptStream(url);
                    File dir = new File(rootPath);
                    if (!dir.exists()) {
                        boolean created = dir.mkdirs();
                        Log.i("DownLoadVideoManager", "create:" + created);
                    }


                    Log.i("DownLoadVideoManager", "input:" + input.available());
                    // A filename without "." has an empty suffix.
                    int suffixIndex = downloadFile.filename.indexOf(".");
                    String suffix = suffixIndex < 0 ? "" : downloadFile.filename.substring(suffixIndex);
                    int index = new Random().nextInt(8999);
                    // Only the last path component is kept, so the saved file stays inside
                    // rootPath. An IOException here reaches the outer catch, which resets the file.
                    String lastName = new File(downloadFile.filename).getName();
                    if (lastName.isEmpty() || ".".equals(lastName) || "..".equals(lastName)) {
                        throw new IOException("Invalid file name: " + downloadFile.filename);
                    }
                    downloadFile.localname = lastName;

                    // rootPath is joined with no separator, so it must end with one.
                    File save = new File(rootPath + downloadFile.localname);
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(save);
                        int fileLength = downloadFile.totalSize;
                        int total = 0;
                        byte buf[] = new byte[8 * 1024];
                        int len = 0;
                        int count = 0;
                        while ((len = input.read(buf, 0, buf.length)) != -1) {
                            total += len;
                            output.write(buf, 0, len);
                            // downloadSize holds a percentage of totalSize, not a byte count. For
                            // example, 4096 of 8192 bytes gives 50. If totalSize is 0, the
                            // division gives Infinity and the cast yields Integer.MAX_VALUE.
                            int progress = (int) (Double.valueOf(total) * 100 / Double.valueOf(fileLength));
                            // Progress is posted only after 256 reads, or on reaching 100, and
                            // then only when the percentage changed. This limits how many messages
                            // go to the handler.
                            if (count >= 4 * 64 || progress == 100) {
                                if (progress != currentProgress) {//如果进度有变化才更新
                                    Log.i("DownLoadVideoManager", "download:" + progress);
                                    downloadFile.downloadSize = progress;
                                    update(downloadFile);
                                    currentProgress = progress;
                                }
                            }
                            count++;

                            // A global shutdown is folded into downloadflag. The loop then stops
                            // after the current chunk and runs the same cancel cleanup, as it does
                            // for this task's stopTask.
                            if(shutDownAll){
                                downloadflag = true;
                            }

                            if(downloadflag || !isWorking){
                                break;
                            }

                        }
                        output.close();
                        // Only the last task clears the shared isDownloading and shutDownAll flags.
                        if(isLast()){
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        // Cancel path: the state is shown as LOADING while the stream closes and
                        // the partial file is deleted. The entry is then reset to NORMAL with size
                        // 0 and dropped.
                        if(downloadflag || !isWorking){
                            downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
                            update(downloadFile);
                            if(input!=null){
                                input.close();
                            }
                            Log.i("DownLoadVideoManager", "Cancer result:" + save.delete());
                            downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                            downloadFile.downloadSize = 0;
                            update(downloadFile);
                            downloadFiles.remove(downloadFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            downloadflag = false;
                        }else {
                            // A stream that ends before totalSize bytes is a failed download.
                            if(total < fileLength){
                                throw new IOException("Stream ended at " + total + " of " + fileLength);
                            }
                            // The input is closed on another thread, so the FINISH update and
                            // removal do not wait on close.
                            new Thread(new closeThread(input)).start();
                            downloadFile.downloadState = DOWNLOAD_STATE_FINISH;//切换下载状态
                            update(downloadFile);
                            downloadFiles.remove(downloadFile.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            Commend.fresh_Local_Video = true;
                        }
                    } catch (Exception e) {
                        if(isLast()){
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        if(output!=null){
                            output.close();
                        }
                        Log.i("DownLoadVideoManager", "Exception Cancer result:" + save.delete());
                        downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
                        downloadFile.downloadSize = 0;
                        update(downloadFile);
                        downloadFiles.remove(downloadFile.downloadID);
                        taskList.remove(this);
                        isWorking = false;
                        downloadflag = false;
                        e.printStackTrace();
                        if(input!=null){
                            input.close();
                        }
                    }
                } else {// 从taskList中移除
                    taskList.remove(this);
                }
            }
            }catch(Exception e){
                Log.i("DownLoadVideoManager", "Exception:"+e.getMessage());
                // A failure outside the transfer resets the file as well, and closes the stream.
                reset(downloadFile);
                isWorking = false;
                new Thread(new closeThread(input)).start();
            }
        }
    }
    /**
     * This flag is shared by all tasks. Every cancel and failure path resets it to false, and each
     * download clears it as it starts.
     */
    private volatile boolean downloadflag = false;
    //开始下载
    public void startDownload(DownloadFile downloadFile){
        Log.i("info","startDownload");
        downloadFiles.put(downloadFile.downloadID, downloadFile);//添加到下载队列
        Log.i("download","key = "+downloadFiles);
        DownloadTask task = new DownloadTask(downloadFile.downloadID);
        taskList.add(task);
        executorService.submit(task);
    }

    private String control = "";
    private boolean suspend = false;
    /**
     * There is a single worker, so tasks run one at a time in the order they were submitted.
     * stopAllDownloadTask replaces it with a new one for later downloads.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    //停止下载
    public void stopDownload(int downloadId){
        // A task that is still queued then finds no entry when it runs, and exits.
        downloadFiles.remove(downloadId);//从下载队列删除

        for(DownloadTask task : taskList){//更新任务队列
            if(task.downloadId == downloadId){
                // Breaking right after the removal avoids a ConcurrentModificationException from
                // the for-each loop.
                taskList.remove(task);
                break;
            }
        }
    }

    //停止正在下载的线程
    public void stopIngDownload(){
        // This is checked after each read. The running download is cancelled and its partial file
        // deleted.
        downloadflag = true;
    }

    //停止所有下载
    public void stopAllDownloadTask(){
        while (taskList.size()!=0){
            DownloadTask task = taskList.remove(0);
            downloadFiles.remove(task.downloadId);
            task.stopTask();
        }

        // shutdownNow drops the queued tasks, and the executor cannot be reused, so a new one
        // takes later downloads.
        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(1);
    }

    class closeThread extends Thread{
        InputStream input;
        closeThread(InputStream inputStream){
            this.input = inputStream;
        }
        @Override
        public void run() {
            super.run();
            try {
                if(input!=null){
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
