/* Stand-in for the local speech engine's text-to-speech library smapi (a Windows DLL): each JNI
   function of WVSTTSEnginesImpl and WVSEnginesPlugin hands the call on to the static method of the
   same name of standin.LocalSynthesizer. */
#include "forward.h"
#define T "com/ibm/voicetools/engines/wvs/standin/LocalSynthesizer"
#define I(name) Java_com_ibm_voicetools_engines_wvs_WVSTTSEnginesImpl_##name
#define S "Ljava/lang/String;"

JNIEXPORT jboolean JNICALL I(doInitialize)(JNIEnv *env, jclass k) FORWARD(jboolean, Boolean, T, "doInitialize", "()Z")
JNIEXPORT jobject JNICALL I(doSpeakToBuffer)(JNIEnv *env, jclass k, jstring t, jint v, jstring l, jint r) FORWARD(jobject, Object, T, "doSpeakToBuffer", "(" S "I" S "I)[B", t, v, l, r)
JNIEXPORT jint JNICALL I(doSpeakToDevice)(JNIEnv *env, jclass k, jstring t, jint v, jstring l, jint r) FORWARD(jint, Int, T, "doSpeakToDevice", "(" S "I" S "I)I", t, v, l, r)
JNIEXPORT jobject JNICALL I(doGetPhonemes)(JNIEnv *env, jclass k, jstring t, jstring l) FORWARD(jobject, Object, T, "doGetPhonemes", "(" S S ")" S, t, l)
JNIEXPORT jobject JNICALL Java_com_ibm_voicetools_engines_wvs_WVSEnginesPlugin_queryLanguageList(JNIEnv *env, jclass k) FORWARD(jobject, Object, T, "queryLanguageList", "()[" S)
