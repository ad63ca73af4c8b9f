/*
 * Stand-in for the audio-quality libraries behind com.ibm.voicetools.audio.analysis.JAudCtrl (JAudCtrl,
 * audctrl, audmix, tsaudio, tsqual, ibmsnqa: Windows DLLs that measure speech quality and drive the sound card's
 * mixer). There is no such analyser or mixer here. This library keeps the settings the toolkit hands it, reads a
 * file's sample rate from its WAV or AU header (8000 Hz for headerless telephony audio), and answers a test with
 * "test failure, quality unknown" shortly after it starts, through the same onTestComplete call the DLL makes.
 * The build copies it under each of the six library names JAudCtrl loads.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TEST_FAILURE 4
#define QUALITY_UNKNOWN 0
#define GAIN_UNKNOWN 3

typedef struct {
	int mixerLevel, testType, sampleRate, fileRate, fileFormat, timeout, adjustLevel;
	char file[4096];
	volatile int running; /* a test whose completion is still to be reported */
	volatile int generation; /* counts started tests, so a stopped one is not reported */
} State;

static JavaVM *vm;

static State *state(JNIEnv *env, jobject self) {
	jclass c = (*env)->GetObjectClass(env, self);
	jfieldID f = (*env)->GetFieldID(env, c, "cppJAudCtrl", "J");
	State *s = (State *) (intptr_t) (*env)->GetLongField(env, self, f);
	if (s == NULL) {
		s = calloc(1, sizeof(State));
		s->mixerLevel = 50;
		s->sampleRate = 8000;
		s->timeout = -1;
		(*env)->SetLongField(env, self, f, (jlong) (intptr_t) s);
	}
	return s;
}

#define METHOD(ret, name) JNIEXPORT ret JNICALL Java_com_ibm_voicetools_audio_analysis_JAudCtrl_##name

METHOD(void, Initialize)(JNIEnv *env, jobject self) {
	(*env)->GetJavaVM(env, &vm);
	state(env, self);
}

METHOD(jint, GetMixerLevel)(JNIEnv *env, jobject self) { return state(env, self)->mixerLevel; }
METHOD(void, SetMixerLevel)(JNIEnv *env, jobject self, jint v) { state(env, self)->mixerLevel = v; }
METHOD(jint, GetNumInputDevices)(JNIEnv *env, jobject self) { return 1; }

METHOD(jstring, GetInputDeviceName)(JNIEnv *env, jobject self, jint i, jboolean quiet) {
	return (*env)->NewStringUTF(env, "Stand-in sound device");
}

METHOD(jboolean, GetDeviceSupport)(JNIEnv *env, jobject self, jint i, jboolean out, jboolean in) { return JNI_TRUE; }
METHOD(void, ConfigureMixerForDevice)(JNIEnv *env, jobject self, jint i, jboolean in) { }
METHOD(void, SetTestType)(JNIEnv *env, jobject self, jint t) { state(env, self)->testType = t; }
METHOD(jint, GetTestType)(JNIEnv *env, jobject self) { return state(env, self)->testType; }

METHOD(void, SetFile)(JNIEnv *env, jobject self, jstring name, jint rate, jint format) {
	State *s = state(env, self);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(s->file, sizeof s->file, "%s", n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	s->fileRate = rate;
	s->fileFormat = format;
}

METHOD(jstring, GetFile)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, state(env, self)->file); }
METHOD(void, SetSampleRate)(JNIEnv *env, jobject self, jint rate) { state(env, self)->sampleRate = rate; }
METHOD(void, EnableAdjustRecLevel)(JNIEnv *env, jobject self, jboolean v) { state(env, self)->adjustLevel = v; }
METHOD(void, SetLibraryData)(JNIEnv *env, jobject self, jstring global, jstring local, jint v) { }
METHOD(void, SetTimeout)(JNIEnv *env, jobject self, jint seconds) { state(env, self)->timeout = seconds; }

static unsigned le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (unsigned) b[3] << 24; }
static unsigned be32(const unsigned char *b) { return (unsigned) b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3]; }

/* The rate in a WAV "fmt " chunk or an AU header; 8000 for a file without either; 0 when it cannot be read. */
METHOD(jint, GetSampleRateFromFile)(JNIEnv *env, jobject self, jstring name) {
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	FILE *f = fopen(n, "rb");
	(*env)->ReleaseStringUTFChars(env, name, n);
	if (f == NULL)
		return 0;
	unsigned char h[24];
	jint rate = 8000;
	size_t got = fread(h, 1, 12, f);
	if (got == 12 && memcmp(h, "RIFF", 4) == 0 && memcmp(h + 8, "WAVE", 4) == 0) {
		while (fread(h, 1, 8, f) == 8) {
			unsigned size = le32(h + 4);
			if (memcmp(h, "fmt ", 4) == 0) {
				if (fread(h, 1, 8, f) == 8)
					rate = (jint) le32(h + 4);
				break;
			}
			if (fseek(f, size + (size & 1), SEEK_CUR) != 0)
				break;
		}
	} else if (got == 12 && memcmp(h, ".snd", 4) == 0 && fread(h + 12, 1, 8, f) == 8) {
		rate = (jint) be32(h + 16);
	}
	fclose(f);
	return rate;
}

typedef struct {
	jobject self;
	State *s;
	int generation;
} Test;

/* Reports the end of a test to the Java side, as the analyser does from its own thread. */
static void *complete(void *arg) {
	Test *t = arg;
	JNIEnv *env;
	usleep(500000);
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	if (t->s->running && t->s->generation == t->generation) {
		t->s->running = 0;
		jclass c = (*env)->GetObjectClass(env, t->self);
		(*env)->CallVoidMethod(env, t->self, (*env)->GetMethodID(env, c, "onTestComplete", "()V"));
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	(*env)->DeleteGlobalRef(env, t->self);
	free(t);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

METHOD(jint, StartTest)(JNIEnv *env, jobject self, jboolean writeData) {
	State *s = state(env, self);
	Test *t = malloc(sizeof(Test));
	pthread_t thread;
	t->self = (*env)->NewGlobalRef(env, self);
	t->s = s;
	t->generation = ++s->generation;
	s->running = 1;
	if (pthread_create(&thread, NULL, complete, t) != 0) {
		s->running = 0;
		(*env)->DeleteGlobalRef(env, t->self);
		free(t);
		return 1;
	}
	pthread_detach(thread);
	return 0;
}

METHOD(void, ResetTestData)(JNIEnv *env, jobject self, jboolean erase) { }

METHOD(jint, StopTest)(JNIEnv *env, jobject self) {
	state(env, self)->running = 0;
	return 0;
}

static void set(JNIEnv *env, jobject o, const char *name, const char *sig, double v) {
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, sig);
	if (sig[0] == 'I')
		(*env)->SetIntField(env, o, f, (jint) v);
	else
		(*env)->SetDoubleField(env, o, f, v);
}

/* No measurement is made here: the test failed and the quality is unknown. */
METHOD(void, GetAdvResults)(JNIEnv *env, jobject self, jobject r) {
	set(env, r, "m_iTestStatus", "I", TEST_FAILURE);
	set(env, r, "m_iQuality", "I", QUALITY_UNKNOWN);
	set(env, r, "m_iGainValue", "I", GAIN_UNKNOWN);
	set(env, r, "m_iMixerLevel", "I", state(env, self)->mixerLevel);
	set(env, r, "m_dTotalSeconds", "D", 0);
	set(env, r, "m_dSpeechSeconds", "D", 0);
	set(env, r, "m_dSilenceSeconds", "D", 0);
	set(env, r, "m_dClipSeconds", "D", 0);
	set(env, r, "m_dGainAdjustment", "D", 0);
	set(env, r, "m_dSignalToNoise", "D", 0);
	set(env, r, "m_dNoiseFloor", "D", 0);
}
