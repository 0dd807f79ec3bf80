/*
 * libmcuuart: the response curves the Equalizer and Crossover pages draw (DSPJni's native methods).
 */
#include <jni.h>
#include <math.h>
#include <complex.h>

#define MIN_FREQ 20.0
#define MAX_FREQ 20000.0

/* n frequencies spaced logarithmically over 20 Hz .. 20 kHz; the end points are exact. */
JNIEXPORT void JNICALL Java_com_cyvotra_gsound_dsp2_DSPJni_getFreqDots(JNIEnv *env, jobject thiz,
        jdouble fs, jint n, jdoubleArray xArray) {
    jdouble *x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    for (int i = 0; i < n; i++) {
        x[i] = n == 1 ? MIN_FREQ : MIN_FREQ * pow(MAX_FREQ / MIN_FREQ, (double) i / (n - 1));
    }
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, 0);
}

/*
 * One peaking EQ band: the audio-EQ-cookbook biquad at sample rate fs, its magnitude in dB at each
 * frequency of x. It is gainDb at f0 and tends to 0 dB away from it.
 */
JNIEXPORT void JNICALL Java_com_cyvotra_gsound_dsp2_DSPJni_getPeqDots(JNIEnv *env, jobject thiz,
        jdouble fs, jdouble f0, jdouble gainDb, jdouble q, jdoubleArray xArray, jdoubleArray yArray, jint n) {
    double a = pow(10.0, gainDb / 40.0);
    double w0 = 2.0 * M_PI * f0 / fs;
    double alpha = sin(w0) / (2.0 * q);
    double b[3] = {1.0 + alpha * a, -2.0 * cos(w0), 1.0 - alpha * a};
    double d[3] = {1.0 + alpha / a, -2.0 * cos(w0), 1.0 - alpha / a};
    jdouble *x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    jdouble *y = (*env)->GetDoubleArrayElements(env, yArray, NULL);
    for (int i = 0; i < n; i++) {
        double complex z1 = cexp(-I * 2.0 * M_PI * x[i] / fs);
        y[i] = 20.0 * log10(cabs((b[0] + z1 * (b[1] + z1 * b[2])) / (d[0] + z1 * (d[1] + z1 * d[2]))));
    }
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, yArray, y, 0);
}

/* Bessel low-pass of the given order (coefficients c[0..order]) at angular frequency w: |H|^2. */
static double bessel_power(const double *c, int order, double w) {
    double complex p = 0.0;
    for (int i = order; i >= 0; i--) {
        p = p * (I * w) + c[i];
    }
    return c[0] * c[0] / (creal(p) * creal(p) + cimag(p) * cimag(p));
}

/*
 * Low-pass magnitude in dB at normalised frequency w (1 = cut-off) for slope index k (order k,
 * 6k dB/oct). Butterworth: -3 dB at the cut-off. Linkwitz-Riley: |H| = 1 / (1 + w^k), which for
 * even k is two cascaded Butterworth of order k/2; odd k, where no such pair exists, takes the
 * same formula, so it too is -6 dB at the cut-off and falls 6k dB/oct. Bessel: the reverse Bessel
 * polynomial of order k, scaled so that it is -3 dB at the cut-off like Butterworth.
 */
static double low_pass_db(int type, int k, double w) {
    if (type == 2) {
        return -20.0 * log10(1.0 + pow(w, k));
    }
    if (type == 3) {
        double c[9];
        for (int i = 0; i <= k; i++) {
            /* c[i] = (2k - i)! / (2^(k - i) i! (k - i)!) */
            c[i] = tgamma(2 * k - i + 1) / (pow(2.0, k - i) * tgamma(i + 1) * tgamma(k - i + 1));
        }
        /* The -3 dB point of the unscaled polynomial lies between 1 and k + 1; bisect for it. */
        double lo = 0.5, hi = k + 1.0;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2.0;
            if (bessel_power(c, k, mid) > 0.5) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return 10.0 * log10(bessel_power(c, k, w * lo));
    }
    return -10.0 * log10(1.0 + pow(w, 2 * k));
}

/*
 * One crossover filter: kind 1 low-pass, 2 high-pass; type 1 Butterworth, 2 Linkwitz-Riley,
 * 3 Bessel (any other is taken as Butterworth); slope index 1..8. The analog prototype goes to the
 * sample rate fs by the bilinear transform, warped at fc, so the digital response at f is the
 * prototype's at w = tan(pi f / fs) / tan(pi fc / fs); a high-pass is the low-pass at 1 / w.
 */
JNIEXPORT void JNICALL Java_com_cyvotra_gsound_dsp2_DSPJni_genFilter(JNIEnv *env, jobject thiz,
        jint kind, jdouble fs, jdouble fc, jint slope, jint type, jint n, jdoubleArray xArray, jdoubleArray yArray) {
    jdouble *x = (*env)->GetDoubleArrayElements(env, xArray, NULL);
    jdouble *y = (*env)->GetDoubleArrayElements(env, yArray, NULL);
    for (int i = 0; i < n; i++) {
        double w = tan(M_PI * x[i] / fs) / tan(M_PI * fc / fs);
        y[i] = low_pass_db(type, slope, kind == 2 ? 1.0 / w : w);
    }
    (*env)->ReleaseDoubleArrayElements(env, xArray, x, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, yArray, y, 0);
}
