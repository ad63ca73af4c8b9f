/*
 * Renders each cell as text: no images, and the value's toString, or an empty string when
 * getValueAt returns null. Elements must be GenericTableRow.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

import org.eclipse.swt.graphics.Image;

/**
 * @see ITableLabelProvider
 */
public class GenericTableLabelProvider extends GenericBaseTableLabelProvider {


	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		GenericTableRow cGenericTableRow = (GenericTableRow) element;
		Object cReturn = cGenericTableRow.getValueAt(columnIndex);
		if (cReturn == null)
			return "";

		return cReturn.toString();
	}

}
