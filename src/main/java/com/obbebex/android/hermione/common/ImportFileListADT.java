/*
 * Adapts a list of files to directory-browser rows. Position 0 is the parent entry, and other
 * entries show their name, with a trailing slash for directories. Only regular files ending in
 * .hca or .hcb get a checkbox, and only when a handler was supplied. Checked positions live in
 * listitem, which the checkbox listeners, selectAll and setCheckPos change and getView reads to
 * restore recycled rows. getFiles and getTotalFileSizeString turn those positions back into files
 * and a summary string, so the positions must match files; updateSnapshotList replaces the files
 * and clears the selection together.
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

public class ImportFileListADT extends BaseAdapter implements SectionIndexer {

	public ImportFileListADT(Context context, int rowLayoutId, List<File> files,
			Handler handler) {
		this.files = files;
		this.context = context;
		this.handler = handler;
		this.listitem = new ArrayList<Integer>();

	}

	Context context;

	List<File> files;

	int rowLayoutId;
	Handler handler;

	/**
	 * File of the row most recently bound; getView reassigns it on every call.
	 */
	File file;

	String[] sections;

	HashMap<String, String> mapData;
	HashMap<String, Integer> alphaIndexer;

	/**
	 * Positions of checked rows, as indexes into files.
	 */
	ArrayList<Integer> listitem;

	/**
	 * Returns the field itself, so changes made by the caller alter this adapter's selection.
	 */
	public ArrayList<Integer> getSelected() {
		return listitem;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int checkBoxPosition = position;

		final ViewHolder holder;

		file = files.get(position);

		Log.i("TimeCheck", "position:" + position + " Size:" + files.size());

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.play_row, parent, false);

			holder = new ViewHolder();
			holder.btn = (CheckBox) convertView.findViewById(R.id.row_chk);
			holder.txt1 = (TextView) convertView.findViewById(R.id.row_pname);
			holder.txt2 = (TextView) convertView.findViewById(R.id.row_size);
			holder.imgv = (ImageView) convertView
					.findViewById(R.id.row_isVideo);
			holder.txt2.setVisibility(View.GONE);
			holder.btn.setFocusable(false);
			// Hidden at inflation; the extension check below decides visibility on each bind.
			holder.btn.setVisibility(View.GONE);
			holder.btn.setOnClickListener(list_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Replaced on each bind, before the checked state is restored below, so the setChecked
		// calls apply to this row's position and not to the recycled view's earlier one.
		holder.btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked == true) {
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == checkBoxPosition) {
									return;
								}
							}
							listitem.add(checkBoxPosition);
						} else {
							for (int i = 0; i < listitem.size(); i++) {
								if (listitem.get(i) == checkBoxPosition) {
									listitem.remove(i);
								}
							}
						}
					}
				});

		boolean flag = false;

		for (int i = 0; i < listitem.size(); i++) {

			if (listitem.get(i) == position) {
				holder.btn.setChecked(true);
				flag = true;
				break;
			}

		}

		if (!flag) {
			holder.btn.setChecked(false);
		}
		String real_filename = file.getName();

		holder.btn.setTag(Integer.valueOf(position));

		// Row 0 is the parent entry: it reads "../" unless its path equals the parent of external
		// storage, in which case it reads "/".
		if (position == 0) {
			holder.txt1.setText("../");

			if (file.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getParent())) {
				holder.txt1.setText("/");
			}

		} else {
			if (file.isDirectory()) {
				holder.txt1.setText(real_filename + "/");
			} else {
				holder.txt1.setText(real_filename);
			}
		}

		// The extension is the last four characters, compared case-sensitively: "scan.hca" shows a
		// checkbox, while "scan.HCA", "a.hc" and any directory do not.
		if (real_filename.length() > 4 && !file.isDirectory()) {

			String ext = real_filename.substring(real_filename.length() - 4,
					real_filename.length());

			if (ext.equals(".hca") || ext.equals(".hcb")) {
				holder.btn.setVisibility(View.VISIBLE);
			} else {
				holder.btn.setVisibility(View.GONE);
			}
		} else {
			holder.btn.setVisibility(View.GONE);
		}

		// Without a handler the checkbox stays hidden, so list_btn never runs with no handler to
		// send to.
		if (handler == null) {
			holder.btn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Sends what 1200, with the row position from the view's tag as arg1 and 0 as arg2.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();

			Message msg = new Message();

			msg.what = 1200;
			msg.arg1 = pos;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}
	};

	static class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		LinearLayout ly;
		CheckBox btn;
		ImageView imgv;

	}

	/**
	 * The first pass counts eligible files; a name shorter than four characters makes substring
	 * throw, and the catch skips that entry.
	 */
	public void selectAll() {

		int count = 0;

		for (int i = 0; i < files.size(); i++) {

			try {

				String real_filename = files.get(i).getName();
				String ext = real_filename.substring(
						real_filename.length() - 4, real_filename.length());

				Log.v("TimeCheck", "Name:" + real_filename);

				if (files.get(i).isFile() == true) {
					if (ext.equals(".hca") || ext.equals(".hcb")) {
						count++;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The toggle compares sizes only: if the selection is as large as the eligible count, it
		// is cleared and 1300 sent. With no eligible files and an empty selection, this branch
		// runs.
		if (listitem.size() == count) {
			listitem.clear();
			notifyDataSetChanged();
			handler.sendEmptyMessage(1300);
			return;
		}

		listitem.clear();

		// The second pass selects every eligible index and sends 1400 for each entry whose name
		// got past the substring step, eligible or not.
		for (int i = 0; i < files.size(); i++) {

			try {

				String real_filename = files.get(i).getName();
				String ext = real_filename.substring(
						real_filename.length() - 4, real_filename.length());

				Log.v("TimeCheck", "Name:" + real_filename);

				if (files.get(i).isFile() == true) {
					if (ext.equals(".hca") || ext.equals(".hcb")) {
						listitem.add(i);
					}
				}
				handler.sendEmptyMessage(1400);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Empties the previous list object before swapping it, so a caller still holding it, or
	 * passing the same list back, sees it emptied; the selection is cleared because its positions
	 * referred to the old list.
	 */
	public void updateSnapshotList(List<File> files) {
		if (this.files != null) {
			this.files.clear();
			this.files = null;
		}

		this.files = files;
		listitem.clear();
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

	/**
	 * Toggles one position: removes the first match and returns, otherwise appends it.
	 */
	public void setCheckPos(int checkPos) {

		for (int i = 0; i < listitem.size(); i++) {
			if (listitem.get(i) == checkPos) {

				listitem.remove(i);

				return;
			}
		}

		listitem.add(checkPos);
	}

	public File[] getFiles() {

		int selectedPosition = 0;

		// drop selected entries named "0" before collecting the files
		for (int i = 0; i < listitem.size(); i++) {

			Log.e("TimeCheck", "getFiles  :" + files.get(listitem.get(i)).getName());

			if(files.get(listitem.get(i)).getName().equals("0")){
				files.remove(listitem.get(i));
				listitem.remove(i);
				// Setting i to -1 restarts the scan at 0 after the loop increment, since removing
				// from listitem shifts later entries down.
				i = -1;
			}

		}

		final int selectedArSize = listitem.size();
		File[] selectedFiles = new File[selectedArSize];

		// Files are returned in selection order, not list order.
		for (int i = 0; i < listitem.size(); i++) {

			selectedFiles[selectedPosition++] = files.get(listitem.get(i));
		}
		return selectedFiles;
	}

	public String getTotalFileSizeString() {

		int selectedPosition = 0;
		long totalByte = 0;
		for (int i = 0; i < listitem.size(); i++) {
			// selectedPosition advances with i, so each selected file's length is added once.
			totalByte += files.get(listitem.get(selectedPosition)).length();
			selectedPosition++;
			Log.e("TimeCheck", "" + files.get(listitem.get(i)).getName());
		}

		// Whole megabytes come from integer division: 1572864 bytes is mb 1, under 2, so it shows
		// "1536KB"; 6 MB minus one byte shows "5MB"; above 1024 MB the text shows gigabytes with
		// two decimals.
		long mb = totalByte / (1024 * 1024);

		String strsize = mb + "MB";

		if (mb < 2) {
			strsize = totalByte / 1024 + "KB";
		} else if (mb > 1024) {
			double gb = totalByte / (1024.0 * 1024 * 1024);
			strsize = gb + "GB";
			strsize = String.format("%.2f", (float) gb) + "GB";
		}

		// The string resource receives the selected count and the size text as its two arguments.
		return String.format(context.getString(R.string.MSG_ITEM_SELECTED), ""
				+ listitem.size(), strsize);
	}
}
