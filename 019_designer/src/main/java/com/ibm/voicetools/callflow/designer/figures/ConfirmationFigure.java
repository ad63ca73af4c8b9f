/*
 * Figure for a confirmation node. It draws through a ConfirmationBorder and holds child figures in
 * a freeform layer inside a scroll pane. It owns two input and two output anchors, created once in
 * the constructor and repositioned from the current width whenever the figure validates or gets
 * new parameters. setParams hands the text, id, alias and grammar to the border for painting,
 * keeps text, alias and grammar on the figure, and refreshes the tooltip.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Confirmation;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class ConfirmationFigure extends EditableFigure {
	protected String grammar = new String("");
	private IFigure pane;

  public ConfirmationFigure() {
    super();
    setBorder(new ConfirmationBorder()) ;


    // Children are added to this freeform layer, the contents pane, and the stack layout makes the
    // scroll pane fill the whole figure.
    pane = new FreeformLayer() ;
    pane.setLayoutManager(new FreeformLayout()) ;
    setLayoutManager(new StackLayout()) ;
    ScrollPane scrollpane = new ScrollPane() ;
    add(scrollpane) ;
    scrollpane.setViewport(new FreeformViewport()) ;
    scrollpane.setContents(pane) ;

    // Must run before any layoutConnectionAnchors call, because that method dereferences all four
    // anchors without a null check.
    createConnectionAnchors();      
    setOpaque(false) ;
  }



	public Rectangle getAudioRect() {
		// Comes from the border's last paint, so it is null before the figure has been painted.
		return ((ConfirmationBorder)getBorder()).getAudioRect();
	}

  public void setBorderColor(Color c) {
    ((ConfirmationBorder)getBorder()).setBorderColor(c) ;
    repaint() ;
  }

  public Color getBorderColor() {
    return ((ConfirmationBorder)getBorder()).getBorderColor() ;
  }

	public IFigure getContentsPane() { 
		return pane ;
	}

	public Color getInnerColor() { 
		return ((ConfirmationBorder)getBorder()).getInnerColor() ;
	}

  

  
  public void setInputConnectionAnchor(int id, ConnectionAnchor inputAnchor) {
    // The id indexes Confirmation.TERMINALS_IN to get the map key, and an existing anchor under
    // that key is replaced.
    connectionAnchors.put(Confirmation.TERMINALS_IN[id], inputAnchor);
  }

  public void setOutputConnectionAnchor(int id, ConnectionAnchor outputAnchor) {
    connectionAnchors.put(Confirmation.TERMINALS_OUT[id], outputAnchor);
  }

  public void setParams(String t, String i, String a, String g) {
    ((ConfirmationBorder)getBorder()).setParams(t, i, a, g) ;
    text = t;
    alias = a;
    grammar = g;
    // Anchors are re-laid out here as well as in validate, so they match the current width right
    // after the parameters change.
    layoutConnectionAnchors() ;
    setTip() ;
  }


  public String toString() {
    return "Confirmation" ;
  }

  //////////////////////////////////////////////////////////////
  // connection anchors
  //////////////////////////////////////////////////////////////

  public void validate() {
    if (isValid())
      return;
    // Anchors are moved before the superclass validates, so connections follow a resized figure.
    layoutConnectionAnchors() ;
    super.validate();
  }

  protected FixedConnectionAnchor
  getInputConnectionAnchor(int id) {
    return (FixedConnectionAnchor)
        connectionAnchors.get(Confirmation.TERMINALS_IN[id]);
  }

  protected FixedConnectionAnchor
  getOutputConnectionAnchor(int id) {
    return (FixedConnectionAnchor)
	   	connectionAnchors.get(Confirmation.TERMINALS_OUT[id]);
  }

  /**
   * Output 0 has topDown off and output 1 has leftToRight off; each anchor is both put in the map
   * and added to its input or output list.
   */
  protected void createConnectionAnchors() {
    FixedConnectionAnchor in, out ;

    // create output 0 
    out = new FixedConnectionAnchor(this) ;
    out.topDown = false ;
    setOutputConnectionAnchor(0, out) ;
    outputConnectionAnchors.addElement(out) ;
			
    // create input 0
    in = new FixedConnectionAnchor(this) ;
    setInputConnectionAnchor(0, in) ;
    inputConnectionAnchors.addElement(in) ;
			
    // create output 1 
    out = new FixedConnectionAnchor(this);
    out.leftToRight = false;
    setOutputConnectionAnchor(1, out);
    outputConnectionAnchors.addElement(out);
			
    // create input 1
    in = new FixedConnectionAnchor(this);
    setInputConnectionAnchor(1, in);
    inputConnectionAnchors.addElement(in);

  }

  
  protected void layoutConnectionAnchors() {
    // output 0 near the right edge, input 0 centered, anchors 1 at a fixed height
    int w = getSize().width ;

    // Example: a width of 200 puts output 0 at offsetH 171 and input 0 at offsetH 100, while both
    // anchors 1 take a vertical offset of 41 that does not depend on size.
    int outX_0 = w - 29 ;
    int inX_0 = w/2 ;
    int outY_1 = 41 ;
    int inY_1 = outY_1 ;

    getOutputConnectionAnchor(0).offsetH = outX_0 ;
    getInputConnectionAnchor(0).offsetH = inX_0 ;
    getOutputConnectionAnchor(1).offsetV = outY_1 ;
    getInputConnectionAnchor(1).offsetV = inY_1 ;
	
  }

  protected boolean useLocalCoordinates() {
  	return true;
  }


}
