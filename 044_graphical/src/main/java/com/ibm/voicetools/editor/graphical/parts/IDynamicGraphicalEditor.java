package com.ibm.voicetools.editor.graphical.parts;

import org.eclipse.ui.IEditorDescriptor;

/**
 * A graphical editor whose palette is read from the dynamicGraphicalToolsManager extension point.
 */
public interface IDynamicGraphicalEditor {
	/**
	 * The id of the palette (toolPalette) that becomes the editor's palette root.
	 */
	public String getPaletteRootID();

	/**
	 * The targetId of the tools, groups and palettes that belong to this editor.
	 */
	public String getTargetExtensionID();

	public IEditorDescriptor getEditorDescriptor();
}
