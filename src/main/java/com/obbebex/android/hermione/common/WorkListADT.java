/*
 * Adapts a list of WorkItem records for a searchable list view. It keeps the full list in worklist
 * and the rows actually shown in displayListItem. getCount, getItem and getView all read
 * displayListItem, so positions always refer to the filtered rows. fillter and updateSnapshotList
 * rebuild displayListItem and call notifyDataSetChanged. getView shows ID, name, birth date,
 * modality and a start time reformatted when the date and time fields are long enough.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.android.hermione.utils.KoreanTextMatcher;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkListADT extends BaseAdapter implements SectionIndexer {
	List<WorkItem> worklist;
	Context context;
	WorkItem workItem;
	Handler handler;
	int rowLayoutId;
	ArrayList<Integer> listitem;
	HashMap<String, String> mapData;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	//검색 결과로 화면에 보여줄 리스트
	List<WorkItem> displayListItem; 

	/**
	 * Sends what 1200 with the row position from the view's tag in arg1; that position indexes
	 * displayListItem, not worklist.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final int position = (Integer) v.getTag();
			Message m = new Message();
			m.what = 1200;
			m.arg1 = position;
			m.arg2 = 0;
			handler.sendMessage(m);
		}
	};

	/**
	 * Starts with every item displayed; worklist is the caller's list by reference, while
	 * displayListItem is a separate copy that filtering can clear.
	 */
	public WorkListADT(Context context, int textViewResourceId,
			List<WorkItem> objects, Handler _handler) {
		this.worklist = objects;
		this.context = context;
		this.handler = _handler;
		listitem = new ArrayList<Integer>();
		//전체 리스트와 화면에 보여줄 리스트를 따로 둔다
		displayListItem = new ArrayList<WorkItem>();
		displayListItem.addAll( worklist );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		
		//해당 인덱스의 아이템 데이터를 가져온다
		workItem = displayListItem.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.worklist_row, parent, false);
			holder = new ViewHolder();

			holder.txt1 = (TextView) row.findViewById(R.id.row_id);
			holder.txt2 = (TextView) row.findViewById(R.id.row_name);
			holder.txt3 = (TextView) row.findViewById(R.id.row_time);
			holder.txt4 = (TextView) row.findViewById(R.id.row_modality);
			// Birthdate
			holder.txt5 = (TextView) row.findViewById(R.id.row_dob);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.txt1.setText("" + workItem.PatientID);
		holder.txt2.setText("" + workItem.PatientName);

		{
			
			String ttmm = workItem.StartDate + " " + workItem.StartTime;
			// Date shorter than 8 or time shorter than 6 characters: shows the raw fields joined
			// by a space.
			if (!(workItem.StartDate.length() >= 8)
					|| !(workItem.StartTime.length() >= 6)) {
				holder.txt3.setText("" + ttmm);

			} else {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				try {
					// Joins the 8-character date with the first 6 time characters into 14 digits;
					// a time such as "143005.000" contributes "143005" and is shown as 02:30 PM,
					// with the marker text from the default locale.
					ttmm = workItem.StartDate
							+ workItem.StartTime.substring(0, 6);
					Date date = formatter.parse(ttmm);
					SimpleDateFormat newForm = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm a");
					holder.txt3.setText("" + newForm.format(date));
				} catch (Exception ex) {
					// On a parse failure the 14-digit string is shown instead.
					holder.txt3.setText(ttmm);
					ex.printStackTrace();
				}
			}
		}

		holder.txt4.setText("" + workItem.Modality);
		holder.txt5.setText("" + workItem.BirthDate);

		
		return row;
	}
	
	/**
	 * Keeps the given list in place of the previous one, leaving the previous list's contents
	 * untouched. displayListItem is rebuilt from the new list.
	 */
	public void updateSnapshotList(List<WorkItem> newList) {
	    worklist = newList;
	    displayListItem.clear();
	    // A null list leaves the display empty, and getCount returns 0.
	    if (worklist != null) {
	      displayListItem.addAll(worklist);
	    }
	    
	    notifyDataSetChanged();
	  }

	static class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
		// DOB
		TextView txt5;
		CheckBox btn;
		LinearLayout ly;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		String letter = sections[sectionIndex];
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
		
		if( displayListItem != null )
		{
			return displayListItem.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the filtered row at this position, matching what getView showed.
		return displayListItem.get(position);
	}

	/**
	 * Rebuilds displayListItem from worklist in its original order. An empty query restores every
	 * item. Otherwise an item is kept if its name contains the query ignoring case, if
	 * KoreanTextMatcher matches the name, or if its ID contains the query. The else-if chain adds
	 * each item at most once.
	 */
	public void fillter( String sept )
	{
		//리스트를 비운다. 
		displayListItem.clear();
		
		if( sept.length() == 0 )
		{
			displayListItem.addAll( worklist );
		}
		else
		{
			KoreanTextMatcher phrase = new KoreanTextMatcher( sept );
		
				for(int i = 0;i < worklist.size(); i++)
				{
					WorkItem wi = worklist.get(i);

					// Lowercasing both sides makes "kim" match a name containing "KIM".
					if( wi.PatientName.toLowerCase().contains( sept.toLowerCase() ) )
					{
						displayListItem.add( wi );
					}
					else
						if( phrase.match( wi.PatientName ).success() )
						{
							displayListItem.add( wi );
						}
						else
						if( wi.PatientID.toLowerCase().contains( sept.toLowerCase() ) )
						{
							displayListItem.add( wi );
						}
				}
			
		}
		//변경을 알려준다. 
		notifyDataSetChanged();
		
		
	}
	
	
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
