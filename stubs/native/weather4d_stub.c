/*
 * Stand-in for the app's native map renderer and forecast engine, libWeather4D.so, which
 * W4DJNIView loads and which the project does not hold. It renders nothing, answers touches
 * with false, and drops what only drawing would use (heading, wind).
 * It keeps what each controller is given (settings, screen configuration and selection,
 * target, route, route to edit, area, grid, media paths), reads the GRIB files with Debian's
 * libeccodes (begin, end and reference times; time series and values at the target), works out
 * goto and route legs with great-circle formulas at each fix, and calls the Java side back where
 * it waits for the engine: downloadTile/setCacheProgress/animateMapsMenuItem (from a thread that
 * fills the tile cache), updateTargetLocation (also when the target follows the boat),
 * updateNavDatas/sendGoto, updateGrid, and updateTime/updateInstruments for the HUD (the forecast
 * time shown, and the values at the target at that time in the units of the settings with the
 * target's LAT/LON), and fullScreenOn/Off when the view turns landscape or back with the setting
 * LandscapeFullScreen on.
 * Built by stubs/native/build.sh with gcc, linking -leccodes -lpthread -lm.
 */
#include <jni.h>
#include <eccodes.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <dirent.h>
#include <locale.h>
#include <unistd.h>
#include <sys/stat.h>

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_com_quariren_android_weather4d_W4DJNIView_##name

#define MAX_CTL 256
#define MAX_SLOTS 16
#define MAX_SCREENS 8
#define HUD_PANES 2         /* the instrument bars of MainActivity */
#define NOT_SELECTED (-2)   /* no jniSelectGrib yet for a screen; -1 is navigation data */
#define NO_VALUE (-99999.0f)
#define NO_DATA (-9999.0)
#define EARTH_NM 3440.065
#define MS_TO_KT 1.943844
#define KMH_PER_KT 1.852

/* Target modes of MapLayer; an index >= 0 is a zone location. */
#define MODE_DISABLED (-1)
#define MODE_GPS (-4)
/* jniGoTo codes: 0 centres the map on lat/lon (GribViewController.moveTo), then
 * GribViewController.NAV_GOTO, NAV_CANCEL, NAV_RESTART. */
#define NAV_MOVE 0
#define NAV_GOTO 1
#define NAV_CANCEL 2
#define NAV_RESTART 3

enum { KIND_GRIB = 1, KIND_GRID, KIND_AREA };
enum { NAV_FREE, NAV_MODE_GOTO, NAV_MODE_ROUTE };

/* Meteogram keys, in this order. */
static const char *KEYS[] = { "TWS", "TWD", "GUST", "TEMP", "PMSL", "SNOW", "PACC", "PRATE", "TCC", "CAPE",
                              "WHT", "WDIR", "WPER", "CSPD", "CDIR" };
#define NKEYS ((int)(sizeof(KEYS) / sizeof(KEYS[0])))

/* GRIB fields read, by eccodes shortName (aliases separated by spaces). */
enum { R_U, R_V, R_GUST, R_T, R_P, R_SNOW, R_TP, R_PRATE, R_TCC, R_CAPE, R_SWH, R_MWD, R_MWP,
       R_CSPD, R_CDIR, R_CU, R_CV, NRAW };
static const char *RAW[NRAW] = { "10u", "10v", "gust 10fg i10fg", "2t", "prmsl msl", "csnow", "tp", "prate", "tcc",
                                 "cape", "swh", "mwd dirpw", "mwp perpw", "spc", "dirc", "ucurr", "vcurr" };

typedef struct {
    char *path;
    double lat, lon;
    int n;
    long *times;
    float *vals;        /* NKEYS rows of n values */
} series_t;

typedef struct {
    char *path;
    long begin, end;    /* valid times, epoch seconds */
    int has_box;
    double box[4];      /* minLat, maxLat, minLon, maxLon */
} slot_t;

typedef struct {
    int kind;
    char *app_path, *files_path, *media[2], *cities;
    int width, height;
    char **keys, **values;
    int nsettings;
    int screen_config, selected[MAX_SCREENS];
    int has_area, has_grid;
    double area[4], grid[4];
    float step;
    int target_id, has_target;
    double target_lat, target_lon;
    int has_boat;
    double boat_lat, boat_lon, sog, cog;  /* sog in knots */
    double *route_lat, *route_lon, *edit_lat, *edit_lon;
    int route_n, route_active, edit_n, edit_selected;
    int nav_mode;
    double goto_lat, goto_lon, leg_lat, leg_lon;
    int time_is_now;
    int fullscreen;     /* full screen asked of the view (LandscapeFullScreen) */
    long shown_time;    /* the forecast time shown while it does not follow now */
    slot_t slots[MAX_SLOTS];
    series_t *series[MAX_SCREENS];      /* per screen (a Meteogram's mode) */
} ctl_t;

/* What the HUD is handed: the forecast time shown, and per pane "key\nvalue\n" lines. */
typedef struct {
    int has_time, npanes;
    long time;
    int pane[HUD_PANES];
    char text[HUD_PANES][1024];
} hud_t;

static void hud_compute(ctl_t *c, int only, hud_t *hud);
static void hud_send(JNIEnv *env, jobject self, hud_t *hud, int with_time);
static void fmt_coord(char *buf, size_t size, double v, const char *pos, const char *neg, int width);
static void boat_moved(JNIEnv *env, jobject self, jlong h, double lat, double lon, double speed, double course);

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static ctl_t *ctls[MAX_CTL];
static char *last_files_path;
static locale_t c_locale;
static pthread_once_t c_locale_once = PTHREAD_ONCE_INIT;

static void make_c_locale(void) { c_locale = newlocale(LC_ALL_MASK, "C", (locale_t)0); }

/* Numbers are read and written with a '.' whatever the process locale is. */
static locale_t use_c_locale(void) {
    pthread_once(&c_locale_once, make_c_locale);
    return c_locale != (locale_t)0 ? uselocale(c_locale) : (locale_t)0;
}

static void restore_locale(locale_t old) { if (old != (locale_t)0) uselocale(old); }

/* ---------------------------------------------------------------- helpers */

static char *dupstr(const char *s) { return s ? strdup(s) : NULL; }

static void setstr(char **dst, char *s) { free(*dst); *dst = s; }

/* A malloc'ed copy of a Java string, or NULL for a null string. */
static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    if (u == NULL) return NULL;
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

/* A malloc'ed copy of a Java double array and its length, NULL and 0 for a null array. */
static double *jdoubles(JNIEnv *env, jdoubleArray a, int *n) {
    *n = 0;
    if (a == NULL) return NULL;
    *n = (*env)->GetArrayLength(env, a);
    double *r = malloc(sizeof(double) * (*n > 0 ? *n : 1));
    if (*n > 0) (*env)->GetDoubleArrayRegion(env, a, 0, *n, r);
    return r;
}

static ctl_t *get(jlong h) { return (h > 0 && h < MAX_CTL) ? ctls[h] : NULL; }

static const char *setting(ctl_t *c, const char *key) {
    for (int i = 0; i < c->nsettings; i++)
        if (strcmp(c->keys[i], key) == 0) return c->values[i];
    return NULL;
}

/* "Full screen in landscape": while the setting is on, the view goes full screen when wider than
 * high and leaves it otherwise. Lock held; returns the W4DJNIView method to call after it, or NULL. */
static const char *fullscreen_change(ctl_t *c) {
    const char *v = setting(c, "LandscapeFullScreen");
    int want = v != NULL && strcmp(v, "1") == 0 && c->width > c->height;
    if (want == c->fullscreen) return NULL;
    c->fullscreen = want;
    return want ? "fullScreenOn" : "fullScreenOff";
}

static void free_one_series(series_t *s) {
    if (s) {
        free(s->path);
        free(s->times);
        free(s->vals);
        free(s);
    }
}

static void free_series(ctl_t *c) {
    for (int i = 0; i < MAX_SCREENS; i++) {
        free_one_series(c->series[i]);
        c->series[i] = NULL;
    }
}

static void free_ctl(ctl_t *c) {
    free(c->app_path); free(c->files_path); free(c->media[0]); free(c->media[1]); free(c->cities);
    for (int i = 0; i < c->nsettings; i++) { free(c->keys[i]); free(c->values[i]); }
    free(c->keys); free(c->values);
    free(c->route_lat); free(c->route_lon); free(c->edit_lat); free(c->edit_lon);
    for (int i = 0; i < MAX_SLOTS; i++) free(c->slots[i].path);
    free_series(c);
    free(c);
}

static int valid_pos(double lat, double lon) {
    return lat != NO_DATA && lon != NO_DATA && fabs(lat) <= 90 && fabs(lon) <= 360;
}

/* Calls void method name/sig of self. Returns 0 when the method is missing or threw: a missing
 * method is cleared, a Java exception stays pending for the Java caller. */
static int callback(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    if (self == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, self, m, ap);
    va_end(ap);
    return !(*env)->ExceptionCheck(env);
}

/* ---------------------------------------------------------------- controllers */

static jlong create(JNIEnv *env, int kind, jstring app, jstring files, jint w, jint h, jlong parent) {
    char *a = jstr(env, app), *f = jstr(env, files);
    pthread_mutex_lock(&lock);
    jlong handle = 0;
    ctl_t *c = get(parent);
    if (c != NULL) {
        handle = parent;
    } else {
        for (int i = 1; i < MAX_CTL; i++) {
            if (ctls[i] == NULL) {
                c = calloc(1, sizeof(ctl_t));
                c->target_id = MODE_DISABLED;
                c->route_active = -1;
                c->edit_selected = -1;
                c->time_is_now = 1;
                for (int s = 0; s < MAX_SCREENS; s++) c->selected[s] = NOT_SELECTED;
                ctls[i] = c;
                handle = i;
                break;
            }
        }
    }
    if (c != NULL) {
        c->kind = kind;
        c->width = w;
        c->height = h;
        setstr(&c->app_path, a);
        setstr(&c->files_path, dupstr(f));
        if (f != NULL) setstr(&last_files_path, f);
    } else {
        free(a);
        free(f);
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

static void set_media(JNIEnv *env, jstring p0, jstring p1, jlong h) {
    char *a = jstr(env, p0), *b = jstr(env, p1);
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        setstr(&c->media[0], a);
        setstr(&c->media[1], b);
        a = b = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(a);
    free(b);
}

JNIFN(jlong, jniCreateGribController)(JNIEnv *env, jobject self, jobject assets, jstring appPath, jstring filesPath,
                                      jstring ext0, jstring ext1, jfloat dpi, jfloat dpi2, jint w, jint h,
                                      jfloat dp, jlong parent) {
    (void)self; (void)assets; (void)dpi; (void)dpi2; (void)dp;
    jlong handle = create(env, KIND_GRIB, appPath, filesPath, w, h, parent);
    set_media(env, ext0, ext1, handle);
    return handle;
}

JNIFN(jlong, jniCreateGridController)(JNIEnv *env, jobject self, jobject assets, jstring appPath, jstring filesPath,
                                      jfloat dpi, jfloat dpi2, jint w, jint h, jfloat dp, jlong parent) {
    (void)self; (void)assets; (void)dpi; (void)dpi2; (void)dp;
    return create(env, KIND_GRID, appPath, filesPath, w, h, parent);
}

JNIFN(jlong, jniCreateAreaController)(JNIEnv *env, jobject self, jobject assets, jstring appPath, jstring filesPath,
                                      jfloat dpi, jfloat dpi2, jint w, jint h, jfloat dp, jlong parent) {
    (void)self; (void)assets; (void)dpi; (void)dpi2; (void)dp;
    return create(env, KIND_AREA, appPath, filesPath, w, h, parent);
}

JNIFN(void, jniDeleteController)(JNIEnv *env, jobject self, jlong h) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        ctls[h] = NULL;
        free_ctl(c);
    }
    pthread_mutex_unlock(&lock);
}

JNIFN(void, jniSetViewport)(JNIEnv *env, jobject self, jint w, jint hgt, jlong h) {
    const char *fs = NULL;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) { c->width = w; c->height = hgt; fs = fullscreen_change(c); }
    pthread_mutex_unlock(&lock);
    if (fs != NULL) callback(env, self, fs, "()V");
}

/* Hands the HUD the values at the target, and the forecast time shown when with_time. */
static void hud_update(JNIEnv *env, jobject self, jlong h, int with_time) {
    hud_t hud;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) hud_compute(c, -1, &hud);
    pthread_mutex_unlock(&lock);
    if (c != NULL) hud_send(env, self, &hud, with_time);
}

/* Draws nothing; each frame hands the HUD the forecast time shown and the values at the target. */
JNIFN(void, jniRender)(JNIEnv *env, jobject self, jlong h) { hud_update(env, self, h, 1); }

/* ---------------------------------------------------------------- area and grid */

JNIFN(void, jniSetArea)(JNIEnv *env, jobject self, jdouble minLat, jdouble maxLat, jdouble minLon, jdouble maxLon,
                        jboolean force, jlong h) {
    (void)env; (void)self; (void)force;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL && valid_pos(minLat, minLon) && valid_pos(maxLat, maxLon)) {
        c->area[0] = minLat; c->area[1] = maxLat; c->area[2] = minLon; c->area[3] = maxLon;
        c->has_area = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNIFN(void, jniSetGrid)(JNIEnv *env, jobject self, jdouble minLat, jdouble maxLat, jdouble minLon, jdouble maxLon,
                        jfloat step, jboolean force, jlong h) {
    (void)env; (void)self; (void)force;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        c->grid[0] = minLat; c->grid[1] = maxLat; c->grid[2] = minLon; c->grid[3] = maxLon;
        c->step = step;
        c->has_grid = 1;
    }
    pthread_mutex_unlock(&lock);
}

/* Both come from the UI thread (the grid editors), so updateGrid is called on it directly. */
static void grid_changed(JNIEnv *env, jobject self, jlong h, int fit, float step) {
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    int call = 0;
    float g[5] = { 0 };
    if (c != NULL) {
        if (fit && c->has_area) {
            memcpy(c->grid, c->area, sizeof(c->grid));
            c->has_grid = 1;
        }
        if (!fit && step > 0) c->step = step;
        if (c->has_grid && c->step > 0) {
            for (int i = 0; i < 4; i++) g[i] = (float)c->grid[i];
            g[4] = c->step;
            call = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    if (call) callback(env, self, "updateGrid", "(FFFFF)V", (double)g[0], (double)g[1], (double)g[2], (double)g[3], (double)g[4]);
}

JNIFN(void, jniSetGridStep)(JNIEnv *env, jobject self, jfloat step, jlong h) { grid_changed(env, self, h, 0, step); }

JNIFN(void, jniFitGrid)(JNIEnv *env, jobject self, jboolean animate, jlong h) {
    (void)animate;
    grid_changed(env, self, h, 1, 0);
}

/* ---------------------------------------------------------------- touch: nothing is drawn, nothing is hit */

JNIFN(void, jniSingleTapEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; }
JNIFN(void, jniDoubleTapEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; }
JNIFN(void, jniSpanEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat s, jfloat p, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)s; (void)p; (void)h; }
JNIFN(void, jniFlingEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat vx, jfloat vy, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)vx; (void)vy; (void)h; }
JNIFN(void, jniMoveEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat dx, jfloat dy, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)dx; (void)dy; (void)h; }
JNIFN(void, jniScrollEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat v, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)v; (void)h; }
JNIFN(void, jniOnTouchUp)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; }
JNIFN(void, jniOnTouchDownButton)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; }
JNIFN(void, jniOnTouchUpButton)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; }
JNIFN(jboolean, jniOnTouchDown)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; return JNI_FALSE; }
JNIFN(jboolean, jniTestTouchOnButton)(JNIEnv *env, jobject self, jfloat x, jfloat y, jlong h) { (void)env; (void)self; (void)x; (void)y; (void)h; return JNI_FALSE; }
JNIFN(void, jniOnScaleEnd)(JNIEnv *env, jobject self, jlong h) { (void)env; (void)self; (void)h; }

/* ---------------------------------------------------------------- instruments and position */

JNIFN(jint, jniUpdateMediaPaths)(JNIEnv *env, jobject self, jstring p0, jstring p1, jlong h) {
    (void)self;
    set_media(env, p0, p1, h);
    return 0;
}

/* Only drawn by the engine: nothing here reads them. */
JNIFN(void, jniUpdateGoto)(JNIEnv *env, jobject self, jdouble curLat, jdouble curLon, jdouble toLat, jdouble toLon, jlong h) { (void)env; (void)self; (void)curLat; (void)curLon; (void)toLat; (void)toLon; (void)h; }
JNIFN(void, jniUpdateOrientationData)(JNIEnv *env, jobject self, jdouble heading, jdouble a, jdouble b, jlong h) { (void)env; (void)self; (void)heading; (void)a; (void)b; (void)h; }
JNIFN(void, jniUpdateAWindData)(JNIEnv *env, jobject self, jdouble dir, jdouble speed, jlong h) { (void)env; (void)self; (void)dir; (void)speed; (void)h; }
JNIFN(void, jniUpdateTWindData)(JNIEnv *env, jobject self, jdouble dir, jdouble speed, jlong h) { (void)env; (void)self; (void)dir; (void)speed; (void)h; }
JNIFN(void, jniUpdateBoatSpeed)(JNIEnv *env, jobject self, jdouble speed, jlong h) { (void)env; (void)self; (void)speed; (void)h; }

static void set_boat(ctl_t *c, double lat, double lon) {
    c->has_boat = valid_pos(lat, lon);
    if (c->has_boat) { c->boat_lat = lat; c->boat_lon = lon; }
}

JNIFN(void, jniUpdateGpsLocation)(JNIEnv *env, jobject self, jdouble lat, jdouble lon, jlong h) {
    boat_moved(env, self, h, lat, lon, NAN, NAN);
}

/* GribViewController.updateGpsData passes latitude, longitude, speed (m/s), course. */
JNIFN(void, jniUpdateGpsData)(JNIEnv *env, jobject self, jdouble lat, jdouble lon, jdouble speed, jdouble course, jlong h) {
    boat_moved(env, self, h, lat, lon, speed, course);
}

JNIFN(void, jniUpdateInstrumentValues)(JNIEnv *env, jobject self, jboolean recursive, jlong h) {
    (void)recursive;
    hud_update(env, self, h, 0);
}

/* true: the forecast time shown follows now (within the loaded GRIBs' times); false: it stays
 * where it is. The HUD gets the new time and values. */
JNIFN(jboolean, jniTimeIsNow)(JNIEnv *env, jobject self, jboolean isNow, jlong h) {
    hud_t hud;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        if (!isNow) {
            hud_compute(c, HUD_PANES, &hud);
            c->shown_time = hud.time;
        }
        c->time_is_now = isNow;
        hud_compute(c, -1, &hud);
    }
    pthread_mutex_unlock(&lock);
    if (c != NULL) hud_send(env, self, &hud, 1);
    return isNow;
}

/* ---------------------------------------------------------------- settings, screens, context */

JNIFN(jboolean, jniPutSetting)(JNIEnv *env, jobject self, jstring key, jstring value, jlong h) {
    char *k = jstr(env, key), *v = jstr(env, value);
    const char *fs = NULL;
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL && k != NULL) {
        if (v == NULL) v = strdup("");
        int i;
        for (i = 0; i < c->nsettings && strcmp(c->keys[i], k) != 0; i++) ;
        if (i == c->nsettings) {
            c->keys = realloc(c->keys, sizeof(char *) * (c->nsettings + 1));
            c->values = realloc(c->values, sizeof(char *) * (c->nsettings + 1));
            c->keys[i] = k;
            c->values[i] = NULL;
            c->nsettings++;
            k = NULL;
        }
        setstr(&c->values[i], v);
        v = NULL;
        ok = JNI_TRUE;
        fs = fullscreen_change(c);
    }
    pthread_mutex_unlock(&lock);
    free(k);
    free(v);
    if (fs != NULL) callback(env, self, fs, "()V");
    return ok;
}

JNIFN(jstring, jniGetW4DContext)(JNIEnv *env, jobject self, jlong h) {
    (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    const char *zone = c != NULL ? setting(c, "ZoneContext") : NULL;
    char *s = strdup(zone != NULL ? zone : "");
    pthread_mutex_unlock(&lock);
    jstring r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}

JNIFN(void, jniSetScreenConfiguration)(JNIEnv *env, jobject self, jint config, jlong h) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) c->screen_config = config;
    pthread_mutex_unlock(&lock);
}

JNIFN(jint, jniGetScreenSelected)(JNIEnv *env, jobject self, jlong h) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    jint r = c != NULL ? c->screen_config : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIFN(void, jniSelectGrib)(JNIEnv *env, jobject self, jint screen, jint slot, jlong h) {
    hud_t hud;
    int send = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL && screen >= 0 && screen < MAX_SCREENS) {
        c->selected[screen] = slot;
        hud_compute(c, screen, &hud);
        send = 1;
    }
    pthread_mutex_unlock(&lock);
    if (send) hud_send(env, self, &hud, 0);
}

/* ---------------------------------------------------------------- GRIB files */

static long grib_epoch(codes_handle *g, const char *dateKey, const char *timeKey, int *ok) {
    long d = 0, t = 0;
    if (codes_get_long(g, dateKey, &d) != 0 || codes_get_long(g, timeKey, &t) != 0) { *ok = 0; return 0; }
    struct tm tm = { 0 };
    tm.tm_year = (int)(d / 10000) - 1900;
    tm.tm_mon = (int)(d / 100 % 100) - 1;
    tm.tm_mday = (int)(d % 100);
    tm.tm_hour = (int)(t / 100);
    tm.tm_min = (int)(t % 100);
    *ok = 1;
    return (long)timegm(&tm);
}

static int raw_index(const char *shortName) {
    for (int r = 0; r < NRAW; r++) {
        const char *p = RAW[r];
        size_t n = strlen(shortName);
        while (*p) {
            size_t len = strcspn(p, " ");
            if (len == n && strncmp(p, shortName, n) == 0) return r;
            p += len;
            while (*p == ' ') p++;
        }
    }
    return -1;
}

/* Reads the begin and end valid times and the reference time of a GRIB file, and the box of its
 * first grid. Returns the number of messages read, -1 if the file cannot be opened. */
static int grib_times(const char *path, long *begin, long *end, long *ref, slot_t *slot) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    int err = 0, count = 0;
    codes_handle *g;
    while ((g = codes_handle_new_from_file(NULL, f, PRODUCT_GRIB, &err)) != NULL) {
        int ok1, ok2;
        long v = grib_epoch(g, "validityDate", "validityTime", &ok1);
        long r = grib_epoch(g, "dataDate", "dataTime", &ok2);
        if (ok1 && ok2) {
            if (count == 0 || v < *begin) *begin = v;
            if (count == 0 || v > *end) *end = v;
            if (count == 0 || r < *ref) *ref = r;
            if (count == 0) {
                double la1, la2, lo1, lo2;
                if (codes_get_double(g, "latitudeOfFirstGridPointInDegrees", &la1) == 0 &&
                    codes_get_double(g, "latitudeOfLastGridPointInDegrees", &la2) == 0 &&
                    codes_get_double(g, "longitudeOfFirstGridPointInDegrees", &lo1) == 0 &&
                    codes_get_double(g, "longitudeOfLastGridPointInDegrees", &lo2) == 0) {
                    long west = 0;      /* scanning east to west: the first point is the east end */
                    if (codes_get_long(g, "iScansNegatively", &west) == 0 && west) { double x = lo1; lo1 = lo2; lo2 = x; }
                    slot->box[0] = fmin(la1, la2); slot->box[1] = fmax(la1, la2);
                    slot->box[2] = lo1; slot->box[3] = lo2;
                    slot->has_box = 1;
                }
            }
            count++;
        }
        codes_handle_delete(g);
    }
    fclose(f);
    return count;
}

static float to_deg(double rad) { return (float)fmod(rad * 180.0 / M_PI + 360.0, 360.0); }

/* The series of every Meteogram key at lat/lon: the sorted valid times of all the messages, and
 * per key the value at the nearest grid point, NO_VALUE where the file holds none. */
static series_t *read_series(const char *path, double lat, double lon) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    int n = 0, cap = 0, nraw = 0, rawcap = 0, err = 0;
    long *times = NULL;
    struct { int r; long t; double v; } *raw = NULL;
    codes_handle *g;
    while ((g = codes_handle_new_from_file(NULL, f, PRODUCT_GRIB, &err)) != NULL) {
        int ok;
        long t = grib_epoch(g, "validityDate", "validityTime", &ok);
        if (ok) {
            int i;
            for (i = 0; i < n && times[i] != t; i++) ;
            if (i == n) {
                if (n == cap) times = realloc(times, sizeof(long) * (cap = cap * 2 + 16));
                times[n++] = t;
            }
            char name[64];
            size_t len = sizeof(name);
            int r = codes_get_string(g, "shortName", name, &len) == 0 ? raw_index(name) : -1;
            double olat, olon, value, dist, missing = 9999;
            long bitmap = 0;
            int idx;
            if (r >= 0 && codes_grib_nearest_find_multiple(g, 0, &lat, &lon, 1, &olat, &olon, &value, &dist, &idx) == 0) {
                codes_get_double(g, "missingValue", &missing);
                codes_get_long(g, "bitmapPresent", &bitmap);
                if (!(bitmap && value == missing)) {
                    if (nraw == rawcap) raw = realloc(raw, sizeof(*raw) * (rawcap = rawcap * 2 + 16));
                    raw[nraw].r = r; raw[nraw].t = t; raw[nraw].v = value;
                    nraw++;
                }
            }
        }
        codes_handle_delete(g);
    }
    fclose(f);
    if (n == 0) { free(times); free(raw); return NULL; }
    for (int i = 1; i < n; i++)          /* insertion sort: few times */
        for (int j = i; j > 0 && times[j - 1] > times[j]; j--) { long x = times[j]; times[j] = times[j - 1]; times[j - 1] = x; }
    double *rv = malloc(sizeof(double) * NRAW * n);
    for (int i = 0; i < NRAW * n; i++) rv[i] = NAN;
    for (int k = 0; k < nraw; k++) {
        int i;
        for (i = 0; times[i] != raw[k].t; i++) ;
        if (isnan(rv[raw[k].r * n + i])) rv[raw[k].r * n + i] = raw[k].v;
    }
    free(raw);
    series_t *s = calloc(1, sizeof(series_t));
    s->path = strdup(path);
    s->lat = lat;
    s->lon = lon;
    s->n = n;
    s->times = times;
    s->vals = malloc(sizeof(float) * NKEYS * n);
#define RV(r) rv[(r) * n + i]
#define HAS(r) (!isnan(RV(r)))
    for (int i = 0; i < n; i++) {
        float *v = s->vals + i;
        for (int k = 0; k < NKEYS; k++) v[k * n] = NO_VALUE;
        if (HAS(R_U) && HAS(R_V)) {
            v[0 * n] = (float)(hypot(RV(R_U), RV(R_V)) * MS_TO_KT);
            v[1 * n] = to_deg(atan2(-RV(R_U), -RV(R_V)));      /* where the wind comes from */
        }
        if (HAS(R_GUST)) v[2 * n] = (float)(RV(R_GUST) * MS_TO_KT);
        if (HAS(R_T)) v[3 * n] = (float)(RV(R_T) - 273.15);
        if (HAS(R_P)) v[4 * n] = (float)(RV(R_P) / 100.0);
        if (HAS(R_SNOW)) v[5 * n] = (float)(RV(R_SNOW) * 100.0);
        if (HAS(R_TP)) v[6 * n] = (float)RV(R_TP);
        if (HAS(R_PRATE)) v[7 * n] = (float)(RV(R_PRATE) * 3600.0);
        else if (HAS(R_TP) && i > 0) v[7 * n] = (float)(RV(R_TP) * 3600.0 / (times[i] - times[i - 1]));
        if (HAS(R_TCC)) v[8 * n] = (float)RV(R_TCC);
        if (HAS(R_CAPE)) v[9 * n] = (float)RV(R_CAPE);
        if (HAS(R_SWH)) v[10 * n] = (float)RV(R_SWH);
        if (HAS(R_MWD)) v[11 * n] = (float)RV(R_MWD);
        if (HAS(R_MWP)) v[12 * n] = (float)RV(R_MWP);
        if (HAS(R_CSPD)) v[13 * n] = (float)(RV(R_CSPD) * MS_TO_KT);
        if (HAS(R_CDIR)) v[14 * n] = (float)RV(R_CDIR);
        if (HAS(R_CU) && HAS(R_CV)) {
            v[13 * n] = (float)(hypot(RV(R_CU), RV(R_CV)) * MS_TO_KT);
            v[14 * n] = to_deg(atan2(RV(R_CU), RV(R_CV)));     /* where the current goes */
        }
    }
#undef RV
#undef HAS
    free(rv);
    return s;
}

JNIFN(jstring, jniLoadGrib)(JNIEnv *env, jobject self, jstring file, jstring citiesFile, jint slot, jlong h) {
    char *path = jstr(env, file), *cities = jstr(env, citiesFile);
    char text[96] = "";
    slot_t s = { 0 };
    long begin = 0, end = 0, ref = 0;
    int count = path != NULL ? grib_times(path, &begin, &end, &ref, &s) : -1;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL && count > 0 && slot >= 0 && slot < MAX_SLOTS) {
        free(c->slots[slot].path);
        s.path = path;
        s.begin = begin;
        s.end = end;
        path = NULL;
        c->slots[slot] = s;
        setstr(&c->cities, cities);
        cities = NULL;
        free_series(c);
    }
    hud_t hud;
    int send = c != NULL && c->kind == KIND_GRIB && count > 0;
    if (send) hud_compute(c, HUD_PANES, &hud);
    pthread_mutex_unlock(&lock);
    free(path);
    free(cities);
    if (count <= 0) return NULL;
    snprintf(text, sizeof(text), "%ld\n%ld\n%ld", begin, end, ref);
    jstring r = (*env)->NewStringUTF(env, text);
    /* The HUD clock shows the forecast time of what is loaded. */
    if (r != NULL && send) hud_send(env, self, &hud, 1);
    return r;
}

JNIFN(void, jniDeleteGribs)(JNIEnv *env, jobject self, jlong h) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        for (int i = 0; i < MAX_SLOTS; i++) {
            free(c->slots[i].path);
            memset(&c->slots[i], 0, sizeof(slot_t));
        }
        free_series(c);
    }
    pthread_mutex_unlock(&lock);
}

/* The loaded slot shown on screen `mode`, else the first loaded one; -1 if none. */
static int screen_slot(ctl_t *c, int mode) {
    if (mode >= 0 && mode < MAX_SCREENS) {
        int s = c->selected[mode];
        if (s >= 0 && s < MAX_SLOTS && c->slots[s].path != NULL) return s;
    }
    for (int s = 0; s < MAX_SLOTS; s++)
        if (c->slots[s].path != NULL) return s;
    return -1;
}

/* The series at the target (else the boat, else the middle of the GRIB) for screen `mode`,
 * with the lock held. */
static series_t *target_series(ctl_t *c, int mode) {
    int s = screen_slot(c, mode);
    if (s < 0) return NULL;
    slot_t *slot = &c->slots[s];
    double lat = 0, lon = 0;
    if (c->target_id == MODE_GPS && c->has_boat) { lat = c->boat_lat; lon = c->boat_lon; }
    else if (c->has_target) { lat = c->target_lat; lon = c->target_lon; }
    else if (c->has_boat) { lat = c->boat_lat; lon = c->boat_lon; }
    else if (slot->has_box) {
        /* A grid that runs east across 180/0 has its last longitude below its first one. */
        double west = slot->box[2], east = slot->box[3];
        if (east < west) east += 360;
        lat = (slot->box[0] + slot->box[1]) / 2;
        lon = fmod((west + east) / 2 + 540, 360) - 180;
    }
    int i = (mode >= 0 && mode < MAX_SCREENS) ? mode : 0;
    series_t *cur = c->series[i];
    if (cur == NULL || strcmp(cur->path, slot->path) != 0 || cur->lat != lat || cur->lon != lon) {
        free_one_series(cur);
        c->series[i] = read_series(slot->path, lat, lon);
    }
    return c->series[i];
}

static int key_index(const char *key) {
    for (int k = 0; key != NULL && k < NKEYS; k++)
        if (strcmp(KEYS[k], key) == 0) return k;
    return -1;
}

JNIFN(jfloatArray, jniGetTargetGribValues)(JNIEnv *env, jobject self, jstring key, jint mode, jlong h) {
    (void)self;
    char *k = jstr(env, key);
    int ki = key_index(k), n = 0;
    float *out = NULL;
    free(k);
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    series_t *s = c != NULL ? target_series(c, mode) : NULL;
    if (s != NULL) {
        n = s->n;
        out = malloc(sizeof(float) * n);
        for (int i = 0; i < n; i++) out[i] = ki >= 0 ? s->vals[ki * n + i] : NO_VALUE;
    }
    pthread_mutex_unlock(&lock);
    if (out == NULL) return NULL;
    jfloatArray r = (*env)->NewFloatArray(env, n);
    if (r != NULL) (*env)->SetFloatArrayRegion(env, r, 0, n, out);
    free(out);
    return r;
}

JNIFN(jlongArray, jniGetGribTimeSeries)(JNIEnv *env, jobject self, jint mode, jstring key, jlong h) {
    (void)self; (void)key;
    int n = 0;
    jlong *out = NULL;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    series_t *s = c != NULL ? target_series(c, mode) : NULL;
    if (s != NULL) {
        n = s->n;
        out = malloc(sizeof(jlong) * n);
        for (int i = 0; i < n; i++) out[i] = s->times[i];
    }
    pthread_mutex_unlock(&lock);
    if (out == NULL) return NULL;
    jlongArray r = (*env)->NewLongArray(env, n);
    if (r != NULL) (*env)->SetLongArrayRegion(env, r, 0, n, out);
    free(out);
    return r;
}

/* ---------------------------------------------------------------- HUD: time and instruments */

static int is_direction(int k) { return k == 1 || k == 11 || k == 14; }      /* TWD, WDIR, CDIR */

/* A unit: factor and offset from the unit of the series, and format; a factor of 0 is the Beaufort scale. */
typedef struct { double factor, offset; const char *format; } unit_t;
#define WIND_UNITS { { 1 / MS_TO_KT, 0, "%.1f m/s" }, { 1, 0, "%.1f kt" }, { KMH_PER_KT, 0, "%.1f km/h" }, { 0, 0, "%.0f Bf" } }

/* Per Meteogram key (directions have none): the global setting that chooses its unit (NULL: fixed),
 * its default choice, and the choices in the order of the setting's array in res/values/arrays.xml. */
static const struct { const char *setting; int def, n; unit_t units[4]; } UNITS[NKEYS] = {
    { "WindUnit", 1, 4, WIND_UNITS }, { NULL }, { "WindUnit", 1, 4, WIND_UNITS },
    { "TemperatureUnit", 0, 2, { { 1, 0, "%.1f \xc2\xb0""C" }, { 1.8, 32, "%.1f \xc2\xb0""F" } } },
    { NULL, 0, 1, { { 1, 0, "%.1f hPa" } } }, { NULL, 0, 1, { { 1, 0, "%.0f %%" } } },
    { "PrecipitationsUnit", 0, 2, { { 1, 0, "%.1f mm" }, { 1 / 25.4, 0, "%.2f in" } } },
    { "PrecipitationsUnit", 0, 2, { { 1, 0, "%.1f mm/h" }, { 1 / 25.4, 0, "%.2f in/h" } } },
    { NULL, 0, 1, { { 1, 0, "%.0f %%" } } }, { NULL, 0, 1, { { 1, 0, "%.0f J/kg" } } },
    { "WavesHeightUnit", 0, 2, { { 1, 0, "%.1f m" }, { 1 / 0.3048, 0, "%.1f ft" } } }, { NULL },
    { NULL, 0, 1, { { 1, 0, "%.1f s" } } },
    { "CurrentsUnit", 0, 3, { { 1, 0, "%.1f kt" }, { 1 / MS_TO_KT, 0, "%.1f m/s" }, { KMH_PER_KT, 0, "%.1f km/h" } } },
    { NULL } };

/* Formats v, a value of key k in the unit of its series, in the unit that the settings choose. */
static void fmt_value(ctl_t *c, int k, float v, char *buf, size_t size) {
    const char *choice = UNITS[k].setting != NULL ? setting(c, UNITS[k].setting) : NULL;
    int i = choice != NULL ? atoi(choice) : UNITS[k].def;
    const unit_t *u = &UNITS[k].units[i >= 0 && i < UNITS[k].n ? i : UNITS[k].def];
    snprintf(buf, size, u->format, u->factor > 0 ? v * u->factor + u->offset : fmin(12, round(pow(v / MS_TO_KT / 0.836, 2.0 / 3))));
}

/* The value of key k of s at time t: linear between the valid times around it (a direction along
 * the shorter arc), NO_VALUE where one of the two has none. */
static float value_at(series_t *s, int k, long t) {
    int n = s->n;
    float *v = s->vals + k * n;
    if (t <= s->times[0]) return v[0];
    for (int i = 1; i < n; i++) {
        if (t > s->times[i]) continue;
        if (t == s->times[i]) return v[i];
        if (v[i - 1] == NO_VALUE || v[i] == NO_VALUE) return NO_VALUE;
        double f = (double)(t - s->times[i - 1]) / (double)(s->times[i] - s->times[i - 1]), d = v[i] - v[i - 1];
        if (is_direction(k)) return (float)fmod(v[i - 1] + f * (fmod(d + 540, 360) - 180) + 360, 360);
        return (float)(v[i - 1] + f * d);
    }
    return v[n - 1];
}

/* Works out, with the lock held, the forecast time shown (now or the time it was left at, within
 * the loaded GRIBs' valid times) and the values at the target at that time of pane `only`'s model,
 * or of every pane in use when only is -1, or of none when it is HUD_PANES. A pane that shows
 * navigation data gets none. */
static void hud_compute(ctl_t *c, int only, hud_t *hud) {
    memset(hud, 0, sizeof(*hud));
    if (c->kind != KIND_GRIB) return;
    long lo = 0, hi = 0;
    for (int s = 0; s < MAX_SLOTS; s++) {
        if (c->slots[s].path == NULL) continue;
        if (!hud->has_time || c->slots[s].begin < lo) lo = c->slots[s].begin;
        if (!hud->has_time || c->slots[s].end > hi) hi = c->slots[s].end;
        hud->has_time = 1;
    }
    if (!hud->has_time) return;
    long t = c->time_is_now ? (long)time(NULL) : c->shown_time;
    hud->time = t < lo ? lo : t > hi ? hi : t;
    locale_t old = use_c_locale();
    int panes = c->screen_config > 0 ? 2 : 1;
    for (int p = 0; p < HUD_PANES; p++) {
        if (only >= 0 ? p != only : p >= panes) continue;
        if (c->selected[p] == -1) continue;
        series_t *s = target_series(c, p);
        if (s == NULL) continue;
        char *text = hud->text[hud->npanes];
        size_t len = 0;
        text[0] = 0;
        for (int k = 0; k < NKEYS; k++) {
            char value[32] = "-----";
            float v = value_at(s, k, hud->time);
            if (v != NO_VALUE && is_direction(k)) snprintf(value, sizeof(value), "%03ld\xc2\xb0", lround(v) % 360);
            else if (v != NO_VALUE) fmt_value(c, k, v, value, sizeof(value));
            len += snprintf(text + len, sizeof(hud->text[0]) - len, "%s\n%s\n", KEYS[k], value);
        }
        /* LAT and LON: where the values are, the target's position. */
        char lat[32], lon[32];
        fmt_coord(lat, sizeof(lat), s->lat, "N", "S", 2);
        fmt_coord(lon, sizeof(lon), s->lon, "E", "W", 3);
        snprintf(text + len, sizeof(hud->text[0]) - len, "LAT\n%s\nLON\n%s\n", lat, lon);
        hud->pane[hud->npanes++] = p;
    }
    restore_locale(old);
}

/* Hands the HUD (without the lock) the forecast time shown, when with_time, and each pane's values. */
static void hud_send(JNIEnv *env, jobject self, hud_t *hud, int with_time) {
    if (with_time && hud->has_time &&
        !callback(env, self, "updateTime", "(JFZ)V", (jlong)hud->time, 1.0, (jboolean)JNI_FALSE)) return;
    for (int i = 0; i < hud->npanes; i++) {
        jstring s = (*env)->NewStringUTF(env, hud->text[i]);
        if (s == NULL) return;
        int ok = callback(env, self, "updateInstruments", "(Ljava/lang/String;I)V", s, (jint)hud->pane[i]);
        (*env)->DeleteLocalRef(env, s);
        if (!ok) return;
    }
}

/* ---------------------------------------------------------------- target, goto and route */

static double rad(double d) { return d * M_PI / 180.0; }

static double gc_distance(double lat1, double lon1, double lat2, double lon2) {      /* in nm */
    double dlat = rad(lat2 - lat1), dlon = rad(lon2 - lon1);
    double a = sin(dlat / 2) * sin(dlat / 2) + cos(rad(lat1)) * cos(rad(lat2)) * sin(dlon / 2) * sin(dlon / 2);
    return 2 * EARTH_NM * atan2(sqrt(a), sqrt(1 - a));
}

static double gc_bearing(double lat1, double lon1, double lat2, double lon2) {       /* initial, degrees */
    double dlon = rad(lon2 - lon1);
    double y = sin(dlon) * cos(rad(lat2));
    double x = cos(rad(lat1)) * sin(rad(lat2)) - sin(rad(lat1)) * cos(rad(lat2)) * cos(dlon);
    return to_deg(atan2(y, x));
}

/* Distance of point 3 from the great circle 1 -> 2, in nm, positive right of the track. */
static double gc_xte(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {
    double d13 = gc_distance(lat1, lon1, lat3, lon3) / EARTH_NM;
    double t13 = rad(gc_bearing(lat1, lon1, lat3, lon3)), t12 = rad(gc_bearing(lat1, lon1, lat2, lon2));
    return asin(sin(d13) * sin(t13 - t12)) * EARTH_NM;
}

static void fmt_coord(char *buf, size_t size, double v, const char *pos, const char *neg, int width) {
    if (width == 3 && v > 180) v -= 360;
    double a = fabs(v);
    int d = (int)a, m = (int)((a - d) * 60), s = (int)((a - d) * 3600 - m * 60);
    snprintf(buf, size, "%s %0*d\xc2\xb0%02d'%02d\"", v < 0 ? neg : pos, width, d, m, s);
}

static void fmt_eta(char *t, char *d, size_t size, double hours) {
    if (!(hours >= 0 && hours < 24 * 365)) { snprintf(t, size, "---"); snprintf(d, size, "---"); return; }
    time_t at = time(NULL) + (time_t)(hours * 3600);
    struct tm tm;
    gmtime_r(&at, &tm);
    strftime(t, size, "%H:%M", &tm);
    strftime(d, size, "%d/%m", &tm);
}

typedef struct {
    char text[1024];
    int send;
    double range, speed, bearing, xte, boat_lat, boat_lon, dest_lat, dest_lon;
    int is_route;
} nav_t;

/* Works out the navigation data of the current mode, with the lock held. */
static void nav_compute(ctl_t *c, nav_t *nav) {
    locale_t old = use_c_locale();
    const char *mode = c->nav_mode == NAV_MODE_GOTO ? "Goto" : c->nav_mode == NAV_MODE_ROUTE ? "Route" : "Free";
    const char *u = setting(c, "DistanceUnit");
    int unit = u != NULL ? atoi(u) : 0;
    double factor = unit == 1 ? 1.8519840240478516 : unit == 2 ? 1.1507694721221924 : 1.0;
    const char *uname = unit == 1 ? "km" : unit == 2 ? "mi" : "nm";
    char wlat[32] = "---", wlon[32] = "---", dtw[32] = "---", btw[32] = "---", xte[32] = "---", dtr[32] = "---";
    char eta[16], eda[16], eta0[16], edt0[16];
    int has_dest = 0, wpi = -1;
    double dest_lat = 0, dest_lon = 0, from_lat = 0, from_lon = 0, rest = 0;
    fmt_eta(eta, eda, sizeof(eta), -1);
    fmt_eta(eta0, edt0, sizeof(eta0), -1);
    memset(nav, 0, sizeof(*nav));
    if (c->nav_mode == NAV_MODE_GOTO) {
        has_dest = 1;
        dest_lat = c->goto_lat; dest_lon = c->goto_lon;
        from_lat = c->leg_lat; from_lon = c->leg_lon;
    }
    if (c->nav_mode == NAV_MODE_ROUTE && c->route_active >= 0 && c->route_active < c->route_n) {
        has_dest = 1;
        wpi = c->route_active;
        dest_lat = c->route_lat[wpi]; dest_lon = c->route_lon[wpi];
        if (wpi > 0) { from_lat = c->route_lat[wpi - 1]; from_lon = c->route_lon[wpi - 1]; }
        else { from_lat = c->boat_lat; from_lon = c->boat_lon; }
        for (int i = wpi + 1; i < c->route_n; i++)
            rest += gc_distance(c->route_lat[i - 1], c->route_lon[i - 1], c->route_lat[i], c->route_lon[i]);
    }
    if (has_dest) {
        fmt_coord(wlat, sizeof(wlat), dest_lat, "N", "S", 2);
        fmt_coord(wlon, sizeof(wlon), dest_lon, "E", "W", 3);
    }
    if (has_dest && c->has_boat) {
        double d = gc_distance(c->boat_lat, c->boat_lon, dest_lat, dest_lon);
        double b = gc_bearing(c->boat_lat, c->boat_lon, dest_lat, dest_lon);
        double x = (c->nav_mode == NAV_MODE_ROUTE && wpi == 0) ? 0 : gc_xte(from_lat, from_lon, dest_lat, dest_lon, c->boat_lat, c->boat_lon);
        if (gc_distance(from_lat, from_lon, dest_lat, dest_lon) < 1e-6) x = 0;
        snprintf(dtw, sizeof(dtw), "%.1f %s", d * factor, uname);
        snprintf(btw, sizeof(btw), "%03d\xc2\xb0", (int)lround(b) % 360);
        snprintf(xte, sizeof(xte), "%.2f %s", fabs(x) * factor, uname);
        double sog = c->sog != NO_DATA ? c->sog : 0;
        if (sog > 0.1) {
            fmt_eta(eta0, edt0, sizeof(eta0), d / sog);
            fmt_eta(eta, eda, sizeof(eta), (d + rest) / sog);
        }
        if (c->nav_mode == NAV_MODE_ROUTE) snprintf(dtr, sizeof(dtr), "%.1f %s", (d + rest) * factor, uname);
        nav->send = 1;
        nav->range = d;
        nav->speed = (c->cog != NO_DATA) ? sog * cos(rad(c->cog - b)) : sog;
        nav->bearing = b;
        nav->xte = x;
        nav->is_route = c->nav_mode == NAV_MODE_ROUTE;
        nav->boat_lat = c->boat_lat; nav->boat_lon = c->boat_lon;
        nav->dest_lat = dest_lat; nav->dest_lon = dest_lon;
    }
    snprintf(nav->text, sizeof(nav->text),
             "NavMode\n%s\nWLAT\n%s\nWLON\n%s\nDTW\n%s\nBTW\n%s\nXTE\n%s\nETA\n%s\nEDA\n%s\nWPI\n%d\nDTR\n%s\n"
             "NavEnabled\n%s\nETA0\n%s\nEDT0\n%s\n",
             mode, wlat, wlon, dtw, btw, xte, eta, eda, wpi, dtr, c->nav_mode == NAV_MODE_ROUTE ? "1" : "0", eta0, edt0);
    restore_locale(old);
}

/* Hands the navigation data to the Java side (without the lock), then the goto sentence data. */
static void nav_send(JNIEnv *env, jobject self, nav_t *nav) {
    jstring s = (*env)->NewStringUTF(env, nav->text);
    if (s == NULL) return;
    int ok = callback(env, self, "updateNavDatas", "(Ljava/lang/String;)V", s);
    (*env)->DeleteLocalRef(env, s);
    if (ok && nav->send)
        callback(env, self, "sendGoto", "(DDDDZDDDD)V", nav->range, nav->speed, nav->bearing, nav->xte,
                 (jboolean)nav->is_route, nav->boat_lat, nav->boat_lon, nav->dest_lat, nav->dest_lon);
}

/* A fix (speed in m/s and course NAN when it has none): in GPS mode the target follows the boat,
 * and while navigating the leg is worked out again and handed on (updateNavDatas, sendGoto). */
static void boat_moved(JNIEnv *env, jobject self, jlong h, double lat, double lon, double speed, double course) {
    nav_t nav;
    hud_t hud;
    int follow = 0, navigating = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        set_boat(c, lat, lon);
        if (!isnan(speed)) {
            c->sog = speed != NO_DATA ? speed * MS_TO_KT : NO_DATA;
            c->cog = course;
        }
        follow = c->target_id == MODE_GPS && c->has_boat;
        if (follow) {
            c->target_lat = lat; c->target_lon = lon;
            c->has_target = 1;
            hud_compute(c, -1, &hud);
        }
        navigating = c->nav_mode != NAV_FREE;
        if (navigating) nav_compute(c, &nav);
    }
    pthread_mutex_unlock(&lock);
    if (follow && callback(env, self, "updateTargetLocation", "(DD)V", lat, lon)) hud_send(env, self, &hud, 0);
    if (navigating && !(*env)->ExceptionCheck(env)) nav_send(env, self, &nav);
}

JNIFN(void, jniGoTo)(JNIEnv *env, jobject self, jint lat, jint lon, jint code, jlong h) {
    (void)lat; (void)lon;
    nav_t nav;
    int send = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL && code != NAV_MOVE) {     /* a move only centres the map, which is not drawn */
        double tlat = c->target_lat, tlon = c->target_lon;
        int has = c->has_target;
        if (c->target_id == MODE_GPS) { has = c->has_boat; tlat = c->boat_lat; tlon = c->boat_lon; }
        if (code == NAV_CANCEL) {
            c->nav_mode = NAV_FREE;
        } else if ((code == NAV_GOTO || code == NAV_RESTART) && has) {
            /* A restart starts the leg again from where the boat is now. */
            c->nav_mode = NAV_MODE_GOTO;
            c->goto_lat = tlat; c->goto_lon = tlon;
            c->leg_lat = c->has_boat ? c->boat_lat : tlat;
            c->leg_lon = c->has_boat ? c->boat_lon : tlon;
        }
        /* The navigation data is always handed on, so every key the fragments read is there. */
        nav_compute(c, &nav);
        send = 1;
    }
    pthread_mutex_unlock(&lock);
    if (send) nav_send(env, self, &nav);
}

/* The int is the active waypoint index (-1 for none), not a count: RouteFragment.activateRoute. */
JNIFN(void, jniSetRoute)(JNIEnv *env, jobject self, jdoubleArray lats, jdoubleArray lons, jint active, jlong h) {
    int n1, n2;
    double *la = jdoubles(env, lats, &n1), *lo = jdoubles(env, lons, &n2);
    nav_t nav;
    int send = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        free(c->route_lat); free(c->route_lon);
        c->route_lat = la; c->route_lon = lo;
        la = lo = NULL;
        c->route_n = n1 < n2 ? n1 : n2;
        c->route_active = active;
        c->nav_mode = NAV_MODE_ROUTE;
        nav_compute(c, &nav);
        send = 1;
    }
    pthread_mutex_unlock(&lock);
    free(la);
    free(lo);
    if (send) nav_send(env, self, &nav);
}

JNIFN(void, jniEndRoute)(JNIEnv *env, jobject self, jlong h) {
    nav_t nav;
    int send = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        free(c->route_lat); free(c->route_lon);
        c->route_lat = c->route_lon = NULL;
        c->route_n = 0;
        c->route_active = -1;
        if (c->nav_mode == NAV_MODE_ROUTE) {
            c->nav_mode = NAV_FREE;
            nav_compute(c, &nav);
            send = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    if (send) nav_send(env, self, &nav);
}

/* Keeps the route being edited; the current position given becomes the target. */
JNIFN(void, jniSetRouteToEdit)(JNIEnv *env, jobject self, jdoubleArray lats, jdoubleArray lons, jint selected,
                               jdouble curLat, jdouble curLon, jboolean render, jlong h) {
    (void)render;
    int n1, n2, moved = 0;
    double *la = jdoubles(env, lats, &n1), *lo = jdoubles(env, lons, &n2);
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        free(c->edit_lat); free(c->edit_lon);
        c->edit_lat = la; c->edit_lon = lo;
        la = lo = NULL;
        c->edit_n = n1 < n2 ? n1 : n2;
        c->edit_selected = selected;
        if (valid_pos(curLat, curLon)) {
            c->target_lat = curLat; c->target_lon = curLon;
            c->has_target = 1;
            moved = 1;
        }
    }
    hud_t hud;
    if (moved) hud_compute(c, -1, &hud);
    pthread_mutex_unlock(&lock);
    free(la);
    free(lo);
    if (moved && callback(env, self, "updateTargetLocation", "(DD)V", curLat, curLon)) hud_send(env, self, &hud, 0);
}

JNIFN(void, jniEndRouteEdit)(JNIEnv *env, jobject self, jlong h) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        free(c->edit_lat); free(c->edit_lon);
        c->edit_lat = c->edit_lon = NULL;
        c->edit_n = 0;
        c->edit_selected = -1;
    }
    pthread_mutex_unlock(&lock);
}

/* id >= 0 is a zone location at lat/lon; MapLayer's modes: disabled, free and centred (the target
 * stays where it is), GPS (the target follows the boat). */
JNIFN(void, jniSetTarget)(JNIEnv *env, jobject self, jint id, jdouble lat, jdouble lon, jboolean follows, jlong h) {
    (void)follows;
    int moved = 0;
    double tlat = 0, tlon = 0;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        c->target_id = id;
        if (id >= 0 && valid_pos(lat, lon)) {
            c->target_lat = lat; c->target_lon = lon;
            c->has_target = moved = 1;
        } else if (id == MODE_GPS && c->has_boat) {
            c->target_lat = c->boat_lat; c->target_lon = c->boat_lon;
            c->has_target = moved = 1;
        }
        tlat = c->target_lat;
        tlon = c->target_lon;
    }
    /* The instruments show the values at the new target (or the fallback point). */
    hud_t hud;
    if (c != NULL) hud_compute(c, -1, &hud);
    pthread_mutex_unlock(&lock);
    if (moved && !callback(env, self, "updateTargetLocation", "(DD)V", tlat, tlon)) return;
    if (c != NULL) hud_send(env, self, &hud, 0);
}

/* ---------------------------------------------------------------- map tiles */

static const char *TILE_NAMES[] = { "osm", "bing", "noaa", "shom", "ukho", "ahs", "chs", "bsh", "linz", "sohma",
                                    "waveyline", "shn", "nlho", "nga", "brazil" };
#define NSOURCES ((int)(sizeof(TILE_NAMES) / sizeof(TILE_NAMES[0])))
#define ZOOM_MIN 1
#define ZOOM_MAX 3

static int tile_x(double lon, int z) {
    int n = 1 << z, x = (int)floor((lon + 180.0) / 360.0 * n);
    return ((x % n) + n) % n;
}

static int tile_y(double lat, int z) {
    int n = 1 << z;
    double l = rad(fmax(-85.0511, fmin(85.0511, lat)));
    int y = (int)floor((1.0 - log(tan(l) + 1.0 / cos(l)) / M_PI) / 2.0 * n);
    return y < 0 ? 0 : y >= n ? n - 1 : y;
}

typedef struct {
    JavaVM *vm;
    jobject self;       /* global reference */
    int source;
    double box[4];
} fill_t;

/* Downloads through downloadTile the tiles of box at zooms ZOOM_MIN..ZOOM_MAX for map source,
 * reporting the tiles left through setCacheProgress down to 0 (which closes the dialog). */
static void fill_cache(JNIEnv *env, jobject self, int source, const double *box) {
    int total = 0;
    if (source >= 0 && source < NSOURCES) {
        for (int pass = 0; pass < 2; pass++) {
            int done = 0;
            for (int z = ZOOM_MIN; z <= ZOOM_MAX; z++) {
                int n = 1 << z;
                int x0 = tile_x(box[2], z), x1 = tile_x(box[3], z);
                int nx = (box[3] - box[2] >= 360) ? n : (x1 - x0 + n) % n + 1;
                int y0 = tile_y(box[1], z), y1 = tile_y(box[0], z);
                for (int i = 0; i < nx; i++) {
                    for (int y = y0; y <= y1; y++) {
                        if (pass == 0) { total++; continue; }
                        if (!callback(env, self, "downloadTile", "(IIII)V", source, z, (x0 + i) % n, y)) return;
                        done++;
                        if (!callback(env, self, "setCacheProgress", "(II)V", total - done, total)) return;
                    }
                }
            }
        }
    }
    if (total == 0 && !callback(env, self, "setCacheProgress", "(II)V", 0, 0)) return;
    callback(env, self, "animateMapsMenuItem", "(Z)V", (jboolean)JNI_FALSE);
}

static void *fill_thread(void *arg) {
    fill_t *f = arg;
    JNIEnv *env;
    if ((*f->vm)->AttachCurrentThread(f->vm, (void **)&env, NULL) == JNI_OK) {
        fill_cache(env, f->self, f->source, f->box);
        (*env)->ExceptionClear(env);
        (*env)->DeleteGlobalRef(env, f->self);
        (*f->vm)->DetachCurrentThread(f->vm);
    }
    free(f);
    return NULL;
}

/* Fills the cache for the map of setting MapType<index> with the tiles of the stored area (else the
 * loaded GRIBs' box, else the world) on a thread of its own; non-zero while it runs. A Cancel of the
 * dialog (downloadDone) makes each downloadTile return at once. */
JNIFN(jint, jniFillMapsCache)(JNIEnv *env, jobject self, jint index, jlong h) {
    fill_t *f = calloc(1, sizeof(fill_t));
    const double world[4] = { -85, 85, -180, 180 };
    char key[32];
    snprintf(key, sizeof(key), "MapType%d", (int)index);
    memcpy(f->box, world, sizeof(world));
    f->source = -1;
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    if (c != NULL) {
        const char *v = setting(c, key);
        if (v != NULL) f->source = atoi(v);
        if (c->has_area) memcpy(f->box, c->area, sizeof(f->box));
        else
            for (int s = 0; s < MAX_SLOTS; s++)
                if (c->slots[s].path != NULL && c->slots[s].has_box) { memcpy(f->box, c->slots[s].box, sizeof(f->box)); break; }
    }
    pthread_mutex_unlock(&lock);
    pthread_t t;
    (*env)->GetJavaVM(env, &f->vm);
    f->self = c != NULL ? (*env)->NewGlobalRef(env, self) : NULL;
    if (c == NULL || pthread_create(&t, NULL, fill_thread, f) != 0) {
        if (f->self != NULL) (*env)->DeleteGlobalRef(env, f->self);
        free(f);
        return 0;
    }
    pthread_detach(t);
    return 1;
}

/* Deletes the tile files that downloadTile writes: files/tmp/<source>-<z>-<row>-<col>.<ovl|img|mask>[.tmp]. */
JNIFN(jint, jniClearCache)(JNIEnv *env, jobject self, jlong h) {
    (void)env; (void)self;
    char dir[4096];
    pthread_mutex_lock(&lock);
    ctl_t *c = get(h);
    const char *files = c != NULL && c->files_path != NULL ? c->files_path : last_files_path;
    int ok = files != NULL && snprintf(dir, sizeof(dir), "%s/tmp", files) < (int)sizeof(dir);
    pthread_mutex_unlock(&lock);
    if (!ok) return 0;
    DIR *d = opendir(dir);
    if (d == NULL) return 0;
    int count = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        for (int s = 0; s < NSOURCES; s++) {
            size_t len = strlen(TILE_NAMES[s]);
            int z, r, col, end = 0;
            char ext[8] = "";
            if (strncmp(e->d_name, TILE_NAMES[s], len) != 0 || e->d_name[len] != '-') continue;
            if (sscanf(e->d_name + len, "-%d-%d-%d.%5[a-z]%n", &z, &r, &col, ext, &end) != 4) continue;
            const char *rest = e->d_name + len + end;
            if ((strcmp(ext, "ovl") == 0 || strcmp(ext, "img") == 0 || strcmp(ext, "mask") == 0) &&
                (*rest == 0 || strcmp(rest, ".tmp") == 0)) {
                char path[8192];
                snprintf(path, sizeof(path), "%s/%s", dir, e->d_name);
                if (unlink(path) == 0) count++;
            }
            break;
        }
    }
    closedir(d);
    return count;
}

/* ---------------------------------------------------------------- cities */

/* Writes to the .ct file `input` the lines "name;lat;lon" of <output>/world.txt whose place lies
 * in the box (ZoneEditorActivity passes the .ct path first and the files folder second). */
JNIFN(void, jniGenCities)(JNIEnv *env, jclass cls, jstring input, jstring output, jdouble minLat, jdouble maxLat,
                          jdouble minLon, jdouble maxLon) {
    (void)cls;
    char *ct = jstr(env, input), *dir = jstr(env, output);
    if (ct != NULL && dir != NULL) {
        size_t len = strlen(dir) + 16;
        char *world = malloc(len);
        snprintf(world, len, "%s/world.txt", dir);
        char *slash = strrchr(ct, '/');
        if (slash != NULL && slash != ct) { *slash = 0; mkdir(ct, 0755); *slash = '/'; }
        FILE *in = fopen(world, "r");
        FILE *out = in != NULL ? fopen(ct, "w") : NULL;
        char line[1024];
        locale_t old = use_c_locale();
        while (out != NULL && fgets(line, sizeof(line), in) != NULL) {
            char *p2 = strrchr(line, ';');
            if (p2 == NULL) continue;
            *p2 = 0;
            char *p1 = strrchr(line, ';');
            *p2 = ';';
            if (p1 == NULL) continue;
            char *e1, *e2;
            double lat = strtod(p1 + 1, &e1), lon = strtod(p2 + 1, &e2);
            if (e1 == p1 + 1 || e2 == p2 + 1) continue;
            while (lon < minLon) lon += 360;
            while (lon > minLon + 360) lon -= 360;
            if (lat >= minLat && lat <= maxLat && lon <= maxLon) {
                fputs(line, out);
                if (line[strlen(line) - 1] != '\n') fputc('\n', out);
            }
        }
        restore_locale(old);
        if (out != NULL) fclose(out);
        if (in != NULL) fclose(in);
        free(world);
    }
    free(ct);
    free(dir);
}
