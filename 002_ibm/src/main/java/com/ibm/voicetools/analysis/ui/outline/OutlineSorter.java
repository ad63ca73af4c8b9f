package com.ibm.voicetools.analysis.ui.outline;

import com.ibm.voicetools.analysis.Wvs51Plugin;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the information for the Session Selector
 *
 */
public class OutlineSorter extends ViewerSorter
{
	
	/**
	 * Constructor OutlineSorter.
	 */
	public OutlineSorter()
	{
		super();
	}

	/**
	 * Constructor OutlineSorter.
	 * @param collator
	 */
	public OutlineSorter(Collator collator)
	{
		super(collator);
	}

	/**
	 * Method compare.
	 * @param viewer
	 * @param element1
	 * @param element2
	 * @return int
	 * @see ViewerSorter#compare(Viewer, Object, Object)
	 */
	public int compare(Viewer viewer, Object element1, Object element2)
	{
		// The Outline.1 header always sorts before whatever it is compared with.
		if(element1.equals(Wvs51Plugin.getResourceString("Outline.1"))) {
			return -1;
		}
		if(element2.equals(Wvs51Plugin.getResourceString("Outline.1"))) {
			return 1;
		}
		
		String string1 = (String)element1;
		String string2 = (String)element2;
		
		// Compares the integer before the first dot, so "9.2" sorts before "10.1"; text without a
		// leading number and dot makes substring or valueOf throw.
		Integer serialNumber1 = Integer.valueOf(string1.substring(0, string1.indexOf(".")));
		Integer serialNumber2 = Integer.valueOf(string2.substring(0, string2.indexOf(".")));
		
		if(serialNumber1.intValue() < serialNumber2.intValue())
			return -1;
		else if(serialNumber1.intValue() > serialNumber2.intValue())
			return 1;

		// Equal prefixes compare as equal whatever follows the dot.
		return 0;		
	}
}
