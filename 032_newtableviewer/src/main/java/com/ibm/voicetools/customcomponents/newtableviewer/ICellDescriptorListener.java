package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * Every listener is asked isTypeCompatible before any typeChanged call, and a single false vetoes
 * the change.
 */
public interface ICellDescriptorListener 
{
	/**
	 * The type could be about to change
	 */
	boolean isTypeCompatible(String sType);
	
	/**
	 * The type has changed.
	 */
	void typeChanged();
}
