package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Statement;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of a Statement. It is drawn by a <code>StatementBorder</code> and
 * has two input and two output <code>FixedConnectionAnchor</code>s, positioned
 * in the figure's local coordinate space.
 */
public class StatementFigure extends EditableFigure
{

	/**
	 * Freeform layer holding the child figures; this is what getContentsPane returns.
	 */
	private IFigure pane;

	/**
	 * Constructs a new StatementFigure
	 */
	public StatementFigure() {
		super();
		this.setBorder(new StatementBorder());

		this.pane = new FreeformLayer();
		this.pane.setLayoutManager(new FreeformLayout());

		// StackLayout makes the scroll pane fill the whole figure, which the border's zero insets
		// leave uncovered.
		this.setLayoutManager(new StackLayout());
		ScrollPane sp = new ScrollPane();
		this.add(sp);
		sp.setViewport(new FreeformViewport());
		sp.setContents(this.pane);

		// Anchors are created once here; layoutConnectionAnchors only changes their offsets.
		this.createConnectionAnchors();

		// Not opaque, so no background is filled and the border alone paints the figure.
		this.setOpaque(false);
	}

	/**
	 * Returns the location of an audio icon
	 * @return <code>Rectangle</code> for the audio icon
	 */
	public Rectangle getAudioRect() {
		// Null until the border has been painted once.
		return ((StatementBorder)this.getBorder()).getAudioRect();
	}

	/**
	 * Sets the figure's border color.
	 * @param c <code>Color</code> to set 
	 */
	public void setBorderColor(Color c) {
		((StatementBorder)this.getBorder()).setBorderColor(c);
		this.repaint();
	}

	/**
	 * Gets the border color attribute of this StatementFigure, which is held
	 * by its border.
	 * @return Color of the figure's border
	 */
	public Color getBorderColor() {
		return ((StatementBorder)this.getBorder()).getBorderColor();
	}

	/**
	 * Returns the StatementFigure's contents pane.
	 * @return <code>IFigure</code> containing this figure's contents
	 */
	public IFigure getContentsPane() {
		return this.pane;
	}

	/**
	 * Gets the inner color attribute of this StatementFigure.
	 * @return Color of figure's inner color
	 */
	public Color getInnerColor() {
		return ((StatementBorder)this.getBorder()).getInnerColor();
	}

	/**
	 * id indexes Statement.TERMINALS_IN, and a value outside it throws
	 * ArrayIndexOutOfBoundsException. The anchor must be a FixedConnectionAnchor, because the
	 * getters and layoutConnectionAnchors cast it.
	 */
	public void setInputConnectionAnchor(int id, ConnectionAnchor c) {
		this.connectionAnchors.put(Statement.TERMINALS_IN[id], c);
	}

	/**
	 * id indexes Statement.TERMINALS_OUT; the same FixedConnectionAnchor rule applies.
	 */
	public void setOutputConnectionAnchor(int id, ConnectionAnchor c) {
		this.connectionAnchors.put(Statement.TERMINALS_OUT[id], c);
	}

	/**
	 * The border draws text, id and alias; text and alias are also kept on the figure before
	 * setTip runs.
	 */
	public void setParams(String theText, String id, String alias) {
		((StatementBorder)this.getBorder()).setParams(theText, id, alias);
		this.text = theText;
		this.alias = alias;
		setTip();
	}

	/*
	 * The preferred size is at least 100 x 100.
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension dim = super.getPreferredSize(wHint, hHint);
		// Raises each side to at least 100: a preference of 80 x 150 becomes 100 x 150.
		dim.union(new Dimension(100, 100));
		return dim;
	}

	public String toString() {
		return "Statement";
	}

	public void validate() {
		// Offsets are recomputed only after the figure has been invalidated, for example by a
		// resize.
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
			.get(Statement.TERMINALS_IN[id]);
	}

	/**
	 * Gets the output connection anchor at output index <code>id</code>.
	 * @param id the index of the connection anchor
	 * @return the <code>FixedConnectionAnchor</code> at that index
	 */
	protected FixedConnectionAnchor getOutputConnectionAnchor(int id) {
		return (FixedConnectionAnchor) this.connectionAnchors
			.get(Statement.TERMINALS_OUT[id]);
	}

	/**
	 * Creates two input and two output connection anchors of the
	 * StatementFigure.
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
	 * of the StatementFigure.
	 */
	protected void layoutConnectionAnchors() {

		// Offsets follow the current size: for 100 x 100, output 0 gets 71, input 0 gets 50, and
		// output 1 and input 1 both get 55.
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
