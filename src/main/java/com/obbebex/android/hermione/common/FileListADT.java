/*
 * Adapts a list of folders to rows that show each name with a trailing "/", and tracks which row
 * positions are checked. getView reuses rows through ViewHolder. Each row's check box writes its
 * position into listitem, and getView reads it back to restore the box when a row is recycled.
 * selectAll and the box's click listener report to the handler with fixed message codes, and
 * updateSnapshotList swaps in a new list.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Environment;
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

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListADT extends BaseAdapter implements SectionIndexer {
	/**
	 * Holds positions, not File objects, so checked marks stay with the positions when the list
	 * contents change.
	 */
	ArrayList<Integer> listitem;
	File file;

	String[] sections;
	HashMap<String, Integer> alphaIndexer;
	HashMap<String, String> mapData;

	List<File> files;
	Handler handler;
	Context context;
	int rowLayoutId;

	/**
	 * Sends 1200, with the row position read from the tag that getView set on the check box.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Message msg = new Message();
			msg.what = 1200;
			msg.arg1 = position;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * files is the caller's own List object, so changes made on either side show up in both.
	 */
	FileListADT(Context mcon, int resourceId, List<File> lstData, Handler h) {
		files = lstData;
		context = mcon;
		handler = h;

		listitem = new ArrayList<Integer>();
	}

	static class ViewHolder {
		CheckBox btn;
		TextView txt1, txt2, txt3;
		LinearLayout ly;
		ImageView imgv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		file = files.get(position);

		Log.i("TimeCheck", "position:" + position + " Size:"
				+ files.size());

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.play_row, parent, false);
			holder = new ViewHolder();
			holder.btn = (CheckBox) v.findViewById(R.id.row_chk);
			holder.txt1 = (TextView) v.findViewById(R.id.row_pname);	//name
			holder.txt2 = (TextView) v.findViewById(R.id.row_size);	//size
			holder.imgv = (ImageView) v.findViewById(R.id.row_isVideo);
			
			holder.txt2.setVisibility(View.GONE);
			
			holder.btn.setFocusable(false);
			holder.btn.setVisibility(View.GONE);
			holder.btn.setOnClickListener(list_btn);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The listener is replaced before setChecked runs below, so the callback that setChecked
		// fires uses this row's position and not that of the row this view showed before. Checking
		// adds the position only once; unchecking removes every matching entry.
		holder.btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							boolean inLive = false;
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == position) {
									inLive = true;
									break;
								}
							}

							if (!inLive)
								listitem.add(position);
						} else {
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == position) {
									listitem.remove(i);
								}
							}
						}
					}
				});

		boolean isOk = false;
		for (int i = 0; i < listitem.size(); i++) {
			if (listitem.get(i) == position) {
				holder.btn.setChecked(true);
				isOk = true;
				break;
			}
		}

		if (!isOk)
			holder.btn.setChecked(false);

		holder.btn.setTag(position);

		// Row 0 holds the parent folder. It reads "../", or "/" when that parent is the folder
		// above external storage, where FileDialog stops navigating.
		if (position == 0) {
			holder.txt1.setText("../");
			
			if(file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getParent()))
			{
				holder.txt1.setText("/");	
			}
		} else {
			holder.txt1.setText(file.getName() + "/");
		}
		
		if(handler ==null)
			holder.btn.setVisibility(View.GONE);
		
		return v;
	}

	/**
	 * Works as a toggle. If every position is already selected, it clears them and sends 1300
	 * once; otherwise it selects all and sends 1400 once per row, so three rows send it three
	 * times.
	 */
	public void selectAll() {
		
		
		if (listitem.size() == files.size()) {
			listitem.clear();
			notifyDataSetChanged();
			handler.sendEmptyMessage(1300);
		} else {

			listitem.clear();

			for (int i = 0; i < files.size(); i++) {

				listitem.add(i);
				handler.sendEmptyMessage(1400);

			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the old list also empties the list the constructor received, since both are the
	 * same object.
	 */
	public void updateSnapshotList(List<File> snapshotFile) {
		if (files != null) {
			files.clear();
			files = null;
		}

		files = snapshotFile;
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
		return files.size();

	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
