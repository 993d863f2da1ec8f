package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.socket.packets.CommandTable;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FullSettingActivity extends BaseActivity {

    LinearLayout ly_menu, ly_content;
    LinearLayout ly_recsetting, setting_preset, setting_wifi, setting_dicom, dlg_pwchange;
    LinearLayout ly_import, ly_backup, ly_dev, ly_imageoption, dlg_trustwifi, dlg_actlog;
    Dialog delDlg;
    Context context;
    PmsgDialog importprgDlg, backupPrgdlg;

    Dialog mDlg;
    ProgressDialog pDlg;
    File file;

    boolean isContent = false;

    @SuppressLint("HandlerLeak")
    Handler trustapHandler;
    ActLogListADT actLogListADT;
    ListView list_actlog;
    String my_file_name = "aaa.txt";
    private File createFileFromInputStream(InputStream inputStream) {

        try {
            File f = new File(this.getFilesDir().getAbsolutePath() + "/" + my_file_name);
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();
			Log.e("TimeCheck", "filePath Exist");

            return f;
        } catch (IOException e) {
            //Logging exception
			Log.e("TimeCheck", "filePath Exception" + e.getMessage() +e.getStackTrace());
        }

         return null;
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    String fwName = "image-M1.00.11-20200409.zip";
    FTPClient fclient;
    Handler FwUpHandler;
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isContent == true) {
                        isContent = false;
                        if (GlobalVars.devType == 2) {
                            ly_content.setVisibility(View.GONE);
                            ly_menu.setVisibility(View.VISIBLE);
                        }
                    } else {

                        finish();
                    }
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AppFlow", "FullAct onResume");
        GlobalVars.currentAct = this;
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

        if (GlobalVars.devType == 2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            else
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);

        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            else
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
        }
		Log.i("TimeCheck", "OnReSUME, TRY TO DELETE");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Log.e("TimeCheck", "                               onResume                          ");

        if (System.currentTimeMillis() - GlobalVars.pausetime > 10000) {
			Log.e("TimeCheck", "                               SHOW PIN                          ");

        } else {
			Log.e("TimeCheck", "                               NO PIN                          ");

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalVars.pausetime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVars.pausetime = System.currentTimeMillis();
    }

    void fwCopy() {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());

            String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FILENOTFOUND);
            Message msg = new Message();
            msg.what = 44;
            msg.obj = alertMsg;
            FwUpHandler.sendMessage(msg);
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].equalsIgnoreCase(fwName)) {
                try {
                    File dir = new File(getFilesDir().getAbsolutePath() + "/fw/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    InputStream in = assetManager.open(files[i]);
                    OutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath() + "/fw/" + fwName);

                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    FwUpHandler.sendEmptyMessage(0);

                } catch (Exception e) {
                    String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_COPY);
                    Message msg = new Message();
                    msg.what = 44;
                    msg.obj = alertMsg;
                    FwUpHandler.sendMessage(msg);
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    void ftpUpload(String file) {
        fclient = new FTPClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fclient.connect("192.168.10.1", 21);

                    fclient.login("root", "FTP_PASSWORD");
                    fclient.setType(FTPClient.TYPE_BINARY);
                    fclient.changeDirectory("/tmp/");
                    File uploadFile = new File(getFilesDir().getAbsolutePath() + "/fw/" + fwName);

                    fclient.upload(uploadFile, new MyTransferListener());

                } catch (Exception e) {
                    String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
                    Message msg = new Message();
                    msg.what = 44;
                    msg.obj = alertMsg;
                    FwUpHandler.sendMessage(msg);
                    e.printStackTrace();

                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        Log.e("AppFlow", "FullSetting Destroy");

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (fclient != null) {
                    if (fclient.isConnected()) {
                        try {
                            fclient.disconnect(true);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (FTPIllegalReplyException e) {
                            e.printStackTrace();
                        } catch (FTPException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        SharedPreferences pref = getSharedPreferences("DEVICE_SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isAllowEmail", GlobalVars.isAllowEmail);
        editor.putInt("thermalidx", GlobalVars.thermalidx);
        editor.commit();
        GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
        GlobalVars.am.removeActivity(this);
        if (worklistdlg != null) {
            worklistdlg.dismiss();
            worklistdlg = null;
        }
        if (delDlg != null) {
            delDlg.dismiss();
            delDlg = null;
        }
        if (importprgDlg != null) {
            importprgDlg.dismiss();
            importprgDlg = null;
        }
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

        if (backupPrgdlg != null) {
            backupPrgdlg.dismiss();
            backupPrgdlg = null;
        }

        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
        if (pDlg != null) {
            pDlg.dismiss();
            pDlg = null;
        }
        super.onDestroy();
    }


    public void sendFilterOnOff() {
        Packet pkt = new Packet();
        pkt.setIdentifier(CommandTable.IDENTIFIER);
        pkt.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        pkt.setTartgetId(CommandTable.TARGET_SERVER);
        pkt.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) 32);//FILTER ON/OFF
        bb.put((byte) 1);//DATA_LENGTH
        bb.put(GlobalVars.DCR);//DCR
        bb.put(GlobalVars.DTGC);//DTGC
        bb.put((byte) 0);//not use

        pkt.setBodySize(bb.array().length);
        pkt.setBody(bb.array());

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(pkt.toByte());

    }

    public void sendBWFilterOption(){
        Packet pkt = new Packet();
        pkt.setIdentifier(CommandTable.IDENTIFIER);
        pkt.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        pkt.setTartgetId(CommandTable.TARGET_SERVER);
        pkt.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer bb = ByteBuffer.allocate(14);
        bb.put((byte) 26);//COMMAND
        bb.put((byte) 1);//DATA_LENGTH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Axial_black_rt);//AXIAL_BLACK_RT
        bb.put(GlobalVars.Axial_black_th);//AXIAL_BLACK_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Axial_white_rt);//AXIAL_WHITE_RT
        bb.put(GlobalVars.Axial_white_th);//AXIAL_WHITE_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Lateral_black_rt);//LATERAL_BLACK_RT
        bb.put(GlobalVars.Lateral_black_th);//LATERAL_BLACK_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Lateral_white_rt);//LATERAL_WHITE_RT
        bb.put(GlobalVars.Lateral_white_th);//LATERAL_WHITE_TH

        pkt.setBodySize(bb.array().length);
        pkt.setBody(bb.array());

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(pkt.toByte());
    }

    public void ChangeLayout(int num) {
        switch (num) {
            case 0://         //dev
                ly_dev.setVisibility(View.VISIBLE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 1://         //img
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.VISIBLE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 2://         //rec
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.VISIBLE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 3://         //backup
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.VISIBLE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 4://         //import
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.VISIBLE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 5://         //preset
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.VISIBLE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 6://         //dicom
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.VISIBLE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 7://         //wifi
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.VISIBLE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;



            case 8://         //dlg_pwchange
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.VISIBLE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 9://         //dlg_trustwifi
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.VISIBLE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 10://         //dlg_actlog
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.VISIBLE);
                break;
        }
    }

    void setAppLogUI() {
        list_actlog = (ListView) findViewById(R.id.list_actlog);
        ArrayList<AppLog> appLogArrayList = GlobalVars.jni.getAppLog();
        actLogListADT = new ActLogListADT(context, appLogArrayList, trustapHandler);
        list_actlog.setAdapter(actLogListADT);
    }
}
