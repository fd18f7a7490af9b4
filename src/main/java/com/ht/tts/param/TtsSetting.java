/*
 * Bundles a voice, speed and volume into one mutable value whose public fields the constructor
 * sets without checks.
 */
package com.ht.tts.param;

import com.ht.tts.TtsService;

public class TtsSetting {

	public TtsSetting(TtsService.TtsVoice voice, VoiceSpeed ttsSpeed, VoiceVolume ttsVolume) {
		super();
		this.Voice = voice;
		this.TtsSpeed = ttsSpeed;
		this.TtsVolume = ttsVolume;
	}

	public TtsService.TtsVoice Voice;
	
	public VoiceSpeed TtsSpeed;
	
	public VoiceVolume TtsVolume;
	
}
