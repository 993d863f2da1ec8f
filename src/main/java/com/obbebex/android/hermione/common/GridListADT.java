/*
 * Adapts a list of snapshot records to grid rows. Each row shows a thumbnail, the name with the
 * combined file size, a type icon and a video duration, plus an optional selection checkbox.
 * Thumbnails are decoded up front into bitmaps, which stays index-aligned with snapshots, and
 * getView reads both by position. Checked rows are kept as positions in listitem, which the
 * checkbox listeners, selectAll, selectCheck and updateSnapshotList change and getView reads to
 * restore each recycled checkbox. Selection and visibility changes call notifyDataSetChanged so
 * rows are rebound, and checkbox clicks and select-all are reported through handler messages.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridListADT extends BaseAdapter implements SectionIndexer {

	Context context;

	List<SnapshotInfoV6> snapshots;

	int rowLayoutId;

	String[] sections;

	HashMap<String, String> mapData;
	HashMap<String, Integer> alphaIndexer;

	/**
	 * When false, getView hides every row's checkbox; setShow changes it and rebinds the rows.
	 */
	boolean isShow = false;

	/**
	 * Positions of checked rows, as indexes into snapshots, so the selection is cleared whenever
	 * the list is replaced.
	 */
	ArrayList<Integer> listitem;
	Handler handler;
	InputMethodManager mImm;
	/**
	 * One entry per snapshot at the same index, holding null where there is no usable image path
	 * or decoding yields nothing.
	 */
	List<Bitmap> bitmaps;
	/**
	 * Snapshot of the row most recently bound; getView overwrites it on every call before reading
	 * its paths and fields.
	 */
	SnapshotInfoV6 sInfo;
	/**
	 * Passed unchanged as arg2 of every checkbox click message.
	 */
	int studyPosition;

	/**
	 * Pixel size applied to the thumbnail view when a row is first inflated.
	 */
	int width;
	int height;

	GridListADT(Context context, int rowLayoutId, List<SnapshotInfoV6> snapInfoArray,
			Handler handler, int width, int height, int studyPosition) {
		snapshots = snapInfoArray;
		this.context = context;
		this.handler = handler;
		this.studyPosition = studyPosition;
		listitem = new ArrayList<Integer>();

		mImm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.width = width;
		this.height = height;

		this.bitmaps = new ArrayList<Bitmap>();
		// Decodes all thumbnails synchronously on the calling thread before the adapter is used.
		loadBitmaps();
	}

	/** Adds a thumbnail, or null, to bitmaps for each snapshot. */
	void loadBitmaps() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of each dimension, so a 4000x3000 JPEG becomes
		// 1000x750, a sixteenth of the pixels.
		options.inSampleSize = 4;
		
		for (int i = 0; i < snapshots.size(); i++){
			// The path must be non-null, non-empty and not the literal text "null"; otherwise a
			// null placeholder keeps the index aligned with snapshots.
			if(snapshots.get(i).JpgPath != null && !snapshots.get(i).JpgPath.equals("") && !snapshots.get(i).JpgPath.equals("null")){
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, and
				// getView treats that the same as a missing thumbnail.
				bitmaps.add(i, BitmapFactory.decodeFile(snapshots.get(i).JpgPath, options));
			}else{
				bitmaps.add(i, null);
			}
		}
	}

	@Override
	public int getCount() {
		return snapshots.size();
	}

	@Override
	public Object getItem(int position) {
		return snapshots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int checkBoxPosition = position;

		final ViewHolder holder;
		sInfo = snapshots.get(position);

		// Views are inflated only when there is none to recycle, and the ViewHolder stored as the
		// tag saves repeated findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_row, parent, false);

			holder = new ViewHolder();
			holder.txt_snapname = (TextView) convertView
					.findViewById(R.id.txt_snapname);
			holder.img_thumb = (ImageView) convertView
					.findViewById(R.id.img_thumb);
			holder.img_snaptype = (ImageView) convertView
					.findViewById(R.id.img_snaptype);
			holder.txt_snaptime = (TextView) convertView
					.findViewById(R.id.txt_snaptime);
			holder.img_sended = (ImageView) convertView
					.findViewById(R.id.img_sended);
			holder.chk_snap = (CheckBox) convertView.findViewById(R.id.chk_snap);
			holder.ly_snaptype = (LinearLayout)convertView.findViewById(R.id.ly_snaptype);

			ViewGroup.LayoutParams params = holder.img_thumb.getLayoutParams();
			params.width = this.width;
			params.height = this.height;

			holder.img_thumb.setLayoutParams(params);
			holder.img_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Not focusable, so the checkbox does not take focus away from the list row.
			holder.chk_snap.setFocusable(false);
			holder.chk_snap.setVisibility(View.VISIBLE);
			// The click listener reads the position tag that is set later in this method, so it
			// stays correct after the view is recycled.
			holder.chk_snap.setOnClickListener(list_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isShow) {
			holder.chk_snap.setVisibility(View.VISIBLE);
		} else {
			holder.chk_snap.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, before the checked state is restored below, so
		// those setChecked calls report this row's position rather than the one the recycled view
		// showed before; because the restored state matches listitem, they leave it unchanged.
		holder.chk_snap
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
		// Restores the checkbox from listitem rather than from the recycled view's own state.
		for (int size = 0; size < listitem.size(); size++) {
			if (listitem.get(size).intValue() == checkBoxPosition) {
				holder.chk_snap.setChecked(true);
				flag = true;
				break;
			}
		}

		if (!flag) {
			holder.chk_snap.setChecked(false);
		}

		holder.chk_snap.setTag(Integer.valueOf(checkBoxPosition));

		// ====================== 파일 사이즈 얻기 ==============================
		File f1 = new File(sInfo.RawPath);
		File f2;
		long size1, size2, size3;
		// File.length returns 0 for a missing file, so absent paths add nothing to the total.
		size1 = f1.length();

		size2 = 0L;
		if (sInfo.JpgPath != null && !sInfo.JpgPath.equals("")) { // 썸네일 파일이 있음
			f2 = new File(sInfo.JpgPath);
			size2 = f2.length();
		}

		size3 = 0L;
		if (sInfo.Mp4Path != null && !sInfo.Mp4Path.equals("")) { // mp4 파일이 있음
			f2 = new File(sInfo.Mp4Path);
			size3 = f2.length();
		}

		// Sum of the raw, thumbnail and video file sizes in bytes.
		float total = size1 + size2 + size3;

		// Example: 524288 bytes is 0.5 MB, which is under 1, so it shows "512KB"; 3145728 bytes
		// shows "3.0MB"; above 1024 MB the text switches to GB with two decimals.
		String strsize = String.format("%.1f", total / (1024 * 1024)) + "MB";
		if ((total / (1024 * 1024)) < 1) {
			strsize = String.format("%.0f", total / 1024) + "KB";
		} else if ((total / (1024 * 1024)) > 1024) {
			strsize = (total / (1024 * 1024 * 1024)) + "GB";
			strsize = String.format("%.2f", total / (1024 * 1024 * 1024))
					+ "GB";
		}
		// ======================================================================

		holder.txt_snapname.setText(sInfo.SnapshotName + "  " + strsize);

		// Non-zero types get the camera icon and hide the duration area; type 0 is shown as video.
		if (sInfo.SnapType != 0) {
			holder.img_snaptype.setImageResource(R.drawable.ico_camera);
			holder.txt_snaptime.setVisibility(View.INVISIBLE);
			holder.ly_snaptype.setVisibility(View.INVISIBLE);
		} else {

			holder.ly_snaptype.setVisibility(View.VISIBLE);
			
			holder.img_snaptype.setImageResource(R.drawable.img_video);
			if ((sInfo.Playtime != null) && !sInfo.Playtime.equals("")) {

				// Playtime is treated as milliseconds and rounded to the nearest second: "125600"
				// gives (125600+500)/1000 = 126 s, shown as "02:06". The text must parse as a
				// long, or parseLong throws.
				long ll1 = Long.parseLong(sInfo.Playtime);
				long tt1 = (ll1 + 500) / 1000;
				long mm1 = tt1 / 60;
				long ss1 = tt1 % 60;
				String strTime = String.format("%02d:%02d", (int) mm1,
						(int) ss1);
				holder.txt_snaptime.setText("" + strTime);
				holder.txt_snaptime.setVisibility(View.VISIBLE);
			} else {
				holder.txt_snaptime.setVisibility(View.INVISIBLE);
			}
		}

		holder.img_sended.setVisibility(View.INVISIBLE);

		// The scale type is set on each bind because a recycled view may have shown the other
		// case.
		if (bitmaps.get(position) != null) {
			holder.img_thumb.setImageBitmap(bitmaps.get(position));
			holder.img_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.img_thumb.setImageResource(R.drawable.img_logo_gray);
			holder.img_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		return convertView;
	}

	/**
	 * One listener is shared by every row checkbox; the view's tag holds the row position, which
	 * is sent as arg1 with what 1300.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();

			Message msg = new Message();

			msg.what = 1300;
			msg.arg1 = pos;
			msg.arg2 = studyPosition;
			handler.sendMessage(msg);
		}
	};

	static class ViewHolder {
		TextView txt_snapname;
		ImageView img_thumb;
		ImageView img_snaptype;
		TextView txt_snaptime;
		ImageView img_sended;
		LinearLayout ly_snaptype;
		CheckBox chk_snap;
	}

	/**
	 * Toggles the selection. When every row is already selected, it clears them and sends 1300;
	 * otherwise it selects all positions and sends 1400 once per snapshot. With no snapshots both
	 * sizes are 0, so the clearing branch runs.
	 */
	public void selectAll() {

		if (listitem.size() == snapshots.size()) {
			listitem.clear();
			notifyDataSetChanged();

			handler.sendEmptyMessage(1300);
			return;
		}

		listitem.clear();

		for (int i = 0; i < snapshots.size(); i++) {
			listitem.add(i);
			handler.sendEmptyMessage(1400);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides all checkboxes; the rebind applies the change to visible rows.
	 */
	public void setShow(boolean isShow) {

		this.isShow = isShow;
		notifyDataSetChanged();

	}

	/**
	 * Appends without the duplicate check that the checkbox listener makes; getView needs only one
	 * match to check the row.
	 */
	public void selectCheck(int position) {
		listitem.add(position);
		notifyDataSetChanged();
	}
	
	/**
	 * The old list is emptied before it is replaced, which also empties it for any caller still
	 * holding it, including when the same list is passed back in. Bitmaps are rebuilt and the
	 * selection cleared because both are indexed by position.
	 */
	public void updateSnapshotList(List<SnapshotInfoV6> snapInfoArray) {
		if (snapshots != null) {
			snapshots.clear();
			snapshots = null;
		}
		
		snapshots = snapInfoArray;
		bitmaps.clear();
		loadBitmaps();
		listitem.clear();
		notifyDataSetChanged();
	}

	/**
	 * Maps a section index to its letter in sections, then to the start position recorded for that
	 * letter in alphaIndexer.
	 */
	@Override
	public int getPositionForSection(int section) {
		String letter = sections[section];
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

}
