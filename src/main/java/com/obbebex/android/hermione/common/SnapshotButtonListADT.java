/*
 * Feeds a list of saved snapshots, one row each with a checkbox, a rename button, the name, the
 * total size on disk, a capture-type icon and a marker shown when any of its Dcm files has a
 * nonzero PACSSent count. Selections are kept as row positions in listitem. getView restores them
 * onto recycled rows, and selectAll toggles them. Button taps are not acted on here: they reach
 * the owner's handler as messages 1200 and 1201 with the row position in arg1.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnapshotButtonListADT extends BaseAdapter implements SectionIndexer
{
	List<SnapshotInfoV6> snapshots;
	/**
	 * Positions of checked rows; the checkbox listener keeps each position at most once.
	 */
	ArrayList<Integer> listitem;
	Context context;
	SnapshotInfoV6 sInfo;
	InputMethodManager mImm;
	Handler handler;
	
	int rowLayoutId;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	HashMap<String, String> mapData;
	
	SnapshotButtonListADT( Context context, int isHist, List<SnapshotInfoV6> snapshotlist, Handler handler)
	{
		this.snapshots = snapshotlist;
		this.context = context;
		this.handler = handler;
		
		listitem = new ArrayList<Integer>();
		mImm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Sends the row position from the button tag as message 1200; the checked state is tracked by
	 * the listener set in getView.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			Message m = new Message();
	    	m.what = 1200;
	    	m.arg1 = position;
	    	m.arg2 = 0;
	    	handler.sendMessage(m);
		}
	};
	
	/**
	 * Sends message 1201 with the row position from the tag.
	 */
	final View.OnClickListener rename_btn = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			
			Message m = new Message();
	    	m.what = 1201;
	    	m.arg1 = position;
	    	m.arg2 = 0;
	    	handler.sendMessage(m);
		}
	};
	
	public View getView(int position, View convertview, ViewGroup parent)
	{
		// sInfo is a field overwritten for every row, so it only holds the row being built.
		sInfo = snapshots.get(position);
		Log.i("TimeCheck", "position:"+position+" ps:"+snapshots.size() );
		
		ViewHolder holder;
		// Widgets are looked up once per inflated row and cached in a ViewHolder for recycled
		// rows.
		if (convertview == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertview = inflater.inflate(R.layout.play_row, parent, false);   
			holder = new ViewHolder();
			
			holder.btn = (CheckBox)convertview.findViewById(R.id.row_chk);
			holder.txt1 = (TextView)convertview.findViewById(R.id.row_pname);
			holder.txt2 = (TextView)convertview.findViewById(R.id.row_size);
			holder.img_dcm = (ImageView)convertview.findViewById(R.id.row_dcm);
			holder.imgv = (ImageView)convertview.findViewById(R.id.row_isVideo);
			holder.btn_rename = (Button)convertview.findViewById(R.id.btn_rename);
		
			holder.btn.setFocusable(false);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setOnClickListener(list_btn);
			
			holder.btn_rename.setFocusable(false);
			holder.btn_rename.setVisibility(View.VISIBLE);
			holder.btn_rename.setOnClickListener(rename_btn);

			convertview.setTag(holder);
		}
		else
			holder = (ViewHolder)convertview.getTag();
		
		// The new listener is set before the checked state is restored below, so setChecked cannot
		// fire an older listener that still holds a recycled row's old position. Through the new
		// one, checking a listed position or unchecking an unlisted one changes nothing.
		holder.btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if( arg1 ) {
					// Skips positions already listed, so each appears once.
					for( int i=0; i<listitem.size(); ++i ){
						if( listitem.get(i) == position ) return;
					}
					listitem.add(position);
				} else {
					for( int i=0; i<listitem.size(); ++i ){
						if( listitem.get(i) == position ) listitem.remove(i);
					}
					
				}
			}
		});
		// Restores the check from listitem, since a recycled row may still show another position's
		// state.
		boolean r = false;
		for( int i=0; i<listitem.size(); ++i ){
			if( listitem.get(i) == position ) {
				holder.btn.setChecked(true);
				r = true;
				break;
			}
		}
		if( !r ) holder.btn.setChecked(false);
		
		holder.btn.setTag(position);	// 구분
		holder.btn_rename.setTag(position);	// 구분
		
		holder.txt1.setText(sInfo.SnapshotName);	// 리스트 타이틀명
		
		// The size adds the raw file, every Dcm file, and the jpg and mp4 when their paths are
		// set; File.length gives 0 for a missing file.
		File f = new File(sInfo.RawPath);
		long fileSize = f.length();
		
		ArrayList<DcmFileInfo> dcminfo = GlobalVars.jni.getAllDcmInfo(1, sInfo.SnapshotID);
		int dcmCount = 0;
		
		if( dcminfo != null ){
			for(int i = 0 ; i < dcminfo.size() ; i++){
				File f2 = new File(dcminfo.get(i).DcmPath);
				// PACSSent values are summed only to decide whether the Dcm marker shows.
				dcmCount+=dcminfo.get(i).PACSSent;
				fileSize += f2.length();
			}
		}	
		
		if(sInfo.JpgPath != null && !sInfo.JpgPath.equals("")){
			f = new File(sInfo.JpgPath);
			fileSize += f.length();
		}
		if(sInfo.Mp4Path != null && !sInfo.Mp4Path.equals("")){
			f = new File(sInfo.Mp4Path);
			fileSize += f.length();
		}
		
		// Under 1 MB shows whole KB (512000 bytes gives 500KB), over 1024 MB shows GB with two
		// decimals, and anything else shows MB with one decimal (3670016 bytes gives 3.5MB).
		float fileMbsize = fileSize/(1024f*1024f);
		String mbsizeStr = String.format("%.1f",fileMbsize)+"MB";
		
		if( fileMbsize < 1 ){	// KB 단위도 표시
			fileMbsize = fileSize/1024f;
			mbsizeStr = String.format("%.0f",fileMbsize)+"KB";
		}
		else if( fileMbsize > 1024 ){
			float fileGbsize = fileSize/(1024f*1024f*1024f);
			String gbsizeStr = fileGbsize+"GB";
			mbsizeStr = String.format("%.2f",fileGbsize)+"GB";			
		}
		holder.txt2.setText(mbsizeStr);
		
		// With no handler to report to, both row buttons are hidden.
		if(handler == null){
			holder.btn.setVisibility(View.GONE);			
			holder.btn_rename.setVisibility(View.GONE);			
		}

		// A non-zero SnapType gets the camera icon; zero gets the record icon.
		if(sInfo.SnapType != 0){
			holder.imgv.setImageResource(R.drawable.icon_camera_b);
		}
		else {
			holder.imgv.setImageResource(R.drawable.icon_record_b);
		}
		
		if(dcmCount !=0){
			holder.img_dcm.setVisibility(View.VISIBLE);	
		}
		else {
			holder.img_dcm.setVisibility(View.INVISIBLE);
		}
		
		return convertview;
	}
	
	static class ViewHolder
	{
		CheckBox btn;
		ImageView imgv;
		ImageView img_dcm;
		Button btn_rename;
		TextView txt1,txt2;
		LinearLayout ly;
	}

	/**
	 * Toggles the selection. When every row is selected it clears them and sends 1300 once;
	 * otherwise it selects every row and sends 1400 once per row.
	 */
	public void selectAll() {

		if( listitem.size() == snapshots.size() ) {
			listitem.clear();
			notifyDataSetChanged();
			handler.sendEmptyMessage(1300);
		}
		else {
			listitem.clear();
			for( int i=0; i<snapshots.size(); ++i ){
				listitem.add(i);
				handler.sendEmptyMessage(1400);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Marks the position as checked and refreshes the rows.
	 */
	public void selectCheck(int position) {
		
		listitem.add(position);
		notifyDataSetChanged();
	}	

	/**
	 * Empties the previous list object before swapping in the new one, so any other holder of that
	 * list sees it empty; listitem positions are kept.
	 */
	public void updateSnapshotList(List<SnapshotInfoV6> sInfos) {
		
		if (snapshots != null) {
			snapshots.clear();
			snapshots = null;
		}
		
		snapshots = sInfos;
		notifyDataSetChanged();
	}

	
	/**
	 * Looks the section's letter up in alphaIndexer to get its first row.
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
		return 0;
	}
}
