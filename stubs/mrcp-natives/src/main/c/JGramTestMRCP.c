/* Stand-in JNI shim for the native grammar tester: each native method of JGramTestMRCP is handed on,
   with the tester object, to a static method of GrammarTester, found through the class loader of
   JGramTestMRCP. */
#include <jni.h>

#define TESTER "com/ibm/voicetools/engines/mrcp/jgramtest/standin/GrammarTester"

static jclass tester(JNIEnv *env) {
	return (*env)->FindClass(env, TESTER);
}

JNIEXPORT jstring JNICALL Java_com_ibm_voicetools_engines_mrcp_jgramtest_JGramTestMRCP_TestString(
		JNIEnv *env, jobject self, jstring grammar, jstring text, jint type) {
	jclass c = tester(env);
	jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "testString",
			"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;") : 0;
	return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, self, grammar, text, type) : 0;
}

JNIEXPORT void JNICALL Java_com_ibm_voicetools_engines_mrcp_jgramtest_JGramTestMRCP_TestTextFile(
		JNIEnv *env, jobject self, jstring grammar, jstring file, jint type) {
	jclass c = tester(env);
	jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "testTextFile",
			"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;I)V") : 0;
	if (m) (*env)->CallStaticVoidMethod(env, c, m, self, grammar, file, type);
}

JNIEXPORT void JNICALL Java_com_ibm_voicetools_engines_mrcp_jgramtest_JGramTestMRCP_Enumerate(
		JNIEnv *env, jobject self, jstring grammar, jint count, jint maxWords, jint type) {
	jclass c = tester(env);
	jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "enumerate",
			"(Ljava/lang/Object;Ljava/lang/String;III)V") : 0;
	if (m) (*env)->CallStaticVoidMethod(env, c, m, self, grammar, count, maxWords, type);
}
