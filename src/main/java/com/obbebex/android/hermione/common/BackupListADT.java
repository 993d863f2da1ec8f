/*
 * Adapter for a list of patients. Each row shows the patient name and the disk size of that
 * patient's folder under the app files directory, plus a checkbox that appears only while isShow
 * is true. Selected rows are tracked as row positions in listitem. Checkbox changes, setCheckPos
 * and selectAll all edit that list. getTotalFileSizeString sums the folder sizes of the selected
 * rows into a summary message. The patients list is kept by reference. updatePatientsList replaces
 * it and drops the selection, and selectAll sends message 1300 or 1400 to the Handler depending on
 * whether it clears or fills the selection.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupListADT extends BaseAdapter implements SectionIndexer {
    List<PatientInfoV6> patients;
    Context context;
    boolean isShow = false;
    int selection;
    int rowLayoutId;
    String[] sections;
    HashMap<String, Integer> alphaIndexer;
    HashMap<String, String> mapData;
    ArrayList<Integer> listitem;
    Handler handler;
    PatientInfoV6 pInfo;
    /**
     * Checkbox taps send message 1100 with arg1 set to the row position that getView stored in the
     * checkbox tag.
     */
    final android.view.View.OnClickListener list_btn = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();

            Message msg = new Message();
            msg.what = 1100;
            msg.arg1 = id;

            handler.sendMessage(msg);
        }
    };
    /**
     * Recomputed from zero each time getTotalFileSizeString runs.
     */
    public long totalfileSize = 0;

    public BackupListADT(Context context, int rowLayoutId,
                         List<PatientInfoV6> patients, Handler handler) {
        // Keeps the caller's list itself, so updatePatientsList later clears this same object.
        this.patients = patients;
        this.context = context;
        this.handler = handler;
        listitem = new ArrayList<Integer>();

    }

    @Override
    public View getView(final int checkBoxPosition, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        pInfo = patients.get(checkBoxPosition);
        long memory = 0;
        Log.i("TimeCheck", "position:" + checkBoxPosition + " ps:"
                + patients.size());
        if (convertView == null) {
            android.view.LayoutInflater inflater = (android.view.LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.patient_row, parent, false);
            holder = new ViewHolder();
            holder.btn = convertView.findViewById(R.id.row_chk);
            holder.txt1 = convertView.findViewById(R.id.row_pname);
            holder.txt2 = convertView.findViewById(R.id.row_pbdate);
            holder.imgv = convertView.findViewById(R.id.row_isperson);
            holder.imgv.setImageResource(R.drawable.icon_person);
            holder.ly = (LinearLayout) convertView;
            // Without this, a focusable checkbox inside a list row would stop the row itself from
            // receiving item clicks.
            holder.btn.setFocusable(false);
            Log.i("TimeCheck", "isShow:" + isShow);
            // Visibility is set again for recycled views too, because a reused row may still carry
            // the state from an earlier isShow value.
            if (!isShow)
                holder.btn.setVisibility(CheckBox.GONE);
            else
                holder.btn.setVisibility(CheckBox.VISIBLE);
            holder.btn.setOnClickListener(list_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (!isShow)
                holder.btn.setVisibility(CheckBox.GONE);
            else
                holder.btn.setVisibility(CheckBox.VISIBLE);

        }
        // The listener is replaced on every bind before setChecked runs below. This keeps a
        // recycled checkbox from reporting its state change against the previous row position.
        // setChecked fires this new listener, which sees the position already present or already
        // absent and changes nothing.
        holder.btn
                .setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(android.widget.CompoundButton button,
                                                 boolean isChecked) {
                        // Adds the position only if it is absent, so listitem never holds
                        // duplicates. The comparison unboxes each Integer, so it compares by
                        // value.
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

        // Sets the checkbox from the selection list, because the recycled view may show a checked
        // state left over from another row.
        int check = 0;
        for (int i = 0; i < listitem.size(); i++) {

            if (listitem.get(i) == checkBoxPosition) {
                holder.btn.setChecked(true);
                check = 1;
                break;
            }
        }
        if (check == 0) {
            holder.btn.setChecked(false);
        }

        // The tag is the position that list_btn reads back on a tap.
        holder.btn.setTag(checkBoxPosition);
        holder.txt1.setText(pInfo.getPatientName());

        String dir = context.getFilesDir().getAbsolutePath() + "/"
                + pInfo.PatientID;
        memory = Utils.folderMemoryCheck(dir);
        // Integer division rounds down to whole megabytes. Sizes below 2 MB are shown in KB, sizes
        // above 1024 MB in GB with two decimals, and anything else in whole MB. For example,
        // 1572864 bytes gives 1 MB, so the row shows 1536KB, and 1610612736 bytes (1536 MB) shows
        // 1.50GB.
        long memoryM = memory / (1024 * 1024);
        String cap = memoryM + "MB";
        if (memoryM < 2) {
            long memoryK = memory / 1024;
            cap = memoryK + "KB";
        } else if (memoryM > (1024)) {
            float memoryG = memory / (1024f * 1024 * 1024);
            String extra = memoryG + "GB";
            cap = String.format("%.2f", memoryG) + "GB";
        }
        holder.txt2.setTextColor(Color.BLACK);
        holder.txt2.setText(cap);
        holder.ly.setBackgroundResource(R.drawable.list_bg);

        return convertView;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    public void setSelect(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    // 선택 항목을 토글합니다.
    public void setCheckPos(int checkBoxPosition) {

        // Removes the first matching position, or appends it if none matched. It does not call
        // notifyDataSetChanged, so checkboxes only show the change when rows are bound again.
        for (int i = 0; i < listitem.size(); i++) {
            if (listitem.get(i) == checkBoxPosition) {
                listitem.remove(i);
                return;
            }
        }
        listitem.add(checkBoxPosition);

    }

    // 선택된 항목을 돌려줍니다.
    public ArrayList<Integer> getSelected() {
        // Logs each selected position, then returns the live selection list rather than a copy, so
        // a caller that changes it changes the adapter's selection.
        for (int i = 0; i < listitem.size(); i++) {
            Log.e("TimeCheck", " BackupSelected list [" + i + "]:"
                    + String.valueOf(listitem.get(i)));
        }
        return listitem;
    }

    public String getTotalFileSizeString() {
        totalfileSize = 0;
        // Each selected position indexes the current patients list, so the selection has to be
        // cleared whenever that list changes, as updatePatientsList does.
        for (int i = 0; i < listitem.size(); i++) {

            int idx = listitem.get(i);
            String dir = context.getFilesDir().getAbsolutePath() + "/"
                    + patients.get(idx).PatientID;
            totalfileSize += Utils.folderMemoryCheck(dir);
        }
        long memoryM = totalfileSize / (1024 * 1024);
        String cap = memoryM + "MB";
        // The KB cutoff here is below 1 MB, not the below 2 MB used for rows. For example, 1572864
        // bytes shows as 1MB here but as 1536KB in a row.
        if (memoryM < 1) {
            long memoryK = totalfileSize / 1024;
            cap = memoryK + "KB";
        } else if (memoryM > (1024)) {
            float memoryG = totalfileSize / (1024f * 1024 * 1024);
            String extra = memoryG + "GB";
            cap = String.format("%.2f", memoryG) + "GB";
        }
        // The message is filled with the number of selected rows as a string, then the formatted
        // size.
        return String.format(context.getString(R.string.MSG_ITEM_SELECTED),
                listitem.size() + "", cap);
    }

    /**
     * clear() empties the old list object itself, which may be the caller's list held since
     * construction. Passing the current list here would empty it. Selected positions are cleared,
     * since they indexed rows of the old list.
     */
    public void updatePatientsList(List<PatientInfoV6> patientsNew) {
        if (patients != null) {
            patients.clear();
            patients = null;
        }

        patients = patientsNew;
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

    @Override
    public int getCount() {
        return patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    /**
     * Works as a toggle. When every row is already selected, it clears the selection and sends
     * 1300. Otherwise it selects every position and sends 1400 once per row. For example, 3
     * patients with 1 selected become [0, 1, 2] with three 1400 messages. An empty list counts as
     * fully selected (0 equals 0), so it sends 1300.
     */
    public void selectAll() {
        if (listitem.size() == patients.size()) {
            listitem.clear();
            notifyDataSetChanged();
            handler.sendEmptyMessage(1300);
            return;

        }
        listitem.clear();
        for (int i = 0; i < patients.size(); i++) {
            listitem.add(i);
            handler.sendEmptyMessage(1400);
        }
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids change whenever the list is replaced.
        return position;
    }

    static class ViewHolder {
        CheckBox btn;
        LinearLayout ly;
        TextView txt1;
        TextView txt2;
        ImageView imgv;
        TextView txt3;

    }

}
