package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;

import org.eclipse.draw2d.Figure;
import org.eclipse.swt.graphics.Color;

/**
 * Gives an alternative a light gray opaque panel. It stacks its children vertically with no
 * spacing, adds only 10 pixels of bottom padding, and makes the children fill the panel.
 */
public class RuleAlternativeFigure extends Figure {

	private static final Color BACKGROUND_COLOR = new Color(null, 240, 240, 240);

	public RuleAlternativeFigure() {
		super();

		setBackgroundColor(BACKGROUND_COLOR);
		OrderedLayout layout = new OrderedLayout();
		layout.setHorizontal(false);
		layout.setRightPadding(0);
		layout.setBottomPadding(10);

		layout.setLeftPadding(0);
		layout.setTopPadding(0);
		layout.setSpacing(0);
		layout.setXBehavior(1);
		layout.setYBehavior(1);
		layout.setMakeChildrenFill(true);
		setLayoutManager(layout);

		// The layout is told its owning figure after it has been installed.
		layout.setFigure(this);
		this.setOpaque(true);
	}
}
