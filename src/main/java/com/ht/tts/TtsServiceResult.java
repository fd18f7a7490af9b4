/*
 * Groups integer status codes for engine init, voice opening, speaking, speed and volume, where
 * zero means success and negative values mean failure.
 */
package com.ht.tts;

public class TtsServiceResult {
	
	/**
	 * Each code is protected, so only this package and subclasses can read it.
	 */
	protected static final int	ENG_INIT_SUCCEED					=	 0;
	protected static final int	ENG_ERR_TTS_LOADLIB_FAILED			=	-1;
	protected static final int	ENG_ERR_LICENCE_BUNDLE_ERROR		=	-2;
	protected static final int	ENG_ERR_TTS_INIT_FAILED				=	-3;
	
	protected static final int	TTS_NOERROR							=	 0;
	protected static final int	TTS_UNEXPECTEDERROR					=	-7;
	
	protected static final int	TTS_VOICE_OPEN_SUCCEED				=	 0;
	/**
	 * This is the same -1 as the other failure codes, so a code has meaning only alongside the
	 * call it came from.
	 */
	protected static final int	ERR_TTS_VOICE_OPEN_FAILED			=	-1;

	protected static final int	TTS_VOICE_SPEAK_SUCCEED				=	 0;
	protected static final int	ERR_TTS_VOICE_SPEAK_FAILED			=	-1;

	protected static final int	TTS_VOICE_SETSPEEDRATE_SUCCEED		=	 0;
	protected static final int	ERR_TTS_VOICE_SETSPEEDRATE_FAILED	=	-1;

	protected static final int	TTS_VOICE_SETVOLUME_SUCCEED			=	 0;
	protected static final int	ERR_TTS_VOICE_SETVOLUME_FAILED 		=	-1;
	
}
