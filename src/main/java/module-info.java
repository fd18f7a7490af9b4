/**
 * Declares the TTS module and exports its main and parameter packages.
 */
module com.ht.tts {
	exports com.ht.tts;
	exports com.ht.tts.param;
}
