/*
 * List adapter for user presets, working in one of two modes chosen at construction. Mode 0 shows
 * only presets whose ProbeType equals GlobalVars.probetype, marks the selected row with a check
 * and dims rows of another probe type. Mode 1 shows every preset, each with a button that posts
 * message 1201 to the supplied Handler to reset or delete it. displayListItem holds the rows
 * shown, and listitem maps each row position back to its index in presets, so selection is stored
 * as a row position and translated on the way out.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpinPresetListADT extends BaseAdapter implements SectionIndexer {
	/**
	 * Caches a row's views so recycled rows skip findViewById; id holds the Id of the preset last
	 * bound to the row.
	 */
	static class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;

		int id;

		ImageView imgv;

		CheckBox btn;

		LinearLayout ly;
		Button btn_preset_edit;

		ImageView img_check;
		View divder;
	}

	/**
	 * Posts what 1201 with arg2 0 (reset). arg1 is the view's tag, which getView sets to the
	 * preset Id, not the row position.
	 */
	final View.OnClickListener list_btn = new View.OnClickListener() {
		public void onClick(final View v) {

			final int position = (Integer) v.getTag();
			Message m = new Message();
			m.what = 1201;
			m.arg1 = position;
			m.arg2 = 0;// RESET
			handler.sendMessage(m);
		}
	};

	/**
	 * Same message as list_btn but with arg2 1 (delete); it is attached to rows whose PresetType
	 * is not 0.
	 */
	final View.OnClickListener rename_btn = new View.OnClickListener() {
		public void onClick(final View v) {

			final int position = (Integer) v.getTag();
			Message m = new Message();
			m.what = 1201;
			m.arg1 = position;
			m.arg2 = 1;// DELETE
			handler.sendMessage(m);
		}
	};

	int textViewResourceId;

	List<UserPreset> presets;

	UserPreset currPreset;

	Context context;
	InputMethodManager mImm;

	int rowLayoutId;
	/**
	 * Parallel to displayListItem: listitem.get(row) is that row's index in presets.
	 */
	ArrayList<Integer> listitem;

	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	List<UserPreset> displayListItem;
	Handler handler;
	/**
	 * Row position in displayListItem, not an index into presets.
	 */
	int selection;
	int adapterMode;

	public SpinPresetListADT(Context context, int textViewResourceId, List<UserPreset> presets, Handler handler, int adapterMode) {
		this.presets = presets;

		this.context = context;
		this.handler = handler;
		this.adapterMode = adapterMode;
		this.textViewResourceId = textViewResourceId;

		listitem = new ArrayList<Integer>();
		mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		displayListItem = new ArrayList<UserPreset>();
		listitem = new ArrayList<Integer>();
		// Example: presets [A probe 1, B probe 2, C probe 1] with probetype 1 give rows [A, C] and
		// listitem [0, 2].
		if (adapterMode == 0) // Full mode, button no render
		{
			for (int i = 0; i < presets.size(); i++) {
				if (GlobalVars.probetype == presets.get(i).ProbeType) {
					displayListItem.add(presets.get(i));
					listitem.add(i);// insert index
				}
			}
		} else {
			for (int i = 0; i < presets.size(); i++) {
				displayListItem.add(i, presets.get(i));
				listitem.add(i);// insert index
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Overwritten on every call, so it reflects only the row bound most recently.
		currPreset = displayListItem.get(position);

		Log.i("TimeCheck", "position:" + position + " ps:" + displayListItem.size() + "  ID:" + currPreset.Id + " currPreset:" + currPreset.getPresetName());

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(textViewResourceId, parent, false);
			holder = new ViewHolder();

			holder.imgv = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt_preset);
			holder.ly = (LinearLayout) convertView;
			holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
			holder.btn_preset_edit = (Button) convertView.findViewById(R.id.btn_preset_edit);
			holder.divder = (View) convertView.findViewById(R.id.divder);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.id = currPreset.Id;
		holder.txt1.setText(currPreset.getPresetName());
		// Both branches use the off icon; the selected row differs only in white text and a
		// visible check mark.
		if (adapterMode == 0) // Full mode, button no render
		{
			holder.img_check.setVisibility(View.VISIBLE);
			if (holder.btn_preset_edit != null)
				holder.btn_preset_edit.setVisibility(View.GONE);

			if (this.selection == position) {
				holder.imgv.setImageResource(currPreset.getDrawbleIDOff());
				holder.txt1.setTextColor(Color.argb(255, 255, 255, 255));
				holder.img_check.setVisibility(View.VISIBLE);
			} else {
				holder.imgv.setImageResource(currPreset.getDrawbleIDOff());
				holder.txt1.setTextColor(Color.argb(255, 197, 208, 232));
				holder.img_check.setVisibility(View.INVISIBLE);
			}
			Log.i("TimeCheck", "probetype:" + GlobalVars.probetype + " :" + currPreset.ProbeType);
			// Mode 0 rows are filtered by probe type when the list is built, so this dimming
			// appears only if GlobalVars.probetype changes before the list is rebuilt.
			if (GlobalVars.probetype != currPreset.ProbeType) {
				holder.ly.setEnabled(false);
				holder.ly.setAlpha(0.4f);
			} else {
				holder.ly.setEnabled(true);
				holder.ly.setAlpha(1f);
			}

		} else if (adapterMode == 1) {
			holder.imgv.setImageResource(currPreset.getDrawbleIDOff());
			holder.img_check.setVisibility(View.GONE);
			holder.txt1.setTextColor(Color.argb(255, 0, 0, 0));
			holder.ly.setBackgroundColor(0xffe4e4e4);

			// The last row hides its divider.
			if (position == displayListItem.size() - 1) {
				holder.divder.setVisibility(View.GONE);
			} else {
				holder.divder.setVisibility(View.VISIBLE);
			}

			if (holder.btn_preset_edit != null) {
				holder.btn_preset_edit.setVisibility(View.VISIBLE);
				holder.btn_preset_edit.setTextColor(Color.rgb(255, 255, 255));
				// PresetType 0 rows get a Reset button; all others get a red Delete button.
				if (currPreset.PresetType == 0) {
					holder.btn_preset_edit.setAlpha(1f);
					holder.btn_preset_edit.setEnabled(true);
					holder.btn_preset_edit.setOnClickListener(list_btn);
					holder.btn_preset_edit.setText(context.getString(R.string.str_reset));
					holder.btn_preset_edit.setTag(holder.id);
				} else {
					holder.btn_preset_edit.setOnClickListener(rename_btn);
					// Delete is disabled for the preset that GlobalVars.lastPreset refers to.
					if (GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id == holder.id) {
						holder.btn_preset_edit.setAlpha(0.5f);
						holder.btn_preset_edit.setEnabled(false);
					} else {
						holder.btn_preset_edit.setAlpha(1f);
						holder.btn_preset_edit.setEnabled(true);
					}
					holder.btn_preset_edit.setText(context.getString(R.string.btn_delete));
					holder.btn_preset_edit.setTag(holder.id);
					holder.btn_preset_edit.setTextColor(Color.rgb(255, 0, 0));
				}
			}

		}

		return convertView;
	}

	/**
	 * Applies the same filter as the constructor in one combined condition; selection is left as
	 * it was.
	 */
	public void updateSnapshotList(List<UserPreset> presetObjs) {
		if (displayListItem != null) {
			displayListItem.clear();
			listitem.clear();
		}
		presets = presetObjs;
		for (int i = 0; i < presets.size(); i++) {
			if (adapterMode != 0 || GlobalVars.probetype == presets.get(i).ProbeType) {
				displayListItem.add(presets.get(i));
				listitem.add(i);// insert index
			}
		}
		notifyDataSetChanged();

	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the position recorded in alphaIndexer for the section's letter.
		String letter = sections[section];
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		Log.v("getSectionForPosition", "called");
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return displayListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return displayListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return displayListItem.get(position).getId();
	}

	/**
	 * Returns the real index: with listitem [0, 2], setSelection(1) selects row 1 and returns 2.
	 */
	public int setSelection(int position) {
		selection = position;
		notifyDataSetChanged();
		return listitem.get(position);
	}

	// User select preset by index id
	public int setSelectionByID(int IDX) {
		// If no row has that Id, selection keeps its previous value. The return is a row position,
		// unlike setSelection.
		for (int i = 0; i < displayListItem.size(); i++) {
			if (displayListItem.get(i).getId() == IDX) {
				selection = i;
				break;
			}
		}
		notifyDataSetChanged();
		return selection;
	}

	/**
	 * Translates the stored row position into its presets index through listitem.
	 */
	public int getSelection() // Return real index
	{
		return listitem.get(selection);
	}

	/**
	 * In mode 1 rows of every probe type are listed, so this stops rows of another probe type from
	 * being clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		// presets of another probe type can't be selected
		if (displayListItem.get(position).ProbeType != GlobalVars.probetype)
			return false;
		return super.isEnabled(position);
	}
}
