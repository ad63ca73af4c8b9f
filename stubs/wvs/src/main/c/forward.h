/* Stand-in JNI shims: hand a native call on to a static Java method of the stand-in engine, found
   through the class loader of the class that declared the native method. */
#include <jni.h>
#define FORWARD(type, Kind, cls, name, sig, ...) { \
	jclass cls_ = (*env)->FindClass(env, cls); \
	jmethodID mid_ = cls_ ? (*env)->GetStaticMethodID(env, cls_, name, sig) : 0; \
	return mid_ ? (*env)->CallStatic##Kind##Method(env, cls_, mid_, ##__VA_ARGS__) : (type) 0; }
