/*
 * Supplies GEF creation requests with a new LogicLabel model object.
 */
package com.ibm.voicetools.callflow.designer.model;

import org.eclipse.gef.requests.CreationFactory;

public class LabelFactory implements CreationFactory {
	public Object getNewObject() {
		// A separate instance is built on every call.
		return (new LogicLabel());
	}
	public Object getObjectType() {
		return "LogicLabel"; //$NON-NLS-1$
	}

}
