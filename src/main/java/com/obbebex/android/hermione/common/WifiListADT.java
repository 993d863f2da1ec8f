/*
 * Adapts a list of WifiConfiguration entries for a list view. Each row shows SSID and BSSID with a
 * delete button. Tapping the button does not change the list itself; it posts a message to the
 * supplied Handler carrying the row position and the adapter's mode. setSelect and setShow store a
 * value and redraw all rows, and the row matching selection is given a highlighted background.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiListADT extends BaseAdapter implements SectionIndexer {
	List<WifiConfiguration> scanResultList;
	Context context;
	WifiConfiguration scanInfo;
	HashMap<String, String> mapData;
	boolean isShow = false;
	ArrayList<Integer> listitem;

	Handler handler;
	int selection;
	int mode = -1;

	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	int rowLayoutId;

	/**
	 * Shared by every row's button: reads the position stored in the button's tag and sends what
	 * 1100, arg1 position, arg2 mode to the handler.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final int position = (Integer) v.getTag();
			Message m = new Message();
			m.what = 1100;
			m.arg1 = position;
			m.arg2 = mode;
			handler.sendMessage(m);
		}
	};

	/**
	 * Keeps objects by reference, so later changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	WifiListADT(Context context, int textViewResourceId,
			List<WifiConfiguration> objects, Handler _handler, int _mode) {
		this.scanResultList = objects;

		this.context = context;
		this.handler = _handler;
		listitem = new ArrayList<Integer>();
		this.mode = _mode;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// scanInfo is overwritten on every call and only holds the row being bound.
		scanInfo = scanResultList.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.wifi_row, parent, false);
			holder = new ViewHolder();

			holder.ssid = (TextView) row.findViewById(R.id.row_ssid);
			holder.bssid = (TextView) row.findViewById(R.id.row_bssid);
			holder.ly = (LinearLayout) row;
			holder.btn_delete = (Button) row.findViewById(R.id.btn_delete);
			holder.btn_delete.setFocusable(false);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.ssid.setText("" + scanInfo.SSID);
		holder.bssid.setText("" + scanInfo.BSSID);

		// 재사용된 행도 현재 위치를 가리키도록 매번 설정
		holder.btn_delete.setTag(position);
		holder.btn_delete.setFocusable(false);
		holder.btn_delete.setOnClickListener(list_btn);

		

		// Only one row matches at a time; every other row, reused ones included, is reset to the
		// normal background.
		if (this.selection == position)
			holder.ly.setBackgroundResource(R.color.light_orange);
		else
			holder.ly.setBackgroundResource(R.drawable.list_bg);
			

		return row;
	}

	public void setShow(boolean _isShow) {
		this.isShow = _isShow;
		notifyDataSetChanged();
	}

	public void setSelect(int _index) {
		this.selection = _index;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView ssid;
		TextView bssid;
		LinearLayout ly;
		Button btn_delete;
	}

	/**
	 * Maps a section letter to its starting row through alphaIndexer; a letter with no entry fails
	 * when the null Integer is unboxed.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		String letter = sections[sectionIndex];
		return alphaIndexer.get(letter);
	}

	/**
	 * Every position reports section 0.
	 */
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
		return scanResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
