/*
 * The path is fixed at construction; the selected flag starts at the given value and is the only
 * state that changes, through setSelected.
 */
package com.mirerel.recovmy.model;

/**
 * One image found by the scan, and whether the user picked it for restoring.
 */
public class ScanItem {

    private final String path;
    private boolean selected;

    public ScanItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
