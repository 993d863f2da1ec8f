/*
 * Shared base for the app's activities: it handles auto-logout on resume, builds the probe
 * connection settings, and supplies helpers that show dialogs, lists and wait indicators.
 * Lifecycle callbacks and most helpers read and write static fields on GlobalVars, so the state is
 * shared across every activity and survives switching screens. onPause records when the app went
 * to the background, and onResume compares that time with the timeout chosen in the DEVICE_SETTING
 * preferences. Most dialog helpers show nothing themselves in response to a tap; they send the
 * chosen event code, with the row position in arg1 for lists, to a Handler the caller provides.
 * The shutdown paths save scan settings, close the control socket, release the native server held
 * in GlobalVars.jni and kill the process.
 */
package com.obbebex.android.hermione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbebex.android.hermione.common.ButtonListADT;
import com.obbebex.android.hermione.common.FileListADT;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.PatientInfoActivity;
import com.obbebex.android.hermione.common.SnapshotButtonListADT;
import com.obbebex.android.hermione.common.TestActivity;
import com.obbebex.android.hermione.common.WifiListADT;
import com.obbebex.android.hermione.common.WorkListADT;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.socket.HermioneSocketFactory;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.util.GregorianCalendar;

/**
 * Subclasses must call super.onCreate(Bundle) before using any dialog helper, because that call
 * assigns context and inflater; the helpers that call new Dialog(context) would otherwise fail.
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so one settings object serves all activities; loadSettings overwrites its addresses
	 * each time an activity is created.
	 */
	protected static HermioneDroidSettings mSettings = new HermioneDroidSettings();
	/**
	 * Static and replaced with a new factory on every onCreate, so the latest activity created
	 * decides which instance later users see.
	 */
	protected static HermioneSocketFactory mSocketFactory;
	
	/**
	 * Set by showWaitWheel and cleared by hideWaitWheel, both on the UI thread; isWaitWheelRunning
	 * stays true exactly while it holds a shown dialog.
	 */
	protected ProgressDialog mProgressDlg;
	protected boolean isWaitWheelRunning = false;
	
	/**
	 * Marks the app as paused and stamps the time, so the next onResume in any activity can
	 * measure how long the app stayed in the background.
	 */
	@Override
	protected void onPause() {
		GlobalVars.isAppPause = true;
		GlobalVars.AppPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	/**
	 * Starts the launcher activity in a fresh task, then ends the JVM with System.exit(0), so
	 * nothing after this call in the caller runs.
	 */
	public static void restartApp(Context context){
		Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()); 
		context.startActivity(Intent.makeRestartActivityTask(mStartActivity.getComponent()));
		System.exit(0);
		
	}
	
	
	@Override
	protected void onResume() {
		// Mode 0 is Context.MODE_PRIVATE; the same DEVICE_SETTING file holds the logout index, the
		// isAutoLogout flag, the probe address and the scan settings.
		SharedPreferences pref = getSharedPreferences("DEVICE_SETTING", 0);
		
		// Uses the in-memory index as the fallback, so the value already in GlobalVars is kept
		// when the preference has never been written.
		GlobalVars.timeoutIdx = pref.getInt("AutoLogoutIdx", GlobalVars.timeoutIdx);
		
		// Auto-logout timeout in seconds for the selected setting index
		int timeout = 99999;
		// Index 0 and any unlisted value fall to the default of 60 seconds; indices 5 and 6 both
		// give 99999 seconds, which is over a day.
		switch(GlobalVars.timeoutIdx){
		case 1:
			timeout = 300;
			break;
		case 2:
			timeout = 600;
			break;
		case 3:
			timeout = 1800;
			break;
		case 4:
			timeout = 3600;
			break;
		case 5:
			timeout = 99999;
			break;
		case 6:
			timeout = 99999;
			break;
		default:
			timeout = 60;
			break;
		}
			
		
		// Auto-logout applies only when a user is logged in and this resume follows a recorded
		// pause; a first launch or a resume without onPause skips it.
		if(GlobalVars.isLogin){
			if(GlobalVars.isAppPause){
				// timeout is in seconds, so it is multiplied by 1000 to compare with milliseconds;
				// for example index 2 gives 600 s, or 600000 ms, so a pause of 660000 ms logs out
				// and one of 540000 ms does not.
				if(System.currentTimeMillis() - GlobalVars.AppPauseTime > timeout*1000)
				{
					GlobalVars.isLogin = false;
					
					GlobalVars.isAutoLogout = true;
					// Saves the auto-logout flag with commit(), which writes synchronously, so the
					// flag is on disk before restartApp exits the process.
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("isAutoLogout", true);
					editor.commit();
					// The logout entry is written only while the native bridge exists; with jni
					// null the app restarts without any log record.
					if(GlobalVars.jni!=null)
					{
						AppLog log = new AppLog();
						log.timestamp = System.currentTimeMillis();
						log.log = getString(R.string.str_log_logout);
						GlobalVars.jni.UpsertAppLog(log);
					}
					
					// Restarts the app, and System.exit inside it means the resets below and
					// super.onResume are never reached on this path.
					restartApp(this.getApplicationContext());
					
				}
			}
		}
		// Resets the pause marker on every resume, including when no logout happened, so a later
		// pause is timed from scratch.
		GlobalVars.isAppPause = false;
		GlobalVars.AppPauseTime = System.currentTimeMillis();
		super.onResume();
	}
	
	/**
	 * Has an empty body; the framework only ever calls the one-argument onCreate, so this overload
	 * runs only when a subclass calls it.
	 */
	protected void onCreate(Bundle savedInstanceState, Handler handler) {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the socket factory is built on the next lines, because the factory
		// receives mSettings and the probe address comes from loadSettings.
		loadSettings();
		
		// Keeps the display awake for as long as this activity's window is visible.
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		mSocketFactory = new HermioneSocketFactory(mSettings);
		// Stores this activity as the context that the dialog helpers and date pickers use, so
		// dialogs attach to the activity rather than the application.
		context = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Makes one text from the stack trace with one frame per line, each later line indented by two
	 * tabs, shows it through showErrorMessage, and queues the wait wheel to be hidden.
	 */
	protected void handleException(Throwable e, String message) {
		StackTraceElement[] elements = e.getStackTrace();
		
		String title = "Exception Occured " + e.toString();
		String msg = "";
		
		for (StackTraceElement element : elements) {
			// Repeated string concatenation, so the cost grows with the square of the trace
			// length; a trace with no frames leaves msg empty.
			msg += element.toString() + "\n\t\t";
		}
		
		showErrorMessage(title, message, msg);
		hideWaitWheel();
	}
	
	/**
	 * The caller passes in a new, unshown Dialog; requestWindowFeature is only allowed before
	 * content is set, so reusing a dialog that already has content throws, and the catch below
	 * only prints that.
	 */
	protected void showSimpleMessage(final String title, final String message, final Dialog dlg)
	{
		// Posted to the UI thread, so it is safe to call from a worker thread; the dialog appears
		// later, not before this method returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showmsg);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
					// A blank line before and after the message gives the text some padding inside
					// the shared dlg_showmsg layout.
					txt_content.setText("\n" + message + "\n");					
					
					Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});

	}
	/**
	 * Same layout as showSimpleMessage, but it cannot be cancelled, and OK ends the whole app
	 * instead of only closing the dialog.
	 */
	protected void showNotsupportMessage(final String title, final String message, final Dialog dlg)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showmsg);
					dlg.setCancelable(false);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
					txt_content.setText("\n" + message + "\n");					
					
					Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							
							// Runs when the button is tapped, outside the try above, so
							// GlobalVars.jni and GlobalVars.am must be non-null at that moment.
							GlobalVars.jni.DicomServerDestroy();
							GlobalVars.jni = null;
							GlobalVars.am.finishAllActivity();
							// Killing its own process ends the app at once; code after this call
							// does not run.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});

	}
	/**
	 * Convenience form that never sets the patient result code.
	 */
	protected void showFinishDialog(final String title, final String message, final Activity act, final boolean isMainAct) {
		showFinishDialog(title, message, act, isMainAct, false);
	}
	
	/**
	 * Asks for confirmation and then finishes act; it does not use runOnUiThread, so the caller
	 * must already be on the UI thread to build the Dialog.
	 */
	protected void showFinishDialog(final String title, final String message, final Activity act, final boolean isMainAct, final boolean isToPatient) {
		try {
			
		
		final Dialog dlg = new Dialog(context);
		
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_okcancel);
		TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
		txt_title.setText(title);
		TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
		txt_content.setText("\n" + message + "\n");					
	
		Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when the dialog belongs to the main activity and a scan handler is
				// registered, message 13010 goes to that handler before act finishes.
				if(GlobalVars.scanHanlder != null && isMainAct)
					GlobalVars.scanHanlder.sendEmptyMessage(13010);
				
				// Checks the exact class, so a subclass of PatientInfoActivity does not clear the
				// stored patient and study.
				if(act.getClass().equals(PatientInfoActivity.class))
				{
					GlobalVars.patientInfo = null;
					GlobalVars.studyInfo = null;
				}
					
				dlg.dismiss();
				// Finishes act on a new thread about 100 ms after the dismiss, so the tap handler
				// returns at once.
				new Thread(){
					public void run() {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// Result code 5321 is set only for the patient route, and before finish(),
						// which is the only time a result set here reaches the caller.
						if(isToPatient)
							act.setResult(5321);
						
						act.finish();
					};
				}.start();
				
			}
		});
		Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * OK saves the scan settings and tears down the session on a worker thread; Cancel only closes
	 * the dialog. Like showFinishDialog it must be called on the UI thread.
	 */
	protected void showKillAppDialog(final String title, final String message, final Activity activity) {
		try {
			
		
		final Dialog dlg = new Dialog(context);
		
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_okcancel);
		TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
		txt_title.setText(title);
		TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
		txt_content.setText("\n" + message + "\n");					
	
		Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				new Thread(){
					public void run() {
						
						// These are the keys read back under DEVICE_SETTING; depth is cast to int,
						// so any fractional part is lost, for example 4.7 is stored as 4.
						SharedPreferences pref_depth_depth = getSharedPreferences("DEVICE_SETTING", 0);
						SharedPreferences.Editor editor = pref_depth_depth.edit();
						editor.putInt("Depth", (int)GlobalVars.depth);
						editor.putInt("FL", GlobalVars.fl);
						editor.putInt("TGC1", GlobalVars.tgc[0]);
						editor.putInt("TGC2", GlobalVars.tgc[1]);
						editor.putInt("TGC3", GlobalVars.tgc[2]);
						editor.putInt("TGC4", GlobalVars.tgc[3]);
						editor.putInt("DR", GlobalVars.dr);
						editor.commit();

						// Holds the cache item's lock while checking its size, so the length check
						// and RecordStop do not overlap other code that synchronizes on it;
						// recording stops only when the cache exceeds recordSize times 1048576
						// bytes.
						if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null){
							synchronized (GlobalVars.fileCacheItem) {
								if(GlobalVars.fileCacheItem.length() > GlobalVars.recordSize*1048576L){
									TestActivity.RecordStop(0);
								}
							}
						}
						
						// The freeze command goes out before the socket is marked closed a few
						// lines below, so the probe is told to stop scanning while the link is
						// still open.
						if(GlobalVars.controlSocket != null)
							GlobalVars.controlSocket.sendFreezeScanCommand();

						GlobalVars.MainAlive = false;
						
						com.obbebex.android.hermione.utils.Log.e("TimeCheck","GlobalVars.MainAlive:" + GlobalVars.MainAlive);
						
						if(GlobalVars.controlSocket!=null){
							GlobalVars.controlSocket.setClose(true);
						}
						
						GlobalVars.controlSocket=null;
						GlobalVars.clinicianInfo = null;
						if(GlobalVars.jni!=null)
						{
							AppLog log = new AppLog();
							log.timestamp = System.currentTimeMillis();
							log.log = getString(R.string.str_log_logout);
							GlobalVars.jni.UpsertAppLog(log);
						}
						// The native server is released after the logout log entry, since the log
						// write above uses the same jni object.
						if(GlobalVars.jni != null)
							GlobalVars.jni.DicomServerDestroy();
						GlobalVars.jni = null;
						GlobalVars.am.finishAllActivity();
						android.os.Process.killProcess(android.os.Process.myPid());
						
					};
				}.start();
				
				// Blocks the UI thread for 500 ms after starting the worker, which gives the
				// worker time to run before the tap handler returns.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		});
		Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Convenience form that leaves the dialog cancelable by Back or by touching outside.
	 */
	protected void showEventDialog(final String title, final String message, final String ok, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg) {
		showEventDialog(title, message, ok, cancel, ok_event, cancel_event, handler, dlg, true);
	}
	/**
	 * The buttons only send ok_event or cancel_event to handler and never dismiss dlg, so the
	 * handler must close the dialog itself; it runs on the calling thread, not through
	 * runOnUiThread.
	 */
	protected void showEventDialog(final String title, final String message, final String ok, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg, final boolean isCancel) {
		try {
		
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_okcancel);
		dlg.setCancelable(isCancel);
		TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
		txt_title.setText(title);
		TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
		txt_content.setText("\n" + message + "\n");					
	
		Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
		
		btn_ok.setText(ok);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(ok_event);
			}
		});
		
		Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
		
		// Hide the cancel button when there is no label or no cancel event
		if(cancel == null || cancel_event == 9999 )
		{
			// For example, passing a cancel label with cancel_event 9999 still hides the button,
			// leaving OK as the only control.
			btn_cancel.setVisibility(View.GONE);
		}
		else
		{
			btn_cancel.setText(cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(cancel_event);
				}
			});
		}
		
		
		dlg.show();
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * An inner class whose constructor lays out and shows the dlg passed in rather than itself;
	 * its handler then updates that dlg's message text.
	 */
	public class PmsgDialog extends Dialog{
		
	    /**
	     * The no-argument Handler binds to the Looper of the thread that constructs this dialog,
	     * so it must be built on a thread with a Looper such as the UI thread; messages then run
	     * there.
	     */
	    Handler handler = new Handler() 
	    {
	    	public void handleMessage(Message msg) 
	    	{
	    		switch (msg.what) 
	    		{
	    			case 0:
	    				// Only message 0 is handled, and it replaces the whole message with
	    				// String.valueOf(obj), so a null obj shows the text "null"; other codes
	    				// are ignored.
	    				txt_content.setText(""+msg.obj);
	    				break;
				}
	    	}
	    };
		
		TextView txt_title, txt_content;
		
		Button btn_ok;
		/**
		 * Adds the same blank-line padding as the other helpers, which later updates through the
		 * handler do not add.
		 */
		public PmsgDialog(Context ctx, final String title, final String message, final Dialog dlg, boolean isCancel) {
			super(ctx);
			dlg.setCancelable(isCancel);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dlg_progress);
			txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
			txt_title.setText(title);
			txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
			txt_content.setText("\n" + message + "\n");
			dlg.show();
		}
		
		/**
		 * Worker threads post message 0 with the new text in obj through this handler to change
		 * the shown message without touching views.
		 */
		public Handler getHandler(){
			return handler;
		}
		
	}
	/**
	 * Tapping a row sends ok_event with the row index in arg1 and does not dismiss; the caller's
	 * handler decides what happens next, including closing dlg.
	 */
	protected void showWIFIListDialog(final String title, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg, final WifiListADT adapter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showlist);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					
					ListView list = (ListView)dlg.findViewById(R.id.d_list);
					list.setAdapter(adapter);
					// Called after setAdapter so the list draws the adapter's current rows as soon
					// as the dialog is shown.
					adapter.notifyDataSetChanged();
					list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							Message msg = new Message();
							msg.what = ok_event;
							msg.arg1 = position;
							
							handler.sendMessage(msg);
						}
						
					});
					Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
					btn_cancel.setText(cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(cancel_event);
						}
					});
					
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		});

	}
	
	/**
	 * Same flow as showWIFIListDialog, but for a ButtonListADT.
	 */
	protected void showListDialog(final String title, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg, final ButtonListADT adapter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showlist);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					
					ListView list = (ListView)dlg.findViewById(R.id.d_list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							Message msg = new Message();
							msg.what = ok_event;
							msg.arg1 = position;
							
							handler.sendMessage(msg);
						}
						
					});
					Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
					btn_cancel.setText(cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(cancel_event);
						}
					});
					
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		});

	}
	
	/**
	 * A title and message only, with no buttons wired; the caller keeps dlg and must dismiss it,
	 * and unlike PmsgDialog the text cannot be updated afterwards.
	 */
	protected void showProgressDialog(final String title, final String message, final Dialog dlg, boolean isCancel) {
		try {
			
			dlg.setCancelable(isCancel);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dlg_progress);
			TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
			txt_title.setText(title);
			TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
			txt_content.setText("\n" + message + "\n");					
			
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Shows the message with the stack text as a scrollable custom view under it; it cannot be
	 * cancelled, so OK, which AlertDialog dismisses on its own, is the only way out.
	 */
	protected void showErrorMessage(final String title, final String message, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					
				
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			TextView stack_dump = new TextView(BaseActivity.this);
			stack_dump.setSingleLine(false);
			stack_dump.setText(msg);
			stack_dump.setTextSize(15);
			
			builder.setView(stack_dump);
			builder.setTitle(title);
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog theAlertDialog = builder.create();

			theAlertDialog.show();
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Same flow as showWIFIListDialog for a SnapshotButtonListADT; the outer try has an empty
	 * catch, so any failure while posting is silently ignored.
	 */
	protected void showPlayListDialog(final String title, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg, final SnapshotButtonListADT adapter) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlg.setContentView(R.layout.dlg_showlist);
						TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
						txt_title.setText(title);
						
						ListView list = (ListView)dlg.findViewById(R.id.d_list);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								Message msg = new Message();
								msg.what = ok_event;
								msg.arg1 = position;
								
								handler.sendMessage(msg);
							}
							
						});
						Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
						btn_cancel.setText(cancel);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.sendEmptyMessage(cancel_event);
							}
						});
						dlg.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fields below belong to the work list dialog; they are filled in when showWorkListDialog
	 * first builds it and are used by its listeners.
	 */
	LayoutInflater inflater;
	EditText edt_start, edt_end, edt_search;
	RadioButton rdo_all, rdo_us;
	Button d_btn_today;
	ImageButton btn_search;

	WorkListADT workListADT; 
	ListView list_worklist;

	/**
	 * Non-null only while the work list dialog exists; Cancel and the dismiss listener both set it
	 * back to null so the next call builds a fresh one.
	 */
	public Dialog worklistdlg;
	
	/**
	 * DatePicker months count from 0, so monthOfYear is incremented first; month index 0 becomes 1
	 * and is written as "01" in the yyyyMMdd text and stored one-based in sMon.
	 */
	public DatePickerDialog.OnDateSetListener datelistenerstart = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			String date = String.format("%04d%02d%02d", year, ++monthOfYear, dayOfMonth);
			GlobalVars.sYear = year;
			GlobalVars.sMon = monthOfYear;
			GlobalVars.sDay = dayOfMonth;
			edt_start.setText(date);
			GlobalVars.sdate = date;
			// Sends message 10, the same code the modality buttons and Today send, to the handler
			// saved when the dialog was built.
			worklistHandler.sendEmptyMessage(10);
		}
	};
	public DatePickerDialog.OnDateSetListener datelistenerend = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date = String.format("%04d%02d%02d", year, ++monthOfYear, dayOfMonth);
			GlobalVars.eYear = year;
			GlobalVars.eMon = monthOfYear;
			GlobalVars.eDay = dayOfMonth;
			edt_end.setText(date);
			GlobalVars.edate = date;
			worklistHandler.sendEmptyMessage(10);
		}
	};

	/**
	 * Set when the work list dialog is built; the date listeners use it, so they assume that
	 * dialog has been shown at least once.
	 */
	Handler worklistHandler;
	Context context;
	
	/**
	 * On a repeat call while the dialog is open, only the adapter is swapped and the current
	 * search text reapplied; otherwise the dialog is built from scratch and the caller's handler
	 * receives all its events.
	 */
	protected void showWorkListDialog(final String title, final String cancel, final int select_event, final int ok_event, final int extraEvent, final Handler handler, final BaseAdapter adapter) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						if(worklistdlg == null)
							worklistdlg = new Dialog(context);
						
						// Dialog already open: only refresh the list with the new adapter
						if(worklistdlg.isShowing()){
							// adapter must be a WorkListADT, or the cast throws and the catch
							// below only prints the error.
							workListADT = (WorkListADT)adapter;
							list_worklist.setAdapter(workListADT);
							workListADT.notifyDataSetChanged();
							
							// Reapplies the search text to the new adapter so the list keeps its
							// filter when the data is replaced.
							String fillter = edt_search.getText().toString();
							list_worklist.setFilterText(fillter);
							workListADT.fillter(fillter);
							return;
						}
						
						// Saved before the date listeners can fire, because they send through
						// worklistHandler rather than the handler parameter.
						worklistHandler = handler;
						worklistdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
						worklistdlg.setContentView(R.layout.dlg_showworklist);
						worklistdlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						
						list_worklist = (ListView)worklistdlg.findViewById(R.id.d_list);
						
						
						
						workListADT = (WorkListADT)adapter;
						list_worklist.setAdapter(workListADT);
						workListADT.notifyDataSetChanged();
						list_worklist.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								Message msg = new Message();
								msg.what = select_event;
								msg.arg1 = position;
								
								handler.sendMessage(msg);
							}
							
						});
						// Despite its variable name, this is the update button; it sends ok_event
						// and leaves the dialog open.
						Button btn_cancel = (Button)worklistdlg.findViewById(R.id.d_btn_update);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.sendEmptyMessage(ok_event);
							}
						});

						
						Button btn_cancel1 = (Button)worklistdlg.findViewById(R.id.d_btn_cancel);
						btn_cancel1.setText(cancel);
						btn_cancel1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								worklistdlg.dismiss();
								worklistdlg = null;
							}
						});
						
						edt_start = (EditText)worklistdlg.findViewById(R.id.edt_start);
						// Returning true consumes every touch, so the field never takes focus or
						// opens the keyboard; only lifting the finger opens the date picker.
						edt_start.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_UP){
									// sMon is one-based, while DatePickerDialog expects a
									// zero-based month, hence the minus one.
									DatePickerDialog dateDialog = new DatePickerDialog(context,	AlertDialog.THEME_HOLO_LIGHT, datelistenerstart, GlobalVars.sYear, GlobalVars.sMon-1, GlobalVars.sDay);
									dateDialog.getDatePicker().setCalendarViewShown(false);
									dateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
									dateDialog.show();
								}
								return true;
							}
						});

						edt_end = (EditText)worklistdlg.findViewById(R.id.edt_end);
						edt_end.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_UP){
									DatePickerDialog dateDialog = new DatePickerDialog(context,	AlertDialog.THEME_HOLO_LIGHT, datelistenerend, GlobalVars.eYear, GlobalVars.eMon-1, GlobalVars.eDay);
									dateDialog.getDatePicker().setCalendarViewShown(false);
									dateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
									dateDialog.show();
								}
								return true;
							}
						});
						
						mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(edt_start.getApplicationWindowToken(), 0);
						mgr.hideSoftInputFromWindow(edt_end.getApplicationWindowToken(), 0);
					
						// sYear 0 means the range has never been set in this process; both ends
						// then start at today's date, with the month turned to one-based.
						if(GlobalVars.sYear == 0){
							GregorianCalendar calendarStart = new GregorianCalendar();
							GlobalVars.sYear = calendarStart.get(GregorianCalendar.YEAR);
							GlobalVars.sMon = calendarStart.get(GregorianCalendar.MONTH) + 1;
							GlobalVars.sDay = calendarStart.get(GregorianCalendar.DAY_OF_MONTH);
							GlobalVars.eYear = calendarStart.get(GregorianCalendar.YEAR);
							GlobalVars.eMon = calendarStart.get(GregorianCalendar.MONTH) + 1;
							GlobalVars.eDay = calendarStart.get(GregorianCalendar.DAY_OF_MONTH);
						}
						// Rebuilds both date strings from the stored parts on every build, so the
						// fields and sdate/edate agree, for example month 3, day 7 gives the
						// ending "0307".
						GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
						edt_start.setText(GlobalVars.sdate);
						GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
						edt_end.setText(GlobalVars.edate);
						
						
						rdo_us = (RadioButton)worklistdlg.findViewById(R.id.rdo_us);
						rdo_all = (RadioButton)worklistdlg.findViewById(R.id.rdo_all);
						
						// Only the exact value "US" selects the US button; any other modality,
						// including "ALL", shows All checked.
						if(GlobalVars.modality.equals("US")){
							rdo_us.setChecked(true);
							rdo_all.setChecked(false);
						}else{
							rdo_us.setChecked(false);
							rdo_all.setChecked(true);
						}
						
						// The buttons check each other off in code, and each tap sends message 10
						// after the new modality is stored.
						rdo_us.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GlobalVars.modality = "US";
								rdo_us.setChecked(true);
								rdo_all.setChecked(false);
								handler.sendEmptyMessage(10);
							}
						});
						rdo_all.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GlobalVars.modality = "ALL";
								rdo_us.setChecked(false);
								rdo_all.setChecked(true);
								handler.sendEmptyMessage(10);
							}
						});
						
						d_btn_today = (Button)worklistdlg.findViewById(R.id.d_btn_today);
						d_btn_today.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Resets both ends of the range to today, so the range covers a
								// single day, then sends message 10.
								GregorianCalendar calendarStart = new GregorianCalendar();
								GlobalVars.sYear = calendarStart.get(GregorianCalendar.YEAR);
								GlobalVars.sMon = calendarStart.get(GregorianCalendar.MONTH) + 1;
								GlobalVars.sDay = calendarStart.get(GregorianCalendar.DAY_OF_MONTH);
								GlobalVars.eYear = calendarStart.get(GregorianCalendar.YEAR);
								GlobalVars.eMon = calendarStart.get(GregorianCalendar.MONTH) + 1;
								GlobalVars.eDay = calendarStart.get(GregorianCalendar.DAY_OF_MONTH);
								GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
								edt_start.setText(GlobalVars.sdate);
								GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
								edt_end.setText(GlobalVars.edate);
								
								handler.sendEmptyMessage(10);
							}
						});
						
						
						edt_search = (EditText)worklistdlg.findViewById(R.id.edt_search);
						btn_search = (ImageButton)worklistdlg.findViewById(R.id.btn_search);
						
						edt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						// Enter is handled by enter_intercepter instead of the keyboard's action,
						// so pressing it filters the list.
						edt_search.setOnKeyListener(enter_intercepter);
						edt_search.setMovementMethod(null);
						
						// Every edit, including the setText below, refilters the list and saves
						// the text in searchText.
						edt_search.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								searchText = edt_search.getText().toString();
								list_worklist.setFilterText(searchText);
								workListADT.fillter(searchText);
							}
						});
						
						// The watcher is already attached, so restoring the last search here also
						// applies it as a filter to the new adapter.
						edt_search.setText(searchText);
						
						btn_search.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								searchText = edt_search.getText().toString();
								list_worklist.setFilterText(searchText);
								workListADT.fillter(searchText);
								mgr.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
								
								edt_search.setMovementMethod(null);
							}
						});
						
						
						
						// Any dismiss, including Back, clears the reference, so a later call
						// rebuilds the dialog rather than taking the refresh branch.
						worklistdlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								worklistdlg = null;
							}
						});
						
						worklistdlg.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * An activity field, so the search text survives closing and reopening the work list dialog
	 * within the same activity.
	 */
	String searchText = "";
	InputMethodManager mgr;
	
	/**
	 * Consumes every Enter key event, down and up, on any view that has this listener; the filter
	 * only runs for edt_search, and other keys pass through with false.
	 */
	View.OnKeyListener enter_intercepter = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				if(v.getId() == R.id.edt_search){
					
					String fillter = edt_search.getText().toString();
					list_worklist.setFilterText(fillter);
					workListADT.fillter(fillter);
					mgr.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
					
					edt_search.setMovementMethod(null);
				}
				
				return true;
			}
			return false;
		}

	};
	
	/**
	 * Same flow as showWIFIListDialog, but for a FileListADT.
	 */
	protected void showFileListDialog(final String title, final String cancel, final int ok_event, final int cancel_event, final Handler handler, final Dialog dlg, final FileListADT adapter) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showlist);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					
					ListView list = (ListView)dlg.findViewById(R.id.d_list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							Message msg = new Message();
							msg.what = ok_event;
							msg.arg1 = position;
							
							handler.sendMessage(msg);
						}
						
					});
					Button btn_cancel = (Button)dlg.findViewById(R.id.d_btn_cancel);
					btn_cancel.setText(cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(cancel_event);
						}
					});
					
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		});

	}
	
	/**
	 * The Close button calls finish() on this activity and does not dismiss dlg itself.
	 */
	protected void showCloseDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final Dialog dlg = new Dialog(context);
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.dlg_showmsg);
					TextView txt_title = (TextView)dlg.findViewById(R.id.d_txt_title);
					txt_title.setText(title);
					TextView txt_content = (TextView)dlg.findViewById(R.id.d_txt_content);
					txt_content.setText("\n" + message + "\n");					
					
					Button btn_ok = (Button)dlg.findViewById(R.id.d_btn_ok);
					btn_ok.setText("Close");
					
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		});
	}

	/**
	 * Sets the flag on the UI thread together with creating the dialog, so hideWaitWheel, also run
	 * there, always sees the two in step.
	 */
	protected void showWaitWheel(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isWaitWheelRunning = true;
				mProgressDlg = ProgressDialog.show(BaseActivity.this, title, message, true);
				mProgressDlg.show();
			}
		});
	}
	
	protected void hideWaitWheel() {
		// Read on the UI thread, after any showWaitWheel runnable posted before this call.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a running wheel this does nothing, so calling it twice, or before any
				// wheel is shown, is harmless.
				if(isWaitWheelRunning) {
					mProgressDlg.dismiss();
					mProgressDlg = null;
					isWaitWheelRunning = false;
				}
			}
		});
	}

	/**
	 * Reads the preference each time it runs, so a changed probe address takes effect when the
	 * next activity is created and builds a new socket factory.
	 */
	public void loadSettings() {
		
		// The probe's address is the DEVICE_SETTING "ProbeIP", TestActivity.ipaddr by default; the
		// ports are fixed and the data port is the control port plus one.
		String probeIp = getSharedPreferences("DEVICE_SETTING", 0).getString("ProbeIP", TestActivity.ipaddr);
		mSettings.setmControlServerIp(probeIp);
		mSettings.setmControlServerPort(1234);
		
		mSettings.setmDataServerIp(probeIp);
		mSettings.setmDataServerPort(1235);

	}
	
	
	/**
	 * Posts the toast to the UI thread, so any thread may call this; it shows for
	 * Toast.LENGTH_LONG.
	 */
	public void sayToast(final String string) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, string, Toast.LENGTH_LONG).show();
				
			}
		});
	}
	/**
	 * Runs the same shutdown as the worker in showKillAppDialog, but on the calling thread and
	 * without a logout log entry; it calls DicomServerDestroy directly, so GlobalVars.jni and
	 * GlobalVars.am must be non-null.
	 */
	public void KillApp()
	{
		SharedPreferences pref_depth_depth = getSharedPreferences("DEVICE_SETTING", 0);
		SharedPreferences.Editor editor = pref_depth_depth.edit();
		editor.putInt("Depth", (int)GlobalVars.depth);
		editor.putInt("FL", GlobalVars.fl);
		editor.putInt("TGC1", GlobalVars.tgc[0]);
		editor.putInt("TGC2", GlobalVars.tgc[1]);
		editor.putInt("TGC3", GlobalVars.tgc[2]);
		editor.putInt("TGC4", GlobalVars.tgc[3]);
		editor.putInt("DR", GlobalVars.dr);
		editor.commit();

		if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null){
			synchronized (GlobalVars.fileCacheItem) {
				if(GlobalVars.fileCacheItem.length() > GlobalVars.recordSize*1048576L){
					TestActivity.RecordStop(0);
				}
			}
		}
		
		if(GlobalVars.controlSocket != null)
		GlobalVars.controlSocket.sendFreezeScanCommand();
		
		GlobalVars.MainAlive = false;
		
		Log.e("TimeCheck","GlobalVars.MainAlive:" + GlobalVars.MainAlive);
		
		if(GlobalVars.controlSocket!=null){
			GlobalVars.controlSocket.setClose(true);
		}
		
		GlobalVars.controlSocket=null;
		GlobalVars.clinicianInfo = null;
		// Unlike the dialog path, jni is not set to null here, since the process is killed two
		// lines later.
		GlobalVars.jni.DicomServerDestroy();
		GlobalVars.am.finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
