/*
 * Holds one speech synthesis request of a session: its request number, text and SSML, timing,
 * completion code, stream file and format, each settable. compareTo lets a Synthesis be sorted
 * alongside recognition turns by start time.
 */
package com.ibm.voicetools.analysis.model.synthesis;

import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;

import java.util.Date;

public class Synthesis implements Comparable{

    protected String session;

    protected int requestID;

    protected String text = "";

    protected String SSML = "";

    protected Date startTime;

    protected Date endTime;

    protected String completionCode = ""; 
    
    protected String filename = ""; // save streamurl
    
    protected String codec = ""; //save format
    
    public Synthesis(String session, int requestID) {
	super();
	this.session = session;
	this.requestID = requestID;
    }


    public String getCompletionCode() {
	return completionCode;
    }


    public void setCompletionCode(String completionCode) {
	this.completionCode = completionCode;
    }


    public Date getEndTime() {
	return endTime;
    }


    public void setEndTime(Date endTime) {
	this.endTime = endTime;
    }


    public int getRequestID() {
	return requestID;
    }


    public void setRequestID(int requestID) {
	this.requestID = requestID;
    }


    public String getSession() {
	return session;
    }


    public void setSession(String session) {
	this.session = session;
    }


    public String getSSML() {
	return SSML;
    }


    public void setSSML(String ssml) {
	SSML = ssml;
    }


    public Date getStartTime() {
	return startTime;
    }


    public void setStartTime(Date startTime) {
	this.startTime = startTime;
    }


    public String getText() {
	return text;
    }


    public void setText(String text) {
	this.text = text;
    }


    /**
     * Orders newest first because the other object's start is compared against this one's. For
     * example, this at 10:00 against another at 09:00 gives a negative result, so this sorts
     * ahead. A RecognitionComplete is compared through its Recognition, while a null or an object
     * of any other type counts as having no start time.
     */
    public int compareTo(Object o) {
	if(o instanceof RecognitionComplete && o != null)
	    o = ((RecognitionComplete)o).getRecognition();
	if (o == null) {
	    if(getStartTime() == null)
	    	return 0;
	    return 1;
	}
	
	Date s = null;
	
	if (o instanceof Recognition)
	    s = ((Recognition)o).getStart_time();
	if (o instanceof Synthesis)
	    s = ((Synthesis)o).getStartTime();
	// When only the other side lacks a start time this one sorts after it, and the next check puts
	// this one first when only it lacks one, so untimed entries gather at the front; two untimed
	// entries compare equal.
	if (s == null) {
	    if(getStartTime() == null)
	    	return 0;
	    return 1;
	}
	if (getStartTime() == null)
	    return -1;
	return s.compareTo(getStartTime());
    }


    public String getFilename() {
        return filename;
    }


    public void setFilename(String filename) {
        this.filename = filename;
    }


    public String getCodec() {
        return codec;
    }


    public void setCodec(String codec) {
        this.codec = codec;
    }
    
    
    
}
