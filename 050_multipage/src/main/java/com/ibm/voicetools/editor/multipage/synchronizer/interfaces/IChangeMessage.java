/*
 * Describes one change message: an id, label and type, the data before and after the change, and
 * the source that raised it, each with a setter and getter.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.interfaces;

public interface IChangeMessage {
	/**
	 * Generic purpose methods for ChangeOccurred (message) objects
	 */
		public void setId(String sId);
		public String getId();
		public void setLabel(String sLabel);
		public String getLabel();
		public void setNewData(Object newData);
		public Object getNewData();
		public void setOldData(Object oldData);
		public Object getOldData();
		/**
		 * The managers compare this source by identity so a message is not handed back to the
		 * object that fired it.
		 */
		public void setSource(IPropagationSource cSource);
		public IPropagationSource getSource();
		public void setType(String sType);
		public String getType();				
}
