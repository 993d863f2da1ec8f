/*
 * Fills a diagnostics overlay inside a given LinearLayout. It shows patient,
 * institution/physician, time, MI/TI, probe frequency, battery, preset, frame rate and link
 * status. The constructor looks up every child view once and then calls refresh, which reads its
 * values from GlobalVars and the system clock. refreshByFrame does the same work but takes the
 * time, focal index, multi-focus flag, probe type, frequency index, preset name and fps from a
 * received FrameInfo; patient, settings, battery, thermal index and readiness still come from
 * GlobalVars. Both methods write to views directly, so Android requires them to run on the UI
 * thread.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.widget.RecordProgress;
import com.obbebex.hermionedroid_ce.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagInfoObject
{
	/**
	 * Used only to resolve the MI/TI label strings.
	 */
	Context ctx;
	LinearLayout ly_diaginfo;
	
	/**
	 * These are resolved once in the constructor; findViewById gives null for an id missing from
	 * the layout, and the refresh methods would then throw.
	 */
	TextView txt_org, txt_pname, txt_pid, txt_currtime, txt_miti, txt_preset;
	TextView txt_fps, txt_battery, txt_freq;
	ImageView img_wifi, img_battery;
	RecordProgress view_record;
	
	Handler pwHandler = null;

	/**
	 * The view lookups must come before refresh(), because refresh writes to every one of these
	 * fields.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public DiagInfoObject(Context ctx, LinearLayout ly_diaginfo)
	{
		this.ctx = ctx;
		this.ly_diaginfo = ly_diaginfo;

		txt_pname = (TextView)ly_diaginfo.findViewById(R.id.d_txt_pname);
		txt_pid = (TextView)ly_diaginfo.findViewById(R.id.d_txt_pid);
		txt_currtime = (TextView)ly_diaginfo.findViewById(R.id.d_txt_currtime);
		txt_org = (TextView)ly_diaginfo.findViewById(R.id.d_txt_org);
		txt_miti = (TextView)ly_diaginfo.findViewById(R.id.d_txt_miti);
		txt_preset = (TextView)ly_diaginfo.findViewById(R.id.d_txt_preset);
		txt_fps = (TextView)ly_diaginfo.findViewById(R.id.d_txt_fps);
		txt_freq = (TextView)ly_diaginfo.findViewById(R.id.d_txt_freq);
		txt_battery = (TextView)ly_diaginfo.findViewById(R.id.d_txt_battery);
		img_wifi = (ImageView)ly_diaginfo.findViewById(R.id.d_img_wifi);
		img_battery = (ImageView)ly_diaginfo.findViewById(R.id.d_img_battery);
		view_record = (RecordProgress)ly_diaginfo.findViewById(R.id.d_view_record);

		// Fills the overlay immediately rather than waiting for the first frame.
		refresh();
	}
	
	public void setPwHandler(Handler handler)
	{
		pwHandler = handler;
	}

	public void refresh()
	{
		// String concatenation turns a null name into the text "null" instead of throwing.
		txt_pname.setText(""+GlobalVars.patientInfo.getPatientName());
		txt_pid.setText(""+GlobalVars.patientInfo.getPatientID());
		// An empty or single-space name becomes the "--" placeholder; other whitespace-only
		// strings are shown as they are.
		String szOrg = GlobalVars.appSettings.InstitutionName;
		if(szOrg.isEmpty()||szOrg.length()<1||szOrg.equals(" "))
			szOrg = "--";
		String szPhy = GlobalVars.appSettings.PhysicianName;
		if(szPhy.isEmpty()||szOrg.length()<1||szPhy.equals(" "))
			szPhy = "--";
		// The line is hidden only when both parts are placeholders; with one set it reads like
		// "Clinic | --".
		if(szOrg.equals("--")&&szPhy.equals("--"))
		{
			txt_org.setVisibility(View.GONE);
		}
		else
		{
			txt_org.setVisibility(View.VISIBLE);
			txt_org.setText(""+szOrg+" | "+szPhy);
		}

		long now = System.currentTimeMillis();
	    Date date = new Date(now);
        // Formats month/day/year with 24-hour time, using the default locale and time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String szTime = sdf.format(date);

		txt_currtime.setText(""+szTime);
		// calculated value display
		// set up thermal index
		try
		{
			int fl = GlobalVars.fl;
			int width = 0;
			// With multi-focus, the smaller of arg1/arg2 is taken as a width, and any width under
			// 20 is forced to 10. Dividing by 10 gives the table index, e.g. arg1=45, arg2=30
			// gives width 30 and fl 3, and arg1=15 gives width 10 and fl 1.
			if(GlobalVars.isMultiFocusAvailable)
			{
				Message m = GlobalVars.GetFocalMessage(fl);
				if (m.arg1 > m.arg2)
					width = m.arg2;
				else
					width = m.arg1;
				if (width < 20) width = 10;
				fl = width/10;
			}
			// This caps fl at the last index of TIB_TABLE. MI_TABLE and TIS_TABLE are indexed with
			// the same fl, so a shorter table or a negative fl throws, and the catch below handles
			// it.
			if(fl>DEFINE.TIB_TABLE.length-1)
				fl = (DEFINE.TIB_TABLE.length-1);		// -> use last element
			String szlabel = ctx.getString(R.string.DINFO_MI)+DEFINE.MI_TABLE[fl]+" / ";
			// Modes 0 and 1 both read TIB_TABLE but use different label strings, and mode 2 reads
			// TIS_TABLE. Any other value leaves only the MI part, ending in " / ".
			switch(GlobalVars.thermalidx)
			{
			case 0:
				szlabel += ctx.getString(R.string.DINFO_TIB)+DEFINE.TIB_TABLE[fl];
				break;
			case 1:
				szlabel += ctx.getString(R.string.DINFO_TIC)+DEFINE.TIB_TABLE[fl];
				break;
			case 2:
				szlabel += ctx.getString(R.string.DINFO_TIS)+DEFINE.TIS_TABLE[fl];
				break;
			}
			txt_miti.setText(""+szlabel);
		}
		catch(Exception e)
		{
			// Any failure while building the label blanks it, so the rest of the overlay still
			// updates.
			txt_miti.setText("");
			e.printStackTrace();
		}
		
		// freq
		switch (GlobalVars.probetype)
		{
			case 0:
				// Probe type 0 shows one frequency whatever freqIdx is. An unknown probe type or
				// frequency index leaves the previous text unchanged.
				txt_freq.setText("3.5MHz");
				break;
			case 1:
			// 0 : NH => 7.5MHz
			// 1 : PN => 5MHz
			// 2 : PN-LPF => 7.5Mhz
			// 3 : THI => 10MHz
			switch (GlobalVars.freqIdx)
			{
			case 0:
				txt_freq.setText("7.5MHz");
				break;
			case 1:
				txt_freq.setText("5MHz");
				break;
			case 2:
				txt_freq.setText("7.5MHz");
				break;
			case 3:
				txt_freq.setText("10MHz");
				break;
			}
			break;
			case 2:
			// 0 : NH => 6.5MHz
			// 1 : PN => 4MHz
			// 2 : PN+LPF => 6.5MHz
			// 3 : THI => 9MHz
			switch (GlobalVars.freqIdx)
			{
			case 0:
				txt_freq.setText("6.5MHz");
				break;
			case 1:
				txt_freq.setText("4MHz");
				break;
			case 2:
				txt_freq.setText("6.5MHz");
				break;
			case 3:
				txt_freq.setText("9MHz");
				break;
			}
			break;
		}

		// battery
		txt_battery.setText(""+(GlobalVars.battery)+"%");
		// An empty battery string shows the box icon, and the text becomes just "%". Non-numeric
		// text makes parseFloat throw, and this method does not catch it.
		if(!GlobalVars.battery.isEmpty())
		{
			float battery = Float.parseFloat(GlobalVars.battery);
			
			if(battery>100)
				battery = 100;
			// The thresholds are exclusive: 76 shows the full icon, 75 shows the 60 icon, and 25
			// shows the empty icon.
			if(battery>75)
				img_battery.setImageResource(R.drawable.img_battery_100);
			else
			if(battery>50)
				img_battery.setImageResource(R.drawable.img_battery_60);
			else
			if(battery>25)
				img_battery.setImageResource(R.drawable.img_battery_30);
			else
				img_battery.setImageResource(R.drawable.img_battery_0);
		}
		else
			img_battery.setImageResource(R.drawable.img_battery_box);
		
		// preset
		txt_preset.setText(""+GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName());

		// fps
		if(GlobalVars.fps<=0)
			txt_fps.setText("--");
		else
			txt_fps.setText(""+GlobalVars.fps);

		// wi-fi
		if(GlobalVars.isReady)
			img_wifi.setImageResource(R.drawable.img_wifi_3);
		else
			img_wifi.setImageResource(R.drawable.img_wifi_0);
		
		// Requests a redraw of the record progress widget, which draws from its own state.
		view_record.invalidate();
	}
	
	/**
	 * Mirrors refresh() step by step, but takes per-frame values from mInfo so the overlay matches
	 * the displayed frame rather than the current globals.
	 */
	public void refreshByFrame(FrameData.FrameInfo mInfo)
	{
		// patient info
		txt_pname.setText(""+GlobalVars.patientInfo.getPatientName());
		txt_pid.setText(""+GlobalVars.patientInfo.getPatientID());
		// institution / physician
		String szOrg = GlobalVars.appSettings.InstitutionName;
		if(szOrg.isEmpty()||szOrg.length()<1||szOrg.equals(" "))
			szOrg = "--";
		String szPhy = GlobalVars.appSettings.PhysicianName;
		if(szPhy.isEmpty()||szOrg.length()<1||szPhy.equals(" "))
			szPhy = "--";
		if(szOrg.equals("--")&&szPhy.equals("--"))
		{
			txt_org.setVisibility(View.GONE);
		}
		else
		{
			txt_org.setVisibility(View.VISIBLE);
			txt_org.setText(""+szOrg+" | "+szPhy);
		}

		// timestamp
		long now = mInfo.now;
	    // The frame's now is read as epoch milliseconds, so the shown time is when the frame was
	    // stamped, not when it is drawn.
	    Date date = new Date(mInfo.now);
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String szTime = sdf.format(date);

		txt_currtime.setText(""+szTime);

		// calculated value display
		// set up thermal index
		try
		{
			int fl = mInfo.fl;
			int width = 0;
			// The frame's own multi-focus flag (1 means enabled) replaces the global one. The
			// width-to-index mapping is the same, and the focal lookup itself still goes through
			// GlobalVars.
			if(mInfo.isMFable == 1)
			{
				Message m = GlobalVars.GetFocalMessage(fl);
				if (m.arg1 > m.arg2)
					width = m.arg2;
				else
					width = m.arg1;
				if (width < 20) width = 10;
				fl = width/10;
			}
			if(fl>DEFINE.TIB_TABLE.length-1)
				fl = (DEFINE.TIB_TABLE.length-1);		// -> use last element
			String szlabel = ctx.getString(R.string.DINFO_MI)+DEFINE.MI_TABLE[fl]+" / ";
			// The thermal mode comes from GlobalVars, not from the frame.
			switch(GlobalVars.thermalidx)
			{
			case 0:
				szlabel += ctx.getString(R.string.DINFO_TIB)+DEFINE.TIB_TABLE[fl];
				break;
			case 1:
				szlabel += ctx.getString(R.string.DINFO_TIC)+DEFINE.TIB_TABLE[fl];
				break;
			case 2:
				szlabel += ctx.getString(R.string.DINFO_TIS)+DEFINE.TIS_TABLE[fl];
				break;
			}
			txt_miti.setText(""+szlabel);
		}
		catch(Exception e)
		{
			txt_miti.setText("");
			e.printStackTrace();
		}

		// freq
		switch (mInfo.ProbeType)
		{
			case 0:
				txt_freq.setText("3.5MHz");
				break;
			case 1:
			// 0 : NH => 7.5MHz
			// 1 : PN => 5MHz
			// 2 : PN-LPF => 7.5Mhz
			// 3 : THI => 10MHz
			switch (mInfo.FreqIdx)
			{
			case 0:
				txt_freq.setText("7.5MHz");
				break;
			case 1:
				txt_freq.setText("5MHz");
				break;
			case 2:
				txt_freq.setText("7.5MHz");
				break;
			case 3:
				txt_freq.setText("10MHz");
				break;
			}
			break;
			case 2:
			// 0 : NH => 6.5MHz
			// 1 : PN => 4MHz
			// 2 : PN+LPF => 6.5MHz
			// 3 : THI => 9MHz
			switch (mInfo.FreqIdx)
			{
			case 0:
				txt_freq.setText("6.5MHz");
				break;
			case 1:
				txt_freq.setText("4MHz");
				break;
			case 2:
				txt_freq.setText("6.5MHz");
				break;
			case 3:
				txt_freq.setText("9MHz");
				break;
			}
			break;
		}

		// battery
		txt_battery.setText(""+(GlobalVars.battery)+"%");
		// Battery level is not carried in the frame, so the global value is used here as in
		// refresh().
		if(!GlobalVars.battery.isEmpty())
		{
			float battery = Float.parseFloat(GlobalVars.battery);
			
			if(battery>100)
				battery = 100;
			if(battery>75)
				img_battery.setImageResource(R.drawable.img_battery_100);
			else
			if(battery>50)
				img_battery.setImageResource(R.drawable.img_battery_60);
			else
			if(battery>25)
				img_battery.setImageResource(R.drawable.img_battery_30);
			else
				img_battery.setImageResource(R.drawable.img_battery_0);
		}
		else
			img_battery.setImageResource(R.drawable.img_battery_box);

		// preset
		txt_preset.setText(""+mInfo.PresetName);

		// fps
		if(mInfo.fps<=0)
			txt_fps.setText("--");
		else
			txt_fps.setText(""+mInfo.fps);

		// wi-fi
		if(GlobalVars.isReady)
			img_wifi.setImageResource(R.drawable.img_wifi_3);
		else
			img_wifi.setImageResource(R.drawable.img_wifi_0);

		// refresh record progress
		view_record.invalidate();
	}
	
}
