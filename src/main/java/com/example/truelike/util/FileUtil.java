/*
 * Saves media files into the device's DCIM gallery and offers small helpers for MIME types,
 * extension checks, directory creation and copying. On Android Q and later, saveFileToDCIMCamera
 * adds a MediaStore entry under DCIM and streams the file into it. On older versions it copies the
 * file into DCIM (or DCIM/Camera) and then asks the media scanner to index it. The public static
 * path fields are plain shared strings that this file never assigns.
 */
package com.example.truelike.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileUtil {

    public static String ROOT_PATH;//根目录
    public static String APP_LOG_PATH;//app日志目录
    public static String VIDEO_FILE_PATH;//视频文件
    public static String AUDIO_FILE_PATH;//音频文件
    public static String IMAGE_FILE_PATH;//图片文件

    private static final String TAG = "FileUtil";

    /**
     * The type is looked up from the file name's extension only, not from the file's content, and
     * is null when the map has no entry for it.
     */
    public static String getMimeType(File file){
        String filename = file.getName();
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(filename);

        Log.d(TAG, "filename: "+ filename + " type = "+ type);
        return type;
    }


    /** Throws when the file can't be saved; a media entry made for it is removed again. */
    public static void saveFileToDCIMCamera(Context context, File filePath) throws IOException {
        String mimeType = FileUtil.getMimeType(filePath);//获取文件类型
        // RELATIVE_PATH and writing through the ContentResolver are available from Q onward, so
        // older versions take the direct file copy below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = filePath.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // 需要将文件写入DCIM文件夹
            ContentResolver cr = context.getContentResolver();

            Uri mediaUri = null;

            // Only the extensions isVideo accepts go to the Video collection; every other file,
            // including non-images, is inserted into the Images collection.
            if (FileUtil.isVideo(filePath.getName())) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                mediaUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                mediaUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (mediaUri != null) {
                // Both streams are closed by try-with-resources whether or not the copy succeeds,
                // before the catch removes the entry.
                try (OutputStream os = cr.openOutputStream(mediaUri);
                     InputStream is = new FileInputStream(filePath)) {
                    FileUtils.copy(is, os);

                    Log.d(TAG, "图片保存成功");

                } catch (IOException e) {
                    e.printStackTrace();
                    cr.delete(mediaUri, null, null);
                    throw e;
                }
            } else {
                Log.d(TAG, "图片保存失败");
                throw new IOException("no media entry for " + fileName);
            }

        } else {
            File galleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String targetDirPath = galleryPath.getAbsolutePath();
            Log.d(TAG, targetDirPath);
            FileUtil.createDirIfNotExist(targetDirPath);

            /*相机目录*/
            String cameraPath = targetDirPath + "/Camera";

            Log.d(TAG, cameraPath);
            File cameraDir = new File(cameraPath);
            // The Camera subfolder is used only if it already exists, so "clip.mp4" lands in
            // DCIM/Camera/clip.mp4 when that exists and in DCIM/clip.mp4 otherwise.
            if (cameraDir.exists()) {
                targetDirPath = cameraPath;
            }

            File targetFile = new File(targetDirPath + "/" + filePath.getName());
            FileUtil.copyFile(filePath, targetFile);
            // Scanning the copied path is what makes the new file appear in media queries; no MIME
            // type or callback is passed.
            MediaScannerConnection.scanFile(context, new String[]{targetFile.getPath()}, null, null);
        }
    }

    public static void createDirIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only all-lowercase or all-uppercase extensions match, so "a.mp4" and "a.MP4" are true but
     * "a.Mp4" is false.
     */
    public static boolean isVideo(String name) {
        return name.endsWith(".mp4")||name.endsWith(".MP4")||name.endsWith(".mov")||name.endsWith(".MOV")||name.endsWith(".avi")||name.endsWith(".AVI")||name.endsWith(".ts")||name.endsWith(".TS");
    }


    public static boolean isImage(String name) {
        return name.endsWith(".jpg")||name.endsWith(".JPG")||name.endsWith(".jpeg")||name.endsWith(".JPEG")||name.endsWith(".png")||name.endsWith(".PNG");
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Returning early avoids opening dest for output, which would truncate the source before
        // it is read.
        if (source.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return;
        }
        try (InputStream is = new FileInputStream(source);
             FileOutputStream op = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = is.read(buffer)) >= 0) {
                op.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so callers such as saveFileToDCIMCamera see
            // the failure.
            throw e;
        }
    }
}
