/*
 * Holds one shared SWT colour, created with a null device.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.graphics.Color;

public interface RGBConstants {
	public static final Color gotoBlue  = new Color(null, 181, 207, 148);
}
