/*
 * Adapts a list of WorkItems to rows of R.layout.sendlist_row that show each item's study instance
 * UID, patient name, patient ID and start time. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag. list_btn turns a click into a message for the handler passed at
 * construction, and updateSnapshotList swaps in a new list and refreshes the rows. The
 * section-index methods read sections and alphaIndexer, which must be filled before a list asks
 * for sections.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendListADT extends BaseAdapter implements SectionIndexer {

    List<WorkItem> worklist;
	int rowLayoutId;
	HashMap<String, String> mapData; 
	Context context;
	WorkItem workItem;
	Handler handler;
    HashMap<String,Integer> alphaIndexer ;
    String[] sections;
	ArrayList<Integer> listitem;
	
	public SendListADT(Context ctx, int rowLayoutId, List<WorkItem> worklist, Handler handler) {
		this.worklist=worklist;
		this.context = ctx;
		this.handler = handler;
		listitem = new ArrayList<>();
	}

	final View.OnClickListener list_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold the row position as an Integer; the handler
			// receives it as arg1 of a message whose what is 1200.
			final int position = (Integer) v.getTag();
			Message msg = new Message();
			msg.what = 1200;
			msg.arg1=position;
			msg.arg2 = 0;
			
			handler.sendMessage(msg);
			
		}				
	};	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		WorkItem si;
		si = worklist.get(position);
		// workItem holds the item of the last row built, not a selected one.
		workItem = si;
		Log.i("TimeCheck", "position:" + position + " ps:" + worklist.size());	

		ViewHolder viewHolder;			
		// A null convertView means there is no recycled row, so one is inflated and its TextViews
		// are cached. Otherwise the holder comes back from the tag, so every recycled view must
		// carry one.
		if (convertView == null) {
        	// 레이아웃 XML을 읽어서 뷰로 생성
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
            v = inflater.inflate(R.layout.sendlist_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = (TextView) v.findViewById(R.id.row_name); 
            viewHolder.txt2 = (TextView) v.findViewById(R.id.row_animal); 
            viewHolder.txt3 = (TextView) v.findViewById(R.id.row_id); 
            viewHolder.txt4 = (TextView) v.findViewById(R.id.row_time); 
            viewHolder.txt5 = (TextView) v.findViewById(R.id.row_series); 
            viewHolder.txt6 = (TextView) v.findViewById(R.id.row_imgcnt); 
            
            v.setTag(viewHolder);        
		} else {
		    viewHolder = (ViewHolder) v.getTag();
		}	
		// Prefixing "" turns a null field into the text "null".
		viewHolder.txt1.setText(""+si.StudyInstanceUID);
        viewHolder.txt2.setText(""+si.PatientName);
        viewHolder.txt3.setText(""+si.PatientID);
        
        String st="";
        // StartTime is read as HHMMSS: "093015" becomes "09:30:15". If it is shorter or null, the
        // exception is swallowed and the time text is cleared.
        try {
            st = si.StartTime.substring(0, 2) + ":" + si.StartTime.substring(2, 4) + ":"
                    + si.StartTime.substring(4, 6);
		
            viewHolder.txt4.setText(st);
		} catch (Exception e) {
			viewHolder.txt4.setText("");
			e.printStackTrace();
		}
		
		return v;		
	}
	
    /**
     * Replaces the list with a new data set.
     * 
     * @param newDataSet
     */
    public void updateSnapshotList(List<WorkItem> newDataSet) {
        // The old list object itself is emptied, which the caller still holding it will see.
        // Passing the current list back in keeps its contents.
        if (worklist != null && worklist != newDataSet) {
            worklist.clear();
            worklist = null;
        }
        worklist = newDataSet;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        TextView txt5;
        TextView txt6;
        ImageView imgv;
        CheckBox btn;
        LinearLayout ly;
    }   
	
    @Override
    public int getPositionForSection(int section) {
        // Throws if section is outside sections; unboxing also fails when alphaIndexer has no
        // entry for the letter.
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        Log.v("getSectionForPosition", "called");
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }    

	@Override
	public int getCount() {
		// Requires a non-null list; after updateSnapshotList(null) this throws.
		return worklist.size();
	}

	@Override
	public Object getItem(int position) {
		return worklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
