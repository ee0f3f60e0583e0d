/*
 * Player attributes plus the record-search helper and the current playback speed.
 */
package com.sydevia.media.playback;

import com.ui.media.PlayerAttribute;

public class RecordPlayerAttribute<T extends SearchFile> extends PlayerAttribute {

	protected T mSearchFile;
	public int mSpeed;

	public RecordPlayerAttribute(T searchFile, String devId) {
		mSearchFile = searchFile;
		this.devId = devId;
	}

}
