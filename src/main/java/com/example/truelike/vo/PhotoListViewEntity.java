package com.example.truelike.vo;

import java.util.ArrayList;

/**
 * One row of the album list: a date (yyyyMMdd), its files, and whether the row is in select mode.
 */
public class PhotoListViewEntity {
    private String date;
    private ArrayList<BitmapEntity> gridviewdatas;
    private boolean setFlag;

    public PhotoListViewEntity(String date, ArrayList<BitmapEntity> gridviewdatas, boolean setFlag) {
        this.date = date;
        this.gridviewdatas = gridviewdatas;
        this.setFlag = setFlag;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<BitmapEntity> getGridviewdatas() {
        return gridviewdatas;
    }

    public boolean isSetFlag() {
        return setFlag;
    }
}
