package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Transfer;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of a Transfer. It is drawn by a <code>TransferBorder</code> and
 * has two input and two output <code>FixedConnectionAnchor</code>s, positioned
 * in the figure's local coordinate space.
 */
public class TransferFigure extends EditableFigure
{

	/**
	 * Freeform layer holding the child figures; this is what getContentsPane returns.
	 */
	private IFigure pane;

	/**
	 * Constructs a new TransferFigure
	 */
	public TransferFigure() {
		super();
		this.setBorder(new TransferBorder());

		this.pane = new FreeformLayer();
		this.pane.setLayoutManager(new FreeformLayout());

		// StackLayout makes the scroll pane fill the whole figure.
		this.setLayoutManager(new StackLayout());
		ScrollPane sp = new ScrollPane();
		this.add(sp);
		sp.setViewport(new FreeformViewport());
		sp.setContents(this.pane);

		// Anchors are created once here; layoutConnectionAnchors only changes their offsets.
		this.createConnectionAnchors();

		// Not opaque, so the border alone paints the figure.
		this.setOpaque(false);
	}

	/**
	 * Returns the location of an audio icon
	 * @return <code>Rectangle</code> for the audio icon
	 */
	public Rectangle getAudioRect() {
		// Null until the border has been painted once.
		return ((TransferBorder)this.getBorder()).getAudioRect();
	}

	/**
	 * Sets the figure's border color.
	 * @param c <code>Color</code> to set 
	 */
	public void setBorderColor(Color c) {
		((TransferBorder)this.getBorder()).setBorderColor(c);
		this.repaint();
	}

	/**
	 * Gets the border color attribute of this TransferFigure, which is held
	 * by its border.
	 * @return Color of the figure's border
	 */
	public Color getBorderColor() {
		return ((TransferBorder)this.getBorder()).getBorderColor();
	}

	/**
	 * Returns the TransferFigure's contents pane.
	 * @return <code>IFigure</code> containing this figure's contents
	 */
	public IFigure getContentsPane() {
		return this.pane;
	}

	/**
	 * Gets the inner color attribute of this TransferFigure.
	 * @return Color of figure's inner color
	 */
	public Color getInnerColor() {
		return ((TransferBorder)this.getBorder()).getInnerColor();
	}

	/**
	 * id indexes Transfer.TERMINALS_IN, and a value outside it throws
	 * ArrayIndexOutOfBoundsException. The anchor must be a FixedConnectionAnchor, because the
	 * getters cast it.
	 */
	public void setInputConnectionAnchor(int id, ConnectionAnchor c) {
		this.connectionAnchors.put(Transfer.TERMINALS_IN[id], c);
	}

	/**
	 * id indexes Transfer.TERMINALS_OUT; the same FixedConnectionAnchor rule applies.
	 */
	public void setOutputConnectionAnchor(int id, ConnectionAnchor c) {
		this.connectionAnchors.put(Transfer.TERMINALS_OUT[id], c);
	}

	/**
	 * The border draws text, id and alias; text and alias are also kept on the figure before
	 * setTip runs.
	 */
	public void setParams(String theText, String id, String alias) {
		((TransferBorder)this.getBorder()).setParams(theText, id, alias);
		this.text = theText;
		this.alias = alias;
		setTip();
	}

	public String toString() {
		return "Transfer";
	}

	public void validate() {
		// Offsets are recomputed only after the figure has been invalidated.
		if (this.isValid()){
			return;
		}
		// Runs before super.validate so the anchors match the current size when the children are
		// laid out.
		this.layoutConnectionAnchors();
		super.validate();
	}

	/**
	 * Gets the input connection anchor at input index <code>id</code>.
	 * @param id index of the connection anchor.
	 * @return the <code>FixedConnectionAnchor</code> at that index
	 */
	protected FixedConnectionAnchor getInputConnectionAnchor(int id) {
		return (FixedConnectionAnchor)this.connectionAnchors
			.get(Transfer.TERMINALS_IN[id]);
	}

	/**
	 * Gets the output connection anchor at output index <code>id</code>.
	 * @param id the index of the connection anchor
	 * @return the <code>FixedConnectionAnchor</code> at that index
	 */
	protected FixedConnectionAnchor getOutputConnectionAnchor(int id) {
		return (FixedConnectionAnchor) this.connectionAnchors
			.get(Transfer.TERMINALS_OUT[id]);
	}

	/**
	 * Creates two input and two output connection anchors of the
	 * TransferFigure.
	 */
	protected void createConnectionAnchors() {
		FixedConnectionAnchor input1, output1, input2, output2;

		// Index 0 of each kind is added first, so the order in each vector matches the TERMINALS
		// index.
		output1 = new FixedConnectionAnchor(this);
		output1.topDown = false;
		this.setOutputConnectionAnchor(0, output1);
		this.outputConnectionAnchors.addElement(output1);

		input1 = new FixedConnectionAnchor(this);
		this.setInputConnectionAnchor(0, input1);
		this.inputConnectionAnchors.addElement(input1);

		output2 = new FixedConnectionAnchor(this);
		output2.leftToRight = false;
		this.setOutputConnectionAnchor(1, output2);
		this.outputConnectionAnchors.addElement(output2);

		input2 = new FixedConnectionAnchor(this);
		this.setInputConnectionAnchor(1, input2);
		this.inputConnectionAnchors.addElement(input2);
	}

	/**
	 * Sets the <code>ConnectionAnchors</code>'s offsets from the current size
	 * of the TransferFigure.
	 */
	protected void layoutConnectionAnchors() {

		// For 100 x 100, output 0 gets 71, input 0 gets 50, and output 1 and input 1 both get 55.
		int w = this.getSize().width - 29;
		this.getOutputConnectionAnchor(0).offsetH = w;
		w = this.getSize().width / 2;
		this.getInputConnectionAnchor(0).offsetH = w;
		w = this.getSize().height / 2 + 5;
		this.getOutputConnectionAnchor(1).offsetV = w;
		this.getInputConnectionAnchor(1).offsetV = w;
	}

	protected boolean useLocalCoordinates() {
		return true;
	}
}
