/*
 * Stand-in for the host IDE's web tools operation framework (com.ibm.wtp.common.operation), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wtp.common.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/** A workspace operation on the project its data model names. */
public abstract class WTPOperation extends WorkspaceModifyOperation {
	protected WTPOperationDataModel operationDataModel;

	public WTPOperation() {
	}

	public WTPOperation(WTPOperationDataModel operationDataModel) {
		this.operationDataModel = operationDataModel;
	}

	public void setOperationDataModel(WTPOperationDataModel operationDataModel) {
		this.operationDataModel = operationDataModel;
	}

	protected abstract void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException;
}
