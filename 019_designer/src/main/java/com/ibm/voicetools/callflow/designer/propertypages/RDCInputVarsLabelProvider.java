/*
 * Supplies the table cell text for input-variable rows. It reads the name, value or description
 * from an RDCInputVarsTableRow according to the column, and it shows no images.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.customcomponents.newtableviewer.GenericBaseTableLabelProvider;

import org.eclipse.swt.graphics.Image;

public class RDCInputVarsLabelProvider extends GenericBaseTableLabelProvider 
{

	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex) 
	{
		String s = "";
		// Any element that is not of this row type throws ClassCastException. A row whose index is
		// invalid yields null text rather than an empty string.
		RDCInputVarsTableRow tr = (RDCInputVarsTableRow) element;

		switch (columnIndex) {
			case 0 : //variable name
				s = tr.getVariableName();
				break;
			case 1 : //variable value
				s = tr.getVariableValue();
				break;
			case 2 : //variable description
				s = tr.getVariableDescription();
				break;
			default :
				break;		
		}
		return s;
	}
}
