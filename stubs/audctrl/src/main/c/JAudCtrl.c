/*
 * Stand-in for the audio-quality libraries behind com.ibm.voicetools.audio.analysis.JAudCtrl (JAudCtrl,
 * audctrl, audmix, tsaudio, tsqual, ibmsnqa: Windows DLLs that measure speech quality and drive the sound card's
 * mixer). There is no such analyser or mixer here; this library does their measurement itself. It keeps the
 * settings the toolkit hands it and reads a file's sample rate from its WAV or AU header (8000 Hz for headerless
 * telephony audio). A test runs on its own thread and ends with the same onTestComplete call the DLL makes:
 *   file audio: the WAV (PCM 8/16 bit, u-law, A-law), AU (u-law, A-law, 8/16-bit linear) or headerless file
 *     (the raw rate and format given, 16-bit Intel or Motorola, u-law, A-law) is decoded and measured;
 *   live audio: the Java Sound device is recorded (16-bit mono at the rate set) until there is enough speech and
 *     silence and the speaker has stopped for a second, or the timeout, or StopTest.
 * The measurement: 10 ms frames, split into speech and silence by their energy (pauses under 200 ms inside speech
 * count as speech); noise floor = mean level of the silence, signal-to-noise = mean speech level less that;
 * clipped seconds = frames with samples at full scale; gain measured on the speech peak against -6 dBFS (too low
 * under -30 dBFS); quality graded by signal-to-noise, unknown under 0.5 s of audio or of silence or 1 s of speech.
 * The mixer level is kept but drives nothing. The build copies it under each of the six library names JAudCtrl
 * loads.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TESTTYPE_FILEAUDIO 1
#define TEST_COMPLETE 2
#define TEST_TIMEDOUT 3
#define TEST_FAILURE 4
#define QUALITY_UNKNOWN 0
#define QUALITY_POOR 3
#define GAIN_ON_TARGET 0
#define GAIN_TOO_LOW 1
#define GAIN_CLIPPING 2
#define GAIN_UNKNOWN 3
#define FORMAT_INTEL 100
#define FORMAT_MOTOROLA 101
#define FORMAT_MULAW 102
#define FORMAT_ALAW 103

#define TARGET_PEAK -6.0 /* dBFS the speech peaks should reach */
#define LOW_PEAK -30.0 /* speech peaks under this: the gain is too low */
#define CLIP 32000 /* a sample this loud is at full scale */

/* What GetAdvResults hands on (JAdvResults' fields). */
typedef struct {
	int quality, status, gain;
	double total, speech, silence, clip, gainAdjustment, snr, noise;
} Results;

typedef struct {
	int mixerLevel, testType, sampleRate, fileRate, fileFormat, timeout, adjustLevel;
	char file[4096];
	Results results;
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


/* G.711 expansions to 16-bit linear. */
static short ulaw(unsigned char u) {
	u = ~u;
	int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
	return (short) ((u & 0x80) ? 0x84 - t : t - 0x84);
}

static short alaw(unsigned char a) {
	a ^= 0x55;
	int t = (a & 0x0F) << 4, seg = (a & 0x70) >> 4;
	t += seg == 0 ? 8 : 0x108;
	if (seg > 1)
		t <<= seg - 1;
	return (short) ((a & 0x80) ? t : -t);
}

/* Decodes n samples of one channel, every step bytes, in a FORMAT_* encoding or 8-bit linear (8 signed, 9 unsigned). */
static short *decode(const unsigned char *p, long n, int step, int format) {
	short *x = malloc((n > 0 ? n : 1) * sizeof(short));
	for (long i = 0; i < n; i++, p += step)
		x[i] = format == FORMAT_INTEL ? (short) (p[0] | p[1] << 8) : format == FORMAT_MOTOROLA ? (short) (p[0] << 8 | p[1])
				: format == FORMAT_MULAW ? ulaw(*p) : format == FORMAT_ALAW ? alaw(*p)
				: format == 8 ? (short) ((signed char) *p << 8) : (short) ((*p - 128) << 8);
	return x;
}

static unsigned le16(const unsigned char *b) { return b[0] | b[1] << 8; }

/* A file's bytes (size set), or NULL when it cannot be opened. */
static unsigned char *load(const char *name, long *size) {
	FILE *f = fopen(name, "rb");
	if (f == NULL)
		return NULL;
	fseek(f, 0, SEEK_END);
	*size = ftell(f);
	unsigned char *b = malloc(*size > 0 ? *size : 1);
	fseek(f, 0, SEEK_SET);
	*size = (long) fread(b, 1, *size, f);
	fclose(f);
	return b;
}

/* Where an audio file's samples are: their rate, channels, bytes a sample, encoding (a FORMAT_*, 8 or 9 for 8-bit
 * linear, 0 when unknown), offset and length. */
typedef struct {
	int rate, channels, width, format;
	long offset, length;
} Layout;

/* Reads the layout from a WAV or AU header; 0 (the layout as it was) for a file with neither. */
static int header(const unsigned char *b, long size, Layout *l) {
	if (size >= 12 && memcmp(b, "RIFF", 4) == 0 && memcmp(b + 8, "WAVE", 4) == 0) {
		int tag = 0, bits = 0;
		for (long at = 12; at + 8 <= size; at += 8 + le32(b + at + 4) + (le32(b + at + 4) & 1)) {
			unsigned chunk = le32(b + at + 4);
			if (memcmp(b + at, "fmt ", 4) == 0 && chunk >= 16 && at + 24 <= size) {
				tag = le16(b + at + 8);
				l->channels = le16(b + at + 10);
				l->rate = (int) le32(b + at + 12);
				bits = le16(b + at + 22);
				if (tag == 0xFFFE && chunk >= 26 && at + 34 <= size)
					tag = le16(b + at + 32); /* the extensible format's subformat */
			} else if (memcmp(b + at, "data", 4) == 0) {
				l->offset = at + 8;
				l->length = chunk;
			}
		}
		l->width = tag == 1 ? bits / 8 : 1;
		l->format = tag == 1 && bits == 16 ? FORMAT_INTEL : tag == 1 && bits == 8 ? 9 : tag == 6 ? FORMAT_ALAW : tag == 7 ? FORMAT_MULAW : 0;
		return 1;
	}
	if (size >= 24 && memcmp(b, ".snd", 4) == 0) {
		unsigned encoding = be32(b + 12);
		l->offset = be32(b + 4);
		l->length = be32(b + 8) == 0xFFFFFFFFu ? size : (long) be32(b + 8);
		l->rate = (int) be32(b + 16);
		l->channels = (int) be32(b + 20);
		l->width = encoding == 3 ? 2 : 1;
		l->format = encoding == 1 ? FORMAT_MULAW : encoding == 2 ? 8 : encoding == 3 ? FORMAT_MOTOROLA : encoding == 27 ? FORMAT_ALAW : 0;
		return 1;
	}
	return 0;
}

/* The samples of the test's file (first channel) and their rate; NULL when it cannot be read or decoded. */
static short *readFile(State *s, long *n, int *rate) {
	long size;
	unsigned char *b = load(s->file, &size);
	if (b == NULL)
		return NULL;
	short *x = NULL;
	Layout l = { 0, 1, 2, 0, 0, 0 };
	if (!header(b, size, &l) && s->fileFormat >= FORMAT_INTEL && s->fileFormat <= FORMAT_ALAW) {
		/* headerless: the rate and format the user chose */
		l.format = s->fileFormat;
		l.rate = s->fileRate > 0 ? s->fileRate : 8000;
		l.width = l.format <= FORMAT_MOTOROLA ? 2 : 1;
		l.length = size;
	}
	if (l.offset > size || l.length > size - l.offset)
		l.length = size > l.offset ? size - l.offset : 0;
	*rate = l.rate;
	if (l.format != 0 && l.channels > 0 && l.rate > 0) {
		*n = l.length / (l.width * l.channels);
		x = decode(b + l.offset, *n, l.width * l.channels, l.format);
	}
	free(b);
	return x;
}

/* The rate in a WAV "fmt " chunk or an AU header; 8000 for a file without either; 0 when it cannot be read. */
METHOD(jint, GetSampleRateFromFile)(JNIEnv *env, jobject self, jstring name) {
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	long size;
	unsigned char *b = load(n, &size);
	(*env)->ReleaseStringUTFChars(env, name, n);
	if (b == NULL)
		return 0;
	Layout l = { 8000 };
	header(b, size, &l);
	free(b);
	return l.rate;
}

static int byLevel(const void *a, const void *b) {
	double d = *(const double *) a - *(const double *) b;
	return d < 0 ? -1 : d > 0;
}

static double dB(double power) { return 10 * log10(power < 1 ? 1.0 / (32768.0 * 32768.0) : power / (32768.0 * 32768.0)); }

/* Measures n samples at the rate; returns the frames of silence at the end (the live test waits for them). */
static int analyse(const short *x, long n, int rate, Results *r) {
	int len = rate / 100, frames = len > 0 ? (int) (n / len) : 0, trailing = 0;
	double *level = malloc((frames + 1) * sizeof(double)), *sorted = malloc((frames + 1) * sizeof(double));
	char *speech = calloc(frames + 1, 1), *clipped = calloc(frames + 1, 1);
	for (int f = 0; f < frames; f++) {
		double e = 0;
		int full = 0;
		for (int i = f * len; i < (f + 1) * len; i++) {
			e += (double) x[i] * x[i];
			full += x[i] >= CLIP || x[i] <= -CLIP;
		}
		level[f] = sorted[f] = e / len;
		clipped[f] = full >= 2;
	}
	/* speech is what stands out over the quietest tenth of the frames; a flat signal is speech when loud */
	qsort(sorted, frames, sizeof(double), byLevel);
	double lo = frames ? dB(sorted[frames / 10]) : 0, hi = frames ? dB(sorted[frames * 9 / 10]) : 0;
	double threshold = hi - lo < 10 ? -45 : lo + (hi - lo) / 3;
	int last = -1000;
	for (int f = 0; f < frames; f++)
		if (dB(level[f]) > threshold) {
			if (f - last < 20)
				memset(speech + last + 1, 1, f - last - 1);
			speech[f] = 1;
			last = f;
		}
	double speechPower = 0, silencePower = 0;
	int speechFrames = 0, clipFrames = 0, peak = 0;
	for (int f = 0; f < frames; f++) {
		clipFrames += clipped[f];
		if (speech[f]) {
			speechPower += level[f];
			speechFrames++;
			for (int i = f * len; i < (f + 1) * len; i++)
				peak = abs(x[i]) > peak ? abs(x[i]) : peak;
		} else
			silencePower += level[f];
		trailing = speech[f] ? 0 : trailing + 1;
	}
	memset(r, 0, sizeof *r);
	r->status = TEST_COMPLETE;
	r->total = rate > 0 ? (double) n / rate : 0;
	r->speech = (double) speechFrames * len / rate;
	r->silence = r->total - r->speech;
	r->clip = (double) clipFrames * len / rate;
	r->noise = frames == speechFrames ? lo : dB(silencePower / (frames - speechFrames));
	r->snr = speechFrames && frames > speechFrames ? dB(speechPower / speechFrames) - r->noise : 0;
	if (speechFrames == 0)
		r->gain = GAIN_UNKNOWN;
	else {
		double top = 20 * log10(peak > 0 ? peak / 32768.0 : 1 / 32768.0);
		r->gain = clipFrames ? GAIN_CLIPPING : top < LOW_PEAK ? GAIN_TOO_LOW : GAIN_ON_TARGET;
		r->gainAdjustment = r->gain == GAIN_ON_TARGET && top < TARGET_PEAK ? 0 : TARGET_PEAK - top;
	}
	/* poor under 15 dB, then a grade for every 5 dB up to excellent from 30 dB */
	if (r->total >= 0.5 && r->silence >= 0.5 && r->speech >= 1.0)
		r->quality = r->snr < 15 ? QUALITY_POOR : r->snr >= 30 ? QUALITY_POOR + 4 : QUALITY_POOR + (int) (r->snr - 10) / 5;
	free(level);
	free(sorted);
	free(speech);
	free(clipped);
	return trailing;
}

/* Records from the Java Sound device into the results until the test is over; the status it ended with. */
static int record(JNIEnv *env, State *s, int generation, Results *r) {
	int rate = s->sampleRate > 0 ? s->sampleRate : 8000, status = TEST_FAILURE, chunk = rate / 10;
	jclass formatClass = (*env)->FindClass(env, "javax/sound/sampled/AudioFormat");
	jclass system = (*env)->FindClass(env, "javax/sound/sampled/AudioSystem");
	if (formatClass == NULL || system == NULL)
		return TEST_FAILURE;
	jobject format = (*env)->NewObject(env, formatClass, (*env)->GetMethodID(env, formatClass, "<init>", "(FIIZZ)V"),
			(jfloat) rate, 16, 1, JNI_TRUE, JNI_FALSE);
	jobject line = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system, "getTargetDataLine",
			"(Ljavax/sound/sampled/AudioFormat;)Ljavax/sound/sampled/TargetDataLine;"), format);
	if ((*env)->ExceptionCheck(env) || line == NULL)
		return TEST_FAILURE;
	jclass c = (*env)->GetObjectClass(env, line);
	(*env)->CallVoidMethod(env, line, (*env)->GetMethodID(env, c, "open", "(Ljavax/sound/sampled/AudioFormat;)V"), format);
	if ((*env)->ExceptionCheck(env))
		return TEST_FAILURE;
	(*env)->CallVoidMethod(env, line, (*env)->GetMethodID(env, c, "start", "()V"));
	jmethodID read = (*env)->GetMethodID(env, c, "read", "([BII)I");
	jbyteArray buffer = (*env)->NewByteArray(env, chunk * 2);
	long n = 0, capacity = rate * 10;
	short *x = malloc(capacity * sizeof(short));
	while (s->running && s->generation == generation && !(*env)->ExceptionCheck(env)) {
		jint got = (*env)->CallIntMethod(env, line, read, buffer, 0, chunk * 2);
		if ((*env)->ExceptionCheck(env) || got < 0)
			break;
		if (n + got / 2 > capacity)
			x = realloc(x, (capacity *= 2) * sizeof(short));
		jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
		for (int i = 0; i + 1 < got; i += 2)
			x[n++] = (short) ((unsigned char) b[i] | b[i + 1] << 8);
		(*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
		/* every half second: done once there is enough of both and the speaker has stopped for a second */
		if (n % (rate / 2) < got / 2 || (s->timeout > 0 && n >= (long) s->timeout * rate)) {
			int trailing = analyse(x, n, rate, r);
			if (r->quality != QUALITY_UNKNOWN && trailing >= 100) {
				status = TEST_COMPLETE;
				break;
			}
			if (s->timeout > 0 && n >= (long) s->timeout * rate) {
				status = TEST_TIMEDOUT;
				break;
			}
		}
	}
	(*env)->ExceptionClear(env);
	(*env)->CallVoidMethod(env, line, (*env)->GetMethodID(env, c, "close", "()V"));
	(*env)->ExceptionClear(env);
	free(x);
	return status;
}

typedef struct {
	jobject self;
	State *s;
	int generation;
} Test;

/* Runs a test and reports its end to the Java side, as the analyser does from its own thread. */
static void *run(void *arg) {
	Test *t = arg;
	State *s = t->s;
	JNIEnv *env;
	Results r;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	memset(&r, 0, sizeof r);
	if (s->testType == TESTTYPE_FILEAUDIO) {
		long n = 0;
		int rate = 0;
		short *x = readFile(s, &n, &rate);
		if (x != NULL)
			analyse(x, n, rate, &r);
		r.status = x != NULL ? TEST_COMPLETE : TEST_FAILURE;
		free(x);
	} else {
		r.status = record(env, s, t->generation, &r);
		(*env)->ExceptionClear(env);
	}
	if (r.status == TEST_FAILURE) {
		r.quality = QUALITY_UNKNOWN;
		r.gain = GAIN_UNKNOWN;
	}
	if (s->running && s->generation == t->generation) {
		s->results = r;
		s->running = 0;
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
	if (pthread_create(&thread, NULL, run, t) != 0) {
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

/* The measurement of the last test that ran to its end. */
METHOD(void, GetAdvResults)(JNIEnv *env, jobject self, jobject r) {
	State *s = state(env, self);
	set(env, r, "m_iTestStatus", "I", s->results.status);
	set(env, r, "m_iQuality", "I", s->results.quality);
	set(env, r, "m_iGainValue", "I", s->results.gain);
	set(env, r, "m_iMixerLevel", "I", s->mixerLevel);
	set(env, r, "m_dTotalSeconds", "D", s->results.total);
	set(env, r, "m_dSpeechSeconds", "D", s->results.speech);
	set(env, r, "m_dSilenceSeconds", "D", s->results.silence);
	set(env, r, "m_dClipSeconds", "D", s->results.clip);
	set(env, r, "m_dGainAdjustment", "D", s->results.gainAdjustment);
	set(env, r, "m_dSignalToNoise", "D", s->results.snr);
	set(env, r, "m_dNoiseFloor", "D", s->results.noise);
}
