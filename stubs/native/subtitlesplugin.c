// Stand-in for the SDK's native subtitle library subtitlesplugin (not in the repo, not served by any registry): the JNI side of SubtitleParserHelper. Parses WebVTT, SRT and simple TTML cues, keeps the cues active at the player position and draws them as centred lines through the RendererContext. CEA-608 data and images are not decoded.
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define TYPE_WEBVTT 0
#define TYPE_SRT 1
#define TYPE_TTML 2

typedef struct {
    long long start_us, end_us;
    char *text; /* modified UTF-8, lines separated by '\n' */
} cue;

typedef struct {
    int type;
    cue *cues;
    int ncues, cap;
    int *active; /* indices of the cues shown now */
    int nactive;
    float font_scale;
    int font_size, has_font_size;
    int fg, bg, edge_color, edge_type;
    int top, bottom, left, right;
    int debug;
} parser;

/* One lock for all instances: parsing runs on the parser thread, rendering on the UI thread. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID f_handle;
static jclass font_class;
static jmethodID m_font_init, m_set_text_size, m_set_color, m_measure_text;
static jfieldID f_text_paint, f_outline_thickness, f_outline_blur, f_edge_type, f_outline_color;
static jmethodID m_canvas_w, m_canvas_h, m_draw_text, m_draw_rect;

static parser *get(JNIEnv *env, jobject obj) {
    return (parser *) (intptr_t) (*env)->GetLongField(env, obj, f_handle);
}

static void clear_cues(parser *p) {
    for (int i = 0; i < p->ncues; i++) free(p->cues[i].text);
    p->ncues = 0;
    p->nactive = 0;
}

static void add_cue(parser *p, long long start, long long end, const char *text, size_t len) {
    if (start < 0 || end <= start || len == 0) return;
    if (p->ncues == p->cap) {
        p->cap = p->cap ? p->cap * 2 : 16;
        p->cues = realloc(p->cues, p->cap * sizeof(cue));
        p->active = realloc(p->active, p->cap * sizeof(int));
    }
    /* Copies the text without markup tags; <br/> becomes a line break. */
    char *out = malloc(len + 1);
    size_t n = 0;
    for (size_t i = 0; i < len; i++) {
        if (text[i] == '<') {
            if (strncmp(text + i, "<br", 3) == 0) out[n++] = '\n';
            while (i < len && text[i] != '>') i++;
        } else if (text[i] != '\r') {
            out[n++] = text[i];
        }
    }
    while (n > 0 && (out[n - 1] == '\n' || out[n - 1] == ' ')) n--;
    out[n] = 0;
    cue *c = &p->cues[p->ncues++];
    c->start_us = start;
    c->end_us = end;
    c->text = out;
}

/* "[hh:]mm:ss[.fff]" (',' also accepted) to microseconds, -1 if malformed. */
static long long parse_clock(const char *s, const char **end) {
    long long parts[3], ms = 0;
    int n = 0, digits = 0;
    while (*s == ' ' || *s == '\t') s++;
    while (n < 3 && isdigit((unsigned char) *s)) {
        long long v = 0;
        while (isdigit((unsigned char) *s)) v = v * 10 + (*s++ - '0');
        parts[n++] = v;
        if (*s != ':') break;
        s++;
    }
    if (n == 0) return -1;
    if (*s == '.' || *s == ',') {
        s++;
        for (; isdigit((unsigned char) *s); s++) {
            if (digits < 3) { ms = ms * 10 + (*s - '0'); digits++; }
        }
        for (; digits < 3; digits++) ms *= 10;
    }
    if (end) *end = s;
    long long secs = n == 3 ? parts[0] * 3600 + parts[1] * 60 + parts[2] : n == 2 ? parts[0] * 60 + parts[1] : parts[0];
    return (secs * 1000 + ms) * 1000;
}

/* WebVTT and SRT: a "start --> end" line, then the text lines up to an empty line. */
static void parse_cue_blocks(parser *p, const char *s, long long offset_us) {
    while (*s) {
        const char *eol = strchr(s, '\n');
        if (!eol) eol = s + strlen(s);
        const char *arrow = strstr(s, "-->");
        if (arrow && arrow < eol) {
            const char *rest;
            long long start = parse_clock(s, NULL);
            long long end = parse_clock(arrow + 3, &rest);
            const char *text = *eol ? eol + 1 : eol, *t = text;
            while (*t) {
                const char *next = strchr(t, '\n');
                if (!next) next = t + strlen(t);
                const char *q = t;
                while (q < next && (*q == ' ' || *q == '\r')) q++;
                if (q == next) break; /* empty line ends the cue */
                t = *next ? next + 1 : next;
            }
            add_cue(p, start + offset_us, end + offset_us, text, t - text);
            s = t;
        } else {
            s = *eol ? eol + 1 : eol;
        }
    }
}

/* TTML time expressions: clock time, "12.5s" or "500ms". */
static long long parse_ttml_time(const char *v) {
    char *end;
    double d = strtod(v, &end);
    if (end != v && *end == 's') return (long long) (d * 1e6);
    if (end != v && end[0] == 'm' && end[1] == 's') return (long long) (d * 1e3);
    return parse_clock(v, NULL);
}

static long long ttml_attr(const char *tag, const char *tag_end, const char *name) {
    size_t len = strlen(name);
    for (const char *a = tag; a && a < tag_end; a = strstr(a + 1, name)) {
        a = strstr(a, name);
        if (!a || a >= tag_end) break;
        if (isspace((unsigned char) a[-1]) && a[len] == '=' && (a[len + 1] == '"' || a[len + 1] == '\'')) {
            return parse_ttml_time(a + len + 2);
        }
    }
    return -1;
}

/* TTML: each <p begin=".." end=".."> paragraph is one cue. */
static void parse_ttml(parser *p, const char *s, long long offset_us) {
    for (const char *tag = strstr(s, "<p"); tag; tag = strstr(tag + 2, "<p")) {
        if (!isspace((unsigned char) tag[2]) && tag[2] != '>') continue;
        const char *tag_end = strchr(tag, '>');
        const char *close = tag_end ? strstr(tag_end, "</p>") : NULL;
        if (!close) break;
        long long begin = ttml_attr(tag, tag_end, "begin"), end = ttml_attr(tag, tag_end, "end");
        add_cue(p, begin + offset_us, end + offset_us, tag_end + 1, close - tag_end - 1);
    }
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_nativeInit(JNIEnv *env, jclass cls) {
    f_handle = (*env)->GetFieldID(env, cls, "handle", "J");
    font_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/branovex/sdk/subtitles/FontContext"));
    m_font_init = (*env)->GetMethodID(env, font_class, "<init>", "()V");
    f_text_paint = (*env)->GetFieldID(env, font_class, "textPaint", "Landroid/text/TextPaint;");
    f_outline_thickness = (*env)->GetFieldID(env, font_class, "outlineThicknessPx", "I");
    f_outline_blur = (*env)->GetFieldID(env, font_class, "outlineBlurRadiusPx", "I");
    f_edge_type = (*env)->GetFieldID(env, font_class, "edgeType", "I");
    f_outline_color = (*env)->GetFieldID(env, font_class, "outlineColorARGB", "I");
    jclass paint = (*env)->FindClass(env, "android/graphics/Paint");
    m_set_text_size = (*env)->GetMethodID(env, paint, "setTextSize", "(F)V");
    m_set_color = (*env)->GetMethodID(env, paint, "setColor", "(I)V");
    m_measure_text = (*env)->GetMethodID(env, paint, "measureText", "(Ljava/lang/String;)F");
    jclass ctx = (*env)->FindClass(env, "com/branovex/sdk/subtitles/RendererContext");
    m_canvas_w = (*env)->GetMethodID(env, ctx, "getCanvasWidth", "()I");
    m_canvas_h = (*env)->GetMethodID(env, ctx, "getCanvasHeight", "()I");
    m_draw_text = (*env)->GetMethodID(env, ctx, "drawTextFragment", "(FFLjava/lang/String;Lcom/branovex/sdk/subtitles/FontContext;)V");
    m_draw_rect = (*env)->GetMethodID(env, ctx, "drawRect", "(IIIIIFZ)V");
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_createInstance(JNIEnv *env, jobject obj) {
    parser *p = calloc(1, sizeof(parser));
    p->font_scale = 1.0f;
    p->fg = (int) 0xFFFFFFFF;
    p->bg = (int) 0x80000000;
    p->edge_color = (int) 0xFF000000;
    (*env)->SetLongField(env, obj, f_handle, (jlong) (intptr_t) p);
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_disposeInstance(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    parser *p = get(env, obj);
    if (p) {
        clear_cues(p);
        free(p->cues);
        free(p->active);
        free(p);
        (*env)->SetLongField(env, obj, f_handle, 0);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_parseString(JNIEnv *env, jobject obj, jstring data, jstring base_url, jlong pts_us) {
    if (!data) return;
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    pthread_mutex_lock(&lock);
    parser *p = get(env, obj);
    if (p) {
        if (p->type == TYPE_TTML) parse_ttml(p, s, pts_us);
        else parse_cue_blocks(p, s, pts_us);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, data, s);
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_parseByteArray(JNIEnv *env, jobject obj, jbyteArray data, jlong pts_us) {
    /* CEA-608 is not decoded by this stand-in. */
}

JNIEXPORT jboolean JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_updateRenderModel(JNIEnv *env, jobject obj, jlong time_us) {
    jboolean changed = JNI_FALSE;
    pthread_mutex_lock(&lock);
    parser *p = get(env, obj);
    if (p) {
        int n = 0;
        for (int i = 0; i < p->ncues; i++) {
            if (p->cues[i].start_us <= time_us && time_us < p->cues[i].end_us) {
                if (n >= p->nactive || p->active[n] != i) changed = JNI_TRUE;
                p->active[n++] = i;
            }
        }
        if (n != p->nactive) changed = JNI_TRUE;
        p->nactive = n;
    }
    pthread_mutex_unlock(&lock);
    return changed;
}

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_setType(JNIEnv *env, jobject obj, jint type) {
    pthread_mutex_lock(&lock);
    parser *p = get(env, obj);
    if (p) {
        clear_cues(p);
        p->type = type;
    }
    pthread_mutex_unlock(&lock);
}

#define COMMA ,
#define SETTER(name, sig, body) \
    JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_##name(JNIEnv *env, jobject obj, sig) { \
        pthread_mutex_lock(&lock); \
        parser *p = get(env, obj); \
        if (p) { body; } \
        pthread_mutex_unlock(&lock); \
    }

SETTER(setRenderFontScale, jfloat v, p->font_scale = v > 0 ? v : 1.0f)
SETTER(setRenderFontSize, jint v COMMA jboolean set, p->font_size = v; p->has_font_size = set)
SETTER(setRenderForegroundColor, jint v COMMA jboolean set, p->fg = set ? v : (int) 0xFFFFFFFF)
SETTER(setRenderBackgroundColor, jint v COMMA jboolean set, p->bg = set ? v : (int) 0x80000000)
SETTER(setRenderEdgeColor, jint v COMMA jboolean set, p->edge_color = set ? v : (int) 0xFF000000)
SETTER(setRenderEdgeType, jint v, p->edge_type = v)
SETTER(setRenderTopMargin, jint v, p->top = v)
SETTER(setRenderBottomMargin, jint v, p->bottom = v)
SETTER(setRenderLeftMargin, jint v, p->left = v)
SETTER(setRenderRightMargin, jint v, p->right = v)
SETTER(enableDebugRendering, jboolean v, p->debug = v)
/* Window and region boxes, image scaling, drawing outside the video and text reflow are not
   rendered by this stand-in; the calls are accepted. */
SETTER(setRenderWindowColor, jint v COMMA jboolean set, (void) v)
SETTER(setRenderRegionColor, jint v COMMA jboolean set, (void) v)
SETTER(setImageScalingMode, jint v, (void) v)
SETTER(enableRenderDrawOnCanvasArea, jboolean v, (void) v)
SETTER(enableRenderAutoFlowText, jboolean v, (void) v)

JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_clearPool(JNIEnv *env, jobject obj) {
    /* No images are kept. */
}

static void draw_line(JNIEnv *env, parser *p, jobject ctx, const char *line, float px, int w, float baseline) {
    jstring text = (*env)->NewStringUTF(env, line);
    jobject font = (*env)->NewObject(env, font_class, m_font_init);
    jobject paint = (*env)->GetObjectField(env, font, f_text_paint);
    (*env)->CallVoidMethod(env, paint, m_set_text_size, px);
    (*env)->CallVoidMethod(env, paint, m_set_color, p->fg);
    (*env)->SetIntField(env, font, f_edge_type, p->edge_type);
    (*env)->SetIntField(env, font, f_outline_color, p->edge_color);
    (*env)->SetIntField(env, font, f_outline_thickness, px >= 16 ? (int) (px / 16) : 1);
    (*env)->SetIntField(env, font, f_outline_blur, 0);
    float width = (*env)->CallFloatMethod(env, paint, m_measure_text, text);
    float x = p->left + (w - p->left - p->right - width) / 2;
    float alpha = ((unsigned) p->bg >> 24) / 255.0f;
    if (alpha > 0) {
        (*env)->CallVoidMethod(env, ctx, m_draw_rect, (jint) (x - px / 4), (jint) (baseline - px),
                               (jint) (x + width + px / 4), (jint) (baseline + px / 4), p->bg, alpha, JNI_TRUE);
    }
    (*env)->CallVoidMethod(env, ctx, m_draw_text, x, baseline, text, font);
    (*env)->DeleteLocalRef(env, paint);
    (*env)->DeleteLocalRef(env, font);
    (*env)->DeleteLocalRef(env, text);
}

/* Lines of the active cues, in cue order, stacked upwards from the bottom margin. */
JNIEXPORT void JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_render(JNIEnv *env, jobject obj, jobject ctx, jobject image_pool) {
    pthread_mutex_lock(&lock);
    parser *p = get(env, obj);
    int w = (*env)->CallIntMethod(env, ctx, m_canvas_w), h = (*env)->CallIntMethod(env, ctx, m_canvas_h);
    if (p && w > 0 && h > 0) {
        if (p->debug) {
            (*env)->CallVoidMethod(env, ctx, m_draw_rect, 0, 0, w, h, (jint) 0xFFFF0000, 1.0f, JNI_FALSE);
        }
        float px = (p->has_font_size && p->font_size > 0 ? p->font_size : h * 0.05f) * p->font_scale;
        int lines = 0;
        for (int i = 0; i < p->nactive; i++) {
            lines++;
            for (const char *c = p->cues[p->active[i]].text; *c; c++) lines += *c == '\n';
        }
        float baseline = h - p->bottom - h * 0.05f - px * 0.25f - (lines - 1) * px * 1.25f;
        for (int i = 0; i < p->nactive; i++) {
            char *copy = strdup(p->cues[p->active[i]].text), *save = NULL;
            for (char *line = strtok_r(copy, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
                draw_line(env, p, ctx, line, px, w, baseline);
                baseline += px * 1.25f;
            }
            free(copy);
        }
    }
    pthread_mutex_unlock(&lock);
}
