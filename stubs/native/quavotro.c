/*
 * Replacement for the app's native library "quavotro" (libquavotro.so), which is not in the tree.
 * It provides LyricsEncData.readLyricsFromTag(path, data): it reads the unsynchronised lyrics that
 * an audio file's ID3v2 tag carries (USLT frame; ULT in ID3v2.2) and fills data.lyrics and
 * data.encLyrics. encLyrics tells LyricsEncData.decodeLyrics how the text was read:
 *   1 - UTF-8 frame, decoded as UTF-8;
 *   2 - ISO-8859-1 frame whose bytes are valid UTF-8: decoded as Latin-1, for decodeLyrics to
 *       re-read as UTF-8;
 *   0 - otherwise (UTF-16 frames, true Latin-1 text): the text is already right.
 * A file without such a tag leaves both fields as they are.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jchar *chars;
    size_t len;
    int enc;
} Text;

static unsigned long be_int(const unsigned char *p, int n, int syncsafe) {
    unsigned long v = 0;
    for (int i = 0; i < n; i++) v = syncsafe ? (v << 7) | (p[i] & 0x7f) : (v << 8) | p[i];
    return v;
}

/* Reverses ID3 unsynchronisation (0xFF 0x00 -> 0xFF) in place; returns the new length. */
static size_t unsync(unsigned char *p, size_t n) {
    size_t o = 0;
    for (size_t i = 0; i < n; i++) {
        p[o++] = p[i];
        if (p[i] == 0xff && i + 1 < n && p[i + 1] == 0x00) i++;
    }
    return o;
}

/* Length of the UTF-8 sequence starting at p, or 0 if it is not well formed. */
static size_t utf8_seq(const unsigned char *p, size_t n, unsigned long *cp) {
    size_t len;
    unsigned long c = p[0];
    if (c < 0x80) { *cp = c; return 1; }
    if (c >= 0xc2 && c <= 0xdf) { len = 2; c &= 0x1f; }
    else if (c >= 0xe0 && c <= 0xef) { len = 3; c &= 0x0f; }
    else if (c >= 0xf0 && c <= 0xf4) { len = 4; c &= 0x07; }
    else return 0;
    if (len > n) return 0;
    for (size_t i = 1; i < len; i++) {
        if ((p[i] & 0xc0) != 0x80) return 0;
        c = (c << 6) | (p[i] & 0x3f);
    }
    if ((len == 3 && (c < 0x800 || (c >= 0xd800 && c <= 0xdfff))) || (len == 4 && (c < 0x10000 || c > 0x10ffff)))
        return 0;
    *cp = c;
    return len;
}

static int is_utf8(const unsigned char *p, size_t n) {
    unsigned long cp;
    for (size_t i = 0; i < n;) {
        size_t l = utf8_seq(p + i, n - i, &cp);
        if (l == 0) return 0;
        i += l;
    }
    return 1;
}

/* Decodes the text part of a USLT/ULT frame (after encoding, language and descriptor). */
static int decode(int encoding, int little, const unsigned char *p, size_t n, Text *out) {
    out->chars = malloc((n + 1) * sizeof(jchar));
    out->len = 0;
    if (out->chars == NULL) return 0;
    if (encoding == 0) {
        for (size_t i = 0; i < n && p[i] != 0; i++) out->chars[out->len++] = p[i];
        out->enc = is_utf8(p, out->len) ? 2 : 0;
    } else if (encoding == 3) {
        unsigned long cp;
        for (size_t i = 0; i < n && p[i] != 0;) {
            size_t l = utf8_seq(p + i, n - i, &cp);
            if (l == 0) { cp = 0xfffd; l = 1; }
            if (cp >= 0x10000) {
                cp -= 0x10000;
                out->chars[out->len++] = (jchar) (0xd800 | (cp >> 10));
                out->chars[out->len++] = (jchar) (0xdc00 | (cp & 0x3ff));
            } else {
                out->chars[out->len++] = (jchar) cp;
            }
            i += l;
        }
        out->enc = 1;
    } else {
        size_t i = 0;
        if (n >= 2 && p[0] == 0xff && p[1] == 0xfe) { little = 1; i = 2; }
        else if (n >= 2 && p[0] == 0xfe && p[1] == 0xff) { little = 0; i = 2; }
        for (; i + 1 < n; i += 2) {
            jchar c = little ? (jchar) (p[i] | (p[i + 1] << 8)) : (jchar) ((p[i] << 8) | p[i + 1]);
            if (c == 0) break;
            out->chars[out->len++] = c;
        }
        out->enc = 0;
    }
    return 1;
}

/* Frame body: encoding, 3-byte language, descriptor (terminated), text. */
static int read_lyrics_frame(const unsigned char *p, size_t n, Text *out) {
    if (n < 4) return 0;
    int encoding = p[0];
    if (encoding > 3) return 0;
    size_t i = 4;
    /* A text without its own byte order mark follows the descriptor's. */
    int little = encoding == 1 && n >= 6 && p[4] == 0xff && p[5] == 0xfe;
    if (encoding == 0 || encoding == 3) {
        while (i < n && p[i] != 0) i++;
        i++;
    } else {
        while (i + 1 < n && (p[i] != 0 || p[i + 1] != 0)) i += 2;
        i += 2;
    }
    if (i >= n) return 0;
    if (!decode(encoding, little, p + i, n - i, out)) return 0;
    if (out->len == 0) { free(out->chars); out->chars = NULL; return 0; }
    return 1;
}

static int find_lyrics(FILE *f, Text *out) {
    unsigned char header[10];
    if (fread(header, 1, 10, f) != 10 || memcmp(header, "ID3", 3) != 0) return 0;
    int version = header[3];
    int flags = header[5];
    if (version < 2 || version > 4) return 0;
    size_t size = be_int(header + 6, 4, 1);
    unsigned char *tag = malloc(size ? size : 1);
    if (tag == NULL) return 0;
    if (fread(tag, 1, size, f) != size) { free(tag); return 0; }
    if ((flags & 0x80) && version < 4) size = unsync(tag, size);

    size_t pos = 0;
    if ((flags & 0x40) && version == 3 && size >= 4) pos = 4 + be_int(tag, 4, 0);
    else if ((flags & 0x40) && version == 4 && size >= 4) pos = be_int(tag, 4, 1);

    int found = 0;
    size_t head = version == 2 ? 6 : 10;
    while (!found && pos + head <= size && tag[pos] != 0) {
        const unsigned char *h = tag + pos;
        size_t frame = version == 2 ? be_int(h + 3, 3, 0) : be_int(h + 4, 4, version == 4);
        if (frame > size - pos - head) break;
        unsigned char *body = tag + pos + head;
        size_t length = frame;
        int lyrics = version == 2 ? memcmp(h, "ULT", 3) == 0 : memcmp(h, "USLT", 4) == 0;
        int skip = 0;
        if (version == 3 && (h[9] & 0xc0)) skip = 1;                 /* compressed or encrypted */
        if (version == 3 && (h[9] & 0x20) && length >= 1) { body += 1; length -= 1; }
        if (version == 4) {
            if (h[9] & 0x0c) skip = 1;                               /* compressed or encrypted */
            if ((h[9] & 0x40) && length >= 1) { body += 1; length -= 1; }
            if ((h[9] & 0x01) && length >= 4) { body += 4; length -= 4; }
            if ((h[9] & 0x02) || (flags & 0x80)) length = unsync(body, length);
        }
        if (lyrics && !skip) found = read_lyrics_frame(body, length, out);
        pos += head + frame;
    }
    free(tag);
    return found;
}

JNIEXPORT void JNICALL
Java_com_quavotro_search_tag_LyricsEncData_readLyricsFromTag(JNIEnv *env, jclass clazz, jstring audioPath, jobject data) {
    if (audioPath == NULL || data == NULL) return;
    const char *path = (*env)->GetStringUTFChars(env, audioPath, NULL);
    if (path == NULL) return;
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, audioPath, path);
    if (f == NULL) return;
    Text text = {NULL, 0, 0};
    int found = find_lyrics(f, &text);
    fclose(f);
    if (!found) return;

    jstring lyrics = (*env)->NewString(env, text.chars, (jsize) text.len);
    free(text.chars);
    if (lyrics == NULL) return;
    jclass type = (*env)->GetObjectClass(env, data);
    jfieldID lyricsField = (*env)->GetFieldID(env, type, "lyrics", "Ljava/lang/String;");
    jfieldID encField = (*env)->GetFieldID(env, type, "encLyrics", "I");
    if (lyricsField == NULL || encField == NULL) return;
    (*env)->SetObjectField(env, data, lyricsField, lyrics);
    (*env)->SetIntField(env, data, encField, text.enc);
}
