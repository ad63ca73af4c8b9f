/*
 * Prints a GEF diagram across several pages by tiling its figure into page-sized pieces. The run
 * method first shows the page count and printer name and prints only if the user agrees.
 * printPages then paints the whole figure once per page, shifting it so a different tile falls on
 * each sheet. Columns and rows come from the figure's size divided by how many figure units fit on
 * one page.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PrinterGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Extension to the GEF Printing utility that allows support for Multi-page
 * printing.
 * 
 * 
 */
public class PrintMultiPageOperation extends PrintGraphicalViewerOperation {

	/**
	 * Printer pixels per screen pixel; dividing a print-region size by it gives one page's size in
	 * figure units, and g.scale uses it to enlarge the figure for paper.
	 */
	private double scale;
	
	public PrintMultiPageOperation(Printer printer, GraphicalViewer viewer){
		super(printer, viewer);
		// The ratio of the printer's to the screen's resolution: 600 / 96 gives 6.25, 72 / 96 0.75.
		scale = (double) printer.getDPI().x / Display.getDefault().getDPI().x;
	}
	
	/**
	 * If the user declines the question, nothing is printed; otherwise the GEF superclass starts
	 * the print job, which calls printPages.
	 */
	public void run(String jobName) {
		if (!MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				             CallFlowResourceHandler.getString("PrintMultiPageOperation.Title"), //$NON-NLS-1$
				             CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg1")//$NON-NLS-1$
				             + getNumofPages() + " " 
				             + CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg2")
				             + getPrinter().getPrinterData().name
				             + CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg3")))	 //$NON-NLS-1$
		 return;
		super.run(jobName);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.gef.print.PrintGraphicalViewerOperation#printPages()
	 */
	protected void printPages() {
		IFigure source = getPrintSource();
		
		// Top-left of the current page in figure coordinates; it starts at the figure's own origin
		// and moves after each page.
		Point viewportLocator = source.getBounds().getLocation();
		
		// This counts the columns remaining after the first. With a 2000-wide figure and 100
		// figure units per page, that is 19.
		int columnsLeft = (int)Math.ceil(getPrintSource().getBounds().getSize().width/
				(getPrintRegion().width/scale)) - 1; 
		// Rows left after the first, computed the same way from the height.
		int rowsLeft =   (int)Math.ceil(getPrintSource().getBounds().getSize().height/
				(getPrintRegion().height/scale)) - 1;	
		
		PrinterGraphics g = this.getFreshPrinterGraphics();
		g.setForegroundColor(source.getForegroundColor());
		g.setBackgroundColor(source.getBackgroundColor());
		g.setFont(source.getFont());
		
		for(int i = 0; i< getNumofPages(); i++){
			// The scale, translate and clip are undone by restoreState, so they do not pile up
			// from one page to the next.
			g.pushState();
			getPrinter().startPage();
			g.scale(scale);
			g.translate(-viewportLocator.x, -viewportLocator.y);
			g.clipRect(source.getBounds());
			source.paint(g);
			getPrinter().endPage();
			g.restoreState();
			
			
			// Pages go left to right along a row; when a row is used up, y moves down one page,
			// and x and the column count are reset.
			if(columnsLeft > 0){
				columnsLeft--;
				viewportLocator.x += (int)(getPrintRegion().width/scale);
			} else {
				if(rowsLeft > 0){	
					rowsLeft--;
					viewportLocator.y += (int)(getPrintRegion().height/scale);
					viewportLocator.x = source.getBounds().getLocation().x;
					columnsLeft = (int)Math.ceil(getPrintSource().getBounds().getSize().width/
							(getPrintRegion().width/scale)) - 1; 
				}
			}
		}
	}
	
	private int getNumofPages(){
		double numColumn =   getPrintSource().getBounds().getSize().width/
		(getPrintRegion().width/scale); 
	    double numRow =   getPrintSource().getBounds().getSize().height/
		                                   (getPrintRegion().height/scale);	
	    // Rounds up by hand: 20.0 columns stays 20, 20.5 becomes 21; the product is the number of
	    // pages printPages prints.
	    int startoffset = ((double)((int)numColumn))<numColumn?1:0;
	    numColumn = (int)numColumn+startoffset;
	    startoffset = ((double)((int)numRow))<numRow?1:0;
	    numRow = (int)numRow+startoffset;
	        
		return ((int)numColumn)*((int)numRow);	
	}
}
