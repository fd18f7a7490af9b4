/*
 * Checks that speed and volume clamp into their preset range and map each preset to its value.
 */
package com.ht.tts.param;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VoiceParamTest {

	/**
	 * Speed 20 rises to the lowest preset, 30, and 200 drops to the highest, 115, while 85, itself
	 * a preset, is kept.
	 */
	@Test
	void speedClampsToPresets() {
		assertEquals(30, new VoiceSpeed(20).Value);
		assertEquals(115, new VoiceSpeed(200).Value);
		assertEquals(85, new VoiceSpeed(85).Value);
		assertArrayEquals(new int[] {30, 40, 55, 70, 85, 100, 115},
			Arrays.stream(VoiceSpeed.VoiceSpeedPreset.values()).mapToInt(VoiceSpeed::getPresetValue).toArray());
	}

	/**
	 * Volume clamps the same way into 20 to 140, so 10 becomes 20 and 150 becomes 140; the
	 * presets, in enum order, rise in steps of 20.
	 */
	@Test
	void volumeClampsToPresets() {
		assertEquals(20, new VoiceVolume(10).Value);
		assertEquals(140, new VoiceVolume(150).Value);
		assertEquals(100, new VoiceVolume(100).Value);
		assertArrayEquals(new int[] {20, 40, 60, 80, 100, 120, 140},
			Arrays.stream(VoiceVolume.VoiceVolumePreset.values()).mapToInt(VoiceVolume::getPresetValue).toArray());
	}
}
