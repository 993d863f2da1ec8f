/*
 * Adapter that lists timeout choices given as integer indexes, showing a label for each and a
 * check mark on the row whose index equals GlobalVars.timeoutIdx. Rows are reused through a
 * ViewHolder kept in the row view's tag.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeoutListADT extends BaseAdapter implements SectionIndexer {
	static class ViewHolder {
		TextView txt_timeoutidx;
		ImageView img_check;
		LinearLayout ly;
	}

	boolean isShow = false;
	Context context;
	List<Integer> scanResultList;
	String sections[];
	Handler handler;
	int mode = -1;
	int selection;
	HashMap<String, Integer> alphaIndexer;
	int rowLayoutId;
	/**
	 * Index of the row most recently bound; getView overwrites it on each call.
	 */
	Integer timeOutIdx;
	ArrayList<Integer> listitem;
	HashMap<String, String> mapData;

	TimeoutListADT(Context context, List<Integer> scanResultList) {
		this.scanResultList = scanResultList;
		this.context = context;
		listitem = new ArrayList<Integer>();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		timeOutIdx = scanResultList.get(position);
		ViewHolder holder;

		// A fresh row is inflated and its child views are cached in its tag; a recycled row reuses
		// the cached holder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.timeout_row, parent, false);
			holder = new ViewHolder();
			holder.txt_timeoutidx = (TextView) rowView.findViewById(R.id.txt_timeoutidx);
			holder.img_check = (ImageView) rowView.findViewById(R.id.img_check);
			holder.ly = (LinearLayout) rowView;
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		String timeText = "";
		// Indexes 5 and 6 both read "Never"; any other index leaves the label empty.
		switch (timeOutIdx) {
			case 0:
				timeText = "1 minute";
				break;
			case 1:
				timeText = "5 minutes";
				break;
			case 2:
				timeText = "10 minutes";
				break;
			case 3:
				timeText = "30 minutes";
				break;
			case 4:
				timeText = "60 minutes";
				break;
			case 5:
				timeText = "Never";
				break;
			case 6:
				timeText = "Never";
				break;
		}

		// The check mark's visibility is set on every bind, both ways, since a recycled row may
		// still show the mark from its previous position.
		if (GlobalVars.timeoutIdx == timeOutIdx)
			holder.img_check.setVisibility(View.VISIBLE);
		else
			holder.img_check.setVisibility(View.INVISIBLE);
		holder.txt_timeoutidx.setText(timeText);
		return rowView;
	}

	/**
	 * Both setters store a value and redraw the list; getView reads neither isShow nor selection.
	 */
	public void setShow(boolean show) {
		isShow = show;
		notifyDataSetChanged();
	}

	public void setSelect(int select) {
		selection = select;
		notifyDataSetChanged();
	}

	/**
	 * Needs sections and alphaIndexer filled first; a letter with no entry in alphaIndexer unboxes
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
