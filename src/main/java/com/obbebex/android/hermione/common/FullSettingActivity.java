package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;

import it.sauronsoftware.ftp4j.FTPClient;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen state, held as package-private fields that other classes in this package can
 * read and write directly. Object fields start as null and numeric ones as 0 until assigned, so
 * each must be set before first use.
 */
public class FullSettingActivity extends BaseActivity {

    InputMethodManager mImm;
    InputMethodManager mgr;
    FTPClient fclient;

    File destDir;

    //Button Layout
    LinearLayout ly_samplemode;
    LinearLayout ly_linemode;
    LinearLayout ly_freqidx;
    LinearLayout ly_avebtn;
    LinearLayout ly_aveman;
    LinearLayout setting_preset;
    LinearLayout ly_recsetting;
    LinearLayout ly_axial;
    LinearLayout ly_backup;
    LinearLayout ly_imageoption;
    LinearLayout setting_dicom;
    LinearLayout setting_wifi;
    LinearLayout ly_dev;
    LinearLayout ly_bwf;
    LinearLayout ly_axial_rt;
    LinearLayout ly_lateral_rt;
    LinearLayout ly_recsize;
    LinearLayout ly_lateral;
    LinearLayout ly_content;
    ListView list_convex;
    ListView list_linear;
    LinearLayout ly_import;

    //Preset
    ArrayList<UserPreset> convexPreset;
    ArrayList<UserPreset> linearPreset;
    SpinPresetListADT mPresetAdapterConvex;
    SpinPresetListADT mPresetAdapterLinear;

    RadioButton rd_fmode0;
    RadioButton rd_fmode1;
    RadioButton rd_fmode2;
    RadioButton rd_fmode3;
    RadioButton rd_fmode4;
    RadioButton rd_fmode5;
    RadioButton rd_fmode6;

    AppSettings TestSettings;

    Dialog mDlg;
    ProgressDialog pDlg;

    // Device Menu Layout
    Button btn_backupdone;
    Button btn_importdone;


    //Face Dialog
    Button d_btn_ok;
    Button d_btn_cancel;
    Button d_btn_today;
    EditText d_edt_1, d_edt_2, d_edt_3, d_edt_4, d_edt_5, d_edt_6, d_edt_7, d_edt_8, d_edt_9, d_edt_10;

    Context context;
    TextView titleView;

    //Handler
    Handler FwUpHandler, DialogHandler, controlHander, scanHanlder;
    DatePickerDialog.OnDateSetListener datelistenerstart1, datelistenerend1;
    ImageButton btn_back;
    EditText edt_start, edt_end;
    TextView txt_fwpname, txt_fwversion, txt_fwdate;
    RadioButton rdo_all, rdo_us, rdo_tic, rdo_tis, rdo_tib;
    Button btn_mws_test, btn_pacs_test, btn_ap_delete;
    TextView txt_devname;
    EditText edt_devname;
    TextView txt_wifi_ssid;
    EditText edt_ssid;
    TextView txt_wifi_key;
    EditText edt_wifikey;
    TextView txt_importselect;
    TextView txt_backupselect;
    WifiListADT mWifiListADT;
    TrustAPListADT trustAPListADT;

    /**
     * The annotation only silences Android lint's HandlerLeak check. It changes nothing at
     * runtime.
     */
    @SuppressLint("HandlerLeak")
    Handler trustapHandler;

    //AutoWifi
    RadioButton rd10, rd15, rd20;

    //Ave
    SeekBar seek_avealpha;
    TextView txt_avealpha;
    RadioGroup rg_freqidx, rg_filteridx, rg_avemode;
    Context appContext;
    Button btn_pwchange_submit;
    EditText edt_pw_1, edt_pw_2, edt_pw_3, edt_pw_4;
    BaseActivity.PmsgDialog backupPrgdlg, importprgDlg;
    RadioButton rd_aveauto, rd_aveman;
    /**
     * Initial averaging state: averaging is off, and automatic rather than manual mode is the
     * starting choice.
     */
    boolean isAveON = false;
    boolean isAveAutoON = true;
    boolean isAveManON = false;

    //Line
    SeekBar seek_lateral_black_rt, seek_lateral_black_th, seek_lateral_white_rt, seek_lateral_white_th;
    SeekBar seek_axial_black_rt, seek_axial_black_th, seek_axial_white_rt, seek_axial_white_th;
    TextView txt_lateral_black_rt, txt_lateral_black_th, txt_lateral_white_rt, txt_lateral_white_th;
    TextView txt_axial_black_rt, txt_axial_black_th, txt_axial_white_rt, txt_axial_white_th;
    /**
     * Both line options start disabled.
     */
    boolean isLateralON = false;
    boolean isAxialON = false;

    //Image Option
    CheckBox chk_dcr, chk_dtgc, chk_rec, chk_persist, chk_ce, chk_is256, chk_is512, chk_amode, chk_mode512, chk_autowifi;
    Button btn_1024, btn_768, btn_512, btn_256;
    CheckBox chk_interval;
    CheckBox chk_ee, chk_bwenable;
    TextView txt_recsize;
    /**
     * Both image options start enabled.
     */
    boolean isDCR = true;
    boolean isDTGC = true;
    RadioButton rd_fave0;
    RadioButton rd_fave1;
    RadioButton rd_fave2;
    RadioButton rd_fave3;
    RadioButton rd_fidx1;
    RadioButton rd_fidx2;
    RadioButton rd_fidx3;
    LinearLayout view_usageb;
    UsageView useViewb;
    UsageView useView;
    TextView txt_usageb;
    LinearLayout view_usage;
    TextView txt_freespaceb, txt_otherb;
    TextView txt_usage, txt_freespace, txt_other;
    LinearLayout dlg_actlog, dlg_pwchange, dlg_trustwifi;
    EditText edt_pwchange_passwd;
    TextView txt_changepw_warn;
    TextView txt_changepw_warn2;
    EditText edt_pwchange_newpasswd;
    EditText edt_pwchange_cfpasswd;
    ConnectWifi.WifiReceiver receiverWifi;
    TextView txt_device_wifi;
    TextView txt_internet_wifi;
    TextView[] pinBoxArray;

    Button d_btn_device_wifi;
    Button d_btn_internet_wifi;
    ListView list_trustap, backupList, importList, list_actlog;
    /**
     * Blank final with no initializer, so Java requires every constructor to assign it exactly
     * once. Adding a constructor that skips it will not compile.
     */
    final int PIN_LENGTH;
    boolean keyPadLockedFlag;
    boolean isSecond;
    CheckBox chk_axial_black, chk_axial_white, chk_lateral_black, chk_lateral_white;
    CheckBox chk_linedensity;
    String returnStr;

    List<PatientInfoV6> patients;

    LinearLayout ly_menu;

    String my_file_name = "aaa.txt";
    /**
     * Starts false.
     */
    boolean isContent = false;

    /*
     * Backup Section
     */
    //Backup File
    ArrayList<File> mFilelist;
    BackupListADT backupAdapter;
    File file;
    TextView[] pinBoxArray2;

    //Button
    Button btn_savelog, btn_bakcup_sel_all, btn_import_sel_all;
    TextView txt_preset;
    //Handler
    @SuppressLint("HandlerLeak")
    Handler backupHandler;
    /**
     * A long holds values past Integer.MAX_VALUE (2,147,483,647), which an int would wrap to
     * negative.
     */
    long writeSize;
    /**
     * Fixed file name literal. The field is not final, so it can still be reassigned.
     */
    String fwName = "image-M1.00.11-20200409.zip";
    /**
     * These lists hold boxed Integers, so remove(int) removes by position while remove(Integer)
     * removes by value. Pick the overload deliberately.
     */
    ArrayList<Integer> selectedap;
    ArrayList<Integer> apselChecks;
    TextView txt_battery;
    int wifi_mode;
    int testMode;
    //Import File
    ImportFileListADT importAdapter;
    /**
     * All three counters start at 0.
     */
    int currImport;
    int totalImport;
    int devCnt;
    @SuppressLint("HandlerLeak")
    Handler saveLogHandler;
    int cnt, scnt1, scnt2;
    Handler PresetHandler;
    File mCurrFile;
    ActLogListADT actLogListADT;
    View view;
    int presetSelID;
    Dialog delDlg;
    int deltarget;
    LayoutInflater inflater;

    @SuppressLint("HandlerLeak")
    Handler wifiHandler;
    RadioGroup rg1;
}
