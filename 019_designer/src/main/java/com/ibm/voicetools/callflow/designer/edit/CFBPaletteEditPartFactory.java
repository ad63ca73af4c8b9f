/*
 * Palette edit part factory that builds each palette entry as a CFBToolEntryEditPart, so entries
 * get its wrapping tooltip.
 */
package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;

/**
 * Creates the EditParts for the Palette
 */
public class CFBPaletteEditPartFactory extends PaletteEditPartFactory {
	
	protected EditPart createEntryEditPart(EditPart parent,
										   Object model){
		return new CFBToolEntryEditPart((PaletteEntry)model);
	}
}
