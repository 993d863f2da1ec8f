/*
 * Keeps the app's records in the SQLite file "hermione.db" at schema version 15, through one
 * helper that opens a writable handle when it is built and stores it in a shared field that every
 * query method uses. It covers snapshots, application info, studies, the send list, patients and
 * clinicians. Most create and update methods write a row and then read it back by key, so the
 * object they return holds what was stored rather than the argument. Rows become objects by
 * reading cursor columns by position. Every cursor is closed before the method returns, except in
 * getAllSnapshotsToCursor, which hands its cursor to the caller.
 */
package com.obbebex.android.hermione.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbebex.android.hermione.common.SendItem;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper only to open the file; onCreate and onUpgrade run no statements, so
 * nothing in this class creates or alters tables.
 */
public class HermioneDAO extends SQLiteOpenHelper
{
	Context ctx;
	/**
	 * Writable handle shared by all query methods; set in the constructor and again by open(). It
	 * is protected, so subclasses use the same handle.
	 */
	protected SQLiteDatabase	database;

	public HermioneDAO(Context context)
	{
		// The helper compares 15 with the version stored in the file and calls onCreate or
		// onUpgrade when needed. Calling getWritableDatabase right after means this happens during
		// construction.
		super(context, "hermione.db", null, 15);
		ctx = context; 
		database = getWritableDatabase();
	}
	public void excuteSQL(String sql)
	{
		// The statement text runs as given, with no bind arguments and no result.
		database.execSQL(sql);
	}
	// walks the result rows without reading them; the returned cursor is already closed
	public Cursor excuteSelectSQL(String sql)
	{
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		    int colCount = cursor.getColumnCount();
		    String[] colNames = cursor.getColumnNames();
		    for (int i = 0; i < colNames.length; i++)
		    {
		    }
		    cursor.moveToNext();
		}
		cursor.close();
		return cursor;
	}
	
	// returns 1 if any row has 1 in its first column, otherwise 0
	public int CheckTable(String sql)
	{
		// The query's first column is read as an int on each row. For example, rows (0),(1),(0)
		// give 1. An empty result gives 0, because the loop never runs when the cursor is already
		// after the last row.
		Cursor cursor = database.rawQuery(sql, null);
		
		cursor.moveToFirst();
		int column = 0;
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == 1)
			{
				column = 1;
			}
		    cursor.moveToNext();
		}
		cursor.close();
		return column;
	}
	
	public void tempUpdate()
	{
		// Only writes a log line; no table is touched.
		Log.i("TimeCheck", "tempUpdate()");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(HermioneDAO.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
	}
	
	public void open() throws SQLException {
	    // Fetches the writable handle into database again, for use after the handle was closed.
	    database = getWritableDatabase();
	}
	
	// ========================= SnapshotInformation ========================
	
	public LegacySnapshotInformation createSnapshotInfo(LegacySnapshotInformation snap)
	{
		// Builds the column values for a new snapshot row, inserts it, then reads the row back by
		// the returned id.
		ContentValues values = new ContentValues();
		values.put("date_time", snap.getDate());
		// Maps the snapshot type to the stored flag: 1 stays 1, 2 stays 2 because the else-if
		// skips it, and any other value is stored as 0. For example, type 5 is saved as 0 and is
		// read back as 0.
		int isTrue = 2;
		if(snap.getSnapType() == 1)
		{
			isTrue = 1;
		}
		else if(snap.getSnapType() != 2)
		{
			isTrue = 0;
		}
		values.put("is_true_if_image", isTrue);
		values.put("path", snap.getPath());
		values.put("patient_id", snap.getPatientRecordID());
		values.put("dcmpath", snap.getDcm());
		values.put("jpgpath", snap.getJpg());
		values.put("mp4path", snap.getMp4());
		// insert returns the new row id, or -1 if it fails. That number goes straight into the "id
		// = " filter of the read-back.
		long recordID = database.insert("snapshot_information", null, values);
		Cursor cursor = database.query("snapshot_information", HermioneDAOConstants.SNAPSHOT_INFO_COLUMNS, "id = " + recordID,
		        null, null, null, null);		  
		 
		// extractSnapshotInfoRecord reads from the current row without checking, so the cursor has
		// to be placed on a row first.
		cursor.moveToFirst();
		 
		// grab and return this record
		LegacySnapshotInformation snapInfo = extractSnapshotInfoRecord(cursor);
		cursor.close();
		return snapInfo;
	}
	// ========================= ApplicationInformation ========================
	
	public ApplicationInformation createApplicationInfo(ApplicationInformation appInfo)
	{
		// Inserts a new application row, but the read-back always asks for idx 1. After more than
		// one insert it therefore returns whichever row has idx 1, and it returns null if no row
		// has that idx.
		ContentValues values = new ContentValues();
		values.put("organization", appInfo.getOrganiztion());
		values.put("serial", appInfo.getSerial());
		values.put("passwd" , appInfo.getPasswd());
		values.put("email" , appInfo.getEmail());
		// The version numbers are boxed to Integer so that put stores them as numbers.
		values.put("majorversion", Integer.valueOf(appInfo.getMajorVerion()));
		values.put("minorversion" , Integer.valueOf(appInfo.getMinorVerion()));
		database.insert("applicationInfo", null, values);
		String sql = "select * from applicationInfo where idx = 1";
		Cursor cursor = database.rawQuery(sql, null);
	    cursor.moveToFirst();
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    else
	    {
	    	ApplicationInformation ai = new ApplicationInformation();
	    	// select * is read by position, so indices 0 to 6 depend on the table's column order:
	    	// index, organization, serial, passwd, email, major, minor.
	    	ai.setIndex(cursor.getInt(0));
	    	ai.setOrganization(cursor.getString(1));
	    	ai.setSerial(cursor.getString(2));
	    	ai.setPasswd(cursor.getString(3));
	    	ai.setEmail(cursor.getString(4));
	    	ai.setMajorVerion(cursor.getInt(5));
	    	ai.setMinorVerion(cursor.getInt(6));
	    	cursor.close();
	    	return ai;
	    }
	}

	
	// ========================= StudyInformation ========================
	
	public StudyInformation createStudyInfo(StudyInformation studyInfo)
	{
		// Works as an upsert. If a row with this studyid already exists, the call goes to
		// updateStudyInfo. Otherwise it inserts a row and reads it back.
		String sql = "select * from study_info where studyid = ?";
	    Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(studyInfo.getStudyID()) });
	    
	    cursor.moveToFirst();
	    
	    if (cursor.getCount() != 0)
	    {
	    	// The cursor is closed before the call goes to updateStudyInfo, which opens its own.
	    	cursor.close();
	    	Log.e("TimeCheck", studyInfo.getStudyID()+" is Duplicated, going to upDateInfo ");
	    	return updateStudyInfo(studyInfo);
	    }
	    else
	    {
			ContentValues values = new ContentValues();
			values.put("pid", studyInfo.getPID());
			values.put("pname", studyInfo.getPatientName());
			values.put("path", studyInfo.getPath());
			values.put("petname", studyInfo.getPetName());
			values.put("studyid", studyInfo.getStudyID());
			values.put("studyname", studyInfo.getStudyName());
			values.put("series1id", studyInfo.getSeries1ID());
			
			database.insert("study_info", null, values);
			 
		    // The first cursor is closed before the variable is reused for the read-back query.
		    cursor.close();
		    sql = "select * from study_info where studyid = ?";
		    cursor = database.rawQuery(sql, new String[] { String.valueOf(studyInfo.getStudyID()) });
		    
		    cursor.moveToFirst();
		    
		    if (cursor.getCount() == 0)
		    {
		    	cursor.close();
		    	return null;
		    }
		    else
		    {
		    	StudyInformation orginfo = new StudyInformation();
		    	// Column 0 is not read. Positions 1 to 7 map to pid, pname, path, petname,
		    	// studyid, studyname and series1id, in the same way in every study reader here.
		    	orginfo.setPID(cursor.getString(1));
		    	orginfo.setPatientName(cursor.getString(2));
		    	orginfo.setPath(cursor.getString(3));
		    	orginfo.setPetName(cursor.getString(4));
		    	orginfo.setStudyID(cursor.getString(5));
		    	orginfo.setStudyName(cursor.getString(6));
		    	orginfo.setSeries1ID(cursor.getString(7));
		    	cursor.close();		    	
		    	return orginfo;
		    }
	    }
	}
	
	/**
	 * Rewrites every row whose studyid matches, then returns the first matching row, or null if
	 * none exists.
	 */
	public StudyInformation updateStudyInfo(StudyInformation studyInfo)
	{
		ContentValues values = new ContentValues();
		values.put("pid", studyInfo.getPID());
		values.put("pname", studyInfo.getPatientName());
		values.put("path", studyInfo.getPath());
		values.put("petname", studyInfo.getPetName());
		values.put("studyid", studyInfo.getStudyID());
		values.put("studyname", studyInfo.getStudyName());
		values.put("series1id", studyInfo.getSeries1ID());
				
		// String.valueOf on a null studyid yields the text "null", so a null id matches only rows
		// whose studyid is that literal text.
		database.update("study_info", values, "studyid = ?", new String[] { String.valueOf(studyInfo.getStudyID()) });
		String sql = "select * from study_info where studyid = ?";
	    Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(studyInfo.getStudyID()) });
	    
	    cursor.moveToFirst();
	    
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    else
	    {
	    	StudyInformation orginfo = new StudyInformation();
	    	orginfo.setPID(cursor.getString(1));
	    	orginfo.setPatientName(cursor.getString(2));
	    	orginfo.setPath(cursor.getString(3));
	    	orginfo.setPetName(cursor.getString(4));
	    	orginfo.setStudyID(cursor.getString(5));
	    	orginfo.setStudyName(cursor.getString(6));
	    	orginfo.setSeries1ID(cursor.getString(7));
	    	cursor.close();	
	    	return orginfo;
	    }
	}
	
	/**
	 * If several rows share the studyid, only the first one the cursor returns is mapped.
	 */
	public StudyInformation getStudyInfo(String studyID)
	{
		String sql = "select * from study_info where studyid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(studyID) });
	    cursor.moveToFirst();
		if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
		 
		// grab and return this record
    	StudyInformation orginfo = new StudyInformation();
    	orginfo.setPID(cursor.getString(1));
    	orginfo.setPatientName(cursor.getString(2));
    	orginfo.setPath(cursor.getString(3));
    	orginfo.setPetName(cursor.getString(4));
    	orginfo.setStudyID(cursor.getString(5));
    	orginfo.setStudyName(cursor.getString(6));
    	orginfo.setSeries1ID(cursor.getString(7));

		cursor.close();
		return orginfo;
	}
	
	/**
	 * The query has no ORDER BY, so the list follows whatever row order SQLite returns.
	 */
	public List<StudyInformation> getAllStudyInfo() {
		List<StudyInformation> orginfos = new ArrayList<StudyInformation>();
		String sql = "select * from study_info";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			StudyInformation orginfo = new StudyInformation();
	    	orginfo.setPID(cursor.getString(1));
	    	orginfo.setPatientName(cursor.getString(2));
	    	orginfo.setPath(cursor.getString(3));
	    	orginfo.setPetName(cursor.getString(4));
	    	orginfo.setStudyID(cursor.getString(5));
	    	orginfo.setStudyName(cursor.getString(6));
	    	orginfo.setSeries1ID(cursor.getString(7));
			orginfos.add(orginfo);
			cursor.moveToNext();
		}
		cursor.close();
		return orginfos;
	}
	
	// ========================= End StudyInformation ========================
	
	// ========================= SendlistInformation ========================
	public SendItem createSendlist(SendItem item)
	{
		// The item's status is stored in the "sended" column. The read-back uses SQLite's implicit
		// rowid, so it finds the inserted row whatever key column the table declares.
		ContentValues values = new ContentValues();
		values.put("pid", item.getPID());
		values.put("path", item.getPath());
		values.put("sended", item.getStatus());
		values.put("studyid", item.getStudyID());		
		values.put("instanceid", item.getInstanceid());
		values.put("snapid", item.getSnapId());
		
		long recordID = database.insert("sendlist_info", null, values);
		 
		String sql = "select * from sendlist_info where rowid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(recordID) });
	    cursor.moveToFirst();
	    // When insert fails and returns -1, no row has rowid -1, so the method returns null.
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    SendItem orgitem = new SendItem();
    	// Column 0 is skipped. Positions 1 to 6 map to pid, path, sended, studyid, instanceid and
    	// snapid in every send-list reader.
    	orgitem.setPID(cursor.getString(1));
    	orgitem.setPath(cursor.getString(2));
    	orgitem.setStatus(cursor.getString(3));
    	orgitem.setStudyID(cursor.getString(4));	
    	orgitem.setInstanceid(cursor.getString(5));
    	orgitem.setSnapId(cursor.getString(6));		
		cursor.close();
		return orgitem;
	}
	
	/**
	 * Matches on instanceid, so every row with that instanceid gets the same values. The first row
	 * found afterwards is returned, or null if none matched.
	 */
	public SendItem updateSendInfo(SendItem item)
	{
		ContentValues values = new ContentValues();
		values.put("pid", item.getPID());
		values.put("path", item.getPath());
		values.put("sended", item.getStatus());
		values.put("studyid", item.getStudyID());		
		values.put("instanceid", item.getInstanceid());
		values.put("snapid", item.getSnapId());
		
		database.update("sendlist_info", values, "instanceid = ?", new String[] { String.valueOf(item.getInstanceid()) });
		 
		String sql = "select * from sendlist_info where instanceid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(item.getInstanceid()) });
	    cursor.moveToFirst();
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    SendItem orgitem = new SendItem();
    	orgitem.setPID(cursor.getString(1));
    	orgitem.setPath(cursor.getString(2));
    	orgitem.setStatus(cursor.getString(3));
    	orgitem.setStudyID(cursor.getString(4));	
    	orgitem.setInstanceid(cursor.getString(5));
    	orgitem.setSnapId(cursor.getString(6));		
		cursor.close();
		return orgitem;
	}
	
	/**
	 * Returns only the first row with this instanceid, or null.
	 */
	public SendItem getSendInfobyIns(String instanceid)
	{
		String sql = "select * from sendlist_info where instanceid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(instanceid) });
	    cursor.moveToFirst();
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    SendItem orgitem = new SendItem();
    	orgitem.setPID(cursor.getString(1));
    	orgitem.setPath(cursor.getString(2));
    	orgitem.setStatus(cursor.getString(3));
    	orgitem.setStudyID(cursor.getString(4));	
    	orgitem.setInstanceid(cursor.getString(5));
    	orgitem.setSnapId(cursor.getString(6));		
		cursor.close();
		return orgitem;
	}

	/**
	 * Returns only the first row with this snapid. getAllSendInfobySnapID returns all of them.
	 */
	public SendItem getSendInfobySnap(String snapid)
	{
		String sql = "select * from sendlist_info where snapid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(snapid) });
	    cursor.moveToFirst();
	    if (cursor.getCount() == 0)
	    {
	    	cursor.close();
	    	return null;
	    }
	    SendItem orgitem = new SendItem();
    	orgitem.setPID(cursor.getString(1));
    	orgitem.setPath(cursor.getString(2));
    	orgitem.setStatus(cursor.getString(3));
    	orgitem.setStudyID(cursor.getString(4));	
    	orgitem.setInstanceid(cursor.getString(5));
    	orgitem.setSnapId(cursor.getString(6));		
		cursor.close();
		return orgitem;
	}

	/**
	 * Reads every send-list row in the order the query returns them.
	 */
	public List<SendItem> getAllSendInfo()
	{
		List<SendItem> items = new ArrayList<SendItem>();
		String sql = "select * from sendlist_info";
		Cursor cursor = database.rawQuery(sql, null);
	    cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SendItem orgitem = new SendItem();
	    	orgitem.setPID(cursor.getString(1));
	    	orgitem.setPath(cursor.getString(2));
	    	orgitem.setStatus(cursor.getString(3));
	    	orgitem.setStudyID(cursor.getString(4));
	    	orgitem.setInstanceid(cursor.getString(5));
	    	orgitem.setSnapId(cursor.getString(6));
			items.add(orgitem);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}
	/**
	 * Returns all send-list rows for one study; an unknown study gives an empty list, not null.
	 */
	public List<SendItem> getAllSendInfo(String studyID)
	{
		String sql = "select * from sendlist_info where studyid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(studyID) });
		
	  List<SendItem> items = new ArrayList<SendItem>();
	  cursor.moveToFirst();
	  while (!cursor.isAfterLast()) {
	      SendItem item = new SendItem();
	      item.setPID(cursor.getString(1));
	      item.setPath(cursor.getString(2));
	      item.setStatus(cursor.getString(3));
	      item.setStudyID(cursor.getString(4));
	      item.setInstanceid(cursor.getString(5));
	      item.setSnapId(cursor.getString(6));
	      items.add(item);
	      cursor.moveToNext();
	  }
	  cursor.close();
	  return items;
	}
	public List<SendItem> getAllSendNotSendInfo(String studyID)
	{
		// The sended column is compared with the literal text 'false', so only rows whose stored
		// status is exactly "false" come back. A row holding "False" or "0" is left out.
		String sql = "select * from sendlist_info where studyid = ? and sended='false'";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(studyID) });
		
	  List<SendItem> items = new ArrayList<SendItem>();
	  cursor.moveToFirst();
	  while (!cursor.isAfterLast()) {
	      SendItem item = new SendItem();
	      item.setPID(cursor.getString(1));
	      item.setPath(cursor.getString(2));
	      item.setStatus(cursor.getString(3));
	      item.setStudyID(cursor.getString(4));
	      item.setInstanceid(cursor.getString(5));
	      item.setSnapId(cursor.getString(6));
	      items.add(item);
	      cursor.moveToNext();
	  }
	  cursor.close();
	  return items;
	}
	/**
	 * Returns every row with this snapid, where getSendInfobySnap keeps only the first.
	 */
	public List<SendItem> getAllSendInfobySnapID(String snapID)
	{
		String sql = "select * from sendlist_info where snapid = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(snapID) });
		
	  List<SendItem> items = new ArrayList<SendItem>();
		cursor.moveToFirst();
	  while (!cursor.isAfterLast()) {
	      SendItem item = new SendItem();
	      item.setPID(cursor.getString(1));
	      item.setPath(cursor.getString(2));
	      item.setStatus(cursor.getString(3));
	      item.setStudyID(cursor.getString(4));
	      item.setInstanceid(cursor.getString(5));
	      item.setSnapId(cursor.getString(6));
	      items.add(item);
	      cursor.moveToNext();
	  }
	  cursor.close();
	  return items;
	}
	public void deleteSendInfo(SendItem item)
	{
		String deletePath = item.getPath();
		// Deletes by path, not by instance, so every send-list row sharing this path is removed.
		// For example, two entries pointing at one file both go.
		database.delete("sendlist_info", "path = ?", new String[] { String.valueOf(deletePath) });
	}
	
	public void deleteStudyInfo(StudyInformation item)
	{
		String deleteStudyID = item.getStudyID();
		// Removes study rows by studyid only. Send-list and patient rows that carry the same
		// studyid are not touched here.
		database.delete("study_info", "studyid = ?", new String[] { String.valueOf(deleteStudyID) });
	}
	// ========================= End SendlistInformation ========================
	
	// ========================= AppInformation ========================
	
		public ApplicationInformation getAppInfo( )
		{
			// Reads the same idx 1 row as createApplicationInfo; the empty case returns null.
			String sql = "select * from applicationInfo where idx=1";
			Cursor cursor = database.rawQuery(sql, null);
			
			cursor.moveToFirst();
			ApplicationInformation appInfo = new ApplicationInformation();
			
			if (cursor.getCount() == 0)
		    {
		    	cursor.close();
		    	return null;
		    }
			appInfo.setIndex(cursor.getInt(0));
			appInfo.setOrganization(cursor.getString(1));
			appInfo.setSerial(cursor.getString(2));
			appInfo.setPasswd(cursor.getString(3));
			appInfo.setEmail(cursor.getString(4));
			appInfo.setMajorVerion(cursor.getInt(5));
			appInfo.setMinorVerion(cursor.getInt(6));
			cursor.close();
			return appInfo;
		}
	
	// ========================= End AppInformation ========================
	
	private LegacySnapshotInformation extractSnapshotInfoRecord(Cursor cursor)
	{
		// Maps the current row by position, so the cursor must come from a query on
		// SNAPSHOT_INFO_COLUMNS and sit on a row. Positions 0 to 7 are record id, path, type flag,
		// date, patient id, dcm, jpg and mp4. The type read back is the stored 0/1/2 flag.
		LegacySnapshotInformation sii = new LegacySnapshotInformation();

		sii.setRecordID(cursor.getLong(0));
		sii.setPath(cursor.getString(1));
		sii.setSnapType(cursor.getInt(2));
		sii.setDate(cursor.getString(3));
		sii.setPatientRecordID(cursor.getLong(4));
		sii.setDcm(cursor.getString(5));
		sii.setJpg(cursor.getString(6));
		sii.setMp4(cursor.getString(7));
		
		return sii;
	}
	
	public void deleteSnapshot(LegacySnapshotInformation si)
	{
		long id = si.getRecordID();
		 
		  // The id is a long joined into the where text, so the clause holds only a number.
		  database.delete("snapshot_information", "id = " + id, null);
	}
	
	public LegacySnapshotInformation updateSnapshotInfo(LegacySnapshotInformation si)
	{
		ContentValues values = new ContentValues();
		values.put("date_time", si.getDate());
		// Uses the same type-to-flag mapping as createSnapshotInfo, so a snapshot keeps its flag
		// when it is saved again.
		int isTrue = 2;
		if(si.getSnapType() == 1)
		{
			isTrue = 1;
		}
		else if(si.getSnapType() != 2)
		{
			isTrue = 0;
		}
		values.put("is_true_if_image", isTrue);
		values.put("path", si.getPath());
		values.put("patient_id", si.getPatientRecordID());
		values.put("dcmpath", si.getDcm());
		values.put("jpgpath", si.getJpg());
		values.put("mp4path", si.getMp4());
		database.update("snapshot_information", values, "id=" + si.getRecordID(), null);
		// The record must exist. Unlike the study and send lookups, there is no count check before
		// the extraction below, so the record id has to name a stored row.
		Cursor cursor =  database.query("snapshot_information", HermioneDAOConstants.SNAPSHOT_INFO_COLUMNS, "id = " + si.getRecordID(),
		          null, null, null, null);
		 cursor.moveToFirst();
		 
		// grab and return this record
		LegacySnapshotInformation snapInfo = extractSnapshotInfoRecord(cursor);
		cursor.close();
		return snapInfo;
	}

	public Cursor getAllSnapshotsToCursor()
	{
		  // Returns the cursor still open and placed before the first row; the caller must move
		  // and close it.
		  Cursor cursor = database.query("snapshot_information", HermioneDAOConstants.SNAPSHOT_INFO_COLUMNS, null,
		        null, null, null, null);

		  return cursor;
	}
	
	public List<LegacySnapshotInformation> getAllSnapshots()
	{
		  Cursor cursor = database.query("snapshot_information", HermioneDAOConstants.SNAPSHOT_INFO_COLUMNS, null,
		        null, null, null, null);
		 
		 List<LegacySnapshotInformation> snis = new ArrayList<LegacySnapshotInformation>();
		 
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		      LegacySnapshotInformation si = extractSnapshotInfoRecord(cursor);
		      snis.add(si);
		      cursor.moveToNext();
		  }
		  // Make sure to close the cursor
		  cursor.close();
		  return snis;
	}
	
	public List<LegacySnapshotInformation> getSnapshots(String patiendID)
	{
		// The patient id is bound as a string argument and compared with the patient_id column.
		Cursor cursor = database.query("snapshot_information", HermioneDAOConstants.SNAPSHOT_INFO_COLUMNS, "patient_id = ?", 
				new String[] { String.valueOf(patiendID) }, null, null, null);
		
		 List<LegacySnapshotInformation> snis = new ArrayList<LegacySnapshotInformation>();
		 
		 // Fills the list in reverse query order: rows A, B, C give C, B, A. On an empty result
		 // moveToLast fails and leaves the cursor before the first row, so the loop is skipped and
		 // the list is empty.
		 cursor.moveToLast();
		  // walk from the last row to the first
		  while (!cursor.isBeforeFirst()) {
			  LegacySnapshotInformation si = extractSnapshotInfoRecord(cursor);
		      snis.add(si);
		      cursor.moveToPrevious();
		  }
		  cursor.close();
		  return snis;
	}


	// ========================= PatientInformationTable
	public LegacyPatientInformation createPatientInfo(LegacyPatientInformation pi)
	{
		ContentValues values = new ContentValues();
		values.put("first_name", pi.getFirstName());
		values.put("last_name", pi.getLastName());
		values.put("doctor", pi.getClinician());
		values.put("patient_id", pi.getPatientID());		
		values.put("notes", pi.getNotes());
		// The date of birth is written with Utils.getSQLDateFormat and parsed back with
		// Utils.extractYYYYMMDD in extractPatientRecord, so the two formats must agree.
		values.put("dob", Utils.getSQLDateFormat(pi.getDob()));
		values.put("facility", pi.getFacility());
		values.put("gender", pi.getGender());
		values.put("profile_pic", pi.getProfileFilesPath());
		values.put("age", pi.getAge());
		values.put("weight", pi.getWeight());
		values.put("height", pi.getHeight());
		values.put("studyid", pi.getStudyID());
		values.put("animalname", pi.getAnimalName());
		Log.i("TimeCehck", "createPatientInfo():"+pi.getProfileFilesPath());
		long recordID = database.insert("patient_information", null, values);
		
		// The new row id is boxed to Long for getPatient. The result is the stored record, or null
		// if the insert produced no matching row.
		return getPatient(recordID);
	}
	
	public LegacyPatientInformation updatePatientInfo(LegacyPatientInformation pi)
	{		
		ContentValues values = new ContentValues();
		values.put("first_name", pi.getFirstName());
		values.put("last_name", pi.getLastName());
		values.put("patient_id", pi.getPatientID());
		values.put("doctor", pi.getClinician());
		values.put("patient_id", pi.getPatientID());		
		values.put("notes", pi.getNotes());
		values.put("dob", Utils.getSQLDateFormat(pi.getDob()));
		values.put("facility", pi.getFacility());
		values.put("gender", pi.getGender());
		values.put("profile_pic", pi.getProfileFilesPath());
		values.put("age", pi.getAge());
		values.put("weight", pi.getWeight());
		values.put("height", pi.getHeight());
		values.put("studyid", pi.getStudyID());
		values.put("animalname", pi.getAnimalName());
		Log.i("TimeCehck", "update():"+pi.getRecordID());		
		// The update runs inside this log call, and its affected-row count is what gets logged.
		// Dropping the log line would drop the update itself.
		Log.i("TimeCehck", "update():"+database.update("patient_information", values, "id=" + pi.getRecordID(), null));
		
		// Reads the row back by the same record id, so the result reflects what the database now
		// holds.
		return getPatient(pi.getRecordID());
	}
	
	private LegacyPatientInformation extractPatientRecord(Cursor cursor)
	{
		LegacyPatientInformation pi = new LegacyPatientInformation();
		
		// Positions 0 to 14 follow PATIENT_INFO_COLUMNS: record id, patient id, names, clinician,
		// notes, dob, facility, gender, profile path, age, weight, height, studyid and animal
		// name.
		pi.setRecordID(cursor.getLong(0));
		pi.setPatientID(cursor.getString(1));
		pi.setFirstName(cursor.getString(2));
		pi.setLastName(cursor.getString(3));
		pi.setClinician(cursor.getString(4));
		pi.setNotes(cursor.getString(5));
		try
		{
			pi.setDob(Utils.extractYYYYMMDD(cursor.getString(6)));
		}
		catch (ParseException e)
		{
			// leave the date of birth unset
		}
		pi.setFacility(cursor.getString(7));
		pi.setGender(cursor.getString(8));
		pi.setProfileFilesPath(cursor.getString(9));
		pi.setAge(cursor.getString(10));
		pi.setWeight(cursor.getString(11));
		pi.setHeight(cursor.getString(12));
		pi.setStudyID(cursor.getString(13));
		pi.setAnimalName(cursor.getString(14));
		return pi;
	}
	
	public void deletePatient(LegacyPatientInformation pi)
	{
		long id = pi.getRecordID();
		 
		  // Deletes only the patient row. Snapshots whose patient_id refers to it stay in
		  // snapshot_information.
		  database.delete("patient_information", "id = " + id, null);
	}

	public List<LegacyPatientInformation> getAllPatients()
	{
		  // Every patient row is mapped with extractPatientRecord in query order.
		  Cursor cursor = database.query("patient_information", HermioneDAOConstants.PATIENT_INFO_COLUMNS, null,
		        null, null, null, null);
		 
		 List<LegacyPatientInformation> pis = new ArrayList<LegacyPatientInformation>();
		 
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		      LegacyPatientInformation pi = extractPatientRecord(cursor);
		      pis.add(pi);
		      cursor.moveToNext();
		  }
		  // Make sure to close the cursor
		  cursor.close();
		  return pis;
	}
	
	public LegacyPatientInformation getPatient(Long patiendID)
	{
		// A null id becomes the text "id = null". That comparison is never true in SQL, so the
		// count is 0 and the method returns null.
		Cursor cursor = database.query("patient_information", HermioneDAOConstants.PATIENT_INFO_COLUMNS, "id = " + patiendID, 
				null, null, null, null);
		
		 cursor.moveToFirst();
		 LegacyPatientInformation patient =  (cursor.getCount() > 0 ? extractPatientRecord(cursor) : null);
		  cursor.close();
		  return patient;
	}

	// =========================  ClinicianInformationTable
	public ClinicianInformation createClinicianInfo(ClinicianInformation ci)
	{
		ContentValues values = new ContentValues();
		// Rows are keyed by userid. The read-back uses getClinician, so if a row with this userid
		// already existed, the first match is returned, which may be the older row.
		values.put("userid", ci.getClinicianId());
		values.put("name", ci.getClinicianName());
		values.put("password", ci.getPassword());
		values.put("reminder", ci.getReminderKey());
		// Level is stored as an Integer here but as a decimal string in updateClinicianInfo.
		values.put("level", Integer.valueOf(ci.getClinicianLevel()));
		values.put("pin", ci.getPIN());
		database.insert("clinician_information", null, values);
		
		return getClinician(ci.getClinicianId());
	}
	
	public ClinicianInformation updateClinicianInfo(ClinicianInformation ci)
	{		
		ContentValues values = new ContentValues();
		// Each field is converted with toString, so any null field throws NullPointerException
		// before the update runs.
		values.put("userid", ci.getClinicianId().toString());
		values.put("name", ci.getClinicianName().toString());
		values.put("password", ci.getPassword().toString());
		values.put("reminder", ci.getReminderKey().toString());
		values.put("level", ""+ci.getClinicianLevel());
		values.put("pin", ci.getPIN().toString());
		// As in updatePatientInfo, the update runs inside the log call and its row count is what
		// gets logged.
		Log.i("TimeCehck", "update():"+database.update("clinician_information", values, "userid=?", new String[] { ci.getClinicianId().toString() }));
		
		return getClinician(ci.getClinicianId());

	}
	
	private  ClinicianInformation extractClinicianRecord(Cursor cursor)
	{
		ClinicianInformation ci = new ClinicianInformation();
		
		// Positions 0 to 5 follow CLINICIAN_INFO_COLUMNS: userid, name, password, reminder, level
		// and pin. Level is read back as a string.
		ci.setClinicianId(cursor.getString(0));
		ci.setClinicianName(cursor.getString(1));
		ci.setPassword(cursor.getString(2));
		ci.setReminderKey(cursor.getString(3));
		ci.setClinicianLevel(cursor.getString(4));
		ci.setPIN(cursor.getString(5));
		return ci;
	}
	
	public void deleteClinician(ClinicianInformation ci)
	{
		String id = ci.getClinicianId();		 
		  // Removes every clinician row with this userid.
		  database.delete("clinician_information", "userid = ?", new String[] { String.valueOf(id) });
	}

	public List<ClinicianInformation> getAllClinician()
	{
		  // All clinician rows are mapped in query order; an empty table gives an empty list.
		  Cursor cursor = database.query("clinician_information", HermioneDAOConstants.CLINICIAN_INFO_COLUMNS, null,
		        null, null, null, null);
		 
		 List<ClinicianInformation> clinicals = new ArrayList<ClinicianInformation>();
		 
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
			  ClinicianInformation ci = extractClinicianRecord(cursor);
		      clinicals.add(ci);
		      cursor.moveToNext();
		  }
		  // Make sure to close the cursor
		  cursor.close();
		  return clinicals;
	}
	
	public ClinicianInformation getClinician(String clinicianID)
	{
		  Cursor cursor = database.query("clinician_information", HermioneDAOConstants.CLINICIAN_INFO_COLUMNS, "userid = ?",
			        new String[] { String.valueOf(clinicianID) }, null, null, null);
		// Returns the first row for the userid, or null when there is none.
		cursor.moveToFirst();
		ClinicianInformation ci =  (cursor.getCount() >0 ? extractClinicianRecord(cursor) : null);
		cursor.close();
		return ci;
	}
		
	// login
	public boolean authenticateClinican( String loginname, String passwd)
	{
		// authenticate based on id and password
		
		boolean isLogin_clinical = false;
		
		// An unknown login name returns false. Otherwise the stored password must equal passwd
		// exactly, case-sensitive, so a null passwd fails against any stored non-null password.
		ClinicianInformation login_clinical = getClinician(loginname);
		
		if (login_clinical != null)
		{
			isLogin_clinical = login_clinical.getPassword().equals(passwd);
		}		
		return isLogin_clinical;	
	}
}
