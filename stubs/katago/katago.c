/*
 * Stand-in for the native KataGo engine (libkatago) that AppActivity loads: no search and no
 * network, only the plain rules of Go on one board. Points are packed as KataGo packs them,
 * loc = (y + 1) * (size + 1) + (x + 1), which AppActivity's LocgetX/LocgetY decode. Colours are
 * 1 black and 2 white; getBoard answers 0 for an empty point.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXSIZE 25
#define EMPTY 0
#define BLACK 1
#define WHITE 2

static int size = 19;
static int board[MAXSIZE][MAXSIZE];
static int captures[3];
static int lastX = -1, lastY = -1;
static int suicideLegal = 0;
static int modelLoaded = 0;
static int nextPlayer = BLACK;
static double finalScore = 0;

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_org_cocos2dx_javascript_AppActivity_##name

/* Prints a line through Java's System.out, where the app's own output goes. */
static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static int onBoard(int x, int y) { return x >= 0 && y >= 0 && x < size && y < size; }
static int loc(int x, int y) { return (y + 1) * (size + 1) + (x + 1); }
static int opp(int c) { return c == BLACK ? WHITE : BLACK; }

static void clearBoard(void) {
    memset(board, 0, sizeof(board));
    memset(captures, 0, sizeof(captures));
    lastX = lastY = -1;
    nextPlayer = BLACK;
}

/* Marks the group at (x, y) in mark[] and answers its number of liberties. */
static int group(int x, int y, int mark[MAXSIZE][MAXSIZE]) {
    static const int dx[4] = {1, -1, 0, 0}, dy[4] = {0, 0, 1, -1};
    int stack[MAXSIZE * MAXSIZE][2], top = 0, libs = 0, color = board[y][x];
    int seen[MAXSIZE][MAXSIZE];
    memset(seen, 0, sizeof(seen));
    mark[y][x] = 1;
    stack[top][0] = x; stack[top][1] = y; top++;
    while (top > 0) {
        top--;
        int cx = stack[top][0], cy = stack[top][1];
        for (int d = 0; d < 4; d++) {
            int nx = cx + dx[d], ny = cy + dy[d];
            if (!onBoard(nx, ny)) continue;
            if (board[ny][nx] == EMPTY && !seen[ny][nx]) { seen[ny][nx] = 1; libs++; }
            else if (board[ny][nx] == color && !mark[ny][nx]) {
                mark[ny][nx] = 1;
                stack[top][0] = nx; stack[top][1] = ny; top++;
            }
        }
    }
    return libs;
}

static int removeMarked(int mark[MAXSIZE][MAXSIZE]) {
    int n = 0;
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++)
            if (mark[y][x]) { board[y][x] = EMPTY; n++; }
    return n;
}

/* Plays a stone; answers -1 when illegal, else the number of stones it captured. */
static int play(int color, int x, int y) {
    static const int dx[4] = {1, -1, 0, 0}, dy[4] = {0, 0, 1, -1};
    int mark[MAXSIZE][MAXSIZE];
    if (!onBoard(x, y) || board[y][x] != EMPTY || (color != BLACK && color != WHITE)) return -1;
    board[y][x] = color;
    int taken = 0;
    for (int d = 0; d < 4; d++) {
        int nx = x + dx[d], ny = y + dy[d];
        if (onBoard(nx, ny) && board[ny][nx] == opp(color)) {
            memset(mark, 0, sizeof(mark));
            if (group(nx, ny, mark) == 0) taken += removeMarked(mark);
        }
    }
    memset(mark, 0, sizeof(mark));
    if (group(x, y, mark) == 0) {
        int single = 0;
        for (int yy = 0; yy < size; yy++) for (int xx = 0; xx < size; xx++) single += mark[yy][xx];
        if (!suicideLegal || single == 1) { board[y][x] = EMPTY; return -1; }
        captures[opp(color)] += removeMarked(mark);
    }
    captures[color] += taken;
    lastX = x; lastY = y;
    nextPlayer = opp(color);
    return taken;
}

/* Area owner of each point: a stone's colour, or the colour that alone borders an empty region. */
static void owners(int own[MAXSIZE][MAXSIZE]) {
    static const int dx[4] = {1, -1, 0, 0}, dy[4] = {0, 0, 1, -1};
    int seen[MAXSIZE][MAXSIZE], stack[MAXSIZE * MAXSIZE][2], region[MAXSIZE * MAXSIZE][2];
    memset(seen, 0, sizeof(seen));
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++) {
            if (board[y][x] != EMPTY) { own[y][x] = board[y][x]; continue; }
            if (seen[y][x]) continue;
            int top = 0, count = 0, borders = 0;
            seen[y][x] = 1;
            stack[top][0] = x; stack[top][1] = y; top++;
            while (top > 0) {
                top--;
                int cx = stack[top][0], cy = stack[top][1];
                region[count][0] = cx; region[count][1] = cy; count++;
                for (int d = 0; d < 4; d++) {
                    int nx = cx + dx[d], ny = cy + dy[d];
                    if (!onBoard(nx, ny)) continue;
                    if (board[ny][nx] == EMPTY) {
                        if (!seen[ny][nx]) { seen[ny][nx] = 1; stack[top][0] = nx; stack[top][1] = ny; top++; }
                    } else borders |= board[ny][nx];
                }
            }
            int owner = (borders == BLACK || borders == WHITE) ? borders : EMPTY;
            for (int i = 0; i < count; i++) own[region[i][1]][region[i][0]] = owner;
        }
}

static void territory(int *black, int *white) {
    int own[MAXSIZE][MAXSIZE];
    owners(own);
    *black = *white = 0;
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++)
            if (board[y][x] == EMPTY) {
                if (own[y][x] == BLACK) (*black)++;
                else if (own[y][x] == WHITE) (*white)++;
            }
}

/* Empty points ranked by closeness to the centre; values sum to 1. */
static int ranked(int *locs, double *values) {
    int n = 0;
    double total = 0, c = (size - 1) / 2.0;
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++)
            if (board[y][x] == EMPTY) {
                locs[n] = loc(x, y);
                values[n] = 1.0 / (1.0 + fabs(x - c) + fabs(y - c));
                total += values[n];
                n++;
            }
    for (int i = 1; i < n; i++)
        for (int j = i; j > 0 && values[j] > values[j - 1]; j--) {
            double tv = values[j]; values[j] = values[j - 1]; values[j - 1] = tv;
            int tl = locs[j]; locs[j] = locs[j - 1]; locs[j - 1] = tl;
        }
    for (int i = 0; i < n; i++) values[i] /= total;
    return n;
}

JNIFN(void, startKatago)(JNIEnv *env, jobject self, jstring modelfile) {
    const char *path = (*env)->GetStringUTFChars(env, modelfile, NULL);
    FILE *f = fopen(path, "r");
    char line[256] = "";
    if (f) {
        modelLoaded = fgets(line, sizeof(line), f) != NULL;
        fclose(f);
    }
    char msg[1200];
    snprintf(msg, sizeof(msg), "[katago] model %s %s", path, modelLoaded ? "loaded" : "missing");
    say(env, msg);
    (*env)->ReleaseStringUTFChars(env, modelfile, path);
}

JNIFN(void, initKatago)(JNIEnv *env, jobject self, jint boardsize, jint level, jint gofirst, jint multiStoneSuicideLegal) {
    size = boardsize > 0 && boardsize <= MAXSIZE ? boardsize : 19;
    suicideLegal = multiStoneSuicideLegal;
    clearBoard();
}

JNIFN(jboolean, moveToByColor)(JNIEnv *env, jobject self, jint color, jint x, jint y, jint preset, jint token) {
    return play(color, x, y) > 0;
}

JNIFN(jint, getBoard)(JNIEnv *env, jobject self, jint x, jint y) {
    return onBoard(x, y) ? board[y][x] : EMPTY;
}

JNIFN(jint, isLastMove)(JNIEnv *env, jobject self, jint x, jint y) {
    return x == lastX && y == lastY ? 1 : 0;
}

JNIFN(jint, getNumCaptures)(JNIEnv *env, jobject self, jint color) {
    return color == BLACK || color == WHITE ? captures[color] : 0;
}

/* The script's short SGF: moves such as ";B[dd];W[pp]", letters from 'a' for x then y. */
JNIFN(void, initBoard)(JNIEnv *env, jobject self, jstring moves) {
    const char *s = (*env)->GetStringUTFChars(env, moves, NULL);
    clearBoard();
    for (const char *p = s; *p; p++) {
        if ((*p == 'B' || *p == 'W') && p[1] == '[' && p[2] && p[3] && p[4] == ']') {
            play(*p == 'B' ? BLACK : WHITE, p[2] - 'a', p[3] - 'a');
            p += 4;
        }
    }
    (*env)->ReleaseStringUTFChars(env, moves, s);
}

JNIFN(jint, getBestMove)(JNIEnv *env, jobject self, jint color) {
    int locs[MAXSIZE * MAXSIZE];
    double values[MAXSIZE * MAXSIZE];
    return ranked(locs, values) > 0 ? locs[0] : 0;
}

JNIFN(jint, getBestMoveByIndex)(JNIEnv *env, jobject self, jint index) {
    int locs[MAXSIZE * MAXSIZE];
    double values[MAXSIZE * MAXSIZE];
    int n = ranked(locs, values);
    return index >= 0 && index < n ? locs[index] : -1;
}

JNIFN(jstring, getBastMoveList)(JNIEnv *env, jobject self, jint color) {
    int locs[MAXSIZE * MAXSIZE];
    double values[MAXSIZE * MAXSIZE];
    char out[4096];
    int n = ranked(locs, values), len = 0;
    /* Fewer than ten empty points: the list goes on with occupied points, at value 0. */
    for (int y = 0; y < size && n < 10; y++)
        for (int x = 0; x < size && n < 10; x++)
            if (board[y][x] != EMPTY) { locs[n] = loc(x, y); values[n] = 0; n++; }
    len += snprintf(out + len, sizeof(out) - len, "{\"bastmove\":[");
    for (int i = 0; i < n && i < 10; i++)
        len += snprintf(out + len, sizeof(out) - len, "%s{\"value\":%.4f,\"loc\":%d}", i ? "," : "", values[i], locs[i]);
    snprintf(out + len, sizeof(out) - len, "]}");
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, getOwerShipAndWinrate)(JNIEnv *env, jobject self, jint color) {
    int own[MAXSIZE][MAXSIZE], locs[MAXSIZE * MAXSIZE];
    double values[MAXSIZE * MAXSIZE], policy[MAXSIZE][MAXSIZE];
    static char out[65536];
    int len = 0, blackArea = 0, whiteArea = 0, empties = ranked(locs, values);
    owners(own);
    memset(policy, 0, sizeof(policy));
    for (int i = 0; i < empties; i++)
        policy[locs[i] / (size + 1) - 1][locs[i] % (size + 1) - 1] = values[i];
    len += snprintf(out + len, sizeof(out) - len, "{\"ownership\":[");
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++) {
            int v = own[y][x] == BLACK ? 1 : own[y][x] == WHITE ? -1 : 0;
            blackArea += v > 0; whiteArea += v < 0;
            len += snprintf(out + len, sizeof(out) - len, "%s%d", x || y ? "," : "", color == WHITE ? -v : v);
        }
    len += snprintf(out + len, sizeof(out) - len, "],\"policy\":[");
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++)
            len += snprintf(out + len, sizeof(out) - len, "%s%.4f", x || y ? "," : "", policy[y][x]);
    double lead = (color == WHITE ? whiteArea - blackArea : blackArea - whiteArea) + (color == WHITE ? 7.5 : -7.5);
    double winrate = 1.0 / (1.0 + exp(-lead / 5.0));
    snprintf(out + len, sizeof(out) - len,
             "],\"rootInfo\":{\"currentPlayer\":\"%s\",\"winrate\":%.4f,\"scoreLead\":%.4f,\"scoreSelfplay\":%.4f,"
             "\"scoreStdev\":%.4f,\"utility\":%.4f,\"visits\":%d}}",
             nextPlayer == BLACK ? "B" : "W", winrate, lead, lead, sqrt((double) empties), 2 * winrate - 1, empties);
    return (*env)->NewStringUTF(env, out);
}

/* Territory: empty points that only one colour borders, as "black,white". */
JNIFN(jstring, getWeiKongShuZi)(JNIEnv *env, jobject self) {
    char out[64];
    int black, white;
    territory(&black, &white);
    snprintf(out, sizeof(out), "%d,%d", black, white);
    return (*env)->NewStringUTF(env, out);
}

/* Area scoring with 7.5 komi, black minus white. */
JNIFN(void, endAndScoreGameNow)(JNIEnv *env, jobject self) {
    int own[MAXSIZE][MAXSIZE];
    owners(own);
    finalScore = -7.5;
    for (int y = 0; y < size; y++)
        for (int x = 0; x < size; x++)
            finalScore += own[y][x] == BLACK ? 1 : own[y][x] == WHITE ? -1 : 0;
    char msg[64];
    snprintf(msg, sizeof(msg), "[katago] final score (black - white): %.1f", finalScore);
    say(env, msg);
}
