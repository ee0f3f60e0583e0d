package com.sydevia.xinterface;

/**
 * Position updates of a record or local video player: two parallel arrays of texts (e.g. the
 * day and the time of the frame being shown).
 */
public interface OnPlayInfoListener {
    void onPlayInfo(String[] first, String[] second);
}
