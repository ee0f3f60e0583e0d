package com.ui.controls.data;

/**
 * Record kinds in a playback time map. Each minute holds 4-bit codes; a code indexes color_type,
 * and codes at or above its length are unknown kinds.
 */
public class RecordInfo {
	/** Colour per code: 0 no recording, 1 normal recording, 2 to 4 the alarm kinds. */
	public static final int[] color_type = {0x00000000, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835};
}
