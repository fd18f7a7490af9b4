/*
 * Defines five language id constants and a public table of voice strings.
 */
package com.ht.tts;

public class TtsVoiceList {

	/**
	 * Count of the language ids below, which run from 0 to 4.
	 */
	public final static int LANG_NB = 5;
	
	public final static int LANG_ID_FRENCH_FR = 0;
	public final static int LANG_ID_FRENCH_CA = 1;
	public final static int LANG_ID_ENGLISH_US = 2;
	public final static int LANG_ID_ENGLISH_UK = 3;
	public final static int LANG_ID_FRENCH_BE = 4;
	
	public String[][] VoiceList;
	
}
