/*
 * Stand-in for "createdata", the native engine of the label-printer SDK
 * (com.obvovan.ptouch.sdk.JNIWrapper); the real library is not to be had. It exports the natives
 * the print path reaches: it keeps the raster parameters (initJNI), lists the papers of the model,
 * gives the model's spec, and prints: it reads the pixel file JNIWrapper.writeByteInFile wrote
 * (32-bit ARGB, little-endian, row-major, top row first), places and scales it on the page,
 * halftones it to one bit and writes the printer's raster command stream through the
 * ConnectionObserver callbacks, reading the printer's status reply where the port can be read.
 *
 * Custom-paper file (RJ/TD models, JNIRasterParam.customPaperPath): plain text, key=value a line:
 *   media=roll|label   width=<mm>   length=<mm; 0: continuous, the page is as long as its image>
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/obvovan/ptouch/sdk/"
#define CHUNK 65536

/* PrinterInfo.ErrorCode ids */
enum { E_NONE = 1, E_PAPER_EMPTY = 4, E_COMM = 6, E_PAPER_JAM = 8, E_HIGH_VOLTAGE = 9,
       E_FEED = 11, E_SYSTEM = 12, E_OUT_OF_MEMORY = 20, E_WRONG_CUSTOM = 25, E_FILE_NOT_FOUND = 28,
       E_COVER_OPEN = 31, E_WRONG_LABEL = 32, E_BUSY = 35, E_CANCEL = 37, E_BUFFER_FULL = 44 };
enum { PORT_USB = 1, PORT_BT = 2 };

static struct {
    int model, port, paperId, orientation, copies, halftone, threshold, printMode, align, valign;
    int marginLeft, marginTop, autoCut, cutAtEnd, halfCut, skipStatus;
    double scale;
    char customPaper[1024];
} P;
static volatile int cancelled;
static unsigned char lastStatus[32];

typedef struct { char series; int pins, dpi, usb; } spec_t;   /* series: P(J/MW) R(J/TD) Q(L) T(PT) */
typedef struct { int id; const char *name; double w, l; int fam; } paper_t; /* mm; l 0: continuous */

static spec_t spec_of(int m) {
    spec_t s = { 'P', 2464, 300, 0x2100 + m };
    if (m <= 2 || m == 34 || m == 35) { s.pins = m == 2 ? 1232 : 864; }
    else if (m <= 12) { s.pins = 1664; s.dpi = 203; }
    else if ((m >= 13 && m <= 16) || (m >= 20 && m <= 22) || m == 25 || m == 26 || m == 41
             || (m >= 45 && m <= 50) || m == 59 || m == 60) {
        s.series = 'R'; s.dpi = 203;
        s.pins = (m >= 45 && m <= 48) ? 432 : (m == 15 || m == 16 || m == 49 || m == 50) ? 576
               : (m >= 20 && m <= 22) ? 448 : 832;
        if (m >= 20 && m <= 22) s.usb = m == 20 ? 0x2055 : m + 0x2042;
    } else if ((m >= 17 && m <= 19) || (m >= 51 && m <= 56)) {
        s.series = 'Q'; s.pins = m >= 54 ? 1296 : 720;
        if (m == 18 || m == 19) s.usb = m + 0x2031;
    } else if (m == 23 || m == 24 || m == 36 || m == 57 || m == 58) {
        s.series = 'T'; s.pins = 128; s.dpi = 180;
        if (m == 58) s.usb = 0x205F;
    } else if ((m >= 37 && m <= 40) || m == 42) { s.series = 'T'; s.pins = 560; s.dpi = 360; }
    return s;
}

/* fam: 1 QL-700 family, 2 QL-1100, 4 QL-1115, 8 PT, 16 PJ/MW */
static const paper_t PAPERS[] = {
    {1, "A4", 210, 297, 16}, {2, "A5", 148, 210, 16}, {3, "A5 Landscape", 210, 148, 16},
    {4, "Letter", 215.9, 279.4, 16}, {5, "Legal", 215.9, 355.6, 16}, {6, "A7", 74, 105, 16},
    {7, "A6", 105, 148, 16},
    {1, "17mm x 54mm", 17, 54, 7}, {2, "17mm x 87mm", 17, 87, 7}, {3, "23mm x 23mm", 23, 23, 7},
    {4, "29mm x 42mm", 29, 42, 7}, {5, "29mm x 90mm", 29, 90, 7}, {6, "38mm x 90mm", 38, 90, 7},
    {7, "39mm x 48mm", 39, 48, 7}, {8, "52mm x 29mm", 52, 29, 7}, {9, "62mm x 29mm", 62, 29, 7},
    {10, "62mm x 100mm", 62, 100, 7}, {11, "12mm", 12, 0, 15}, {12, "29mm", 29, 0, 7},
    {13, "38mm", 38, 0, 7}, {14, "50mm", 50, 0, 7}, {15, "54mm", 54, 0, 7}, {16, "62mm", 62, 0, 7},
    {17, "60mm x 86mm", 60, 86, 7}, {38, "62mm RB", 62, 0, 1}, {39, "54mm x 29mm", 54, 29, 1},
    {40, "102mm", 102, 0, 6}, {41, "102mm x 51mm", 102, 51, 6}, {48, "102mm x 152mm", 102, 152, 6},
    {49, "103mm", 103, 0, 6}, {50, "103mm x 164mm", 103, 164, 6}, {51, "DT 90mm", 90, 0, 4},
    {52, "DT 102mm", 102, 0, 4}, {53, "DT 102mm x 51mm", 102, 51, 4},
    {54, "DT 102mm x 152mm", 102, 152, 4},
    {18, "3.5mm", 3.5, 0, 8}, {19, "6mm", 6, 0, 8}, {20, "9mm", 9, 0, 8}, {21, "18mm", 18, 0, 8},
    {22, "24mm", 24, 0, 8}, {23, "HS 5.8mm", 5.8, 0, 8}, {24, "HS 8.8mm", 8.8, 0, 8},
    {25, "HS 11.7mm", 11.7, 0, 8}, {26, "HS 17.7mm", 17.7, 0, 8}, {27, "HS 23.6mm", 23.6, 0, 8},
    {28, "36mm", 36, 0, 8}, {37, "FLe 21mm x 45mm", 21, 45, 8},
};

static int family(int m, spec_t s) {
    if (s.series == 'Q') return m >= 56 ? 4 : m >= 54 ? 2 : 1;
    return s.series == 'T' ? 8 : 16;
}

/* The RJ/TD custom paper, read from the customPaperPath file. */
static int custom_paper(paper_t *p) {
    char line[128], media[16] = "roll";
    FILE *f = fopen(P.customPaper, "r");
    if (!f) return 0;
    p->id = 0xFE; p->name = "Custom"; p->w = 0; p->l = 0; p->fam = 0;
    while (fgets(line, sizeof line, f)) {
        sscanf(line, "media=%15s", media);
        sscanf(line, "width=%lf", &p->w);
        sscanf(line, "length=%lf", &p->l);
    }
    fclose(f);
    p->fam = strcmp(media, "label") == 0;   /* 1: die-cut labels */
    return p->w > 0;
}

static int dots(double mm, int dpi) { return (int) (mm * dpi / 25.4 + 0.5); }

/* Printable area in dots: labels and rolls lose their edges, PJ pages print edge to edge. */
static void area(const paper_t *p, spec_t s, int *w, int *h) {
    int cut = s.series == 'P' ? 0 : 1;
    *w = dots(p->w - 3 * cut, s.dpi);
    if (*w > s.pins) *w = s.pins;
    *h = p->l <= 0 ? 0 : dots(p->l - 6 * cut * (s.series != 'R' || p->fam), s.dpi);
}

static int papers(paper_t *out) {
    spec_t s = spec_of(P.model);
    int n = 0, fam = family(P.model, s);
    if (s.series == 'R') return custom_paper(out);
    for (size_t i = 0; i < sizeof PAPERS / sizeof *PAPERS; i++)
        if (PAPERS[i].fam & fam) out[n++] = PAPERS[i];
    return n;
}

/* ---- Java objects ---- */

static void seti(JNIEnv *env, jobject o, const char *name, int v) {
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    if (f) (*env)->SetIntField(env, o, f, v); else (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
}

static int geti(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static int getz(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"));
}

static void gets_(JNIEnv *env, jobject o, const char *name, char *out, size_t cap) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    jstring s = (jstring) (*env)->GetObjectField(env, o, f);
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, cap, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jobject new_obj(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject new_paper(JNIEnv *env, const paper_t *p, spec_t s) {
    jobject o = new_obj(env, PKG "Paper");
    int w, h;
    area(p, s, &w, &h);
    seti(env, o, "mPaperId", p->id);
    seti(env, o, "mPaperWidthDot", dots(p->w, s.dpi));
    seti(env, o, "mPaperHeightDot", dots(p->l, s.dpi));
    seti(env, o, "mImageAreaWidthDot", w);
    seti(env, o, "mImageAreaHeightDot", h);
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "mPaperName", "Ljava/lang/String;");
    if (f) (*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, p->name));
    else (*env)->ExceptionClear(env);
    return o;
}

static jobject new_status(JNIEnv *env, int error) {
    jobject o = new_obj(env, PKG "JNIStatus");
    jclass c = (*env)->GetObjectClass(env, o);
    jbyteArray b = (*env)->NewByteArray(env, 32);
    (*env)->SetByteArrayRegion(env, b, 0, 32, (const jbyte *) lastStatus);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "mStatusBytes", "[B"), b);
    seti(env, o, "mErrorCode", error);
    const char *ints[] = { "mLegacyBatteryLevel", "mBatteryResidualQuantityLevel",
                           "mMaxOfBatteryResidualQuantityLevel", "mLabelId", "mLabelType" };
    for (int i = 0; i < 5; i++) seti(env, o, ints[i], -1);
    seti(env, o, "mLabelColor", 255);
    seti(env, o, "mLabelFontColor", 255);
    const char *tsig = "L" PKG "JNIStatus$BatteryTernary;";
    jclass t = (*env)->FindClass(env, PKG "JNIStatus$BatteryTernary");
    jobject unknown = (*env)->GetStaticObjectField(env, t, (*env)->GetStaticFieldID(env, t, "Unknown", tsig));
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "mIsACConnected", tsig), unknown);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "mIsBatteryMounted", tsig), unknown);
    return o;
}

/* ---- talking to the printer through ConnectionObserver ---- */

typedef struct { unsigned char *p; size_t n, cap; } buf_t;

static void put(buf_t *b, const void *d, size_t n) {
    if (b->n + n > b->cap) {
        b->cap = (b->n + n) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}

static int send_buf(JNIEnv *env, jobject obs, buf_t *b) {
    if (b->n == 0) return 1;
    jbyteArray a = (*env)->NewByteArray(env, (jsize) b->n);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) b->n, (const jbyte *) b->p);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obs), "sendDataToPrinter", "(I[B)Z");
    int ok = (*env)->CallBooleanMethod(env, obs, m, (jint) b->n, a);
    (*env)->DeleteLocalRef(env, a);
    b->n = 0;
    return ok;
}

static int readable(void) { return P.port == PORT_USB || P.port == PORT_BT; }

/* Reads one 32-byte status block: asks for it (ESC i S) or waits for the one the printer sends. */
static int read_status(JNIEnv *env, jobject obs, int request) {
    static const unsigned char req[] = { 0x1B, 0x69, 0x53 };
    jclass c = (*env)->GetObjectClass(env, obs);
    int ok;
    if (request) {
        jbyteArray a = (*env)->NewByteArray(env, 3);
        (*env)->SetByteArrayRegion(env, a, 0, 3, (const jbyte *) req);
        ok = (*env)->CallBooleanMethod(env, obs,
                (*env)->GetMethodID(env, c, "sendDataReceiveDataToPrinter", "(I[BI)Z"), 3, a, 32);
    } else {
        ok = (*env)->CallIntMethod(env, obs,
                (*env)->GetMethodID(env, c, "receiveDataToPrinter", "(IZ)I"), 32, JNI_TRUE) >= 32;
    }
    jbyteArray r = (jbyteArray) (*env)->GetObjectField(env, obs, (*env)->GetFieldID(env, c, "receive_data", "[B"));
    if (!ok || !r || (*env)->GetArrayLength(env, r) < 32) return 0;
    (*env)->GetByteArrayRegion(env, r, 0, 32, (jbyte *) lastStatus);
    return 1;
}

/* The error bits of a status block (bytes 8 and 9) as a PrinterInfo.ErrorCode id. */
static int status_error(const unsigned char *s) {
    static const int err1[8] = { E_PAPER_EMPTY, E_PAPER_EMPTY, E_PAPER_JAM, 0, E_BUSY, E_COMM,
                                 E_HIGH_VOLTAGE, E_SYSTEM };
    static const int err2[8] = { E_WRONG_LABEL, E_BUFFER_FULL, E_COMM, E_BUFFER_FULL,
                                 E_COVER_OPEN, E_CANCEL, E_FEED, E_SYSTEM };
    for (int i = 0; i < 8; i++) {
        if ((s[8] & (1 << i)) && err1[i]) return err1[i];
        if (s[9] & (1 << i)) return err2[i];
    }
    return s[18] == 0x02 ? E_SYSTEM : E_NONE;
}

/* ---- image → page → 1-bit raster ---- */

static unsigned char *read_pixels(const char *path, int w, int h) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    unsigned char *gray = malloc((size_t) w * h), px[4];
    for (size_t i = 0; gray && i < (size_t) w * h; i++) {
        if (fread(px, 1, 4, f) != 4) { free(gray); gray = NULL; break; }
        int a = px[3], l = (px[2] * 299 + px[1] * 587 + px[0] * 114) / 1000;
        gray[i] = (unsigned char) ((l * a + 255 * (255 - a)) / 255);
    }
    fclose(f);
    return gray;
}

static const unsigned char BAYER[4][4] = { {0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5} };

/* Halftones a gray page in place: 0 stays for black dots, 255 for white. */
static void halftone(unsigned char *g, int w, int h) {
    int *err = calloc((size_t) (w + 2) * 2, sizeof(int));
    for (int y = 0; y < h; y++) {
        int *cur = err + (y & 1) * (w + 2) + 1, *next = err + (~y & 1) * (w + 2) + 1;
        memset(next - 1, 0, (w + 2) * sizeof(int));
        for (int x = 0; x < w; x++) {
            unsigned char *p = g + (size_t) y * w + x;
            if (P.halftone == 1) { *p = *p < P.threshold ? 0 : 255; continue; }
            if (P.halftone == 2) { *p = *p < BAYER[y & 3][x & 3] * 16 + 8 ? 0 : 255; continue; }
            int v = *p + cur[x] / 16, out = v < 128 ? 0 : 255, e = v - out;   /* Floyd-Steinberg */
            *p = (unsigned char) out;
            cur[x + 1] += e * 7; next[x - 1] += e * 3; next[x] += e * 5; next[x + 1] += e;
        }
    }
    free(err);
}

/* Places the image on a page of w x h dots (h 0: as long as the image) as the parameters say. */
static unsigned char *layout(const unsigned char *src, int iw, int ih, const paper_t *paper,
                             spec_t s, int w, int *h) {
    int land = P.orientation == 2, sw = land ? ih : iw, sh = land ? iw : ih;
    double pw = w, ph = *h, k, ox0 = 0, oy0 = 0;
    if (P.printMode == 4) {         /* FIT_TO_PAPER: the whole paper, the area is a window on it */
        pw = dots(paper->w, s.dpi); ph = paper->l > 0 ? dots(paper->l, s.dpi) : 0;
        ox0 = (w - pw) / 2; oy0 = *h ? (*h - ph) / 2 : 0;
    }
    if (P.printMode == 1) k = 1;
    else if (P.printMode == 3) k = P.scale > 0 ? P.scale : 1;
    else k = ph > 0 ? fmin(pw / sw, ph / sh) : pw / sw;
    double dw = sw * k, dh = sh * k;
    if (*h <= 0) { *h = (int) ceil(dh) + P.marginTop; ph = *h; }
    if (ph <= 0) ph = *h;
    double ox = ox0 + P.marginLeft + (P.align == 2 ? (pw - dw) / 2 : P.align == 3 ? pw - dw : 0);
    double oy = oy0 + P.marginTop + (P.valign == 2 ? (ph - dh) / 2 : P.valign == 3 ? ph - dh : 0);
    unsigned char *g = malloc((size_t) w * *h);
    if (!g) return NULL;
    for (int y = 0; y < *h; y++)
        for (int x = 0; x < w; x++) {
            int u = (int) floor((x - ox) / k), v = (int) floor((y - oy) / k), val = 255;
            if (u >= 0 && v >= 0 && u < sw && v < sh)   /* landscape: the image turned clockwise */
                val = land ? src[(size_t) (ih - 1 - u) * iw + v] : src[(size_t) v * iw + u];
            g[(size_t) y * w + x] = (unsigned char) val;
        }
    return g;
}

/* ---- the raster command stream ---- */

static void cmd(buf_t *b, int n, ...) {
    va_list ap;
    unsigned char c;
    va_start(ap, n);
    for (int i = 0; i < n; i++) { c = (unsigned char) va_arg(ap, int); put(b, &c, 1); }
    va_end(ap);
}

static const paper_t *find_paper(paper_t *list, int n) {
    for (int i = 0; i < n; i++) if (list[i].id == P.paperId) return &list[i];
    return NULL;
}

/* Sends `P.copies` pages of one image; `start`: the job begins here, `end`: its last page. */
static jobject print_image(JNIEnv *env, jobject bd, jobject obs, int start, int end) {
    paper_t list[64];
    spec_t s = spec_of(P.model);
    int n = papers(list), w, h, bpl = s.pins / 8, error = E_NONE;
    const paper_t *paper = find_paper(list, n);
    if (!paper) return new_status(env, s.series == 'R' ? E_WRONG_CUSTOM : E_WRONG_LABEL);
    char file[1024];
    gets_(env, bd, "bitmapFile", file, sizeof file);
    int iw = geti(env, bd, "bitmapWidth"), ih = geti(env, bd, "bitmapHeight");
    unsigned char *src = read_pixels(file, iw, ih);
    if (!src) return new_status(env, E_FILE_NOT_FOUND);
    area(paper, s, &w, &h);
    unsigned char *g = layout(src, iw, ih, paper, s, w, &h);
    free(src);
    if (!g) return new_status(env, E_OUT_OF_MEMORY);
    halftone(g, w, h);

    buf_t b = { 0 };
    static const unsigned char zeros[400];
    if (start) {
        put(&b, zeros, s.series == 'Q' && s.pins > 720 ? 400 : 200);   /* invalidate */
        cmd(&b, 2, 0x1B, '@');                                          /* initialise */
        if (!P.skipStatus && readable()) {
            if (!send_buf(env, obs, &b) || !read_status(env, obs, 1)) error = cancelled ? E_CANCEL : E_COMM;
            else error = status_error(lastStatus);
        }
        cmd(&b, 4, 0x1B, 'i', 'a', 1);                                  /* raster mode */
    }
    int off = (s.pins - w) / 2, roll = paper->l <= 0 || (s.series == 'R' && !paper->fam);
    unsigned char *line = malloc(bpl);
    for (int c = 0; c < P.copies && error == E_NONE; c++) {
        int last = end && c == P.copies - 1;
        cmd(&b, 13, 0x1B, 'i', 'z', 0x8E, roll ? 0x0A : 0x0B, (int) (paper->w + 0.5),
            (int) (paper->l + 0.5), h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF, 0, start && c == 0 ? 0 : 1, 0);
        cmd(&b, 4, 0x1B, 'i', 'M', P.autoCut ? 0x40 : 0);                /* various mode: auto cut */
        if (P.autoCut) cmd(&b, 4, 0x1B, 'i', 'A', 1);                   /* cut every label */
        cmd(&b, 4, 0x1B, 'i', 'K', (P.cutAtEnd ? 0x08 : 0) | (P.halfCut ? 0x04 : 0));
        cmd(&b, 5, 0x1B, 'i', 'd', roll ? 35 : 0, 0);                    /* feed margin */
        cmd(&b, 2, 'M', 0);                                             /* no compression */
        for (int y = 0; y < h; y++) {
            int any = 0;
            memset(line, 0, bpl);
            for (int x = 0; x < w; x++)
                if (!g[(size_t) y * w + x]) { line[(off + x) >> 3] |= 0x80 >> ((off + x) & 7); any = 1; }
            if (!any) cmd(&b, 1, 'Z');
            else {
                if (s.series == 'Q') cmd(&b, 3, 'g', 0, bpl); else cmd(&b, 3, 'G', bpl & 0xFF, bpl >> 8);
                put(&b, line, bpl);
            }
            if (b.n >= CHUNK || y == h - 1) {
                if (cancelled) break;
                if (y == h - 1) cmd(&b, 1, last ? 0x1A : 0x0C);          /* print (last page) */
                if (!send_buf(env, obs, &b)) { error = cancelled ? E_CANCEL : E_COMM; break; }
            }
        }
        if (cancelled) error = E_CANCEL;
        else if (error == E_NONE && readable()) {
            error = read_status(env, obs, 0) ? status_error(lastStatus) : cancelled ? E_CANCEL : E_COMM;
        }
    }
    if (error == E_CANCEL) { b.n = 0; cmd(&b, 2, 0x1B, '@'); send_buf(env, obs, &b); }
    free(line); free(g); free(b.p);
    return new_status(env, error);
}

/* ---- the natives ---- */

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_initJNI(JNIEnv *env, jclass cls, jobject p) {
    P.model = geti(env, p, "modelId"); P.port = geti(env, p, "portId");
    P.paperId = geti(env, p, "paperId"); P.orientation = geti(env, p, "orientation");
    P.copies = geti(env, p, "numberOfCopies"); if (P.copies < 1) P.copies = 1;
    P.halftone = geti(env, p, "halftone"); P.threshold = geti(env, p, "halfThreshold");
    P.printMode = geti(env, p, "printMode"); P.align = geti(env, p, "align");
    P.valign = geti(env, p, "valign"); P.marginLeft = geti(env, p, "marginLeft");
    P.marginTop = geti(env, p, "marginTop"); P.autoCut = getz(env, p, "isAutoCut");
    P.cutAtEnd = getz(env, p, "isCutAtEnd"); P.halfCut = getz(env, p, "isHalfCut");
    P.skipStatus = getz(env, p, "skipStatusCheck");
    P.scale = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, p), "scale", "D"));
    gets_(env, p, "customPaperPath", P.customPaper, sizeof P.customPaper);
    cancelled = 0;      /* each operation starts here; a cancel from now on ends its print */
}

JNIEXPORT jobjectArray JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getPaperList(JNIEnv *env, jclass cls) {
    paper_t list[64];
    spec_t s = spec_of(P.model);
    int n = papers(list);
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, PKG "Paper"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, new_paper(env, &list[i], s));
    return a;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getPrinterSpec(JNIEnv *env, jclass cls) {
    spec_t s = spec_of(P.model);
    jobject o = new_obj(env, PKG "PrinterSpec");
    seti(env, o, "mUsdId", s.usb);
    seti(env, o, "mHeadpin", s.pins);
    seti(env, o, "mTubeHeadpin", s.pins);
    seti(env, o, "mModelId", P.model);
    return o;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_printBitmapJNI(JNIEnv *env, jclass cls,
        jobject bd, jobject obs) {
    return print_image(env, bd, obs, 1, 1);
}

/* Page `i` of a job of `n` pages (files x copies) on one open link. */
JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_printBitmapsJNI(JNIEnv *env, jclass cls,
        jobject bd, jobject obs, jint i, jint n) {
    return print_image(env, bd, obs, i == 0, (i + 1) * P.copies >= n);
}

/* Called from another thread while a print runs: the print stops at its next chunk. */
JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_cancelJNI(JNIEnv *env, jclass cls) {
    cancelled = 1;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getStatusJNI(JNIEnv *env, jclass cls, jobject obs) {
    static const unsigned char init[] = { 0x1B, '@' };
    buf_t b = { 0 };
    int error = E_NONE;
    if (readable()) {
        put(&b, init, 2);
        error = send_buf(env, obs, &b) && read_status(env, obs, 1) ? status_error(lastStatus) : E_COMM;
        free(b.p);
    }
    return new_status(env, error);
}
