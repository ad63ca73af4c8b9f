package com.ibm.voicetools.editor.ecmascript.text;

import org.eclipse.jdt.internal.ui.text.JavaColorManager;

/**
 * Color manager for the ECMAScript editor, reusing the JDT Java color manager unchanged.
 */
public class ECMAColorManager extends JavaColorManager {
	/**
	 * Constructs a new color manager.
	 */	
	public ECMAColorManager() {
		super();
	}

	/**
	 * Constructs a new color manager.
	 * @param autoDisposeOnDisplayDispose if <code>true</code>
	 * the JFace text color manager automatically disposes all managed colors when
	 * the display gets disposed
	 */
	public ECMAColorManager(boolean autoDisposeOnDisplayDispose) {
		// Today's JDT colour manager takes no flag: it disposes its colours with the display.
		super();
	}
}
