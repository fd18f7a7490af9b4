/*
 * Loads the engine from the folder given first, prints the installed voices, sets the first one,
 * speaks the other arguments word by word and prints each event until the end of the text.
 */
import com.ht.tts.TtsService;
import com.ht.tts.TtsService.TtsVoice;
import com.ht.tts.param.TtsEvent.TtsState;
import com.ht.tts.param.TtsSetting;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class Speak {

	public static void main(String[] args) throws Exception {
		TtsService.load(Paths.get(args[0]));

		TtsVoice voice = null;
		for (TtsVoice installed : TtsVoice.values())
			if (installed.IsInstalled) {
				System.out.println("Installed: " + installed + " (" + installed.toAcaString() + ", " + installed.Localization + ")");
				if (voice == null)
					voice = installed;
			}
		TtsService.setTtsSettings(new TtsSetting(voice, null, null));

		CountDownLatch ended = new CountDownLatch(1);
		TtsService service = new TtsService(event -> {
			System.out.println(event);
			if (event.TtsState == TtsState.ENDPLAYED)
				ended.countDown();
		});
		if (service.speakTextWithCallback(Arrays.asList(args).subList(1, args.length)))
			ended.await();
	}
}
