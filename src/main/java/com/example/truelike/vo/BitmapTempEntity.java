package com.example.truelike.vo;

/**
 * A BitmapEntity without its selection state, handed to the viewers.
 */
public class BitmapTempEntity {
    private String fileName;
    private String filePath;
    private int type;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(int type) {
        this.type = type;
    }
}
