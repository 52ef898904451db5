/*
 * Stand-in for the in-process library lcbjni (the server's own library, which cannot be had).
 * Each native method of com.selberix.lcbjni hands its call to the static method of the same name
 * and signature (less the object) in com.selberix.nativelib.LCBJNILibrary, which does the work;
 * exceptions thrown there reach the caller as they are.
 */
#define LIBRARY "com/selberix/nativelib/LCBJNILibrary"
#define NATIVE(cls, fn) Java_com_selberix_lcbjni_##cls##_##fn
#include "standin.h"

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
