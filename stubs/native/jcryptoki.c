/*
 * Stand-in for the JCryptoki native library (libJCryptoki.so): the outside JNI code behind the
 * natives of com.elvinex.jcryptoki.NativeCryptoki, which is not part of the sources.
 *
 * It loads a PKCS#11 module with dlopen (the path that NativeCryptoki passes to load), asks it
 * for its function list with C_GetFunctionList, and runs each wrapped native against that list.
 * Arguments and results travel on the stack of com.elvinex.jcryptoki.APIParameters, as
 * NativeCryptoki pushes and pops them:
 *  - the stack is LIFO; the library handle is pushed last, so every native pops it first, then
 *    the arguments in reverse C order;
 *  - the CK_RV goes to the field JNI_errorCode, never onto the stack;
 *  - results are pushed even on error, so the stack stays in step when Java tolerates a code;
 *  - buffers take two passes: a null array asks for the length, which is pushed after the array;
 *  - templates and mechanisms are read from (and written back to) the JNI_* fields of ckTemplate,
 *    its attributes, ckMechanism and ckParameter; info objects are built with their no-argument
 *    constructors and their m_* fields set.
 * The vendor natives (CA_*, BA_*) answer CKR_FUNCTION_NOT_SUPPORTED: no such device is here.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -I/usr/include/p11-kit-1 -o libJCryptoki.so jcryptoki.c -ldl
 * (the pom runs this line in the compile phase and writes target/native/libJCryptoki.so).
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <p11-kit/pkcs11.h>

/* Java int to CK_ULONG keeps 32 bits, so vendor values above 0x80000000 stay as written. */
#define UL(i) ((CK_ULONG)(unsigned int)(i))
#define NATIVE(name) JNIEXPORT void JNICALL \
	Java_com_elvinex_jcryptoki_NativeCryptoki_##name(JNIEnv *env, jclass cls, jobject api)

#define MAX_MODULES 16
#define CKR_NO_MODULE CKR_ARGUMENTS_BAD

/* CK_PBE_PARAMS of PKCS#11 v2 (the p11-kit header leaves it out). */
typedef struct {
	CK_BYTE_PTR pInitVector;
	CK_UTF8CHAR_PTR pPassword;
	CK_ULONG ulPasswordLen;
	CK_BYTE_PTR pSalt;
	CK_ULONG ulSaltLen;
	CK_ULONG ulIteration;
} PBE_PARAMS;

/* Loaded modules; the handle given to Java is the index. The same path gives the same index. */
static struct {
	char *path;
	void *lib;
	CK_FUNCTION_LIST_PTR fl;
} modules[MAX_MODULES];
static pthread_mutex_t modulesLock = PTHREAD_MUTEX_INITIALIZER;

/* ---- the APIParameters stack ------------------------------------------------------------- */

static jobject stackOf(JNIEnv *env, jobject api)
{
	jclass c = (*env)->GetObjectClass(env, api);
	jfieldID fid = (*env)->GetFieldID(env, c, "JNI_stack", "Ljava/util/Stack;");
	return (*env)->GetObjectField(env, api, fid);
}

static jobject pop(JNIEnv *env, jobject api)
{
	jclass c = (*env)->FindClass(env, "java/util/Stack");
	jmethodID m = (*env)->GetMethodID(env, c, "pop", "()Ljava/lang/Object;");
	return (*env)->CallObjectMethod(env, stackOf(env, api), m);
}

static void push(JNIEnv *env, jobject api, jobject o)
{
	jclass c = (*env)->FindClass(env, "java/util/Stack");
	jmethodID m = (*env)->GetMethodID(env, c, "push", "(Ljava/lang/Object;)Ljava/lang/Object;");
	(*env)->CallObjectMethod(env, stackOf(env, api), m, o);
}

static jint popInt(JNIEnv *env, jobject api)
{
	jobject o = pop(env, api);
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	return o ? (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, "intValue", "()I")) : 0;
}

static jboolean popBool(JNIEnv *env, jobject api)
{
	jobject o = pop(env, api);
	jclass c = (*env)->FindClass(env, "java/lang/Boolean");
	return o ? (*env)->CallBooleanMethod(env, o,
			(*env)->GetMethodID(env, c, "booleanValue", "()Z")) : JNI_FALSE;
}

static void pushInt(JNIEnv *env, jobject api, jint i)
{
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;");
	push(env, api, (*env)->CallStaticObjectMethod(env, c, m, i));
}

static void pushBool(JNIEnv *env, jobject api, jboolean b)
{
	jclass c = (*env)->FindClass(env, "java/lang/Boolean");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(Z)Ljava/lang/Boolean;");
	push(env, api, (*env)->CallStaticObjectMethod(env, c, m, b));
}

static void setRV(JNIEnv *env, jobject api, CK_RV rv)
{
	jclass c = (*env)->GetObjectClass(env, api);
	(*env)->SetIntField(env, api, (*env)->GetFieldID(env, c, "JNI_errorCode", "I"), (jint)rv);
}

/* Pops the library handle; NULL when it names no loaded module. */
static CK_FUNCTION_LIST_PTR popModule(JNIEnv *env, jobject api)
{
	jint h = popInt(env, api);
	return (h >= 0 && h < MAX_MODULES) ? modules[h].fl : NULL;
}

/* ---- Java values to C -------------------------------------------------------------------- */

/* A malloc'd copy of a byte[]; a null array gives NULL and length 0. */
static CK_BYTE_PTR copyBytes(JNIEnv *env, jbyteArray a, CK_ULONG *len)
{
	CK_BYTE_PTR buf;

	*len = a ? (CK_ULONG)(*env)->GetArrayLength(env, a) : 0;
	if (!a)
		return NULL;
	buf = malloc(*len ? *len : 1);
	(*env)->GetByteArrayRegion(env, a, 0, (jsize)*len, (jbyte *)buf);
	return buf;
}

/* A malloc'd UTF-8 copy of a String without terminator; null gives NULL and length 0. */
static CK_UTF8CHAR_PTR copyString(JNIEnv *env, jstring s, CK_ULONG *len)
{
	const char *chars;
	CK_UTF8CHAR_PTR buf;

	*len = 0;
	if (!s)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	*len = strlen(chars);
	buf = malloc(*len ? *len : 1);
	memcpy(buf, chars, *len);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

static jbyteArray newBytes(JNIEnv *env, const CK_BYTE *bytes, CK_ULONG len)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (const jbyte *)bytes);
	return a;
}

/* A String decoded from UTF-8 bytes (new String(bytes, "UTF-8")). */
static jstring newString(JNIEnv *env, const CK_BYTE *bytes, CK_ULONG len)
{
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");

	return (*env)->NewObject(env, c, ctor, newBytes(env, bytes, len),
			(*env)->NewStringUTF(env, "UTF-8"));
}

/* ---- templates --------------------------------------------------------------------------- */

typedef struct {
	CK_ATTRIBUTE *attrs;
	CK_ULONG n;
} Template;

static jobject field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
}

static jint vectorSize(JNIEnv *env, jobject v)
{
	jclass c = (*env)->GetObjectClass(env, v);
	return (*env)->CallIntMethod(env, v, (*env)->GetMethodID(env, c, "size", "()I"));
}

static jobject vectorAt(JNIEnv *env, jobject v, jint i)
{
	jclass c = (*env)->GetObjectClass(env, v);
	return (*env)->CallObjectMethod(env, v,
			(*env)->GetMethodID(env, c, "elementAt", "(I)Ljava/lang/Object;"), i);
}

/* Calls one of ckTemplate's JNI_get* methods for index i. */
static jmethodID tmplGetter(JNIEnv *env, jobject jt, const char *name, const char *sig)
{
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, jt), name, sig);
}

/* Reads a ckTemplate: types from JNI_attrTypes, values through the JNI_get*Attribute methods. */
static void readTemplate(JNIEnv *env, jobject jt, Template *t)
{
	jint i;

	t->n = jt ? (CK_ULONG)vectorSize(env, field(env, jt, "JNI_attrTypes", "Ljava/util/Vector;")) : 0;
	t->attrs = calloc(t->n ? t->n : 1, sizeof(CK_ATTRIBUTE));
	for (i = 0; i < (jint)t->n; i++) {
		CK_ATTRIBUTE *a = &t->attrs[i];
		jint dataType = (*env)->CallIntMethod(env, jt,
				tmplGetter(env, jt, "JNI_getDataType", "(I)I"), i);
		jobject o;

		a->type = UL((*env)->CallIntMethod(env, jt,
				tmplGetter(env, jt, "JNI_getAttributeType", "(I)I"), i));
		switch (dataType) {
		case 0:		/* byte[] */
			o = (*env)->CallObjectMethod(env, jt,
					tmplGetter(env, jt, "JNI_getByteArrayAttribute", "(I)[B"), i);
			a->pValue = copyBytes(env, o, &a->ulValueLen);
			break;
		case 1:		/* String, as UTF-8 */
			o = (*env)->CallObjectMethod(env, jt,
					tmplGetter(env, jt, "JNI_getStringAttribute", "(I)Ljava/lang/String;"), i);
			a->pValue = copyString(env, o, &a->ulValueLen);
			break;
		case 2:		/* boolean, as CK_BBOOL */
			a->pValue = malloc(sizeof(CK_BBOOL));
			*(CK_BBOOL *)a->pValue = (*env)->CallBooleanMethod(env, jt,
					tmplGetter(env, jt, "JNI_getBooleanAttribute", "(I)Z"), i) ? CK_TRUE : CK_FALSE;
			a->ulValueLen = sizeof(CK_BBOOL);
			break;
		case 3:		/* int, as CK_ULONG */
			a->pValue = malloc(sizeof(CK_ULONG));
			*(CK_ULONG *)a->pValue = UL((*env)->CallIntMethod(env, jt,
					tmplGetter(env, jt, "JNI_getIntegerAttribute", "(I)I"), i));
			a->ulValueLen = sizeof(CK_ULONG);
			break;
		case 4:		/* ckDate, as the 8 bytes of CK_DATE */
			o = (*env)->CallObjectMethod(env, jt, tmplGetter(env, jt, "JNI_getDateAttribute",
					"(I)Lcom/elvinex/jcryptoki/ckDate;"), i);
			a->pValue = o ? copyBytes(env, field(env, o, "JNI_date", "[B"), &a->ulValueLen) : NULL;
			break;
		}
	}
}

static void freeTemplate(Template *t)
{
	CK_ULONG i;

	for (i = 0; i < t->n; i++)
		free(t->attrs[i].pValue);
	free(t->attrs);
}

/* Writes the values the token returned into the attribute objects of the same ckTemplate. */
static void writeTemplate(JNIEnv *env, jobject jt, Template *t)
{
	jobject objs = field(env, jt, "JNI_attrObj", "Ljava/util/Vector;");
	jint i;

	for (i = 0; i < (jint)t->n; i++) {
		CK_ATTRIBUTE *a = &t->attrs[i];
		jobject attr = vectorAt(env, objs, i);
		jclass c = (*env)->GetObjectClass(env, attr);
		jint dataType = (*env)->GetIntField(env, attr, (*env)->GetFieldID(env, c, "JNI_type", "I"));
		jfieldID len = (*env)->GetFieldID(env, c, "JNI_length", "I");
		CK_ULONG ul = 0;
		jobject o;

		if (a->pValue == NULL || a->ulValueLen == CK_UNAVAILABLE_INFORMATION)
			continue;
		switch (dataType) {
		case 0:
			(*env)->CallVoidMethod(env, attr,
					(*env)->GetMethodID(env, c, "JNI_Alloc", "(I)V"), (jint)a->ulValueLen);
			o = field(env, attr, "JNI_value", "[B");
			(*env)->SetByteArrayRegion(env, o, 0, (jsize)a->ulValueLen, (jbyte *)a->pValue);
			break;
		case 1:
			(*env)->SetObjectField(env, attr, (*env)->GetFieldID(env, c, "JNI_value",
					"Ljava/lang/String;"), newString(env, a->pValue, a->ulValueLen));
			(*env)->SetIntField(env, attr, len, (jint)a->ulValueLen);
			break;
		case 2:
			(*env)->SetBooleanField(env, attr, (*env)->GetFieldID(env, c, "JNI_value", "Z"),
					*(CK_BBOOL *)a->pValue ? JNI_TRUE : JNI_FALSE);
			break;
		case 3:
			memcpy(&ul, a->pValue, a->ulValueLen < sizeof ul ? a->ulValueLen : sizeof ul);
			(*env)->SetIntField(env, attr, (*env)->GetFieldID(env, c, "JNI_value", "I"), (jint)ul);
			break;
		case 4:
			(*env)->CallVoidMethod(env, attr, (*env)->GetMethodID(env, c, "JNIAlloc", "()V"));
			o = field(env, attr, "JNI_value", "Lcom/elvinex/jcryptoki/ckDate;");
			(*env)->SetByteArrayRegion(env, field(env, o, "JNI_date", "[B"), 0,
					a->ulValueLen < 8 ? (jsize)a->ulValueLen : 8, (jbyte *)a->pValue);
			break;
		}
		(*env)->DeleteLocalRef(env, attr);
	}
}

/* ---- mechanisms -------------------------------------------------------------------------- */

typedef struct {
	CK_MECHANISM m;
	PBE_PARAMS pbe;
} Mechanism;

/* Reads a ckMechanism; parameter type 0 is a byte array (an IV), type 5 CK_PBE_PARAMS. */
static CK_RV readMechanism(JNIEnv *env, jobject jm, Mechanism *m)
{
	jclass c = (*env)->GetObjectClass(env, jm);
	jobject p = field(env, jm, "JNI_parameter", "Lcom/elvinex/jcryptoki/Parameter/ckParameter;");
	jint type;

	memset(m, 0, sizeof *m);
	m->m.mechanism = UL((*env)->GetIntField(env, jm,
			(*env)->GetFieldID(env, c, "JNI_mechanism", "I")));
	if (!p)
		return CKR_OK;
	c = (*env)->GetObjectClass(env, p);
	type = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "JNI_type", "I"));
	if (type == 0) {
		m->m.pParameter = copyBytes(env, field(env, p, "JNI_Params", "[B"), &m->m.ulParameterLen);
		return CKR_OK;
	}
	if (type == 5) {
		CK_ULONG ivLen;

		m->pbe.pInitVector = copyBytes(env, field(env, p, "JNI_InitVector", "[B"), &ivLen);
		m->pbe.pPassword = copyString(env, field(env, p, "JNI_Password", "Ljava/lang/String;"),
				&m->pbe.ulPasswordLen);
		m->pbe.pSalt = copyBytes(env, field(env, p, "JNI_Salt", "[B"), &m->pbe.ulSaltLen);
		m->pbe.ulIteration = UL((*env)->GetIntField(env, p,
				(*env)->GetFieldID(env, c, "JNI_Iteration", "I")));
		m->m.pParameter = &m->pbe;
		m->m.ulParameterLen = sizeof m->pbe;
		return CKR_OK;
	}
	return CKR_MECHANISM_PARAM_INVALID;
}

static void freeMechanism(Mechanism *m)
{
	if (m->m.pParameter != &m->pbe)
		free(m->m.pParameter);
	free(m->pbe.pInitVector);
	free(m->pbe.pPassword);
	free(m->pbe.pSalt);
}

/* ---- info objects ------------------------------------------------------------------------ */

static jobject newInfo(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void setInt(JNIEnv *env, jobject o, const char *name, CK_ULONG v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), (jint)v);
}

/* Sets a String field from a blank-padded fixed-width field, without the trailing blanks. */
static void setText(JNIEnv *env, jobject o, const char *name, const CK_UTF8CHAR *s, CK_ULONG n)
{
	jclass c = (*env)->GetObjectClass(env, o);

	while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == 0))
		n--;
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"),
			newString(env, s, n));
}

static void setVersion(JNIEnv *env, jobject o, const char *name, CK_VERSION v)
{
	jobject ver = field(env, o, name, "Lcom/elvinex/jcryptoki/Query/ckVersion;");
	jclass c = (*env)->GetObjectClass(env, ver);

	(*env)->SetByteField(env, ver, (*env)->GetFieldID(env, c, "m_major", "B"), (jbyte)v.major);
	(*env)->SetByteField(env, ver, (*env)->GetFieldID(env, c, "m_minor", "B"), (jbyte)v.minor);
}

/* Sets m_flags of the flags (or state) object held in the named field. */
static void setHeld(JNIEnv *env, jobject o, const char *name, const char *sig, const char *inner,
		CK_ULONG v)
{
	setInt(env, field(env, o, name, sig), inner, v);
}

/* ---- the module -------------------------------------------------------------------------- */

/* dlopen, C_GetFunctionList; the index of the module, or -1. */
static jint openModule(JNIEnv *env, jstring jpath)
{
	const char *path;
	CK_C_GetFunctionList getList;
	CK_FUNCTION_LIST_PTR fl = NULL;
	void *lib;
	jint h = -1, i;

	if (!jpath)
		return -1;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	pthread_mutex_lock(&modulesLock);
	for (i = 0; i < MAX_MODULES && h < 0; i++)
		if (modules[i].path && strcmp(modules[i].path, path) == 0)
			h = i;
	if (h < 0 && (lib = dlopen(path, RTLD_NOW | RTLD_LOCAL)) != NULL) {
		getList = (CK_C_GetFunctionList)dlsym(lib, "C_GetFunctionList");
		for (i = 0; i < MAX_MODULES && modules[i].path; i++)
			;
		if (getList && getList(&fl) == CKR_OK && fl && i < MAX_MODULES) {
			modules[i].path = strdup(path);
			modules[i].lib = lib;
			modules[i].fl = fl;
			h = i;
		} else
			dlclose(lib);
	}
	pthread_mutex_unlock(&modulesLock);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return h;
}

/* Kind 1: the module path. Kind 2 (a configuration file) is not supported here: -1. */
NATIVE(load)
{
	jint kind = popInt(env, api);

	pushInt(env, api, kind == 1 ? openModule(env, pop(env, api)) : -1);
}

NATIVE(unload)
{
	jint h = popInt(env, api);

	pthread_mutex_lock(&modulesLock);
	if (h >= 0 && h < MAX_MODULES && modules[h].path) {
		dlclose(modules[h].lib);
		free(modules[h].path);
		memset(&modules[h], 0, sizeof modules[h]);
	}
	pthread_mutex_unlock(&modulesLock);
}

/* Nothing to prepare: the module table is static and every lookup is made per call. */
JNIEXPORT void JNICALL Java_com_elvinex_jcryptoki_NativeCryptoki_startup(JNIEnv *env, jclass cls)
{
}

/* ---- general purpose, slots and tokens --------------------------------------------------- */

NATIVE(C_1Initialize)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_C_INITIALIZE_ARGS args;
	jboolean osLocking = popBool(env, api);
	CK_RV rv;

	memset(&args, 0, sizeof args);
	args.flags = CKF_OS_LOCKING_OK;
	rv = f ? f->C_Initialize(osLocking ? &args : NULL) : CKR_NO_MODULE;
	setRV(env, api, rv);
	pushBool(env, api, rv == CKR_OK);
}

NATIVE(C_1Finalize)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);

	setRV(env, api, f ? f->C_Finalize(NULL) : CKR_NO_MODULE);
}

NATIVE(C_1GetInfo)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jobject info = newInfo(env, "com/elvinex/jcryptoki/Query/ckInfo");
	CK_INFO ci;
	CK_RV rv = f ? f->C_GetInfo(&ci) : CKR_NO_MODULE;

	if (rv == CKR_OK) {
		setVersion(env, info, "m_version", ci.cryptokiVersion);
		setText(env, info, "m_manufacturerID", ci.manufacturerID, sizeof ci.manufacturerID);
		setInt(env, info, "m_flags", ci.flags);
		setText(env, info, "m_libraryDescription", ci.libraryDescription,
				sizeof ci.libraryDescription);
		setVersion(env, info, "m_libraryVersion", ci.libraryVersion);
	}
	setRV(env, api, rv);
	push(env, api, info);
}

/* GetSlotList and GetMechanismList: a null int[] asks for the count; a sized one is filled in
 * place. Both push the array and then the count. */
static void pushIdList(JNIEnv *env, jobject api, jintArray arr, CK_ULONG n, CK_ULONG *ids, CK_RV rv)
{
	CK_ULONG i;

	if (arr && rv == CKR_OK)
		for (i = 0; i < n; i++) {
			jint id = (jint)ids[i];
			(*env)->SetIntArrayRegion(env, arr, (jsize)i, 1, &id);
		}
	free(ids);
	setRV(env, api, rv);
	push(env, api, arr);
	pushInt(env, api, (jint)n);
}

NATIVE(C_1GetSlotList)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jintArray arr = pop(env, api);
	jboolean present = popBool(env, api);
	CK_ULONG n = arr ? (CK_ULONG)(*env)->GetArrayLength(env, arr) : 0;
	CK_SLOT_ID *ids = arr ? calloc(n ? n : 1, sizeof(CK_SLOT_ID)) : NULL;
	CK_RV rv = f ? f->C_GetSlotList(present ? CK_TRUE : CK_FALSE, ids, &n) : CKR_NO_MODULE;

	pushIdList(env, api, arr, n, ids, rv);
}

NATIVE(C_1GetMechanismList)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jintArray arr = pop(env, api);
	jint slot = popInt(env, api);
	CK_ULONG n = arr ? (CK_ULONG)(*env)->GetArrayLength(env, arr) : 0;
	CK_MECHANISM_TYPE *ids = arr ? calloc(n ? n : 1, sizeof(CK_MECHANISM_TYPE)) : NULL;
	CK_RV rv = f ? f->C_GetMechanismList(UL(slot), ids, &n) : CKR_NO_MODULE;

	pushIdList(env, api, arr, n, ids, rv);
}

NATIVE(C_1GetSlotInfo)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint slot = popInt(env, api);
	jobject info = newInfo(env, "com/elvinex/jcryptoki/Query/ckSlotInfo");
	CK_SLOT_INFO si;
	CK_RV rv = f ? f->C_GetSlotInfo(UL(slot), &si) : CKR_NO_MODULE;

	if (rv == CKR_OK) {
		setText(env, info, "m_slotDescription", si.slotDescription, sizeof si.slotDescription);
		setText(env, info, "m_manufacturerID", si.manufacturerID, sizeof si.manufacturerID);
		setHeld(env, info, "m_flags", "Lcom/elvinex/jcryptoki/Query/ckSlotFlags;", "m_flags",
				si.flags);
		setVersion(env, info, "m_hardwareVersion", si.hardwareVersion);
		setVersion(env, info, "m_firmwareVersion", si.firmwareVersion);
	}
	setRV(env, api, rv);
	push(env, api, info);
}

NATIVE(C_1GetTokenInfo)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint slot = popInt(env, api);
	jobject info = newInfo(env, "com/elvinex/jcryptoki/Query/ckTokenInfo");
	CK_TOKEN_INFO ti;
	CK_RV rv = f ? f->C_GetTokenInfo(UL(slot), &ti) : CKR_NO_MODULE;

	if (rv == CKR_OK) {
		setText(env, info, "m_label", ti.label, sizeof ti.label);
		setText(env, info, "m_manufacturerID", ti.manufacturerID, sizeof ti.manufacturerID);
		setText(env, info, "m_model", ti.model, sizeof ti.model);
		setText(env, info, "m_serialNumber", ti.serialNumber, sizeof ti.serialNumber);
		setHeld(env, info, "m_flags", "Lcom/elvinex/jcryptoki/Query/ckTokenFlags;", "m_flags",
				ti.flags);
		setInt(env, info, "m_maxSessionCount", ti.ulMaxSessionCount);
		setInt(env, info, "m_sessionCount", ti.ulSessionCount);
		setInt(env, info, "m_maxRwSessionCount", ti.ulMaxRwSessionCount);
		setInt(env, info, "m_rwSessionCount", ti.ulRwSessionCount);
		setInt(env, info, "m_maxPinLen", ti.ulMaxPinLen);
		setInt(env, info, "m_minPinLen", ti.ulMinPinLen);
		setInt(env, info, "m_totalPublicMemory", ti.ulTotalPublicMemory);
		setInt(env, info, "m_freePublicMemory", ti.ulFreePublicMemory);
		setInt(env, info, "m_totalPrivateMemory", ti.ulTotalPrivateMemory);
		setInt(env, info, "m_freePrivateMemory", ti.ulFreePrivateMemory);
		setVersion(env, info, "m_hardwareVersion", ti.hardwareVersion);
		setVersion(env, info, "m_firmwareVersion", ti.firmwareVersion);
		setText(env, info, "m_utcTime", ti.utcTime, sizeof ti.utcTime);
	}
	setRV(env, api, rv);
	push(env, api, info);
}

NATIVE(C_1GetMechanismInfo)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint type = popInt(env, api);
	jint slot = popInt(env, api);
	jclass c = (*env)->FindClass(env, "com/elvinex/jcryptoki/Query/ckMechanismInfo");
	jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(I)V"), type);
	CK_MECHANISM_INFO mi;
	CK_RV rv;

	/* SoftHSM ORs flags into the structure for some modes: start from zero. */
	memset(&mi, 0, sizeof mi);
	rv = f ? f->C_GetMechanismInfo(UL(slot), UL(type), &mi) : CKR_NO_MODULE;
	if (rv == CKR_OK) {
		setInt(env, info, "JNI_minKeySize", mi.ulMinKeySize);
		setInt(env, info, "JNI_maxKeySize", mi.ulMaxKeySize);
		setHeld(env, info, "m_flags", "Lcom/elvinex/jcryptoki/Query/ckMechanismFlags;",
				"m_flags", mi.flags);
	}
	setRV(env, api, rv);
	push(env, api, info);
}

/* Java pushes slot, label, soPin under the names of NativeCryptoki.InitToken; popped in C order
 * (label, pin, slot) the caller's label and SO PIN arrive in their places. */
NATIVE(C_1InitToken)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG labelLen, pinLen;
	CK_UTF8CHAR_PTR label = copyString(env, pop(env, api), &labelLen);
	CK_UTF8CHAR_PTR pin = copyString(env, pop(env, api), &pinLen);
	jint slot = popInt(env, api);
	CK_UTF8CHAR padded[32];

	memset(padded, ' ', sizeof padded);
	if (label)
		memcpy(padded, label, labelLen < sizeof padded ? labelLen : sizeof padded);
	setRV(env, api, f ? f->C_InitToken(UL(slot), pin, pinLen, padded) : CKR_NO_MODULE);
	free(label);
	free(pin);
}

/* ---- sessions ---------------------------------------------------------------------------- */

NATIVE(C_1OpenSession)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint flags = popInt(env, api);
	jint slot = popInt(env, api);
	CK_SESSION_HANDLE s = 0;

	setRV(env, api, f ? f->C_OpenSession(UL(slot), UL(flags), NULL, NULL, &s) : CKR_NO_MODULE);
	pushInt(env, api, (jint)s);
}

/* The natives whose only argument is the session handle. */
#define SESSION_ONLY(name, member) NATIVE(name) \
{ \
	CK_FUNCTION_LIST_PTR f = popModule(env, api); \
	jint s = popInt(env, api); \
	setRV(env, api, f ? f->member(UL(s)) : CKR_NO_MODULE); \
}
SESSION_ONLY(C_1CloseSession, C_CloseSession)
SESSION_ONLY(C_1Logout, C_Logout)
SESSION_ONLY(C_1FindObjectsFinal, C_FindObjectsFinal)

NATIVE(C_1CloseAllSessions)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint slot = popInt(env, api);

	setRV(env, api, f ? f->C_CloseAllSessions(UL(slot)) : CKR_NO_MODULE);
}

NATIVE(C_1GetSessionInfo)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint s = popInt(env, api);
	jobject info = newInfo(env, "com/elvinex/jcryptoki/Query/ckSessionInfo");
	CK_SESSION_INFO si;
	CK_RV rv = f ? f->C_GetSessionInfo(UL(s), &si) : CKR_NO_MODULE;

	if (rv == CKR_OK) {
		setHeld(env, info, "m_state", "Lcom/elvinex/jcryptoki/Query/ckSessionState;", "m_state",
				si.state);
		setHeld(env, info, "m_flags", "Lcom/elvinex/jcryptoki/Query/ckSessionFlags;", "m_flags",
				si.flags);
		setInt(env, info, "m_deviceError", si.ulDeviceError);
		setInt(env, info, "m_slotID", si.slotID);
	}
	setRV(env, api, rv);
	push(env, api, info);
}

NATIVE(C_1Login)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG pinLen;
	CK_UTF8CHAR_PTR pin = copyString(env, pop(env, api), &pinLen);
	jint user = popInt(env, api);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_Login(UL(s), UL(user), pin, pinLen) : CKR_NO_MODULE);
	free(pin);
}

NATIVE(C_1InitPIN)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG pinLen;
	CK_UTF8CHAR_PTR pin = copyString(env, pop(env, api), &pinLen);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_InitPIN(UL(s), pin, pinLen) : CKR_NO_MODULE);
	free(pin);
}

NATIVE(C_1SetPIN)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG newLen, oldLen;
	CK_UTF8CHAR_PTR newPin = copyString(env, pop(env, api), &newLen);
	CK_UTF8CHAR_PTR oldPin = copyString(env, pop(env, api), &oldLen);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_SetPIN(UL(s), oldPin, oldLen, newPin, newLen) : CKR_NO_MODULE);
	free(newPin);
	free(oldPin);
}

/* ---- objects ----------------------------------------------------------------------------- */

NATIVE(C_1CreateObject)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	jint s;
	CK_OBJECT_HANDLE h = 0;

	readTemplate(env, pop(env, api), &t);
	s = popInt(env, api);
	setRV(env, api, f ? f->C_CreateObject(UL(s), t.attrs, t.n, &h) : CKR_NO_MODULE);
	freeTemplate(&t);
	pushInt(env, api, (jint)h);
}

NATIVE(C_1CopyObject)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	jint o, s;
	CK_OBJECT_HANDLE h = 0;

	readTemplate(env, pop(env, api), &t);
	o = popInt(env, api);
	s = popInt(env, api);
	setRV(env, api, f ? f->C_CopyObject(UL(s), UL(o), t.attrs, t.n, &h) : CKR_NO_MODULE);
	freeTemplate(&t);
	pushInt(env, api, (jint)h);
}

NATIVE(C_1DestroyObject)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint o = popInt(env, api);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_DestroyObject(UL(s), UL(o)) : CKR_NO_MODULE);
}

NATIVE(C_1GetObjectSize)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint o = popInt(env, api);
	jint s = popInt(env, api);
	CK_ULONG size = 0;

	setRV(env, api, f ? f->C_GetObjectSize(UL(s), UL(o), &size) : CKR_NO_MODULE);
	pushInt(env, api, (jint)size);
}

/* Two passes: the lengths first, then the values, which go back into the same template. */
NATIVE(C_1GetAttributeValue)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jobject jt = pop(env, api);
	jint o = popInt(env, api);
	jint s = popInt(env, api);
	Template t;
	CK_ULONG i;
	CK_RV rv;

	readTemplate(env, jt, &t);
	for (i = 0; i < t.n; i++) {
		free(t.attrs[i].pValue);
		t.attrs[i].pValue = NULL;
	}
	rv = f ? f->C_GetAttributeValue(UL(s), UL(o), t.attrs, t.n) : CKR_NO_MODULE;
	if (rv == CKR_OK || rv == CKR_ATTRIBUTE_SENSITIVE || rv == CKR_ATTRIBUTE_TYPE_INVALID) {
		for (i = 0; i < t.n; i++)
			if (t.attrs[i].ulValueLen != CK_UNAVAILABLE_INFORMATION)
				t.attrs[i].pValue = malloc(t.attrs[i].ulValueLen ? t.attrs[i].ulValueLen : 1);
		rv = f->C_GetAttributeValue(UL(s), UL(o), t.attrs, t.n);
		writeTemplate(env, jt, &t);
	}
	freeTemplate(&t);
	setRV(env, api, rv);
	push(env, api, jt);
}

NATIVE(C_1SetAttributeValue)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	jint o, s;

	readTemplate(env, pop(env, api), &t);
	o = popInt(env, api);
	s = popInt(env, api);
	setRV(env, api, f ? f->C_SetAttributeValue(UL(s), UL(o), t.attrs, t.n) : CKR_NO_MODULE);
	freeTemplate(&t);
}

NATIVE(C_1FindObjectsInit)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	jint s;

	readTemplate(env, pop(env, api), &t);
	s = popInt(env, api);
	setRV(env, api, f ? f->C_FindObjectsInit(UL(s), t.attrs, t.n) : CKR_NO_MODULE);
	freeTemplate(&t);
}

/* Fills the passed int[max] and pushes it, then the number found. */
NATIVE(C_1FindObjects)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint max = popInt(env, api);
	jintArray arr = pop(env, api);
	jint s = popInt(env, api);
	CK_OBJECT_HANDLE *found = calloc(max > 0 ? max : 1, sizeof(CK_OBJECT_HANDLE));
	CK_ULONG n = 0;
	CK_RV rv = f ? f->C_FindObjects(UL(s), found, UL(max), &n) : CKR_NO_MODULE;

	pushIdList(env, api, arr, n, found, rv);
}

/* ---- cryptographic operations ------------------------------------------------------------ */

/* EncryptInit, DecryptInit, SignInit, VerifyInit: session, mechanism, key. */
#define MECH_KEY_INIT(name, member) NATIVE(name) \
{ \
	CK_FUNCTION_LIST_PTR f = popModule(env, api); \
	jint key = popInt(env, api); \
	Mechanism m; \
	CK_RV rv = readMechanism(env, pop(env, api), &m); \
	jint s = popInt(env, api); \
	if (rv == CKR_OK) \
		rv = f ? f->member(UL(s), &m.m, UL(key)) : CKR_NO_MODULE; \
	freeMechanism(&m); \
	setRV(env, api, rv); \
}
MECH_KEY_INIT(C_1EncryptInit, C_EncryptInit)
MECH_KEY_INIT(C_1DecryptInit, C_DecryptInit)
MECH_KEY_INIT(C_1SignInit, C_SignInit)
MECH_KEY_INIT(C_1VerifyInit, C_VerifyInit)

NATIVE(C_1DigestInit)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Mechanism m;
	CK_RV rv = readMechanism(env, pop(env, api), &m);
	jint s = popInt(env, api);

	if (rv == CKR_OK)
		rv = f ? f->C_DigestInit(UL(s), &m.m) : CKR_NO_MODULE;
	freeMechanism(&m);
	setRV(env, api, rv);
}

/* Pushes the output array (filled on success), then the length the token gave. */
static void pushOutput(JNIEnv *env, jobject api, jbyteArray out, CK_BYTE_PTR buf, CK_ULONG len,
		CK_RV rv)
{
	jsize room = out ? (*env)->GetArrayLength(env, out) : 0;

	if (out && rv == CKR_OK)
		(*env)->SetByteArrayRegion(env, out, 0, len < (CK_ULONG)room ? (jsize)len : room,
				(jbyte *)buf);
	free(buf);
	setRV(env, api, rv);
	push(env, api, out);
	pushInt(env, api, (jint)len);
}

/* Encrypt, Decrypt, their Updates, Sign, Digest: session, input, output (null asks the length). */
#define IN_OUT(name, member) NATIVE(name) \
{ \
	CK_FUNCTION_LIST_PTR f = popModule(env, api); \
	jbyteArray out = pop(env, api); \
	CK_ULONG inLen, outLen; \
	CK_BYTE_PTR in = copyBytes(env, pop(env, api), &inLen); \
	CK_BYTE_PTR buf = copyBytes(env, out, &outLen); \
	jint s = popInt(env, api); \
	CK_RV rv = f ? f->member(UL(s), in, inLen, buf, &outLen) : CKR_NO_MODULE; \
	free(in); \
	pushOutput(env, api, out, buf, outLen, rv); \
}
IN_OUT(C_1Encrypt, C_Encrypt)
IN_OUT(C_1EncryptUpdate, C_EncryptUpdate)
IN_OUT(C_1Decrypt, C_Decrypt)
IN_OUT(C_1DecryptUpdate, C_DecryptUpdate)
IN_OUT(C_1Sign, C_Sign)
IN_OUT(C_1Digest, C_Digest)

/* The Finals: session, output (null asks the length). */
#define OUT_ONLY(name, member) NATIVE(name) \
{ \
	CK_FUNCTION_LIST_PTR f = popModule(env, api); \
	jbyteArray out = pop(env, api); \
	CK_ULONG outLen; \
	CK_BYTE_PTR buf = copyBytes(env, out, &outLen); \
	jint s = popInt(env, api); \
	CK_RV rv = f ? f->member(UL(s), buf, &outLen) : CKR_NO_MODULE; \
	pushOutput(env, api, out, buf, outLen, rv); \
}
OUT_ONLY(C_1EncryptFinal, C_EncryptFinal)
OUT_ONLY(C_1DecryptFinal, C_DecryptFinal)
OUT_ONLY(C_1SignFinal, C_SignFinal)
OUT_ONLY(C_1DigestFinal, C_DigestFinal)

/* SignUpdate, VerifyUpdate, DigestUpdate, SeedRandom: session, input. */
#define IN_ONLY(name, member) NATIVE(name) \
{ \
	CK_FUNCTION_LIST_PTR f = popModule(env, api); \
	CK_ULONG inLen; \
	CK_BYTE_PTR in = copyBytes(env, pop(env, api), &inLen); \
	jint s = popInt(env, api); \
	setRV(env, api, f ? f->member(UL(s), in, inLen) : CKR_NO_MODULE); \
	free(in); \
}
IN_ONLY(C_1SignUpdate, C_SignUpdate)
IN_ONLY(C_1VerifyUpdate, C_VerifyUpdate)
IN_ONLY(C_1DigestUpdate, C_DigestUpdate)
IN_ONLY(C_1SeedRandom, C_SeedRandom)

/* Verify and VerifyFinal push nothing: the answer is the code, 0 or 192 (CKR_SIGNATURE_INVALID). */
NATIVE(C_1Verify)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG sigLen, dataLen;
	CK_BYTE_PTR sig = copyBytes(env, pop(env, api), &sigLen);
	CK_BYTE_PTR data = copyBytes(env, pop(env, api), &dataLen);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_Verify(UL(s), data, dataLen, sig, sigLen) : CKR_NO_MODULE);
	free(sig);
	free(data);
}

NATIVE(C_1VerifyFinal)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	CK_ULONG sigLen;
	CK_BYTE_PTR sig = copyBytes(env, pop(env, api), &sigLen);
	jint s = popInt(env, api);

	setRV(env, api, f ? f->C_VerifyFinal(UL(s), sig, sigLen) : CKR_NO_MODULE);
	free(sig);
}

NATIVE(C_1GenerateRandom)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jint len = popInt(env, api);
	jint s = popInt(env, api);
	CK_BYTE_PTR buf = calloc(len > 0 ? len : 1, 1);
	CK_RV rv = f ? f->C_GenerateRandom(UL(s), buf, UL(len)) : CKR_NO_MODULE;

	setRV(env, api, rv);
	push(env, api, newBytes(env, buf, len > 0 ? UL(len) : 0));
	free(buf);
}

/* ---- keys -------------------------------------------------------------------------------- */

NATIVE(C_1GenerateKey)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	Mechanism m;
	CK_OBJECT_HANDLE h = 0;
	CK_RV rv;
	jint s;

	readTemplate(env, pop(env, api), &t);
	rv = readMechanism(env, pop(env, api), &m);
	s = popInt(env, api);
	if (rv == CKR_OK)
		rv = f ? f->C_GenerateKey(UL(s), &m.m, t.attrs, t.n, &h) : CKR_NO_MODULE;
	freeMechanism(&m);
	freeTemplate(&t);
	setRV(env, api, rv);
	pushInt(env, api, (jint)h);
}

/* Pushes the public key handle, then the private one. */
NATIVE(C_1GenerateKeyPair)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template priv, pub;
	Mechanism m;
	CK_OBJECT_HANDLE hPub = 0, hPriv = 0;
	CK_RV rv;
	jint s;

	readTemplate(env, pop(env, api), &priv);
	readTemplate(env, pop(env, api), &pub);
	rv = readMechanism(env, pop(env, api), &m);
	s = popInt(env, api);
	if (rv == CKR_OK)
		rv = f ? f->C_GenerateKeyPair(UL(s), &m.m, pub.attrs, pub.n, priv.attrs, priv.n,
				&hPub, &hPriv) : CKR_NO_MODULE;
	freeMechanism(&m);
	freeTemplate(&priv);
	freeTemplate(&pub);
	setRV(env, api, rv);
	pushInt(env, api, (jint)hPub);
	pushInt(env, api, (jint)hPriv);
}

NATIVE(C_1DeriveKey)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	Mechanism m;
	CK_OBJECT_HANDLE h = 0;
	CK_RV rv;
	jint base, s;

	readTemplate(env, pop(env, api), &t);
	base = popInt(env, api);
	rv = readMechanism(env, pop(env, api), &m);
	s = popInt(env, api);
	if (rv == CKR_OK)
		rv = f ? f->C_DeriveKey(UL(s), &m.m, UL(base), t.attrs, t.n, &h) : CKR_NO_MODULE;
	freeMechanism(&m);
	freeTemplate(&t);
	setRV(env, api, rv);
	pushInt(env, api, (jint)h);
}

NATIVE(C_1WrapKey)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	jbyteArray out = pop(env, api);
	jint key = popInt(env, api);
	jint wrapping = popInt(env, api);
	Mechanism m;
	CK_RV rv = readMechanism(env, pop(env, api), &m);
	jint s = popInt(env, api);
	CK_ULONG outLen;
	CK_BYTE_PTR buf = copyBytes(env, out, &outLen);

	if (rv == CKR_OK)
		rv = f ? f->C_WrapKey(UL(s), &m.m, UL(wrapping), UL(key), buf, &outLen) : CKR_NO_MODULE;
	freeMechanism(&m);
	pushOutput(env, api, out, buf, outLen, rv);
}

NATIVE(C_1UnwrapKey)
{
	CK_FUNCTION_LIST_PTR f = popModule(env, api);
	Template t;
	Mechanism m;
	CK_ULONG wrappedLen;
	CK_BYTE_PTR wrapped;
	CK_OBJECT_HANDLE h = 0;
	CK_RV rv;
	jint unwrapping, s;

	readTemplate(env, pop(env, api), &t);
	wrapped = copyBytes(env, pop(env, api), &wrappedLen);
	unwrapping = popInt(env, api);
	rv = readMechanism(env, pop(env, api), &m);
	s = popInt(env, api);
	if (rv == CKR_OK)
		rv = f ? f->C_UnwrapKey(UL(s), &m.m, UL(unwrapping), wrapped, wrappedLen, t.attrs, t.n,
				&h) : CKR_NO_MODULE;
	freeMechanism(&m);
	freeTemplate(&t);
	free(wrapped);
	setRV(env, api, rv);
	pushInt(env, api, (jint)h);
}

/* ---- vendor functions: no such device here ----------------------------------------------- */

/* Pops the handle and the arguments, answers CKR_FUNCTION_NOT_SUPPORTED. */
static void unsupported(JNIEnv *env, jobject api, int args)
{
	int i;

	for (i = 0; i <= args; i++)
		pop(env, api);
	setRV(env, api, CKR_FUNCTION_NOT_SUPPORTED);
}

NATIVE(CA_1isChrysalisDeviceAvailable) { unsupported(env, api, 0); }
NATIVE(CA_1ActivateMofN) { unsupported(env, api, 2); }
NATIVE(CA_1GenerateMofN) { unsupported(env, api, 3); }
NATIVE(CA_1SetCloningDomain) { unsupported(env, api, 1); }
NATIVE(CA_1SetMofN) { unsupported(env, api, 1); }
NATIVE(BA_1MarkLogFile) { unsupported(env, api, 1); }

NATIVE(CA_1ClonePrivateKey)
{
	unsupported(env, api, 3);
	pushInt(env, api, 0);
}
