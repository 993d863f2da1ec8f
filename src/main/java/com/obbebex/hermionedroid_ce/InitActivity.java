/*
 * Bootstraps the app on launch: it fills shared state in GlobalVars (the native ImageDecoder and
 * its server, display metrics, device type and screen orientation), copies stored application info
 * from the local database into the native settings, and then sends the launching intent on to
 * FirstActivity or LoginActivity. With RUNMODE 1 it opens that screen for a result. A 4321 result
 * makes it save the scan parameters, stop an oversized recording, close the control socket,
 * destroy the native server, finish every tracked activity and kill the process. It can also copy
 * the database file to external storage.
 */
package com.obbebex.hermionedroid_ce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.LoginActivity;
import com.obbebex.android.hermione.common.TestActivity;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.ApplicationInformation;
import com.obbebex.android.hermione.dao.HermioneDAO;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.jnimodule.ImageDecoder;

import java.io.File;

public class InitActivity extends BaseActivity {
    Context ctx;
    String sPath;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("AppFlow", "InitAct OnCreate");
        // A launcher MAIN intent arriving while this activity is not the task's root, and without
        // a nonzero RUNMODE, means the app already has a running task; finishing here keeps a
        // second initialization from running on top of it.
        if (isTaskRoot() == false && getIntent().getIntExtra("RUNMODE",0) == 0) {
            Log.e("AppFlow", "InitAct isTaskRoot(): false");
            Intent i = getIntent();
            String action = i.getAction();
            if (i.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // The decoder is created once and shared through GlobalVars, so later screens and the
        // teardown code use the same native object.
        if (GlobalVars.jni == null) {
            GlobalVars.jni = new ImageDecoder();
        }

        Intent i = getIntent();
        // Registering with GlobalVars.am is what lets finishAllActivity close this activity along
        // with the rest.
        GlobalVars.am.addActivity(this);
        final String filesPath = getFilesDir().getAbsolutePath() + "/";

        Log.e("TimeCheck", filesPath + "");

        ctx = this;
        GlobalVars.AUTHORITY = ctx.getPackageName();


        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        GlobalVars.density  = GlobalVars.metrics.density;
        GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;

        ////// set Device Type
        int screenLayout = (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
        // xlarge, or large above 320 dpi, gives type 0; any other large screen gives 1; both lock
        // to sensor landscape, and everything else gives 2 in sensor portrait. A large screen at
        // exactly 320 dpi fails the strict test and gets 1.
        if(screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE &&
                        GlobalVars.densityDPI > 320)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 0;
        }
        else if(screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 1;
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            GlobalVars.devType = 2;
        }
        ////// end
        getSharedPreferences("FIRST_SETTING", 0);

        if (GlobalVars.jni == null) {
            GlobalVars.jni = new ImageDecoder();
        }
        // The native server starts on the files directory, with a trailing slash, before the
        // migration and the settings read, since both go through this same native object.
        GlobalVars.jni.DicomServerInit(null, getFilesDir().getAbsolutePath() + "/");

        // Migration runs before getAppSetting so that values copied from the database are what the
        // first read returns.
        MigrationCheckDB();

        if(GlobalVars.appSettings == null) {
            GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        }

        if (i != null) {
            if (GlobalVars.appSettings == null) GlobalVars.appSettings = GlobalVars.jni.getAppSetting();

            if (i.getBooleanExtra("EXIT", false)) {
                finish();
                return;
            }

            if (GlobalVars.clinicianInfo != null) Log.e("TimeCheck", "NOT NULL, " + GlobalVars.clinicianInfo.getClinicianId());

            // An empty serial number or email routes to FirstActivity, otherwise LoginActivity;
            // setClass reuses the launching intent, so its extras, RUNMODE included, reach the
            // next screen.
            if (GlobalVars.appSettings.SerialNo.isEmpty() || GlobalVars.appSettings.Email.isEmpty()) {
                Log.e("TimeCheck", "GlobalVars.appInfo == null");
                i.setClass(this, FirstActivity.class);
            } else {
                i.setClass(this, LoginActivity.class);
            }
            // setFlags replaces whatever flags the launching intent carried with SINGLE_TOP alone.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int runmode = i.getIntExtra("RUNMODE",0);
            Log.e("TimeCheck", "Init " + ", RUNMODE:" + runmode+ ", str:" + i.getStringExtra("RUNMODE"));
            // Request code 4321 is what onActivityResult matches before starting the shutdown.
            if (runmode == 1) startActivityForResult(i, 4321);
            else startActivity(i);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (GlobalVars.clinicianInfo != null) Log.e("TimeCheck", "NULL, " + GlobalVars.clinicianInfo.getClinicianId());


            if(GlobalVars.appSettings == null) {
                GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
            }


            if (GlobalVars.appSettings == null) {
                Log.e("TimeCheck", "GlobalVars.appInfo == null");
                i.setClass(this, FirstActivity.class);
            } else {
                i.setClass(this, LoginActivity.class);
            }

            if (GlobalVars.currentAct != null) {
                if (GlobalVars.jni != null) {
                    GlobalVars.jni.DicomServerDestroy();
                }
                GlobalVars.jni = null;
                GlobalVars.am.finishAllActivity();
            }

            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shutdown runs only when both the request code and the result code are 4321; the result
        // data is first passed back to whoever started this activity.
        if (requestCode == 4321 && resultCode == 4321) {
            Log.e("TimeCheck", "DummyAct OnActivityResult 4321");
            setResult(RESULT_OK, data);
            // The steps on this thread are ordered: the scan is frozen while the socket is still
            // open, and the native server is destroyed before activities are finished and the
            // process is killed.
            Thread t = new Thread() {
                @Override
                public void run() {
                    SharedPreferences pref = getSharedPreferences("DEVICE_SETTING", 0);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putInt("Depth", (int) GlobalVars.depth);
                    editor.putInt("FL", GlobalVars.fl);
                    editor.putInt("TGC1", GlobalVars.tgc[0]);
                    editor.putInt("TGC2", GlobalVars.tgc[1]);
                    editor.putInt("TGC3", GlobalVars.tgc[2]);
                    editor.putInt("TGC4", GlobalVars.tgc[3]);
                    editor.putInt("DR", GlobalVars.dr);
                    // commit writes synchronously, so these values reach storage before
                    // killProcess ends this thread.
                    editor.commit();

                    if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null) {
                        // Locking on the cache file object keeps the length check and RecordStop
                        // from interleaving with other code that locks it. The L suffix makes the
                        // limit a long: recordSize 2048 gives 2,147,483,648 bytes, which would
                        // wrap negative in int arithmetic.
                        synchronized (GlobalVars.fileCacheItem) {
                            // recordSize is in megabytes
                            if (GlobalVars.fileCacheItem.length() > GlobalVars.recordSize * 1048576L) {
                                TestActivity.RecordStop(0);
                            }
                        }
                    }

                    if(GlobalVars.controlSocket != null) {
                        GlobalVars.controlSocket.sendFreezeScanCommand();
                    }
                    GlobalVars.MainAlive = false;
                    Log.e("TimeCheck", "GlobalVars.MainAlive:" + GlobalVars.MainAlive);
                    if (GlobalVars.controlSocket != null) GlobalVars.controlSocket.setClose(true);
                    GlobalVars.controlSocket = null;
                    GlobalVars.clinicianInfo = null;

                    GlobalVars.jni.DicomServerDestroy();
                    GlobalVars.jni = null;

                    GlobalVars.am.finishAllActivity();

                    // Killing the process ends this thread too, so every step above has to come
                    // first.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            };
            t.start();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies sononDB.db from internal storage to hermione.db in a folder on external storage,
     * creating the folder and deleting any earlier copy first, then hands the new path to
     * JMediaScanner.
     */
    public void backupDB() {
        File src = new File(getFilesDir().getAbsolutePath() + "/sononDB.db");
        String dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplevendor/hermione.db";

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/examplevendor/");
        f.mkdirs();
        f = null;

        File dst = new File(dstPath);

        if(dst.exists())
        {
            dst.delete();
        }
        GlobalVars.copyFile(src, dstPath);

        new JMediaScanner(ctx).startScan(dstPath);

    }

    /**
     * Copies the stored email, institution, serial, password and version numbers into the native
     * settings via UpsertAppSetting, only when the database holds at least one patient and an
     * app-info row. Any exception is printed and swallowed, so startup goes on with the settings
     * the native side already has.
     */
    public void MigrationCheckDB(){
        try{
            HermioneDAO dao = new HermioneDAO(ctx);
            dao.open();

            if(dao.getAllPatients().size() > 0)
            {
                ApplicationInformation dbAppInfo = dao.getAppInfo();
                if(dbAppInfo != null)
                {
                    AppSettings appInfo = new AppSettings();
                    appInfo.Email = dbAppInfo.getEmail();
                    appInfo.InstitutionName = dbAppInfo.getOrganiztion();
                    appInfo.SerialNo = dbAppInfo.getSerial();
                    appInfo.Password = dbAppInfo.getPasswd();
                    appInfo.Majorversion = dbAppInfo.getMajorVerion();
                    appInfo.Minorversion = dbAppInfo.getMinorVerion();
                    GlobalVars.jni.UpsertAppSetting(appInfo);
                }
            }
            dao.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("AppFlow", "InitAct onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("AppFlow", "InitAct Destroy");
        Log.e("TimeCheck", "DUUMY END");
    }
}
