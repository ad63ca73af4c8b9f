/*
 * Base model contract: a link to the parent container and creation of the GEF edit part for the
 * node.
 */
package com.ibm.voicetools.editor.graphical.model;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.EditPart;

public interface IDynamicModel extends IExecutableExtension {
	public void setParent(IDynamicContainer container);
	public IDynamicContainer getParent();
	public EditPart createEditPart();
}
