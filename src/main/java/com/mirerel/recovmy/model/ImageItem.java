/*
 * Path and size are fixed when GalleryActivity builds it from a file's path and length; only the
 * selected flag changes afterwards, starting false.
 */
package com.mirerel.recovmy.model;

/**
 * One restored image in the gallery: its path, its size in bytes, and whether it is selected.
 */
public class ImageItem {

    private final String path;
    private final long size;
    private boolean selected;

    public ImageItem(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
