/*
 * Supplies the text for each BulkAudioFile row of a table: column 0 shows the file name without
 * its directory, column 1 the expected result, and no column has an image.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Simplistic label provider for the audio results
 */

public class BulkAudioTestLabelProvider extends LabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object element, int columnIndex) { return null; }

	public String getColumnText(Object element, int columnIndex) {
	
		String s = "";
		BulkAudioFile audioFile = (BulkAudioFile) element;
		// Any other column index gives an empty string.
		switch (columnIndex) {
			case 0: s = audioFile.getShortFileName();
				break;
			case 1: s = audioFile.getExpectedResult();
				break;
		}
		return s;
	}
}
