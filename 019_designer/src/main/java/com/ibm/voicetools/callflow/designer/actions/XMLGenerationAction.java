/*
 * Reuses CodeGenerationAction's run with the progress monitor switched off and generateFinalCode
 * overridden to do nothing.
 */
package com.ibm.voicetools.callflow.designer.actions;

import org.eclipse.core.runtime.IProgressMonitor;

public class XMLGenerationAction extends CodeGenerationAction {

	public XMLGenerationAction() {
		super();
		// Set in the constructor so it holds before any call to run.
		setUseProgressMonitor(false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction#generateFinalCode(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void generateFinalCode(IProgressMonitor monitor) {
		//Do nothing
	}

	public void run() {
		super.run();
	}

}
