/*
 * Edit-breakpoint ruler action that forwards run and update to an IActionInit implementation
 * contributed through the "com.ibm.voicetools.editor.vxml.editbreakpointaction" extension point.
 * If no contribution exists or one cannot be created, both calls do nothing.
 */
package com.ibm.voicetools.editor.vxml.actions;

import org.eclipse.wst.sse.ui.internal.debug.EditBreakpointAction;
import com.ibm.voicetools.editor.vxml.IActionInit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.texteditor.ITextEditor;

public class VoiceXMLEditBreakpointAction extends EditBreakpointAction {
	/**
	 * Field initializers run after super returns, so the lookup happens once per instance, before
	 * the init call below.
	 */
	private IActionInit action = findDebugAction();
	
	public VoiceXMLEditBreakpointAction(ITextEditor editor,
			IVerticalRuler ruler) {
		super(editor, ruler);
		if(null != action) {
			action.init(editor, ruler);
		}

	}
	
	public void run() {
		if(null != action) {
			action.run();
		}
	}
	
	public void update() {
		if(null != action) {
			action.update();
		}
	}
	
	private IActionInit findDebugAction() {
		IConfigurationElement[] tds = Platform
		.getExtensionRegistry().getExtensionPoint(
				"com.ibm.voicetools.editor.vxml.editbreakpointaction").getConfigurationElements();
		if(tds != null && tds.length > 0) {
			try {
				// Only the first contributed element is used, and its "class" attribute names the
				// type; a creation failure is printed and yields null.
				return (IActionInit)tds[0].createExecutableExtension("class");
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
