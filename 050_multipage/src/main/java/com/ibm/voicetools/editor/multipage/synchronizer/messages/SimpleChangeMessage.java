package com.ibm.voicetools.editor.multipage.synchronizer.messages;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;

/**
 * A plain mutable holder in which no field is checked. With a null source, every listener gets the
 * message, because none is identical to null.
 */
public class SimpleChangeMessage implements IChangeMessage {
	protected String sId;
	protected String sLabel;
	protected String sType;
	protected IPropagationSource cSource;
	protected Object oldData;
	protected Object newData;

	/**
	 * Every field stays null until its setter is called.
	 */
	public SimpleChangeMessage() {
		super();
	}
	
	public SimpleChangeMessage(String sId, String sLabel, String sType, IPropagationSource cSource, Object oldData, Object newData) {
		super();
		this.sId = sId;
		this.sLabel = sLabel;
		this.sType = sType;
		this.cSource = cSource;
		// The data objects are stored by reference, so later changes to them show through
		// getOldData and getNewData.
		this.oldData = oldData;
		this.newData = newData;		
	}
	/**
	 * 
	 * @param sId java.lang.String
	 */
	public void setId(String sId) {
		this.sId = sId;
	}
	/**
	 * Method getId.
	 * @return String
	 */
	public String getId() {
		return sId;
	}
	/**
	 * Method setLabel.
	 * @param sLabel String
	 */
	public void setLabel(String sLabel) {
		this.sLabel = sLabel;
	}
	/**
	 * Method getLabel.
	 * @return String
	 */
	public String getLabel() {
		return sLabel;
	}
	/**
	 * Method setNewData.
	 * @param newData
	 */
	public void setNewData(Object newData) {
		this.newData = newData;
	}
	/**
	 * Method getNewData.
	 * @return Object
	 */
	public Object getNewData() {
		return newData;
	}
	/**
	 * Method setOldData.
	 * @param oldData
	 */
	public void setOldData(Object oldData) {
		this.oldData = oldData;
	}
	/**
	 * Method getOldData.
	 * @return Object
	 */
	public Object getOldData() {
		return oldData;
	}
	/**
	 * Method setSource.
	 * @param cSource
	 */
	public void setSource(IPropagationSource cSource) {
		// The source decides who is skipped when firing: the listener identical to it gets no
		// copy.
		this.cSource = cSource;
	}
	/**
	 * Method getSource.
	 * @return IPropagationSource
	 */
	public IPropagationSource getSource() {
		return cSource;
	}
	/**
	 * Method setType.
	 * @param sType
	 */
	public void setType(String sType) {
		this.sType = sType;
	}
	/**
	 * Method getType.
	 * @return String
	 */
	public String getType() {
		return sType;
	}
}
