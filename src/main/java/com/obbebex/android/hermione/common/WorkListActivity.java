/*
 * Shows a worklist fetched through GlobalVars.jni for a date range and modality, and turns a
 * tapped item into the current patient and study. Control runs through worklisthandler: codes 10,
 * 2, 5 and 7 refresh or redraw the list, 6 downloads from the server, and 0 assigns the tapped
 * item. wifiHandler takes the outcomes of ConnectWifi.connect and of the event dialogs, and then
 * finishes with result 12, opens settings, or re-enters worklisthandler with 6. State is shared
 * through static GlobalVars fields, which getWorkListThread writes from a worker thread and
 * showWorkList reads on the main thread.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityWorklistBinding;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class WorkListActivity extends BaseActivity {
    /**
     * Static slot for whichever progress, error or event dialog is showing; the code dismisses any
     * existing dialog before creating the next one, and onDestroy clears it.
     */
    public static Dialog mDlg;
    ActivityWorklistBinding binding;
    Dialog dlg;
    List<PatientInfoV6> patients;
    WorkListADT workListADT;

    /**
     * Message codes for worklisthandler: select_event reaches case 0 (assignment) and ok_event
     * reaches case 6 (server download); case 1 only dismisses dlg.
     */
    int select_event = 0;
    int ok_event = 6;
    int cancel_event = 1;
    SendListADT sendListADT;
    /**
     * Kept across showWorkList calls so that the filter can be reapplied to each newly built
     * adapter.
     */
    String searchText;
    InputMethodManager mgr;
    /**
     * DatePicker months are 0-based, so the month index is shifted by one before storing. Picking
     * month index 2, day 5 gives sMon 3 and a string ending in "0305". Message 10 then refetches
     * with the new start date.
     */
    public DatePickerDialog.OnDateSetListener datelistenerstart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int i, int i1, int i2) {
            String sdate = String.format("%04d%02d%02d", i, i1 + 1, i2);
            GlobalVars.sYear = i;
            GlobalVars.sMon = i1 + 1;
            GlobalVars.sDay = i2;
            binding.txtStartdate.setText(sdate);
            GlobalVars.sdate = sdate;
            worklisthandler.sendEmptyMessage(10);
        }
    };
    /**
     * Mirror of datelistenerstart for the end of the range; it writes the e* fields and edate
     * instead.
     */
    public DatePickerDialog.OnDateSetListener datelistenerend = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int i, int i1, int i2) {
            String edate = String.format("%04d%02d%02d", i, i1 + 1, i2);
            GlobalVars.eYear = i;
            GlobalVars.eMon = i1 + 1;
            GlobalVars.eDay = i2;
            binding.txtEnddate.setText(edate);
            GlobalVars.edate = edate;
            worklisthandler.sendEmptyMessage(10);
        }
    };
    Context ctx;
    /**
     * Returns true for every Enter key event, so Enter never reaches the view's default handling.
     * The action is not checked, so both key-down and key-up run the filter. Only edt_search
     * applies the filter and hides the keyboard.
     */
    View.OnKeyListener enter_intercepter = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int code, KeyEvent event) {
            if(code == KeyEvent.KEYCODE_ENTER) {
                int id=view.getId();
                if(id==R.id.edt_search)
                {
                    String text= binding.edtSearch.getText().toString();
                    binding.dList.setFilterText(text);
                    workListADT.fillter(text);
                    mgr.hideSoftInputFromWindow(binding.edtSearch.getWindowToken(), 0);
                    binding.edtSearch.setMovementMethod(null);
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Main-thread dispatcher. Worker threads and dialogs post codes here, so all UI and dialog
     * changes happen on the thread that owns the views.
     */
    @SuppressLint("HandlerLeak")
    Handler worklisthandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 10:
                    // Mode 0 fetch for the current range and modality; reply code 2 redraws the
                    // list when it finishes.
                    getWorkListThread(0,2);
                    break;
                case 5:
                case 2:
                    showWorkList();
                    break;
                // Assigns a tapped item: resolve or create its patient, build a study from the
                // item, store both globally, remove the item from the worklist and refresh.
                case 0:
                    // obj is the work item taken from the adapter at the time of the tap.
                    WorkItem ded= (WorkItem) msg.obj;
                    // The first stored patient whose PatientID equals the item's becomes
                    // GlobalVars.patientInfo. A duplicate ID further down the list is never
                    // reached.
                    patients=GlobalVars.jni.getAllPatients();
                    GlobalVars.currWorkItem=ded;
                    boolean isPatient=false;
                    for(int i=0;i<patients.size();i++)
                    {
                        if(patients.get(i).getPatientID().equals(GlobalVars.currWorkItem.PatientID))
                        {
                            GlobalVars.patientInfo=patients.get(i);
                            isPatient=true;
                            break;
                        }
                    }
                    // With no match, a patient is built from the item's fields, where Comments
                    // becomes Note. It is saved with UpsertPatientInfo and used as the current
                    // patient.
                    if(!isPatient)
                    {
                        PatientInfoV6 pInfo=new PatientInfoV6();
                        pInfo.PatientID=ded.PatientID;
                        pInfo.PatientName=ded.PatientName;
                        pInfo.BirthDate=ded.BirthDate;
                        pInfo.Sex=ded.Sex;
                        pInfo.Note=ded.Comments;
                        GlobalVars.jni.UpsertPatientInfo(0,pInfo);
                        GlobalVars.patientInfo=pInfo;
                    }
                    StudyInfoV6 sInfo=new StudyInfoV6();
                    sInfo.StudyInstanceUID=ded.StudyInstanceUID;
                    // The destination folder is DicomDirPath plus patientInfo.PatientID plus
                    // StudyInstanceUID, and the original file name is kept. patientInfo is set in
                    // both branches above, so it is never stale here. The path that CopyFile
                    // returns becomes the study's StudyDcmPath.
                    File file=new File(ded.StudyDcmPath);
                    String file_name=file.getName();
                    String path=Utils.CopyFile(file,GlobalVars.DicomDirPath+GlobalVars.patientInfo.PatientID+"/"+ded.StudyInstanceUID,file_name,true);
                    Log.e("TimeCheck", "WorkList Assigned. :" + path);
                    sInfo.StudyDcmPath=path;
                    sInfo.LastInstanceUID=1;
                    sInfo.PatientID=ded.PatientID;
                    sInfo.StudyDate=ded.StartDate;
                    sInfo.StudyTime=ded.StartTime;
                    sInfo.StudyName=ded.Description;
                    // The study is upserted before DeleteWorkItemByAssign removes the item, and
                    // the refresh on the following lines then rebuilds the list without it.
                    ded.isAssigned="true";
                    GlobalVars.jni.UpsertStudyInfo(0,sInfo);
                    GlobalVars.jni.DeleteWorkItemByAssign(ded.StudyInstanceUID);

                    GlobalVars.studyInfo=sInfo;
                    if(worklistdlg!=null)
                    {
                        worklistdlg.dismiss();
                        worklistdlg=null;
                    }
                    getWorkListThread(0,2);
                    // With auto Wi-Fi on, the app must be on device_ssid before it returns. A
                    // null, empty or literal "null" SSID counts as unset and shows the prompt
                    // instead.
                    if(GlobalVars.useAutoWifi) {
                        GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                        if (GlobalVars.device_ssid != null&&!GlobalVars.device_ssid.equals("null")&&GlobalVars.device_ssid.length()>0) {
                            if (!wifiInfo.getSSID().equals(""+GlobalVars.device_ssid)) {
                                if (mDlg != null) {
                                    mDlg.dismiss();
                                    mDlg = null;
                                }
                                mDlg = new Dialog(WorkListActivity.this);
                                showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                                        getString(R.string.DLG_PROGRESS_MSG_CONNECTING)+" to Device\n"+GlobalVars.device_ssid+"\n", mDlg,false);
                                // wifiHandler receives the outcome: case 1 finishes with result
                                // 12, and case 0 shows the connection error.
                                ConnectWifi.connect(wifiHandler,GlobalVars.mainWifi,GlobalVars.device_ssid,1);
                            } else {
                                // Result 12 tells the caller that an item was assigned and the
                                // device network is already active.
                                setResult(12);
                                finish();
                            }
                        } else {
                            if (mDlg != null) {
                                mDlg.dismiss();
                                mDlg = null;
                            }
                            mDlg = new Dialog(WorkListActivity.this.ctx);
                            // The event dialog's buttons post 20 (open Wi-Fi settings) or 21
                            // (cancel) to wifiHandler.
                            showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21, wifiHandler, mDlg);
                        }
                    }else {
                        setResult(12);
                        finish();
                    }
                    break;
                case 1:
                    dlg.dismiss();
                    break;
                case 3:
                    if(mDlg!=null)
                    {
                        mDlg.dismiss();
                    }
                    mDlg=new Dialog(ctx);
                    showSimpleMessage("Error","Cannot Connect to Server \n Please check network and server status.",mDlg);
                    break;
                // A reachability check posts 3, which shows the server error, only when the PACS
                // was found unreachable.
                case 4:
                    if(!GlobalVars.isPACSReachable)
                    {
                        worklisthandler.sendEmptyMessage(3);
                    }
                    break;
                // The download needs the MWS AE title, MWS IP and app AE title; if any one is
                // empty, the user is sent to the DICOM settings (code 22) instead.
                case 6:
                    if(GlobalVars.appSettings.MWS_AET.length()==0||GlobalVars.appSettings.MWS_IP.length()==0||GlobalVars.appSettings.APP_AET.length()==0)
                    {
                        if(mDlg!=null)
                        {
                            mDlg.dismiss();
                            mDlg=null;
                        }
                        mDlg=new Dialog(WorkListActivity.this.ctx);
                        showEventDialog("", getString(R.string.str_mwsnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 22, 21, wifiHandler, mDlg);
                        break;
                    }else {
                        // When auto Wi-Fi is on and the workplace SSID is not active, the code
                        // connects first and breaks. wifiHandler case 2 then posts 6 again, so
                        // this check re-runs. On that second pass the SSID matches and control
                        // falls through to the download.
                        if(GlobalVars.useAutoWifi) {
                            GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                            if (GlobalVars.internet_ssid != null && !GlobalVars.internet_ssid.equals("null") && GlobalVars.internet_ssid.length() > 0) {
                                if (!wifiInfo.getSSID().equals("" + GlobalVars.internet_ssid)) {
                                    if (mDlg != null) {
                                        mDlg.dismiss();
                                        mDlg = null;
                                    }
                                    mDlg = new Dialog(WorkListActivity.this);
                                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                                            getString(R.string.DLG_PROGRESS_MSG_CONNECTING)+" to Workplace\n"+GlobalVars.internet_ssid+"\n", mDlg,false);
                                    ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.internet_ssid,2);
                                    break;
                                }
                            } else {
                                if (mDlg != null) {
                                    mDlg.dismiss();
                                    mDlg = null;
                                }
                                mDlg = new Dialog(ctx);
                                showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21, wifiHandler, mDlg);
                                break;
                            }
                        }
                        if(mDlg!=null) {
                            mDlg.dismiss();
                            mDlg=null;
                        }
                        mDlg=new Dialog(WorkListActivity.this);
                        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), "\n" +
                                "Worklist downloading..\n", mDlg, false);
                        // Mode 1 fetch for the selected range; reply 7 closes the progress dialog
                        // and redraws.
                        getWorkListThread(1, 7);
                    }
                    break;
                case 7:
                    if(mDlg!=null)
                    {
                        mDlg.dismiss();
                        mDlg=null;
                    }
                    showWorkList();
                    break;
            }
        }
    };
    /**
     * Receives ConnectWifi results and the event-dialog button codes that the showEventDialog
     * calls in worklisthandler assign.
     */
    @SuppressLint("HandlerLeak")
    Handler wifiHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(mDlg!=null)
                    {
                        mDlg.dismiss();
                    }
                    mDlg=new Dialog(ctx);
                    showSimpleMessage("Error","Cannot Connect to Server \n Please check network and server status.",mDlg);
                    break;
                case 1:
                    setResult(12);
                    finish();
                    break;
                case 3:
                    break;
                // Re-enters the download path once the workplace network connects; see case 6.
                case 2:
                    worklisthandler.sendEmptyMessage(6);
                    break;
                // Opens settings on the Wi-Fi section. SINGLE_TOP reuses a settings screen already
                // on top instead of stacking another.
                case 20:
                    if(mDlg!=null) {
                        mDlg.dismiss();
                        mDlg=null;
                    }
                    Intent intent = new Intent(ctx, FullSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("isWifiSetting",true);
                    startActivity(intent);
                    break;
                // Same as 20, but opens the DICOM/MWS section.
                case 22:
                    if(mDlg!=null) {
                        mDlg.dismiss();
                        mDlg=null;
                    }
                    Intent intentMWS = new Intent(ctx, FullSettingActivity.class);
                    intentMWS.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentMWS.putExtra("isDicomSetting",true);
                    startActivity(intentMWS);
                    break;
                // Cancel button: only closes the dialog and leaves the screen as it is.
                case 21:
                    if(mDlg!=null)
                    {
                        mDlg.dismiss();
                        mDlg=null;
                    }
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Runs jni.getWorkList off the main thread and stores the result in GlobalVars.arrWorkItem.
     * `mode` is passed through unchanged: refreshes use 0 and the server download uses 1. A `what`
     * of -1 suppresses the reply. Otherwise the code is posted only after the list is written, so
     * the handler reads the new data.
     */
    void getWorkListThread(final int mode, final int what)
    {
        Thread t=new Thread()
        {
            @Override
            public void run() {
                super.run();
                // An empty sdate means no range was ever chosen, so both ends default to today; a
                // lone day such as the 5th formats as "05".
                if(GlobalVars.sdate.length()==0)
                {
                    GregorianCalendar cal = new GregorianCalendar();
                    GlobalVars.sYear=cal.get(Calendar.YEAR);
                    GlobalVars.sMon=cal.get(Calendar.MONTH)+1;
                    GlobalVars.sDay=cal.get(Calendar.DAY_OF_MONTH);
                    GlobalVars.eYear=cal.get(Calendar.YEAR);
                    GlobalVars.eMon=cal.get(Calendar.MONTH)+1;
                    GlobalVars.eDay=cal.get(Calendar.DAY_OF_MONTH);
                    GlobalVars.sdate=String.format("%04d%02d%02d",GlobalVars.sYear,GlobalVars.sMon,GlobalVars.sDay);
                    GlobalVars.edate=String.format("%04d%02d%02d",GlobalVars.eYear,GlobalVars.eMon,GlobalVars.eDay);
                }
                GlobalVars.arrWorkItem = GlobalVars.jni.getWorkList(mode, GlobalVars.sdate, GlobalVars.edate, GlobalVars.modality);
                if(what!=-1)
                    worklisthandler.sendEmptyMessage(what);
            }
        };
        t.start();
    }
    /**
     * Closes any open dialog and unregisters this screen from GlobalVars.am, the counterpart of
     * addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDlg!=null) {
            mDlg.dismiss();
            mDlg=null;
        }
        GlobalVars.am.removeActivity(this);
    }

    /**
     * Registers with GlobalVars.am, locks the screen to landscape and binds the layout. It then
     * starts a refresh and at once draws whatever arrWorkItem already holds; the fresh list is
     * drawn again when message 2 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.am.addActivity(this);
        ctx=this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_worklist);
        getWorkListThread(0,2);
        showWorkList();
        // The back button returns result 0, which the caller can tell apart from 12 (item
        // assigned).
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });
    }
    /**
     * Rebuilds the adapter from GlobalVars.arrWorkItem and reattaches every listener. It runs on
     * each refresh, so each listener set here replaces the previous one.
     */
    void showWorkList()
    {
        Log.e("TimeCheck"," GlobalVars.arrWorkItem:"+GlobalVars.arrWorkItem.size());
        workListADT=new WorkListADT(ctx,R.layout.worklist_row,GlobalVars.arrWorkItem,null);
        binding.dList.setAdapter(workListADT);
        workListADT.notifyDataSetChanged();
        binding.dList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Case 0 reads only obj. Because getItem takes the position in the adapter's
                // current view, the tapped row maps to its item even while a filter is applied.
                Message msg=new Message();
                msg.what=select_event;
                msg.arg1=position;
                msg.obj=workListADT.getItem(position);
                worklisthandler.sendMessage(msg);
            }
        });
        binding.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                worklisthandler.sendEmptyMessage(ok_event);
            }
        });
        // The picker opens on ACTION_UP. Returning true consumes every touch, so the date field
        // never gets focus or a keyboard. sMon-1 converts back to the picker's 0-based month.
        binding.txtStartdate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_UP)
                {
                    ContextThemeWrapper cw = new ContextThemeWrapper( ctx, android.R.style.Theme_Holo_Light_Dialog);
                    // From Android N up, the activity context is used directly; older versions get
                    // the Holo dialog theme through the wrapper.
                    Context dtx=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N?ctx:cw;
                    DatePickerDialog dlg = new DatePickerDialog(dtx,android.R.style.Theme_Holo_Light_Dialog,  datelistenerstart, GlobalVars.sYear, GlobalVars.sMon-1, GlobalVars.sDay);
                    dlg.getDatePicker().setCalendarViewShown(false);
                    dlg.getDatePicker().setSpinnersShown(true);
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dlg.show();
                }
                return true;
            }
        });

        binding.txtEnddate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_UP)
                {
                    ContextThemeWrapper cw = new ContextThemeWrapper( ctx, android.R.style.Theme_Holo_Light_Dialog);
                    Context dtx=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N?ctx:cw;
                    DatePickerDialog dlg = new DatePickerDialog(dtx,android.R.style.Theme_Holo_Light_Dialog,  datelistenerend, GlobalVars.eYear, GlobalVars.eMon-1, GlobalVars.eDay);
                    dlg.getDatePicker().setCalendarViewShown(false);
                    dlg.getDatePicker().setSpinnersShown(true);
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dlg.show();
                }
                return true;
            }
        });
        mgr = (InputMethodManager)ctx.getSystemService(INPUT_METHOD_SERVICE);
        // sYear 0 means no date was ever set, so both ends default to today. sdate and edate are
        // then rebuilt from the integer fields, keeping the strings and the fields in step.
        if(GlobalVars.sYear==0)
        {
            GregorianCalendar cal = new GregorianCalendar();
            GlobalVars.sYear=cal.get(Calendar.YEAR);
            GlobalVars.sMon=cal.get(Calendar.MONTH)+1;
            GlobalVars.sDay=cal.get(Calendar.DAY_OF_MONTH);
            GlobalVars.eYear=cal.get(Calendar.YEAR);
            GlobalVars.eMon=cal.get(Calendar.MONTH)+1;
            GlobalVars.eDay=cal.get(Calendar.DAY_OF_MONTH);
        }
        GlobalVars.sdate=String.format("%04d%02d%02d",GlobalVars.sYear,GlobalVars.sMon,GlobalVars.sDay);
        binding.txtStartdate.setText(GlobalVars.sdate);
        GlobalVars.edate=String.format("%04d%02d%02d",GlobalVars.eYear,GlobalVars.eMon,GlobalVars.eDay);
        binding.txtEnddate.setText(GlobalVars.edate);
        // Only "US" selects the US box; any other modality value selects ALL.
        if(GlobalVars.modality.equals("US"))
        {
            binding.chkUs.setChecked(true);
            binding.chkAll.setChecked(false);
        }
        else{
            binding.chkUs.setChecked(false);
            binding.chkAll.setChecked(true);
        }
        // The two boxes act as a radio pair: each click sets the modality, unchecks the other box
        // and refetches with message 10.
        binding.chkUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalVars.modality="US";
                binding.chkUs.setChecked(true);
                binding.chkAll.setChecked(false);

                worklisthandler.sendEmptyMessage(10);
            }
        });
        binding.chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalVars.modality="ALL";
                binding.chkUs.setChecked(false);
                binding.chkAll.setChecked(true);
                worklisthandler.sendEmptyMessage(10);
            }
        });
        // Resets both ends of the range to today, shows them, and refetches.
        binding.btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GregorianCalendar cal = new GregorianCalendar();
                GlobalVars.sYear=cal.get(Calendar.YEAR);
                GlobalVars.sMon=cal.get(Calendar.MONTH)+1;
                GlobalVars.sDay=cal.get(Calendar.DAY_OF_MONTH);
                GlobalVars.eYear=cal.get(Calendar.YEAR);
                GlobalVars.eMon=cal.get(Calendar.MONTH)+1;
                GlobalVars.eDay=cal.get(Calendar.DAY_OF_MONTH);
                GlobalVars.sdate=String.format("%04d%02d%02d",GlobalVars.sYear,GlobalVars.sMon,GlobalVars.sDay);
                binding.txtStartdate.setText(GlobalVars.sdate);
                GlobalVars.edate=String.format("%04d%02d%02d",GlobalVars.eYear,GlobalVars.eMon,GlobalVars.eDay);
                binding.txtEnddate.setText(GlobalVars.edate);
                worklisthandler.sendEmptyMessage(10);
            }
        });
        // Shows a search action on the keyboard and keeps the full-screen extract editor from
        // covering the list in landscape.
        binding.edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        binding.edtSearch.setOnKeyListener(enter_intercepter);
        binding.edtSearch.setMovementMethod(null);
        // Filters on every edit, so typing narrows the list without pressing search.
        binding.edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                searchText=binding.edtSearch.getText().toString();
                binding.dList.setFilterText(searchText);
                workListADT.fillter(searchText);

            }
        });
        // The watcher is already attached, so setting the saved text fires afterTextChanged and
        // reapplies the old filter to the newly built adapter.
        binding.edtSearch.setText(searchText);
        // Same steps as the Enter key in enter_intercepter: filter, then hide the keyboard.
        binding.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText=binding.edtSearch.getText().toString();
                binding.dList.setFilterText(searchText);
                workListADT.fillter(searchText);
                mgr.hideSoftInputFromWindow(binding.edtSearch.getWindowToken(), 0);
                binding.edtSearch.setMovementMethod(null);
            }
        });
    }
}
