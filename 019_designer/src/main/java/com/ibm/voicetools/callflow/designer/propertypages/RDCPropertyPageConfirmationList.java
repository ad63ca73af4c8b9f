/*
 * Property page whose content is only an empty placeholder composite.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class RDCPropertyPageConfirmationList extends PropertyPage implements IWorkbenchPropertyPage 
{

	Composite cPageComposite = null;	
	protected Control createContents(Composite parent) 
	{
		// The composite is created once per page instance; later calls return the same widget
		// whatever parent is passed.
		if(cPageComposite == null)
		{
			cPageComposite = new Composite(parent,SWT.NULL);
		}
		return cPageComposite;
	}

}
