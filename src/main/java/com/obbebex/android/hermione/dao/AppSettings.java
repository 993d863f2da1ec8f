/*
 * Mutable settings record holding three remote endpoints, each as an _AET, _IP and _PORT trio for
 * MWS, MPPS and PACS. It also holds the local APP_AET, a CompressType code, device identity texts,
 * Password, Encryped and Email texts, and a Majorversion/Minorversion pair. The constructor
 * assigns every String field, so none is null on a fresh object. Ports, CompressType and both
 * version numbers start at zero, and Manufacture, ModelName, InstitutionName, Modality and
 * SerialNo get fixed defaults.
 */
package com.obbebex.android.hermione.dao;

public class AppSettings {
	public AppSettings() {
		MWS_AET = "";
		MWS_IP = "";
		MWS_PORT = 0;
		MPPS_AET = "";
		MPPS_IP = "";
		MPPS_PORT = 0;
		PACS_AET = "";
		PACS_IP = "";
		PACS_PORT = 0;
		APP_AET = "";
		
		CompressType = 0;
		Manufacture = "Obbebex";
		ModelName = "Sonon";
		InstitutionName = "Obbebex";
		StationName = "";
		Modality = "US";
		SerialNo = "T20170421";
		PhysicianName = "";
	    Password="";	
	    Encryped="";	
	    Email="";
	    Majorversion=0;
	    Minorversion=0;
	}
	
	
    public String MWS_AET;
    public String MWS_IP;
    public int MWS_PORT;
    public String MPPS_AET;
    public String MPPS_IP;
    public int MPPS_PORT;
    public String PACS_AET;
    public String PACS_IP;
    public int PACS_PORT;
    public String APP_AET;
    public int CompressType;
    public String Manufacture;
    public String ModelName;
    public String InstitutionName;
    public String StationName;
    public String Modality;
    public String SerialNo;
    public String PhysicianName;
    public String Password;
    public String Encryped;   
    public String Email;
    public int Majorversion;
    public int Minorversion;
}
