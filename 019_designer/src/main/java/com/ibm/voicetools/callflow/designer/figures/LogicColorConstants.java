package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of the call flow figures: node borders, the background of a container a part is
 * dragged over, and the background of labels and their in-place editor.
 */
public interface LogicColorConstants {
	public static final Color logicPrimarySelectedColor = new Color(null, 0, 0, 0);
	public static final Color logicSecondarySelectedColor = new Color(null, 0, 74, 168);
	public static final Color logicBackgroundBlue = new Color(null, 200, 200, 240);
	public static final Color logicLabelBackground = new Color(null, 255, 255, 165);
}
