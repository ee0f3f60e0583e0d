package com.sydevia.xinterface;

/**
 * Player state changes, reported by the media players to their screen.
 */
public interface OnPlayStateListener {
    /**
     * @param type   what happened (e.g. 6 or 7 for a recording that started or ended, -1 for an
     *               error), as each player documents it
     * @param chn    index of the play window
     * @param state  the player's new state
     */
    void onState(int type, int chn, int state);
}
