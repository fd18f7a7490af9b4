/*
 * Wraps a native text-to-speech engine: it finds and loads the engine library for the current OS
 * and CPU, starts the engine, and records which TtsVoice constants the engine reports as
 * installed, telling each voice's listeners. The active voice, speed and volume live in the static
 * mActiveSettings, so every TtsService instance speaks through the same engine state, while each
 * instance keeps its own event listener and word list for highlighting. load has to run before the
 * other native calls. The speak, pause, resume and stop methods return false until setTtsSettings
 * has set a voice. Engine message codes come in through ttsEvent and ttsEventWithMsgInfo, which
 * turn them into TtsEvent objects for the TtsInterface.
 */
package com.ht.tts;

import com.ht.tts.param.TtsEvent;
import com.ht.tts.param.TtsEvent.TtsState;
import com.ht.tts.param.TtsSetting;
import com.ht.tts.param.VoiceSpeed;
import com.ht.tts.param.VoiceVolume;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Mixes static engine control (load, loadResources, setTtsSettings) with per-instance playback and
 * event dispatch; any instance's pause or stop acts on the single shared engine.
 */
public class TtsService {
	
	/**
	 * TTS voice category definition
	 */
	public enum VoiceCategory { 
		MAN, WOMEN, TEENAGER, TEENAGEGIRL, BOY, GIRL
	};
	
	/**
	 * Tts voice list
	 */
	public enum TtsVoice {
		
		/**
		 * Each constant holds a locale, a display name and a category; the engine identifier is
		 * kept separately in toAcaString, and the display name can differ from it.
		 */
		ANTHONY(Locale.CANADA_FRENCH, "Anthony", VoiceCategory.MAN),
		JULIEN(Locale.CANADA_FRENCH, "Julien", VoiceCategory.BOY),
		PAMELA(Locale.CANADA_FRENCH, "Pamela", VoiceCategory.WOMEN),
		LEXIA(Locale.CANADA_FRENCH, "Lexia", VoiceCategory.WOMEN),
		VICTOIRE(Locale.CANADA_FRENCH, "Victoire", VoiceCategory.GIRL),
		
		JULIAN(Locale.CANADA, "Julian", VoiceCategory.BOY),
		LEXYA(Locale.CANADA, "Lexya", VoiceCategory.WOMEN),
		VICTORIA(Locale.CANADA, "Victoria", VoiceCategory.GIRL),
		
		JOSEE(Locale.FRANCE, "Josée", VoiceCategory.WOMEN),
		EMMA(Locale.FRANCE, "Emma", VoiceCategory.WOMEN),
		ERIC(Locale.FRANCE, "Éric", VoiceCategory.MAN),
		DENIS(Locale.FRANCE, "Denis", VoiceCategory.MAN),
		KARINE(Locale.FRANCE, "Karine", VoiceCategory.WOMEN),
		CONSTANCE(Locale.FRANCE, "Constance", VoiceCategory.WOMEN),
		ELISE(Locale.FRANCE, "Elise", VoiceCategory.GIRL),
		ARIELLE(Locale.FRANCE, "Arielle", VoiceCategory.WOMEN),
		MANON(Locale.FRANCE, "Manon", VoiceCategory.WOMEN),
		SOPHIE(Locale.FRANCE, "Sophie", VoiceCategory.WOMEN),
		VALENTIN(Locale.FRANCE, "Valentin", VoiceCategory.BOY),
		
		/**
		 * The Belgian entries build their own fr-BE Locale, and they reuse the France display
		 * names, so toString alone cannot tell JOSEE from JOSEE_BE.
		 */
		JOSEE_BE(new Locale("fr","be"), "Josée", VoiceCategory.WOMEN),
		EMMA_BE(new Locale("fr","be"), "Emma", VoiceCategory.WOMEN),
		ERIC_BE(new Locale("fr","be"), "Éric", VoiceCategory.MAN),
		DENIS_BE(new Locale("fr","be"), "Denis", VoiceCategory.MAN),
		KARINE_BE(new Locale("fr","be"), "Karine", VoiceCategory.WOMEN),
		CONSTANCE_BE(new Locale("fr","be"), "Constance", VoiceCategory.WOMEN),
		ELISE_BE(new Locale("fr","be"), "Elise", VoiceCategory.GIRL),
		ARIELLE_BE(new Locale("fr","be"), "Arielle", VoiceCategory.WOMEN),
		MANON_BE(new Locale("fr","be"), "Manon", VoiceCategory.WOMEN),
		SOPHIE_BE(new Locale("fr","be"), "Sophie", VoiceCategory.WOMEN),
		VALENTIN_BE(new Locale("fr","be"), "Valentin", VoiceCategory.BOY),
		
		AMELIA(Locale.UK, "Amelia", VoiceCategory.GIRL),
		/**
		 * The teen variants share a display name with the base voice and differ only in category
		 * and engine identifier.
		 */
		AMELIA_TEEN(Locale.UK, "Amelia", VoiceCategory.TEENAGEGIRL),
		ARTHUR(Locale.UK, "Arthur", VoiceCategory.BOY),
		ARTHUR_TEEN(Locale.UK, "Arthur", VoiceCategory.TEENAGER),
		CALEB(Locale.UK, "Caleb", VoiceCategory.BOY),
		CALEB_TEEN(Locale.UK, "Caleb", VoiceCategory.TEENAGER),
		CHLOE(Locale.UK, "Chloe", VoiceCategory.GIRL),
		CHLOE_TEEN(Locale.UK, "Chloe", VoiceCategory.TEENAGEGIRL),
		HARRY(Locale.UK, "Harry", VoiceCategory.BOY),
		JESSICA(Locale.UK, "Jessica", VoiceCategory.WOMEN),
		NIZARENG(Locale.UK, "Nizareng", VoiceCategory.MAN),
		MARC(Locale.UK, "Marc", VoiceCategory.MAN),
		QUEENELIZABETH(Locale.UK, "Queen Elizabeth", VoiceCategory.WOMEN),
		RACHEL(Locale.UK, "Rachel", VoiceCategory.WOMEN),
		ROSIE(Locale.UK, "Rosie", VoiceCategory.GIRL),
		SOPHIA(Locale.UK, "Sophia", VoiceCategory.WOMEN),
		
		LAURENCE(Locale.US, "Laurence", VoiceCategory.GIRL),
		BAELARA(Locale.US, "Baelara", VoiceCategory.GIRL),
		CAMRYN(Locale.US, "Camryn", VoiceCategory.GIRL),
		DARIAN(Locale.US, "Darian", VoiceCategory.BOY),
		DARIUS(Locale.US, "Darius", VoiceCategory.MAN),
		ELDOWEN(Locale.US, "Eldowen", VoiceCategory.GIRL),
		ELLA(Locale.US, "Ella", VoiceCategory.GIRL),
		EMILIO(Locale.US, "Emilio", VoiceCategory.BOY),
		FAELENA(Locale.US, "Faelena", VoiceCategory.GIRL),
		GILTHOR(Locale.US, "Gilthor", VoiceCategory.BOY),
		HALDRIA(Locale.US, "Haldria", VoiceCategory.BOY),
		ILION(Locale.US, "Ilion", VoiceCategory.TEENAGER),
		JORVIK(Locale.US, "Jorvik", VoiceCategory.TEENAGER),
		JOSH(Locale.US, "Josh", VoiceCategory.BOY),
		KAREN(Locale.US, "Karen", VoiceCategory.WOMEN),
		SHANNON(Locale.US, "Shannon", VoiceCategory.WOMEN),
		LILY(Locale.US, "Lily", VoiceCategory.WOMEN),
		LIZZIE(Locale.US, "Lizzie", VoiceCategory.GIRL),
		MALIK(Locale.US, "Malik", VoiceCategory.TEENAGER),
		MICAH(Locale.US, "Micah", VoiceCategory.MAN),
		OWEN(Locale.US, "Owen", VoiceCategory.BOY),
		ROD(Locale.US, "Rod", VoiceCategory.MAN),
		JAYSON(Locale.US, "Jayson", VoiceCategory.MAN),
		SCOTT(Locale.US, "Scott", VoiceCategory.TEENAGER),
		NATHALIE(Locale.US, "Nathalie", VoiceCategory.WOMEN),
		TAMIRA(Locale.US, "Tamira", VoiceCategory.WOMEN),
		TAYLOR(Locale.US, "Taylor", VoiceCategory.WOMEN),
		TIANA(Locale.US, "Tiana", VoiceCategory.TEENAGEGIRL),
		TRACY(Locale.US, "Tracy", VoiceCategory.WOMEN),
		VALERIA(Locale.US, "Valeria", VoiceCategory.GIRL),
		WILL(Locale.US, "Will", VoiceCategory.MAN);
		
		/**
		 * Tts voice listener
		 */
		public interface TtsVoiceListener {
			/**
			 * Called by load and loadResources after every scan, with true or false, even when the
			 * installed state has not changed since the last scan.
			 */
			public void onVoiceInstalled(boolean installed);
		}
		
		// Voice Name
		private String mName;
				
		// Voice locale
		public Locale Localization;
		
		// Voice category
		public VoiceCategory Category;
		
		// Voice is installed flag
		public boolean IsInstalled;
		
		/**
		 * Enum constants exist once per JVM, so listeners added here are shared by every
		 * TtsService instance and stay registered until removed.
		 */
		public Vector<TtsVoiceListener> TtsVoiceListenerVector;
		
		/**
		 * IsInstalled starts false and is only set by the scans in load and loadResources.
		 */
		TtsVoice(Locale locale, String name, VoiceCategory category) {
			Localization = locale;
			Category = category;
			IsInstalled = false;
			mName = name;
			TtsVoiceListenerVector =	new Vector<TtsVoiceListener>();
		}
		
		/**
		 * String presentation
		 */
		public String toString() {
			// Returns the display name, not the engine identifier passed to openVoice.
			return mName;
		}
		
		/**
		 * Gives the engine identifier used by openVoice, and convert uses it in reverse to map
		 * engine names back to constants; every current constant has a case, and the default
		 * throws only for a constant added without one.
		 */
		public String toAcaString() {
			switch(this) {
			case ANTHONY:
				return "Anthony22k_NV";
			case JULIEN:
				return "Julien22k_NV";
			case PAMELA:
				return "Louise22k_NV";
			case LEXIA:
				return "Melanie22k_NV";
			case VICTOIRE:
				return "Victoire22k_NV";

			case JULIAN:
				return "Julian22k_NV";
			case LEXYA:
				return "Melany22k_NV";
			case VICTORIA:
				return "Victoria22k_NV";

			case JOSEE:
				return "Alice22k_NV";
			case EMMA:
				return "Anais22k_NV";
			case ERIC:
				return "Antoine22k_NV";
			case DENIS:
				return "Bruno22k_NV";
			case KARINE:
				return "Claire22k_NV";
			case CONSTANCE:
				return "Constance22k_NV";
			case ELISE:
				return "Elise22k_NV";
			case ARIELLE:
				return "Julie22k_NV";
			case MANON:
				return "Manon22k_NV";
			case SOPHIE:
				return "Margaux22k_NV";
			case VALENTIN:
				return "Valentin22k_NV";
				
			case JOSEE_BE:
				return "Alice-BE22k_NV";
			case EMMA_BE:
				return "Anais-BE22k_NV";
			case ERIC_BE:
				return "Antoine-BE22k_NV";
			case DENIS_BE:
				return "Bruno-BE22k_NV";
			case KARINE_BE:
				return "Claire-BE22k_NV";
			case CONSTANCE_BE:
				return "Constance-BE22k_NV";
			case ELISE_BE:
				return "Elise-BE22k_NV";
			case ARIELLE_BE:
				return "Julie-BE22k_NV";
			case MANON_BE:
				return "Manon-BE22k_NV";
			case SOPHIE_BE:
				return "Margaux-BE22k_NV";
			case VALENTIN_BE:
				return "Valentin-BE22k_NV";
				
			case AMELIA:
				return "Amelia22k_NV";
			case AMELIA_TEEN:
				return "AmeliaTeen22k_NV";
			case ARTHUR:
				return "Arthur22k_NV";
			case ARTHUR_TEEN:
				return "ArthurTeen22k_NV";
			case CALEB:
				return "Caleb22k_NV";
			case CALEB_TEEN:
				return "CalebTeen22k_NV";
			case CHLOE:
				return "Chloe22k_NV";
			case CHLOE_TEEN:
				return "ChloeTeen22k_NV";
			case HARRY:
				return "Harry22k_NV";
			case JESSICA:
				return "Lucy22k_NV";
			case NIZARENG:
				return "Nizareng22k_NV";
			case MARC:
				return "Peter22k_NV";
			case QUEENELIZABETH:
				return "QueenElizabeth22k_NV";
			case RACHEL:
				return "Rachel22k_NV";
			case ROSIE:
				return "Rosie22k_NV";
			case SOPHIA:
				return "Sophiabtob22k_NV";
			
			case LAURENCE:
				return "Alinora22k_NV";
			case BAELARA:
				return "Baelara22k_NV";
			case CAMRYN:
				return "Camryn22k_NV";
			case DARIAN:
				return "Darian22k_NV";
			case DARIUS:
				return "Darius22k_NV";
			case ELDOWEN:
				return "Eldowen22k_NV";
			case ELLA:
				return "Ella22k_NV";
			case EMILIO:
				return "EmilioEnglish22k_NV";
			case FAELENA:
				return "Faelena22k_NV";
			case GILTHOR:
				return "Gilthor22k_NV";
			case HALDRIA:
				return "Haldria22k_NV";
			case ILION:
				return "Ilion22k_NV";
			case JORVIK:
				return "Jorvik22k_NV";
			case JOSH:
				return "Josh22k_NV";
			case KAREN:
				return "Karen22k_NV";
			case SHANNON:
				return "Laura22k_NV";
			case LILY:
				return "Lily22k_NV";
			case LIZZIE:
				return "Lizzie22k_NV";
			case MALIK:
				return "Malik22k_NV";
			case MICAH:
				return "Micah22k_NV";
			case OWEN:
				return "Owen22k_NV";
			case ROD:
				return "Rod22k_NV";

			case JAYSON:
				return "Ryan22k_NV";
			case SCOTT:
				return "Scott22k_NV";
			case NATHALIE:
				return "Sharon22k_NV";
			case TAMIRA:
				return "Tamira22k_NV";
			case TAYLOR:
				return "Taylor22k_NV";
			case TIANA:
				return "Tiana22k_NV";
			case TRACY:
				return "Tracy22k_NV";
			case VALERIA:
				return "ValeriaEnglish22k_NV";
			case WILL:
				return "Will22k_NV";
				
			default:
				throw new IllegalArgumentException();
			}
		}
		
		/**
		 * Add Tts voice event listener
		 * @param listener Listener to add
		 */
		public void addTtsVoiceListener(TtsVoiceListener listener) {
			// Vector allows duplicates, so a listener added twice is notified twice per scan.
			TtsVoiceListenerVector.add(listener);
		}
		
		public void removeTtsVoiceListener(TtsVoiceListener listener) {
			// Removes only the first matching occurrence.
			TtsVoiceListenerVector.remove(listener);
		}
		
		/**
		 * Compares each constant's engine identifier with the name, case-sensitively; for example
		 * "Julien22k_NV" returns JULIEN, and a name the enum does not know returns null, which
		 * getInstalledVoices skips.
		 */
		public static TtsVoice convert(String voiceName) {
			for (TtsVoice voice : TtsVoice.values())
				if (voice.toAcaString().equals(voiceName))
					return voice;
			return null;
		}
	};
	
	// BabTTS Message codes
	private static final int BABTTS_MSG_SPEAK=	0x2000;
	/**
	 * ttsEvent handles only the speak and text-end codes and ttsEventWithMsgInfo handles only the
	 * word code; any other code arriving there produces no event.
	 */
	private static final int BABTTS_MSG_END=		0x2001;
	private static final int BABTTS_MSG_PAUSE=	0x2002;
	private static final int BABTTS_MSG_RESUME=	0x2003;
	private static final int BABTTS_MSG_TEXTBEGIN=0x2008;
	private static final int BABTTS_MSG_TEXTEND=	0x2009;
	private static final int BABTTS_MSG_WORD=	0x2004;
	private static final int BABTTS_MSG_SENTENCE=0x2005;
	private static final int BABTTS_MSG_PHONE=	0x2006;
	private static final int BABTTS_MSG_USERMRK=	0x2007;
	private static final int BABTTS_MSG_ERROR	=0x200b;
	
	/**
	 * Holds the full path of the desktop library once load finds it; on Android, or when no
	 * directory holds the file, it stays null and loadResources returns false.
	 */
	private static String mLibraryPath = null;
	/**
	 * Shared by all instances and starts with no voice and medium speed and volume; in this class
	 * only the Voice field and the Value fields of the speed and volume objects are changed, never
	 * the objects themselves.
	 */
	private static TtsSetting mActiveSettings = new TtsSetting(null, 
		new VoiceSpeed(VoiceSpeed.getPresetValue(VoiceSpeed.VoiceSpeedPreset.MEDIUM)), 
		new VoiceVolume(VoiceVolume.getPresetValue(VoiceVolume.VoiceVolumePreset.MEDIUM)));
	
	/**
	 * Speaking words descriptor
	 */
	private class SpeakingWord {
		
		/**
		 * Text piece to speak
		 */
		String Word;
		
		/**
		 * Tts text referenced position 
		 */
		int ReferedPosition;
		
		/**
		 * Constructor
		 */
		public SpeakingWord(String word, int referedPosition) {
			// Word may be an inserted separator space, and ReferedPosition is the index into the
			// caller's list, so a separator carries the index of the word that follows it.
			Word = word;
			ReferedPosition = referedPosition;
		}
	}

	// List to hold text asset to speak with reference to visual highlighting
	private List<SpeakingWord> mTtsText = new ArrayList<SpeakingWord>();	

	/**
	 * Native engine init function
	 */
	private static native int initEngine(String soPath);

	/**
	 * Native engine close function
	 */
	private static native int closeEngine();
	
	/**
	 * Native get voice list function
	 */
	private static native TtsVoiceList getVoiceList();
	
	/**
	 * Native open voice function
	 */
	private static native int openVoice(String name);
	
	/**
	 * Native close voice function
	 */
	private static native void closeVoice();
	
	/**
	 * Native set speed rate within a range
	 */
	private static native int setSpeedRate(int SpeedRate);

	/**
	 * Native set volume within a range
	 */
	private static native int setVolume(int Volume);

	/**
	 * Native stop tts function
	 */
	private static native int stop();
	
	/**
	 * Native speak function
	 */
	private native int speak(String text);
	
	/**
	 * Native speak function with event callbacks
	 */
	private native int speakWithCallback(String glueText);
	
	/**
	 * Native pause function
	 */
	private native int pause();
	
	/**
	 * Native resume function
	 */
	private native int resume();
	
	/**
	 * Native register callback for listen event
	 * @return TRUE if register was successful otherwise FALSE
	 */
	private native boolean register(long callBackObject);

	// Tts event listener
	private TtsInterface mTtsInterface;

	/**
	 * Tts service constructor
	 * @param listener Tts event listener
	 */
	public TtsService(TtsInterface listener) {
		// The listener may be null; every dispatch checks for that first.
		mTtsInterface = listener;
	}

	/**
	 * Search the given directories for the engine library, load and initialize it, then refresh the installed voices.
	 * @throws Exception
	 */
	public static void load(Path... dirs) throws Exception {
		
		// arch holds the CPU architecture; the OS name then picks the library file: a
		// per-architecture DLL on Windows, a single dylib on every other desktop OS, and
		// loadLibrary by name on Android, which skips initEngine and leaves the library path
		// unset.
		String arch = System.getProperty("os.arch");
				
		try {
			/* Desktop platforms */
			if(!isAndroid()) {
				if(System.getProperty("os.name").contains("Windows")) {
					
					/* ARM 64 bits support */
					if(arch.toLowerCase().contains("arm64") || arch.toLowerCase().contains("aarch64")) {
						
						// Directories are tried in the order given, and the loop stops at the
						// first one that holds a match; if none matches, nothing is loaded here
						// and the method goes on to the voice scan.
						for (Path dir : dirs) {
							// The search is recursive and ignores case; when several copies exist,
							// the first one in listFiles order is used.
							List<String> files = searchFileInDirectory(dir, "Haylem.TextToSpeech.1_aarch64.dll");
							if(files.iterator().hasNext()) {
								String engineLibraryPath = files.iterator().next();
								
								/* Save library path */
								mLibraryPath =engineLibraryPath;
								
								/* Load engine library */
								System.load(engineLibraryPath);
								
								/* Initialize */
								int initializeResult = initEngine(Paths.get(engineLibraryPath).getParent().toString());
								// initEngine receives the directory that contains the library, not
								// the file path; a nonzero code becomes an exception that carries
								// the code, and by then the library path has already been saved.
								if(initializeResult != TtsServiceResult.ENG_INIT_SUCCEED)
									throw new Exception("TTs engine init error=" + initializeResult);
									
								break;
							}
						}
					}
						
					/* x86 64 bits support */
					else if(arch.toLowerCase().contains("x86_64") || arch.toLowerCase().contains("amd64")) {
						
						for (Path dir : dirs) {
								List<String> files = searchFileInDirectory(dir, "Haylem.TextToSpeech.1_x86_64.dll");
								if(files.iterator().hasNext()) {
									String engineLibraryPath = files.iterator().next();
									
									/* Save library path */
									mLibraryPath =engineLibraryPath;
									
									/* Load engine library */
									System.load(engineLibraryPath);
									
									/* Initialize */
									int initializeResult = initEngine(Paths.get(engineLibraryPath).getParent().toString());
									if(initializeResult != TtsServiceResult.ENG_INIT_SUCCEED)
										throw new Exception("TTs engine init error=" + initializeResult);
									break;
								}
						}
					}
					else
						throw new Exception("WMessage engine library architecture not supported");
				} else {
					
					/* ARM 64 bits or x86 64 bits support */
					if(arch.toLowerCase().contains("arm64") || arch.toLowerCase().contains("aarch64") || arch.toLowerCase().contains("x86_64") || arch.toLowerCase().contains("amd64")) {
						// ARM and x86 64-bit both look for the same dylib name, so one file must
						// serve whichever architecture is running.
						for (Path dir : dirs) {
							List<String> files = searchFileInDirectory(dir, "libHaylem.TextToSpeech.1.dylib");
							if(files.iterator().hasNext()) {
								String engineLibraryPath = files.iterator().next();
								
								/* Save library path */ 
								mLibraryPath =engineLibraryPath;
								
								/* Load engine library */
								System.load(engineLibraryPath);
								
								/* Initialize */
								int initializeResult = initEngine(Paths.get(engineLibraryPath).getParent().toString());
								if(initializeResult != TtsServiceResult.ENG_INIT_SUCCEED)
									throw new Exception("TTs engine init error=" + initializeResult);
									
								break;
							}
						}
					} else
						throw new Exception("WMessage engine library architecture not supported");
				}
			}
			// Android system
			else
				System.loadLibrary("Haylem.TextToSpeech.1");
			
			/* Scan installed tts for applying to tts event interface */
			List<TtsVoice> installedVoices = getInstalledVoices();
			
			// Sets IsInstalled for every constant, then sends each of that voice's listeners the
			// same value; contains is a linear search of the installed list.
			for (TtsVoice voice : TtsVoice.values()) {
				voice.IsInstalled = installedVoices.contains(voice);
				
				for (TtsVoice.TtsVoiceListener listener : voice.TtsVoiceListenerVector)
					listener.onVoiceInstalled(installedVoices.contains(voice));
			}
		}
		catch (Exception e) {
			// Rethrows the exception unchanged, so callers see the original exception and its
			// type.
			throw e;
		}
		}
	
	/**
	 * Restarts the engine from the saved library path, in this order: stop playback, close the
	 * voice, close and re-initialize the engine, rescan voices, then reopen the active voice and
	 * reapply speed and volume. Close and init failures throw, a nonzero code from the reapply
	 * steps returns false, and true means every step succeeded.
	 */
	public static boolean loadResources() throws Exception {
		
		// Library not loaded
		if (mLibraryPath == null)
			return false;
		
		// The codes returned by stop and closeVoice are not checked; only closeEngine's result
		// decides whether to go on.
		stop();
		
		closeVoice();
		
		/* Close engine */
		int closeResult = closeEngine();
		if (closeResult != TtsServiceResult.TTS_NOERROR)
			throw new Exception("TTs engine close error=" + closeResult);
		
		/* Initialize */
		int initializeResult = initEngine(Paths.get(mLibraryPath).getParent().toString());
		if( initializeResult != TtsServiceResult.ENG_INIT_SUCCEED)
			throw new Exception("TTs engine init error=" + initializeResult);

		/* Scan installed voices for applying to tts event interface */
		List<TtsVoice> installedVoices = getInstalledVoices();
		
		for (TtsVoice voice : TtsVoice.values()) {
			voice.IsInstalled = installedVoices.contains(voice);
			
			for (TtsVoice.TtsVoiceListener listener : voice.TtsVoiceListenerVector)
				listener.onVoiceInstalled(installedVoices.contains(voice));
		}
		
		// Apply settings
		if (mActiveSettings.Voice != null)
			if (openVoice(mActiveSettings.Voice.toAcaString()) != TtsServiceResult.TTS_VOICE_OPEN_SUCCEED)
				return false;
		
		// Speed and volume are sent after the voice is reopened. The voice is reopened without
		// checking IsInstalled, so a voice the new scan no longer lists still gets an openVoice
		// call.
		if (mActiveSettings.TtsSpeed != null)
			if (setSpeedRate(mActiveSettings.TtsSpeed.Value) != TtsServiceResult.TTS_VOICE_SETSPEEDRATE_SUCCEED)
				return false;
		
		if (mActiveSettings.TtsVolume != null)
			if (setVolume(mActiveSettings.TtsVolume.Value) != TtsServiceResult.TTS_VOICE_SETVOLUME_SUCCEED)
				return false;
		return true;
	}
	
	/**
	 * Apply a tts setting on tts used for speaking
	 * @param settings Settings to apply, or null to close the current voice
	 * @return true if the settings were applied otherwise false
	 */
	public static boolean setTtsSettings(TtsSetting settings) {
		
		// A null argument stops playback, closes the engine voice and clears the active voice, and
		// returns false only when no voice was active.
		if (settings == null) {
			
			if (mActiveSettings.Voice == null)
				return false;
			
			stop();
			
			closeVoice();
			mActiveSettings.Voice = null;
		}
		else {
			
			// Apply voice
			if (settings.Voice != null)
				if (settings.Voice.IsInstalled)
					if (mActiveSettings.Voice != settings.Voice) {
												
						// Close current voice
						if (mActiveSettings.Voice != null) {
							
							stop();
							
							closeVoice();
						}
				
						// Open voice
						if (openVoice(settings.Voice.toAcaString()) != TtsServiceResult.TTS_VOICE_OPEN_SUCCEED)
							return false;
						
						// The new voice first gets the stored speed and volume; a different speed
						// or volume in settings is applied below. For example, with a stored speed
						// Value of 5 and settings asking for 7, the engine receives 5 and then 7.
						if (setSpeedRate(mActiveSettings.TtsSpeed.Value) != TtsServiceResult.TTS_VOICE_SETSPEEDRATE_SUCCEED)
							return false;
						
						if (setVolume(mActiveSettings.TtsVolume.Value) != TtsServiceResult.TTS_VOICE_SETVOLUME_SUCCEED)
							return false;

						// The active voice is recorded only after opening it and setting speed and
						// volume all succeed; an earlier failure returns false and keeps the old
						// voice recorded.
						mActiveSettings.Voice = settings.Voice;
					}
			
			// Apply speed
			if (settings.TtsSpeed != null)
				if (mActiveSettings.TtsSpeed.Value != settings.TtsSpeed.Value) {
										
					// With no voice open the speed is only stored, and the voice-opening path
					// above sends it once a voice opens.
					if (mActiveSettings.Voice != null)
						if (setSpeedRate(settings.TtsSpeed.Value) != TtsServiceResult.TTS_VOICE_SETSPEEDRATE_SUCCEED)
							return false;
			
					// The stored object is updated in place rather than replaced, so the speed
					// object created at startup stays in use.
					mActiveSettings.TtsSpeed.Value = settings.TtsSpeed.Value;
				}
			
			// Apply Volume
			if (settings.TtsVolume != null)
				if (mActiveSettings.TtsVolume.Value != settings.TtsVolume.Value) {
										
					// Follows the same rule as speed: the volume is sent to the engine only while
					// a voice is open, and stored either way.
					if (mActiveSettings.Voice != null)
						if (setVolume(settings.TtsVolume.Value) != TtsServiceResult.TTS_VOICE_SETVOLUME_SUCCEED)
							return false;
					
					mActiveSettings.TtsVolume.Value = settings.TtsVolume.Value;
				}		
			
			// A voice that is not installed is not applied
			if (settings.Voice != null && !settings.Voice.IsInstalled)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Speak text with the active voice
	 * @param text text to speak
	 * @return true if speaking is successful otherwise false
	 */
	public boolean speakText(String text) {
		
		// No voice set
		if (mActiveSettings.Voice == null)
			return false;
		
		// Null or empty text returns false without calling the engine, and the text passes through
		// convertPrononciations before it is spoken.
		if (text != null && text.length() > 0) {
			if (speak(convertPrononciations(text)) != TtsServiceResult.TTS_VOICE_SPEAK_SUCCEED)
				return false;
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Joins the list into one string for the engine while recording, for each piece, the list
	 * index it came from, so that word events can be mapped back to those indexes.
	 */
	public boolean speakTextWithCallback(List<String> text) {
		
		// No voice set
		if (mActiveSettings.Voice == null)
			return false;
		
		if (text != null && text.size() > 0) {
			
			/* Register callback */
			register(1L);
			
			mTtsText.clear();
			
			for (int i = 0; i < text.size(); i++) {
				
				// Add space between words
				if (i > 0 && !text.get(i - 1).trim().isEmpty() && !text.get(i).trim().isEmpty())
					mTtsText.add(new SpeakingWord(" ", i));

				mTtsText.add(new SpeakingWord(convertPrononciations(text.get(i)), i));
			}
			
			StringBuilder builder = new StringBuilder();
					
			for (int i = 0; i < mTtsText.size(); i++)
					builder.append(mTtsText.get(i).Word);
			String glueText = builder.toString();
					
			if (speakWithCallback(glueText) != TtsServiceResult.TTS_VOICE_SPEAK_SUCCEED)
				return false;			
		}
		else	
			return false;		
		return true;
	}
	
	/**
	 * Pause speaking
	 * @return true if pausing is successful otherwise false
	 */
	public boolean pauseTts() {
		
		// No voice set
		if (mActiveSettings.Voice == null)
			return false;
		
		// PAUSED is sent with position 0 only after the native pause returns 0.
		if (pause() != TtsServiceResult.TTS_NOERROR)
			return false;
		
		/* Dispatch event on pause */
		if (mTtsInterface != null)
			mTtsInterface.onTtsResult(new TtsEvent(TtsState.PAUSED, 0));
		return true;
	}
	
	/**
	 * Resume speaking
	 * @return true if resuming is successful otherwise false
	 */
	public boolean resumeTts() {
		
		// No voice set
		if (mActiveSettings.Voice == null)
			return false;
		
		// RESUMED is sent with position 0 only after the native resume returns 0.
		if (resume() != TtsServiceResult.TTS_NOERROR)
			return false;
		
		/* Dispatch event on resume */
		if (mTtsInterface != null)
			mTtsInterface.onTtsResult(new TtsEvent(TtsState.RESUMED, 0));
		return true;
	}
	
	/**
	 * Stop speaking
	 * @return true if stopping is successful otherwise false
	 */
	public boolean stopTts() {
		
		// No voice set
		if (mActiveSettings.Voice == null)
			return false;
		
		// STOPPED is sent from here, with position 0, after a successful native stop.
		if (stop() != TtsServiceResult.TTS_NOERROR)
			return false;
		
		/* Dispatch event on stop */
		if (mTtsInterface != null)
			mTtsInterface.onTtsResult(new TtsEvent(TtsState.STOPPED, 0));
		return true;
	}
	
	/**
	 * Convert multiple strange characters to normal
	 * @param inputStr string containing special character
	 * @return string converted with correct character
	 */
	private String convertPrononciations(String inputStr) {
		// Utility variable to ignore special characters (e.g. apostrophe, oe)
		String outputStr = inputStr.replace("’", "\'"); // '
		// Turns the typographic apostrophe into an ASCII one and the œ ligature into "oe"; the
		// apostrophe keeps the same length, but "cœur" becomes "coeur", one character longer.
		return outputStr.replace("œ", "oe"); // oe
	}
	
	/**
	 * Checking if the machine is Android or not
	 * @return true if running on Android otherwise false
	 */
	private static boolean isAndroid() {
		
		// Android is detected by whether android.os.Build can be loaded on the classpath.
		try {
			Class.forName("android.os.Build");
			return true;
		}
		catch (ClassNotFoundException classNotFoundException) {return false;}
	}
	
	private static List<TtsVoice> getInstalledVoices() {
		
		List<TtsVoice> installedVoiceLst = new ArrayList<TtsVoice>();

		// The engine returns a two-dimensional array of voice identifiers; it is read row by row,
		// unknown names are dropped, and a name listed twice is added twice.
		TtsVoiceList voiceList = getVoiceList();
		
		for (int i = 0; i < voiceList.VoiceList.length; i++)
			for (int j = 0; j < voiceList.VoiceList[i].length; j++) {
				TtsVoice voice = TtsVoice.convert(voiceList.VoiceList[i][j]);
				
				if (voice != null)
					installedVoiceLst.add(voice);
			}
		return installedVoiceLst;
	}

	/**
	 * Recursively search a directory for files with the given name (case insensitive)
	 * @return absolute paths of the matching files
	 */
	private static List<String> searchFileInDirectory(Path p_AbsoluteDirectoryPath, String p_FileNameToSearch) {
		List<String> result = new ArrayList<>();
		
		// A path that is not a directory gives an empty list, and no exception is thrown.
		if(p_AbsoluteDirectoryPath.toFile().isDirectory())
			search(p_AbsoluteDirectoryPath.toFile(), p_FileNameToSearch, result);
		return result;
	}

	/**
	 * Recursively collect files named file_name below file into result
	 */
	private static void search(File file, String file_name, List<String> result){

		/* List files */
		if(file.isDirectory() && file.canRead()) {
			
			// Searches depth first; listFiles gives no guaranteed order, so the order of matches
			// can differ between systems.
			for (File temp : file.listFiles()) {

				/* Directory then search inside */
				if(temp.isDirectory())
					search(temp, file_name, result);
				else {
					
					/* Compare file names */
					if(file_name.toLowerCase().equals(temp.getName().toLowerCase()))
						result.add(temp.getAbsoluteFile().toString());
				}
			}
		}
	}

	/**
	 * Native engine event callback
	 * @param msg BabTTS message code
	 */
	private void ttsEvent(int msg)
	{		
		// Maps the speak code to STARTPLAYED and the text-end code to ENDPLAYED, both with
		// position 0.
		switch(msg)
		{
			case BABTTS_MSG_SPEAK:
				if (mTtsInterface != null)
					mTtsInterface.onTtsResult(new TtsEvent(TtsState.STARTPLAYED, 0));
				break;
			case BABTTS_MSG_TEXTEND:
				if (mTtsInterface != null)
					mTtsInterface.onTtsResult(new TtsEvent(TtsState.ENDPLAYED, 0));
				break;
		}
	}
	
	/**
	 * Native engine event callback with message info
	 * @param msg BabTTS message code
	 * @param timeStamp_lo event time stamp
	 * @param pos position in the spoken text
	 * @param length length in the spoken text
	 * @param duration event duration
	 */
	private void ttsEventWithMsgInfo(int msg, int timeStamp_lo, int pos, int length, int duration) {
		
		// Only word events are handled; the end offset pos + length is compared with the running
		// length of the pieces in mTtsText.
		switch(msg) {
		
			case BABTTS_MSG_WORD:
			// Using the "Hello world !" example, the running lengths are 5,6,11,12,13; a word at
			// pos 6 with length 5 ends at 11, which matches the third piece, so ONPLAYED is sent
			// with index 1. An end offset that falls inside a piece sends nothing.
			long textLength = 0;
				for (int i = 0; i < mTtsText.size(); i++) {
					textLength += mTtsText.get(i).Word.length();
					
					/* Word is almost spoken found then referenced the real position in text */
					if (textLength == pos + length) {
						
						/* Use new position with accumulate spaces included */
						if (mTtsInterface != null)
							mTtsInterface.onTtsResult(new TtsEvent(TtsState.ONPLAYED, mTtsText.get(i).ReferedPosition));
						break;
					}
				}				
		}
	}
}
