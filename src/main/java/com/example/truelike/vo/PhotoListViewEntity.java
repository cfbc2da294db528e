package com.example.truelike.vo;

import java.util.ArrayList;

/**
 * One row of the album list: a date (yyyyMMdd), its files, and whether the row is in select mode.
 */
public class PhotoListViewEntity {
    private String date;
    private ArrayList<BitmapEntity> gridviewdatas;
    private boolean selectMode;

    public PhotoListViewEntity(String date, ArrayList<BitmapEntity> gridviewdatas, boolean selectMode) {
        this.date = date;
        this.gridviewdatas = gridviewdatas;
        this.selectMode = selectMode;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<BitmapEntity> getGridviewdatas() {
        return gridviewdatas;
    }

    public boolean isSelectMode() {
        return selectMode;
    }
}
