// hermione_native DICOM part (DCMTK): study templates, single- and multi-frame US images written
// into the snapshot folder, C-ECHO to the PACS or worklist server, C-STORE to the PACS and the
// Modality Worklist C-FIND with its cache. The settings row names the servers and this AE title.
#include "hermione.h"

#include "dcmtk/config/osconfig.h"
#include "dcmtk/dcmdata/dctk.h"
#include "dcmtk/dcmnet/scu.h"
#include "dcmtk/oflog/oflog.h"

#include <sys/stat.h>

#include <cstdio>
#include <ctime>

namespace {

using namespace hn;

void mkdirs(const std::string &dir) {
    for (size_t i = 1; i <= dir.size(); i++)
        if (i == dir.size() || dir[i] == '/') mkdir(dir.substr(0, i).c_str(), 0755);
}

std::string newUid(const char *root) {
    char buf[100];
    return dcmGenerateUniqueIdentifier(buf, root);
}

std::string now(const char *fmt) {
    char buf[32];
    time_t t = time(nullptr);
    struct tm tmv;
    localtime_r(&t, &tmv);
    strftime(buf, sizeof buf, fmt, &tmv);
    return buf;
}

std::string dcmSex(const std::string &sex) {
    if (sex.empty()) return "";
    char c = (char)toupper((unsigned char)sex[0]);
    return c == 'M' || c == '0' ? "M" : c == 'F' || c == '1' ? "F" : "O";
}

std::string get(DcmItem *d, const DcmTagKey &tag) {
    OFString v;
    if (d) d->findAndGetOFStringArray(tag, v);
    return v.c_str();
}

bool saveDataset(DcmDataset *d, const std::string &path) {
    mkdirs(path.substr(0, path.rfind('/')));
    DcmFileFormat ff(d);
    OFCondition c = ff.saveFile(path.c_str(), EXS_LittleEndianExplicit);
    if (c.bad()) fprintf(stderr, "hermione_native: %s: %s\n", path.c_str(), c.text());
    return c.good();
}

// Patient and study attributes every image copies from its study template.
const DcmTagKey STUDY_TAGS[] = {DCM_SpecificCharacterSet, DCM_PatientName, DCM_PatientID, DCM_PatientBirthDate,
                                DCM_PatientSex, DCM_StudyInstanceUID, DCM_StudyDate, DCM_StudyTime, DCM_StudyID,
                                DCM_AccessionNumber, DCM_ReferringPhysicianName, DCM_StudyDescription};

// Writes one US image (or multi-frame image) of snapshot snap into the snapshot's folder, numbered
// from its study's LastInstanceUID, and records it. Caller holds mtx.
jobject writeImage(JNIEnv *env, const Row &snap, std::string tmpl, const std::vector<Uint8> &pixels, int w, int h,
                   int frames, float spacingCm, int frameTimeMs) {
    std::vector<Row> studies = select(STUDY, "StudyInstanceUID=?", {snap.at("StudyInstanceUID")});
    if (studies.empty() || w <= 0 || h <= 0 || pixels.size() < (size_t)w * h * 3 * frames) return nullptr;
    Row &study = studies[0];
    if (tmpl.empty()) tmpl = study["StudyDcmPath"];
    int number = atoi(study["LastInstanceUID"].c_str()) + 1;
    exec("UPDATE study SET LastInstanceUID=? WHERE StudyInstanceUID=?",
         {std::to_string(number), study["StudyInstanceUID"]});

    DcmFileFormat tf;
    DcmDataset *t = tf.loadFile(tmpl.c_str()).good() ? tf.getDataset() : nullptr;
    DcmDataset d;
    for (const DcmTagKey &tag : STUDY_TAGS) {
        DcmElement *e = nullptr;
        if (t && t->findAndGetElement(tag, e).good()) d.insert((DcmElement *)e->clone());
        else if (tag != DCM_SpecificCharacterSet && tag != DCM_StudyDescription) d.insertEmptyElement(tag);
    }
    if (get(&d, DCM_StudyInstanceUID).empty()) d.putAndInsertString(DCM_StudyInstanceUID, study["StudyInstanceUID"].c_str());
    if (get(&d, DCM_PatientID).empty()) d.putAndInsertString(DCM_PatientID, study["PatientID"].c_str());
    if (get(&d, DCM_StudyDate).empty()) d.putAndInsertString(DCM_StudyDate, study["StudyDate"].c_str());
    if (get(&d, DCM_StudyTime).empty()) d.putAndInsertString(DCM_StudyTime, study["StudyTime"].c_str());
    if (get(&d, DCM_StudyDescription).empty() && t)
        d.putAndInsertString(DCM_StudyDescription, get(t, DCM_RequestedProcedureDescription).c_str());

    Row s = settings();
    d.putAndInsertString(DCM_Modality, s["Modality"].empty() ? "US" : s["Modality"].c_str());
    d.putAndInsertString(DCM_Manufacturer, s["Manufacture"].c_str());
    d.putAndInsertString(DCM_ManufacturerModelName, s["ModelName"].c_str());
    d.putAndInsertString(DCM_InstitutionName, s["InstitutionName"].c_str());
    d.putAndInsertString(DCM_StationName, s["StationName"].c_str());
    d.putAndInsertString(DCM_DeviceSerialNumber, s["SerialNo"].c_str());
    d.putAndInsertString(DCM_PerformingPhysicianName, s["PhysicianName"].c_str());

    d.putAndInsertString(DCM_SOPClassUID, frames > 1 ? UID_UltrasoundMultiframeImageStorage : UID_UltrasoundImageStorage);
    d.putAndInsertString(DCM_SOPInstanceUID, newUid(SITE_INSTANCE_UID_ROOT).c_str());
    d.putAndInsertString(DCM_SeriesInstanceUID, newUid(SITE_SERIES_UID_ROOT).c_str());
    d.putAndInsertString(DCM_SeriesNumber, "1");
    d.putAndInsertString(DCM_InstanceNumber, std::to_string(number).c_str());
    d.putAndInsertString(DCM_ContentDate, now("%Y%m%d").c_str());
    d.putAndInsertString(DCM_ContentTime, now("%H%M%S").c_str());
    d.putAndInsertString(DCM_ImageType, "ORIGINAL\\PRIMARY");
    d.putAndInsertUint16(DCM_SamplesPerPixel, 3);
    d.putAndInsertString(DCM_PhotometricInterpretation, "RGB");
    d.putAndInsertUint16(DCM_PlanarConfiguration, 0);
    d.putAndInsertUint16(DCM_Rows, (Uint16)h);
    d.putAndInsertUint16(DCM_Columns, (Uint16)w);
    d.putAndInsertUint16(DCM_BitsAllocated, 8);
    d.putAndInsertUint16(DCM_BitsStored, 8);
    d.putAndInsertUint16(DCM_HighBit, 7);
    d.putAndInsertUint16(DCM_PixelRepresentation, 0);
    char mm[64];  // the app's spacing is in cm per pixel
    snprintf(mm, sizeof mm, "%.6g\\%.6g", spacingCm * 10.0, spacingCm * 10.0);
    d.putAndInsertString(DCM_PixelSpacing, mm);
    if (frames > 1) {
        d.putAndInsertString(DCM_NumberOfFrames, std::to_string(frames).c_str());
        d.putAndInsertString(DCM_FrameTime, std::to_string(frameTimeMs).c_str());
        d.putAndInsertTagKey(DCM_FrameIncrementPointer, DCM_FrameTime);
    }
    d.putAndInsertUint8Array(DCM_PixelData, pixels.data(), (unsigned long)w * h * 3 * frames);

    std::string id = snap.at("SnapshotID"), raw = snap.at("RawPath");
    std::string dir = raw.find('/') != std::string::npos
                          ? raw.substr(0, raw.rfind('/'))
                          : rootDir + study["PatientID"] + "/" + study["StudyInstanceUID"] + "/" + id;
    std::string path = dir + "/" + id + ".dcm";
    if (!saveDataset(&d, path)) return nullptr;
    Row rec = {{"SnapshotID", id}, {"DcmPath", path}, {"CompressType", "0"}, {"PACSSent", "0"}};
    saveDcmFile(rec);
    return newObject(env, DCMFILE, rec);
}

// The frames of the multi-frame image being collected (DicomSaveMultiInit/Add/Finish).
struct Cine {
    Row snap;
    std::string tmpl;
    std::vector<Uint8> pixels;
    int w = 0, h = 0, frames = 0;
    long long totalMs = 0;
    float spacing = 0;
} cine;

// ---- network ----

struct Peer {
    std::string app, aet, ip;
    int port;
};

Peer peer(int which) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    Row s = settings();
    const char *p = which == 1 ? "MWS_" : "PACS_";
    return {s["APP_AET"], s[std::string(p) + "AET"], s[std::string(p) + "IP"],
            atoi(s[std::string(p) + "PORT"].c_str())};
}

// Opens an association proposing abstract syntax sop with transfer syntax ts (if given) and the
// little-endian ones; returns the accepted presentation context, or 0 (connected tells whether the
// peer answered).
T_ASC_PresentationContextID associate(DcmSCU &scu, const Peer &p, const char *sop, const char *ts = nullptr,
                                      bool *connected = nullptr) {
    static bool quiet = (OFLog::configure(OFLogger::WARN_LOG_LEVEL), true);
    (void)quiet;
    if (p.ip.empty() || p.port <= 0 || p.aet.empty()) return 0;
    scu.setAETitle(p.app.empty() ? "ANY-SCU" : p.app.c_str());
    scu.setPeerHostName(p.ip.c_str());
    scu.setPeerPort((Uint16)p.port);
    scu.setPeerAETitle(p.aet.c_str());
    scu.setConnectionTimeout(5);
    scu.setACSETimeout(10);
    scu.setDIMSEBlockingMode(DIMSE_NONBLOCKING);
    scu.setDIMSETimeout(30);
    OFList<OFString> xfers;
    if (ts && strcmp(ts, UID_LittleEndianExplicitTransferSyntax) && strcmp(ts, UID_LittleEndianImplicitTransferSyntax))
        xfers.push_back(ts);
    xfers.push_back(UID_LittleEndianExplicitTransferSyntax);
    xfers.push_back(UID_LittleEndianImplicitTransferSyntax);
    scu.addPresentationContext(sop, xfers);
    if (scu.initNetwork().bad() || scu.negotiateAssociation().bad()) return 0;
    if (connected) *connected = true;
    T_ASC_PresentationContextID id = scu.findAnyPresentationContextID(sop, ts ? ts : "");
    if (!id) scu.releaseAssociation();
    return id;
}

void putItemString(DcmItem *item, const DcmTagKey &tag, const std::string &v) {
    item->putAndInsertString(tag, v.c_str());
}

}  // namespace

extern "C" {

// Creates and stores a new study of the patient (new UID, today's date and time, no name) and
// writes its DICOM template, rootDir/PatientID/UID/UID.dcm, that every image of the study copies.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_CreateNewStudy(JNIEnv *env, jobject, jobject patient) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    Row p = readObject(env, patient, PATIENT);
    std::string uid = newUid(SITE_STUDY_UID_ROOT);
    Row s = {{"PatientID", p["PatientID"]}, {"StudyInstanceUID", uid}, {"StudyDate", now("%Y%m%d")},
             {"StudyTime", now("%H%M%S")}, {"StudyDcmPath", rootDir + p["PatientID"] + "/" + uid + "/" + uid + ".dcm"},
             {"LastInstanceUID", "0"}, {"StudyName", ""}, {"LMP", p["LMP"]}, {"EDD", p["EDD"]}};
    DcmDataset d;
    d.putAndInsertString(DCM_SpecificCharacterSet, "ISO_IR 192");
    putItemString(&d, DCM_PatientName, p["PatientName"]);
    putItemString(&d, DCM_PatientID, p["PatientID"]);
    putItemString(&d, DCM_PatientBirthDate, p["BirthDate"]);
    putItemString(&d, DCM_PatientSex, dcmSex(p["Sex"]));
    putItemString(&d, DCM_StudyInstanceUID, uid);
    putItemString(&d, DCM_StudyDate, s["StudyDate"]);
    putItemString(&d, DCM_StudyTime, s["StudyTime"]);
    d.insertEmptyElement(DCM_StudyID);
    d.insertEmptyElement(DCM_AccessionNumber);
    d.insertEmptyElement(DCM_ReferringPhysicianName);
    saveDataset(&d, s["StudyDcmPath"]);
    upsert(STUDY, s);
    return newObject(env, STUDY, s);
}

// rgb: w*h interleaved RGB bytes of the snapshot; spacing in cm per pixel.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomSaveWorkItem(JNIEnv *env, jobject, jbyteArray rgb,
                                                                                    jobject snap, jint w, jint h,
                                                                                    jfloat spacing) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (!rgb || !snap || !db) return nullptr;
    std::vector<Uint8> px(env->GetArrayLength(rgb));
    env->GetByteArrayRegion(rgb, 0, (jsize)px.size(), (jbyte *)px.data());
    return writeImage(env, readObject(env, snap, SNAPSHOT), "", px, w, h, 1, spacing, 0);
}

// Starts collecting the frames of snapshot snap; the frame count is known only at Finish.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomSaveMultiInit(JNIEnv *env, jobject,
                                                                                  jstring studyDcmPath, jobject snap,
                                                                                  jint) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    cine = Cine();
    cine.snap = readObject(env, snap, SNAPSHOT);
    cine.tmpl = str(env, studyDcmPath);
}

// Arguments by position as DicomDialog passes them: (studyDcmPath, spacing in cm per pixel, depth,
// rgb, rgb length, width, height, frame time in ms). Frames of another size are skipped.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomSaveMultiAdd(JNIEnv *env, jobject, jstring,
                                                                                    jfloat spacing, jint, jbyteArray rgb,
                                                                                    jlong, jint w, jint h, jint ms) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    if (!rgb || cine.snap.empty() || w <= 0 || h <= 0) return nullptr;
    if (cine.frames == 0) cine.w = w, cine.h = h, cine.spacing = spacing;
    size_t n = (size_t)w * h * 3;
    if (w != cine.w || h != cine.h || (size_t)env->GetArrayLength(rgb) < n) return nullptr;
    cine.pixels.resize(cine.pixels.size() + n);
    env->GetByteArrayRegion(rgb, 0, (jsize)n, (jbyte *)cine.pixels.data() + cine.pixels.size() - n);
    cine.frames++;
    cine.totalMs += ms;
    return nullptr;
}

// Writes the collected frames as one US multi-frame image (frame time: their mean) and records it.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomSaveMultiFinish(JNIEnv *env, jobject) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    jobject r = nullptr;
    if (cine.frames > 0 && db)
        r = writeImage(env, cine.snap, cine.tmpl, cine.pixels, cine.w, cine.h, cine.frames, cine.spacing,
                       (int)(cine.totalMs / cine.frames));
    cine = Cine();
    return r;
}

// -1 not readable, 0 uncompressed, 1 JPEG lossy, 2 JPEG lossless, 3 JPEG-LS, 4 JPEG 2000, 5 RLE,
// 6 other compressed.
JNIEXPORT jint JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getDcmCompressType(JNIEnv *env, jobject, jstring path) {
    DcmFileFormat ff;
    if (ff.loadFile(str(env, path).c_str()).bad()) return -1;
    E_TransferSyntax x = ff.getDataset()->getOriginalXfer();
    if (!DcmXfer(x).isEncapsulated()) return 0;
    switch (x) {
    case EXS_JPEGProcess1: case EXS_JPEGProcess2_4: return 1;
    case EXS_JPEGProcess14: case EXS_JPEGProcess14SV1: return 2;
    case EXS_JPEGLSLossless: case EXS_JPEGLSLossy: return 3;
    case EXS_JPEG2000: case EXS_JPEG2000LosslessOnly: return 4;
    case EXS_RLELossless: return 5;
    default: return 6;
    }
}

// C-ECHO to the PACS (0) or the worklist server (1) named in the settings.
JNIEXPORT jboolean JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DicomServerTest(JNIEnv *, jobject, jint which) {
    DcmSCU scu;
    T_ASC_PresentationContextID id = associate(scu, peer(which), UID_VerificationSOPClass);
    if (!id) return JNI_FALSE;
    bool ok = scu.sendECHORequest(id).good();
    scu.releaseAssociation();
    return ok;
}

// C-STORE of param.DcmPath to the PACS. 0: stored (the record gets PACSSent=1); 1: not a DICOM
// file; 2: no association; 3: the PACS accepts no context for it; 4: the request failed; else the
// PACS's failure status.
JNIEXPORT jint JNICALL Java_com_obbebex_jnimodule_ImageDecoder_SendDicom(JNIEnv *env, jobject, jobject param) {
    Row r;
    {
        std::lock_guard<std::recursive_mutex> l(mtx);
        r = readObject(env, param, DCMFILE);
    }
    DcmFileFormat ff;
    if (ff.loadFile(r["DcmPath"].c_str()).bad()) return 1;
    std::string sop = get(ff.getDataset(), DCM_SOPClassUID);
    const char *ts = DcmXfer(ff.getDataset()->getOriginalXfer()).getXferID();
    DcmSCU scu;
    Peer p = peer(0);
    if (p.ip.empty() || p.port <= 0 || p.aet.empty()) return 2;
    bool connected = false;
    T_ASC_PresentationContextID id = associate(scu, p, sop.c_str(), ts, &connected);
    if (!id) return connected ? 3 : 2;
    Uint16 status = 0;
    OFCondition c = scu.sendSTORERequest(id, r["DcmPath"].c_str(), nullptr, status);
    scu.releaseAssociation();
    if (c.bad()) return 4;
    if (status != 0 && (status & 0xF000) != 0xB000) return status;
    std::lock_guard<std::recursive_mutex> l(mtx);
    exec("UPDATE dcmfile SET PACSSent=1 WHERE DcmPath=?", {r["DcmPath"]});
    jclass cls = env->GetObjectClass(param);
    env->SetIntField(param, env->GetFieldID(cls, "PACSSent", "I"), 1);
    return 0;
}

// Mode 1 queries the worklist server (C-FIND, scheduled start date since..until, modality unless
// "ALL") and replaces the cached unassigned items with the answers, each saved as a DICOM file
// rootDir/worklist/<StudyInstanceUID>.dcm that becomes the study's template when the item is taken.
// Both modes return the cached items in the date range and modality that are not assigned.
JNIEXPORT jobject JNICALL Java_com_obbebex_jnimodule_ImageDecoder_getWorkList(JNIEnv *env, jobject, jint mode,
                                                                              jstring jsince, jstring juntil,
                                                                              jstring jmodality) {
    std::string since = str(env, jsince), until = str(env, juntil), modality = str(env, jmodality);
    if (modality == "ALL") modality = "";
    if (mode == 1) {
        DcmSCU scu;
        T_ASC_PresentationContextID id = associate(scu, peer(1), UID_FINDModalityWorklistInformationModel);
        OFList<QRResponse *> answers;
        bool ok = false;
        if (id) {
            DcmDataset q;
            const DcmTagKey top[] = {DCM_PatientName, DCM_PatientID, DCM_PatientBirthDate, DCM_PatientSex,
                                     DCM_PregnancyStatus, DCM_PatientComments, DCM_StudyInstanceUID,
                                     DCM_AccessionNumber, DCM_ReferringPhysicianName, DCM_RequestedProcedureID,
                                     DCM_RequestedProcedureDescription};
            for (const DcmTagKey &t : top) q.insertEmptyElement(t);
            DcmItem *sps = nullptr;
            q.findOrCreateSequenceItem(DCM_ScheduledProcedureStepSequence, sps);
            const DcmTagKey step[] = {DCM_ScheduledStationAETitle, DCM_ScheduledProcedureStepStartTime,
                                      DCM_ScheduledPerformingPhysicianName, DCM_ScheduledStationName,
                                      DCM_ScheduledProcedureStepLocation, DCM_ScheduledProcedureStepDescription,
                                      DCM_ScheduledProcedureStepID};
            for (const DcmTagKey &t : step) sps->insertEmptyElement(t);
            sps->putAndInsertString(DCM_Modality, modality.c_str());
            sps->putAndInsertString(DCM_ScheduledProcedureStepStartDate,
                                    since.empty() && until.empty() ? "" : (since + "-" + until).c_str());
            ok = scu.sendFINDRequest(id, &q, &answers).good();
            scu.releaseAssociation();
        }
        std::lock_guard<std::recursive_mutex> l(mtx);
        if (ok && db) {
            exec("BEGIN", {});
            exec("DELETE FROM workitem WHERE isAssigned<>'true'", {});
            for (QRResponse *a : answers) {
                DcmDataset *d = a->m_dataset;
                if (!d) continue;
                DcmItem *s = nullptr;
                d->findAndGetSequenceItem(DCM_ScheduledProcedureStepSequence, s);
                std::string uid = get(d, DCM_StudyInstanceUID);
                if (!select(WORKITEM, "StudyInstanceUID=?", {uid}).empty()) continue;  // already assigned
                std::string file = rootDir + "worklist/" + (uid.empty() ? newUid(SITE_STUDY_UID_ROOT) : uid) + ".dcm";
                saveDataset(d, file);
                upsert(WORKITEM, {{"PatientID", get(d, DCM_PatientID)}, {"PatientName", get(d, DCM_PatientName)},
                                  {"Sex", get(d, DCM_PatientSex)}, {"BirthDate", get(d, DCM_PatientBirthDate)},
                                  {"Modality", get(s, DCM_Modality)},
                                  {"StartDate", get(s, DCM_ScheduledProcedureStepStartDate)},
                                  {"StartTime", get(s, DCM_ScheduledProcedureStepStartTime)},
                                  {"StudyInstanceUID", uid}, {"PregnancyStatus", get(d, DCM_PregnancyStatus)},
                                  {"Description", get(d, DCM_RequestedProcedureDescription)},
                                  {"StationName", get(s, DCM_ScheduledStationName)},
                                  {"StepLocation", get(s, DCM_ScheduledProcedureStepLocation)},
                                  {"isAssigned", "false"},
                                  {"PerformingPhysician", get(s, DCM_ScheduledPerformingPhysicianName)},
                                  {"Comments", get(d, DCM_PatientComments)}, {"StudyDcmPath", file}});
            }
            exec("COMMIT", {});
        }
        for (QRResponse *a : answers) delete a;
    }
    std::lock_guard<std::recursive_mutex> l(mtx);
    std::string where = "isAssigned<>'true'";
    std::vector<std::string> args;
    if (!since.empty()) where += " AND StartDate>=?", args.push_back(since);
    if (!until.empty()) where += " AND StartDate<=?", args.push_back(until);
    if (!modality.empty()) where += " AND Modality=?", args.push_back(modality);
    jobject list = newList(env);
    for (const Row &r : select(WORKITEM, where, args)) listAdd(env, list, newObject(env, WORKITEM, r));
    return list;
}

// Called with the StudyInstanceUID of the item just taken: marks it assigned, so that neither the
// cache nor a later download lists it again.
JNIEXPORT void JNICALL Java_com_obbebex_jnimodule_ImageDecoder_DeleteWorkItemByAssign(JNIEnv *env, jobject,
                                                                                      jstring uid) {
    std::lock_guard<std::recursive_mutex> l(mtx);
    exec("UPDATE workitem SET isAssigned='true' WHERE StudyInstanceUID=?", {str(env, uid)});
}

}  // extern "C"
