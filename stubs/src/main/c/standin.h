/*
 * The shared part of the native stand-ins (mdsjni.c, lcbjni.c): every native function hands its
 * call to a static method of the stand-in's Java class LIBRARY, which does the work; exceptions
 * thrown there reach the caller as they are. Before including this, a file defines LIBRARY and
 * NATIVE(cls, fn), the JNI name of native method fn of class cls.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"

static jclass lib(JNIEnv *e)
{
    static jclass c;
    if (!c) {
        jclass l = (*e)->FindClass(e, LIBRARY);
        if (l)
            c = (*e)->NewGlobalRef(e, l);
    }
    return c;
}

/* The Java method, or NULL with NoSuchMethodError (or the class's error) pending. */
static jmethodID method(JNIEnv *e, const char *name, const char *sig)
{
    return lib(e) ? (*e)->GetStaticMethodID(e, lib(e), name, sig) : NULL;
}

/* F: a function that returns what the Java method returns; V: one that returns nothing. */
#define F(rt, T, cls, fn, name, sig, params, ...) \
    JNIEXPORT rt JNICALL NATIVE(cls, fn) params \
    { jmethodID m = method(e, name, sig); return m ? (*e)->CallStatic##T##Method(e, lib(e), m, ##__VA_ARGS__) : 0; }
#define V(cls, fn, name, sig, params, ...) \
    JNIEXPORT void JNICALL NATIVE(cls, fn) params \
    { jmethodID m = method(e, name, sig); if (m) (*e)->CallStaticVoidMethod(e, lib(e), m, ##__VA_ARGS__); }

#define PJ (JNIEnv *e, jobject o, jlong h)
