/*
 * Holds one file entry used both for the camera's card list and for the local album: identity,
 * card name and path, size and time text, a local name and path, download state and progress,
 * selection, a local-file flag and a bitmap. All state is plain mutable fields with no validation,
 * so every value is kept exactly as a caller sets it. Only isVideo and isImage compute anything,
 * and both judge the kind from the name field alone.
 */
package com.example.truelike.vo;

import android.graphics.Bitmap;

import com.example.truelike.util.FileUtil;

/**
 * One file on the camera's card or in the local album. downloadStatus 3 means downloaded, 4 waiting.
 */
public class SDCardFileEntity {
    private int id;
    private String name;
    private String path;
    /**
     * Kept as text rather than a byte count, so any formatting is done by whoever sets it.
     */
    private String size;
    private String timecode;
    private String time;
    private String attr;
    /**
     * Held apart from name and path, so the two can differ and each must be set on its own.
     */
    private String localname;
    private String localpath;
    private int downloadStatus;
    private int downProgress;
    private boolean select;
    /**
     * Nothing here derives this flag from localpath; callers must set it.
     */
    private boolean localFile;
    private Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTimecode() {
        return timecode;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Classifies by name through FileUtil, so a null or unset name reaches FileUtil as is;
     * localname and localpath play no part.
     */
    public boolean isVideo() {
        return FileUtil.isVideo(name);
    }

    /**
     * Uses the same name field as isVideo, so a renamed local copy does not change the answer.
     */
    public boolean isImage() {
        return FileUtil.isImage(name);
    }
}
