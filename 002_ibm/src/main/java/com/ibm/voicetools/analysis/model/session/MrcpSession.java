package com.ibm.voicetools.analysis.model.session;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.ui.outline.SessionPropertySource;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Attributes of one MRCP session
 */
public class MrcpSession implements IAdaptable {

    private String id;// NOICJ

    private Date startTime;// NOICJ

    private Date endTime;// NOICJ
    
    /**
     * Index into genders; the default 3 picks the fourth and last label. setGender stores any int
     * as given.
     */
    private int gender = 3; // 0, 1, 2, 3


	/**
	 * Index into completion_codes, so 0 to 2; the default 2 picks the last label.
	 */
	private int completeCode = 2; // 0,1,2

    /**
     * Starts empty rather than null, so callers can use it before any utterance is set.
     */
    private String lastUtterance = ""; // NOICJ
    // gender of user
    public static final String[] genders = { // NOICJ
	Wvs51Plugin.getString("MrcpSession.0"), // NOICJ
	Wvs51Plugin.getString("MrcpSession.1"), // NOICJ
	Wvs51Plugin.getString("MrcpSession.2"), // NOICJ
	Wvs51Plugin.getString("MrcpSession.3") }; // NOICJ
    
    public static final String[] completion_codes = {
	Wvs51Plugin.getString("MrcpSession.4"), // NOICJ
	Wvs51Plugin.getString("MrcpSession.5"), // NOICJ
	Wvs51Plugin.getString("MrcpSession.6") }; // NOICJ

    /*
     * The id of the dao owning this session
     */
    private String daoId = null;

    /**
     * The owning dao id is fixed here; there is no setter.
     */
    public MrcpSession(String daoId) {
		this.daoId = daoId;

    }

    public Date getEndTime() {
	return endTime;
    }

    public void setEndTime(Date endTime) {
	this.endTime = endTime;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	// The id is stored trimmed, so " abc " becomes "abc". A null id throws NullPointerException.
	this.id = id.trim();
    }

    public Date getStartTime() {
	return startTime;
    }

    public void setStartTime(Date startTime) {
	this.startTime = startTime;
    }

    public String toString() {
	return "SessionId: [" + this.id + "], Start Time: [" + this.startTime + "], End Time: [" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ this.endTime + "]"; //$NON-NLS-1$
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLastUtterance() {
        return this.lastUtterance;
    }

    public void setLastUtterance(String lastUtterance) {
        this.lastUtterance = lastUtterance;
    }
  
    public int getcompleteCode() {
        return this.completeCode;
    }

    public void setcompleteCode(int completecode) {
        this.completeCode = completecode;
    }
    
    /*
     * Implement adapter to give control over Session attributes to properties
     * view and other workbench UI elements
     */
    public Object getAdapter(Class adapter) {
	if (adapter == IWorkbenchAdapter.class) {
	    return null;
	}

	// Each request builds a new property source that reads from this session.
	if (adapter == IPropertySource.class) {
	    return new SessionPropertySource(this);
	}
	// Any other adapter type gets null.
	return null;
    }
    /*
     * Return the id of our parent dao
     */
    public String getDaoId() {
	return daoId;
    }
}
