/*
 * Player attribute that adds the uuid used to open a stream by video id.
 */
package com.sydevia.media.monitor;

import com.ui.media.PlayerAttribute;

public class SquareMonitorPlayerAttribute extends PlayerAttribute {
	public String uuid; 
	
	public SquareMonitorPlayerAttribute() {
		super();
	}
}
