package com.example.truelike.vo;

/**
 * One option of a settings list: id is the value the camera uses, name the text shown.
 */
public class GraphicItem {
    private String id;
    private String name;
    private boolean select;

    public GraphicItem(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
