// STAND-IN, not the real renderer. The native B-mode/Doppler renderer (scan conversion, colour box
// geometry, de-noising filters) is not part of this tree. These are the geometry and flag methods the
// Java code calls; they map the arguments plainly so that callers get what they read: 128 scan lines
// across the image width, 1024 samples down its height (x and y normalized to 0..1), and store the
// rest. No probe geometry (convex fan, steering) is modelled.
#include <jni.h>

namespace {
const int LINES = 128, SAMPLES = 1024;
bool drawDoppler = false, centerLine = false;
int box[4] = {48, 0, 80, 0};  // colour box: start line, start depth, end line, end depth
float filterParams[6];

int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

jintArray ints(JNIEnv *env, const jint *v, int n) {
    jintArray a = env->NewIntArray(n);
    env->SetIntArrayRegion(a, 0, n, v);
    return a;
}
}  // namespace

extern "C" {

// Touch at (x, y) in 0..1 of the image: {1 if inside the image else 0, scan line, sample}. While
// the box is being moved, it starts at that scan line, keeping its width.
JNIEXPORT jintArray JNICALL Java_com_obbebex_jnimodule_ImageDecoder_setDopplerParams(JNIEnv *env, jobject, jfloat x,
                                                                                     jfloat y, jboolean, jboolean moving, jint) {
    jint r[3] = {x >= 0 && x <= 1 && y >= 0 && y <= 1, clampi((int)(x * (LINES - 1) + 0.5f), 0, LINES - 1),
                 clampi((int)(y * (SAMPLES - 1) + 0.5f), 0, SAMPLES - 1)};
    if (moving && r[0]) box[2] = r[1] + box[2] - box[0], box[0] = r[1];
    return ints(env, r, 3);
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_setDrawDoppler(JNIEnv *, jobject, jboolean on) {
    drawDoppler = on;
}

JNIEXPORT jboolean JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DrawCenterLineOnOff(JNIEnv *, jobject, jboolean on) {
    centerLine = on;
    return on;
}

// (x, y) in 0..1 of the image: {scan line, sample}.
JNIEXPORT jintArray JNICALL Java_com_obbebex_jnimodule_ImageDecoder_positionToScanline(JNIEnv *env, jobject, jfloat x,
                                                                                       jfloat y) {
    jint r[2] = {(jint)(x * (LINES - 1) + 0.5f), (jint)(y * (SAMPLES - 1) + 0.5f)};
    return ints(env, r, 2);
}

// The colour box the probe reports: start line, start depth, end line, end depth.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_moveColorBox(JNIEnv *, jobject, jint l, jint t, jint r,
                                                                             jint b) {
    box[0] = l, box[1] = t, box[2] = r, box[3] = b;
}

// The colour box for a steer (0 centre, 1 left, 2 right), where it is, kept inside the lines with
// its width (steering is not modelled): {start line, start offset in samples, number of lines}.
JNIEXPORT jintArray JNICALL Java_com_obbebex_jnimodule_ImageDecoder_adjustColorBox(JNIEnv *env, jobject, jint) {
    int width = clampi(box[2] - box[0], 1, LINES - 1);
    int start = clampi(box[0], 0, LINES - 1 - width);
    jint r[3] = {start, 0, width};
    return ints(env, r, 3);
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_setADParams(JNIEnv *, jobject, jint a, jint b, jfloat c,
                                                                           jfloat d, jfloat e, jint f) {
    float p[6] = {(float)a, (float)b, c, d, e, (float)f};
    for (int i = 0; i < 6; i++) filterParams[i] = p[i];
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_setKYUParams(JNIEnv *, jobject, jboolean a, jint b, jint c,
                                                                            jint d, jfloat e) {
    float p[5] = {(float)a, (float)b, (float)c, (float)d, e};
    for (int i = 0; i < 5; i++) filterParams[i] = p[i];
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_setBIParams(JNIEnv *, jobject, jboolean a, jint b, jint c,
                                                                           jfloat d, jfloat e) {
    float p[5] = {(float)a, (float)b, (float)c, d, e};
    for (int i = 0; i < 5; i++) filterParams[i] = p[i];
}

}  // extern "C"
