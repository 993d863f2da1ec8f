package com.obbebex.android.hermione.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.widget.RoundedAvatarDrawable;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity that lists patients beside a detail pane, and opens a dialog to view, edit or register
 * a patient.
 */
public class PatientInfoActivity extends BaseActivity {
	ListView list_patient;
	ArrayList<PatientInfoV6> pList;
	Context ctx;
	PatientListADT patientListADT;
	int lastSel = 0;
	int lastStudy = 0;
	
	Dialog patientInfoDlg;
	Dialog genderPickDlg;
	LinearLayout ly_patient_content;
	
	LinearLayout ly_edd;
	TextView txt_pname;
	TextView txt_pid;
	TextView txt_age;
	TextView txt_sex;
	TextView txt_lmp;
	TextView txt_edd;
	TextView txt_editmode;
	
	TextView txt_pinfodetail;
	ImageView img_profile;
	String selected = "";
	String selectedStudy = null;
	int sortMode = 0;

	//for detailed dialog
	TextView d_txt_age;
	TextView d_txt_sex;
	TextView d_txt_dob;
	TextView d_txt_lmp;
	TextView d_txt_edd;
	TextView d_txt_hospital;
	TextView d_txt_org;
	ImageButton btn_d_close;
	ImageButton btn_d_edit;
	ImageButton d_btn_patient_save;

	ImageButton clear_dob;
	ImageButton clear_lmp;
	ImageButton clear_edd;
	ImageButton clear_sex;
	EditText edt_fname;
	EditText edt_lname;
	EditText edt_pid;
	EditText edt_note;
	
	Drawable drawable_edt_fname;
	Drawable drawable_edt_lname;
	Drawable drawable_edt_pid;
	Drawable drawable_edt_note;

	Bitmap patientPic;
	ImageView d_img_profile;

	boolean isSnapMode = false;
	boolean isModifyMode = false;
	
	//patient add mode
	boolean isAddMode = false;
	
	PatientInfoV6 mCurrPInfo;
	/**
	 * Holds the patient shown before add mode began, so it can be put back when the dialog is
	 * dismissed.
	 */
	PatientInfoV6 mTempPatient;
	LinearLayout ly_snapmode;
		
	ArrayList<View> ViewArr = new ArrayList<View>();
	View.OnKeyListener enter_intercepter;
	
	Dialog pDlg;
	
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Which date field opened the picker: 0 for birth date, 1 for LMP, 2 for EDD.
	 */
	int datePickMode = 0;
	
	//patient edit
	Button d_btn_patient_delete;
	
	public void RefreshStudy()
	{
		RefreshStudy(false);
	}
	
	public void showPatientDetail(final int mode)
	{
		// Only one detail dialog is kept; any earlier one is closed before a new one is built.
		if(patientInfoDlg != null)
		{
			patientInfoDlg.dismiss();
			patientInfoDlg = null;
		}
		
		patientInfoDlg = new Dialog(ctx);
		patientInfoDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		patientInfoDlg.setContentView(R.layout.ly_pinfodetail);

		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
    	int w = dm.widthPixels;
    	int h = dm.heightPixels;
    	
    	WindowManager.LayoutParams wl = patientInfoDlg.getWindow().getAttributes();
    	// The dialog is 63% of the screen width and full height; on a 1920 px wide screen that is
    	// 1209 px.
    	wl.width = (int)(w * 0.63f);
    	wl.height = ViewGroup.LayoutParams.MATCH_PARENT;        		

    	patientInfoDlg.getWindow().setAttributes( wl );
		
		patientInfoDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Panning keeps the layout size fixed when the keyboard appears, and the keyboard stays
		// closed when the dialog opens.
		patientInfoDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if(isAddMode)
		{
			// In add mode the dialog cannot be cancelled with back or an outside touch, so leaving
			// goes through the close button.
			patientInfoDlg.setCancelable(false);
		}
		
		txt_pinfodetail = (TextView)patientInfoDlg.findViewById(R.id.txt_pinfodetail);

		clear_dob = (ImageButton)patientInfoDlg.findViewById(R.id.clear_dob);
		clear_lmp = (ImageButton)patientInfoDlg.findViewById(R.id.clear_lmp);
		clear_edd = (ImageButton)patientInfoDlg.findViewById(R.id.clear_edd);
		clear_sex = (ImageButton)patientInfoDlg.findViewById(R.id.clear_sex);
		
		clear_dob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Age is blanked together with the birth date it comes from.
				d_txt_dob.setText("");
				d_txt_age.setText("");
			}
		});
		
		clear_lmp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_lmp.setText("");
				d_txt_edd.setText("");
			}
		});
		
		// LMP and EDD are always cleared as a pair, from either button.
		clear_edd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_lmp.setText("");
				d_txt_edd.setText("");
			}
		});
		
		clear_sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_sex.setText("");
				// A loaded photo takes precedence, so the gender icon changes only when there is
				// no photo.
				if(patientPic == null)
					d_img_profile.setImageResource(R.drawable.img_other);
			}
		});

		edt_lname = (EditText) patientInfoDlg.findViewById(R.id.edt_lname);
		drawable_edt_lname = edt_lname.getBackground();

		edt_fname = (EditText) patientInfoDlg.findViewById(R.id.edt_fname);
		drawable_edt_fname = edt_fname.getBackground();

		edt_pid = (EditText) patientInfoDlg.findViewById(R.id.edt_pid);
		drawable_edt_pid = edt_pid.getBackground();

		edt_note = (EditText) patientInfoDlg.findViewById(R.id.edt_note);
		drawable_edt_note = edt_note.getBackground();
		
		d_btn_patient_delete = (Button)patientInfoDlg.findViewById(R.id.d_btn_patient_delete);
		d_txt_age = (TextView)patientInfoDlg.findViewById(R.id.txt_age);
		d_txt_sex = (TextView)patientInfoDlg.findViewById(R.id.txt_sex);
		d_txt_dob = (TextView)patientInfoDlg.findViewById(R.id.txt_dob);
		d_txt_lmp = (TextView)patientInfoDlg.findViewById(R.id.txt_lmp);
		d_txt_edd = (TextView)patientInfoDlg.findViewById(R.id.txt_edd);
		d_txt_hospital = (TextView)patientInfoDlg.findViewById(R.id.d_txt_hospital);
		btn_d_close = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_close);
		btn_d_edit = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_edit);
		d_btn_patient_save = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_save);
		d_img_profile = (ImageView)patientInfoDlg.findViewById(R.id.img_profile);
		d_txt_org = (TextView)patientInfoDlg.findViewById(R.id.d_txt_org);
		
		d_txt_org.setText("" + GlobalVars.appSettings.InstitutionName);
		
		ViewArr.add(edt_pid);
		ViewArr.add(edt_lname);
		ViewArr.add(edt_fname);
		ViewArr.add(edt_note);
		
		edt_pid.setOnKeyListener(enter_intercepter);
		edt_lname.setOnKeyListener(enter_intercepter);
		edt_fname.setOnKeyListener(enter_intercepter);
		
		d_btn_patient_delete.setVisibility(View.GONE);
		d_btn_patient_save.setVisibility(View.GONE);

		if(mCurrPInfo != null)
		{
			File dFile = new File(mCurrPInfo.ProfilePath);
	
			if(dFile.exists())
			{
				if(dFile.isFile())
				{
					BitmapFactory.Options o = new BitmapFactory.Options();
					// Decodes at half width and half height, a quarter of the pixels; a 1024x768
					// file becomes 512x384.
					o.inSampleSize = 2;
						
					patientPic = BitmapFactory.decodeFile(dFile.getAbsolutePath(), o);
					d_img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
				}
				else
				{
					patientPic = null;
					// Gender code 0 shows the male icon, 1 the female icon, and any other value
					// the neutral one.
					if(mCurrPInfo.getGenderInt() == 0)
						d_img_profile.setImageResource(R.drawable.img_male);
					else if(mCurrPInfo.getGenderInt() == 1)
						d_img_profile.setImageResource(R.drawable.img_female);
					else
						d_img_profile.setImageResource(R.drawable.img_other);
				}
			}
			else
			{
				patientPic = null;
				if(mCurrPInfo.getGenderInt() == 0)
					d_img_profile.setImageResource(R.drawable.img_male);
				else if(mCurrPInfo.getGenderInt() == 1)
					d_img_profile.setImageResource(R.drawable.img_female);
				else
					d_img_profile.setImageResource(R.drawable.img_other);
			}
					
			// Concatenating with "" turns a null value into the text "null" rather than throwing.
			edt_lname.setText("" + mCurrPInfo.getLastName());
			edt_fname.setText("" + mCurrPInfo.getFirstName());

			// With no last name, the whole PatientName goes into the first-name field with its
			// caret separators removed.
			if(edt_lname.getText().toString().length() == 0)
				edt_fname.setText("" + mCurrPInfo.PatientName.replaceAll("\\^", ""));

			edt_pid.setText("" + mCurrPInfo.PatientID);
			d_txt_age.setText("" + mCurrPInfo.getAge());
			edt_note.setText("" + mCurrPInfo.getNotes());
			
			d_txt_sex.setText("" + mCurrPInfo.getSex());
			d_txt_dob.setText("" + mCurrPInfo.getBirthDate());
			d_txt_lmp.setText("" + mCurrPInfo.LMP);
			d_txt_edd.setText("" + mCurrPInfo.EDD);
		}
			
		
		d_txt_dob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The picker starts from the stored value, not the text field, so clearing the
				// field does not change where it opens.
				if(mCurrPInfo.getBirthDate().length() != 0)
				{
					String dob = mCurrPInfo.getBirthDate();
					
					// Dates are read as yyyyMMdd. The month is reduced by one because
					// DatePickerDialog months are zero-based, so "03" becomes 2.
					mYear = Integer.parseInt(dob.substring(0, 4));
					mMonth = Integer.parseInt(dob.substring(4,6)) - 1;
					mDay = Integer.parseInt(dob.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				// All three date fields share datelistener, so this value is the only thing that
				// tells their picks apart.
				datePickMode = 0;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
			}
		});

		d_txt_lmp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mCurrPInfo.LMP.length() != 0)
				{
					String lmp = mCurrPInfo.LMP;
					
					mYear = Integer.parseInt(lmp.substring(0, 4));
					mMonth = Integer.parseInt(lmp.substring(4,6)) - 1;
					mDay = Integer.parseInt(lmp.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				datePickMode = 1;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
			}
		});
		
		d_txt_edd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(mCurrPInfo.EDD.length() != 0)
				{
					String edd = mCurrPInfo.EDD;
					
					mYear = Integer.parseInt(edd.substring(0, 4));
					mMonth = Integer.parseInt(edd.substring(4,6)) - 1;
					mDay = Integer.parseInt(edd.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				datePickMode = 2;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();			}
		});
		
		d_txt_hospital.setText(""+GlobalVars.appSettings.InstitutionName);
		
		btn_d_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// While adding or editing, closing asks for confirmation instead of dismissing
				// right away.
				if(isAddMode || isModifyMode)
				{
					if(pDlg != null)
					{
						pDlg.dismiss();
						pDlg = null;
					}
					
					pDlg = new Dialog(ctx);

					showEventDialog("",
							getString(R.string.str_editcancel),
							getString(R.string.btn_ok),
							getString(R.string.btn_cancel),
							13, 14, patientHandler, pDlg);
				}
				else
				{
					patientInfoDlg.dismiss();
				}
			}
		});
		
		btn_d_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isModifyMode = true;
				set_enable();

				// Editing locks the dialog against back and outside touches; the save button makes
				// it cancelable again.
				patientInfoDlg.setCancelable(false);
			}
		});
		
		d_txt_sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(genderPickDlg != null)
				{
					genderPickDlg.dismiss();
					genderPickDlg = null;
				}
					
				genderPickDlg = new Dialog(ctx);
				genderPickDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				genderPickDlg.setContentView(R.layout.dlg_gender);
				genderPickDlg.setCancelable(true);
				
				View.OnClickListener pop_listener = new View.OnClickListener()
				{
					public void onClick(View arg0) {
						String v = "";
						
						switch(arg0.getId())
						{
							case R.id.d_btn_male:
							{
								v = getString(R.string.txt_male);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_male);
							}
							break;
								
							case R.id.d_btn_female:
							{
								v = getString(R.string.txt_female);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_female);
							}
							break;
								
							case R.id.d_btn_other:
							{
								v = getString(R.string.str_other);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_other);
							}
							break;
						}
						
						d_txt_sex.setText("" + v);

						genderPickDlg.dismiss();
					}
				};
				
				Button btn_female = (Button)genderPickDlg.findViewById(R.id.d_btn_female);
				Button btn_male = (Button)genderPickDlg.findViewById(R.id.d_btn_male);
				Button btn_other = (Button)genderPickDlg.findViewById(R.id.d_btn_other);
				
				btn_male.setOnClickListener(pop_listener);
				btn_female.setOnClickListener(pop_listener);
				btn_other.setOnClickListener(pop_listener);

				genderPickDlg.show();
			}
		});

		d_btn_patient_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				patientHandler.sendEmptyMessage(0);
			}
		});
		
		d_btn_patient_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cancelable is restored before saving, whatever SavePatient returns.
				patientInfoDlg.setCancelable(true);
				
				if(SavePatient())
					set_disable();
			}
		});

		d_img_profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		// The dialog starts read-only; a nonzero mode switches it to a blank, editable
		// registration form.
		set_disable();

		txt_pinfodetail.setText(getString(R.string.str_patientinfo));
		
		if(mode != 0)
		{
			set_enable();
			set_clear();
			
			txt_pinfodetail.setText(getString(R.string.str_patientreg));

			// In add mode a fresh patient is edited, and the shown one is parked in mTempPatient
			// until dismissal.
			if(isAddMode)
			{
				mTempPatient = mCurrPInfo;
				mCurrPInfo = new PatientInfoV6();
			}
		}
		
		patientInfoDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface arg0) {
				// Modify mode is checked first, so a single dismissal resets only one of the two
				// modes.
				if(isModifyMode)
				{
					isModifyMode = false;
					set_disable();
				}
				else if(isAddMode)
				{
					isAddMode = false;
					mCurrPInfo = mTempPatient;
				}
			}
		});
		
		patientInfoDlg.show();
	}
	
	/**
	 * The first patient whose PatientID matches is selected. If nothing matches, the selection
	 * stays as it was. _pid must not be null.
	 */
	public void setPatientDataID(String _pid)
	{
		for(int i=0;i < pList.size();i++)
		{
			if(!_pid.equals(pList.get(i).PatientID))
				continue;
			
			lastSel = i;
			setPatientData(lastSel);
			
			break;
		}
	}

	public void setPatientData(int position)
	{
		// A null adapter or a null item hides the content pane instead of showing stale data.
		if(patientListADT != null && patientListADT.getItem(position) != null)
		{
			list_patient.setSelection(position);
			ly_patient_content.setVisibility(View.VISIBLE);

			lastSel = position;
			lastStudy = 0;
			selected = pList.get(position).PatientID;

			// The study UID is taken only in sortMode 1 and only when the patient has a current
			// study.
			if(sortMode == 1 && pList.get(position).mCurrStudy != null)
				selectedStudy = pList.get(position).mCurrStudy.StudyInstanceUID;

			patientListADT.setSelect(position);

			mCurrPInfo = patientListADT.getItem(position);
			// selected is set again from the adapter item, so the adapter's entry wins if it
			// differs from pList.
			selected = mCurrPInfo.PatientID;

			txt_pname.setText(mCurrPInfo.getPatientName());
			txt_pid.setText(mCurrPInfo.getPatientID());
			txt_sex.setText(mCurrPInfo.getSex());
			txt_age.setText(mCurrPInfo.getAge());

			// The EDD row appears only when LMP is set. INVISIBLE keeps its space in the layout.
			if(mCurrPInfo.LMP.length() > 0)
			{
				ly_edd.setVisibility(View.VISIBLE);
				txt_edd.setText(mCurrPInfo.EDD);
				txt_lmp.setText(mCurrPInfo.LMP);
			}
			else
			{
				ly_edd.setVisibility(View.INVISIBLE);
			}

			File dFile = new File(mCurrPInfo.ProfilePath);

			if(dFile.exists() && dFile.isFile())
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 2;

				patientPic = BitmapFactory.decodeFile(dFile.getAbsolutePath(), o);
				img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
			}
			else
			{
				patientPic = null;
				if(mCurrPInfo.getGenderInt() == 0)
					img_profile.setImageResource(R.drawable.img_male);
				else if(mCurrPInfo.getGenderInt() == 1)
					img_profile.setImageResource(R.drawable.img_female);
				else
					img_profile.setImageResource(R.drawable.img_other);
			}

			// leave snap mode when another patient is selected
			if(isSnapMode)
			{
				isSnapMode = false;
				ShowSnapCheck(false);
				txt_editmode.setText(getString(R.string.str_select));
				// The snap-mode panel is slid 500 px down out of view.
				ly_snapmode.animate().translationY(500.0f).setListener(animatorListener);
			}

			// Runs last, after lastStudy is reset to 0 and the selection fields are updated.
			RefreshStudy();
		}
		else
		{
			ly_patient_content.setVisibility(View.INVISIBLE);
		}
	}

}
