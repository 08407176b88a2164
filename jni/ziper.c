/* MyView.CreateBMP: inflates the traffic data, a zlib stream of the bitmap's pixels (4 bytes each,
   A, R, G, B) deflated with the preset dictionary zipdic, into the bitmap. */
#include <jni.h>
#include <stdlib.h>
#include <zlib.h>

JNIEXPORT void JNICALL Java_jaldador_jaldador_MyView_CreateBMP(JNIEnv *env, jclass cls, jobject bitmap,
		jbyteArray zipdic, jint zipdic_length, jbyteArray data, jint data_length)
{
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	uLong size = (uLong)w * h * 4;
	unsigned char *px = malloc(size);
	jbyte *dic = (*env)->GetByteArrayElements(env, zipdic, NULL);
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	z_stream z = {0};
	int r = inflateInit(&z);
	z.next_in = (Bytef *)in;
	z.avail_in = data_length;
	z.next_out = px;
	z.avail_out = size;
	if (r == Z_OK) {
		r = inflate(&z, Z_FINISH);
		if (r == Z_NEED_DICT && inflateSetDictionary(&z, (Bytef *)dic, zipdic_length) == Z_OK)
			r = inflate(&z, Z_FINISH);
		inflateEnd(&z);
	}
	/* A short or broken stream leaves the bitmap as it was. */
	if (r == Z_STREAM_END && z.avail_out == 0) {
		jintArray colors = (*env)->NewIntArray(env, w * h);
		jint *c = (*env)->GetIntArrayElements(env, colors, NULL);
		for (jint i = 0; i < w * h; i++)
			c[i] = (jint)((unsigned)px[4 * i] << 24 | px[4 * i + 1] << 16 | px[4 * i + 2] << 8 | px[4 * i + 3]);
		(*env)->ReleaseIntArrayElements(env, colors, c, 0);
		(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"),
				colors, 0, w, 0, 0, w, h);
	}
	(*env)->ReleaseByteArrayElements(env, zipdic, dic, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	free(px);
}
