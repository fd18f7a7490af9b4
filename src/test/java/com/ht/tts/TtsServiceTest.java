/*
 * Drives every engine job through TtsService against the engine stand-in that the build puts in
 * target/engine. The engine state is shared, so the first tests load it and set a voice.
 */
package com.ht.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ht.tts.TtsService.TtsVoice;
import com.ht.tts.param.TtsEvent;
import com.ht.tts.param.TtsEvent.TtsState;
import com.ht.tts.param.TtsSetting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TtsServiceTest {

	/**
	 * The path is relative to the working directory; VOICES is the file that tests rewrite or move
	 * aside to change what the engine sees as installed.
	 */
	private static final Path ENGINE = Paths.get("target", "engine");
	private static final Path VOICES = ENGINE.resolve("voices.txt");

	private static final List<String> WORDS = List.of("Hello", "world", "!");
	/**
	 * This is the expected trace for a three-word text: STARTPLAYED, one ONPLAYED per word
	 * position 0 to 2, then ENDPLAYED, each formatted as next() prints it.
	 */
	private static final List<String> PLAYED = List.of("STARTPLAYED 0", "ONPLAYED 0", "ONPLAYED 1", "ONPLAYED 2", "ENDPLAYED 0");

	/**
	 * The engine callback fills this queue and next() drains it; JUnit makes a new test instance,
	 * and so a new queue, for each test method.
	 */
	private final BlockingQueue<TtsEvent> events = new LinkedBlockingQueue<>();

	// Run from inside onTtsResult on the first word
	private volatile Runnable onFirstWord = () -> {};

	/**
	 * The listener records every event and runs onFirstWord only on the ONPLAYED for position 0,
	 * which lets a test pause or stop partway through the text.
	 */
	private final TtsService service = new TtsService(event -> {
		events.add(event);
		if (event.TtsState == TtsState.ONPLAYED && event.CallBackPosition == 0)
			onFirstWord.run();
	});

	private static TtsSetting voice(TtsVoice voice) {
		return new TtsSetting(voice, null, null);
	}

	/**
	 * This waits up to 10 seconds and fails if no event came; it returns the state and position,
	 * such as "ONPLAYED 1", to compare with PLAYED.
	 */
	private String next() throws InterruptedException {
		TtsEvent event = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(event, "no event");
		return event.TtsState + " " + event.CallBackPosition;
	}

	/**
	 * This collects events up to and including the first ENDPLAYED; if none arrives, it ends
	 * through next()'s timeout failure.
	 */
	private List<String> untilEnd() throws InterruptedException {
		List<String> received = new ArrayList<>();
		do
			received.add(next());
		while (!received.get(received.size() - 1).startsWith("ENDPLAYED"));
		return received;
	}

	@Test
	@Order(1)
	void loadMarksInstalledVoices() throws Exception {
		// Before any load, a rescan reports failure.
		assertFalse(TtsService.loadResources());
		List<Boolean> told = new ArrayList<>();
		// The listeners receive each voice's installed flag during load; the expected list [true,
		// false] also fixes their order, JAYSON before WILL.
		TtsVoice.JAYSON.addTtsVoiceListener(told::add);
		TtsVoice.WILL.addTtsVoiceListener(told::add);

		// The first folder does not exist, and the assertions below show that load still sets up
		// from ENGINE.
		TtsService.load(Paths.get("target", "no-such-folder"), ENGINE);

		assertTrue(TtsVoice.JAYSON.IsInstalled);
		assertFalse(TtsVoice.WILL.IsInstalled);
		assertEquals(List.of(true, false), told);
	}

	@Test
	@Order(2)
	void nothingSpeaksWithoutVoice() {
		// A voice not installed is not applied
		assertFalse(TtsService.setTtsSettings(voice(TtsVoice.WILL)));
		// Speaking and stopping both return false while no voice is open.
		assertFalse(service.speakText("Hello"));
		assertFalse(service.speakTextWithCallback(WORDS));
		assertFalse(service.stopTts());
	}

	@Test
	@Order(3)
	void setTtsSettingsOpensAndClosesVoice() {
		assertTrue(TtsService.setTtsSettings(voice(TtsVoice.JAYSON)));
		assertTrue(service.speakText("Hello"));

		// Null settings close the open voice, after which speakText fails.
		assertTrue(TtsService.setTtsSettings(null));
		assertFalse(service.speakText("Hello"));

		// The same voice opens again once closed
		assertTrue(TtsService.setTtsSettings(voice(TtsVoice.JAYSON)));
		assertTrue(service.speakText("Hello"));

		// Switching straight from one open voice to another succeeds without closing first.
		assertTrue(TtsService.setTtsSettings(voice(TtsVoice.AMELIA)));
		assertTrue(service.speakText("Hello"));
	}

	@Test
	void loadWithoutVoicesFails() throws Exception {
		Path aside = ENGINE.resolve("voices.txt.aside");
		Files.move(VOICES, aside);
		try {
			// Without voices.txt, load throws, and the message carries the engine's init code.
			Exception error = assertThrows(Exception.class, () -> TtsService.load(ENGINE));
			assertEquals("TTs engine init error=-3", error.getMessage());
		} finally {
			Files.move(aside, VOICES);
			// Reloading restores the shared engine state for the tests that follow.
			TtsService.load(ENGINE);
		}
	}

	@Test
	void loadResourcesRescansAndReopens() throws Exception {
		String installed = Files.readString(VOICES);
		try {
			// Adding the Will engine name beside Ryan's makes the rescan mark WILL installed; the
			// speakText call afterwards shows that the current voice was reopened.
			Files.writeString(VOICES, installed.replace("Ryan22k_NV", "Ryan22k_NV Will22k_NV"));
			assertTrue(TtsService.loadResources());
			assertTrue(TtsVoice.WILL.IsInstalled);
			assertTrue(service.speakText("Hello"));
		} finally {
			Files.writeString(VOICES, installed);
			// Restoring the file and rescanning leaves WILL uninstalled again.
			TtsService.loadResources();
		}
	}

	@Test
	void speakText() {
		assertTrue(service.speakText("Hello world"));
		// Empty and null text are refused.
		assertFalse(service.speakText(""));
		assertFalse(service.speakText(null));
	}

	@Test
	void speakTextWithCallbackReportsEachWord() throws Exception {
		assertTrue(service.speakTextWithCallback(WORDS));
		assertEquals(PLAYED, untilEnd());

		// A ligature is spoken as two letters and still maps to its word
		assertTrue(service.speakTextWithCallback(List.of("cœur", "de", "lion")));
		assertEquals(PLAYED, untilEnd());
	}

	@Test
	void pauseHoldsWordsUntilResume() throws Exception {
		// pauseTts runs from inside the callback for the first word.
		onFirstWord = service::pauseTts;
		assertTrue(service.speakTextWithCallback(WORDS));
		assertEquals(List.of("STARTPLAYED 0", "ONPLAYED 0", "PAUSED 0"), List.of(next(), next(), next()));
		// While paused, no event arrives for a full second.
		assertNull(events.poll(1, TimeUnit.SECONDS));

		assertTrue(service.resumeTts());
		List<String> rest = untilEnd();
		// RESUMED can come anywhere among the remaining events, so it is removed before comparing
		// with the last two words and the end.
		assertTrue(rest.remove("RESUMED 0"));
		assertEquals(PLAYED.subList(2, 5), rest);
		// Once the text has ended, there is nothing left to pause.
		assertFalse(service.pauseTts());
	}

	@Test
	void stopEndsText() throws Exception {
		onFirstWord = service::stopTts;
		assertTrue(service.speakTextWithCallback(WORDS));
		assertEquals(List.of("STARTPLAYED 0", "ONPLAYED 0", "STOPPED 0"), List.of(next(), next(), next()));
		// After STOPPED, no further word or ENDPLAYED event comes within a second.
		assertNull(events.poll(1, TimeUnit.SECONDS));
	}
}
