/*
 * Adapter that turns a list of studies into list rows, each with name, date, LMP/EDD text, five
 * action buttons and an embedded grid of that study's snapshots loaded through GlobalVars.jni. It
 * keeps no direct links to the hosting screen: every button or grid tap becomes a Message to the
 * supplied Handler, which carries a `what` code and the row position. Three lists are kept in step
 * by index: studys, snapshots and gridLists, and callers must supply snapChecks with at least as
 * many entries. setShow, setSelect, selectAll and updateStudyList change the adapter's state and
 * then call notifyDataSetChanged so rows are rebound.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.ExpandedGridView;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also implements SectionIndexer so a fast-scrolling list can jump by section label.
 */
public class StudyListADT extends BaseAdapter implements
        android.widget.SectionIndexer {
    /**
     * When true, action buttons are hidden and the same flag is pushed into every bound grid
     * adapter.
     */
    boolean isShow = false;
    List<StudyInfoV6> studys;
    Context context;
    HashMap<String, String> mapData;
    /**
     * Holds the study currently being bound; getView overwrites it on each call, so it is only
     * meaningful inside that call.
     */
    StudyInfoV6 studyinfo;
    HashMap<String, Integer> alphaIndexer;
    String[] sections;
    Handler handler;
    /**
     * Positions of selected studies, filled by selectCheck and selectAll; duplicates are not
     * filtered.
     */
    ArrayList<Integer> listitem;
    InputMethodManager mImm;
    /**
     * Available width in pixels, divided into grid cell sizes that match the column count.
     */
    int width;
    List<List<SnapshotInfoV6>> snapshots;
    List<GridListADT> gridLists;
    int rowLayoutId;
    /**
     * Per-study lists of snapshot indexes to re-check in the grid; getView reads the entry at each
     * row position, and a null entry means nothing to re-check.
     */
    ArrayList<ArrayList<Integer>> snapChecks;
    /**
     * Highlighted row; as an int field it starts at 0, so the first row is highlighted until
     * setSelect is called.
     */
    int selection;

    StudyListADT(Context context, int res, List<StudyInfoV6> studys,
            Handler handler, int width, ArrayList<ArrayList<Integer>> snapChecks) {
        super();
        this.studys = studys;
        this.context = context;
        this.handler = handler;
        listitem = new ArrayList<>();
        mImm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.width = width;
        snapshots = new ArrayList<List<SnapshotInfoV6>>();
        gridLists = new ArrayList<GridListADT>();
        this.snapChecks = snapChecks;
        // Index i of snapshots and gridLists matches index i of studys; updateStudyList rebuilds
        // both lists. getView
        // reads all three lists with the same position.
        for (int i = 0; i < this.studys.size(); i++) {
            snapshots
                    .add(i,
                            GlobalVars.jni
                                    .getSnapshots(1,
                                            this.studys.get(i).StudyInstanceUID));
            // Cell size follows the column count set in getView: devType 0 gives 5 columns of
            // width/5, otherwise 4 of width/4; for a width of 1000 that is 200 or 250 pixels.
            if (GlobalVars.devType == 0) {
                gridLists
                        .add(new GridListADT(context, R.layout.grid_row,
                                snapshots.get(i), handler, width / 5, width / 5,
                                i));
            } else {
                gridLists
                        .add(new GridListADT(context, R.layout.grid_row,
                                snapshots.get(i), handler, width / 4, width / 4,
                                i));
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txt_studyname;
        TextView txt_studydate;
        TextView txt_lmp;
        TextView txt_edd;
        ImageButton btn_delete;
        ImageButton btn_export;
        ImageButton btn_upload;
        ImageButton btn_share;
        ImageButton btn_scan;
        ExpandedGridView grid_snapshots;
        LinearLayout ly;
        LinearLayout ly_studyaction;
    }

    /**
     * Builds or recycles a row, then rebinds everything that depends on position, because a
     * recycled view may have shown a different study before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        studyinfo = studys.get(position);

        // One-time setup only for freshly inflated rows: find children, attach shared listeners
        // and fix grid layout; everything position-specific is set after this branch.
        if (convertView == null) {
            viewholder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.study_row, parent, false);

            viewholder.ly = (LinearLayout) convertView
                    .findViewById(R.id.ly_studyrow);
            viewholder.txt_studyname = (TextView) convertView
                    .findViewById(R.id.txt_studyname);
            viewholder.txt_studydate = (TextView) convertView
                    .findViewById(R.id.txt_studydate);
            viewholder.txt_lmp = (TextView) convertView
                    .findViewById(R.id.txt_lmp);
            viewholder.txt_edd = (TextView) convertView
                    .findViewById(R.id.txt_edd);
            viewholder.btn_scan = (ImageButton) convertView
                    .findViewById(R.id.btn_scan);
            viewholder.btn_share = (ImageButton) convertView
                    .findViewById(R.id.btn_share);
            viewholder.btn_upload = (ImageButton) convertView
                    .findViewById(R.id.btn_upload);
            viewholder.btn_export = (ImageButton) convertView
                    .findViewById(R.id.btn_export);
            viewholder.btn_delete = (ImageButton) convertView
                    .findViewById(R.id.btn_delete);
            viewholder.grid_snapshots = (ExpandedGridView) convertView
                    .findViewById(R.id.grid_snapshots);
            viewholder.ly_studyaction = (LinearLayout) convertView
                    .findViewById(R.id.ly_studyaction);

            // Non-focusable buttons keep the list row itself able to receive item clicks.
            viewholder.btn_scan.setFocusable(false);
            viewholder.btn_scan.setVisibility(View.VISIBLE);
            viewholder.btn_scan.setOnClickListener(btn_scan);

            viewholder.btn_share.setFocusable(false);
            viewholder.btn_share.setVisibility(View.VISIBLE);
            viewholder.btn_share.setOnClickListener(btn_share);

            viewholder.btn_upload.setFocusable(false);
            viewholder.btn_upload.setVisibility(View.VISIBLE);
            viewholder.btn_upload.setOnClickListener(btn_upload);

            viewholder.btn_export.setFocusable(false);
            viewholder.btn_export.setVisibility(View.VISIBLE);
            viewholder.btn_export.setOnClickListener(btn_export);

            viewholder.btn_delete.setFocusable(false);
            viewholder.btn_delete.setVisibility(View.VISIBLE);
            viewholder.btn_delete.setOnClickListener(btn_delete);

            viewholder.grid_snapshots = (ExpandedGridView) convertView
                    .findViewById(R.id.grid_snapshots);
            viewholder.grid_snapshots.setExpanded(true);
            viewholder.grid_snapshots
                    .setFocusable(false);

            // Column count must match the cell size chosen when the grid adapter was built.
            if (GlobalVars.devType == 0) {
                viewholder.grid_snapshots.setNumColumns(5);
            } else {
                viewholder.grid_snapshots.setNumColumns(4);
            }
            viewholder.grid_snapshots.setPadding(5, 5, 5, 5);
            Log.i("TimeCheck", "studyinfo ID:" + studyinfo.PatientID
                    + " snapshots:" + snapshots.get(position).size());
            viewholder.grid_snapshots.setAdapter(gridLists.get(position));
            gridLists.get(position).notifyDataSetChanged();

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Shared listeners learn which study was tapped only from these tags, so they must be
        // reset on every bind.
        viewholder.btn_scan.setTag(position);
        viewholder.btn_share.setTag(position);
        viewholder.btn_upload.setTag(position);
        viewholder.btn_delete.setTag(position);
        viewholder.btn_export.setTag(position);
        // Pushes the adapter-wide mode into this study's grid and re-applies the stored checked
        // snapshots from snapChecks.
        gridLists.get(position).setShow(isShow);
        ArrayList<Integer> dat = snapChecks.get(position);
        if (dat != null) {
            for (int i = 0; i < dat.size(); i++) {
                gridLists.get(position).selectCheck(dat.get(i));
            }
        }

        // INVISIBLE rather than GONE keeps the action area's space, so the row height does not
        // change when the mode toggles.
        if (isShow) {
            viewholder.ly_studyaction.setVisibility(View.INVISIBLE);
        } else {
            viewholder.ly_studyaction.setVisibility(View.VISIBLE);
        }
        // Re-attaching the grid adapter here makes a recycled row show this position's snapshots
        // instead of the previous study's.
        viewholder.grid_snapshots.setAdapter(gridLists.get(position));
        gridLists.get(position).notifyDataSetChanged();

        // Grid taps send code 1500 with arg1 as the study row and arg2 as the snapshot index
        // within the grid, for example the third snapshot of row 2 gives arg1 2, arg2 2.
        viewholder.grid_snapshots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position1, long id) {
                Message message = new Message();
                message.what = 1500;
                message.arg1 = position;
                message.arg2 = position1;
                handler.sendMessage(message);
            }
        });

        /***
         * Set name and study date
         */
        if (studyinfo.StudyName != null && !studyinfo.StudyName.equals("")) {
            // An empty or null name falls back to a label built from the position, so row 4 shows
            // "Category 4".
            viewholder.txt_studyname.setText("" + studyinfo.StudyName);
        } else {
            viewholder.txt_studyname.setText("Category " + position);
        }
        viewholder.txt_studydate
                .setText("StudyDate | " + studyinfo.getStudyTime());
        // EDD is shown only when LMP is present; with LMP empty both lines are cleared even if EDD
        // has a value. LMP and EDD must be non-null here.
        if (studyinfo.LMP.length() > 0) {
            viewholder.txt_lmp.setText("LMP | " + studyinfo.LMP);
            if (studyinfo.EDD.length() > 0) {
                viewholder.txt_edd.setText("EDD | " + studyinfo.EDD);
            } else {
                viewholder.txt_edd.setText("");
            }
        } else {
            viewholder.txt_lmp.setText("");
            viewholder.txt_edd.setText("");
        }

        // The selected row gets a flat light grey; all others get the drawable background back,
        // which recycled rows need.
        if (selection == position) {
            viewholder.ly.setBackgroundColor(Color
                    .argb(255, 220, 220, 220));
        } else {
            viewholder.ly.setBackgroundResource(R.drawable.list_bg);
        }

        return convertView;
    }

    // Each action button reports its row position to the handler
    final View.OnClickListener btn_scan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position set in getView and sends 1200; the other four listeners differ
            // only in their codes, 1210, 1220, 1230 and 1240.
            int position = (Integer) v.getTag();
            Message message = new Message();
            message.what = 1200;
            message.arg1 = position;
            message.arg2 = 0;
            handler.sendMessage(message);
        }
    };
    final View.OnClickListener btn_share = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message message = new Message();
            message.what = 1210;
            message.arg1 = position;
            message.arg2 = 0;
            handler.sendMessage(message);
        }
    };
    final View.OnClickListener btn_upload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message message = new Message();
            message.what = 1220;
            message.arg1 = position;
            message.arg2 = 0;
            handler.sendMessage(message);
        }
    };
    final View.OnClickListener btn_delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message message = new Message();
            message.what = 1230;
            message.arg1 = position;
            message.arg2 = 0;
            handler.sendMessage(message);
        }
    };
    final View.OnClickListener btn_export = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message message = new Message();
            message.what = 1240;
            message.arg1 = position;
            message.arg2 = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Moves the highlight to another row and redraws the list.
     */
    public void setSelect(int pos) {
        selection = pos;
        notifyDataSetChanged();
    }

    /**
     * Toggles select-all by count only: when listitem holds as many entries as there are studies
     * it empties and sends 1300 once; otherwise it refills with every position.
     */
    public void selectAll() {
        if (listitem.size() == studys.size()) {
            listitem.clear();
            notifyDataSetChanged();
            handler.sendEmptyMessage(1300);
        } else {
            listitem.clear();
            for (int i = 0; i < studys.size(); i++) {
                listitem.add(i);
                // Sent once per study, so three studies produce three 1400 messages.
                handler.sendEmptyMessage(1400);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the row mode; getView applies it to the action area and each grid on the next bind.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * Adds one position to the selection without checking whether it is already there.
     */
    public void selectCheck(int position) {
        listitem.add(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and rebuilds snapshots and grid adapters in the same index order as the
     * constructor; snapChecks is not rebuilt and must still cover the new row count.
     */
    public void updateStudyList(List<StudyInfoV6> studys) {
        // The previous list object is emptied before being dropped, so any other holder of that
        // same object sees it empty afterwards.
        if (this.studys != null) {
            this.studys.clear();
            this.studys = null;
        }
        this.studys = studys;
        snapshots.clear();
        gridLists.clear();
        for (int i = 0; i < this.studys.size(); i++) {
            snapshots.add(GlobalVars.jni.getSnapshots(1,
                    this.studys.get(i).StudyInstanceUID));
            // Same cell sizing rule as the constructor.
            int cell = GlobalVars.devType == 0 ? width / 5 : width / 4;
            gridLists.add(new GridListADT(context, R.layout.grid_row,
                    snapshots.get(i), handler, cell, cell, i));
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the section label by index, then the first row for that label; sections and
     * alphaIndexer must be filled first, and a label absent from the map unboxes null and throws.
     */
    @Override
    public int getPositionForSection(int arg0) {
        String stepInx = sections[arg0];
        return alphaIndexer.get(stepInx);
    }

    /**
     * Returns section 0 for every row.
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

    /**
     * Row count comes straight from studys, so it changes only when that list changes.
     */
    @Override
    public int getCount() {
        return studys.size();
    }

    @Override
    public Object getItem(int position) {
        return studys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds text with only the head part colored; color must be a string Color.parseColor
     * accepts, such as "#FF0000", or it throws.
     */
    public SpannableStringBuilder getColorString(String head, String value,
            String color) {

        SpannableStringBuilder str = new SpannableStringBuilder(head + value);
        // The span covers indexes 0 to head.length(), so for head "EDD | " and value "x" only the
        // first six characters take the color.
        str.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
                head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;

    }
}
