package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FullSettingActivity extends BaseActivity
{

	Context context;
	@SuppressLint("HandlerLeak")
	Handler backupHandler;
	ListView importList;
	ImportFileListADT importAdapter;
	ArrayList<File> mFilelist;
	File mCurrFile;
	UsageView useView, useViewb;
	TextView txt_usage, txt_freespace, txt_other;
	TextView txt_usageb, txt_freespaceb, txt_otherb;

	/*
	 * Lists the parent folder, the subfolders and the .hca/.hcb files of a folder for importing.
	 */
	void getDir(String dirPath) {
		mFilelist = new ArrayList<File>();
		mFilelist.clear();
		File f = new File(dirPath);
		File[] files = f.listFiles();
		// dirPath must name a readable directory that has a parent, or listFiles or getParent
		// returns null and this throws. Entries sort by path name.
		Arrays.sort(files, 0, files.length);
		File parent = new File(f.getParent());
		// The parent folder always sits first, ahead of the filtered entries.
		mFilelist.add(parent);
		mCurrFile = f;
		for( int i = 0; i < files.length; i++) {
			File file = files[i];
			if( file.isHidden() ) {
				continue;
			}
			String fileStr = file.getName();
			// Names must be longer than the four-character extension, so a file named just ".hca"
			// is skipped. The match is case-sensitive.
			if( fileStr.length() > 4 && !file.isDirectory() ) {
				String fileStr2 = fileStr.substring(fileStr.length()-4, fileStr.length());
				if( fileStr2.equals(".hca") || fileStr2.equals(".hcb") ) {
					mFilelist.add(file);
				}
			} else if( file.isDirectory() ) {
				mFilelist.add(file);
			}
		}
		importAdapter = new ImportFileListADT(context, R.layout.file_row, mFilelist, backupHandler);
		importList.setAdapter(importAdapter);
		importAdapter.notifyDataSetChanged();
	}

	/*
	 * This section takes the total storage space available and the total memory in use and will display to the user the information as different graphics.
	 */ 
	@SuppressWarnings("deprecation")
	public void setUseage() {
		try {
			String totalFree, totalUsed, totalOther;
			long free;
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			if( android.os.Build.VERSION.SDK_INT < 18 ) {
				// Before API 18 both getters return int, so each is cast to long before
				// multiplying to avoid overflow.
				free = (long)statFs.getFreeBlocks() * (long)statFs.getBlockSize();
			} else {
				free = statFs.getAvailableBytes();
			}
			// Switches to GB only above 1024 whole MB. For example, 1536 MB prints "1.50 GB",
			// while exactly 1024 MB prints "1024 MB".
			if (free / 1024 / 1024 > 1024) {
				double mu1 = (double)free;
				double mu2 = mu1/1024/1024/1024;
				totalFree = String.format("%.2f", mu2)+" GB";
			}
			else
				totalFree = free / 1024 / 1024+" MB";
			txt_freespace.setText(context.getString(R.string.FREESPACE)+":"+totalFree);
			txt_freespaceb.setText(context.getString(R.string.FREESPACE)+":"+totalFree);
			GlobalVars.totalSize = Utils.getTotalExternalMemorySize();
			GlobalVars.freeSize = Utils.getFreeExternalMemorySize();
			GlobalVars.usedSize = Utils.folderMemoryCheck(context.getFilesDir().getAbsolutePath());
			if (GlobalVars.usedSize / 1024 / 1024 > 1024) {
				double mu1 = (double)GlobalVars.usedSize;
				double mu2 = mu1/1024/1024/1024;
				totalUsed = String.format("%.2f", mu2)+" GB";
			}
			else
				totalUsed = GlobalVars.usedSize / 1024 / 1024 +" MB";
			txt_usage.setText(getString(R.string.SPACE_USEAGE)+":"+totalUsed);
			txt_usageb.setText(getString(R.string.SPACE_USEAGE)+":"+totalUsed);
			// Space not free and not in app files, e.g. 32 GB total minus 10 GB free minus 2 GB
			// used leaves 20 GB.
			long otherSize = GlobalVars.totalSize-GlobalVars.freeSize-GlobalVars.usedSize;
			if (otherSize / 1024 / 1024 > 1024) {
				double total1 = (double)otherSize;
				double total2 = total1/1024/1024/1024;
				totalOther = String.format("%.2f", total2)+" GB";
			}
			else
				totalOther = otherSize/1024/1024+" MB";
			txt_other.setText(getString(R.string.SPACE_OTHER)+":"+totalOther);
			txt_otherb.setText(getString(R.string.SPACE_OTHER)+":"+totalOther);
			useView.refresh();
			useViewb.refresh();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
