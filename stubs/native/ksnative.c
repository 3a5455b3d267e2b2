/*
 * Stand-in for the vendor's native library behind com.selvetra.ks.KSNative (it can't be had).
 * Implements only the native methods the app's jobs call: icrpcore / icrpcore2, the key derivation of the
 * certificate relay (app/crypto/ChannelBase): from the 12-digit transfer number, the 20-byte relay id (px),
 * the 16-byte SEED key and the 16-byte IV. Hashing by OpenSSL's libcrypto.
 * Built by the pom (gcc) into the build folder; LibraryConfig.jniLibraryPath points at it.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

/* out = H(tag || src) */
static int digest(const EVP_MD *md, unsigned char tag, const unsigned char *src, int len, unsigned char *out)
{
    unsigned int outLen = 0;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = ctx != NULL
        && EVP_DigestInit_ex(ctx, md, NULL)
        && EVP_DigestUpdate(ctx, &tag, 1)
        && EVP_DigestUpdate(ctx, src, (size_t) len)
        && EVP_DigestFinal_ex(ctx, out, &outLen);
    EVP_MD_CTX_free(ctx);
    return ok ? (int) outLen : -1;
}

/* px (20) = H1(1 || src), key (16) || iv (16) = H2(2 || src) */
static jint derive(JNIEnv *env, const EVP_MD *pxMd, const EVP_MD *keyMd,
                   jbyteArray px, jbyteArray key, jbyteArray iv, jbyteArray src, jint len)
{
    unsigned char h1[EVP_MAX_MD_SIZE], h2[EVP_MAX_MD_SIZE];
    jbyte *in;
    int ok;

    if (px == NULL || key == NULL || iv == NULL || src == NULL || len < 0
        || (*env)->GetArrayLength(env, src) < len
        || (*env)->GetArrayLength(env, px) < 20
        || (*env)->GetArrayLength(env, key) < 16
        || (*env)->GetArrayLength(env, iv) < 16)
        return -1;

    in = (*env)->GetByteArrayElements(env, src, NULL);
    ok = digest(pxMd, 1, (unsigned char *) in, len, h1) >= 20
        && digest(keyMd, 2, (unsigned char *) in, len, h2) >= 32;
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    if (!ok)
        return -2;

    (*env)->SetByteArrayRegion(env, px, 0, 20, (jbyte *) h1);
    (*env)->SetByteArrayRegion(env, key, 0, 16, (jbyte *) h2);
    (*env)->SetByteArrayRegion(env, iv, 0, 16, (jbyte *) (h2 + 16));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_icrpcore(JNIEnv *env, jobject self,
        jbyteArray px, jbyteArray key, jbyteArray iv, jbyteArray src, jint len)
{
    (void) self;
    return derive(env, EVP_sha1(), EVP_sha256(), px, key, iv, src, len);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_icrpcore2(JNIEnv *env, jobject self,
        jbyteArray px, jbyteArray key, jbyteArray iv, jbyteArray src, jint len)
{
    (void) self;
    return derive(env, EVP_sha256(), EVP_sha512(), px, key, iv, src, len);
}
