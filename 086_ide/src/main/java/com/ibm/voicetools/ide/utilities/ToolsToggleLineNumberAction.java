package com.ibm.voicetools.ide.utilities;

import org.eclipse.jface.action.Action;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/**
 * Context menu action of a ToolsTextEditor that shows or hides its line numbers.
 */
public class ToolsToggleLineNumberAction extends Action {

	private ToolsTextEditor editor;

	public ToolsToggleLineNumberAction(ToolsTextEditor editor) {
		super(VoiceToolkitPlugin.getResourceString("ToolsToggleLineNumberAction.label"), AS_CHECK_BOX);
		this.editor = editor;
		setChecked(editor.hasLineNumbers());
	}

	public void run() {
		editor.enableLineNumbers(!editor.hasLineNumbers());
		editor.updateLineNumbers();
		setChecked(editor.hasLineNumbers());
	}
}
