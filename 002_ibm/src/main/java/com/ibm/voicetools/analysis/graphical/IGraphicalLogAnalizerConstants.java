package com.ibm.voicetools.analysis.graphical;

import com.ibm.voicetools.analysis.Wvs51Plugin;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * This class defines the constant need for the drawing in the WTA editor, both
 * for the graphical viewer and the Properties View.
 * 
 */
public interface IGraphicalLogAnalizerConstants {
	
	// Dimensions
	Dimension INITIAL_GRAMMAR_CALL_SIZE = new Dimension(89,22);
	/**
	 * Initial width and height of each element; every element except the grammar call is 178 wide.
	 */
	Dimension INITIAL_CALL_SIZE = new Dimension(178,73);
	Dimension INITIAL_CALL2_SIZE = new Dimension(178,80);
	Dimension INITIAL_NO_MATCH_SIZE = new Dimension(178,80);
	Dimension INITIAL_NO_INPUT_SIZE = new Dimension(178,80);
	Dimension INITIAL_PROMPT_SIZE = new Dimension(178,80);
	
	// Property IDs
	String ID_RECOGNITION = "ID_RECOGNITION"; //$NON-NLS-1$
	String ID_SYNTHESIS = "ID_SYNTHESIS"; //$NON-NLS-1$
	String ID_DAO_ID = "ID_DAO_ID"; //$NON-NLS-1$
	
	// Property Displays
	String DISPLAY_PROP_TEXT = Wvs51Plugin.getString("IGraphicalLogAnalizerConstants.2"); //$NON-NLS-1$
	/**
	 * These labels are looked up through Wvs51Plugin.getString once, when the interface is first
	 * initialized, and are not looked up again.
	 */
	String DISPLAY_PROP_RECOGNITION = Wvs51Plugin.getString("IGraphicalLogAnalizerConstants.3"); //$NON-NLS-1$
	String DISPLAY_PROP_SYNTHESIS = Wvs51Plugin.getString("IGraphicalLogAnalizerConstants.4"); //$NON-NLS-1$
	/**
	 * Unlike the labels above, this label is a fixed string and is not looked up through the
	 * plugin.
	 */
	String DISPLAY_PROP_DAO_ID = "DAO ID"; //$NON-NLS-1$
	
}
