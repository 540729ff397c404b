/*
 * A region with an id, a title and an int selected flag; only selected has a setter, while id and
 * title are read-only here.
 */
package cn.zendavia.fanxian.entity;

/**
 * 商区
 */
public class Region {
    private int id;
    private String title;
    private int selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }
}
