/* Stand-in for the game engine libMain.so: a plain stand-in, no game logic. Each native method
   logs "name(args)" to stderr and, when ENGINE_LOG is set, appends it to that file. Booleans are
   false unless the Java system property engine.<name> is "true". */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(r, n) JNIEXPORT r JNICALL Java_it_ralletix_BLA_##n
#define ST JNIEnv *e, jclass c
#define IN JNIEnv *e, jobject o
#define P(...) out(__func__, __VA_ARGS__)
#define TF(b) ((b) ? "true" : "false")
#define L(x) (long long)(x)

/* the method name is what follows the last '_' of the JNI function name */
static void out(const char *fn, const char *f, ...)
{
	char b[1024];
	va_list a;
	int n = snprintf(b, 512, "%s(", strrchr(fn, '_') + 1);
	va_start(a, f);
	vsnprintf(b + n, 500, f, a);
	va_end(a);
	strcat(b, ")\n");
	fputs(b, stderr);
	fflush(stderr);
	const char *p = getenv("ENGINE_LOG");
	FILE *o = p ? fopen(p, "a") : NULL;
	if (o) { fputs(b, o); fclose(o); }
}

static void str(JNIEnv *e, const char *fn, jstring s)
{
	const char *u = s ? (*e)->GetStringUTFChars(e, s, NULL) : "null";
	out(fn, "%s", u);
	if (s) (*e)->ReleaseStringUTFChars(e, s, u);
}

static jboolean ask(JNIEnv *e, const char *fn)
{
	char k[80];
	snprintf(k, sizeof k, "engine.%s", strrchr(fn, '_') + 1);
	jclass s = (*e)->FindClass(e, "java/lang/System");
	jmethodID m = (*e)->GetStaticMethodID(e, s, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*e)->CallStaticObjectMethod(e, s, m, (*e)->NewStringUTF(e, k));
	if ((*e)->ExceptionCheck(e) || !v) return JNI_FALSE;
	const char *u = (*e)->GetStringUTFChars(e, v, NULL);
	jboolean r = !strcmp(u, "true");
	(*e)->ReleaseStringUTFChars(e, v, u);
	return r;
}

F(jboolean, game_nativeCppTargetIsDebug)(ST) { P(""); return ask(e, __func__); }
F(jboolean, game_nativeCppTargetIsRelease)(ST) { P(""); return JNI_TRUE; }
F(jboolean, game_nativeCppTargetIsDistribution)(ST) { P(""); return ask(e, __func__); }
F(jstring, game_nativeGetGameName)(ST) { P(""); return (*e)->NewStringUTF(e, "GAME"); }
F(void, game_nativeInputAccelerometers)(ST, jlong t, jfloat x, jfloat y, jfloat z) { P("%lld, %g, %g, %g", L(t), x, y, z); }
F(jboolean, game_nativeInputKeyDown)(ST, jint k) { P("%d", k); return ask(e, __func__); }
F(jboolean, game_nativeInputKeyUp)(ST, jint k) { P("%d", k); return ask(e, __func__); }
F(jboolean, game_nativeInputSystemKeyTest)(ST, jint k) { P("%d", k); return ask(e, __func__); }
F(void, game_nativeInputStartFrame)(ST) { P(""); }
F(void, game_nativeInputUpdate)(ST, jlong t, jint a, jint ap, jint p, jfloat x, jfloat y) { P("%lld, %d, %d, %d, %g, %g", L(t), a, ap, p, x, y); }
F(void, game_nativeInputEndFrame)(ST, jlong t, jint a) { P("%lld, %d", L(t), a); }
F(void, game_nativeOnPause)(ST) { P(""); }
F(void, game_nativeOnResume)(ST) { P(""); }
F(void, game_nativeSetCurrentLanguage)(ST, jstring s) { str(e, __func__, s); }
F(jboolean, game_nativeWillBeWideScreen)(ST, jfloat w, jfloat h) { P("%g, %g", w, h); return ask(e, __func__); }
F(jboolean, game_nativeWillBeFlashInHiRes)(ST, jfloat w, jfloat h) { P("%g, %g", w, h); return ask(e, __func__); }
F(void, game_nativeSetDeviceIDCRC)(ST, jstring s) { str(e, __func__, s); }
F(void, game_nativeSetObbFileName)(ST, jstring s) { str(e, __func__, s); }
F(jboolean, game_nativeRead)(IN, jobject fd, jlong off, jlong len, jint b, jint n, jint u)
{
	P("%s, %lld, %lld, %d, %d, %d", fd ? "fd" : "null", L(off), L(len), b, n, u);
	return ask(e, __func__);
}

F(void, gameRenderer_nativeInit)(ST) { P(""); }
F(void, gameRenderer_nativeResize)(ST, jint w, jint h) { P("%d, %d", w, h); }
F(void, gameRenderer_nativeFrame)(ST) { P(""); }
F(void, gameRenderer_nativeRender)(ST) { P(""); }
F(void, gameRenderer_nativeRenderPause)(ST) { P(""); }
F(void, gameRenderer_nativeRenderResume)(ST) { P(""); }

F(void, VideoPlayer_NotifyEnd)(IN) { P(""); }

F(void, InAppBillingInterface_CloseView)(IN) { P(""); }
F(jint, InAppBillingInterface_NotifyPurchase)(IN, jstring s) { str(e, __func__, s); return 0; }
F(void, InAppBillingInterface_Resume)(IN) { P(""); }
F(void, InAppBillingInterface_SetConnected)(IN, jboolean b) { P("%s", TF(b)); }
F(void, InAppBillingInterface_SetInitialized)(IN) { P(""); }
F(void, InAppBillingInterface_Stop)(IN) { P(""); }

F(void, TapjoyInterface_SetConnected)(IN, jboolean b) { P("%s", TF(b)); }
F(void, TapjoyInterface_Resume)(IN) { P(""); }
F(void, TapjoyInterface_CloseView)(IN) { P(""); }
F(void, TapjoyInterface_NotifyTapPoints)(IN, jint p) { P("%d", p); }
F(jstring, TapjoyInterface_GetSecretKey)(IN) { P(""); return (*e)->NewStringUTF(e, "TAPJOY_SECRET_KEY"); }
F(jstring, TapjoyInterface_GetAppId)(IN) { P(""); return (*e)->NewStringUTF(e, "TAPJOY_APP_ID"); }

F(jboolean, AppBoosterInterface_IsNotifying)(IN) { P(""); return ask(e, __func__); }
