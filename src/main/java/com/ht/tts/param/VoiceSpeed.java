/*
 * Wraps a speech rate that the constructor clamps between the slowest and fastest presets, 30 and
 * 115, and maps each named preset to a fixed rate.
 */
package com.ht.tts.param;

public class VoiceSpeed {

	// Clamps the given value into [MIN, MAX]
	public VoiceSpeed(int value) {
		super();
		// For example, 20 becomes 30, 200 becomes 115, and 85 stays 85.
		if(value>=MIN) 
			if(value<=MAX)
				Value = value;
			else
				Value = MAX;
		else
			Value = MIN;
	}
	
	public enum VoiceSpeedPreset {
		EXTREMESLOW, VERYSLOW, MEDIUMSLOW, SLOW, MODERATE, MEDIUM, FAST
	}
	
	public static int getPresetValue(VoiceSpeedPreset value) {
		int returnValue = 0;
		// Every preset has a case, and a null preset throws NullPointerException from this switch.
		switch(value) {
		case EXTREMESLOW:
			returnValue = 30;
			break;
		case VERYSLOW:
			returnValue = 40;
			break;
		case MEDIUMSLOW:
			returnValue = 55;
			break;
		case SLOW:
			returnValue = 70;
			break;
		case MODERATE:
			returnValue = 85;
			break;
		case MEDIUM:
			returnValue = 100;
			break;
		case FAST:
			returnValue = 115;
			break;
		}
		return returnValue;
	}
	
	public static int MAX = getPresetValue(VoiceSpeedPreset.FAST);
	public static int MIN = getPresetValue(VoiceSpeedPreset.EXTREMESLOW);
	
	public int Value;
	
}
