/*
 * Stand-in for the in-process library lcbjni (the server's own library, which cannot be had).
 * Each native method of com.selberix.lcbjni hands its call to the static method of the same name
 * and signature (less the object) in com.selberix.nativelib.LCBJNILibrary, which does the work;
 * exceptions thrown there reach the caller as they are.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"

static jclass lib(JNIEnv *e)
{
    static jclass c;
    if (!c) {
        jclass l = (*e)->FindClass(e, "com/selberix/nativelib/LCBJNILibrary");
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
    JNIEXPORT rt JNICALL Java_com_selberix_lcbjni_##cls##_##fn params \
    { jmethodID m = method(e, name, sig); return m ? (*e)->CallStatic##T##Method(e, lib(e), m, ##__VA_ARGS__) : 0; }
#define V(cls, fn, name, sig, params, ...) \
    JNIEXPORT void JNICALL Java_com_selberix_lcbjni_##cls##_##fn params \
    { jmethodID m = method(e, name, sig); if (m) (*e)->CallStaticVoidMethod(e, lib(e), m, ##__VA_ARGS__); }

#define PJ (JNIEnv *e, jobject o, jlong h)
#define PJS (JNIEnv *e, jobject o, jlong h, jstring c)

/* LCBJNIDatabaseConnection */
F(jlong, Long, LCBJNIDatabaseConnection, connectImpl, "connectImpl", "(" STR STR STR ")J",
  (JNIEnv *e, jobject o, jstring u, jstring n, jstring p), u, n, p)
V(LCBJNIDatabaseConnection, disconnectImpl, "disconnectImpl", "(J)V", PJ, h)
F(jlong, Long, LCBJNIDatabaseConnection, createNewImpl, "createNewImpl", "(J" STR ")J", PJS, h, c)
F(jlong, Long, LCBJNIDatabaseConnection, openIdImpl__JLjava_lang_String_2Ljava_lang_String_2, "openIdImpl", "(J" STR STR ")J",
  (JNIEnv *e, jobject o, jlong h, jstring c, jstring i), h, c, i)
F(jlong, Long, LCBJNIDatabaseConnection, openIdImpl__JLjava_lang_String_2Ljava_lang_String_2II, "openIdImpl", "(J" STR STR "II)J",
  (JNIEnv *e, jobject o, jlong h, jstring c, jstring i, jint cc, jint t), h, c, i, cc, t)
V(LCBJNIDatabaseConnection, buildIndicesImpl, "buildIndicesImpl", "(J" STR ")V", PJS, h, c)
V(LCBJNIDatabaseConnection, startTransactionImpl, "startTransactionImpl", "(J)V", PJ, h)
V(LCBJNIDatabaseConnection, commitImpl, "commitImpl", "(J)V", PJ, h)
V(LCBJNIDatabaseConnection, rollbackImpl, "rollbackImpl", "(J)V", PJ, h)
F(jint, Int, LCBJNIDatabaseConnection, transactionLevelImpl, "transactionLevelImpl", "(J)I", PJ, h)

/* LCBJNISocket and its streams */
F(jlong, Long, LCBJNISocket, connect, "connect", "(" STR STR STR STR ")J",
  (JNIEnv *e, jobject o, jstring n, jstring i, jstring p, jstring c), n, i, p, c)
V(LCBJNISocket, disconnect, "disconnect", "(J)V", PJ, h)
F(jint, Int, LCBJNIInputStream, readImpl, "readImpl", "(J[BII)I",
  (JNIEnv *e, jobject o, jlong h, jbyteArray b, jint f, jint l), h, b, f, l)
V(LCBJNIOutputStream, writeImpl, "writeImpl", "(J[BII)V",
  (JNIEnv *e, jobject o, jlong h, jbyteArray b, jint f, jint l), h, b, f, l)
