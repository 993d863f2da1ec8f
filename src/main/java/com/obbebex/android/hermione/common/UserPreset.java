/*
 * Holds one named preset of image settings (depth, fl, four tgc values, dr, grey-map, filter,
 * gain, frequency index and a DopplerParam block) and moves it between three places. The places
 * are a built-in default table keyed by preset number, the shared GlobalVars state, and a JSON
 * array holding one object. SaveData pulls GlobalVars into the preset, LoadData and SyncDoppler
 * push it back, and CheckChanged compares the two sides field by field. getJsonData and setData
 * use the same keys, which leave out the Doppler block, ProbeType, Id and PresetVersion. The table
 * for ids 0 to 12 is written twice, in the second constructor and in resetDefault, so a changed
 * default must be edited in both.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;

import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every setting is a public mutable field, and the methods below do not check ranges. The only
 * exceptions are the sigcenter, gamma and grayMax adjustments in setData, so values stay as the
 * table, the JSON or GlobalVars supplied them.
 */
public class UserPreset {
	/**
	 * resetDefault sets this back to 14, and neither JSON method writes or reads it, so it never
	 * reaches stored data.
	 */
	public int PresetVersion = 14; 
	/**
	 * Set only by the two constructors from their presetType argument; no method here reads it
	 * afterwards.
	 */
	public int PresetType = 0;

	/**
	 * Carried through the JSON as "currPreset"; no other method here reads or changes it.
	 */
	public int currPreset = 0;
	/**
	 * Ids 0 to 12 select a row of the default table and a fixed pair of images in the icon
	 * getters, and any other value falls to the img_userpreset images. The first constructor
	 * leaves it at 0.
	 */
	public int Id;
	/**
	 * Both icon getters overwrite this as a side effect, so after either runs it no longer holds
	 * the ico_..._offon value the constructor stored.
	 */
	public int drawbleID;

	public String name = "";
	public int depth ;
	public float fl ;
	/**
	 * Always four entries, matched to GlobalVars.tgc by index 0 to 3; both SaveData overloads
	 * install a new four-element array before copying into it.
	 */
	public int[] tgc;
	public int dr ;
	public int bright;
	public float contrast ;
	public int gammaid ;
	public int graymapid ;
	/**
	 * The default 4 equals the value every table row assigns, so filteridx only differs after
	 * setData or SaveData.
	 */
	public int filteridx = 4 ;
	/**
	 * LoadData pushes this to GlobalVars.isBnh and CheckChanged compares it, but neither SaveData
	 * overload copies it back from GlobalVars, so it keeps the value from setData or this default.
	 */
	public boolean isbnh = true;
	public boolean isfav = true;
	public int faveIdx ;
	
	public int ProbeType ;
 
	public float sigmoid = 0.f;
	/**
	 * setData replaces a negative sigcenter with this 0.5 default.
	 */
	public float sigcenter = 0.5f;
	public float gamma = 1.0f;
	/**
	 * setData forces this back to 255 whenever grayUseOffsetMax is false, whatever the JSON held.
	 */
	public int grayMax = 255;
	public int grayMin = 0;
	public boolean grayUseOffsetMax = false;
	public boolean grayUseOffsetMin = false;
	/**
	 * The declared default 2 only survives in presets built by the first constructor or with an id
	 * outside the table; every table row sets 3.
	 */
	public int freqidx = 2; 
 	/**
 	 * 128 likewise only survives for presets not filled from the table, setData or SaveData.
 	 */
 	public int gain = 128; 
 	
 	/**
 	 * Only the exact value 1 adds the star in getPresetName; resetDefault clears it to 0.
 	 */
 	public int modifyed = 0;
 
	public int Angle, CPRF, ROISize, BThreas, CGain, CThreas;
	/**
	 * Not stored in the JSON. The second constructor and both SaveData overloads take it from
	 * GlobalVars.dopplerParam.copy(), and LoadData and SyncDoppler write it back.
	 */
	public DopplerParam dopplerParam ; 
	
	/**
	 * Empty preset: tgc is four zeros, and depth, fl and dr are 0. Id stays 0, so the icon getters
	 * return the row-0 images until Id is assigned. Everything else keeps its declared default.
	 */
	public UserPreset(int presetType) {
		PresetType = presetType;
		tgc = new int[4]; 
		dopplerParam = new DopplerParam();
	}
	
	/**
	 * Builds the preset for slot Idx. The name starts as str, and bright 0, contrast 1.0 and
	 * gammaid 0 are fixed. For ids 0 to 12 the switch then overwrites name, icon, depth, fl, gain,
	 * dr, tgc, faveIdx, filteridx, graymapid, freqidx and six Doppler fields. Any other id keeps
	 * str as its name, zero depth, fl and dr, and the Doppler values from GlobalVars.
	 */
	public UserPreset(int Idx, String str, int bnh, Context context, int presetType) {
		Id = Idx;
		tgc = new int[4];
		this.PresetType = presetType;
 		this.dopplerParam = new DopplerParam();
		name = str;
		bright = 0;
		contrast = 1.0f;
		gammaid = 0;
		// This object from copy() takes the place of the DopplerParam made two lines above, and
		// the switch sets its fields.
		this.dopplerParam= GlobalVars.dopplerParam.copy();
		// Same rows as resetDefault, but keyed by Id rather than by a type argument; edit both
		// together or a reset will not match a freshly built preset.
		switch (Id) {
		case 0:
			// ProbeType is 1 for rows 0 to 6 and 0 for rows 7 to 12.
			ProbeType = 1;
			// Rows 0 to 7 take their names from string resources through context; rows 8 to 12 use
			// fixed text and do not read context.
			name = context.getString(R.string.str_thyroid);
			drawbleID = R.drawable.ico_thyroid_offon;
  			depth = 4;
			fl = 10;
			gain = 150;
			dr = 66;
			tgc[0] = 47;
			tgc[1] = 48;
			tgc[2] = 48;
			tgc[3] = 48;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 7;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 1;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			// The cast to byte keeps only the low 8 bits of GetPerToVal's result, so a result
			// above 127 is stored as a negative byte.
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 28);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);
		 
			break;
		case 1:
			ProbeType = 1;
			name = context.getString(R.string.str_carotid);
			drawbleID = R.drawable.ico_carotid_offon;
			depth = 3;
			fl = 20;
			gain = 102;
			dr = 78;
			tgc[0] = 42;
			tgc[1] = 42;
			tgc[2] = 42;
			tgc[3] = 45;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 5;
			freqidx = 3;
			dopplerParam.steer_degree = 2;
			dopplerParam.roi_size = 1;
			dopplerParam.c_mode_prf = 200;
			dopplerParam.seek_c_mode_prf = 2;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 28);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		case 2:
			ProbeType = 1;
			name = context.getString(R.string.str_breast);
			drawbleID = R.drawable.ico_breast_offon;
			depth = 5;
			fl = 10;
			gain = 122;
			dr = 66;
			tgc[0] = 49;
			tgc[1] = 49;
			tgc[2] = 49;
			tgc[3] = 50;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 2;
			freqidx = 3;
			dopplerParam.steer_degree = 1;
			dopplerParam.roi_size = 2;
			dopplerParam.c_mode_prf = 400;
			dopplerParam.seek_c_mode_prf = 1;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		case 3:
			ProbeType = 1;
			name = context.getString(R.string.str_msk);
			drawbleID = R.drawable.ico_msk_offon;
			depth = 5;
			fl = 20;
			gain = 127;
			dr = 66;
			tgc[0] = 50;
			tgc[1] = 50;
			tgc[2] = 50;
			tgc[3] = 50;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 7;
			freqidx = 3;
			dopplerParam.steer_degree = 1;
			dopplerParam.roi_size = 2;
			dopplerParam.c_mode_prf = 400;
			dopplerParam.seek_c_mode_prf = 1;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		case 4: // VAS //
			ProbeType = 1;
			name = context.getString(R.string.str_vascular);
			drawbleID = R.drawable.ico_vascular_offon;
			depth = 5;
			fl = 10;
			gain = 119;
			dr = 66;
			tgc[0] = 45;
			tgc[1] = 45;
			tgc[2] = 47;
			tgc[3] = 47;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 5;
			freqidx = 3;
			dopplerParam.steer_degree = 2;
			dopplerParam.roi_size = 2;
			dopplerParam.c_mode_prf = 200;
			dopplerParam.seek_c_mode_prf = 2;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		case 5:
			ProbeType = 1;
			name = context.getString(R.string.str_superficial);
			drawbleID = R.drawable.ico_user01r_offon;
			depth = 3;
			fl = 5;
			gain = 112;
			dr = 60;
			tgc[0] = 50;
			tgc[1] = 50;
			tgc[2] = 50;
			tgc[3] = 50;
			faveIdx = 3;
			filteridx = 4;
			graymapid = 7;
			freqidx = 3;
			dopplerParam.steer_degree = 1;
			dopplerParam.roi_size = 1;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 35);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		case 6:
			ProbeType = 1;
			name = context.getString(R.string.str_lung);
			drawbleID = R.drawable.ico_lungr_offon;
			depth = 6;
			fl = 30;
			gain = 127;
			dr = 72;
			tgc[0] = 48;
			tgc[1] = 48;
			tgc[2] = 48;
			tgc[3] = 48;
			faveIdx = 2;
			filteridx = 4;
			graymapid = 7;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 2;
			dopplerParam.c_mode_prf = 400;
			dopplerParam.seek_c_mode_prf = 1;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

			break;
		// Rows 7 to 12 share depth 17, fl 80, faveIdx 1, roi_size 3, c_mode_prf 1000 and the cgain
		// and threshold arguments 68 and 29. They differ in name, icon, gain, dr, tgc and
		// graymapid.
		case 7:// ABDOMEN // 
			ProbeType = 0;
			name = context.getString(R.string.str_abdomen);
			drawbleID = R.drawable.img_abdomen_n;
			depth = 17;
			fl = 80;
			gain = 127;
			dr = 66;
			tgc[0] = 52;
			tgc[1] = 56;
			tgc[2] = 56;
			tgc[3] = 58;
			faveIdx = 1;
			filteridx = 4;
			graymapid = 4;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break; 
		case 8:// BLADDER //
			ProbeType = 0;
			name = "Bladder";
			drawbleID = R.drawable.img_bladder_n;
			depth = 17;
			fl = 80;
			gain = 127;
			dr = 66;
			tgc[0] = 52;
			tgc[1] = 56;
			tgc[2] = 56;
			tgc[3] = 58;
			faveIdx = 1;
			filteridx = 4;
			graymapid = 5;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break;
		case 9:// FAST SCAN
			ProbeType = 0;
			name = "FAST";
			drawbleID = R.drawable.img_fastscan_n;
			depth = 17;
			fl = 80;
			gain = 127;
			dr = 66;
			tgc[0] = 52;
			tgc[1] = 56;
			tgc[2] = 56;
			tgc[3] = 58;
			faveIdx = 1;
			filteridx = 4;
			graymapid = 4;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break;
		case 10: // EARLY OB //
			ProbeType = 0;
			name = "Early OB";
			drawbleID = R.drawable.img_ob_n;
			depth = 17;
			fl = 80;
			gain = 119;
			dr = 60;
			tgc[0] = 49;
			tgc[1] = 56;
			tgc[2] = 62;
			tgc[3] = 62;
			faveIdx = 1;
			filteridx = 4;
			graymapid = 0;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break;
		case 11:// LATE OB
			ProbeType = 0;
			name = "Late OB";
			drawbleID = R.drawable.img_ob_n;
			depth = 17;
			fl = 80;
			gain = 142;
			dr = 60;
			tgc[0] = 51;
			tgc[1] = 56;
			tgc[2] = 59;
			tgc[3] = 60;
			faveIdx = 1;
			filteridx = 4;
			graymapid = 4;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break;
		case 12:// GYNECOLOGY // 
			ProbeType = 0;
			name = "GYN";
			drawbleID = R.drawable.img_gyncology_n;
			depth = 17;
			fl = 80;
			gain = 114;
			dr = 66;
			tgc[0] = 52;
			tgc[1] = 56;
			tgc[2] = 63;
			tgc[3] = 65;
			faveIdx = 1; 
			filteridx = 4;
			graymapid = 0;
			freqidx = 3;
			dopplerParam.steer_degree = 0;
			dopplerParam.roi_size = 3;
			dopplerParam.c_mode_prf = 1000;
			dopplerParam.seek_c_mode_prf = 0;
			dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
			dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

			break;
		}
		 
 	}

	public int getId() {
		return Id;
	}

	/**
	 * Picks the _s image for this Id, stores it in drawbleID and returns it. Rows 8, 9 and 12 have
	 * no _s entry and return the same _n image as getDrawbleIDOff.
	 */
	public int  getDrawbleIDOn() {
		  
		switch (Id) {
		case 0:
			drawbleID = R.drawable.img_thyroid_s;
			break;
		case 1:
			drawbleID = R.drawable.img_carotid_s;
			break;
		case 2:
			drawbleID = R.drawable.img_breast_s;
			break;
		case 3:
			drawbleID = R.drawable.img_msk_s;
			break;
		case 4:
			drawbleID = R.drawable.img_vascular_s;
			break;
		case 5:
			drawbleID = R.drawable.img_superfical_s;
			break;
		case 6:
			drawbleID = R.drawable.img_lung_s;
			break;
		case 7:
			drawbleID = R.drawable.img_adbomen_s;
			break;
		case 8:
			drawbleID = R.drawable.img_bladder_n;
			break;
		case 9:
			drawbleID = R.drawable.img_fastscan_n;
			break;
		case 10:
			drawbleID = R.drawable.img_ob_s;
			break;
		case 11:
			drawbleID = R.drawable.img_ob_s;
			break;
		case 12:
			drawbleID = R.drawable.img_gyncology_n;
			break;
		// Ids outside 0 to 12 all share img_userpreset_s.
		default:
			drawbleID = R.drawable.img_userpreset_s;
			break; 
		}
		return drawbleID;
	}
	/**
	 * Counterpart of getDrawbleIDOn that returns the _n images, with img_userpreset_n for ids
	 * outside 0 to 12; it too overwrites drawbleID.
	 */
	public int getDrawbleIDOff() { 
		switch (Id) {
		case 0:
			drawbleID = R.drawable.img_thyroid_n;
			break;
		case 1:
			drawbleID = R.drawable.img_carotid_n;
			break;
		case 2:
			drawbleID = R.drawable.img_breast_n;
			break;
		case 3:
			drawbleID = R.drawable.img_msk_n;
			break;
		case 4:
			drawbleID = R.drawable.img_vascular_n;
			break;
		case 5:
			drawbleID = R.drawable.img_superfical_n;
			break;
		case 6:
			drawbleID = R.drawable.img_lung_n;
			break;
		case 7:
			drawbleID = R.drawable.img_abdomen_n;
			break;
		case 8:
			drawbleID = R.drawable.img_bladder_n;
			break;
		case 9:
			drawbleID = R.drawable.img_fastscan_n;
			break;
		case 10:
			drawbleID = R.drawable.img_ob_n;
			break;
		case 11:
			drawbleID = R.drawable.img_ob_n;
			break;
		case 12:
			drawbleID = R.drawable.img_gyncology_n;
			break;
		default:
			drawbleID = R.drawable.img_userpreset_n;
			break; 
		}
		return drawbleID;
	}

 
 	/**
 	 * The star marks a preset whose modifyed flag is 1, e.g. name "GYN" with modifyed 1 gives
 	 * "GYN*"; any other value returns the plain name.
 	 */
 	public String getPresetName(){
 		if(modifyed==1) return name+"*";
 		
		return name;
	}
	/**
	 * Reads the object at index 0 and returns false if the array is empty, that element is not an
	 * object, or any key except faveIdx is missing or of the wrong type. Fields assigned before
	 * the failing key stay changed, so a false result can leave a partly updated preset. Doppler,
	 * ProbeType, Id, PresetVersion and modifyed are not read.
	 */
	public boolean setData(JSONArray jsonArray) {
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			depth = jsonObject.getInt("depth");
			// getJsonData writes fl as a float, but it is read back with getInt, and org.json
			// truncates numbers there, so 12.5 would come back as 12.
			fl = jsonObject.getInt("fl");
			tgc[0] = jsonObject.getInt("tgc1");
			tgc[1] = jsonObject.getInt("tgc2");
			tgc[2] = jsonObject.getInt("tgc3");
			tgc[3] = jsonObject.getInt("tgc4");
			 dr = jsonObject.getInt("dr");
			 bright = jsonObject.getInt("bright");
			 graymapid = jsonObject.getInt("graymapid");
			 contrast = (float) jsonObject.getDouble("contrast");
			 gammaid = jsonObject.getInt("gammaid");
			 currPreset = jsonObject.getInt("currPreset");

			name = jsonObject.getString("name");
			isbnh = jsonObject.getBoolean("isbnh");
			isfav = jsonObject.getBoolean("isfav");
			filteridx = jsonObject.getInt("filteridx");
			 
			sigmoid = (float) jsonObject.getDouble("sigmoid");
			sigcenter = (float) jsonObject.getDouble("sigcenter");
			// A negative stored sigcenter, e.g. -1, becomes 0.5; zero and positive values are
			// kept.
			if(sigcenter<0) sigcenter = 0.5f;
			gamma = (float) jsonObject.getDouble("gamma");
			// Likewise a negative gamma becomes 1, while 0 is kept.
			if(gamma<0) gamma = 1.f;
			grayMax = jsonObject.getInt("grayMax");
			grayMin = jsonObject.getInt("grayMin");
			grayUseOffsetMax = jsonObject.getBoolean("grayUseOffsetMax");
			// The grayMax read above is discarded when the flag is false, so such a preset always
			// ends with 255; grayMin gets no such reset.
			if(grayUseOffsetMax==false) grayMax = 255;
			grayUseOffsetMin = jsonObject.getBoolean("grayUseOffsetMin");
			freqidx = jsonObject.getInt("freqidx");
	 		gain = jsonObject.getInt("gain"); 
			// faveIdx is optional. Without the key the previous faveIdx stays, the exception is
			// only printed, and the method still returns true.
			try{
	            faveIdx = jsonObject.getInt("faveIdx");
	        }
	        catch(Exception e){
	            e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

 	
	/**
	 * Returns true at the first preset field that differs from the live GlobalVars value; the
	 * else-if chain stops there. faveIdx, name, ProbeType and the Doppler block are not compared.
	 * The float fields use exact !=, so values copied unchanged compare equal, but any arithmetic
	 * on either side shows as a change.
	 */
	public boolean CheckChanged() {
		boolean r = false;
		if (depth != GlobalVars.depth) {
			r = true;
		} else if ((GlobalVars.isMultiFocusAvailable ? (int) (fl / 5.f) : (int) ((fl < 20 ? 10 : fl) / 10.f)) != GlobalVars.fl) {
			r = true;
		}   
		else if (tgc[0] != GlobalVars.tgc[0]) {
			r = true;
		}
		else if (tgc[1] != GlobalVars.tgc[1]) {
			r = true;
		}
		else if (tgc[2] != GlobalVars.tgc[2]) {
			r = true;
		}
		else if (tgc[3] != GlobalVars.tgc[3]) {
			r = true;
		}
		else if (dr != GlobalVars.dr) {
			r = true;
		}
		else if (bright != GlobalVars.bright) {
			r = true;
		}
		else if (contrast != GlobalVars.contrast) {
			r = true;
		}
		else if (gammaid != GlobalVars.gammaid) {
			r = true;
		}
		else if (graymapid != GlobalVars.graymapid) {
			r = true;
		} else if (filteridx != GlobalVars.filteridx) {
			r = true;
		} else if (isbnh != GlobalVars.isBnh) {
			r = true;
		} else if (isfav != GlobalVars.isFave) {
			r = true;
		} else if (sigmoid != GlobalVars.sigmoid) {
			r = true;
		} else if (sigcenter != GlobalVars.sigcenter) {
			r = true;
		} else if (gamma != GlobalVars.gamma) {
			r = true;
		} else if (grayMax != GlobalVars.grayMax) {
			r = true;
		} else if (grayMin != GlobalVars.grayMin) {
			r = true;
		} else if (grayUseOffsetMax != GlobalVars.grayUseOffsetMax) {
			r = true;
		} else if (grayUseOffsetMin != GlobalVars.grayUseOffsetMin) {
			r = true;
		} else if (freqidx != GlobalVars.freqIdx) {
			r = true;
		} else if (gain != GlobalVars.gain) {
			r = true;
		} 
		return r;
	}  
	
	/**
	 * Restores the table row chosen by type, not by Id, and clears modifyed and PresetVersion.
	 * bright, contrast, gammaid, isbnh, isfav, sigmoid, sigcenter, gamma and the gray range keep
	 * their current values. A type outside 0 to 12 changes only modifyed and PresetVersion. The
	 * row is written into the existing tgc and dopplerParam, so both must be non-null.
	 */
	public void resetDefault(int type , Context context){
		modifyed = 0;
		PresetVersion = 14;
		switch (type) {
        case 0:
            ProbeType = 1;
            name = context.getString(R.string.str_thyroid);
            drawbleID = R.drawable.ico_thyroid_offon;
            depth = 4;
            fl = 10;
            gain = 150;
            dr = 66;
            tgc[0] = 47;
            tgc[1] = 48;
            tgc[2] = 48;
            tgc[3] = 48;
            faveIdx = 3;
            filteridx = 4;
            graymapid = 7;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 1;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 28);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);
         
            break;
        case 1:
            ProbeType = 1;
            name = context.getString(R.string.str_carotid);
            drawbleID = R.drawable.ico_carotid_offon;
            depth = 3;
            fl = 20;
            gain = 102;
            dr = 78;
            tgc[0] = 42;
            tgc[1] = 42;
            tgc[2] = 42;
            tgc[3] = 45;
            faveIdx = 3;
            filteridx = 4;
            graymapid = 5;
            freqidx = 3;
            dopplerParam.steer_degree = 2;
            dopplerParam.roi_size = 1;
            dopplerParam.c_mode_prf = 200;
            dopplerParam.seek_c_mode_prf = 2;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 28);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

            break;
        case 2:
            ProbeType = 1;
            name = context.getString(R.string.str_breast);
            drawbleID = R.drawable.ico_breast_offon;
            depth = 5;
            fl = 10;
            gain = 122;
            dr = 66;
            tgc[0] = 49;
            tgc[1] = 49;
            tgc[2] = 49;
            tgc[3] = 50;
            faveIdx = 3;
            filteridx = 4;
            graymapid = 2;
            freqidx = 3;
            dopplerParam.steer_degree = 1;
            dopplerParam.roi_size = 2;
            dopplerParam.c_mode_prf = 400;
            dopplerParam.seek_c_mode_prf = 1;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);
            break;
        case 3:
            ProbeType = 1;
            name = context.getString(R.string.str_msk);
            drawbleID = R.drawable.ico_msk_offon;
            depth = 5;
            fl = 20;
            gain = 127;
            dr = 66;
            tgc[0] = 50;
            tgc[1] = 50;
            tgc[2] = 50;
            tgc[3] = 50;
            faveIdx = 3;
            filteridx = 4; 
            graymapid = 7;
            freqidx = 3;
            dopplerParam.steer_degree = 1;
            dopplerParam.roi_size = 2;
            dopplerParam.c_mode_prf = 400;
            dopplerParam.seek_c_mode_prf = 1;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

            break;
        case 4: // VAS //
            ProbeType = 1;
            name = context.getString(R.string.str_vascular);
            drawbleID = R.drawable.ico_vascular_offon;
            depth = 5;
            fl = 10;
            gain = 119;
            dr = 66;
            tgc[0] = 45;
            tgc[1] = 45;
            tgc[2] = 47;
            tgc[3] = 47;
            faveIdx = 3;
            filteridx = 4;
            graymapid = 5;
            freqidx = 3;
            dopplerParam.steer_degree = 2;
            dopplerParam.roi_size = 2;
            dopplerParam.c_mode_prf = 200;
            dopplerParam.seek_c_mode_prf = 2;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);
            break;
        case 5:
            ProbeType = 1;
            name = context.getString(R.string.str_superficial);
            drawbleID = R.drawable.ico_user01r_offon;
            depth = 3;
            fl = 5;
            gain = 112;
            dr = 60;
            tgc[0] = 50;
            tgc[1] = 50;
            tgc[2] = 50;
            tgc[3] = 50;
            faveIdx = 3;
            filteridx = 4;
            graymapid = 7;
            freqidx = 3;
            dopplerParam.steer_degree = 1;
            dopplerParam.roi_size = 1;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 35);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);

            break;
        case 6:
            ProbeType = 1;
            name = context.getString(R.string.str_lung);
            drawbleID = R.drawable.ico_lungr_offon;
            depth = 6;
            fl = 30;
            gain = 127;
            dr = 72;
            tgc[0] = 48;
            tgc[1] = 48;
            tgc[2] = 48;
            tgc[3] = 48;
            faveIdx = 2;
            filteridx = 4;
            graymapid = 7;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 2;
            dopplerParam.c_mode_prf = 400;
            dopplerParam.seek_c_mode_prf = 1;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 30);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 0);
            break;
        case 7:// ABDOMEN //
            ProbeType = 0;
            name = context.getString(R.string.str_abdomen);
            drawbleID = R.drawable.img_abdomen_n;
            depth = 17;
            fl = 80;
            gain = 127;
            dr = 66;
            tgc[0] = 52;
            tgc[1] = 56;
            tgc[2] = 56;
            tgc[3] = 58;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 4;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);

            break;
        case 8:// BLADDER //
            ProbeType = 0;
            name = "Bladder";
            drawbleID = R.drawable.img_bladder_n;
            depth = 17;
            fl = 80;
            gain = 127;
            dr = 66;
            tgc[0] = 52;
            tgc[1] = 56;
            tgc[2] = 56;
            tgc[3] = 58;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 5;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);
            break;
        case 9:// FAST SCAN
            ProbeType = 0;
            name = "FAST";
            drawbleID = R.drawable.img_fastscan_n;
            depth = 17;
            fl = 80;
            gain = 127;
            dr = 66;
            tgc[0] = 52;
            tgc[1] = 56;
            tgc[2] = 56;
            tgc[3] = 58;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 4;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);
            break;
        case 10: // EARLY OB //
            ProbeType = 0;
            name = "Early OB";
            drawbleID = R.drawable.img_ob_n;
            depth = 17;
            fl = 80;
            gain = 119;
            dr = 60;
            tgc[0] = 49;
            tgc[1] = 56;
            tgc[2] = 62;
            tgc[3] = 62;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 0;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);
            break;
        case 11:// LATE OB
            ProbeType = 0;
            name = "Late OB";
            drawbleID = R.drawable.img_ob_n;
            depth = 17;
            fl = 80;
            gain = 142;
            dr = 60;
            tgc[0] = 51;
            tgc[1] = 56;
            tgc[2] = 59;
            tgc[3] = 60;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 4;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);
            break;
        case 12:// GYNECOLOGY //
            ProbeType = 0;
            name = "GYN";
            drawbleID = R.drawable.img_gyncology_n;
            depth = 17;
            fl = 80;
            gain = 114;
            dr = 66;
            tgc[0] = 52;
            tgc[1] = 56;
            tgc[2] = 63;
            tgc[3] = 65;
            faveIdx = 1;
            filteridx = 4;
            graymapid = 0;
            freqidx = 3;
            dopplerParam.steer_degree = 0;
            dopplerParam.roi_size = 3;
            dopplerParam.c_mode_prf = 1000;
            dopplerParam.seek_c_mode_prf = 0;
            dopplerParam.cgain = (byte) GlobalVars.GetPerToVal(255, 68);
            dopplerParam.c_mode_threashold = (byte) GlobalVars.GetPerToVal(255, 29);
            break;
        }
	}
	
	/**
	 * Captures the live GlobalVars settings without renaming the preset or touching ProbeType or
	 * isbnh. fl is copied in GlobalVars units as is, while the String overload scales it by 10;
	 * LoadData always divides by 5 or 10.
	 */
	public void SaveData(){
  		// A new array, so whoever held the previous tgc array does not see the overwrite.
  		tgc = new int[4];
		
		// The cast truncates, so a fractional GlobalVars.depth loses its fraction here.
		this.depth = (int) GlobalVars.depth;
		this.fl = GlobalVars.fl;
		this.tgc[0] = GlobalVars.tgc[0];
		this.tgc[1] = GlobalVars.tgc[1];
		this.tgc[2] = GlobalVars.tgc[2];
		this.tgc[3] = GlobalVars.tgc[3];
		this.dr = GlobalVars.dr;
		this.bright = GlobalVars.bright;
		this.contrast = GlobalVars.contrast;
		this.gammaid = GlobalVars.gammaid;
  		this.graymapid = GlobalVars.graymapid;
		this.filteridx = GlobalVars.filteridx;
		this.faveIdx = GlobalVars.faveIdx;
		this.isfav = GlobalVars.isFave;
		this.sigmoid = GlobalVars.sigmoid;
		this.sigcenter = GlobalVars.sigcenter;
		this.gamma = GlobalVars.gamma;
		this.grayMax = GlobalVars.grayMax;
		this.grayMin = GlobalVars.grayMin;
		this.grayUseOffsetMax = GlobalVars.grayUseOffsetMax;
		this.grayUseOffsetMin = GlobalVars.grayUseOffsetMin;
 		this.freqidx = GlobalVars.freqIdx;
 		this.gain =  GlobalVars.gain;
		
 		this.dopplerParam= GlobalVars.dopplerParam.copy();
	}
	/**
	 * Captures GlobalVars under the new name str. It also takes ProbeType from
	 * GlobalVars.probetype and clears isDoppler on the copied Doppler block.
	 */
	public void SaveData(String str ){
		

		tgc = new int[4];
		
		this.dopplerParam = new DopplerParam();
		
		this.depth = (int) GlobalVars.depth;
		Log.e("TimeCheck", "gfl:"+GlobalVars.fl);
		// Scales GlobalVars.fl back to the stored scale that LoadData divides. With multi-focus,
		// 16 gives 16/2*10 = 80, and LoadData turns 80 back into 80/5 = 16. Without it, 8 gives
		// 80, which LoadData turns back into 8.
		if(GlobalVars.isMultiFocusAvailable){
 			this.fl = GlobalVars.fl/2*10;
		}
		else{
			this.fl = GlobalVars.fl*10;
		}
		Log.e("TimeCheck", "ifl:"+this.fl);
		this.tgc[0] = GlobalVars.tgc[0];
		this.tgc[1] = GlobalVars.tgc[1];
		this.tgc[2] = GlobalVars.tgc[2];
		this.tgc[3] = GlobalVars.tgc[3];
		this.dr = GlobalVars.dr;
		this.bright = GlobalVars.bright;
		this.contrast = GlobalVars.contrast;
		this.gammaid = GlobalVars.gammaid;
  		this.graymapid = GlobalVars.graymapid;
		this.filteridx = GlobalVars.filteridx;
		this.faveIdx = GlobalVars.faveIdx;
		this.isfav = GlobalVars.isFave;
		this.sigmoid = GlobalVars.sigmoid;
		this.sigcenter = GlobalVars.sigcenter;
		this.gamma = GlobalVars.gamma;
		this.grayMax = GlobalVars.grayMax;
		this.grayMin = GlobalVars.grayMin;
		this.grayUseOffsetMax = GlobalVars.grayUseOffsetMax;
		this.grayUseOffsetMin = GlobalVars.grayUseOffsetMin;
 		this.freqidx = GlobalVars.freqIdx;
 		this.gain =  GlobalVars.gain;
		this.name = str;
		this.dopplerParam= GlobalVars.dopplerParam.copy();
		this.dopplerParam.isDoppler = false;
		
		ProbeType = GlobalVars.probetype;
 
 	}
	/**
	 * Pushes every stored setting into GlobalVars, including isbnh, which SaveData never reads
	 * back. It also replaces GlobalVars.dopplerParam with the object from this preset's copy().
	 */
	public void LoadData(){
 
		GlobalVars.depth = this.depth;
		if(GlobalVars.isMultiFocusAvailable){
			// (int) truncates: 80 gives 16, 30 gives 6 and 12 gives 2.
			GlobalVars.fl = (int) (this.fl/5.f);
		}
		else{
			// Without multi-focus, fl below 20 is raised to 10 in the preset itself, so fl 5
			// becomes 10 and GlobalVars.fl gets 1, and a later getJsonData writes 10.
			if(this.fl<20) this.fl = 10;
			GlobalVars.fl = (int) (this.fl/10.f);
		}
		GlobalVars.tgc[0] = this.tgc[0];
		GlobalVars.tgc[1] = this.tgc[1];
		GlobalVars.tgc[2] = this.tgc[2];
		GlobalVars.tgc[3] = this.tgc[3];
		GlobalVars.dr = this.dr;
		GlobalVars.bright = this.bright;
		GlobalVars.contrast = this.contrast;
		GlobalVars.gammaid = this.gammaid;
		GlobalVars.graymapid= this.graymapid;
		GlobalVars.filteridx = this.filteridx;
		GlobalVars.isBnh = this.isbnh;
		GlobalVars.isFave = this.isfav;
		GlobalVars.faveIdx = this.faveIdx;
		GlobalVars.sigmoid = this.sigmoid;
		GlobalVars.sigcenter = this.sigcenter;
		GlobalVars.gamma = this.gamma;
		GlobalVars.grayMax = this.grayMax;
		GlobalVars.grayMin = this.grayMin;
		GlobalVars.grayUseOffsetMax = this.grayUseOffsetMax;
		GlobalVars.grayUseOffsetMin = this.grayUseOffsetMin;
		GlobalVars.freqIdx = this.freqidx;
		GlobalVars.gain = this.gain;
		GlobalVars.dopplerParam = new DopplerParam();
		GlobalVars.dopplerParam =  this.dopplerParam.copy();
		Log.e("TimeCheck", "GlobalVars.isBnh:"+GlobalVars.isBnh);
		Log.e("TimeCheck", "GlobalVars.graymapid:"+GlobalVars.graymapid);
		
	}
	/**
	 * Builds a one-object array with exactly the keys setData reads; the Doppler block, ProbeType,
	 * Id, PresetVersion and modifyed are left out. org.json's put rejects NaN or infinite numbers,
	 * so a float field holding one makes this return null, and callers must handle null.
	 */
	public JSONArray getJsonData() {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("depth", depth);
			jsonObject.put("fl", fl);
			jsonObject.put("tgc1", tgc[0]);
			jsonObject.put("tgc2", tgc[1]);
			jsonObject.put("tgc3", tgc[2]);
			jsonObject.put("tgc4", tgc[3]);
			jsonObject.put("dr", dr);
			jsonObject.put("bright", bright);
			jsonObject.put("gammaid", gammaid);
			jsonObject.put("contrast", contrast);
			jsonObject.put("graymapid", graymapid);
			jsonObject.put("currPreset", currPreset);
			jsonObject.put("name", name);
			jsonObject.put("filteridx", filteridx);
			jsonObject.put("isbnh", isbnh);
			jsonObject.put("isfav", isfav);
            // setData treats faveIdx as optional, so it can also read JSON that lacks this key.
            jsonObject.put("faveIdx", faveIdx);  			
			jsonObject.put("sigmoid", sigmoid);  			
			jsonObject.put("sigcenter", sigcenter);  			
			jsonObject.put("gamma", gamma);
			jsonObject.put("grayMax", grayMax);
			jsonObject.put("grayMin", grayMin);
			jsonObject.put("grayUseOffsetMax", grayUseOffsetMax);
			jsonObject.put("grayUseOffsetMin", grayUseOffsetMin);
			jsonObject.put("freqidx", freqidx);
			jsonObject.put("gain", gain);
			 
			jsonArray.put(jsonObject);

			return jsonArray;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Copies the six Doppler fields the default table sets into the existing
	 * GlobalVars.dopplerParam object. Other fields of that global block, such as isDoppler, stay
	 * as they are, whereas LoadData replaces the whole object.
	 */
	public void SyncDoppler() {
		GlobalVars.dopplerParam.steer_degree = dopplerParam.steer_degree;
		GlobalVars.dopplerParam.roi_size = dopplerParam.roi_size;
		GlobalVars.dopplerParam.cgain = dopplerParam.cgain;
		GlobalVars.dopplerParam.c_mode_prf = dopplerParam.c_mode_prf;
		GlobalVars.dopplerParam.seek_c_mode_prf = dopplerParam.seek_c_mode_prf;
		GlobalVars.dopplerParam.c_mode_threashold = dopplerParam.c_mode_threashold;  
	}
}
