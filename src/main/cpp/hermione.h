// hermione_native: the native half of com.obbebex.jnimodule.ImageDecoder.
// Shared state and helpers of the storage (store.cpp) and DICOM (dicom.cpp) parts.
#ifndef HERMIONE_H
#define HERMIONE_H

#include <jni.h>
#include <sqlite3.h>

#include <map>
#include <mutex>
#include <string>
#include <vector>

#define DAO "com/obbebex/android/hermione/dao/"

namespace hn {

// One process-wide lock for the database and the native state; never held during network I/O.
extern std::recursive_mutex mtx;
extern sqlite3 *db;          // null before DicomServerInit and after DicomServerDestroy
extern std::string rootDir;  // the folder DicomServerInit received, ending in '/'

// A DAO field: name, JNI kind ('S' String, 'I' int, 'J' long) as declared in dao/*.java.
struct Field {
    const char *name;
    char kind;
};
// A DAO class stored in one table; key is the field that identifies a row.
struct Table {
    const char *name;
    const char *cls;
    const char *key;
    std::vector<Field> fields;
};
extern const Table PATIENT, STUDY, SNAPSHOT, DCMFILE, APPLOG, SETTINGS, WORKITEM;

// A row as text values by field name.
typedef std::map<std::string, std::string> Row;

std::string str(JNIEnv *env, jstring s);
Row readObject(JNIEnv *env, jobject obj, const Table &t);
jobject newObject(JNIEnv *env, const Table &t, const Row &r);
jobject newList(JNIEnv *env);
void listAdd(JNIEnv *env, jobject list, jobject item);

// SQL helpers; callers hold mtx. Values are bound as parameters.
std::vector<Row> select(const Table &t, const std::string &where, const std::vector<std::string> &args,
                        const char *order = "idx");
bool exec(const std::string &sql, const std::vector<std::string> &args);
bool upsert(const Table &t, const Row &r);
Row settings();  // the stored settings row (empty before the first UpsertAppSetting)
bool saveDcmFile(const Row &r);

}  // namespace hn

#endif
