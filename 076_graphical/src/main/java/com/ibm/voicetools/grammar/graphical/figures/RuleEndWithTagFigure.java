package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Tagged rule end drawn from one fixed image at 74x37.
 */
public class RuleEndWithTagFigure extends GrammarExpansionFigure implements IFigureWithTag {

	private static Image figureWithTag =
		loadImage("icons/RuleEndWithTagOpen.gif");

	/**
	 * paintFigure forces the bounds to this size each time, replacing whatever size the layout
	 * assigned.
	 */
	private Dimension newFigSize = new Dimension(74,37);
	protected boolean showTag = false;

	public RuleEndWithTagFigure() {
		super();
	}

	protected void paintFigure(Graphics g) {
	  
	  // first set the bounds of the figure to the desired size so that
	  // the background of the figure shows up at the correct size.
	  Rectangle bounds = getBounds();
	  setBounds(new Rectangle(bounds.x, bounds.y, newFigSize.width, newFigSize.height));
	  
		// get the inside bounds: 
		bounds = getBounds();
		// translate the coords
		g.translate(bounds.x, bounds.y);

		// Both branches draw figureWithTag, so the showTag flag does not change what is painted
		// here.
		if (showTag()){
		  g.drawImage(figureWithTag, new Point(0, 0));			
		}
		else {
		  g.drawImage(figureWithTag, new Point(0, 0));			
		}
		
	}	
	
	public boolean showTag(){
		return showTag;
	}

	public void setShowTag(boolean b){
		showTag = b;
	}	

	@Override
	public Dimension getDefaultSize() {
		return GrammarConstants.RULE_END_WITHTAG_SIZE;
	}

	@Override
	public int getNonStrechableWidth() {
	  return 0;
	}

	/**
	 * The extra tag space is returned whether or not showTag is set.
	 */
	public Dimension getAdditionalSpaceForTagShowing(){
		return GrammarConstants.RULE_END_ADDITIONAL_TAG_SPACE;	
	}	
	
  @Override
  public Dimension getFigureOffset() {
    return GrammarConstants.CONNECTION_FIGURE_OFFSET;
  }  
}
