/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.xml;

import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/** Information of the tag at the cursor (the information presenter's provider); none without a model. */
public class XMLInformationProvider implements IInformationProvider {
	public IRegion getSubject(ITextViewer textViewer, int offset) {
		return new Region(offset, 0);
	}

	public String getInformation(ITextViewer textViewer, IRegion subject) {
		return null;
	}
}
