/*
 * Holds the details of one item to send, which are a row id, patient id, file path, study id,
 * status text, instance id and snapshot id, as plain fields behind getters and setters; being
 * Serializable, it can be written and read by Java serialization.
 */
package com.obbebex.android.hermione.common;

import java.io.Serializable;

public class SendItem implements Serializable {

    private int id;
    private String pid;
    private String path;
    private String studyid;
    private String status;
    private String instanceid;
    private String snapid;
    
    public String getPID() {
        return pid;
    }

    public void setPID(String pid) {
        this.pid = pid;
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStudyID() {
		return studyid;
	}

	public void setStudyID(String studyid) {
		this.studyid = studyid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setInstanceid(String instanceid){
		this.instanceid = instanceid;
	}

	public String getInstanceid() {
		return instanceid;
	}

	public void setSnapId(String snapid){
		this.snapid = snapid;
	}
	
	public String getSnapId() {
		return snapid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * With an explicit serialVersionUID, Java serialization checks this value instead of one
	 * computed from the class's shape.
	 */
	private static final long serialVersionUID = -8108823377536306633L;
}
