/*
 * Runs the import-pronunciation action under a busy cursor, building a new
 * ImportPronunciationFileAction with the "ImportPronunciationFile." resource prefix on each run.
 * textEditor must already be set.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;

public class ImportPronunciationFileActionDelegate extends AbstractVoiceToolsActionDelegate {
	public void run(IAction action) {
		BusyIndicator.showWhile(textEditor.getTextViewer().getControl().getDisplay(),
			new Runnable(){
				public void run() {
				ImportPronunciationFileAction delegate = new ImportPronunciationFileAction(LXMLResourceHandler.getResourceBundle(),"ImportPronunciationFile.",textEditor);
				delegate.run();
					}
			 }
		);		
	}
}
