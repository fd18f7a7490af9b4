/*
 * Pairs a playback state with an integer callback position, and prints both as one bracketed
 * string.
 */
package com.ht.tts.param;

public class TtsEvent {

	public TtsEvent(TtsState ttsState, int callBackPosition) {
		super();
		TtsState = ttsState;
		CallBackPosition = callBackPosition;
	}

	public enum TtsState {
		STOPPED,
		PAUSED,
		RESUMED,
		STARTPLAYED,
		ONPLAYED,
		ENDPLAYED
	}
	
	public TtsState TtsState;
	
	public int CallBackPosition;
	
	@Override
	public String toString() { 
		String messageStr = "[";
		// For example, STOPPED at position 0 prints [TtsState:STOPPED,CallBackPosition:0].
		messageStr += "TtsState:" + TtsState + ","; 
		messageStr += "CallBackPosition:" + CallBackPosition + "]";
		return messageStr;
	}	
	
}
