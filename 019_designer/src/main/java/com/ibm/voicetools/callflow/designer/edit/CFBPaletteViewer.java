/*
 * Palette viewer that sets up its own EditDomain, the standard palette key handler and the CFB
 * entry factory in its constructor.
 */
package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.PaletteViewerKeyHandler;

public class CFBPaletteViewer extends PaletteViewer {
	public CFBPaletteViewer(){
		super();
		setEditDomain(new EditDomain());
		setKeyHandler(new PaletteViewerKeyHandler(this));
		setEditPartFactory(new CFBPaletteEditPartFactory());
	}
}
