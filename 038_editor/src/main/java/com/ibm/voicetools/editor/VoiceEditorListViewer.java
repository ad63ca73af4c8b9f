package com.ibm.voicetools.editor;

import com.ibm.voicetools.ide.views.unknownwords.ToolsSourceEditorListViewer;

import org.eclipse.swt.widgets.List;

/**
 * List viewer of the unknown words page of a voice editor.
 */
public class VoiceEditorListViewer extends ToolsSourceEditorListViewer {

	public VoiceEditorListViewer(List list) {
		super(list);
	}
}
