/*
 * Application subclass that publishes itself through GlobalVars.appContext on creation. For the
 * life of the process it listens for screen-on and screen-off broadcasts, and writes each one as a
 * timestamped AppLog entry through GlobalVars.jni whenever that bridge is set. It also offers a
 * static helper that relaunches the launcher activity in a fresh task and ends the process. A
 * second helper fills a caller-supplied dialog with a title, a body and an OK button.
 */
package com.obbebex.android.hermione.common;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.hermionedroid_ce.R;

public class SononApplicaion extends Application
{
	Dialog mDlg;

	/**
	 * Resolves the package's launch intent and wraps its component in a restart-task intent. The
	 * activity start must be issued before System.exit(0) ends the current process.
	 */
	public static void restartApp(Context context)
	{
		Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName mComponentName = mStartActivity.getComponent();
		Intent mIntent = Intent.makeRestartActivityTask(mComponentName);
		context.startActivity(mIntent);
		System.exit(0);
	}

	public static final String TAG = "SCREEN";

	private IntentFilter scrOnFilter;
	private IntentFilter scrOffFilter;
	private BroadcastReceiver scrOnReceiver;
	private BroadcastReceiver scrOffReceiver;


	/**
	 * Wall-clock milliseconds, set at creation and refreshed on every screen-off broadcast.
	 */
	private long pauseTime;
	@Override
	public void onCreate()
	{
		super.onCreate();
		GlobalVars.appContext = this;

		pauseTime = System.currentTimeMillis();

		scrOnReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.e(TAG, "SCREEN On");
				// A broadcast can arrive before the native bridge is assigned, so the log entry is
				// skipped while GlobalVars.jni is null.
				if (GlobalVars.jni != null)
				{
					AppLog item = new AppLog();
					item.timestamp = System.currentTimeMillis();
					item.log = getString(R.string.str_log_screen_on);
					GlobalVars.jni.UpsertAppLog(item);
				}
			}
		};
		scrOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		scrOffReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.e(TAG, "SCREEN OFF");
				pauseTime = System.currentTimeMillis();
				if (GlobalVars.jni != null)
				{
					AppLog item = new AppLog();
					item.timestamp = System.currentTimeMillis();
					item.log = getString(R.string.str_log_screen_off);
					GlobalVars.jni.UpsertAppLog(item);
				}
			}
		};
		scrOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Screen on and off broadcasts reach only receivers registered in code, so both are
		// registered here at application start.
		registerReceiver(scrOnReceiver, scrOnFilter);
		registerReceiver(scrOffReceiver, scrOffFilter);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		unregisterReceiver(scrOnReceiver);
		unregisterReceiver(scrOffReceiver);
	}

	/**
	 * The no-title feature must be requested before setContentView. The body is padded with a
	 * blank line above and below, and any exception while building or showing the dialog is
	 * printed and swallowed.
	 */
	protected void showSimpleMessage(String msg, String detailmsg, final Dialog dlg)
	{
		try
		{
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dlg_showmsg);
			TextView txt = (TextView) dlg.findViewById(R.id.d_txt_title);
			txt.setText(msg);
			txt = (TextView) dlg.findViewById(R.id.d_txt_content);
			txt.setText("\n" + detailmsg + "\n");

			Button btncell = (Button) dlg.findViewById(R.id.d_btn_ok);
			btncell.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});

			dlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
