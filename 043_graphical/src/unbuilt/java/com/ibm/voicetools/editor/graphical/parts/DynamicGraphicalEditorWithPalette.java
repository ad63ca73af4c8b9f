package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.DynamicPaletteContainer;
import com.ibm.voicetools.editor.graphical.loaders.DynamicToolsEditorReader;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.ui.IEditorDescriptor;

/**
 * Provides a graphical editor with an attached palette.
 */
public abstract class DynamicGraphicalEditorWithPalette
	extends GenericGraphicalEditorWithPalette 
	implements IDynamicGraphicalEditor {
	
	/**
	 * Contains the palettes that we will use.
	 */
	protected DynamicPaletteContainer cPalettes = null;
	
	/**
	 * Gets the ROOT palette for this editor.
	 * Subclasses must return the palette correctly.
	 */
	public abstract String getPaletteRootID();
	
	/**
	 * Gets the ID of the extension point that
	 * provides tools.
	 */
	public abstract String getTargetExtensionID();

	/**
	 * The PaletteRoot returned from the dynamic palettes.
	 */
	protected PaletteRoot cRoot = null;
	
	/**
	 * The root is created lazily once. createPaletteRoot never leaves cRoot null, so later calls
	 * reuse the same root.
	 */
	protected PaletteRoot getPaletteRoot() {
		if (cRoot == null) {
			createPaletteRoot();
		}
		return cRoot;
	}

	/**
	 * Creates a PaletteRoot and initializes it.
	 */
	protected void createPaletteRoot() {
		
			// single palette only for this editor
		loadTools();
		// cPalettes is null when there is no target extension ID, and getPalette may find no
		// palette for the root ID. Both cases fall back to the empty root below.
		cRoot = (cPalettes == null) ? null : cPalettes.getPalette(getPaletteRootID());
		if (cRoot == null) {
			// no palette available: create an empty palette
			cRoot = new PaletteRoot();
		}
	}
	
	/**
	 * Loads available tools from the target extension point.
	 */
	protected void loadTools() {
		// A null target skips loading and leaves any earlier cPalettes unchanged.
		String target = getTargetExtensionID();
		if (target == null)
			return;
					
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		DynamicToolsEditorReader dter = new DynamicToolsEditorReader();
		dter.setTargetExtensionID(target);
		dter.loadDynamicTools(registry);
		// Each call builds a new reader and replaces cPalettes.
		cPalettes = dter.createPalettes();
	}
	
	protected IEditorDescriptor editorDescriptor;
	
	/**
	 * Returns the editor descriptor for this given editor.
	 * Uses the createEditorDescriptor method for creating data.
	 */
	public IEditorDescriptor getEditorDescriptor() {
		// If createEditorDescriptor returns null, it is called again on the next request.
		if (editorDescriptor == null) {
			editorDescriptor = createEditorDescriptor();
		}
		return editorDescriptor;
	}
	
	/**
	 * Creates the IEditorDescriptor that describes this editor.
	 */
	protected abstract IEditorDescriptor createEditorDescriptor();	
}
