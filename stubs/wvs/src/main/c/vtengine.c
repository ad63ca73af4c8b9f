/* Stand-in for the local speech engine's recognizer library vtengine (a Windows DLL): each JNI
   function of WVSEngineWorker, WVSEngineGrammarTestInterfaceImpl and WVSEngineNLUTestInterfaceImpl
   hands the call on to the static method of the same name of standin.LocalRecognizer. */
#include "forward.h"
#define R "com/ibm/voicetools/engines/wvs/standin/LocalRecognizer"
#define W(name) Java_com_ibm_voicetools_engines_wvs_WVSEngineWorker_##name
#define G(name) Java_com_ibm_voicetools_engines_wvs_WVSEngineGrammarTestInterfaceImpl_##name
#define N(name) Java_com_ibm_voicetools_engines_wvs_WVSEngineNLUTestInterfaceImpl_##name
#define S "Ljava/lang/String;"

JNIEXPORT jint JNICALL W(doInitRecorder)(JNIEnv *env, jclass k, jstring l, jint cp, jstring p) FORWARD(jint, Int, R, "doInitRecorder", "(" S "I" S ")I", l, cp, p)
JNIEXPORT jint JNICALL W(doEndRecorder)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doEndRecorder", "()I")
JNIEXPORT jint JNICALL W(doAddWord)(JNIEnv *env, jclass k, jstring w) FORWARD(jint, Int, R, "doAddWord", "(" S ")I", w)
JNIEXPORT jint JNICALL W(doAddPronunciation)(JNIEnv *env, jclass k, jstring w, jstring p) FORWARD(jint, Int, R, "doAddPronunciation", "(" S S ")I", w, p)
JNIEXPORT jint JNICALL W(doRemoveWord)(JNIEnv *env, jclass k, jstring w) FORWARD(jint, Int, R, "doRemoveWord", "(" S ")I", w)
JNIEXPORT jboolean JNICALL W(doIsWordInVocabulary)(JNIEnv *env, jclass k, jstring w) FORWARD(jboolean, Boolean, R, "doIsWordInVocabulary", "(" S ")Z", w)
JNIEXPORT jobject JNICALL W(doGetRecoPronunciations)(JNIEnv *env, jclass k, jstring w, jboolean c) FORWARD(jobject, Object, R, "doGetRecoPronunciations", "(" S "Z)[" S, w, c)
JNIEXPORT jobject JNICALL W(doGetPronunciationFromRecording)(JNIEnv *env, jclass k, jstring f, jboolean m) FORWARD(jobject, Object, R, "doGetPronunciationFromRecording", "(" S "Z)" S, f, m)
JNIEXPORT jint JNICALL W(doStartRecording)(JNIEnv *env, jclass k, jstring f) FORWARD(jint, Int, R, "doStartRecording", "(" S ")I", f)
JNIEXPORT jint JNICALL W(doStopRecording)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doStopRecording", "()I")
JNIEXPORT jboolean JNICALL W(isEndOfSpeech)(JNIEnv *env, jclass k) FORWARD(jboolean, Boolean, R, "isEndOfSpeech", "()Z")
JNIEXPORT jint JNICALL W(doPlayRecording)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doPlayRecording", "()I")
JNIEXPORT jint JNICALL W(doStopPlaying)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doStopPlaying", "()I")
JNIEXPORT jboolean JNICALL W(isEndOfPlaying)(JNIEnv *env, jclass k) FORWARD(jboolean, Boolean, R, "isEndOfPlaying", "()Z")
JNIEXPORT jobject JNICALL G(doRecognize)(JNIEnv *env, jclass k, jstring l, jobject g, jstring f) FORWARD(jobject, Object, R, "doRecognize", "(" S "[" S S ")[" S, l, g, f)
JNIEXPORT jint JNICALL G(doStopRecognition)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doStopRecognition", "()I")
JNIEXPORT jint JNICALL N(doConnect)(JNIEnv *env, jclass k, jstring l, jstring o) FORWARD(jint, Int, R, "doConnect", "(" S S ")I", l, o)
JNIEXPORT jobject JNICALL N(doRecognize)(JNIEnv *env, jclass k, jstring l, jstring o, jstring c) FORWARD(jobject, Object, R, "doRecognizeInContext", "(" S S S ")[" S, l, o, c)
JNIEXPORT jint JNICALL N(doStopRecognition)(JNIEnv *env, jclass k) FORWARD(jint, Int, R, "doStopRecognition", "()I")
