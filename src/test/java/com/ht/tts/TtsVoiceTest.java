/*
 * Checks the voice catalogue: engine names map back to their constants, and display names stay
 * apart from engine names.
 */
package com.ht.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ht.tts.TtsService.TtsVoice;

import org.junit.jupiter.api.Test;

class TtsVoiceTest {

	@Test
	void convertMapsEngineNamesBack() {
		assertEquals(TtsVoice.JAYSON, TtsVoice.convert("Ryan22k_NV"));
		assertEquals(TtsVoice.JOSEE_BE, TtsVoice.convert("Alice-BE22k_NV"));
		assertNull(TtsVoice.convert("Nobody22k_NV"));
		for (TtsVoice voice : TtsVoice.values())
			assertEquals(voice, TtsVoice.convert(voice.toAcaString()));
	}

	@Test
	void displayNameIsNotEngineName() {
		assertEquals("Josée", TtsVoice.JOSEE_BE.toString());
		assertEquals("Alice-BE22k_NV", TtsVoice.JOSEE_BE.toAcaString());
	}
}
