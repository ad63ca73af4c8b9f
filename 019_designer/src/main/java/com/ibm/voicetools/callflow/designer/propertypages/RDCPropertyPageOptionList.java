/*
 * Supplies a property page that shows only an empty composite; createContents builds it on the
 * first call and returns the same composite on later calls, adding no controls.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class RDCPropertyPageOptionList extends PropertyPage
	implements IWorkbenchPropertyPage {
	
	Composite cPageComposite = null; // composite to hold everything!

	protected Control createContents(Composite parent) {
    	
			if(cPageComposite == null){
				cPageComposite = new Composite(parent,SWT.NONE);
			}
			
			return cPageComposite;
	}
	
}
