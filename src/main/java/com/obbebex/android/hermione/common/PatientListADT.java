/*
 * Adapts a list of patients into list rows with optional checkboxes and section headers, either by
 * name initial (sort mode 0) or by current study date (any other mode). The constructor and
 * fillter copy the source list into displayListItem and rebuild mSections, which maps the first
 * display position of each run to its header label. getView reads both, plus the checked positions
 * in listitem and the selection, to bind each row. Checkbox clicks are forwarded to the supplied
 * Handler as messages. fillter and the setters call notifyDataSetChanged so the list redraws after
 * the shared state changes.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.KoreanChar;
import com.obbebex.android.hermione.utils.KoreanTextMatcher;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RoundedAvatarDrawable;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientListADT extends BaseAdapter implements SectionIndexer {

	Context context;

	/**
	 * Caller's full list, kept by reference; fillter always rebuilds the display from it.
	 */
	List<PatientInfoV6> patients;
	/**
	 * Rows actually shown; every position used by getView, listitem and mSections indexes this
	 * list.
	 */
	List<PatientInfoV6> displayListItem;
	/**
	 * Display positions whose checkbox is checked, each stored at most once.
	 */
	ArrayList<Integer> listitem;
	/**
	 * Header label keyed by the display position of the first row of each run; rows without an
	 * entry show no header.
	 */
	HashMap<Integer, String> mSections;
	int sortMode;
	int rowLayoutId;
	/**
	 * Patient bound by the latest getView call; it is overwritten per row.
	 */
	PatientInfoV6 pInfo;
	Handler handler;
	HashMap<String, String> mapData;
	/**
	 * Whether row checkboxes are shown; changed through setShow.
	 */
	boolean isShow = false;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;

	public PatientListADT(Context context, int rowLayoutId,
			List<PatientInfoV6> patients, Handler handler, int sortMode) {
		this.patients = patients;
		this.context = context;
		this.handler = handler;
		listitem = new ArrayList<Integer>();
		displayListItem = new ArrayList<PatientInfoV6>();
		displayListItem.addAll(patients);
		mSections = new HashMap<Integer, String>();
		this.sortMode = sortMode;
		// Headers only mark where the label changes from the previous row, so the list must
		// already be ordered by that label to get one header per group. Every PatientName must be
		// non-empty, since charAt(0) is read.
		if (this.sortMode == 0) {
			String lastCharStr = "";
			for (int i = 0; i < displayListItem.size(); i++) {
				PatientInfoV6 p = displayListItem.get(i);
				char name = p.PatientName.charAt(0);
				String charStr;
				// A Hangul syllable is grouped by its initial consonant, so names starting with 김
				// and 강 both fall under ㄱ.
				if (KoreanChar.isSyllable(name)) {
					charStr = "" + KoreanChar.getCompatChoseong(name);
				} else {
					charStr = "" + p.PatientName.charAt(0);
				}
				charStr = charStr.toUpperCase();
				// Anything other than a Latin letter or Korean jamo/syllable, such as a digit, is
				// grouped under "#".
				if (!charStr
						.matches("[a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힝]*")) {
					charStr = "#";
				}

				// Example: "Alice", "adam", "Bob" give headers "A" at 0 and "B" at 2, because
				// "adam" upper-cases to "A".
				if (!lastCharStr.equalsIgnoreCase(charStr)) {
					mSections.put(i, charStr);
					lastCharStr = charStr;
				}
			}
		} else {
			String lastDateStr = "";
			for (int i = 0; i < displayListItem.size(); i++) {
				PatientInfoV6 p = displayListItem.get(i);
				// Patients without a current study share one "No Studys" run, which still needs
				// them to be adjacent.
				if (p.mCurrStudy != null) {
					String dateStr = p.mCurrStudy.StudyDate;
					if (!lastDateStr.equalsIgnoreCase(dateStr)) {
						mSections.put(i, dateStr);
						lastDateStr = dateStr;
					}
				} else {
					if (!lastDateStr.equalsIgnoreCase("No Studys")) {
						mSections.put(i, "No Studys");
						lastDateStr = "No Studys";
					}
					Log.v("TimeCheck", p.PatientID + ":No Studys");
				}
			}
		}
	}

	/**
	 * Sends what 1100 with the clicked row's position in arg1; the position comes from the tag set
	 * in getView.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Message msg = new Message();
			msg.what = 1100;
			msg.arg1 = pos;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout ly;
		CheckBox btn;
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt_section;
		ImageView imgv;
		View view_divider;
		Bitmap patientPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		pInfo = displayListItem.get(position);

		Log.i("TimeCheck", "position:" + position + " ps:"
				+ displayListItem.size());
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.patient_row2, parent, false);
			holder = new ViewHolder();
			holder.txt_section = (TextView) convertView
					.findViewById(R.id.txt_section);
			holder.btn = (CheckBox) convertView.findViewById(R.id.row_chk);
			holder.txt1 = (TextView) convertView.findViewById(R.id.row_pname);
			holder.txt2 = (TextView) convertView.findViewById(R.id.row_pbdate);
			holder.txt3 = (TextView) convertView
					.findViewById(R.id.row_studyname);
			holder.imgv = (ImageView) convertView.findViewById(R.id.row_isperson);
			holder.view_divider = convertView.findViewById(R.id.view_divider);
			holder.ly = (LinearLayout) convertView;

			holder.btn.setFocusable(false);

			Log.i("TimeCheck", "isShow:" + isShow);

			if (isShow == false) {
				holder.btn.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.VISIBLE);
			}

			holder.btn.setOnClickListener(list_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled rows must refresh visibility because isShow may have changed since they
			// were inflated.
			if (isShow == false) {
				holder.btn.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.VISIBLE);
			}
		}

		// The listener is replaced on every bind because it captures this call's position; a
		// recycled checkbox would otherwise update the old row's entry.
		holder.btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {// 체크를 했을경우

					// Returning early keeps a position from being added twice when setChecked
					// below re-fires the listener.
					for (int i = 0; i < listitem.size(); i++) {

						if (listitem.get(i).intValue() == position) {
							return;
						}

					}

					listitem.add(position);
				} else {
					for (int i = 0; i < listitem.size(); i++) {
						// for문을 통해서 list의 인덱스의 position값과 같은 값이 list안에 있는지
						// 검사한다.
						if (listitem.get(i).intValue() == position) {
							// 그렇다면 해당 position에
							// 해당하는 체크박스가 체크되었다고 인식하고
							// 인덱스에서 제거한다.
							listitem.remove(i);
						}
					}
				}
			}
		});

		// The listener is attached before this, so setChecked(true) triggers it but finds the
		// position already stored and changes nothing.
		boolean item = false;
		for (int i = 0; i < listitem.size(); i++) {

			if (listitem.get(i).intValue() == position) {
				// 현재 position값과 인덱스값이 같은지 비교한다.
				holder.btn.setChecked(true);
				item = true;
				break;
			}
		}

		if (!item) {
			holder.btn.setChecked(false);
		}

		holder.view_divider.setVisibility(View.VISIBLE);
		// The divider is hidden when the next row opens a new section, since its header separates
		// them.
		if (position + 1 < displayListItem.size()) {
			if (mSections.get(position + 1) != null) {
				holder.view_divider.setVisibility(View.INVISIBLE);
			}
		}

		if (mSections.get(position) != null) {
			holder.txt_section.setVisibility(View.VISIBLE);

			// Set String
			if (sortMode == 0) {
				holder.txt_section.setText(mSections.get(position));
			} else {
				String studyDate = mSections.get(position);
				// An eight-character study date is shown as "YYYY-MM-DD", e.g. "YYYYMMDD" becomes
				// "YYYY-MM-DD"; an empty string becomes "Unknown Date".
				if (studyDate.length() == 8) {
					holder.txt_section.setText(studyDate.substring(0, 4) + "-"
							+ studyDate.substring(4, 6) + "-"
							+ studyDate.substring(6, 8));
				} else if (studyDate.length() > 0) {
					holder.txt_section.setText(studyDate);
				} else {
					holder.txt_section.setText("Unknown Date");
				}
			}
		} else {
			holder.txt_section.setVisibility(View.GONE);
		}

		holder.btn.setTag(position);

		// Set String
		holder.txt1.setText(pInfo.getPatientName());
		holder.txt2.setText(pInfo.Sex);
		holder.txt2.setText("" + pInfo.getPatientID()); // ID를 설정

		// Hides the checkbox for the patient held in GlobalVars while MainAlive is set; a missing
		// patientInfo raises an exception that is printed and ignored.
		try {
			if (pInfo.PatientID.equals(GlobalVars.patientInfo.PatientID)
					&& GlobalVars.MainAlive) {
				holder.btn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sortMode == 1) {
			holder.txt3.setVisibility(View.VISIBLE);
			if (pInfo.mCurrStudy != null) {
				holder.txt3.setText(pInfo.mCurrStudy.StudyName);
			} else {
				holder.txt3.setText("");
			}
		} else {
			holder.txt3.setVisibility(View.VISIBLE);
			holder.txt3.setText(pInfo.RegDate);
		}

		File file = new File(pInfo.ProfilePath);
		if (file.exists() && file.isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels, to keep row bitmaps
			// small.
			options.inSampleSize = 2;

			holder.patientPic = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);

			RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(
					holder.patientPic);
			holder.imgv.setImageDrawable(roundedAvatarDrawable);
		} else {
			holder.patientPic = null;

			// Without a profile image file, gender 0 and 1 get their own placeholder, any other
			// value the generic one.
			if (pInfo.getGenderInt() == 0) {
				holder.imgv.setImageResource(R.drawable.img_male);
			} else if (pInfo.getGenderInt() == 1) {
				holder.imgv.setImageResource(R.drawable.img_female);
			} else {
				holder.imgv.setImageResource(R.drawable.img_other);
			}
		}

		// selection defaults to 0, so the first row is highlighted until setSelect is called.
		if (selection == position) {
			holder.ly.setBackgroundColor(Color.argb(255, 223, 223, 223));
		} else {
			holder.ly.setBackgroundResource(R.drawable.list_bg);
		}

		return convertView;
	}

	public void setShow(boolean isshow) {
		isShow = isshow;
		notifyDataSetChanged();
	}

	int selection;

	public void setSelect(int selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int section) {

		String letter = sections[section];
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		Log.v("getSectionForPosition", "called");

		return 0;
	}

	@Override
	public Object[] getSections() {

		return sections;
	}

	@Override
	public int getCount() {
		return displayListItem.size();
	}

	@Override
	public PatientInfoV6 getItem(int position) {
		// An empty list yields null; otherwise an out-of-range position throws from List.get.
		if (displayListItem.size() > 0) {
			return displayListItem.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Positions in listitem refer to the old display list, so the checked set is cleared along
	 * with it.
	 */
	public void fillter(String query) {
		displayListItem.clear();
		listitem.clear();

		// An empty query restores every patient in source order.
		if (query.length() == 0) {
			displayListItem.addAll(patients);
		} else {
			KoreanTextMatcher matcher = new KoreanTextMatcher(query);

			for (int k = 0; k < patients.size(); k++) {
				PatientInfoV6 patient = patients.get(k);
				// The else-if chain adds a patient at most once: case-insensitive name substring,
				// then KoreanTextMatcher on the name, then case-insensitive ID substring.
				if (patient.PatientName.toLowerCase().contains(
						query.toLowerCase())) {
					displayListItem.add(patient);
				} else if (matcher.match(patient.PatientName).success()) {
					displayListItem.add(patient);
				} else if (patient.PatientID.toLowerCase().contains(
						query.toLowerCase())) {
					displayListItem.add(patient);
				}
			}
		}

		// Sections are rebuilt with the same rules as the constructor because positions shift
		// after filtering.
		mSections.clear();
		if (sortMode == 0) {
			String lastCharStr = "";
			for (int i = 0; i < displayListItem.size(); i++) {
				PatientInfoV6 p = displayListItem.get(i);
				char name = p.PatientName.charAt(0);
				String charStr;
				if (KoreanChar.isSyllable(name)) {
					charStr = "" + KoreanChar.getCompatChoseong(name);
				} else {
					charStr = "" + p.PatientName.charAt(0);
				}
				charStr = charStr.toUpperCase();

				if (!charStr
						.matches("[a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힝]*")) {
					charStr = "#";
				}
				if (!lastCharStr.equalsIgnoreCase(charStr)) {

					mSections.put(i, charStr);
					lastCharStr = charStr;
				}
			}
		} else {
			String lastDateStr = "";
			for (int i = 0; i < displayListItem.size(); i++) {
				PatientInfoV6 p = displayListItem.get(i);
				if (p.mCurrStudy != null) {
					String dateStr = p.mCurrStudy.StudyDate;
					if (!lastDateStr.equalsIgnoreCase(dateStr)) {
						mSections.put(i, dateStr);
						lastDateStr = dateStr;
					}
				} else {
					if (!lastDateStr.equalsIgnoreCase("No Studys")) {
						mSections.put(i, "No Studys");
						lastDateStr = "No Studys";
					}
					Log.v("TimeCheck", p.PatientID + ":No Studys");
				}
			}
		}
		notifyDataSetChanged();
	}
}
