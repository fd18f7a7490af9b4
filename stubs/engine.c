/*
 * Stand-in for the native text-to-speech engine that TtsService drives through JNI; the real
 * engine is a commercial library that can't be had here. It reads the installed voices from
 * voices.txt in the folder given to initEngine (line i holds the engine names of language id i
 * of TtsVoiceList), makes no sound, and plays a text by writing one line to standard error and
 * going through it word by word, each word lasting 10000 / speed-rate milliseconds, on a thread
 * of its own that sends the word events of speakWithCallback.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_LINES	16
#define MAX_NAMES	64
#define MAX_NAME	64

// Engine message codes, as TtsService reads them
#define MSG_SPEAK	0x2000
#define MSG_WORD	0x2004
#define MSG_TEXTEND	0x2009

static JavaVM *mVm;
static pthread_mutex_t mLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t mCond = PTHREAD_COND_INITIALIZER;

// Voices read at the last init
static int mInitialized;
static int mLineCount;
static int mNameCount[MAX_LINES];
static char mNames[MAX_LINES][MAX_NAMES][MAX_NAME];

// Open voice ("" when none), speed and volume
static char mVoice[MAX_NAME];
static int mSpeed = 100;
static int mVolume = 100;

// Object last passed to register
static jobject mCallBack;

// Playing text: each new text or stop starts a new generation, and a thread whose generation is
// gone sends nothing more
static pthread_t mPlayer;
static int mHasPlayer;
static int mGeneration;
static int mPlaying;
static int mPaused;

/**
 * Text handed to the playing thread
 */
typedef struct {
	int Generation;
	jobject CallBack;
	jchar *Text;
	jsize Length;
	char *Utf;
} Job;

/**
 * Ends the playing text; the thread is joined, unless it is the caller, calling from a callback
 */
static void stopPlaying(void) {
	pthread_mutex_lock(&mLock);
	int hasPlayer = mHasPlayer;
	pthread_t player = mPlayer;
	mHasPlayer = 0;
	mGeneration++;
	mPlaying = 0;
	mPaused = 0;
	pthread_cond_broadcast(&mCond);
	pthread_mutex_unlock(&mLock);
	if (hasPlayer) {
		if (pthread_equal(player, pthread_self()))
			pthread_detach(player);
		else
			pthread_join(player, NULL);
	}
}

/**
 * Waits while paused and the text is still current; returns whether it is current. Holds the lock.
 */
static int waitCurrent(Job *job) {
	while (mPaused && mGeneration == job->Generation)
		pthread_cond_wait(&mCond, &mLock);
	return mGeneration == job->Generation;
}

static void callBack(JNIEnv *env, jobject target, jmethodID method, ...) {
	va_list args;
	va_start(args, method);
	(*env)->CallVoidMethodV(env, target, method, args);
	va_end(args);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

static int isBlank(jchar c) {
	return c == ' ' || c == '\t' || c == '\n' || c == '\r';
}

static long nowMs(void) {
	struct timespec now;
	clock_gettime(CLOCK_REALTIME, &now);
	return now.tv_sec * 1000L + now.tv_nsec / 1000000L;
}

/**
 * Playing thread: goes through the text word by word, calling back when the job has a target
 */
static void *play(void *arg) {
	Job *job = arg;
	JNIEnv *env;
	(*mVm)->AttachCurrentThreadAsDaemon(mVm, (void **)&env, NULL);
	jmethodID event = NULL, eventWithInfo = NULL;
	if (job->CallBack != NULL) {
		jclass type = (*env)->GetObjectClass(env, job->CallBack);
		event = (*env)->GetMethodID(env, type, "ttsEvent", "(I)V");
		eventWithInfo = (*env)->GetMethodID(env, type, "ttsEventWithMsgInfo", "(IIIII)V");
	}

	pthread_mutex_lock(&mLock);
	fprintf(stderr, "engine stand-in: voice=%s speed=%d volume=%d text=\"%s\"\n", mVoice, mSpeed, mVolume, job->Utf);
	int duration = 10000 / mSpeed;
	int current = mGeneration == job->Generation;
	pthread_mutex_unlock(&mLock);
	long start = nowMs();
	if (current && event != NULL)
		callBack(env, job->CallBack, event, MSG_SPEAK);

	jsize pos = 0;
	while (current) {
		while (pos < job->Length && isBlank(job->Text[pos]))
			pos++;
		jsize end = pos;
		while (end < job->Length && !isBlank(job->Text[end]))
			end++;

		pthread_mutex_lock(&mLock);
		current = waitCurrent(job);
		if (current && pos == end)
			mPlaying = 0;
		pthread_mutex_unlock(&mLock);
		if (!current)
			break;

		// Text end
		if (pos == end) {
			if (event != NULL)
				callBack(env, job->CallBack, event, MSG_TEXTEND);
			break;
		}

		if (eventWithInfo != NULL)
			callBack(env, job->CallBack, eventWithInfo, MSG_WORD, (jint)(nowMs() - start), pos, end - pos, duration);

		// The word lasts its duration, or until the text is stopped
		long deadline = nowMs() + duration;
		struct timespec until = { deadline / 1000, (deadline % 1000) * 1000000L };
		pthread_mutex_lock(&mLock);
		while (mGeneration == job->Generation && nowMs() < deadline)
			pthread_cond_timedwait(&mCond, &mLock, &until);
		pthread_mutex_unlock(&mLock);
		pos = end;
	}

	if (job->CallBack != NULL)
		(*env)->DeleteGlobalRef(env, job->CallBack);
	free(job->Text);
	free(job->Utf);
	free(job);
	(*mVm)->DetachCurrentThread(mVm);
	return NULL;
}

/**
 * Stops the playing text and plays this one, calling back the registered object or not
 */
static jint startPlaying(JNIEnv *env, jstring text, int withCallBack) {
	pthread_mutex_lock(&mLock);
	int voiceOpen = mVoice[0] != '\0';
	pthread_mutex_unlock(&mLock);
	if (!voiceOpen)
		return -1;

	stopPlaying();

	Job *job = calloc(1, sizeof(Job));
	job->Length = (*env)->GetStringLength(env, text);
	job->Text = malloc((job->Length + 1) * sizeof(jchar));
	(*env)->GetStringRegion(env, text, 0, job->Length, job->Text);
	const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
	job->Utf = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, text, utf);

	pthread_mutex_lock(&mLock);
	if (withCallBack && mCallBack != NULL)
		job->CallBack = (*env)->NewGlobalRef(env, mCallBack);
	job->Generation = ++mGeneration;
	mPlaying = 1;
	mPaused = 0;
	mHasPlayer = pthread_create(&mPlayer, NULL, play, job) == 0;
	pthread_mutex_unlock(&mLock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_initEngine(JNIEnv *env, jclass type, jstring soPath) {
	(*env)->GetJavaVM(env, &mVm);
	const char *dir = (*env)->GetStringUTFChars(env, soPath, NULL);
	char path[4096];
	snprintf(path, sizeof(path), "%s/voices.txt", dir);
	(*env)->ReleaseStringUTFChars(env, soPath, dir);

	FILE *file = fopen(path, "r");
	if (file == NULL)
		return -3;

	pthread_mutex_lock(&mLock);
	char line[4096];
	mLineCount = 0;
	while (mLineCount < MAX_LINES && fgets(line, sizeof(line), file) != NULL) {
		int count = 0;
		for (char *name = strtok(line, " \t\r\n"); name != NULL && count < MAX_NAMES; name = strtok(NULL, " \t\r\n"))
			snprintf(mNames[mLineCount][count++], MAX_NAME, "%s", name);
		mNameCount[mLineCount++] = count;
	}
	mInitialized = 1;
	pthread_mutex_unlock(&mLock);
	fclose(file);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_closeEngine(JNIEnv *env, jclass type) {
	if (!mInitialized)
		return -1;
	stopPlaying();
	pthread_mutex_lock(&mLock);
	mVoice[0] = '\0';
	mLineCount = 0;
	mInitialized = 0;
	pthread_mutex_unlock(&mLock);
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_ht_tts_TtsService_getVoiceList(JNIEnv *env, jclass type) {
	jclass listType = (*env)->FindClass(env, "com/ht/tts/TtsVoiceList");
	jobject list = (*env)->NewObject(env, listType, (*env)->GetMethodID(env, listType, "<init>", "()V"));
	jclass stringType = (*env)->FindClass(env, "java/lang/String");
	jobjectArray rows = (*env)->NewObjectArray(env, mLineCount, (*env)->FindClass(env, "[Ljava/lang/String;"), NULL);
	for (int i = 0; i < mLineCount; i++) {
		jobjectArray row = (*env)->NewObjectArray(env, mNameCount[i], stringType, NULL);
		for (int j = 0; j < mNameCount[i]; j++)
			(*env)->SetObjectArrayElement(env, row, j, (*env)->NewStringUTF(env, mNames[i][j]));
		(*env)->SetObjectArrayElement(env, rows, i, row);
	}
	(*env)->SetObjectField(env, list, (*env)->GetFieldID(env, listType, "VoiceList", "[[Ljava/lang/String;"), rows);
	return list;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_openVoice(JNIEnv *env, jclass type, jstring name) {
	const char *voice = (*env)->GetStringUTFChars(env, name, NULL);
	jint result = -1;
	pthread_mutex_lock(&mLock);
	for (int i = 0; i < mLineCount; i++)
		for (int j = 0; j < mNameCount[i]; j++)
			if (strcmp(mNames[i][j], voice) == 0) {
				snprintf(mVoice, MAX_NAME, "%s", voice);
				result = 0;
			}
	pthread_mutex_unlock(&mLock);
	(*env)->ReleaseStringUTFChars(env, name, voice);
	return result;
}

JNIEXPORT void JNICALL Java_com_ht_tts_TtsService_closeVoice(JNIEnv *env, jclass type) {
	pthread_mutex_lock(&mLock);
	mVoice[0] = '\0';
	pthread_mutex_unlock(&mLock);
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_setSpeedRate(JNIEnv *env, jclass type, jint speedRate) {
	if (!mInitialized)
		return -1;
	mSpeed = speedRate;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_setVolume(JNIEnv *env, jclass type, jint volume) {
	if (!mInitialized)
		return -1;
	mVolume = volume;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_stop(JNIEnv *env, jclass type) {
	stopPlaying();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_speak(JNIEnv *env, jobject self, jstring text) {
	return startPlaying(env, text, 0);
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_speakWithCallback(JNIEnv *env, jobject self, jstring glueText) {
	return startPlaying(env, glueText, 1);
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_pause(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mLock);
	jint result = mPlaying && !mPaused ? 0 : -1;
	if (result == 0)
		mPaused = 1;
	pthread_mutex_unlock(&mLock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ht_tts_TtsService_resume(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mLock);
	jint result = mPaused ? 0 : -1;
	mPaused = 0;
	pthread_cond_broadcast(&mCond);
	pthread_mutex_unlock(&mLock);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_ht_tts_TtsService_register(JNIEnv *env, jobject self, jlong callBackObject) {
	pthread_mutex_lock(&mLock);
	if (mCallBack != NULL)
		(*env)->DeleteGlobalRef(env, mCallBack);
	mCallBack = (*env)->NewGlobalRef(env, self);
	pthread_mutex_unlock(&mLock);
	return JNI_TRUE;
}
