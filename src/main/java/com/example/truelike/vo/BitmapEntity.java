/*
 * Holds one local file for a date's grid: name, path and kind code are fixed by the constructor,
 * and the selection flag is the only field that can change afterwards.
 */
package com.example.truelike.vo;

/**
 * One local file in a date's grid; type 1 is an image, 2 a video.
 */
public class BitmapEntity {
    private String fileName;
    private String filePath;
    private int type;
    /**
     * Starts false; only setSelect changes it.
     */
    private boolean select;

    public BitmapEntity(String fileName, String filePath, int type) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
