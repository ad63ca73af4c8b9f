package com.ibm.voicetools.analysis.ui.outline;

/**
 * Interface class that allows the Session Viewer to know when the Session Selector tree
 * has changed.
 *
 */
public interface IContentChangedListener
{
	/**
	 * Method contentChanged.
	 * Notification that the content of the Session Viewer has changed
	 */
	public void contentChanged();
}
