/*
 * Edit part type that also listens for model property change events.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPart;

public interface IDynamicEditPart extends EditPart, PropertyChangeListener {

}
