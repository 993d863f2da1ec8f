/*
 * Adapter for a list view that shows application log entries. Each row displays the entry's
 * timestamp as year-month-day hour:minute:second, followed by its log text. The constructor copies
 * the given entries into the adapter's own list, so later changes to the caller's list are not
 * shown. Taps on a view that uses list_btn are reported to the supplied Handler as message 1100,
 * with the view's Integer tag in arg1.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActLogListADT extends BaseAdapter implements SectionIndexer {
    List<AppLog> scanResultList = new ArrayList<AppLog>();
    Context context;
    boolean isShow = false;
    int selection;
    int rowLayoutId;
    int mode = -1;
    String[] sections;
    HashMap<String, Integer> alphaIndexer;
    HashMap<String, String> mapData;
    ArrayList<Integer> listitem;
    Handler handler;
    // onclick 버튼 리스너
    final View.OnClickListener list_btn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The view's tag must be an Integer. A missing or non-Integer tag makes this cast
            // fail.
            int id = (Integer) v.getTag();
            // Message code 1100 carries the tapped id in arg1, and arg2 is always 0.
            Message msg = new Message();
            msg.what = 1100;
            msg.arg1 = id;
            msg.arg2 = 0;
            handler.sendMessage(msg);

        }
    };
    AppLog timeOutIdx;

    /**
     * Takes entries through addAll into a list the adapter owns, instead of keeping the caller's
     * list.
     */
    ActLogListADT(Context context, List<AppLog> scanResultList,
                  Handler handler) {
        this.scanResultList.addAll(scanResultList);
        this.context = context;
        listitem = new ArrayList<Integer>();
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holds the entry for the row being bound. It is overwritten on every getView call.
        timeOutIdx = (AppLog) scanResultList.get(position);
        ViewHolder holder = null;
        // Inflates and caches the row text view only when there is no recycled view. A recycled
        // view gets its holder back from the view tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.actlog_row, parent, false);
            holder = new ViewHolder();
            holder.row_ssid = convertView.findViewById(R.id.row_ssid);
            holder.ly = (LinearLayout) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale systemLocale = config.locale;
        ///// date format

        Date date = new Date();
        // The timestamp is read as milliseconds since the epoch. SimpleDateFormat renders it in
        // the device's default time zone and uses the configuration locale for formatting.
        date.setTime(timeOutIdx.timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                systemLocale);
        String timestampDate = format.format(date);
        // Two spaces separate the formatted time from the log text.
        holder.row_ssid.setText(timestampDate+"  " +timeOutIdx.log);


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

    /**
     * Turns a section index into its label through sections, then into a row position through
     * alphaIndexer. The Integer from the map is unboxed into the int result.
     */
    public int getPositionForSection(int section) {
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    public int getSectionForPosition(int position) {
        Log.v("getSectionForPosition", "called");
        return 0;
    }

    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own copy of the entries, taken at construction.
        return scanResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        LinearLayout ly;
        TextView row_ssid;
    }

}
