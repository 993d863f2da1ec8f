package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.util.ArrayList;

/**
 * Test screen: menu tab switching, the preset list and its dialogs,
 * and the page indicator images.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener
{
	public static Context ctx;
	
	ActivityPlayTestBinding binding;
	
	ListView list_preset;
	Button btn_adjust, btn_more, btn_doppler2, btn_mly, btn_pwly, btn_control;
	LinearLayout ly_gain, ly_drange, ly_bright, ly_tgc, ly_more, ly_doppler, ly_pwdoppler, ly_mmode;
	LinearLayout ly_morepan, ly_morepancontent;
	boolean isLive = true;
	
	SpinPresetListADT mPresetAdapter;
	
	View view;

	Dialog adlg;
	ImageView img_p1, img_p2, img_p3;
	Button btn_save_preset;
	Animation aniout;

	int menuIdx = 1;
	int lastMenuIdx = 0;
	
	/**
	 * Shows the panels for one menu tab. The selected tab's button gets its "_off" drawable and
	 * the rest get the normal one; idx 0 selects no tab and leaves every panel gone. Any idx
	 * outside 0 to 6 only runs HideLayout.
	 */
	public void resetMenu(int idx)
	{
		HideLayout();
		
		switch(idx)
		{
		case 0:

			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 1:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left_off);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.VISIBLE);
			ly_gain.setVisibility(View.VISIBLE);
			ly_drange.setVisibility(View.VISIBLE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 2:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab_off);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.VISIBLE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 3:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab_off);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.VISIBLE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			break;
		case 4:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right_off);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.VISIBLE);
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			break;
		case 5:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			btn_pwly.setBackgroundResource(R.drawable.btn_tab_off);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.VISIBLE);
			ly_mmode.setVisibility(View.GONE);
			
			// The pulsed-wave measure panel is shown here but never hidden again in this method,
			// so it stays visible after leaving tab 5.
			binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
			break;
		case 6:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab_off);

			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.VISIBLE);
			// As with tab 5, the M-mode measure panel is only ever made visible here.
			binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
		default:
			break;
		}

	}
	
	
	public void SetPresetUIspin()
	{
		list_preset = (ListView) findViewById(R.id.list_preset);

		Log.e("TimeCheck", "LastPreset:" + GlobalVars.lastPreset);
		
		// The 13 placeholder presets are built only on the first call; later calls keep the list
		// already in GlobalVars, with any saved or added entries. ctx must be set before this
		// runs, because each UserPreset is given it.
		if(GlobalVars.arrPreset == null)
		{
	        
			GlobalVars.arrPreset = new ArrayList<UserPreset>();
			
			GlobalVars.arrPreset.clear();
			
			for(int i = 0; i < 13; i++)
				GlobalVars.arrPreset.add(new UserPreset(i, "ADD", GlobalVars.probetype, ctx, 0));
		}
		
		mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
	    list_preset.setAdapter(mPresetAdapter);
	    mPresetAdapter.notifyDataSetChanged();
	    list_preset.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override   
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    	{
	    		if(GlobalVars.isDopplerAvailable) DopplerClose();
	    		
	    		// setSelection returns the index to read from GlobalVars.arrPreset; the clicked
	    		// position is not used directly.
	    		int idx = mPresetAdapter.setSelection(position);
	        	
	        	UserPreset preset_it = GlobalVars.arrPreset.get(idx);
	        	
	        	// The preset data is loaded before the post below, so ChangeUIbyPreset sees the
	        	// new values when the posted task runs.
	        	preset_it.LoadData();
	        
	        	// Posting to the list's queue runs the UI update after this click has been
	        	// handled, not inside it.
	        	list_preset.post(new Runnable()
	        	{
	    			  @Override
	    			  public void run() 
	    			  {
	    				  ChangeUIbyPreset();
	    				  ChangeUIbyPreset();
	    				  
	    				  // Doppler is checked again here as well as before loading, once the UI
	    				  // has changed.
	    				  if(GlobalVars.isDopplerAvailable) DopplerClose();
	    				  
	    				  GlobalVars.lastPreset = GlobalVars.arrPreset.get(idx).Id;
	    		    	  GlobalVars.lastPresetName = GlobalVars.arrPreset.get(idx).getPresetName();

	    		    	  // Choosing a preset while not live switches back to live: goLive first,
	    		    	  // then setLive.
	    		    	  if(!isLive) 
	    		    	  {
	    		    		  goLive();
	    		    		  
	    		    		  setLive();
	    		    	  }
	    		    	  
	    				  
	    				  ly_morepancontent.startAnimation(aniout);
	    	        	  ly_morepan.setVisibility(View.GONE);
	    				  
	    			  }
	    		});

	      }});

	    ly_bright = (LinearLayout)findViewById(R.id.ly_bright);
		ly_bright.setVisibility(View.GONE);
		ly_tgc = (LinearLayout)findViewById(R.id.ly_tgc);
		ly_tgc.setVisibility(View.GONE);
		ly_gain = (LinearLayout)findViewById(R.id.ly_gain);
		ly_gain.setVisibility(View.GONE);
		ly_drange = (LinearLayout)findViewById(R.id.ly_dr);
		ly_drange.setVisibility(View.GONE);
		ly_more = (LinearLayout)findViewById(R.id.ly_more);
		ly_more.setVisibility(View.GONE);
		
		binding.lyLeftpan.lyTgc.lyAutogain.setVisibility(View.VISIBLE);
		binding.lyLeftpan.lyTgc.btnAutogain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// auto gain: fixed gain and TGC values per probe type
				switch(GlobalVars.probetype)
				{
				case 0:
					GlobalVars.gain = 127;
					
					GlobalVars.tgc[0] = 52;
					GlobalVars.tgc[1] = 56;
					GlobalVars.tgc[2] = 56;
					GlobalVars.tgc[3] = 58; 	  
					break;
				case 1:
					GlobalVars.gain = 150;
				
					GlobalVars.tgc[0] = 47;
					GlobalVars.tgc[1] = 48;
					GlobalVars.tgc[2] = 48;
					GlobalVars.tgc[3] = 48; 	  
					break;
				default:
					break;
				}
				
				ChangeUIbyPreset();
			
				// The message is sent after the global values are set, so the handler sees the new
				// gain and TGC.
				controlHander.sendEmptyMessage(20);
			}
		});
		
		btn_adjust = (Button)findViewById(R.id.btn_adjust);
		btn_control = (Button)findViewById(R.id.btn_control);
		btn_more = (Button)findViewById(R.id.btn_more);
		
		btn_doppler2 = (Button)findViewById(R.id.btn_doppler2);
		btn_doppler2.setVisibility(View.VISIBLE);
		
		btn_control.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				// Clicking the tab that is already open closes it, because menu 0 hides every
				// panel; otherwise this tab opens. The other tab buttons follow the same toggle.
				if(menuIdx == 1) menuIdx = 0;
				else menuIdx = 1;
				
				lastMenuIdx = menuIdx;
				
				resetMenu(menuIdx);
			}
		});
		
		btn_adjust.setOnClickListener(new View.OnClickListener() //adjust
		{
			public void onClick(View view) 
			{
				if(menuIdx == 2) menuIdx = 0;
				else menuIdx = 2;
				
				lastMenuIdx = menuIdx;
				
				resetMenu(menuIdx);
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				if(menuIdx == 3) menuIdx = 0;
				else menuIdx = 3;
				lastMenuIdx = menuIdx;
				resetMenu(menuIdx);
			}
		});
		
		btn_doppler2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if(menuIdx == 4) menuIdx = 0;
				else menuIdx = 4;
				
				resetMenu(menuIdx);
			}
		});
		

		// menuIdx starts at 1, so the screen opens on the control tab.
		resetMenu(menuIdx);
		
		///////////preset Save/////////////////
		
		btn_save_preset = (Button)findViewById(R.id.btn_save_preset);
		btn_save_preset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Any save dialog still open is cancelled first, so only one is shown; adlg always
				// holds the latest one.
				if(adlg != null)
				{
				    adlg.cancel();
				    adlg = null;
				} 
				adlg = new Dialog(ctx);
				    
				adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				adlg.setContentView(R.layout.dlg_savepreset);
				
				Button b1 = (Button) adlg.findViewById(R.id.d_btn_user1);
				Button b2 = (Button) adlg.findViewById(R.id.d_btn_user2);
				Button b3 = (Button) adlg.findViewById(R.id.d_btn_default);
				Button b4 = (Button) adlg.findViewById(R.id.d_btn_delete);
				Button b5 = (Button) adlg.findViewById(R.id.d_btn_cancel);
				
				
				b1.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						AddNewPreset();
					}
				});
				
				b2.setOnClickListener(new View.OnClickListener()
				{
			
					public void onClick(View view)
					{
						// Overwrites the selected preset under its current name and marks it
						// modified.
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						saveit.SaveData(saveit.name);
						
						saveit.modifyed = 1;
						
						GlobalVars.arrPreset.set(idx, saveit);
						
						GlobalVars.lastPresetName = saveit.getPresetName();
						
						// A fresh adapter is built instead of refreshing the old one, so the
						// selection is lost and must be set again by ID below.
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
						
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					   
					    mPresetAdapter.setSelectionByID(saveit.getId());
					    
					    list_preset.smoothScrollToPosition(idx);
					    Toast.makeText(ctx, String.format(getString(R.string.str_saved),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				
				mPresetAdapter.getSelection();
				
				// The default and delete buttons are hidden, but their listeners are still
				// attached below.
				b3.setVisibility(View.GONE);
				b4.setVisibility(View.GONE);
				
				
				b4.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						
						// Removing by index shifts every later preset up one place. lastPreset
						// then falls back to the default for the current probe type.
						GlobalVars.arrPreset.remove(idx);
						
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					    
					    GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
					    
					    Toast.makeText(ctx, String.format(getString(R.string.str_deleted),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				
				b3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) 
					{
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						// Resets the selected preset in place, then reloads it and applies it
						// exactly as a list click does.
						saveit.resetDefault(saveit.Id, ctx);
						
						GlobalVars.arrPreset.set(idx, saveit);
						
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					    
					    mPresetAdapter.setSelectionByID(saveit.getId());
					    list_preset.smoothScrollToPosition(idx);
					    
					    if(GlobalVars.isDopplerAvailable) DopplerClose();
			        	
			        	saveit.LoadData();
			        	
			        	ChangeUIbyPreset();
					    
					    if(GlobalVars.isDopplerAvailable) DopplerClose();
			        	
			        	GlobalVars.lastPreset = saveit.Id;
			    		GlobalVars.lastPresetName = saveit.getPresetName();
			    		
			    		if(!isLive) 
			    		{
			    		  goLive();
			    		  
			    		  setLive();
			    		}
			    		
			    		ly_morepancontent.startAnimation(aniout);
			        	ly_morepan.setVisibility(View.GONE);
					    
					    Toast.makeText(ctx, String.format(getString(R.string.str_restored),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				    
				b5.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
					   adlg.cancel();
					}
				});
				 
				 adlg.setCanceledOnTouchOutside(true);
				 adlg.show();
			}
		});
		
	}//end of spinner
	
	
	/**
	 * Asks for a name and appends a new user preset. The OK handler also cancels adlg, the save
	 * dialog this was opened from, so adlg must be set when this is called; the save dialog's
	 * first button is the only caller here.
	 */
	public void AddNewPreset()
	{
		try
		{
			final Dialog dlg = new Dialog(ctx);
		
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dlg_editcancel);
			
			final InputMethodManager mImm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
			txt_title.setText(getString(R.string.str_presetname));
			
			final EditText edt_name = (EditText) dlg.findViewById(R.id.d_edt_content);

			Button btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
			
			btn_ok.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					UserPreset preset_it = new UserPreset(1);
					
					String res = edt_name.getText().toString();
					// An empty name becomes the default user preset name; names of one or more
					// characters are kept as typed.
					if(res.length() < 1) res = getString(R.string.str_userpreset); 
					
					preset_it.SaveData(""+res);
					
					// The ID is one more than the largest ID now in the list, so it clashes with
					// no current preset. For example, with IDs 0 to 12 the new one gets 13.
					preset_it.Id = GlobalVars.getMaxPresetID()+1;
					
					preset_it.drawbleID = R.drawable.img_settings;
					
					preset_it.PresetType = 1;
					
					GlobalVars.arrPreset.add(preset_it);
					
					mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
				    list_preset.setAdapter(mPresetAdapter);
				    mPresetAdapter.notifyDataSetChanged();
				   
				    mPresetAdapter.setSelectionByID(preset_it.Id);
				    
				    GlobalVars.lastPreset = preset_it.Id;
				    GlobalVars.lastPresetName = preset_it.getPresetName();
				    
				    // The new preset's position is looked up by ID after it is added, because the
				    // list has just grown.
				    list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
						
					// The keyboard is hidden before the dialog is dismissed, while the edit field
					// still has its window token.
					mImm.hideSoftInputFromWindow(edt_name.getWindowToken(), 0);
					dlg.dismiss();

				    Toast.makeText(ctx, String.format(getString(R.string.str_saved),res), Toast.LENGTH_SHORT).show();
				    
				    adlg.cancel();
				}
			});
			
			Button btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					mImm.hideSoftInputFromWindow(edt_name.getWindowToken(), 0);
					dlg.dismiss();
				}
			});
			
			
			// Any exception while building the dialog is only printed, and no dialog is shown.
			dlg.show();
		} catch(Exception e) { e.printStackTrace(); }
		
    }//end of AddNewPreset

	/**
	 * Marks one of three page dots; page 0 to 2 highlights dot 1 to 3. Any other page leaves the
	 * images as they were.
	 */
	void setImagePage(int page)
	{
		// Each image view is looked up only once and then kept in its field.
		if(img_p1 == null) img_p1 = (ImageView) findViewById(R.id.img_page1);
		if(img_p2 == null) img_p2 = (ImageView) findViewById(R.id.img_page2);
		if(img_p3 == null) img_p3 = (ImageView) findViewById(R.id.img_page3);
		
		switch(page)
		{
		case 0:
			img_p1.setImageResource(R.drawable.btn_check0_tch);
			img_p2.setImageResource(R.drawable.btn_check0_nor);
			img_p3.setImageResource(R.drawable.btn_check0_nor);
			break;
		case 1:
			img_p1.setImageResource(R.drawable.btn_check0_nor);
			img_p2.setImageResource(R.drawable.btn_check0_tch);
			img_p3.setImageResource(R.drawable.btn_check0_nor);
			break;
		case 2:
			img_p1.setImageResource(R.drawable.btn_check0_nor);
			img_p2.setImageResource(R.drawable.btn_check0_nor);
			img_p3.setImageResource(R.drawable.btn_check0_tch);
			break;
		}
	}
	
}
