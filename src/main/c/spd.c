/*
 * spd, the secure pass derivator of SRAPBEImpl: the secret from which it derives the PBE key
 * that encrypts the passphrase in .jsspass. The secret is made of this machine's host id and
 * the real path of the cert dir, so it is the same at every call for the same folder on the
 * same machine, and differs for another folder or machine.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static jbyteArray fail(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "java/lang/Exception");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_com_sun_portal_cli_cert_SRAPBEImpl_getPasswd(JNIEnv *env, jobject self, jstring certDir)
{
    const char *dir;
    char path[PATH_MAX];
    char secret[PATH_MAX + 32];
    struct stat st;
    int ok, len;
    jbyteArray result;

    if (certDir == NULL)
        return fail(env, "cert dir is null");
    dir = (*env)->GetStringUTFChars(env, certDir, NULL);
    if (dir == NULL)
        return NULL;
    ok = realpath(dir, path) != NULL && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, certDir, dir);
    if (!ok)
        return fail(env, "cert dir is not a folder");

    len = snprintf(secret, sizeof(secret), "%08lx:%s", (unsigned long) gethostid(), path);
    result = (*env)->NewByteArray(env, len);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) secret);
    return result;
}
