package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicConnectorEditPart;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPart;

/**
 * A connection between a source and a target drawable. Setting an end only records it;
 * attaching it adds this connector to that drawable's connections, detaching removes it.
 */
public class DynamicConnector extends DynamicModel implements IDynamicConnector {

	protected IDynamicDrawable source;
	protected IDynamicDrawable target;
	/**
	 * The edit part created for this connector (made once by createEditPart).
	 */
	protected EditPart editPart;

	public void setSource(IDynamicDrawable source) {
		this.source = source;
	}

	public void attachSource() {
		if (source != null)
			source.addSourceConnection(this);
	}

	public void detachSource() {
		if (source != null)
			source.removeSourceConnection(this);
	}

	public IDynamicDrawable getSource() {
		return source;
	}

	public void setTarget(IDynamicDrawable target) {
		this.target = target;
	}

	public void attachTarget() {
		if (target != null)
			target.addTargetConnection(this);
	}

	public void detachTarget() {
		if (target != null)
			target.removeTargetConnection(this);
	}

	public IDynamicDrawable getTarget() {
		return target;
	}

	public EditPart createEditPart() {
		if (editPart == null)
			editPart = new DynamicConnectorEditPart(this);
		return editPart;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
	}
}
