/*
 * Callback contract that receives a TtsEvent holding playback state and position.
 */
package com.ht.tts;

import com.ht.tts.param.TtsEvent;

public interface TtsInterface {

	public void onTtsResult(TtsEvent p_Msg);
	
}
