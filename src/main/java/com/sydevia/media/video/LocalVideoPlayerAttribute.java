package com.sydevia.media.video;

import com.ui.media.PlayerAttribute;

/**
 * A window playing a file of the phone.
 */
public class LocalVideoPlayerAttribute extends PlayerAttribute {
	public String filePath;

	public LocalVideoPlayerAttribute() {
		super();
	}
}
