package com.sydevia.media.monitor;

import com.ui.media.PlayerAttribute;

/**
 * A live-view window: the device it plays and the name shown on it.
 */
public class MonitorPlayerAttribute extends PlayerAttribute {
	public String devName;

	public MonitorPlayerAttribute() {
		super();
	}
}
