package com.ibm.voicetools.analysis.editors;

import com.ibm.voicetools.analysis.model.wtaFile.WTAFile;
import com.ibm.voicetools.analysis.ui.outline.Outline;
import com.ibm.voicetools.ide.utilities.LogDataSource;

/**
 * Holder for one WTA editor's state: the DAO id, WTA file, outline and log data source. No field
 * is set by construction, so each getter returns null until its setter has been called.
 */
public class WTAEditorData {
	private String daoID;
	private WTAFile wtaFile;
	private Outline outline;
	private LogDataSource dataSource;


	
	/**
	 * Returns the wtaFile.
	 * @return com.ibm.voicetools.analysis.model.wtaFile.WTAFile
	 */
	public com.ibm.voicetools.analysis.model.wtaFile.WTAFile getWtaFile() {
		return wtaFile;
	}
	/** 
	 * Sets the wtaFile.
	 * @param wtaFile The wtaFile to set
	 */
	public void setWtaFile(WTAFile wtaFile)
	{
		this.wtaFile = wtaFile;
	}
/**
 * Returns the daoID.
 * @return String
 */
	public String getDaoID() {
		return daoID;
	}

	/**
	 * Sets the daoID.
	 * @param daoID The daoID to set
	 */
	public void setDaoID(String daoID) {
		this.daoID = daoID;
	}

	/**
	 * Returns the dataSource.
	 * @return LogDataSource
	 */
	public LogDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the dataSource.
	 * @param dataSource The dataSource to set
	 */
	public void setDataSource(LogDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns the outline.
	 * @return Outline
	 */
	public Outline getOutline() {
		return outline;
	}

	/**
	 * Sets the outline.
	 * @param outline The outline to set
	 */
	public void setOutline(Outline outline) {
		this.outline = outline;

	}

}
