package com.sydevia.devset.alert.model;

/**
 * One choice of the smart-alarm function list: its icon, its icon when selected, and its text.
 */
public class FunctionViewItemElement {
    public final int normalResId;
    public final int selectedResId;
    public final String text;

    public FunctionViewItemElement(int normalResId, int selectedResId, String text) {
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        this.text = text;
    }
}
