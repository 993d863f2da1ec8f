/*
 * Runs the native ImageDecoder against dcmtk command-line servers on loopback: storescp as the
 * store target and wlmscpfs as the worklist server. Each server is started by start() on a free
 * port, and settings() writes its port into the app settings. init() points GlobalVars at the
 * Robolectric application, reuses one shared ImageDecoder and opens native storage under the files
 * directory. destroy() stops each server and waits for it to exit before DicomServerDestroy. The
 * tests write single-frame and multi-frame files, send them, follow the connection test as the
 * server goes away, and query a worklist file built with dump2dcm. The dcmtk tools must be on the
 * PATH, because they are started by name.
 */
package com.obbebex.jnimodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DICOM files and network of hermione_native against Debian's dcmtk servers on 127.0.0.1:
 * storescp as the PACS, wlmscpfs as the worklist server.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDecoderDicomTest {

    private ImageDecoder jni;
    private String root;
    private File work;
    /**
     * Processes started by start(); destroy() stops whatever is still listed, so a test that stops
     * a server itself removes it from the list first.
     */
    private final List<Process> servers = new ArrayList<>();

    @Before
    public void init() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        GlobalVars.appContext = ctx;
        // The decoder lives in GlobalVars and is shared with other test classes, so it is created
        // only once per process.
        if (GlobalVars.jni == null) GlobalVars.jni = new ImageDecoder();
        jni = GlobalVars.jni;
        // Ends in a slash because the paths below are built by plain concatenation, as in root +
        // "P1/..." or root + "missing.dcm".
        root = ctx.getFilesDir().getAbsolutePath() + "/";
        jni.DicomServerInit(null, root);
        // Received files and the worklist folder go to this temporary directory, apart from the
        // app's own storage under root.
        work = Files.createTempDirectory("dicom").toFile();
    }

    @After
    public void destroy() throws InterruptedException {
        for (Process p : servers) {
            p.destroy();
            // Waiting for exit releases the server's port before the next test starts its own.
            p.waitFor();
        }
        jni.DicomServerDestroy();
    }

    @Test
    public void singleAndMultiFrameFilesAreWrittenAndSentToThePacs() throws Exception {
        File received = new File(work, "received");
        received.mkdirs();
        // storescp answers as AE title PACS and writes each object it receives into the received
        // directory; start() appends the port as the last argument.
        int port = start("storescp", "-aet", "PACS", "-od", received.getPath());
        // Port 0 for the worklist server, which this test does not start.
        settings("PACS", port, "MWS", 0);
        StudyInfoV6 st = jni.CreateNewStudy(patient());
        // 64 x 48 pixels at 3 bytes each gives 9216 bytes, filled with the ramp i mod 256.
        byte[] rgb = new byte[64 * 48 * 3];
        for (int i = 0; i < rgb.length; i++) rgb[i] = (byte) i;

        SnapshotInfoV6 still = snapshot(st, "1");
        DcmFileInfo one = jni.DicomSaveWorkItem(rgb, still, 64, 48, 0.0327f);
        assertTrue(new File(one.DcmPath).isFile());
        // Saving also records the new file on the snapshot object that was passed in.
        assertEquals(one.DcmPath, still.getDcmFileInfos().get(0).DcmPath);
        // Reports 0 for the file just written; the other test shows -1 for a path that does not
        // exist.
        assertEquals(0, jni.getDcmCompressType(one.DcmPath));

        SnapshotInfoV6 cine = snapshot(st, "2");
        // A multi-frame file is built as init, then one add per frame, then finish; here the same
        // 64 x 48 buffer is added three times.
        jni.DicomSaveMultiInit(st.StudyDcmPath, cine, 10);
        for (int i = 0; i < 3; i++) {
            jni.DicomSaveMultiAdd(st.StudyDcmPath, 0.0327f, 10, rgb, rgb.length, 64, 48, 66);
        }
        DcmFileInfo multi = jni.DicomSaveMultiFinish();
        assertTrue(new File(multi.DcmPath).isFile());
        // Two instances were written in this study, one per snapshot, so the study's last instance
        // number is 2.
        assertEquals(2, jni.GetStudyInfoByStudyID(st.StudyInstanceUID).LastInstanceUID);

        assertEquals(0, jni.SendDicom(one));
        assertEquals(0, jni.SendDicom(multi));
        // Looked up by snapshot ID "2"; a successful send sets PACSSent to 1.
        assertEquals(1, jni.getAllDcmInfo(1, "2").get(0).PACSSent);
        String[] names = received.list();
        assertEquals(2, names.length);
        java.util.Arrays.sort(names);
        // Sorting puts "US." before "USm." because '.' (0x2E) sorts before 'm' (0x6D), so the test
        // expects one file of each kind.
        assertTrue(names[0].startsWith("US.") && names[1].startsWith("USm."));
    }

    @Test
    public void connectionTestAndSendFollowTheServer() throws Exception {
        int port = start("storescp", "-aet", "PACS", "-od", work.getPath());
        settings("PACS", port, "MWS", 0);
        // Argument 0 tests the store server; 1, used in the worklist test, tests the worklist
        // server.
        assertTrue(jni.DicomServerTest(0));

        StudyInfoV6 st = jni.CreateNewStudy(patient());
        // An 8 x 8 all-zero image of 192 bytes is enough for a file to send.
        DcmFileInfo d = jni.DicomSaveWorkItem(new byte[8 * 8 * 3], snapshot(st, "1"), 8, 8, 0.01f);
        // Taken off the list, so destroy() does not stop it a second time.
        Process pacs = servers.remove(0);
        pacs.destroy();
        pacs.waitFor();
        // Once the server has exited, both the connection test and the send fail, and the record's
        // PACSSent stays 0.
        assertFalse(jni.DicomServerTest(0));
        assertNotEquals(0, jni.SendDicom(d));
        assertEquals(0, jni.getAllDcmInfo(1, "1").get(0).PACSSent);
        assertEquals(-1, jni.getDcmCompressType(root + "missing.dcm"));
    }

    @Test
    public void worklistQueryReturnsTheServedItems() throws Exception {
        // wlmscpfs reads worklist files from the folder named after the called AE title, here MWS
        // as settings() passes it, and expects a lockfile in that folder.
        File db = new File(work, "MWS");
        db.mkdirs();
        new File(db, "lockfile").createNewFile();
        File dump = new File(work, "item.dump");
        // dump2dcm text, one element per line as tag, VR and value. The (0040,0100) sequence holds
        // one scheduled step with modality US, station AE SONON, date 20240105 and time 093000,
        // the values the query below filters and checks.
        Files.write(dump.toPath(), String.join("\n",
                "(0008,0050) SH [ACC1]", "(0010,0010) PN [Doe^Jane]", "(0010,0020) LO [WL1]",
                "(0010,0030) DA [19900101]", "(0010,0040) CS [F]", "(0010,4000) LT [first visit]",
                "(0020,000d) UI [1.2.826.0.1.3680043.2.1143.1]", "(0032,1060) LO [OB scan]",
                "(0040,0100) SQ", "(fffe,e000) -", "(0008,0060) CS [US]", "(0040,0001) AE [SONON]",
                "(0040,0002) DA [20240105]", "(0040,0003) TM [093000]", "(0040,0006) PN [Perf^Doc]",
                "(0040,0007) LO [OB step]", "(0040,0009) SH [SPS1]", "(0040,0010) SH [ST1]",
                "(0040,0011) SH [ROOM1]", "(fffe,e00d) -", "(fffe,e0dd) -", "(0040,1001) SH [RP1]", "")
                .getBytes(StandardCharsets.US_ASCII));
        // dump2dcm must exit with 0, having written item.wl into the MWS folder.
        assertEquals(0, new ProcessBuilder("dump2dcm", dump.getPath(), new File(db, "item.wl").getPath())
                .inheritIO().start().waitFor());
        int port = start("wlmscpfs", "-dfp", work.getPath());
        // Store port 0, because only the worklist server runs here.
        settings("PACS", 0, "MWS", port);
        assertTrue(jni.DicomServerTest(1));

        // The range 20240101 to 20240110 covers the step's date 20240105 and the modality matches,
        // so exactly the one item comes back.
        ArrayList<WorkItem> items = jni.getWorkList(1, "20240101", "20240110", "US");
        assertEquals(1, items.size());
        WorkItem w = items.get(0);
        assertEquals("WL1", w.PatientID);
        assertEquals("Doe^Jane", w.PatientName);
        assertEquals("093000", w.StartTime);
        assertEquals("OB scan", w.Description);
        // The query also wrote a study file for the item at its StudyDcmPath.
        assertTrue(new File(w.StudyDcmPath).isFile());
        // A range that starts on 20240106 misses the item's date, so nothing is returned even with
        // "ALL".
        assertEquals(0, jni.getWorkList(0, "20240106", "20240110", "ALL").size());

        jni.DeleteWorkItemByAssign(w.StudyInstanceUID);
        // item.wl stays on the server, yet the same query that returned one item now returns none.
        assertEquals(0, jni.getWorkList(1, "20240101", "20240110", "US").size());
    }

    /**
     * Reads the current settings, overwrites the network fields and writes them back, so fields
     * not set here keep their values. APP_AET equals the station AE title in the worklist item.
     */
    private void settings(String pacsAet, int pacsPort, String mwsAet, int mwsPort) {
        AppSettings s = jni.getAppSetting();
        s.APP_AET = "SONON";
        s.PACS_AET = pacsAet;
        s.PACS_IP = "127.0.0.1";
        s.PACS_PORT = pacsPort;
        s.MWS_AET = mwsAet;
        s.MWS_IP = "127.0.0.1";
        s.MWS_PORT = mwsPort;
        jni.UpsertAppSetting(s);
    }

    private PatientInfoV6 patient() {
        PatientInfoV6 p = new PatientInfoV6();
        p.PatientID = "P1";
        p.PatientName = "Kim^Mina";
        // Stored with mode 0 and an empty third argument before a study is created for the
        // patient.
        jni.UpsertPatientInfo(0, p, "");
        return p;
    }

    private SnapshotInfoV6 snapshot(StudyInfoV6 st, String id) {
        SnapshotInfoV6 s = new SnapshotInfoV6();
        s.SnapshotID = id;
        s.StudyInstanceUID = st.StudyInstanceUID;
        // Snapshot folder root/PatientID/StudyUID/id, created here; for snapshot "1" the raw path
        // becomes root + "P1/<uid>/1/1.hcp".
        File dir = new File(root + st.PatientID + "/" + st.StudyInstanceUID + "/" + id);
        dir.mkdirs();
        s.RawPath = new File(dir, id + ".hcp").getPath();
        jni.UpsertSnapshotInfo(s);
        return s;
    }

    /** Starts a dcmtk server on a free loopback port and waits until it listens. */
    private int start(String... cmd) throws Exception {
        int port;
        // Binding port 0 picks a free loopback port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of(cmd));
        args.add(String.valueOf(port));
        // inheritIO passes the server's output through to the test's output.
        servers.add(new ProcessBuilder(args).inheritIO().start());
        // Polls up to 100 times 50 ms, about 5 s, until a connection succeeds, so the test does
        // not send before the server listens.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException(cmd[0] + " did not start");
    }
}
