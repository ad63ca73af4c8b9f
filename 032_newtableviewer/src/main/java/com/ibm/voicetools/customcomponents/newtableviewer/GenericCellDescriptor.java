package com.ibm.voicetools.customcomponents.newtableviewer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class describes the attributes of a cell in a table
 * 
 */
public class GenericCellDescriptor implements IGenericCellDescriptor
{
	/**
	 * The defaults are a length of 255 and java.lang.String. GenericTableViewer gives its text
	 * editors the same 255 limit.
	 */
	protected int nMaxLength = 255;
	protected String sType = java.lang.String.class.getName();

	/**
	 * Because this is a set, a listener added twice is asked and notified only once.
	 */
	protected Set changeListeners = new HashSet(); // list of ICellDescriptorListener objects
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.customcomponents.newtableviewer.IGenericCellDescriptor#setType(java.lang.String)
	 */
	public boolean setType(String sNewType)
	{
		// a null type is never valid
		if (sNewType == null)
			return false;
			
		// check if it is a valid class, if not, return false.
		try
		{
			Class.forName(sNewType);
		} catch (ClassNotFoundException e)
		{
			return false;
		}
		
		// if any of the values can not be changed to this new type, return false
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			ICellDescriptorListener cListener = (ICellDescriptorListener)i.next();
			if (cListener.isTypeCompatible(sNewType) == false)
				return false;
		}

		// Replace type of cells
		sType = sNewType;
		// Every listener passed the check above before any of them is told. A single veto
		// therefore leaves the type and all cells unchanged.
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			ICellDescriptorListener cListener = (ICellDescriptorListener)i.next();
			cListener.typeChanged();
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.customcomponents.newtableviewer.IGenericCellDescriptor#getType()
	 */
	public String getType()
	{
		return sType;
	}

	public int getMaxLength() {
		return nMaxLength;
	}

	public void setMaxLength(int i) {
		nMaxLength = i;
	}

	public void removeChangeListener(ICellDescriptorListener listener) {
		changeListeners.remove(listener);
	}

	public void addChangeListener(ICellDescriptorListener listener) {
		changeListeners.add(listener);
	}
}
