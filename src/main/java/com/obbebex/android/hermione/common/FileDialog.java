/*
 * Shows a folder picker dialog that lists only non-hidden subdirectories, with the parent folder
 * as the first row, and lets the user walk into folders, make a new one and confirm. getDir
 * refills the shared mFilelist and rebuilds the FileListADT adapter; both the item listener and
 * the create-folder branch call it to move or refresh. mCurrFile holds the folder last listed.
 * Pressing OK sends message 10, carrying mCurrFile and the isDicom flag (1 or 0 in arg1), to the
 * caller's handler and closes the dialog. The constructor shows the dialog itself.
 */
package com.obbebex.android.hermione.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends Dialog implements View.OnClickListener{
	Context ctx;
	EditText edt_content;
	Dialog mDlg, createDlg;
	InputMethodManager mImm;
	TextView txt_title, txt_path;
	Handler returnHandler;
	File mCurrFile;
	List<File> mFilelist;
	ListView fileListView;
	FileListADT fileADT;
	Button btn_cancel, btn_ok, btn_create, btn_Createcancel, btn_Createok;
	String CreateFileName;
	String path;
	int isDicom=0;

	/**
	 * This handler has only an empty default case, so the messages the adapter sends to it (1200,
	 * 1300, 1400) have no effect.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			default:
				break;
			}
		}
	};

	/**
	 * getDir runs before txt_path is looked up. The path label starts at "/" whatever folder path
	 * names, and it changes only when the user opens a folder.
	 */
	public FileDialog(Handler h, Context ctx, String title, Dialog d,
			boolean isDicom, String path) {
		super(ctx);
		this.ctx = ctx;
		returnHandler = h;
		mFilelist = new ArrayList<File>();
		mDlg = d;
	

		// init layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_filelist);

		// title
		txt_title = (TextView) findViewById(R.id.d_txt_title);
		txt_title.setText(title);

		// path
		this.path = path;

		// list
		fileListView = (ListView) findViewById(R.id.d_list);
		fileListView.setOnItemClickListener(mItemClickListener);

		getDir(this.path);

		txt_path = (TextView) findViewById(R.id.d_txt_path);
		txt_path.setText("/");
		

		// button
		btn_create = (Button) findViewById(R.id.d_btn_create);
		btn_ok = (Button) findViewById(R.id.d_btn_ok);
		btn_cancel = (Button) findViewById(R.id.d_btn_cancel);

		// listener
		btn_cancel.setOnClickListener(this);
		btn_create.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		if (isDicom)
			this.isDicom = 1;

		// show
		show();

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Only directory rows react. Choosing the parent of external storage stops navigation there:
	 * it shows "/" and does not relist. Otherwise the label shows the path with the external
	 * storage prefix removed; with storage at /sdcard, for example, /sdcard/DCIM shows "/DCIM" and
	 * storage itself shows "/". An unreadable folder brings up an alert naming it instead.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			File file = mFilelist.get(position);

			if (file.isDirectory()) {
				if (file.canRead()) {
					// back parents
					if (file.getAbsolutePath().equals(
							Environment.getExternalStorageDirectory()
									.getParent()))
					{
						Log.e("TimeCheck", "1 ");
						txt_path.setText("/");
						return;	
					}
				
					txt_path.setText(""
							+ file.getAbsolutePath().replace(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath(), ""));
					
					if(file.getAbsolutePath().equals(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()))
					{
						Log.e("TimeCheck", "2 ");
						txt_path.setText("/");
					}
					
					getDir(mFilelist.get(position).getAbsolutePath());
				} else {
					new AlertDialog.Builder(ctx)
							.setTitle(
									String.format(
											ctx.getString(R.string.DLG_MSG_CANT_SELECT),
											file.getName()))
							.setPositiveButton(
									ctx.getString(R.string.btn_ok),
									null)
							.show();
				}
			}
		}
	};

	/**
	 * Rebuilds the list for filepath: row 0 is its parent, followed by its non-hidden
	 * subdirectories in File's natural path-name order, and plain files are left out. The path
	 * must have a parent, because new File with a null string throws NullPointerException. Each
	 * call creates a new adapter that shares the same mFilelist object.
	 */
	void getDir(String filepath) {
		mFilelist.clear();

		File f = new File(filepath);
		File[] files = f.listFiles();

		if (files != null && files.length != 0) {
			Arrays.sort(files, 0, files.length);
		}

		// parent
		mFilelist.add(new File(f.getParent()));
		mCurrFile = f;

		// files
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			if (file.isDirectory() && !file.isHidden())
				mFilelist.add(file);
		}
		fileADT = new FileListADT(ctx, R.layout.file_row, mFilelist, handler);
		fileListView.setAdapter(fileADT);
		fileADT.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			
			dismiss();

		} else if (v == btn_create) {
			// create folder
			showCreate();

		} else if (v == btn_Createok) {
			// create folder
			
			CreateFileName ="" +edt_content.getText().toString();
			mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
			
			// The new name is added to the folder shown now. An empty name gives a path equal to
			// that folder, which exists, so the "already exists" alert appears. A failed mkdir is
			// only logged and the list is refreshed anyway; createDlg closes in both branches.
			File mNewFile = new File(mCurrFile.getAbsolutePath() + "/"
					+ CreateFileName);
			boolean isCreated = false;
			if (!mNewFile.exists()) {
				
				Log.e("TimeCheck","mCurrFile.getAbsolutePath()+CreateFileName "+mCurrFile.getAbsolutePath()+""+CreateFileName);
				
				isCreated = mNewFile.mkdir();
				
				Log.e("TimeCheck","mCurrFile.getAbsolutePath() "+isCreated);
				
				getDir(mCurrFile.getAbsolutePath());
			} else {
				new AlertDialog.Builder(ctx)
						.setTitle(
								String.format(
										ctx.getString(R.string.DLG_MSG_CANT_SELECT_ALREADY),
										mNewFile.getName()))
						.setPositiveButton(
								ctx.getString(R.string.btn_ok),
								null)
						.show();
			}
			createDlg.dismiss();
			
		} else if (v == btn_Createcancel) {
			mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
			
			createDlg.dismiss();
			
		} else if (v == btn_ok) {
			Message msg = new Message();
			msg.what = 10;
			// obj is the folder getDir listed last, which is the starting path if the user never
			// moved.
			msg.obj = mCurrFile;
			msg.arg1 = isDicom;
			returnHandler.sendMessage(msg);
			dismiss();
		}
	}

	/**
	 * Builds a new sub-dialog on each call. btn_Createok, btn_Createcancel, edt_content and mImm
	 * are set only here, so onClick can reach their branches only after this has run.
	 */
	public void showCreate() {
		createDlg = new Dialog(ctx);
		mImm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		createDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createDlg.setContentView(R.layout.dlg_editcancel);

		TextView title = (TextView) createDlg.findViewById(R.id.d_txt_title);
		title.setText(ctx.getString(R.string.DLG_TITLE_CREATE_FOLDER));

		edt_content = (EditText) createDlg.findViewById(R.id.d_edt_content);
		edt_content.setText("");

		btn_Createok = (Button) createDlg.findViewById(R.id.d_btn_ok);
		btn_Createok.setText(ctx.getString(R.string.BTN_CREATE));
		btn_Createok.setOnClickListener(this);

		btn_Createcancel = (Button) createDlg.findViewById(R.id.d_btn_cancel);
		btn_Createcancel.setText(ctx.getString(R.string.btn_cancel));
		btn_Createcancel.setOnClickListener(this);

		createDlg.show();
	}
}
