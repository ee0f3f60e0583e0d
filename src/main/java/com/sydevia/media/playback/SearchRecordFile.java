package com.sydevia.media.playback;

import com.mobile.main.DataCenter;

import java.util.List;

/**
 * Search of the recordings on a device's card (file list by DevFindFile, see SearchFile), and
 * reading of the day table of a time search: one byte per two-minute slot, the low half for the
 * slot's first minute and the high half for its second.
 */
public class SearchRecordFile extends SearchFile {

	public SearchRecordFile() {
		super();
	}

	/**
	 * Record type of slot index (as the device marks it, 1 for a plain recording), taken from its
	 * first recorded minute; -1 when nothing was recorded in the slot. The table is read slot by
	 * slot from index 0: DataCenter.mFileMap gets one entry per minute of the day (true: recorded),
	 * which the time line uses to find the recording nearest to a time.
	 */
	public int showRecordType(int index, byte slot) {
		List<Boolean> minutes = DataCenter.Instance().mFileMap;
		if (index == 0) {
			minutes.clear();
		}
		minutes.add((slot & 0x0F) != 0);
		minutes.add((slot & 0xF0) != 0);
		if ((slot & 0x0F) != 0) {
			return slot & 0x0F;
		}
		if ((slot & 0xF0) != 0) {
			return (slot >> 4) & 0x0F;
		}
		return -1;
	}
}
