/*
 * Stand-in for the signature pad and its driver: the native side of
 * com.calretec.sigplus.util.SigUsb, with only the calls the project makes.
 *
 * Pen input is the text file named by SIGUSB_PEN, read from its start when the port opens and
 * then as it grows: a line "x y" is a pen-down point in raw tablet coordinates, an empty line
 * lifts the pen at the last position. With no SIGUSB_PEN no points come.
 * A point is bit 32 set while the pen is down, x in bits 16 to 31, y in bits 0 to 15; 0 is none.
 * Each command is appended to the file named by SIGUSB_LOG, one line a command, its bytes in hex.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *pen;
static char line[256];
static size_t lineLength;
static long lastX, lastY;

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_openUsbPort(JNIEnv *env, jobject self, jstring port)
{
    const char *name = getenv("SIGUSB_PEN");
    if (pen != NULL) fclose(pen);
    pen = NULL;
    lineLength = 0;
    if (name == NULL) return JNI_TRUE;
    pen = fopen(name, "r");
    return pen != NULL;
}

JNIEXPORT jlong JNICALL Java_com_calretec_sigplus_util_SigUsb_getPointData(JNIEnv *env, jobject self)
{
    int c;
    if (pen == NULL) return 0;
    while ((c = getc(pen)) != EOF) {
        if (c != '\n') {
            if (lineLength < sizeof line - 1) line[lineLength++] = (char) c;
            continue;
        }
        line[lineLength] = 0;
        lineLength = 0;
        if (sscanf(line, "%ld %ld", &lastX, &lastY) == 2)
            return (1LL << 32) | (lastX & 0xFFFF) << 16 | (lastY & 0xFFFF);
        return (lastX & 0xFFFF) << 16 | (lastY & 0xFFFF);
    }
    clearerr(pen);  /* at the end for now; the file may grow */
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_putCmdString(JNIEnv *env, jobject self, jbyteArray cmd)
{
    const char *name = getenv("SIGUSB_LOG");
    FILE *log = name != NULL ? fopen(name, "a") : NULL;
    if (log != NULL) {
        jsize length = (*env)->GetArrayLength(env, cmd);
        jbyte *bytes = (*env)->GetByteArrayElements(env, cmd, NULL);
        for (jsize i = 0; i < length; i++)
            fprintf(log, "%02x", (unsigned char) bytes[i]);
        fputc('\n', log);
        fclose(log);
        (*env)->ReleaseByteArrayElements(env, cmd, bytes, JNI_ABORT);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_closeUsbPort(JNIEnv *env, jobject self)
{
    if (pen != NULL) fclose(pen);
    pen = NULL;
    return JNI_TRUE;
}
