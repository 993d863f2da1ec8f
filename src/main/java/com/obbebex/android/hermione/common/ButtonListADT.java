/*
 * Backs a list view of patients: each row shows the patient's name, the patient ID, an icon and an
 * optional checkbox. getView binds rows from the patients list and keeps the checked positions in
 * listitem. A checkbox click posts message 1100 with the row position to the handler given at
 * construction. setShow, setSelect and updatePatientsList change shared state and then call
 * notifyDataSetChanged, so visible rows are rebound with the new state.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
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
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * As a SectionIndexer, getPositionForSection goes from sections to alphaIndexer, so both must be
 * filled before a fast scroller asks for a section.
 */
public class ButtonListADT extends BaseAdapter implements SectionIndexer {
	/**
	 * Applies to every row; change it through setShow so that rows already on screen are rebound.
	 */
	boolean isShow = false;
	Context context;
	int rowLayoutId;
	/**
	 * Position of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelect is called.
	 */
	int selection;

	List<PatientInfoV6> patients;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	/**
	 * Patient of the row most recently bound; each getView call overwrites it.
	 */
	PatientInfoV6 pInfo;
	HashMap<String, String> mapData;
	/**
	 * Positions of the checked rows, each held at most once; they are indexes into the current
	 * patients list and are cleared when that list is replaced.
	 */
	ArrayList<Integer> listitem;
	Handler handler;
	/**
	 * Shared by every row checkbox; reads the Integer tag that getView sets on the checkbox and
	 * sends what=1100, arg1=position, arg2=0.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		public void onClick(final View v) {
			int pos = (Integer) v.getTag();
			Message msg = new Message();
			msg.what = 1100;
			msg.arg1 = pos;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	};

	ButtonListADT(Context context, int rowLayoutId, List<PatientInfoV6> patients,
			Handler handler) {
		this.patients = patients;
		this.context = context;
		this.handler = handler;
		listitem = new ArrayList<Integer>();

	}

	/**
	 * Reuses the ViewHolder of a recycled row or inflates patient_row; the icon is chosen by
	 * GlobalVars.AppMode only at inflation.
	 */
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		pInfo = patients.get(position);
		Log.i("TimeCheck", "position:" + position + " ps:" + patients.size());
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.patient_row, parent, false);
			holder = new ViewHolder();
			holder.btn = (CheckBox) v.findViewById(R.id.row_chk);
			holder.txt1 = (TextView) v.findViewById(R.id.row_pname);
			holder.txt2 = (TextView) v.findViewById(R.id.row_pbdate);
			holder.imgv = (ImageView) v.findViewById(R.id.row_isperson);
			if (GlobalVars.AppMode == 1) {
				holder.imgv.setImageResource(R.drawable.profile_cat);
			} else {
				holder.imgv.setImageResource(R.drawable.icon_person);
			}
			holder.ly = (LinearLayout) v;

			// An unfocusable checkbox leaves the row itself clickable in the list.
			holder.btn.setFocusable(false);
			Log.i("TimeCheck", "isShow:" + isShow);
			if (!isShow) {
				holder.btn.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.VISIBLE);
			}
			holder.btn.setOnClickListener(list_btn);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			if (!isShow) {
				holder.btn.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.VISIBLE);
			}
		}
		// A fresh listener bound to this position replaces the one a recycled view carried, which
		// would otherwise record the state under the old row. setChecked below fires it, but it
		// only mirrors listitem, so nothing changes.
		holder.btn
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Adding only when absent keeps checking twice from producing a duplicate
						// entry.
						if (isChecked) {
							boolean flag = true;
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == position) {
									flag = false;
									break;
								}
							}
							if (flag) {
								listitem.add(position);
							}
						} else {
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == position) {
									listitem.remove(i);
								}
							}
						}
					}

				});

		// Recycled checkboxes keep the previous row's state, so the state is restored from
		// listitem.
		boolean isCheck = false;
		for (int i = 0; i < listitem.size(); i++) {
			if (listitem.get(i) == position) {
				isCheck = true;
				holder.btn.setChecked(true);
				break;
			}
		}

		if (!isCheck) {
			holder.btn.setChecked(false);
		}

		holder.btn.setTag(position);

		holder.txt1.setText(pInfo.getPatientName());
		holder.txt2.setText(pInfo.Sex);
		// The ID replaces the Sex value set just above, so the second text line shows the patient
		// ID.
		holder.txt2.setText(pInfo.getPatientID() + "");
		if (selection == position) {
			holder.ly.setBackgroundResource(R.color.light_orange);
		} else {
			holder.ly.setBackgroundResource(R.drawable.list_bg);
		}

		return v;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
		this.notifyDataSetChanged();
	}

	public void setSelect(int position) {
		this.selection = position;
		this.notifyDataSetChanged();
	}

	/**
	 * The current list object is cleared before the swap, so aux must be a different list, and a
	 * caller still holding the old one sees it empty.
	 */
	public void updatePatientsList(List<PatientInfoV6> aux) {
		if (this.patients != null) {
			patients.clear();
			patients = null;
		}

		patients = aux;
		listitem.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Throws if section is out of range or its letter has no entry, because a null Integer cannot
	 * unbox.
	 */
	public int getPositionForSection(int section) {
		String letter = sections[section];

		return alphaIndexer.get(letter);
	}

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
		Log.v("getSectionForPosition", "called");
		return 0;
	}

	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return patients.size();
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		CheckBox btn;
		ImageView imgv;
		TextView txt1;
		TextView txt2;
		TextView txt3;
		LinearLayout ly;
	}
}
