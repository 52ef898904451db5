/*
 * Stand-in for the in-process globals library mdsjni (the server's own library, which cannot be
 * had). Each native method of com.selberix.mds.jni hands its call to the static method of the
 * same signature (less the object) in com.selberix.nativelib.MDSJNILibrary, which does the work;
 * exceptions thrown there reach the caller as they are. initImpl keeps the new handle in the
 * reference's field __impl.
 */
#define LIBRARY "com/selberix/nativelib/MDSJNILibrary"
#define NATIVE(cls, fn) Java_com_selberix_mds_jni_##cls##_##fn
#include "standin.h"

#define OBJ "Ljava/lang/Object;"
#define P0 (JNIEnv *e, jobject o)

/* MDSSessionJNI and MDSUtilsJNI */
F(jint, Int, MDSSessionJNI, getCurrentMs, "getCurrentMs", "()I", P0)
F(jint, Int, MDSUtilsJNI, getCurrentMs, "getCurrentMs", "()I", P0)
V(MDSSessionJNI, startImpl__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2, "startImpl", "(" STR STR STR ")V",
  (JNIEnv *e, jobject o, jstring u, jstring p, jstring n), u, p, n)
V(MDSSessionJNI, startImpl__Ljava_lang_String_2Ljava_lang_String_2, "startImpl", "(" STR STR ")V",
  (JNIEnv *e, jobject o, jstring u, jstring p), u, p)
V(MDSSessionJNI, connectImpl, "startImpl", "(" STR STR STR ")V",
  (JNIEnv *e, jobject o, jstring n, jstring u, jstring p), u, p, n)
V(MDSSessionJNI, endImpl, "endImpl", "()V", P0)
V(MDSSessionJNI, setNamespaceImpl, "setNamespaceImpl", "(" STR ")V", (JNIEnv *e, jobject o, jstring n), n)
V(MDSSessionJNI, releaseAllLocks, "releaseAllLocks", "()V", P0)
V(MDSSessionJNI, startTransaction, "startTransaction", "()V", P0)
V(MDSSessionJNI, commit, "commit", "()V", P0)
V(MDSSessionJNI, rollback__, "rollback", "()V", P0)
V(MDSSessionJNI, rollback__I, "rollback", "(I)V", (JNIEnv *e, jobject o, jint l), l)
F(jint, Int, MDSSessionJNI, transactionLevel, "transactionLevel", "()I", P0)

/* MDSNodeReferenceJNI: class methods */
JNIEXPORT void JNICALL Java_com_selberix_mds_jni_MDSNodeReferenceJNI_initWrapperClasses(JNIEnv *e, jclass c)
{
    /* nothing to prepare in the stand-in */
}
V(MDSNodeReferenceJNI, setDefaultTupleDelimiter, "setDefaultTupleDelimiter", "(" STR ")V", (JNIEnv *e, jclass o, jstring d), d)
V(MDSNodeReferenceJNI, setDefaultFieldDelimiter, "setDefaultFieldDelimiter", "(C)V", (JNIEnv *e, jclass o, jchar d), d)
V(MDSNodeReferenceJNI, setDefaultCollectionDelimiter, "setDefaultCollectionDelimiter", "(C)V", (JNIEnv *e, jclass o, jchar d), d)

/* MDSNodeReferenceJNI: the handle */
static jfieldID impl(JNIEnv *e, jobject o)
{
    return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "__impl", "J");
}

static void init(JNIEnv *e, jobject o, jstring name)
{
    jmethodID m = method(e, "initImpl", "(" STR ")J");
    jlong h = m ? (*e)->CallStaticLongMethod(e, lib(e), m, name) : 0;
    if (!(*e)->ExceptionCheck(e))
        (*e)->SetLongField(e, o, impl(e, o), h);
}

JNIEXPORT void JNICALL Java_com_selberix_mds_jni_MDSNodeReferenceJNI_initImpl__(JNIEnv *e, jobject o)
{
    init(e, o, NULL);
}

JNIEXPORT void JNICALL Java_com_selberix_mds_jni_MDSNodeReferenceJNI_initImpl__Ljava_lang_String_2(JNIEnv *e, jobject o, jstring n)
{
    init(e, o, n);
}

JNIEXPORT void JNICALL Java_com_selberix_mds_jni_MDSNodeReferenceJNI_cloneImpl(JNIEnv *e, jobject o, jlong h)
{
    jmethodID m = method(e, "cloneImpl", "(JJ)V");
    if (m)
        (*e)->CallStaticVoidMethod(e, lib(e), m, (*e)->GetLongField(e, o, impl(e, o)), h);
}

/* MDSNodeReferenceJNI: nodes */
V(MDSNodeReferenceJNI, setNameImpl, "setNameImpl", "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring n), h, n)
V(MDSNodeReferenceJNI, cleanupImpl, "cleanupImpl", "(J)V", PJ, h)
F(jlong, Long, MDSNodeReferenceJNI, getImpl, "getImpl", "(J)J", PJ, h)
F(jstring, Object, MDSNodeReferenceJNI, getStringImpl, "getStringImpl", "(J)" STR, PJ, h)
F(jint, Int, MDSNodeReferenceJNI, getIntImpl, "getIntImpl", "(J)I", PJ, h)
F(jdouble, Double, MDSNodeReferenceJNI, getDoubleImpl, "getDoubleImpl", "(J)D", PJ, h)
F(jbyteArray, Object, MDSNodeReferenceJNI, getByteArrayImpl, "getByteArrayImpl", "(J)[B", PJ, h)
V(MDSNodeReferenceJNI, setStringImpl, "setStringImpl", "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring v), h, v)
V(MDSNodeReferenceJNI, setIntImpl, "setIntImpl", "(JI)V", (JNIEnv *e, jobject o, jlong h, jint v), h, v)
V(MDSNodeReferenceJNI, setDoubleImpl, "setDoubleImpl", "(JD)V", (JNIEnv *e, jobject o, jlong h, jdouble v), h, v)
V(MDSNodeReferenceJNI, setByteArrayImpl, "setByteArrayImpl", "(J[B)V", (JNIEnv *e, jobject o, jlong h, jbyteArray v), h, v)
V(MDSNodeReferenceJNI, addSubscriptImpl__JI, "addSubscriptImpl", "(JI)V", (JNIEnv *e, jobject o, jlong h, jint s), h, s)
V(MDSNodeReferenceJNI, addSubscriptImpl__JD, "addSubscriptImpl", "(JD)V", (JNIEnv *e, jobject o, jlong h, jdouble s), h, s)
V(MDSNodeReferenceJNI, addSubscriptImpl__JLjava_lang_String_2, "addSubscriptImpl", "(J" STR ")V",
  (JNIEnv *e, jobject o, jlong h, jstring s), h, s)
V(MDSNodeReferenceJNI, setSubscriptImpl__JII, "setSubscriptImpl", "(JII)V", (JNIEnv *e, jobject o, jlong h, jint i, jint s), h, i, s)
V(MDSNodeReferenceJNI, setSubscriptImpl__JID, "setSubscriptImpl", "(JID)V", (JNIEnv *e, jobject o, jlong h, jint i, jdouble s), h, i, s)
V(MDSNodeReferenceJNI, setSubscriptImpl__JILjava_lang_String_2, "setSubscriptImpl", "(JI" STR ")V",
  (JNIEnv *e, jobject o, jlong h, jint i, jstring s), h, i, s)
V(MDSNodeReferenceJNI, setSubscriptCountImpl, "setSubscriptCountImpl", "(JI)V", (JNIEnv *e, jobject o, jlong h, jint c), h, c)
F(jint, Int, MDSNodeReferenceJNI, getIntSubscriptImpl, "getIntSubscriptImpl", "(JI)I", (JNIEnv *e, jobject o, jlong h, jint i), h, i)
F(jdouble, Double, MDSNodeReferenceJNI, getDoubleSubscriptImpl, "getDoubleSubscriptImpl", "(JI)D",
  (JNIEnv *e, jobject o, jlong h, jint i), h, i)
F(jstring, Object, MDSNodeReferenceJNI, getStringSubscriptImpl, "getStringSubscriptImpl", "(JI)" STR,
  (JNIEnv *e, jobject o, jlong h, jint i), h, i)
F(jint, Int, MDSNodeReferenceJNI, subscriptTypeImpl, "subscriptTypeImpl", "(JI)I", (JNIEnv *e, jobject o, jlong h, jint i), h, i)
V(MDSNodeReferenceJNI, killImpl, "killImpl", "(J)V", PJ, h)
V(MDSNodeReferenceJNI, killNodeImpl, "killNodeImpl", "(J)V", PJ, h)
F(jint, Int, MDSNodeReferenceJNI, incrementImpl__J, "incrementImpl", "(J)I", PJ, h)
F(jint, Int, MDSNodeReferenceJNI, incrementImpl__JI, "incrementImpl", "(JI)I", (JNIEnv *e, jobject o, jlong h, jint i), h, i)
F(jstring, Object, MDSNodeReferenceJNI, nextSubscriptImpl, "nextSubscriptImpl", "(J)" STR, PJ, h)
F(jstring, Object, MDSNodeReferenceJNI, previousSubscriptImpl, "previousSubscriptImpl", "(J)" STR, PJ, h)
F(jlong, Long, MDSNodeReferenceJNI, nextSubscriptAndValueImpl, "nextSubscriptAndValueImpl", "(J)J", PJ, h)
F(jlong, Long, MDSNodeReferenceJNI, previousSubscriptAndValueImpl, "previousSubscriptAndValueImpl", "(J)J", PJ, h)
F(jint, Int, MDSNodeReferenceJNI, dataImpl, "dataImpl", "(J)I", PJ, h)
V(MDSNodeReferenceJNI, acquireLockImpl, "acquireLockImpl", "(JII)V", (JNIEnv *e, jobject o, jlong h, jint f, jint t), h, f, t)
V(MDSNodeReferenceJNI, releaseLockImpl, "releaseLockImpl", "(JI)V", (JNIEnv *e, jobject o, jlong h, jint f), h, f)

/* MDSNodeReferenceJNI: lists, projections and import */
F(jlong, Long, MDSNodeReferenceJNI, setNextSubNodeAsListImpl__JLjava_lang_String_2C, "setNextSubNodeAsListImpl", "(J" STR "C)J",
  (JNIEnv *e, jobject o, jlong h, jstring v, jchar d), h, v, d)
F(jlong, Long, MDSNodeReferenceJNI, setNextSubNodeAsListImpl__JLjava_lang_String_2, "setNextSubNodeAsListImpl", "(J" STR ")J",
  (JNIEnv *e, jobject o, jlong h, jstring v), h, v)
F(jlong, Long, MDSNodeReferenceJNI, setNextSubNodeAsListImpl__J_3Ljava_lang_String_2, "setNextSubNodeAsListImpl", "(J[" STR ")J",
  (JNIEnv *e, jobject o, jlong h, jobjectArray v), h, v)
F(jlong, Long, MDSNodeReferenceJNI, setNextSubNodeAsListImpl__JLjava_lang_Object_2, "setNextSubNodeAsListImpl", "(J" OBJ ")J",
  (JNIEnv *e, jobject o, jlong h, jobject v), h, v)
F(jstring, Object, MDSNodeReferenceJNI, getDelimitedStringFromListImpl__JC, "getDelimitedStringFromListImpl", "(JC)" STR,
  (JNIEnv *e, jobject o, jlong h, jchar d), h, d)
F(jstring, Object, MDSNodeReferenceJNI, getDelimitedStringFromListImpl__J, "getDelimitedStringFromListImpl", "(J)" STR, PJ, h)
V(MDSNodeReferenceJNI, setAsListImpl__JLjava_lang_String_2C, "setAsListImpl", "(J" STR "C)V",
  (JNIEnv *e, jobject o, jlong h, jstring v, jchar d), h, v, d)
V(MDSNodeReferenceJNI, setAsListImpl__JLjava_lang_String_2, "setAsListImpl", "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring v), h, v)
V(MDSNodeReferenceJNI, setAsListImpl__J_3Ljava_lang_String_2, "setAsListImpl", "(J[" STR ")V",
  (JNIEnv *e, jobject o, jlong h, jobjectArray v), h, v)
F(jobjectArray, Object, MDSNodeReferenceJNI, getArrayFromListImpl, "getArrayFromListImpl", "(J)[" STR, PJ, h)
V(MDSNodeReferenceJNI, setProjectionImpl, "setProjectionImpl", "(J[I)V", (JNIEnv *e, jobject o, jlong h, jintArray f), h, f)
V(MDSNodeReferenceJNI, setFieldDelimiterImpl, "setFieldDelimiterImpl", "(JC)V", (JNIEnv *e, jobject o, jlong h, jchar d), h, d)
V(MDSNodeReferenceJNI, setCollectionDelimiterImpl, "setCollectionDelimiterImpl", "(JC)V", (JNIEnv *e, jobject o, jlong h, jchar d), h, d)
F(jlong, Long, MDSNodeReferenceJNI, importFileImpl__JLjava_lang_String_2Ljava_lang_String_2, "importFileImpl", "(J" STR STR ")J",
  (JNIEnv *e, jobject o, jlong h, jstring f, jstring p), h, f, p)
F(jlong, Long, MDSNodeReferenceJNI, importFileImpl__JLjava_lang_String_2, "importFileImpl", "(J" STR ")J",
  (JNIEnv *e, jobject o, jlong h, jstring f), h, f)

/* MDSNodeReferenceJNI and MDSQueryJNI: queries */
F(jlong, Long, MDSNodeReferenceJNI, createQueryImpl, "createQueryImpl", "(J)J", PJ, h)
V(MDSQueryJNI, prepareImpl, "prepareImpl", "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring q), h, q)
F(jobject, Object, MDSQueryJNI, nextImpl, "nextImpl", "(J" OBJ ")" OBJ, (JNIEnv *e, jobject o, jlong h, jobject a), h, a)
V(MDSQueryJNI, cleanupImpl, "cleanupImpl", "(J)V", PJ, h)

/* MDSValueJNI, MDSSubscriptJNI and MDSSubscriptAndValueJNI */
#define VALUE(cls) \
    V(cls, cleanupImpl, "cleanupImpl", "(J)V", PJ, h) \
    F(jint, Int, cls, typeImpl, "valueType", "(J)I", PJ, h) \
    F(jstring, Object, cls, getStringImpl, "valueString", "(J)" STR, PJ, h) \
    F(jint, Int, cls, getIntImpl, "valueInt", "(J)I", PJ, h) \
    F(jdouble, Double, cls, getDoubleImpl, "valueDouble", "(J)D", PJ, h)
VALUE(MDSValueJNI)
VALUE(MDSSubscriptJNI)
F(jlong, Long, MDSSubscriptAndValueJNI, getSubscriptImpl, "getSubscriptImpl", "(J)J", PJ, h)
F(jlong, Long, MDSSubscriptAndValueJNI, getValueImpl, "getValueImpl", "(J)J", PJ, h)

/* MDSSessionJNI: server routines */
V(MDSSessionJNI, callProcedure, "callProcedure", "(" STR STR "[" STR ")V",
  (JNIEnv *e, jclass o, jstring r, jstring n, jobjectArray a), r, n, a)
F(jstring, Object, MDSSessionJNI, callFunction, "callFunction", "(" STR STR "[" STR ")" STR,
  (JNIEnv *e, jclass o, jstring r, jstring n, jobjectArray a), r, n, a)
