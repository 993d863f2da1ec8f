package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One settings screen with sections for device, image options, recording, backup, import, presets
 * and network. Most values live in GlobalVars. Changes reach the probe through controlHander
 * messages or controlSocket packets, and some are persisted to SharedPreferences.
 */
public class FullSettingActivity extends BaseActivity {
	// preset list ///////////////////////////////////////////////////////////////
	ArrayList<UserPreset> convexPreset;
	ArrayList<UserPreset> linearPreset;
	
	// import list ///////////////////////////////////////////////////////////////
	ArrayList<File> mFilelist;

	ImportFileListADT importAdapter;
	
	List<PatientInfoV6> patients;
	BackupListADT backupAdapter;
	
	// usage view ////////////////////////////////////////////////////////////////
	UsageView useView;
	UsageView useViewb;
	LinearLayout view_usage;
	LinearLayout view_usageb;
	
	// defines ///////////////////////////////////////////////////////////////////
	LayoutInflater inflater;
	Context context;
	InputMethodManager mImm;
	
	// UI defines ////////////////////////////////////////////////////////////////
	LinearLayout ly_content;
	LinearLayout ly_menu;
	ImageButton btn_back;
	
	LinearLayout ly_freqidx;
	LinearLayout ly_linemode;
	LinearLayout ly_samplemode;
	
	LinearLayout ly_dev;
	LinearLayout ly_imageoption;
	LinearLayout ly_recsetting;
	LinearLayout ly_backup;
	LinearLayout ly_import;
	LinearLayout ly_recsize;
	
	LinearLayout setting_wifi;
	LinearLayout setting_dicom;
	LinearLayout setting_preset;
	
	LinearLayout dlg_pwchange;
	LinearLayout dlg_trustwifi;
	LinearLayout dlg_actlog;
	
	ListView backupList;
	TextView txt_backupselect;
	Button btn_bakcup_sel_all;
	Button btn_backupdone;
	
	ListView importList;
	TextView txt_importselect;
	Button btn_import_sel_all;
	Button btn_importdone;
	
	TextView txt_freespace;
	TextView txt_usage;
	TextView txt_freespaceb;
	TextView txt_usageb;
	TextView txt_other;
	TextView txt_otherb;
	
	TextView txt_devname;
	TextView txt_battery;
	
	TextView txt_wifi_ssid;
	TextView txt_wifi_key;
	EditText edt_ssid;
	
	TextView txt_fwpname;
	TextView txt_fwversion;
	TextView txt_fwdate;
	
	TextView txt_preset;
	
	CheckBox chk_rec;
	
	TextView txt_recsize;
	Button btn_savelog;
	
	View view;
	Dialog mDlg;
	Handler DialogHandler;
	RadioGroup rg_freqidx;
	CheckBox chk_linedensity;
	CheckBox chk_mode512;
	
	RadioGroup rg1;
	RadioButton rd10;
	RadioButton rd15;
	RadioButton rd20;
	
	RadioButton rdo_tib;
	RadioButton rdo_tic;
	RadioButton rdo_tis;
	
	RadioButton rd_fidx1;
	RadioButton rd_fidx2;
	RadioButton rd_fidx3;
	
	RadioGroup rg_filteridx;
	RadioButton rd_fmode0;
	RadioButton rd_fmode1;
	RadioButton rd_fmode2;
	RadioButton rd_fmode3;
	RadioButton rd_fmode4;
	RadioButton rd_fmode5;
	RadioButton rd_fmode6;

	RadioButton rd_fave0;
	RadioButton rd_fave1;
	RadioButton rd_fave2;
	RadioButton rd_fave3;
	boolean isContent = false;
	
	CheckBox chk_persist;
	LinearLayout ly_avebtn;
	LinearLayout ly_aveman;
	LinearLayout ly_bwf;
	RadioButton rd_aveauto;
	RadioButton rd_aveman;
	
	Handler scanHanlder;
	Handler controlHander;

	CheckBox chk_is256;
	CheckBox chk_is512;
	
	// for file use ////////////////////////////////////////////////////////////////////
	File file;
	
	CheckBox chk_ce;
	CheckBox chk_interval;
	CheckBox chk_amode;
	CheckBox chk_bwenable;
	
	CheckBox chk_lateral_black;
	CheckBox chk_axial_black;
	CheckBox chk_lateral_white;
	CheckBox chk_axial_white;
	CheckBox chk_dcr;
	CheckBox chk_dtgc;
	
	TextView txt_avealpha;
	TextView txt_lateral_black_rt;
	TextView txt_axial_black_rt;
	TextView txt_lateral_black_th;
	TextView txt_axial_black_th;
	
	TextView txt_lateral_white_rt;
	TextView txt_axial_white_rt;
	TextView txt_lateral_white_th;
	TextView txt_axial_white_th;
	
	SeekBar seek_avealpha;
	SeekBar seek_lateral_black_rt;
	SeekBar seek_axial_black_rt;
	SeekBar seek_lateral_black_th;
	SeekBar seek_axial_black_th;
	
	SeekBar seek_lateral_white_rt;
	SeekBar seek_axial_white_rt;
	SeekBar seek_lateral_white_th;
	SeekBar seek_axial_white_th;
	
	Button d_btn_cancel;
	Button d_btn_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalVars.am.addActivity(this);
		com.obbebex.android.hermione.utils.Log.e("AppFlow", "FullSetting OnCreate");
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
		
		// Tablet means an XLARGE screen, or a LARGE screen above 320 dpi. Both branches lock
		// sensor landscape and differ only in devType: 0 for tablet, 1 for phone.
		if( ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
				((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI>320) )
		{
			//Tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
		}
		else
		{
			//Phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 1;
		}
		
		setContentView(R.layout.activity_setting);
		
		context = this;
		
		// hidden developer mode: enabled after more than five taps
		findViewById(R.id.btn_devmode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				devCnt++;
				// Fires from the sixth tap on. devCnt is never reset, so later taps keep
				// re-setting the same flags.
				if(devCnt>5) {
					btn_savelog.setVisibility(View.VISIBLE);
					GlobalVars.isHcmHcp = true;
					GlobalVars.isFullMode = true;
					GlobalVars.isPWMEnable = true;
				}
			}
		});
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ly_dev = (LinearLayout) findViewById(R.id.ly_device);
		ly_imageoption = (LinearLayout) findViewById(R.id.ly_imageoption);
		
		// ly_content and ly_menu are looked up only when devType is 2. Every later access to them
		// sits behind the same devType == 2 check.
		if(GlobalVars.devType==2) {
			ly_content = (LinearLayout) findViewById(R.id.ly_content);
			ly_menu = (LinearLayout) findViewById(R.id.ly_menu);
		}
		
		ly_freqidx = (LinearLayout) findViewById(R.id.ly_freqidx);
		ly_linemode = (LinearLayout) findViewById(R.id.ly_linemode);
		ly_samplemode = (LinearLayout) findViewById(R.id.ly_samplemode);
		
		setting_dicom = (LinearLayout) findViewById(R.id.dlg_pacs);
		setting_wifi = (LinearLayout) findViewById(R.id.wifi_setting);
		dlg_pwchange = (LinearLayout) findViewById(R.id.dlg_pwchange);
		dlg_trustwifi = (LinearLayout) findViewById(R.id.dlg_trustwifi);
		dlg_actlog = (LinearLayout) findViewById(R.id.dlg_actlog);
		
		// Only a non-player session with a non-zero probe type shows the frequency row. The line
		// and sample rows are always hidden.
		if(GlobalVars.probetype==0 && !GlobalVars.isPlayer) {
			ly_freqidx.setVisibility(View.GONE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		else if(GlobalVars.probetype!=0 && !GlobalVars.isPlayer) {
			ly_freqidx.setVisibility(View.VISIBLE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		else {
			ly_freqidx.setVisibility(View.GONE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		
		controlHander = GlobalVars.controlHander;
		// for E-mail Setting ////////////////////////////////////////////////////////////////////////
		ly_recsetting = (LinearLayout) findViewById(R.id.ly_recsetting);
		ly_recsize = (LinearLayout) findViewById(R.id.ly_recsize);
		chk_rec = (CheckBox) findViewById(R.id.chk_rec);
		
		chk_rec.setChecked(GlobalVars.isAllowEmail);
		// The record size row is visible only while e-mail is allowed.
		if(GlobalVars.isAllowEmail) ly_recsize.setVisibility(View.VISIBLE);
		else ly_recsize.setVisibility(View.GONE);
		
		chk_rec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isAllowEmail = isChecked;
				if(isChecked) ly_recsize.setVisibility(View.VISIBLE);
				else ly_recsize.setVisibility(View.GONE);
			}
		});
		// for Backup List ////////////////////////////////////////////////////////////////
		ly_backup = (LinearLayout) findViewById(R.id.ly_backup);
		backupList = (ListView) findViewById(R.id.backuplist);
		btn_bakcup_sel_all = (Button) findViewById(R.id.btn_bakcup_sel_all);
		btn_backupdone = (Button) findViewById(R.id.btn_backupdone);
		txt_backupselect = (TextView) findViewById(R.id.txt_backupselect);
		
		setting_preset = (LinearLayout) findViewById(R.id.setting_preset);
		
		ly_import = (LinearLayout) findViewById(R.id.ly_import);
		importList = (ListView) findViewById(R.id.importlist);
		btn_import_sel_all = (Button) findViewById(R.id.btn_import_sel_all);
		btn_importdone = (Button) findViewById(R.id.btn_importdone);
		txt_importselect = (TextView) findViewById(R.id.txt_importselect);
		
		btn_savelog = (Button) findViewById(R.id.btn_savelog);
		
		txt_freespace = (TextView) findViewById(R.id.txt_freespace);
		txt_usage = (TextView) findViewById(R.id.txt_usedspace);
		view_usage = (LinearLayout) findViewById(R.id.view_usage);
		useView = new UsageView(FullSettingActivity.this, view_usage);
		useView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view_usage.addView(useView);
		
		txt_freespaceb = (TextView) findViewById(R.id.txt_freespaceb);
		txt_usageb = (TextView) findViewById(R.id.txt_usedspaceb);
		
		view_usageb = (LinearLayout) findViewById(R.id.view_usageb);
		
		useViewb = new UsageView(FullSettingActivity.this, view_usageb);
		useViewb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view_usageb.addView(useViewb);
		
		txt_other = (TextView) findViewById(R.id.txt_other);
		txt_otherb = (TextView) findViewById(R.id.txt_otherb);
		
		// The decoder is created only when none exists yet, and it then supplies the patient list
		// for the backup adapter.
		if(GlobalVars.jni==null) GlobalVars.jni = new ImageDecoder();
		
		patients = GlobalVars.jni.getAllPatients();
		backupAdapter = new BackupListADT(FullSettingActivity.this, R.layout.patient_row, patients, backupHandler);
		
		backupList.setAdapter(backupAdapter);
		backupAdapter.notifyDataSetChanged();
		backupAdapter.setShow(true);
		
		txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
		
		// Each tap toggles one patient and refreshes the total size label. The done button is
		// enabled only while the selection is non-empty.
		backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				backupAdapter.setCheckPos(position);
				backupAdapter.notifyDataSetChanged();
				txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
				if(backupAdapter.getSelected().size()>0) {
					btn_backupdone.setEnabled(true);
					btn_backupdone.setAlpha(1);
				}
				else {
					btn_backupdone.setEnabled(false);
					btn_backupdone.setAlpha((float) 0.5);
				}
			}
		});
		
		txt_importselect.setText(backupAdapter.getTotalFileSizeString());
		
		importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a directory clears the selection and lists its contents. Tapping a file
				// toggles it. The done button is enabled only while at least one file is selected,
				// and shown at half alpha otherwise.
				File file = mFilelist.get(position);
				if (file.isDirectory()) {
					txt_importselect.setText(String.format(context.getString(R.string.MSG_ITEM_SELECTED),"0","0KB"));
					importAdapter.listitem.clear();
					if (file.canRead()) {
						// Navigation stops at the parent of the external storage directory. The
						// selection was already cleared above, so the list keeps its old entries
						// with nothing selected.
						if(file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getParent())) {
							Log.e("TimeCheck", "1 ");
							return;
						}
						getDir(mFilelist.get(position).getAbsolutePath());
					} else {
	    				new AlertDialog.Builder(context)
	        			.setTitle(String.format(getString(R.string.DLG_MSG_CANT_SELECT), file.getName()))
	        			.setPositiveButton(getString(R.string.btn_ok), null).show();
					}
				}
				else {
					importAdapter.setCheckPos(position);
					importAdapter.notifyDataSetChanged();
					txt_importselect.setText(importAdapter.getTotalFileSizeString());
				}
				if(importAdapter.getFiles().length>0) {
					btn_importdone.setEnabled(true);
					btn_importdone.setAlpha(1);
				}
				else {
					btn_importdone.setEnabled(false);
					btn_importdone.setAlpha((float) 0.5);
				}
			}
		});
		
		btn_bakcup_sel_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupAdapter.selectAll();
				txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
			}
		});
		
		btn_backupdone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only one shared mDlg exists at a time. Any open one is dismissed before a new
				// one replaces it.
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				mDlg = new Dialog(context);
				// Yes and No answer with codes 9990 and 9991 to backupHandler. Import uses 9992
				// and 9993 on the same handler, so the codes must stay distinct.
				showEventDialog(getString(R.string.DLG_TITLE_BACKUP), getString(R.string.DLG_MSG_BACKUP), getString(R.string.BTN_YES), getString(R.string.BTN_NO), 9990, 9991, backupHandler, mDlg);
			}
		});
		
		btn_import_sel_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importAdapter.selectAll();
				txt_importselect.setText(importAdapter.getTotalFileSizeString());
			}
		});
		
		btn_importdone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				mDlg = new Dialog(context);
				showEventDialog(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.DLG_MSG_IMPORT), getString(R.string.BTN_YES), getString(R.string.BTN_NO), 9992, 9993, backupHandler, mDlg);
			}
		});
		
		txt_devname = (TextView) findViewById(R.id.txt_devname);
		txt_battery = (TextView) findViewById(R.id.txt_battery);
		
		txt_wifi_ssid = (TextView) findViewById(R.id.txt_wifi_ssid);
		txt_wifi_key = (TextView) findViewById(R.id.txt_wifi_key);
		
		txt_preset = (TextView) findViewById(R.id.txt_currapp);
		txt_preset.setText(""+GlobalVars.preset_mode);
		
		txt_recsize = (TextView)findViewById(R.id.txt_recsize);
		
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(controlHander!=null)
			controlHander.sendEmptyMessage(18);

		txt_devname.setText(""+GlobalVars.device_name);
		txt_wifi_ssid.setText(context.getString(R.string.str_ssid)+": "+GlobalVars.ssid);
		txt_wifi_key.setText(context.getString(R.string.edt_passwd)+": "+GlobalVars.ssid_key);
		
		txt_fwpname = (TextView) findViewById(R.id.txt_fwpname);
		txt_fwversion = (TextView) findViewById(R.id.txt_fwversion);
		txt_fwdate = (TextView) findViewById(R.id.txt_fwdate);
		
		txt_fwpname.setText(GlobalVars.fw_pname);
		txt_fwversion.setText(GlobalVars.fw_version);
		txt_fwdate.setText(GlobalVars.fw_date);
		
		txt_recsize.setText(GlobalVars.recordSize+"MB");
		Button btn_dsetting = (Button) findViewById(R.id.btn_dsetting);
		// Device settings need both a control handler and a ready connection. Otherwise the button
		// is disabled and greyed.
		if(controlHander!=null && GlobalVars.isReady) {
			btn_dsetting.setTextColor(Color.WHITE);
			btn_dsetting.setEnabled(true);
		}
		else {
			btn_dsetting.setEnabled(false);
			btn_dsetting.setTextColor(Color.GRAY);
		}
		
		btn_dsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Message 18 is only queued, so the labels below show the globals as they are at
				// click time, not any reply to this request.
				controlHander.sendEmptyMessage(18);
				ly_dev.setVisibility(View.VISIBLE);
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(0);
				
				txt_devname.setText(""+GlobalVars.device_name);
				txt_wifi_ssid.setText(context.getString(R.string.str_ssid)+": "+GlobalVars.ssid);
				txt_wifi_key.setText(context.getString(R.string.edt_passwd)+": "+GlobalVars.ssid_key);
				txt_battery.setText(GlobalVars.battery+"%");
				
				txt_fwpname.setText(""+GlobalVars.fw_pname);
				txt_fwversion.setText(""+GlobalVars.fw_version);
				txt_fwdate.setText(""+GlobalVars.fw_date);
				
				txt_preset.setText(""+GlobalVars.preset_mode);
			}
		});

		Button btn_imagesetting = (Button) findViewById(R.id.btn_imageoption);
		btn_imagesetting.setVisibility(View.GONE);
		ly_imageoption.setVisibility(View.GONE);
		
		btn_imagesetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GlobalVars.controlSocket!=null)
				{
					Packet p = new Packet();
					p.ReadFrequency();
					GlobalVars.controlSocket.SendData(p.toByte());
				}
				if(GlobalVars.probetype==0 && !GlobalVars.isPlayer) {
					ly_freqidx.setVisibility(View.GONE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				else if(GlobalVars.probetype!=0 && !GlobalVars.isPlayer) {
					ly_freqidx.setVisibility(View.VISIBLE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				else {
					ly_freqidx.setVisibility(View.GONE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				if(controlHander!=null && GlobalVars.isReady) {
					chk_linedensity.setEnabled(true);
					chk_linedensity.setTextColor(Color.WHITE);
					chk_mode512.setEnabled(true);
					chk_mode512.setTextColor(Color.WHITE);
				}
				else {
					chk_linedensity.setEnabled(false);
					chk_linedensity.setTextColor(Color.GRAY);
					chk_mode512.setEnabled(false);
					chk_mode512.setTextColor(Color.GRAY);
				}
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.VISIBLE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(1);
			}
		});
		
		Button btn_recsetting = (Button) findViewById(R.id.btn_showRec);//recording
		btn_recsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.VISIBLE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(2);
			}
		});
		
		Button btn_backupsetting = (Button) findViewById(R.id.btn_showBackup);
		btn_backupsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }

				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				setUseage();
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.VISIBLE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(3);
				
				if(backupAdapter.getSelected().size()>0) {
					btn_backupdone.setEnabled(true);
					btn_backupdone.setAlpha(1);
				}
				else {
					btn_backupdone.setEnabled(false);
					btn_backupdone.setAlpha((float) 0.5);
				}
			}
		});
		
		Button btn_importsetting = (Button) findViewById(R.id.btn_showImport);
		btn_importsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				setUseage();
				getDir(Environment.getExternalStorageDirectory().getAbsolutePath());
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.VISIBLE);

				ChangeLayout(4);
				
				if(importAdapter.getFiles().length>0) {
					btn_importdone.setEnabled(true);
					btn_importdone.setAlpha(1);
				}
				else {
					btn_importdone.setEnabled(false);
					btn_importdone.setAlpha((float) 0.5);
				}
			}
		});
		
		Button btn_presetsetting = (Button) findViewById(R.id.btn_showPreset);
		btn_presetsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeLayout(5);
				
				list_convex = (ListView) findViewById(R.id.list_convex);
	    		list_linear = (ListView) findViewById(R.id.list_linear);
	    		
	    		convexPreset = new ArrayList<UserPreset>();
	    		linearPreset = new ArrayList<UserPreset>();
	    		// Both lists are rebuilt on every click. Presets with a ProbeType other than 0 or
	    		// 1 are left out of both.
	    		for(int i=0;i<GlobalVars.arrPreset.size();i++)
	    		{
	    			// probe type 0: convex, 1: linear
	    			switch(GlobalVars.arrPreset.get(i).ProbeType)
	    			{
	    			case 0:
	    				convexPreset.add(GlobalVars.arrPreset.get(i));
	    				break;
	    			case 1:
	    				linearPreset.add(GlobalVars.arrPreset.get(i));
	    				break;
	    			default:
	    				break;
	    			}
	    		}
		    	
	    		SpinPresetListADT c_adapter = new SpinPresetListADT(context, R.layout.preset_row_edt, convexPreset, PresetHandler, 1);
	    		list_convex.setAdapter(c_adapter);
	    	    c_adapter.notifyDataSetChanged();

	    	    SpinPresetListADT l_adapter = new SpinPresetListADT(context, R.layout.preset_row_edt, linearPreset, PresetHandler, 1);
	    	    list_linear.setAdapter(l_adapter);
	    	    l_adapter.notifyDataSetChanged();
	    	    
	    	    ViewGroup.LayoutParams params = list_convex.getLayoutParams();
			 	// Fixed height of 45 dp per preset. For example, 3 convex presets at density 2.0
			 	// give 135 dp, which is 270 px.
			 	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (convexPreset.size())*45, context.getResources().getDisplayMetrics());
			 	list_convex.setLayoutParams(params);
			 	list_convex.requestLayout();
			 	
			 	params = list_linear.getLayoutParams();
			 	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (linearPreset.size())*45, context.getResources().getDisplayMetrics());
			 	list_linear.setLayoutParams(params);
			 	list_linear.requestLayout();
			}
		});
		
		Button btn_changeRecSize = (Button) findViewById(R.id.btn_recsize);
		btn_changeRecSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_editcancel);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_RECSIZE));
		        final EditText edt_content = (EditText) dlg.findViewById(R.id.d_edt_content);
		        edt_content.setText(""+GlobalVars.recordSize);
		        edt_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		        // Number input limited to four digits allows at most 9999. Anything below 1 is
		        // stored as 1.
		        edt_content.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		String sRec = ""+edt_content.getText().toString();
		        		GlobalVars.recordSize = Integer.parseInt(sRec);
		        		if(GlobalVars.recordSize < 1) GlobalVars.recordSize = 1;
		        		txt_recsize.setText(sRec+"MB");
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		
		        		// The "RecSize" preferences hold RecSize, exDicom and exMp4. This save,
		        		// like the export checkboxes, rewrites all three together.
		        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
	            		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putLong("RecSize", GlobalVars.recordSize);
		        		editor.putBoolean("exDicom", GlobalVars.exDicom);
		        		editor.putBoolean("exMp4", GlobalVars.exMp4);
		        		editor.commit();
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		final Button btn_timeout = (Button)findViewById(R.id.btn_timeoutidx);
		final ListView list_timeout = (ListView)findViewById(R.id.list_timeout);
		final LinearLayout ly_timeout = (LinearLayout)findViewById(R.id.ly_timeout);
		final TextView txt_timeout = (TextView)findViewById(R.id.txt_timeoutidx);
		btn_timeout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ly_timeout.setVisibility(View.GONE);
				list_timeout.setVisibility(View.VISIBLE);
			}
		});
		
		// Indexes 5 and 6 both read "Never". Only 0 to 5 are offered in the list below.
		String time = "";
		switch(GlobalVars.timeoutIdx) {
		case 0: time = "1 minute"; break;
		case 1: time = "5 minutes"; break;
		case 2: time = "10 minutes"; break;
		case 3: time = "30 minutes"; break;
		case 4: time = "60 minutes"; break;
		case 5: time = "Never"; break;
		case 6: time = "Never"; break;
		}
		txt_timeout.setText(time);
		
		final List<Integer> timeList = new ArrayList<Integer>();
		timeList.add(0);
		timeList.add(1);
		timeList.add(2);
		timeList.add(3);
		timeList.add(4);
		timeList.add(5);
			
		final TimeoutListADT cadt = new TimeoutListADT(context, timeList);
		list_timeout.setAdapter(cadt);
		
		ViewGroup.LayoutParams params = list_timeout.getLayoutParams();
		// The height is fixed at 45 dp per row. For example, 6 rows at density 2.0 give 270 dp,
		// which is 540 px.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (timeList.size())*45, context.getResources().getDisplayMetrics());
		list_timeout.setLayoutParams(params);
		list_timeout.requestLayout();
		list_timeout.setVisibility(View.GONE);
		
        // The list position is stored directly as timeoutIdx, so the list order must match the
        // labels. It is persisted in DEVICE_SETTING as "AutoLogoutIdx".
        list_timeout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GlobalVars.timeoutIdx = position;
				ly_timeout.setVisibility(View.VISIBLE);
				list_timeout.setVisibility(View.GONE);
				cadt.notifyDataSetChanged();
				String time = "";
				switch(GlobalVars.timeoutIdx) {
				case 0: time = "1 minute"; break;
				case 1: time = "5 minutes"; break;
				case 2: time = "10 minutes"; break;
				case 3: time = "30 minutes"; break;
				case 4: time = "60 minutes"; break;
				case 5: time = "Never"; break;
				case 6: time = "Never"; break;
				}
				txt_timeout.setText(time);
				
				SharedPreferences prefs = getSharedPreferences("DEVICE_SETTING", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("AutoLogoutIdx", GlobalVars.timeoutIdx);
        		editor.commit();
			}
		});
        
		Button btn_ssidsetting = (Button) findViewById(R.id.btn_wifi);
		btn_ssidsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!GlobalVars.isReady) {
					if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
					mDlg = new Dialog(context);
					showSimpleMessage("", getString(R.string.DLG_MSG_SSID_NOTCONN), mDlg);
					return;
				}
		        final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_wifi);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_WIFI));
		        
		        final EditText edt_ssid = (EditText) dlg.findViewById(R.id.d_edt_ssid);
		        final EditText edt_key = (EditText) dlg.findViewById(R.id.d_edt_key);
		        
		        edt_ssid.setText(""+GlobalVars.ssid);
		        edt_key.setText(""+GlobalVars.ssid_key);
		        
		        InputFilter[] fArray = new InputFilter[1];
		        fArray[0] = new InputFilter.LengthFilter(32);
		        edt_ssid.setFilters(fArray);
		        edt_key.setFilters(fArray);
		        
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		String _ssid = ""+edt_ssid.getText().toString();
		        		String _key = ""+edt_key.getText().toString();
		        		// The checks run in order: SSID length 1 to 32, then key length 8 to 16,
		        		// then validatePassword. Each failure shows an error and returns with the
		        		// edit dialog still open.
		        		if(_ssid.length()<1 || _ssid.length()>32) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        			showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_LEN), mDlg);
		        			return;
		        		}
		        		if(_key.length()<8 || _key.length()>16) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        	    	showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_KEY_LEN), mDlg);
		        			return;
		        		}
		        		
		        		if(!GlobalVars.validatePassword(_key)) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        	    	showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_KEY_WORD), mDlg);
		        			return;
		        		}
		        		// The globals are updated before message 26 is queued, so they hold the
		        		// new values even while the device has not yet applied them.
		        		GlobalVars.ssid = _ssid;
		        		GlobalVars.ssid_key = _key;
		        		
		        		// ssid at offset 0, key at offset 33, zero padded
		        		byte[] bssid = _ssid.getBytes();
		        		byte[] bkey = _key.getBytes();
		        		// Fixed 66-byte frame. With one byte per character, a 32-character SSID
		        		// fills bytes 0 to 31, so byte 32 stays zero before the key. An 8 to 16
		        		// character key fills bytes 33 to 40 up to 33 to 48, and the rest stays
		        		// zero.
		        		byte[] bb = new byte[66];
		        		Arrays.fill(bb, (byte) 0);
		        		
		        		System.arraycopy(bssid, 0, bb, 0, bssid.length);
		        		System.arraycopy(bkey, 0, bb, 33, bkey.length);
		        		Log.i("TimeCheck", _ssid+" to handler:"+GlobalVars.byteArrayToHex(_ssid.getBytes()));
		        		
		        		Message msg = new Message();
		        		msg.what = 26;
		        		msg.obj = bb;
		        		
		        		controlHander.sendMessage(msg);
		        		
		        		txt_wifi_ssid.setText(""+edt_ssid.getText().toString());
		        		txt_wifi_key.setText(""+edt_key.getText().toString());
		        		mImm.hideSoftInputFromWindow(edt_ssid.getWindowToken(), 0);
		        		mImm.hideSoftInputFromWindow(edt_key.getWindowToken(), 0);
		        		
		        		if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        		mDlg = new Dialog(context);
		        		showSimpleMessage("", getString(R.string.DLG_MSG_SSID_CHANGE), mDlg);
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_ssid.getWindowToken(), 0);
		        		mImm.hideSoftInputFromWindow(edt_key.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		Button btn_showDicom = (Button) findViewById(R.id.btn_server);
		
		// Shown when AppMode is 0 or developer mode is off. Otherwise the layout's own visibility
		// applies.
		if(GlobalVars.AppMode==0 || !GlobalVars.isDevmode) btn_showDicom.setVisibility(View.VISIBLE);

		Button btn_wifisetting = (Button)findViewById(R.id.btn_wifisetting);
		btn_wifisetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setDicomUI();
				ChangeLayout(7);
			}
		});
		
		btn_showDicom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDicomUI();
				ChangeLayout(6);
			}
		});
		Button btn_showPwchange = (Button) findViewById(R.id.btn_pwchange);
		btn_showPwchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChangePWUI();
				ChangeLayout(8);
			}
		});
		Button btn_showTrustedAP = (Button) findViewById(R.id.btn_trustwifi);
		btn_showTrustedAP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTrustAPUI();
				ChangeLayout(9);
			}
		});
		Button btn_showActLog = (Button) findViewById(R.id.btn_actlog);
		btn_showActLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAppLogUI();
				ChangeLayout(10);
			}
		});
		Button btn_Devname = (Button) findViewById(R.id.btn_devname);
		btn_Devname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!GlobalVars.isReady) return;
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_editcancel);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_DEVNAME));
		        final EditText edt_content = (EditText) dlg.findViewById(R.id.d_edt_content);
		        edt_content.setText(""+GlobalVars.device_name);
		        Log.e("TimeCheck", "dev:"+GlobalVars.device_name+":");
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		String sName = ""+edt_content.getText().toString();

		        		GlobalVars.device_name = sName;
		        		// The name goes out with message 12 as bare getBytes() output, with no
		        		// fixed size, padding or terminator, unlike the Wi-Fi frame.
		        		byte[] bb = sName.getBytes();
		        		txt_devname.setText(""+sName);
		        		
		        		Log.i("TimeCheck", sName+" to handler:"+GlobalVars.byteArrayToHex(sName.getBytes()));
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		
		        		Message msg = new Message();
		        		msg.what = 12;
		        		msg.obj = bb;
		        		controlHander.sendMessage(msg);
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		Button btn_fwUpdate = (Button) findViewById(R.id.btn_fwupdate);
		btn_fwUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!GlobalVars.isReady) return;
				// Message 22 is queued before the confirm dialog opens, whether or not the user
				// confirms.
				controlHander.sendEmptyMessage(22);
			    final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_okcancel);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_FWUPDATE));
		        TextView d_txt_content = (TextView) dlg.findViewById(R.id.d_txt_content);
		        d_txt_content.setText(String.format(getString(R.string.str_msg_fwupgrade), GlobalVars.fw_version, "M1.00.11"));
		        
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_confirm));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        	    if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        		mDlg = new Dialog(context);
		        		// The progress dialog gets its first text through message 0. fwCopy then
		        		// runs on a new thread so the UI thread is not blocked, and the confirm
		        		// dialog closes right away.
		        		PmsgDialog p = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_FWUPDATE_ING), mDlg, false);
		        		DialogHandler = p.getHandler();
		        		Message msg = new Message();
		    	        msg.what = 0;
		    	        msg.obj = (Object)getString(R.string.DLG_MSG_FWUPDATE_ING);
		    	        DialogHandler.sendMessage(msg);
		    	        
		    	        new Thread() {
		    	          public void run() {
		    	        	  fwCopy();
		    	          }
		    	        }.start();
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		// INVISIBLE keeps the button's space in the layout. The button is hidden when the firmware
		// already reports "M1.00.11", the same string the dialog offers as the target, or for
		// probe type 2.
		if(GlobalVars.fw_version.equals("M1.00.11") || GlobalVars.probetype==2) btn_fwUpdate.setVisibility(View.INVISIBLE);
		else btn_fwUpdate.setVisibility(View.VISIBLE);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inside a section on devType 2, back returns to the menu. Everywhere else it
				// closes the activity.
				if(isContent) {
					isContent = false;
					if(GlobalVars.devType==2) {
						ly_content.setVisibility(View.GONE);
						ly_menu.setVisibility(View.VISIBLE);
					}
				}
				else finish();
			}
		});
		
		chk_ce = (CheckBox) findViewById(R.id.chk_ce);
		if(GlobalVars.isHeq) chk_ce.setChecked(true);
		chk_ce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isHeq = isChecked;
			}
		});
		
		chk_interval = (CheckBox) findViewById(R.id.chk_interval);
		if(GlobalVars.isInterval) chk_interval.setChecked(true);
		chk_interval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The interval is set on the socket first. The scan handler then gets 12350 for on
				// or 12351 for off.
				GlobalVars.controlSocket.setInterval(isChecked);
				if(isChecked) {
					GlobalVars.isInterval = true;
					GlobalVars.scanHanlder.sendEmptyMessage(12350);
				}
				else {
					GlobalVars.isInterval = false;
					GlobalVars.scanHanlder.sendEmptyMessage(12351);
				}
			}
		});
		
		chk_amode = (CheckBox) findViewById(R.id.chk_amode);
		if(GlobalVars.isAmode) chk_amode.setChecked(true);
		chk_amode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isAmode = isChecked;
				
			}
		});
		
		seek_axial_black_rt = (SeekBar)findViewById(R.id.seek_axial_black_rt);
		seek_lateral_black_rt = (SeekBar)findViewById(R.id.seek_lateral_black_rt);
		seek_axial_black_th = (SeekBar)findViewById(R.id.seek_axial_black_th);
		seek_lateral_black_th = (SeekBar)findViewById(R.id.seek_lateral_black_th);
		
		seek_axial_white_rt = (SeekBar)findViewById(R.id.seek_axial_white_rt);
		seek_lateral_white_rt = (SeekBar)findViewById(R.id.seek_lateral_white_rt);
		seek_axial_white_th = (SeekBar)findViewById(R.id.seek_axial_white_th);
		seek_lateral_white_th = (SeekBar)findViewById(R.id.seek_lateral_white_th);
		seek_avealpha = (SeekBar)findViewById(R.id.seek_avealpha);
		
		txt_axial_black_rt = (TextView)findViewById(R.id.txt_axial_black_rt);
		txt_lateral_black_rt = (TextView)findViewById(R.id.txt_lateral_black_rt);
		txt_axial_black_th = (TextView)findViewById(R.id.txt_axial_black_th);
		txt_lateral_black_th = (TextView)findViewById(R.id.txt_lateral_black_th);
		
		txt_axial_white_rt = (TextView)findViewById(R.id.txt_axial_white_rt);
		txt_lateral_white_rt = (TextView)findViewById(R.id.txt_lateral_white_rt);
		txt_axial_white_th = (TextView)findViewById(R.id.txt_axial_white_th);
		txt_lateral_white_th = (TextView)findViewById(R.id.txt_lateral_white_th);
		txt_avealpha = (TextView)findViewById(R.id.txt_avealpha);
		
		seek_avealpha.setMax(50);
		seek_axial_black_rt.setMax(16);
		seek_lateral_black_rt.setMax(16);
		seek_axial_black_th.setMax(32);
		seek_lateral_black_th.setMax(32);
		
		seek_axial_white_rt.setMax(16);
		seek_lateral_white_rt.setMax(16);
		seek_axial_white_th.setMax(32);
		seek_lateral_white_th.setMax(32);
		

		ly_avebtn = (LinearLayout)findViewById(R.id.ly_avebtn);
		ly_aveman = (LinearLayout)findViewById(R.id.ly_aveman);
		chk_persist = (CheckBox)findViewById(R.id.chk_persist);
		rd_aveauto = (RadioButton)findViewById(R.id.rd_aveauto);
		rd_aveman = (RadioButton)findViewById(R.id.rd_aveman);
		ly_bwf = (LinearLayout)findViewById(R.id.ly_bwf);
		
		if(GlobalVars.isFave)
			chk_persist.setChecked(true);
		ly_avebtn.setVisibility(View.VISIBLE);
		ly_aveman.setVisibility(View.GONE);
		chk_persist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "PERSIST:"+isChecked);
				GlobalVars.isFave = isChecked;
			}
		});
		

		// The checked state is set before the listener is attached, so restoring the saved state
		// sends no ChangeLineDensity. A checked box means lines == 256.
		chk_linedensity = (CheckBox)findViewById(R.id.chk_linedensity);
		if(GlobalVars.lines==256)
			chk_linedensity.setChecked(true);
		else
			chk_linedensity.setChecked(false);
		
		chk_mode512 = (CheckBox)findViewById(R.id.chk_mode512);
		if(GlobalVars.samples==512)
			chk_mode512.setChecked(true);
		else
			chk_mode512.setChecked(false);
		
		// Snapshot of lines and samples taken before either density checkbox can change them.
		GlobalVars.linesb = GlobalVars.lines;
		GlobalVars.samplesb = GlobalVars.samples;
		// isChangeDensity is raised and the scan buffer cleared before the command is sent. The
		// first argument 0 selects line density, and the byte 1 or 0 is the checkbox state.
		chk_linedensity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isChangeDensity = true;
				GlobalVars.scanThread.ClearBuffer();
				if(isChecked)
					GlobalVars.controlSocket.ChangeLineDensity(0, (byte)1);
				else
					GlobalVars.controlSocket.ChangeLineDensity(0, (byte)0);
				
			}
		});
		// The first argument 1 selects the sample mode. A checked box corresponds to samples ==
		// 512.
		chk_mode512.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isChangeDensity = true;
				GlobalVars.scanThread.ClearBuffer();
				if(isChecked)
					GlobalVars.controlSocket.ChangeLineDensity(1, (byte)1);
				else
					GlobalVars.controlSocket.ChangeLineDensity(1, (byte)0);
			}
		});
		
		chk_bwenable = (CheckBox)findViewById(R.id.chk_bwenable);
		if(GlobalVars.isBnh)
			chk_bwenable.setChecked(true);
		else
			chk_bwenable.setChecked(false);
		chk_bwenable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// EnableBWF[0] mirrors isBnh as 1 or 0 and is persisted in DEVICE_SETTING as
				// "EnableBWF".
				if(isChecked) {
					GlobalVars.isBnh = true;
					GlobalVars.EnableBWF[0] = 1;
				}
				else {
					GlobalVars.isBnh = false;
					GlobalVars.EnableBWF[0] = 0;
				}
				
				SharedPreferences prefs = getSharedPreferences("DEVICE_SETTING", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("EnableBWF", GlobalVars.EnableBWF[0]);
        		editor.commit();
			}
		});
		
		chk_lateral_black = (CheckBox)findViewById(R.id.chk_lateral_black);
		if(GlobalVars.Lateral_black[0]==1)
			chk_lateral_black.setChecked(true);
		else
			chk_lateral_black.setChecked(false);
		chk_lateral_black.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_lateral:"+isChecked);
				if(isChecked)
					GlobalVars.Lateral_black[0] = 1;
				else
					GlobalVars.Lateral_black[0] = 0;
				sendBWFilterOption();
			}
		});
		
		chk_axial_black = (CheckBox)findViewById(R.id.chk_axial_black);
		if(GlobalVars.Axial_black[0]==1)
			chk_axial_black.setChecked(true);
		else
			chk_axial_black.setChecked(false);
		chk_axial_black.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_axial:"+isChecked);
				if(isChecked)
					GlobalVars.Axial_black[0] = 1;
				else
					GlobalVars.Axial_black[0] = 0;
				
				sendBWFilterOption();
			}
		});
		
		chk_lateral_white = (CheckBox)findViewById(R.id.chk_lateral_white);
		if(GlobalVars.Lateral_white[0]==1)
			chk_lateral_white.setChecked(true);
		else
			chk_lateral_white.setChecked(false);
		chk_lateral_white.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_lateral:"+isChecked);
				if(isChecked)
					GlobalVars.Lateral_white[0] = 1;
				else
					GlobalVars.Lateral_white[0] = 0;
				sendBWFilterOption();
			}
		});
		
		chk_axial_white = (CheckBox)findViewById(R.id.chk_axial_white);
		if(GlobalVars.Axial_white[0]==1)
			chk_axial_white.setChecked(true);
		else
			chk_axial_white.setChecked(false);
		chk_axial_white.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_axial:"+isChecked);
				if(isChecked)
					GlobalVars.Axial_white[0] = 1;
				else
					GlobalVars.Axial_white[0] = 0;
				
				sendBWFilterOption();
			}
		});
		
		chk_dcr = (CheckBox)findViewById(R.id.chk_dcr);
		if(GlobalVars.DCR[0]==1)
			chk_dcr.setChecked(true);
		else
			chk_dcr.setChecked(false);
		chk_dcr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_dcr:"+isChecked);
				if(isChecked)
					GlobalVars.DCR[0] = 1;
				else
					GlobalVars.DCR[0] = 0;
				// The on/off command goes first. The filter options follow 300 ms later on a
				// worker thread, keeping a gap between the two commands without blocking the UI
				// thread.
				sendFilterOnOff();
				new Thread() {
			          public void run() {
			        	try {
			        		Thread.sleep(300);
			        	}catch(InterruptedException e) {
			        		e.printStackTrace();
			        	}
			        	sendBWFilterOption();
			          }
			        }.start();
			}
		});
		chk_dtgc = (CheckBox)findViewById(R.id.chk_dtgc);
		if(GlobalVars.DTGC[0]==1)
			chk_dtgc.setChecked(true);
		else
			chk_dtgc.setChecked(false);
		chk_dtgc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_dtgc:"+isChecked);
				if(isChecked)
					GlobalVars.DTGC[0] = 1;
				else
					GlobalVars.DTGC[0] = 0;
				sendFilterOnOff();
				
				// Same sequence as DCR: on/off now, filter options 300 ms later off the UI thread.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(300);
						}catch(InterruptedException e) {
							e.printStackTrace();
						}
						sendBWFilterOption();
					}
				}.start();
				
			}
		});
		
		seek_avealpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_avealpha:");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress maps to progress / 100 as a 4-byte little-endian float. The max of 50
				// limits it to 0.0 to 0.5; for example, progress 25 gives 0.25f.
				ByteBuffer b1 = ByteBuffer.allocate(4);
				b1.order(ByteOrder.LITTLE_ENDIAN); 
				b1.putFloat((float)progress/100);
				GlobalVars.AveAlpha = b1.array();
				GlobalVars.AveProg = progress;
				txt_avealpha.setText(""+progress);
			}
		});
		
		// Seek bars are zero-based and the stored values start at 1, so progress = stored - 1 and
		// value = progress + 1. With max 16 the range is 1 to 17, and with max 32 it is 1 to 33. A
		// stored 4 shows as progress 3.
		seek_lateral_black_rt.setProgress(GlobalVars.Lateral_black_rt[0]-1);
		txt_lateral_black_rt.setText(""+(int)GlobalVars.Lateral_black_rt[0]);
		// Dragging only updates the global and the label. A single sendBWFilterOption goes out
		// when the touch is released. The initial setProgress runs before this listener is
		// attached, so it sends nothing.
		seek_lateral_black_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_black_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_black_rt.setText(""+i);
			}
		});

		seek_axial_black_rt.setProgress(GlobalVars.Axial_black_rt[0]-1);
		txt_axial_black_rt.setText(""+(int)GlobalVars.Axial_black_rt[0]);
		seek_axial_black_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_black_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_black_rt.setText(""+i);
			}
		});
		
		seek_lateral_black_th.setProgress(GlobalVars.Lateral_black_th[0]-1);
		txt_lateral_black_th.setText(""+(int)GlobalVars.Lateral_black_th[0]);
		seek_lateral_black_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_black_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_black_th.setText(""+i);
			}
		});

		seek_axial_black_th.setProgress(GlobalVars.Axial_black_th[0]-1);
		txt_axial_black_th.setText(""+(int)GlobalVars.Axial_black_th[0]);
		seek_axial_black_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_black_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_black_th.setText(""+i);
			}
		});
		seek_lateral_white_rt.setProgress(GlobalVars.Lateral_white_rt[0]-1);
		txt_lateral_white_rt.setText(""+(int)GlobalVars.Lateral_white_rt[0]);
		seek_lateral_white_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_white_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_white_rt.setText(""+i);
			}
		});

		seek_axial_white_rt.setProgress(GlobalVars.Axial_white_rt[0]-1);
		txt_axial_white_rt.setText(""+(int)GlobalVars.Axial_white_rt[0]);
		seek_axial_white_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_white_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_white_rt.setText(""+i);
			}
		});
		
		seek_lateral_white_th.setProgress(GlobalVars.Lateral_white_th[0]-1);
		txt_lateral_white_th.setText(""+(int)GlobalVars.Lateral_white_th[0]);
		seek_lateral_white_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_white_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_white_th.setText(""+i);
			}
		});

		seek_axial_white_th.setProgress(GlobalVars.Axial_white_th[0]-1);
		txt_axial_white_th.setText(""+(int)GlobalVars.Axial_white_th[0]);
		seek_axial_white_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_white_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_white_th.setText(""+i);
			}
		});
		
		rg1 = (RadioGroup)findViewById(R.id.rdogrp1);
		rd10 = (RadioButton)findViewById(R.id.rdo_10);
		rd15 = (RadioButton)findViewById(R.id.rdo_15);
		rd20 = (RadioButton)findViewById(R.id.rdo_20);
		
		// These radios uncheck their siblings by hand. Clicking one stores 10, 15 or 20 as
		// recordSize and persists only RecSize.
		rd10.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd15.setChecked(false);
        		rd20.setChecked(false);

        		GlobalVars.recordSize = 10;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });
		rd15.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd10.setChecked(false);
        		rd20.setChecked(false);

        		GlobalVars.recordSize = 15;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });
		rd20.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd15.setChecked(false);
        		rd10.setChecked(false);

        		GlobalVars.recordSize = 20;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });

		// A recordSize other than 10, 15 or 20, such as one typed in the dialog, leaves none of
		// these radios checked.
		switch((int)GlobalVars.recordSize) {
		case 10:
			rd10.setChecked(true);
			rd15.setChecked(false);
			rd20.setChecked(false);
			break;
		case 15:
			rd10.setChecked(false);
			rd15.setChecked(true);
			rd20.setChecked(false);
			break;
		case 20:
			rd10.setChecked(false);
			rd15.setChecked(false);
			rd20.setChecked(true);
			break;
		}
		
		rdo_tib = (RadioButton)findViewById(R.id.rdo_tib);
		rdo_tic = (RadioButton)findViewById(R.id.rdo_tic);
		rdo_tis = (RadioButton)findViewById(R.id.rdo_tis);

		// thermalidx 0, 1 and 2 select TIB, TIC and TIS. Each click below checks its own radio,
		// unchecks the other two, and stores the index.
		switch(GlobalVars.thermalidx) {
		case 0:	rdo_tib.setChecked(true); rdo_tic.setChecked(false); rdo_tis.setChecked(false); break;
		case 1: rdo_tib.setChecked(false); rdo_tic.setChecked(true); rdo_tis.setChecked(false); break;
		case 2: rdo_tib.setChecked(false); rdo_tic.setChecked(false); rdo_tis.setChecked(true); break; 
		}
		
		rdo_tib.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(true); rdo_tic.setChecked(false); rdo_tis.setChecked(false);
        		GlobalVars.thermalidx = 0;
        	}
        });
		rdo_tic.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(false); rdo_tic.setChecked(true); rdo_tis.setChecked(false);
        		GlobalVars.thermalidx = 1;
        	}
        });
		rdo_tis.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(false); rdo_tic.setChecked(false); rdo_tis.setChecked(true);
        		GlobalVars.thermalidx = 2;
        	}
        });
		
		rg_freqidx = (RadioGroup)findViewById(R.id.rg_freqidx);
		rd_fidx1 = (RadioButton)findViewById(R.id.rd_fidx1);
		rd_fidx2 = (RadioButton)findViewById(R.id.rd_fidx2);
		rd_fidx3 = (RadioButton)findViewById(R.id.rd_fidx3);
		// Labels are replaced only for probe types 1 and 2. Any other type keeps the layout's own
		// text.
		if(GlobalVars.probetype==1) {
			rd_fidx1.setText("5MHz");
			rd_fidx2.setText("7.5MHz");
			rd_fidx3.setText("10MHz");
		}
		else if(GlobalVars.probetype==2) {
			rd_fidx1.setText("4MHz");
			rd_fidx2.setText("6.5MHz");
			rd_fidx3.setText("9MHz");
		}
		
		// Frequency index 0 to 2 is sent as WriteFrequency value index + 1: 0x01 to 0x03.
		rd_fidx1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx2.setChecked(false);
        		rd_fidx3.setChecked(false);
        		GlobalVars.freqIdx = 0;
        		Packet p = new Packet();
        		p.WriteFrequency((byte)0x01);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		
		rd_fidx2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx1.setChecked(false);
        		rd_fidx3.setChecked(false);
        		GlobalVars.freqIdx = 1;
        		Packet p = new Packet();
        		p.WriteFrequency((byte)0x02);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		
		rd_fidx3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx1.setChecked(false);
        		rd_fidx2.setChecked(false);
        		GlobalVars.freqIdx = 2;
        		Packet p = new Packet();
        		p.WriteFrequency((byte)0x03);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		switch(GlobalVars.freqIdx) {
		case 0:
			rd_fidx1.setChecked(true);
			rd_fidx2.setChecked(false);
			rd_fidx3.setChecked(false);
			break;
		case 1:
			rd_fidx1.setChecked(false);
			rd_fidx2.setChecked(true);
			rd_fidx3.setChecked(false);
			break;
		case 2:
			rd_fidx1.setChecked(false);
			rd_fidx2.setChecked(false);
			rd_fidx3.setChecked(true);
			break;
		}
		
		rg_filteridx = (RadioGroup)findViewById(R.id.rg_filteridx);
		rd_fmode0 = (RadioButton)findViewById(R.id.rd_fmode0);
		rd_fmode1 = (RadioButton)findViewById(R.id.rd_fmode1);
		rd_fmode2 = (RadioButton)findViewById(R.id.rd_fmode2);
		rd_fmode3 = (RadioButton)findViewById(R.id.rd_fmode3);
		rd_fmode4 = (RadioButton)findViewById(R.id.rd_fmode4);
		rd_fmode5 = (RadioButton)findViewById(R.id.rd_fmode5);
		rd_fmode6 = (RadioButton)findViewById(R.id.rd_fmode6);
		rd_fmode4.setVisibility(View.VISIBLE);
		rd_fmode5.setVisibility(View.VISIBLE);
		// Mode 6 is hidden, so only 0 to 5 can be picked here. A stored 6 still gets its radio
		// checked below.
		rd_fmode6.setVisibility(View.GONE);
		
		
		chk_is512 = (CheckBox)findViewById(R.id.chk_is512);
		chk_is512.setVisibility(View.GONE);
		// This listener is attached before setChecked below, so restoring the state fires it once
		// and it writes the same value back.
		chk_is512.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					GlobalVars.is512 = true;
				}
				else {
					GlobalVars.is512 = false;
				}
			}
		});
		chk_is512.setChecked(GlobalVars.is512);
		
		chk_is256 = (CheckBox)findViewById(R.id.chk_is256);
		chk_is256.setVisibility(View.GONE);
		// As with chk_is512, the setChecked below fires this listener once with the current value.
		chk_is256.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					GlobalVars.is256 = true;
				}
				else {
					GlobalVars.is256 = false;
				}
			}
		});
		chk_is256.setChecked(GlobalVars.is256);


		// The filter index is applied at once through setFilterSetting and persisted in the
		// "filterIndex" preferences under the key "filterIndex".
		rd_fmode0.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 0;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 1;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 2;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 3;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode4.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 4;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode5.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 5;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode6.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 6;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		
		switch(GlobalVars.filteridx) {
		case 0:
			rd_fmode0.setChecked(true);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 1:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(true);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 2:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(true);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 3:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(true);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 4:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(true);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 5:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(true);
			rd_fmode6.setChecked(false);
			break;
		case 6:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(true);
			break;
		}
		// Applies the stored filter index on open, even when no radio is clicked.
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		
		rg_freqidx = (RadioGroup)findViewById(R.id.rg_favemode);
		rd_fave0 = (RadioButton)findViewById(R.id.rd_fave0);
		rd_fave1 = (RadioButton)findViewById(R.id.rd_fave1);
		rd_fave2 = (RadioButton)findViewById(R.id.rd_fave2);
		rd_fave3 = (RadioButton)findViewById(R.id.rd_fave3);
		
		switch(GlobalVars.faveIdx) {
		case 0:
			rd_fave0.setChecked(true);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(false);
			break;
		case 1:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(true);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(false);
			break;
		case 2:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(true);
			rd_fave3.setChecked(false);
			break;
		case 3:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(true);
			break;
		}
		// Applies the stored fave index on open. Clicks below persist it in the same "filterIndex"
		// preferences, under the key "favIndex".
		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
		
		rd_fave0.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 0;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 1;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 2;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 3;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		
		btn_savelog.setVisibility(View.GONE);
		btn_savelog.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
        		mDlg = new Dialog(context);
        		new FileDialog(saveLogHandler, context, "LogFile Export Path", mDlg, false, Environment.getExternalStorageDirectory().getAbsolutePath());
        	}
        });

		// Without the menu-and-content split, the page opens on the recording settings.
		if(GlobalVars.devType!=2) {
			ly_dev.setVisibility(View.GONE);
			ly_imageoption.setVisibility(View.GONE);
			ly_recsetting.setVisibility(View.VISIBLE);
			ly_backup.setVisibility(View.GONE);
			ly_import.setVisibility(View.GONE);
		}
		
		CheckBox exDicom = (CheckBox)findViewById(R.id.chk_exdicom);
		CheckBox exMp4 = (CheckBox)findViewById(R.id.chk_exmp4);
		
		exDicom.setChecked(GlobalVars.exDicom);
		exMp4.setChecked(GlobalVars.exMp4);
		
		exDicom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.exDicom = isChecked;
				SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.putBoolean("exDicom", GlobalVars.exDicom);
        		editor.putBoolean("exMp4", GlobalVars.exMp4);
        		editor.commit();
			}
		});
		
		exMp4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.exMp4 = isChecked;
				SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.putBoolean("exDicom", GlobalVars.exDicom);
        		editor.putBoolean("exMp4", GlobalVars.exMp4);
        		editor.commit();
			}
		});
		

		Button btn_showChangeSSID = (Button) findViewById(R.id.btn_ssidsetting);
		btn_showChangeSSID.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// Both extras open the DICOM setup. If both are set, layout 7 wins because it runs last.
		if(getIntent().getBooleanExtra("isDicomSetting", false)){
			setDicomUI();
			ChangeLayout(6);
		}
		if(getIntent().getBooleanExtra("isWifiSetting", false)){
			setDicomUI();
			ChangeLayout(7);
		}
	}
	
	/**
	 * Tap count for the hidden developer mode. It starts at 0 and only grows.
	 */
	int devCnt;
	@SuppressLint("HandlerLeak")
	Handler backupHandler;
	
	@SuppressLint("HandlerLeak")
	Handler saveLogHandler;
	
	Handler PresetHandler;
	
	ListView list_convex;
	ListView list_linear;
}
