/*
 * Palette tool entry whose tooltip is an opaque flow page of wrapped text instead of the default
 * tooltip figure.
 */
package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.text.BlockFlow;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.internal.ui.palette.editparts.ToolEntryEditPart;
import org.eclipse.gef.palette.PaletteEntry;

/**
 * @see org.eclipse.gef.editparts.AbstractEditPart
 */
public class CFBToolEntryEditPart extends ToolEntryEditPart {
	
	/**
	 * Margins are top 0, left 2, bottom 1, right 0. One border instance is shared by every entry's
	 * tooltip.
	 */
	private static final Border TOOLTIP_BORDER = new MarginBorder(0,2,1,0);
	
	public CFBToolEntryEditPart(PaletteEntry PaletteEntry){
		super(PaletteEntry);
	}
	
	protected IFigure createToolTip(){
		String text = getToolTipText();
		// Null or empty tooltip text gives no tooltip at all.
		if (text == null || text.length() == 0) 
			return null;
		FlowPage page = new FlowPage() {
			public Dimension getPreferredSize(int wHint, int hHint) {
				// Sizes the text unwrapped first. Text 800 wide is sized again at 500 so it wraps
				// onto more lines, while text 300 wide stays on one line.
				Dimension dim = super.getPreferredSize(-1, -1);
				// tool tip wraps at a width of 500 for very long strings
				if (dim.width > 500)
				  dim = super.getPreferredSize(500, -1);
				return dim;
			}
		};
		// Opaque so the page paints its own background behind the text.
		page.setOpaque(true);
		page.setBorder(TOOLTIP_BORDER);
	    BlockFlow block = new BlockFlow();
		TextFlow textFlow = new TextFlow();
		textFlow.setText(text);
		block.add(textFlow);
		page.add(block);
		return page;
	}		
}
