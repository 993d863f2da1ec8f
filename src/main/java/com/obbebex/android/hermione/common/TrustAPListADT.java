/*
 * Adapter over a copy of a string list, with one row per string and a checkbox on each row.
 * Checked positions are kept in listitem, and each checkbox click also posts a message to the
 * handler given at construction, with what 1100 and the position in arg1. Rows are reused through
 * a ViewHolder, and getView restores each checkbox from listitem.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrustAPListADT extends BaseAdapter implements SectionIndexer {
	static class ViewHolder {
		TextView row_ssid;
		CheckBox row_chk;
		LinearLayout ly;
	}

	boolean isShow = false;
	Context context;
	/**
	 * Filled by the constructor with addAll, so later changes to the caller's list do not appear
	 * here.
	 */
	List<String> scanResultList = new ArrayList<String>();
	String sections[];
	Handler handler;
	int mode = -1;
	int selection;
	HashMap<String, Integer> alphaIndexer;
	int rowLayoutId;
	/**
	 * The string of the row most recently bound; getView overwrites it on each call.
	 */
	String timeOutIdx;
	/**
	 * Positions whose checkbox is checked, each stored at most once.
	 */
	ArrayList<Integer> listitem;
	HashMap<String, String> mapData;

	TrustAPListADT(Context context, List<String> scanList, Handler h2) {
		scanResultList.addAll(scanList);
		this.context = context;
		listitem = new ArrayList<Integer>();
		handler = h2;
	}

	public int getCount() {
		return scanResultList.size();
	}

	public Object getItem(int position) {
		return scanResultList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The checkbox toggles before this click listener runs, so listitem already matches the new
	 * state when the message is sent; the position comes from the tag set in getView.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Message msg = new Message();
			msg.what = 1100;
			msg.arg1 = position;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = null;
		final int checkBoxPosition = position;
		timeOutIdx = scanResultList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.trustap_row, parent, false);
			holder = new ViewHolder();

			holder.row_chk = (CheckBox) rowView.findViewById(R.id.row_chk);
			holder.row_ssid = (TextView) rowView.findViewById(R.id.row_ssid);
			holder.ly = (LinearLayout) rowView;
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}


		holder.row_ssid.setText(timeOutIdx);
		// A checkbox that cannot take focus leaves the list row itself able to receive item
		// clicks.
		holder.row_chk.setFocusable(false);
		holder.row_chk.setVisibility(View.VISIBLE);

		holder.row_chk.setOnClickListener(list_btn);

		// The listener is replaced before setChecked below, so restoring the state reports to this
		// position and not to whatever position a recycled row showed before.
		holder.row_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < listitem.size(); ++i) {
						// Comparing an Integer with an int unboxes it, so this compares values; a
						// position already stored is not added again.
						if (listitem.get(i) == checkBoxPosition) return;
					}
					listitem.add(checkBoxPosition);

				} else {
					for (int i = 0; i < listitem.size(); ++i) {
						if (listitem.get(i) == checkBoxPosition) listitem.remove(i);
					}
				}
			}
		});
		boolean selected = false;
		for (int i = 0; i < listitem.size(); ++i) {
			if (listitem.get(i) == checkBoxPosition) {
				holder.row_chk.setChecked(true);
				selected = true;

				break;
			}
		}
		// Unchecked is set explicitly because a recycled row may still be checked from its earlier
		// position.
		if (selected == false) holder.row_chk.setChecked(false);
		// list_btn reads this tag to learn which row's checkbox was clicked.
		holder.row_chk.setTag(checkBoxPosition);

		return rowView;
	}

	public void setShow(boolean show) {
		isShow = show;
		notifyDataSetChanged();
	}

	public void setSelect(int select) {
		selection = select;
		notifyDataSetChanged();
	}

	/**
	 * Needs sections and alphaIndexer filled first; a letter missing from alphaIndexer unboxes
	 * null and throws.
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

}
