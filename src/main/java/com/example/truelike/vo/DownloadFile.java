package com.example.truelike.vo;

/**
 * One download task handed to the DownloadManagers; downloadSize is the progress in percent.
 */
public class DownloadFile {
    public int downloadID;
    public int downloadState;
    public int downloadSize;
    public int totalSize;
    public String filename;
    public String filepath;
    public String localname;
    public String timecode;
}
