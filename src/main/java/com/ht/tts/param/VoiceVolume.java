/*
 * Wraps a volume level that the constructor clamps between the quietest and loudest presets, 20
 * and 140, and maps each named preset to a fixed level.
 */
package com.ht.tts.param;

public class VoiceVolume {

	// Clamps the given value into [MIN, MAX]
	public VoiceVolume(int value) {
		super();
		// For example, 10 becomes 20, 150 becomes 140, and 100 stays 100.
		if(value>=MIN) 
			if(value<=MAX)
				Value = value;
			else
				Value = MAX;
		else
			Value = MIN;
	}
	
	public enum VoiceVolumePreset {
		EXTREMELOW, VERYLOW, MEDIUMLOW, LOW, MODERATE, MEDIUM, LOUD
	}
	
	public static int getPresetValue(VoiceVolumePreset value) {
		int returnValue = 0;
		// Every preset has a case, and a null preset throws NullPointerException from this switch.
		switch(value) {
		case EXTREMELOW:
			returnValue = 20;
			break;
		case VERYLOW:
			returnValue = 40;
			break;
		case MEDIUMLOW:
			returnValue = 60;
			break;
		case LOW:
			returnValue = 80;
			break;
		case MODERATE:
			returnValue = 100;
			break;
		case MEDIUM:
			returnValue = 120;
			break;
		case LOUD:
			returnValue = 140;
			break;
		}
		return returnValue;
	}
	
	public static int MAX = getPresetValue(VoiceVolumePreset.LOUD);
	public static int MIN = getPresetValue(VoiceVolumePreset.EXTREMELOW);
	
	public int Value;
	
}
