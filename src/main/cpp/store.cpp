// hermione_native storage: settings, log, patients, studies, snapshots and DICOM file records in
// one SQLite file, rootDir + "sononDB.db" (the file InitActivity.backupDB and LoginActivity.backupDB copy).
// Every list keeps insertion order; values are bound as parameters.
#include "hermione.h"

#include <sys/stat.h>
#include <dirent.h>
#include <unistd.h>

#include <cstdio>
#include <cstdlib>

namespace hn {

std::recursive_mutex mtx;
sqlite3 *db = nullptr;
std::string rootDir;

const Table PATIENT = {"patient", DAO "PatientInfoV6", "PatientID",
    {{"PatientID", 'S'}, {"PatientName", 'S'}, {"Sex", 'S'}, {"RegDate", 'S'}, {"BirthDate", 'S'},
     {"Note", 'S'}, {"ProfilePath", 'S'}, {"LMP", 'S'}, {"EDD", 'S'}}};
const Table STUDY = {"study", DAO "StudyInfoV6", "StudyInstanceUID",
    {{"PatientID", 'S'}, {"StudyInstanceUID", 'S'}, {"StudyDate", 'S'}, {"StudyTime", 'S'},
     {"StudyDcmPath", 'S'}, {"LastInstanceUID", 'I'}, {"StudyName", 'S'}, {"LMP", 'S'}, {"EDD", 'S'}}};
const Table SNAPSHOT = {"snapshot", DAO "SnapshotInfoV6", "SnapshotID",
    {{"SnapshotID", 'S'}, {"SnapshotName", 'S'}, {"StudyInstanceUID", 'S'}, {"RawPath", 'S'},
     {"JpgPath", 'S'}, {"Mp4Path", 'S'}, {"Mp4Type", 'S'}, {"SnapType", 'I'}, {"Playtime", 'S'}}};
const Table DCMFILE = {"dcmfile", DAO "DcmFileInfo", "DcmPath",
    {{"SnapshotID", 'S'}, {"DcmPath", 'S'}, {"CompressType", 'I'}, {"PACSSent", 'I'}}};
const Table APPLOG = {"applog", DAO "AppLog", nullptr, {{"timestamp", 'J'}, {"log", 'S'}}};
const Table SETTINGS = {"settings", DAO "AppSettings", nullptr,
    {{"MWS_AET", 'S'}, {"MWS_IP", 'S'}, {"MWS_PORT", 'I'}, {"MPPS_AET", 'S'}, {"MPPS_IP", 'S'},
     {"MPPS_PORT", 'I'}, {"PACS_AET", 'S'}, {"PACS_IP", 'S'}, {"PACS_PORT", 'I'}, {"APP_AET", 'S'},
     {"CompressType", 'I'}, {"Manufacture", 'S'}, {"ModelName", 'S'}, {"InstitutionName", 'S'},
     {"StationName", 'S'}, {"Modality", 'S'}, {"SerialNo", 'S'}, {"PhysicianName", 'S'},
     {"Password", 'S'}, {"Encryped", 'S'}, {"Email", 'S'}, {"Majorversion", 'I'}, {"Minorversion", 'I'}}};
const Table WORKITEM = {"workitem", DAO "WorkItem", "StudyInstanceUID",
    {{"PatientID", 'S'}, {"PatientName", 'S'}, {"Sex", 'S'}, {"BirthDate", 'S'}, {"Modality", 'S'},
     {"StartDate", 'S'}, {"StartTime", 'S'}, {"StudyInstanceUID", 'S'}, {"PregnancyStatus", 'S'},
     {"Description", 'S'}, {"StationName", 'S'}, {"StepLocation", 'S'}, {"isAssigned", 'S'},
     {"PerformingPhysician", 'S'}, {"Comments", 'S'}, {"StudyDcmPath", 'S'}}};
static const Table *ALL[] = {&PATIENT, &STUDY, &SNAPSHOT, &DCMFILE, &APPLOG, &SETTINGS, &WORKITEM};

// ---- JNI <-> Row ----

std::string str(JNIEnv *env, jstring s) {
    if (!s) return "";
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c ? c : "");
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static const char *sig(char kind) { return kind == 'S' ? "Ljava/lang/String;" : kind == 'I' ? "I" : "J"; }

Row readObject(JNIEnv *env, jobject obj, const Table &t) {
    Row r;
    if (!obj) return r;
    jclass c = env->GetObjectClass(obj);
    for (const Field &f : t.fields) {
        jfieldID id = env->GetFieldID(c, f.name, sig(f.kind));
        if (f.kind == 'S') {
            jstring s = (jstring)env->GetObjectField(obj, id);
            r[f.name] = str(env, s);
            env->DeleteLocalRef(s);
        } else if (f.kind == 'I') {
            r[f.name] = std::to_string(env->GetIntField(obj, id));
        } else {
            r[f.name] = std::to_string((long long)env->GetLongField(obj, id));
        }
    }
    env->DeleteLocalRef(c);
    return r;
}

// Built with the Java no-arg constructor, so the Java defaults hold for anything the row lacks;
// String fields are never left null.
jobject newObject(JNIEnv *env, const Table &t, const Row &r) {
    jclass c = env->FindClass(t.cls);
    jobject obj = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    for (const Field &f : t.fields) {
        jfieldID id = env->GetFieldID(c, f.name, sig(f.kind));
        Row::const_iterator v = r.find(f.name);
        if (f.kind == 'S') {
            jstring old = (jstring)env->GetObjectField(obj, id);
            if (v != r.end() || !old) {
                jstring s = env->NewStringUTF(v != r.end() ? v->second.c_str() : "");
                env->SetObjectField(obj, id, s);
                env->DeleteLocalRef(s);
            }
            env->DeleteLocalRef(old);
        } else if (v != r.end()) {
            long long n = strtoll(v->second.c_str(), nullptr, 10);
            if (f.kind == 'I') env->SetIntField(obj, id, (jint)n);
            else env->SetLongField(obj, id, (jlong)n);
        }
    }
    Row::const_iterator idx = r.find("idx");
    if (idx != r.end() && (&t == &PATIENT || &t == &WORKITEM))
        env->SetIntField(obj, env->GetFieldID(c, "idx", "I"), (jint)atoi(idx->second.c_str()));
    env->DeleteLocalRef(c);
    return obj;
}

jobject newList(JNIEnv *env) {
    jclass c = env->FindClass("java/util/ArrayList");
    jobject l = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    env->DeleteLocalRef(c);
    return l;
}

void listAdd(JNIEnv *env, jobject list, jobject item) {
    jclass c = env->GetObjectClass(list);
    env->CallBooleanMethod(list, env->GetMethodID(c, "add", "(Ljava/lang/Object;)Z"), item);
    env->DeleteLocalRef(c);
    env->DeleteLocalRef(item);
}

static jobject toList(JNIEnv *env, const Table &t, const std::vector<Row> &rows) {
    jobject l = newList(env);
    for (const Row &r : rows) listAdd(env, l, newObject(env, t, r));
    return l;
}

// ---- SQL ----

static sqlite3_stmt *prepare(const std::string &sql, const std::vector<std::string> &args) {
    sqlite3_stmt *st = nullptr;
    if (!db || sqlite3_prepare_v2(db, sql.c_str(), -1, &st, nullptr) != SQLITE_OK) {
        if (db) fprintf(stderr, "hermione_native: %s: %s\n", sqlite3_errmsg(db), sql.c_str());
        return nullptr;
    }
    for (size_t i = 0; i < args.size(); i++)
        sqlite3_bind_text(st, (int)i + 1, args[i].c_str(), -1, SQLITE_TRANSIENT);
    return st;
}

bool exec(const std::string &sql, const std::vector<std::string> &args) {
    sqlite3_stmt *st = prepare(sql, args);
    if (!st) return false;
    int rc = sqlite3_step(st);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE || rc == SQLITE_ROW;
}

static std::string columns(const Table &t) {
    std::string s;
    for (const Field &f : t.fields) s += std::string(s.empty() ? "" : ",") + f.name;
    return s;
}

static std::vector<std::string> values(const Table &t, const Row &r) {
    std::vector<std::string> v;
    for (const Field &f : t.fields) {
        Row::const_iterator i = r.find(f.name);
        v.push_back(i != r.end() ? i->second : (f.kind == 'S' ? "" : "0"));
    }
    return v;
}

std::vector<Row> select(const Table &t, const std::string &where, const std::vector<std::string> &args,
                        const char *order) {
    std::vector<Row> rows;
    sqlite3_stmt *st = prepare("SELECT idx," + columns(t) + " FROM " + t.name +
                                   (where.empty() ? "" : " WHERE " + where) + " ORDER BY " + order, args);
    if (!st) return rows;
    while (sqlite3_step(st) == SQLITE_ROW) {
        Row r;
        for (int i = 0; i < sqlite3_column_count(st); i++) {
            const unsigned char *v = sqlite3_column_text(st, i);
            r[sqlite3_column_name(st, i)] = v ? (const char *)v : "";
        }
        rows.push_back(r);
    }
    sqlite3_finalize(st);
    return rows;
}

// Insert, or update every field of the row holding the same key (the row keeps its place).
bool upsert(const Table &t, const Row &r) {
    std::string marks, set;
    for (const Field &f : t.fields) {
        marks += marks.empty() ? "?" : ",?";
        set += std::string(set.empty() ? "" : ",") + f.name + "=excluded." + f.name;
    }
    std::string sql = std::string("INSERT INTO ") + t.name + " (" + columns(t) + ") VALUES (" + marks + ")";
    if (t.key) sql += std::string(" ON CONFLICT(") + t.key + ") DO UPDATE SET " + set;
    return exec(sql, values(t, r));
}

// Update the row whose key is oldKey with every field of r; false if there is no such row.
static bool updateByKey(const Table &t, const Row &r, const std::string &oldKey) {
    std::string set;
    for (const Field &f : t.fields) set += std::string(set.empty() ? "" : ",") + f.name + "=?";
    std::vector<std::string> v = values(t, r);
    v.push_back(oldKey);
    return exec(std::string("UPDATE ") + t.name + " SET " + set + " WHERE " + t.key + "=?", v) &&
           sqlite3_changes(db) > 0;
}

static void removeByKey(JNIEnv *env, jobject obj, const Table &t) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    exec(std::string("DELETE FROM ") + t.name + " WHERE " + t.key + "=?", {readObject(env, obj, t)[t.key]});
}

Row settings() {
    std::vector<Row> rows = select(SETTINGS, "", {});
    return rows.empty() ? Row() : rows.back();
}

bool saveDcmFile(const Row &r) { return upsert(DCMFILE, r); }

static void openDb(const std::string &dir) {
    if (db) sqlite3_close(db);
    db = nullptr;
    rootDir = dir;
    if (sqlite3_open((dir + "sononDB.db").c_str(), &db) != SQLITE_OK) {
        fprintf(stderr, "hermione_native: cannot open %ssononDB.db\n", dir.c_str());
        sqlite3_close(db);
        db = nullptr;
        return;
    }
    sqlite3_busy_timeout(db, 5000);
    for (const Table *t : ALL) {
        std::string cols;
        for (const Field &f : t->fields)
            cols += std::string(",") + f.name + (f.kind == 'S' ? " TEXT" : " INTEGER");
        if (t->key) cols += std::string(",UNIQUE(") + t->key + ")";
        exec(std::string("CREATE TABLE IF NOT EXISTS ") + t->name + " (idx INTEGER PRIMARY KEY" + cols + ")", {});
    }
}

// Moves every entry of from into to (merging folders that both hold), then removes from.
static void moveTree(const std::string &from, const std::string &to) {
    struct stat s;
    if (stat(to.c_str(), &s) != 0) {
        rename(from.c_str(), to.c_str());
        return;
    }
    DIR *d = opendir(from.c_str());
    if (!d) return;
    while (struct dirent *e = readdir(d)) {
        std::string n = e->d_name;
        if (n != "." && n != "..") moveTree(from + "/" + n, to + "/" + n);
    }
    closedir(d);
    rmdir(from.c_str());
}

}  // namespace hn

using namespace hn;

extern "C" {

// ---- lifecycle ----

// Opens (or creates) rootDir/sononDB.db; a changed rootDir switches to that folder's database.
// A non-null param is stored as the settings.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomServerInit(JNIEnv *env, jobject, jobject param,
                                                                               jstring dir) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    std::string d = str(env, dir);
    if (!d.empty() && d.back() != '/') d += '/';
    if (!db || d != rootDir) openDb(d);
    if (param && db) {
        exec("DELETE FROM settings", {});
        upsert(SETTINGS, readObject(env, param, SETTINGS));
    }
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomServerDestroy(JNIEnv *, jobject) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (db) sqlite3_close(db);
    db = nullptr;
}

// ---- settings and log ----

JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getAppSetting(JNIEnv *env, jobject) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    std::vector<Row> rows = select(SETTINGS, "", {});
    return newObject(env, SETTINGS, rows.empty() ? Row() : rows.back());
}

// Replaces the single settings row with every field of param.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertAppSetting(JNIEnv *env, jobject,
                                                                                   jobject param) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (param && exec("DELETE FROM settings", {})) upsert(SETTINGS, readObject(env, param, SETTINGS));
    return param;
}

JNIEXPORT jboolean JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertAppLog(JNIEnv *env, jobject, jobject param) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    return param && upsert(APPLOG, readObject(env, param, APPLOG));
}

JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getAppLog(JNIEnv *env, jobject) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    return toList(env, APPLOG, select(APPLOG, "", {}));
}

// ---- patients ----

// Mode 0 inserts or updates by PatientID. Mode 1 updates the patient stored as oldID; when the ID
// changed, the studies follow, stored paths are rewritten from /oldID/ to /newID/ and the folder
// rootDir/oldID moves to rootDir/newID.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertPatientInfo(JNIEnv *env, jobject, jint mode,
                                                                                 jobject patient, jstring oldID) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (!patient || !db) return;
    Row p = readObject(env, patient, PATIENT);
    std::string oldId = str(env, oldID), newId = p["PatientID"];
    if (mode != 1 || oldId.empty() || oldId == newId) {
        upsert(PATIENT, p);
        return;
    }
    exec("BEGIN", {});
    exec("DELETE FROM patient WHERE PatientID=? AND EXISTS (SELECT 1 FROM patient WHERE PatientID=?)", {newId, oldId});
    if (!updateByKey(PATIENT, p, oldId)) upsert(PATIENT, p);
    exec("UPDATE study SET PatientID=? WHERE PatientID=?", {newId, oldId});
    std::string from = "/" + oldId + "/", to = "/" + newId + "/";
    const char *paths[][2] = {{"patient", "ProfilePath"}, {"study", "StudyDcmPath"}, {"snapshot", "RawPath"},
                              {"snapshot", "JpgPath"}, {"snapshot", "Mp4Path"}, {"dcmfile", "DcmPath"}};
    for (auto &c : paths)
        exec(std::string("UPDATE ") + c[0] + " SET " + c[1] + "=replace(" + c[1] + ",?,?) WHERE instr(" + c[1] +
                 ",?)>0", {from, to, from});
    exec("COMMIT", {});
    moveTree(rootDir + oldId, rootDir + newId);
}

JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getAllPatients(JNIEnv *env, jobject) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    return toList(env, PATIENT, select(PATIENT, "", {}));
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DeletePatientInfo(JNIEnv *env, jobject, jobject p) {
    removeByKey(env, p, PATIENT);
}

// ---- studies (CreateNewStudy is in dicom.cpp: it writes the study's DICOM template) ----

// Both modes insert or update by StudyInstanceUID.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertStudyInfo(JNIEnv *env, jobject, jint,
                                                                               jobject study) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (study) upsert(STUDY, readObject(env, study, STUDY));
}

// Mode 1: the studies of patient id; otherwise all studies.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getAllStudyInfo(JNIEnv *env, jobject, jint mode,
                                                                                  jstring id) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (mode == 1) return toList(env, STUDY, select(STUDY, "PatientID=?", {str(env, id)}));
    return toList(env, STUDY, select(STUDY, "", {}));
}

// The study, or null when no study has that UID.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_GetStudyInfoByStudyID(JNIEnv *env, jobject,
                                                                                        jstring uid) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    std::vector<Row> rows = select(STUDY, "StudyInstanceUID=?", {str(env, uid)});
    return rows.empty() ? nullptr : newObject(env, STUDY, rows[0]);
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DeleteStudyInfo(JNIEnv *env, jobject, jobject s) {
    removeByKey(env, s, STUDY);
}

// ---- snapshots ----

// Both modes insert or update by SnapshotID.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertSnapshotInfo(JNIEnv *env, jobject, jobject s,
                                                                                  jint) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (s) upsert(SNAPSHOT, readObject(env, s, SNAPSHOT));
}

// Mode 1: the snapshots of study id; otherwise all (id may be null).
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getSnapshots(JNIEnv *env, jobject, jint mode,
                                                                               jstring id) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (mode == 1) return toList(env, SNAPSHOT, select(SNAPSHOT, "StudyInstanceUID=?", {str(env, id)}));
    return toList(env, SNAPSHOT, select(SNAPSHOT, "", {}));
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DeleteSnapInfo(JNIEnv *env, jobject, jobject s) {
    removeByKey(env, s, SNAPSHOT);
}

// ---- DICOM file records ----

// Mode 1 updates the record stored under oldPath (its DcmPath may have changed); otherwise, or if
// there is no such record, insert or update by DcmPath.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_UpsertDcmFileInfo(JNIEnv *env, jobject, jint mode,
                                                                                 jobject d, jstring oldPath) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (!d) return;
    Row r = readObject(env, d, DCMFILE);
    std::string old = str(env, oldPath);
    if (mode == 1 && !old.empty() && updateByKey(DCMFILE, r, old)) return;
    upsert(DCMFILE, r);
}

// Mode 1: the records of snapshot id; otherwise all.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getAllDcmInfo(JNIEnv *env, jobject, jint mode,
                                                                                jstring id) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (mode == 1) return toList(env, DCMFILE, select(DCMFILE, "SnapshotID=?", {str(env, id)}));
    return toList(env, DCMFILE, select(DCMFILE, "", {}));
}

JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DeleteDcmFileInfo(JNIEnv *env, jobject, jobject d) {
    removeByKey(env, d, DCMFILE);
}

}  // extern "C"
