package com.example.truelike.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.example.truelike.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager3 {

    private DownloadManager3() {}

    private static DownloadManager3 instance;
    public static SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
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

    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();

    class DownloadTask implements Runnable {
        public int downloadId;
        private int currentProgress = 0;
        private boolean isWorking = true;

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
        @Override
        public void run() {
            // The file is looked up by id when the task runs, not when it is submitted.
            DownloadFile tmp = downloadFiles.get(downloadId);
            if(tmp != null) {//开始下载
                isDownloading = true;
            }
            Log.i("downloadManager","run:"+taskList.size());
            try {
            // A task reached after a global shutdown does not download. It resets its entry,
            // notifies, and removes itself.
            if(shutDownAll){//如果要求关闭所有下载
                if(taskList.size()==1){
                    isDownloading = false;
                    shutDownAll = false;
                }
                tmp.downloadState = DOWNLOAD_STATE_NORMAL;
                tmp.downloadSize = 0;
                update(tmp);
                downloadFiles.remove(tmp.downloadID);
                taskList.remove(this);
            }else {
                if (tmp != null) {
                    Log.i("DownLoadVideoManager", "download file:" + tmp.filename);
                    tmp.downloadState = DOWNLOAD_STATE_DOWNLOADING;//设置当前下载状态
                    update(tmp);//当前状态更新
                    final String videoPath = tmp.filepath;
                    String url_t = "";
                    // On nvt devices, filepath must be at least 3 characters long. Otherwise
                    // substring throws.
                    if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
                        // 去掉路径前三个字符并转换分隔符
                        final String path = videoPath.substring(3, videoPath.length()).replace("\\", "/");
                        url_t = HttpUtils.downLoadVideoFile.replace("FileNameXXX", path);
                    } else {
                        String path = videoPath.replace("\\", "/");
                        url_t = "http://" + HttpUtils.MSTAR_HOST + path;
                    }


                    InputStream input = HttpUtils.getInptStream(url_t);
                    File dir = new File(rootPath);
                    if (!dir.exists()) {
                        boolean created = dir.mkdirs();
                        Log.i("DownLoadVideoManager", "create:" + created);
                    }


                    Log.i("DownLoadVideoManager", "input:" + input.available());
                    // A filename without "." makes substring(-1) throw. The outer catch logs it.
                    int suffixIndex = tmp.filename.indexOf(".");
                    String suffix = tmp.filename.substring(suffixIndex);
                    int index = new Random().nextInt(8999);
                    // Only the last path component is kept, so the saved file stays inside
                    // rootPath. An IOException here reaches the outer catch, which only logs it.
                    String lastName = new File(tmp.filename).getName();
                    if (lastName.isEmpty() || ".".equals(lastName) || "..".equals(lastName)) {
                        throw new IOException("Invalid file name: " + tmp.filename);
                    }
                    tmp.localname = lastName;

                    // rootPath is joined with no separator, so it must end with one.
                    File save = new File(rootPath + tmp.localname);
                    try {
                        OutputStream output = new FileOutputStream(save);
                        int fileLength = tmp.totalSize;
                        int total = 0;
                        byte buf[] = new byte[8 * 1024];
                        int len = 0;
                        int j = 0;
                        while ((len = input.read(buf, 0, buf.length)) != -1) {
                            total += len;
                            output.write(buf, 0, len);
                            // downloadSize holds a percentage of totalSize, not a byte count. For
                            // example, 4096 of 8192 bytes gives 50. If totalSize is 0, the
                            // division gives Infinity and the cast yields Integer.MAX_VALUE.
                            int p = (int) (Double.valueOf(total) * 100 / Double.valueOf(fileLength));
                            // Progress is posted only after 256 reads, or on reaching 100, and
                            // then only when the percentage changed. This limits how many messages
                            // go to the handler.
                            if (j >= 4 * 64 || p == 100) {
                                if (p != currentProgress) {//如果进度有变化才更新
                                    Log.i("DownLoadVideoManager", "download:" + p);
                                    tmp.downloadSize = p;
                                    update(tmp);
                                    currentProgress = p;
                                }
                            }
                            j++;

                            // A global shutdown is folded into downloadflag. The loop then stops
                            // after the current chunk and runs the same cancel cleanup.
                            if(shutDownAll){
                                downloadflag = true;
                            }

                            if(downloadflag){
                                break;
                            }

                        }
                        output.close();
                        // Only the last task left in taskList clears the shared isDownloading and
                        // shutDownAll flags.
                        if(taskList.size()==1){
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        // Cancel path: the state is shown as LOADING while the stream closes and
                        // the partial file is deleted. The entry is then reset to NORMAL with size
                        // 0 and dropped.
                        if(downloadflag){
                            tmp.downloadState = DOWNLOAD_STATE_LOADING;
                            update(tmp);
                            if(input!=null){
                                input.close();
                            }
                            Log.i("DownLoadVideoManager", "Cancer result:" + save.delete());
                            tmp.downloadState = DOWNLOAD_STATE_NORMAL;
                            tmp.downloadSize = 0;
                            update(tmp);
                            downloadFiles.remove(tmp.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            downloadflag = false;
                        }else {
                            // The input is closed on another thread, so the FINISH update and
                            // removal do not wait on close.
                            new Thread(new closeThread(input)).start();
                            tmp.downloadState = DOWNLOAD_STATE_FINISH;//切换下载状态
                            update(tmp);
                            downloadFiles.remove(tmp.downloadID);
                            taskList.remove(this);
                            isWorking = false;
                            Commend.fresh_Local_Video = true;
                        }
                    } catch (Exception E) {
                        if(taskList.size()==1){
                            isDownloading = false;
                            shutDownAll = false;
                        }
                        Log.i("DownLoadVideoManager", "Exception Cancer result:" + save.delete());
                        tmp.downloadState = DOWNLOAD_STATE_NORMAL;
                        tmp.downloadSize = 0;
                        update(tmp);
                        downloadFiles.remove(tmp.downloadID);
                        taskList.remove(this);
                        isWorking = false;
                        downloadflag = false;
                        E.printStackTrace();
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
            }
        }
    }
    /**
     * This flag is shared by all tasks. Every cancel and failure path resets it to false.
     */
    private boolean downloadflag = false;
    //开始下载
    public void startDownload(DownloadFile tmp){
        Log.i("info","startDownload");
        downloadFiles.put(tmp.downloadID, tmp);//添加到下载队列
        Log.i("download","key = "+downloadFiles);
        DownloadTask task = new DownloadTask(tmp.downloadID);
        taskList.add(task);
        executorService.submit(task);
    }

    private String control = "";
    private boolean suspend = false;
    /**
     * There is a single worker, so tasks run one at a time in the order they were submitted.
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
            task.stopTask();
        }

        // After shutdownNow the executor cannot be reused. A later startDownload submit throws
        // RejectedExecutionException.
        executorService.shutdownNow();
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
