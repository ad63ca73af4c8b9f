package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.editor.graphical.figures.IDynamicFigure;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.graphics.Color;

/**
 * An opaque white layer with a line border whose children are stacked vertically by an
 * OrderedLayout. The layout uses 10 pixels of padding at the top and left, 50 at the bottom and
 * right, and 20 between children.
 */
public class RootFigure extends Layer implements IDynamicFigure {

	// default color is white
	public static final Color COLOR_WHITE =
		new Color(null, 255, 255, 255);

	public RootFigure() {
		super();
		OrderedLayout layout = new OrderedLayout();
		layout.setBottomPadding(50);
		layout.setRightPadding(50);
		layout.setTopPadding(10);
		layout.setLeftPadding(10);
		layout.setHorizontal(false);
		layout.setSpacing(20);

		setLayoutManager(layout);
		setBackgroundColor(COLOR_WHITE);
		this.setOpaque(true);
		this.setBorder(new LineBorder());

		layout.setFigure(this);
	}

	/**
	 * A null layout falls back to the same vertical OrderedLayout as the no-argument constructor;
	 * a supplied layout is installed as given.
	 */
	public RootFigure(AbstractLayout layout) {
		super();
		if (layout != null) {
			setLayoutManager(layout);
		} else {
			OrderedLayout l = new OrderedLayout();
			l.setBottomPadding(50);
			l.setRightPadding(50);
			l.setTopPadding(10);
			l.setLeftPadding(10);
			l.setHorizontal(false);
			l.setSpacing(20);

			setLayoutManager(l);
			l.setFigure(this);
		}

		setBackgroundColor(COLOR_WHITE);
		this.setOpaque(true);
		this.setBorder(new LineBorder());
	}

	/**
	 * Child bounds are kept relative to this figure.
	 */
	protected boolean useLocalCoordinates() {
		return true;
	}
}
