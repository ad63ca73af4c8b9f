/*
 * Builds the editor palette lazily from the platform extension registry. The first palette request
 * loads tool contributions for the subclass's target extension ID through a reader, then picks the
 * palette registered under the subclass's palette root ID. If neither step produces a palette, an
 * empty palette root is used. The editor descriptor is likewise created once by the subclass and
 * then cached.
 */
package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.DynamicPaletteContainer;
import com.ibm.voicetools.editor.graphical.loaders.DynamicToolsEditorReader;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.ui.IEditorDescriptor;

/**
 * Defines a workbench part containing a graphics-based editor or view
 * as well as the ability to generate its context-sensitive palette.
 */
public abstract class DynamicGraphicalEditorWithPalette extends GenericGraphicalEditorWithPalette implements
		IDynamicGraphicalEditor
{
    protected DynamicPaletteContainer cPalettes = null;
    protected PaletteRoot cRoot = null;
    protected IEditorDescriptor editorDescriptor;

	/**
	 * @see com.ibm.voicetools.editor.graphical.parts.IDynamicGraphicalEditor#getPaletteRootID()
	 */
	public abstract String getPaletteRootID();
    /**
	 * @see com.ibm.voicetools.editor.graphical.parts.IDynamicGraphicalEditor#getTargetExtensionID()
	 */
	public abstract String getTargetExtensionID();

	/**
	 * @see org.eclipse.gef.ui.parts.GraphicalEditorWithPalette#getPaletteRoot()
	 */
	protected PaletteRoot getPaletteRoot()
    {
        // createPaletteRoot always leaves cRoot non-null, so extension loading runs at most once
        // per editor.
        if (cRoot == null)
            createPaletteRoot();
        return cRoot;
    }
    
    protected void createPaletteRoot()
    {
        loadTools();
        
        // cPalettes stays null when no target extension ID is given. If no palette comes back for
        // the root ID either, the empty root below keeps callers from receiving null.
        if (cPalettes != null)
            cRoot = cPalettes.getPalette(getPaletteRootID());
        if (cRoot == null)
        {
            cRoot = new PaletteRoot();
        }
    }

    protected void loadTools()
    {
        String targetExtensionID = getTargetExtensionID();
        // With no target extension ID, the registry is not read at all and cPalettes keeps its
        // previous value.
        if (targetExtensionID == null)
            return;

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        DynamicToolsEditorReader reader = new DynamicToolsEditorReader();
        reader.setTargetExtensionID(targetExtensionID);
        reader.loadDynamicTools(registry);
        cPalettes = reader.createPalettes();
    }
    
    /**
     * @see com.ibm.voicetools.editor.graphical.parts.IDynamicGraphicalEditor#getEditorDescriptor()
     */
    public IEditorDescriptor getEditorDescriptor()
    {
        // A null result from createEditorDescriptor is not cached, so the next call asks for it
        // again.
        if (editorDescriptor == null)
            editorDescriptor = createEditorDescriptor();
        return editorDescriptor;
    }
	
    /**
     * Returns an IEditorDescriptor based on the Extension ID provided by 
     * getTargetExtensionID;
     * 
     * @return IEditorDescriptor
     */
    protected abstract IEditorDescriptor createEditorDescriptor();
}
