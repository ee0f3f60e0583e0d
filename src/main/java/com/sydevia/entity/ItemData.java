package com.sydevia.entity;

/**
 * One file of the local media lists: its path and whether it is ticked in edit mode.
 */
public class ItemData {
    public String mPath;
    public boolean mChecked;
}
