/*
 * Mutable holder for a drawer row's title, icon resource id and highlight flag. It is filled
 * through setters rather than parsed from the server.
 */
package com.jalteren.app.Models;

/**
 * One drawer row; state is true for the highlighted row.
 */
public class MenuModel {
    private String title;
    /**
     * A drawable resource id, which is 0 until it is set.
     */
    private int imageResource;
    private boolean state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
